/*
 * Implements the AdPlus ad callbacks for logging only. Failures and rewards are written through
 * LogUtils.e with a prefix tag chosen by the caller, and every other callback does nothing.
 */
package cn.drabevex.muyu.listener;

import android.view.View;

import cn.drabevex.adplus.AdPlus;
import cn.drabevex.easyandroid.util.LogUtils;

public class LogAdPlusListener implements AdPlus.AdPlusListener {
    private final String tag;
    public LogAdPlusListener(String tag) {
        this.tag = tag;
    }

    @Override
    public void onAdLoaded(String s) {
    }

    @Override
    public void onAdFailed(String s, int i, String s1) {
        // For example, tag "splash", "a1", 3 and "x" log as "splash:a1_3_x".
        LogUtils.e(tag+":"+ s + "_" + i + "_" + s1);
    }

    @Override
    public void onReward(String s, String s1, float v) {
        LogUtils.e(tag+":"+ s + "_" + v + "_" + s1);
    }

    @Override
    public void onRenderSuccess(String s, View view) {
    }

    @Override
    public void onAdStarted(String s) {
    }

    @Override
    public void onAdClicked(String s) {
    }

    @Override
    public void onAdClosed(String s) {
    }

    @Override
    public void onAdOpened(String s) {
    }
}
