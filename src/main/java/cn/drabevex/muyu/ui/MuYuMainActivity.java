/*
 * Hosts the main screen: it stores a white text color, a light grey secondary color and a dark
 * background color in preferences, then shows its layout. On a fresh start it places a
 * MuYuFragment in main_content. Launch intents whose openVip or openSetting extra is "1" are sent
 * on to the VIP page or the settings screen, and onNewIntent repeats that routing.
 */
package cn.drabevex.muyu.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import cn.drabevex.android.user.UserVipInfoActivity;
import cn.drabevex.buddha.common.ui.AudioMainActivity;
import cn.drabevex.easyandroid.helper.ExtrasReader;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.theme.StatusBarUtils;
import cn.drabevex.muyu.R;

public class MuYuMainActivity extends AudioMainActivity {
    @Override
    @SuppressLint("RtlHardcoded")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceUtils.putString(activity, "view_text_color", "#ffffff");
        PreferenceUtils.putString(activity, "view_text_second_color", "#cccccc");
        PreferenceUtils.putString(activity, "view_background", "#2b2b2e");
        setContentView(R.layout.activity_muyu_main);
        exitDialogEnabled = true;
        // On recreation the fragment manager restores the existing fragment and the intent is not
        // routed again, so a rotation neither stacks fragments nor reopens a page.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_content, new MuYuFragment()).commit();

            handleLaunchIntent();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleLaunchIntent();
    }

    // Opens the VIP page or the settings page when the launch intent asks for it
    private void handleLaunchIntent() {
        // A missing extra reads as "0". openVip is checked first, so it wins when both extras are
        // "1".
        String openVip = ExtrasReader.getStringFromIntent(getIntent(), "openVip", "0");
        if ("1".equals(openVip)) {
            startActivity(new Intent(activity, UserVipInfoActivity.class).putExtra("canExchangeVip", "1").putExtra("normalStrokeColor", "#222222"));
        } else if ("1".equals(ExtrasReader.getStringFromIntent(getIntent(), "openSetting", "0"))) {
            activity.startActivityForResult(new android.content.Intent(activity, MuYuSettingActivity.class), 20091);
        }
    }

    @Override
    public void applyThemeBarStyle() {
        super.applyThemeBarStyle();
        StatusBarUtils.setColor(activity, Color.TRANSPARENT, 0);
    }
}
