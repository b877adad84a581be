// Stand-in for Umeng push (com.umeng.message; the served 6.0.1 has no UPush*Callback): tag result.
package com.umeng.message.api;

public interface UPushTagCallback<T> {
    void onMessage(boolean isSuccess, T result);
}
