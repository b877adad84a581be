// Stand-in for Heytap (OPPO) push (com.heytap.msp, not served): results of push manager calls.
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    void onRegister(int code, String msg);

    void onUnRegister(int code);

    void onGetPushStatus(int code, int status);

    void onGetNotificationStatus(int code, int status);

    void onError(int code, String msg);

    void onSetPushTime(int code, String msg);
}
