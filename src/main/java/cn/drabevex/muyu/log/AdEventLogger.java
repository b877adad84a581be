/*
 * Ad listener that ignores every event except failures and rewards, which it writes to the debug
 * log prefixed by the tag given at construction.
 */
package cn.drabevex.muyu.log;

import android.view.View;

import cn.drabevex.adplus.AdLoader2;
import cn.drabevex.easyandroid.helper.AppLog;

public class AdEventLogger implements AdLoader2.AdListener2 {
    private final String tag;

    public AdEventLogger(String tag) {
        this.tag = tag;
    }

    @Override
    public void onAdStarted(String adPlace) {
    }

    @Override
    public void onAdLoaded(String adPlace) {
    }

    @Override
    public void onRenderSuccess(String adPlace, View adView) {
    }

    @Override
    public void onAdClicked(String adPlace) {
    }

    @Override
    public void onAdOpened(String adPlace) {
    }

    @Override
    public void onAdClosed(String adPlace) {
    }

    @Override
    public void onAdFailed(String adPlace, int errorCode, String error) {
        // Tag "home", place "p1", code 3 and error "timeout" are logged as home:p1_3_timeout.
        AppLog.logDebug(tag + ":" + adPlace + "_" + errorCode + "_" + error);
    }

    @Override
    public void onReward(String adPlace, String rewardName, float rewardAmount) {
        // The amount comes before the name: an amount of 1.0 and a name of "coin" are logged as
        // tag:place_1.0_coin.
        AppLog.logDebug(tag + ":" + adPlace + "_" + rewardAmount + "_" + rewardName);
    }
}
