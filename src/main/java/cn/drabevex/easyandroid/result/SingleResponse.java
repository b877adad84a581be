/*
 * Carries one item along with the status code, message and optional payload from Response2; the
 * item is stored as given.
 */
package cn.drabevex.easyandroid.result;

public class SingleResponse<T> extends Response2 {
    public T item;

    public SingleResponse(int code, String message, T item) {
        super(code, message);
        this.item = item;
    }

    public SingleResponse(int code, String message, T item, Object payload) {
        super(code, message, payload);
        this.item = item;
    }
}
