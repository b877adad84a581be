/*
 * Builds the settings screen in onCreate from two string arrays, font size names and font size
 * values, that are paired by index. The font row opens EasyChooseActivity with both arrays sent as
 * JSON under REQUEST_CODE_FONT_SCALE, and onActivityResult is the only place a chosen size is
 * stored. The clipboard switch writes through to ClipboardUtils on every toggle, and the version
 * row is read from PackageUtils once at creation.
 */
package cn.drabevex.easyandroid.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.helper.RapidClickGuard;
import cn.drabevex.easyandroid.helper.json.JsonUtils;
import cn.drabevex.easyandroid.location.ClipboardUtils;
import cn.drabevex.easyandroid.location.PackageUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import java.util.Arrays;
import java.util.List;

/**
 * 通用设置页
 * <p>
 * Keeps the settings the framework reads but no other screen writes: the font size
 * ("font_scale_value", applied by FontScaleUtils to every activity) and whether the clipboard may
 * be read (ClipboardUtils' "allow_use_clipboard"). It also shows the app version. A new font size
 * is picked in EasyChooseActivity; it redraws this screen at once and sets "restart_app", so the
 * main screen restarts with the new size when the user goes back to it.
 */
public class EasySettingActivity extends EasyActivity {
    /**
     * Matched in onActivityResult, so only results of the font chooser are handled there.
     */
    public static final int REQUEST_CODE_FONT_SCALE = 10051;
    /**
     * Sent to the chooser as "chooseType" and checked again on the result before any value is
     * applied.
     */
    private static final String CHOOSE_TYPE_FONT_SCALE = "font_scale";

    /**
     * Parallel lists: fontScaleNames.get(i) is the label of fontScaleValues.get(i).
     */
    protected List<String> fontScaleNames;
    protected List<String> fontScaleValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        fontScaleNames = Arrays.asList(getResources().getStringArray(R.array.setting_font_scale_names));
        fontScaleValues = Arrays.asList(getResources().getStringArray(R.array.setting_font_scale_values));

        TitleBar titleBar = ViewBinder.findView(self, R.id.titlebar);
        titleBar.setTitle(getString(R.string.setting_title));
        titleBar.addLeftItem(new TitleBar.BackItem(activity));

        // With nothing stored, the size defaults to 1.0, which is looked up among the listed
        // values for its label.
        ViewBinder.setText(self, R.id.setting_font_scale_value, getFontScaleName(PreferenceUtils.getFloat(activity, "font_scale_value", 1.0f)));
        ViewBinder.setOnClickListener(self, R.id.setting_font_scale, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that RapidClickGuard reports as rapid are ignored, so no second chooser is
                // started.
                if (RapidClickGuard.isRapidClick()) {
                    return;
                }
                startActivityForResult(new Intent(activity, EasyChooseActivity.class)
                        .putExtra("title", getString(R.string.setting_font_scale))
                        .putExtra("chooseType", CHOOSE_TYPE_FONT_SCALE)
                        .putExtra("names", JsonUtils.toJson(fontScaleNames))
                        .putExtra("values", JsonUtils.toJson(fontScaleValues)), REQUEST_CODE_FONT_SCALE);
            }
        });

        // Only an explicit 1 counts as allowed; -1 (never asked) and 0 (refused) show as off.
        Switch clipboardSwitch = ViewBinder.findView(self, R.id.setting_clipboard_switch);
        clipboardSwitch.setChecked(ClipboardUtils.getClipboardAllowed(activity) == 1);
        clipboardSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is stored at once as 1 or 0.
                ClipboardUtils.setClipboardAllowed(activity, isChecked ? 1 : 0);
            }
        });

        PackageInfo packageInfo = PackageUtils.getPackageInfo(activity);
        // The version shows as empty text when the package info or its versionName is missing.
        ViewBinder.setText(self, R.id.setting_version_value, packageInfo != null && packageInfo.versionName != null ? packageInfo.versionName : "");
    }

    /**
     * The name of the listed size equal to scale, or the scale itself when it is not listed.
     */
    protected String getFontScaleName(float scale) {
        // Stops at the shorter of the two lists, so an unpaired value is never looked up.
        for (int i = 0; i < fontScaleValues.size() && i < fontScaleNames.size(); i++) {
            // Exact float comparison: a stored 1.0 matches the value "1.0" or "1", while an
            // unlisted stored value such as 1.15 falls through and is shown as "1.15".
            if (Float.parseFloat(fontScaleValues.get(i)) == scale) {
                return fontScaleNames.get(i);
            }
        }
        return String.valueOf(scale);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_FONT_SCALE && resultCode == RESULT_OK && data != null
                && TextUtils.equals(data.getStringExtra("chooseType"), CHOOSE_TYPE_FONT_SCALE)) {
            float scale = Float.parseFloat(data.getStringExtra("chooseValue"));
            // Choosing the size already stored changes nothing: no write, no restart flag and no
            // recreate.
            if (scale != PreferenceUtils.getFloat(activity, "font_scale_value", 1.0f)) {
                PreferenceUtils.putFloat(activity, "font_scale_value", scale);
                PreferenceUtils.putInt(activity, "restart_app", 1);
                recreate();
            }
        }
    }
}
