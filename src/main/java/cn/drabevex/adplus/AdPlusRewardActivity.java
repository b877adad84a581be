/*
 * Runs one reward ad and reports the outcome to its caller through setResult before finishing.
 * onCreate reads the reward request from intent extras and may cancel at once. loadData starts the
 * ad when the network is up. The reward and close callbacks can arrive in either order, so each
 * one records its part, and the result is sent only when both have happened.
 */
package cn.drabevex.adplus;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.helper.ExtrasReader;
import cn.drabevex.easyandroid.helper.NetworkUtils;
import cn.drabevex.easyandroid.helper.ToastUtils;
import cn.drabevex.easyandroid.location.DeviceUtils;

public class AdPlusRewardActivity extends EasyActivity {
    public static final int REQUEST_CODE_REWARD = 20092;

    private boolean adClosed; // 视频是否已关闭
    private boolean rewardReady; // 奖励是否已发放
    /**
     * Holds the ad type from the reward callback. If it is empty, the result becomes
     * RESULT_CANCELED instead of RESULT_OK.
     */
    private String adType;
    private String rewardType;
    private float rewardAmount;
    private String template;

    private AdLoader2 adHelper;

    @Override
    public void loadData() {
        // Without a network, the activity shows a toast, returns RESULT_CANCELED with the same
        // message and finishes.
        if(NetworkUtils.isNetworkConnected(activity)) {
            adHelper = new AdLoader2();
            adHelper.loadRewardAdOfType(activity, rewardType, rewardAmount, false, template, new AdLoader2.AdListener2() {
                @Override
                public void onReward(String adBaseType, String rewardType, float rewardAmount) {
                    // The callback's values overwrite the reward type and amount read in onCreate,
                    // so the result carries what the ad granted.
                    adType = adBaseType;
                    AdPlusRewardActivity.this.rewardType = rewardType;
                    AdPlusRewardActivity.this.rewardAmount = rewardAmount;
                    rewardReady = true;
                    // The reward arrived after the close, so the result is sent now. Otherwise
                    // onAdClosed sends it.
                    if(adClosed) {
                        if(!TextUtils.isEmpty(adType)) {
                            setResult(RESULT_OK, new Intent().putExtra("adBaseType", adBaseType).putExtra("rewardType", rewardType).putExtra("rewardAmount", rewardAmount));
                        } else {
                            setResult(RESULT_CANCELED, new Intent().putExtra("message", "reward fail"));
                        }
                        finishWithTransition(R.anim.easy_hold, R.anim.easy_hold);
                    }
                }

                @Override
                public void onAdClosed(String adBaseType) {
                    adClosed = true;
                    // A close that comes before the reward leaves the activity open, waiting for
                    // onReward to finish it.
                    if(rewardReady) {
                        if(!TextUtils.isEmpty(adType)) {
                            setResult(RESULT_OK, new Intent().putExtra("adBaseType", adBaseType).putExtra("rewardType", rewardType).putExtra("rewardAmount", rewardAmount));
                        } else {
                            setResult(RESULT_CANCELED, new Intent().putExtra("message", "reward fail"));
                        }
                        finishWithTransition(R.anim.easy_hold, R.anim.easy_hold);
                    }
                }

                @Override
                public void onAdFailed(String adBaseType, int errorCode, String errorMessage) {
                    // The failed platform is excluded. Once AdPlusUtils.selectAdPlatformWeighted
                    // finds no reward_ad platform left, the caller gets RESULT_OK with an empty
                    // adBaseType and the requested reward values.
                    adHelper.addExcludeTypes(adBaseType);
                    if(TextUtils.isEmpty(AdPlusUtils.selectAdPlatformWeighted(activity, "reward_ad", adHelper.getExcludeList()))) {
                        setResult(RESULT_OK, new Intent().putExtra("adBaseType", "").putExtra("rewardType", rewardType).putExtra("rewardAmount", rewardAmount));
                        finishWithTransition(R.anim.easy_hold, R.anim.easy_hold);
                    }
                }

                @Override
                public void onAdLoaded(String adBaseType) {
                    AdEventDispatcher.dispatchExposed(this, adBaseType);
                }

                @Override
                public void onRenderSuccess(String adBaseType, View view) {
                    AdEventDispatcher.dispatchNativeView(this, adBaseType, view);
                }

                @Override
                public void onAdStarted(String adBaseType) {
                    AdEventDispatcher.dispatchRendered(this, adBaseType);
                }

                @Override
                public void onAdClicked(String adBaseType) {
                    AdEventDispatcher.dispatchLoaded(this, adBaseType);
                }

                @Override
                public void onAdOpened(String adBaseType) {
                    AdEventDispatcher.dispatchClicked(this, adBaseType);
                }
            });
        } else {
            ToastUtils.showToast(activity, R.string.tips_no_network);
            setResult(RESULT_CANCELED, new Intent().putExtra("message", getString(R.string.tips_no_network)));
            finishWithTransition(R.anim.easy_hold, R.anim.easy_hold);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Defaults when extras are missing: reward type no_ad, amount 100 (read as an int and
        // stored as a float) and an empty template.
        rewardType = ExtrasReader.getStringFromIntent(getIntent(), "rewardType", "no_ad");
        rewardAmount = ExtrasReader.getIntFromIntent(getIntent(), "rewardAmount", 100);
        template = ExtrasReader.getStringFromIntent(getIntent(), "template", "");
        // When the device check passes and there is no reward id for this template on that
        // platform, the activity returns RESULT_CANCELED and finishes at once.
        if(DeviceUtils.isHuaweiDevice() && TextUtils.isEmpty(AdPlusUtils.getRewardId(activity, template, "huawei"))) {
            setResult(RESULT_CANCELED, new Intent().putExtra("message", "huawei no reward"));
            finishWithTransition(R.anim.easy_hold, R.anim.easy_hold);
        }
    }
}
