/*
 * Carries a list result along with the status code, message and optional payload inherited from
 * Response2; the list is stored as given.
 */
package cn.drabevex.easyandroid.result;

import java.util.List;

public class ListResponse<T> extends Response2 {
    public List<T> list;

    public ListResponse(int code, String message, List<T> list) {
        super(code, message);
        this.list = list;
    }

    public ListResponse(int code, String message, List<T> list, Object payload) {
        super(code, message, payload);
        this.list = list;
    }
}
