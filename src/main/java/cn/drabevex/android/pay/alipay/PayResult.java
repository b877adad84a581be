/*
 * Wraps a payment result map and reads two things from it: whether the status is the success code,
 * and a message to show.
 */
package cn.drabevex.android.pay.alipay;

import android.text.TextUtils;

import java.util.Map;

/**
 * The map PayTask.payV2 returns: "resultStatus" (9000 means paid), "result" and "memo" (the
 * reason shown when it did not succeed).
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves all fields null, so isSuccess returns false.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public boolean isSuccess() {
        return TextUtils.equals(resultStatus, "9000");
    }

    public String getMessage() {
        // With an empty memo the status itself is shown, and a null status gives the text "null".
        return TextUtils.isEmpty(memo) ? "" + resultStatus : memo;
    }
}
