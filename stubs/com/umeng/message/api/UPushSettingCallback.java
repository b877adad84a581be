// Stand-in for Umeng push (com.umeng.message; the served 6.0.1 has no UPush*Callback): enable/disable result.
package com.umeng.message.api;

public interface UPushSettingCallback {
    void onSuccess();

    void onFailure(String code, String message);
}
