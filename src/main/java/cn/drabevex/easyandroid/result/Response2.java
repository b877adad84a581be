/*
 * Holds a status code and message for a result, plus an optional payload that stays null when the
 * two-argument constructor is used.
 */
package cn.drabevex.easyandroid.result;

public class Response2 {
    public int code;
    public String message;
    public Object payload;

    public Response2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public Response2(int code, String message, Object payload) {
        this.code = code;
        this.message = message;
        this.payload = payload;
    }
}
