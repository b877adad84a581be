// Stand-in for Umeng push (com.umeng.message; the served 6.0.1 has no UPush*Callback): register result.
package com.umeng.message.api;

public interface UPushRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
