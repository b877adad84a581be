/*
 * Reads and writes whether the user accepted the policy agreement for the version stored under
 * policy_agreement_vercode, which defaults to 1. Version 1 uses the plain key, while a higher
 * version N uses the key suffixed with N, so raising the version reads as 0 until it is set again.
 */
package cn.drabevex.easyandroid.helper;

import android.content.Context;

public class PolicyAgreementUtils {

    public static int getPolicyAgreementAllowVercode(Context context) {
        int vercode = PreferenceUtils.getInt(context, "policy_agreement_vercode", 1);//最新的“用户同意协议”版本
        if (vercode > 1) {
            //如果最新“用户同意协议”版本大于1，则根据新版本的key获取，是否同意新版本的“用户同意协议”
            return PreferenceUtils.getInt(context, "policy_agreement_allow_vercode_" + vercode, 0);
        }
        //如果“用户同意协议”版本为旧版，则获取旧的key，是否同意旧版的“用户同意协议”
        return PreferenceUtils.getInt(context, "policy_agreement_allow_vercode", 0);
    }

    /**
     * The plain key is always written as well, so version-1 reads still see the latest answer.
     */
    public static void setPolicyAgreementAllowVercode(Context context, int allowVercode) {
        int vercode = PreferenceUtils.getInt(context, "policy_agreement_vercode", 1);//最新的“用户同意协议”版本
        if (vercode > 1) {
            //如果最新“用户同意协议”版本大于1，则根据新版本的key设置，是否同意新版本的“用户同意协议”
            PreferenceUtils.putInt(context, "policy_agreement_allow_vercode_" + vercode, allowVercode);
        }
        //同时根据旧的key设置，是否同意“用户同意协议”
        PreferenceUtils.putInt(context, "policy_agreement_allow_vercode", allowVercode);
    }
}
