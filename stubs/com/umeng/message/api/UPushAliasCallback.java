// Stand-in for Umeng push (com.umeng.message; the served 6.0.1 has no UPush*Callback): alias result.
package com.umeng.message.api;

public interface UPushAliasCallback {
    void onMessage(boolean isSuccess, String message);
}
