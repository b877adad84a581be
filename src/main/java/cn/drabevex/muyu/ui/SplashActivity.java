/*
 * Launch screen built on EasySplashActivity: it ignores the version-upgrade and preload callbacks
 * and names MuYuMainActivity as the next screen to open.
 */
package cn.drabevex.muyu.ui;

import android.content.Intent;

import cn.drabevex.android.preload.Preload;
import cn.drabevex.easyandroid.result.ListResponse;
import cn.drabevex.easyandroid.ui.EasySplashActivity;

/**
 * 应用启动页面
 */
public class SplashActivity extends EasySplashActivity {
    @Override
    public void onVersionUpgrade(long oldVersionCode, long newVersionCode) {
    }

    @Override
    public void onPreloadResult(ListResponse<Preload> result) {
    }

    @Override
    public Intent getNextIntent() {
        return new Intent(this, MuYuMainActivity.class);
    }

}
