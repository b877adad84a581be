/*
 * Base activity for the app's screens. onCreate points activity and self at this instance, applies
 * font scale and starts push. It then copies the entries of an "args" extra into the intent as
 * separate extras. Last, it resolves eight style strings, each starting from a resource default
 * and overridden by a saved preference and then by an intent extra. The apply helpers parse those
 * strings to paint views by id, and setContentView and onResume paint the status bar and title bar
 * with the theme colour. onResume also calls loadData once per instance, and back on the last
 * resumed activity relaunches the main screen.
 */
package cn.drabevex.easyandroid;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.helper.ExtrasReader;
import cn.drabevex.easyandroid.helper.IntentArgs;
import cn.drabevex.easyandroid.helper.LocalizedStrings;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.location.ActivityUtils;
import cn.drabevex.easyandroid.location.FontScaleUtils;
import cn.drabevex.easyandroid.theme.StatusBarUtils;
import cn.drabevex.easyandroid.util.res.ColorHexUtils;
import cn.drabevex.easyandroid.util.res.DrawableUtils;
import cn.drabevex.easyandroid.util.umeng.UmengPushHelper;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import java.util.Map;

public class EasyActivity extends AppCompatActivity {
    /**
     * Both fields refer to this instance once onCreate has run and are null before it; subclasses
     * use them as a context.
     */
    protected EasyActivity activity;
    protected EasyActivity self;

    /**
     * Set on the first onResume just before loadData; setLoaded(false) makes the next onResume
     * load again.
     */
    protected boolean loaded;
    /**
     * Each colour field holds a string later passed to Color.parseColor, which throws
     * IllegalArgumentException if a preference or extra holds text it cannot parse.
     */
    protected String themeColor;
    protected String buttonColor;
    protected String buttonTextColor;
    protected String viewBackground;
    protected String viewTextColor;
    protected String viewTextSecondColor;
    protected String activityBackground;
    /**
     * The value "0" hides the title bar's divider line; any other value, null included, shows it.
     */
    protected String showDividerLine;

    /**
     * The pending transition is set right after finish, so these animations play for this
     * activity's exit.
     */
    public void finishWithTransition(int enterAnim, int exitAnim) {
        super.finish();
        overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Returning false lets back leave the last activity instead of relaunching the main screen.
     */
    public boolean shouldReturnToMain() {
        return true;
    }

    public void setLoaded(boolean b) {
        loaded = b;
    }

    public boolean getLoaded() {
        return loaded;
    }

    /**
     * Hook called from onResume the first time the activity resumes.
     */
    public void loadData() {

    }

    public void applyActivityBackground(int... ids) {
        for (int i = 0; i < ids.length; i++) {
            ViewBinder.setBackgroundColor(self, ids[i], Color.parseColor(activityBackground));
        }
    }

    /**
     * Each view gets its own drawable built from buttonColor, with the given radius and pressed
     * effect.
     */
    public void applyButtonBackground(boolean pressedEffect, int radius, int... ids) {
        for (int i = 0; i < ids.length; i++) {
            ViewBinder.setBackground(self, ids[i], DrawableUtils.createButtonDrawable(activity, Color.parseColor(buttonColor), pressedEffect, radius));
        }
    }

    public void applyButtonTextColor(int... ids) {
        for (int i = 0; i < ids.length; i++) {
            ViewBinder.setTextColor(self, ids[i], Color.parseColor(buttonTextColor));
        }
    }

    /**
     * A theme colour that ColorHexUtils counts as light is passed as dark = true, which
     * applySystemBars turns into StatusBarUtils.setDarkMode on API 23 and above.
     */
    public void applyThemeBarStyle() {
        int color = Color.parseColor(themeColor);
        boolean light = ColorHexUtils.isLight(color);
        activity.setStatusBarStyle(light, color);
    }

    public void applyThemeColor(int... ids) {
        for (int i = 0; i < ids.length; i++) {
            ViewBinder.setBackgroundColor(self, ids[i], Color.parseColor(themeColor));
        }
    }


    /**
     * The same colour is used for both the navigation bar and the status bar.
     */
    public void setStatusBarStyle(boolean dark, @ColorInt int statusBarColor) {
        activity.applySystemBars(dark, statusBarColor, statusBarColor);
    }

    /**
     * Returning false stops the toolbar home item from acting as back.
     */
    protected boolean isHomeUpEnabled() {
        return true;
    }

    public void applyViewBackground(boolean pressedEffect, int radius, int... ids) {
        for (int i = 0; i < ids.length; i++) {
            ViewBinder.setBackground(self, ids[i], DrawableUtils.createButtonDrawable(activity, Color.parseColor(viewBackground), pressedEffect, radius));
        }
    }

    public void applyViewTextColor(int... ids) {
        for (int i = 0; i < ids.length; i++) {
            ViewBinder.setTextColor(self, ids[i], Color.parseColor(viewTextColor));
        }
    }


    @Override
    public void setContentView(int layoutResID) {
        // applyThemeBarStyle reads activity and themeColor, which are set in onCreate, so content
        // can only be set after super.onCreate has run.
        super.setContentView(layoutResID);

        activity.applyThemeBarStyle();
    }

    public void applyViewTextSecondColor(int... ids) {
        for (int i = 0; i < ids.length; i++) {
            ViewBinder.setTextColor(self, ids[i], Color.parseColor(viewTextSecondColor));
        }
    }

    public boolean supportsFragmentResults() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (isHomeUpEnabled() && item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Last activity on the stack: restart the main screen instead of leaving the app
        if (shouldReturnToMain() && ActivityTracker.getInstance().getActivityCount() <= 1 && ActivityTracker.getInstance().isResumed()) {
            // The main screen is looked up as "<package>.MainActivity" and then
            // "<package>.ui.MainActivity", each name passed through
            // EasyTypeAction.getLocalizedString. NEW_TASK with CLEAR_TASK starts it in a fresh
            // task. If neither resolves, the default back behaviour runs.
            Intent intent = new Intent().setClassName(getPackageName(), EasyTypeAction.getLocalizedString(activity, getPackageName() + ".MainActivity")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (ActivityUtils.isIntentResolvable(activity, intent)) {
                startActivity(intent);
                activity.finishWithTransition(R.anim.easy_fade_in, R.anim.easy_fade_out);
                return;
            }
            Intent intentTemp = new Intent().setClassName(getPackageName(), EasyTypeAction.getLocalizedString(activity, getPackageName() + ".ui.MainActivity")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (ActivityUtils.isIntentResolvable(activity, intentTemp)) {
                startActivity(intentTemp);
                activity.finishWithTransition(R.anim.easy_fade_in, R.anim.easy_fade_out);
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These must be set before any helper below runs, since the helpers take the activity as
        // context.
        activity = this;
        self = this;

        FontScaleUtils.applyFontScaleToActivity(this);
        UmengPushHelper.startPush(this.getApplicationContext());
        // The "args" extra is parsed into a map and each entry is stored as its own string extra.
        // This happens before the colours are read, so a "themeColor" entry inside args overrides
        // the theme like a direct extra.
        if (ExtrasReader.hasIntentExtra(getIntent(), "args")) {
            ArrayMap<String, String> tArgs = IntentArgs.parseArgs(ExtrasReader.getStringFromIntent(getIntent(), "args", ""));
            if (tArgs != null && tArgs.size() > 0) {
                for (Map.Entry<String, String> entry : tArgs.entrySet()) {
                    getIntent().putExtra(entry.getKey(), entry.getValue());
                }
            }
        }

        // Each color: resource default, overridden by the saved preference, then by the intent extra
        themeColor = ColorHexUtils.toHex(ContextCompat.getColor(activity, R.color.titlebar_background));
        themeColor = !TextUtils.isEmpty(PreferenceUtils.getString(activity,"theme_color",""))?PreferenceUtils.getString(activity,"theme_color",""):themeColor;
        themeColor = !TextUtils.isEmpty(ExtrasReader.getStringFromIntent(getIntent(), "themeColor", ""))?ExtrasReader.getStringFromIntent(getIntent(), "themeColor", ""):themeColor;

        buttonColor = ColorHexUtils.toHex(ContextCompat.getColor(activity, R.color.easy_button_color));
        buttonColor = !TextUtils.isEmpty(PreferenceUtils.getString(activity,"button_color",""))?PreferenceUtils.getString(activity,"button_color",""):buttonColor;
        buttonColor = !TextUtils.isEmpty(ExtrasReader.getStringFromIntent(getIntent(), "buttonColor", ""))?ExtrasReader.getStringFromIntent(getIntent(), "buttonColor", ""):buttonColor;

        buttonTextColor = ColorHexUtils.toHex(ContextCompat.getColor(activity, R.color.easy_button_text_color));
        buttonTextColor = !TextUtils.isEmpty(PreferenceUtils.getString(activity,"button_text_color",""))?PreferenceUtils.getString(activity,"button_text_color",""):buttonTextColor;
        buttonTextColor = !TextUtils.isEmpty(ExtrasReader.getStringFromIntent(getIntent(), "buttonTextColor", ""))?ExtrasReader.getStringFromIntent(getIntent(), "buttonTextColor", ""):buttonTextColor;

        viewBackground = ColorHexUtils.toHex(ContextCompat.getColor(activity, R.color.easy_view_background));
        viewBackground = !TextUtils.isEmpty(PreferenceUtils.getString(activity,"view_background",""))?PreferenceUtils.getString(activity,"view_background",""):viewBackground;
        viewBackground = !TextUtils.isEmpty(ExtrasReader.getStringFromIntent(getIntent(), "viewBackground", ""))?ExtrasReader.getStringFromIntent(getIntent(), "viewBackground", ""):viewBackground;

        viewTextColor = ColorHexUtils.toHex(ContextCompat.getColor(activity, R.color.easy_view_text_color));
        viewTextColor = !TextUtils.isEmpty(PreferenceUtils.getString(activity,"view_text_color",""))?PreferenceUtils.getString(activity,"view_text_color",""):viewTextColor;
        viewTextColor = !TextUtils.isEmpty(ExtrasReader.getStringFromIntent(getIntent(), "viewTextColor", ""))?ExtrasReader.getStringFromIntent(getIntent(), "viewTextColor", ""):viewTextColor;

        viewTextSecondColor = ColorHexUtils.toHex(ContextCompat.getColor(activity, R.color.easy_view_text_second_color));
        viewTextSecondColor = !TextUtils.isEmpty(PreferenceUtils.getString(activity,"view_text_second_color",""))?PreferenceUtils.getString(activity,"view_text_second_color",""):viewTextSecondColor;
        viewTextSecondColor = !TextUtils.isEmpty(ExtrasReader.getStringFromIntent(getIntent(), "viewTextSecondColor", ""))?ExtrasReader.getStringFromIntent(getIntent(), "viewTextSecondColor", ""):viewTextSecondColor;

        activityBackground = ColorHexUtils.toHex(ContextCompat.getColor(activity, R.color.easy_activity_background));
        activityBackground = !TextUtils.isEmpty(PreferenceUtils.getString(activity,"activity_background",""))?PreferenceUtils.getString(activity,"activity_background",""):activityBackground;
        activityBackground = !TextUtils.isEmpty(ExtrasReader.getStringFromIntent(getIntent(), "activityBackground", ""))?ExtrasReader.getStringFromIntent(getIntent(), "activityBackground", ""):activityBackground;

        // Unlike the colours, the divider default comes from a localized string rather than a
        // colour resource.
        showDividerLine = LocalizedStrings.getLocalizedString(activity,"show_divider_line");
        showDividerLine = (!TextUtils.isEmpty(PreferenceUtils.getString(activity,"show_divider_line",""))?PreferenceUtils.getString(activity,"show_divider_line",""):showDividerLine);
        showDividerLine = (!TextUtils.isEmpty(ExtrasReader.getStringFromIntent(getIntent(), "showDividerLine", ""))?ExtrasReader.getStringFromIntent(getIntent(), "showDividerLine", ""):showDividerLine);
        // The window background uses the resolved activityBackground, with no pressed effect and
        // radius 0.
        getWindow().setBackgroundDrawable(DrawableUtils.createButtonDrawable(activity, Color.parseColor(activityBackground), false, 0));
        if (getSupportActionBar() != null) {
            // The framework action bar is hidden; screens use the TitleBar from their own layout.
            getSupportActionBar().hide();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Subclasses returning false keep results from being forwarded to fragments.
        if (!supportsFragmentResults()) {
            return;
        }
        if (getSupportFragmentManager().getFragments().size() > 0) {
            for (int i = 0; i < getSupportFragmentManager().getFragments().size(); i++) {
                // Each non-null fragment receives the result, and forwarding stops once the
                // activity is finishing.
                if (getSupportFragmentManager().getFragments().get(i) != null && !ActivityUtils.isActivityFinished(activity)) {
                    getSupportFragmentManager().getFragments().get(i).onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // Any exception from super.onResume is caught and ignored, so loading and theming below
        // still run.
        try {
            super.onResume();
        } catch (Exception e) {

        }

        if (!ActivityUtils.isActivityFinished(this.activity)) {
            if (!loaded) {
                // loaded is set before loadData, so loadData runs only on the first resume unless
                // setLoaded(false) is called.
                loaded = true;
                loadData();
            }

            // The title bar is looked up on every resume; layouts without R.id.titlebar, or with
            // it not visible, skip the title and status bar theming.
            TitleBar titleBar = ViewBinder.findView(self, R.id.titlebar);
            if (titleBar != null && titleBar.getVisibility() == View.VISIBLE) {
                int color = Color.parseColor(themeColor);
                boolean light = ColorHexUtils.isLight(color);
                titleBar.setBackgroundColor(color);
                // The title text colour depends on whether the theme colour counts as light.
                titleBar.setTitleColor(light ? ContextCompat.getColor(activity, R.color.easy_item_text) : Color.WHITE);
                if (TextUtils.equals(showDividerLine,"0")){
                    titleBar.hideDividerLine();
                }else{
                    titleBar.showDividerLine();
                }

                // The status bar is painted again on every resume.
                activity.setStatusBarStyle(light, color);
            }
        }
    }

    public void applySystemBars(boolean isDark, @androidx.annotation.ColorInt
            int navigationBarColor, @androidx.annotation.ColorInt
                                        int statusBarColor) {
        // A colour of 0 leaves the status bar colour unchanged.
        if (statusBarColor != 0) {
            StatusBarUtils.setColor(activity, statusBarColor, 0);
        }
        // Light or dark status bar mode is applied only on API 23 and above; below that only the
        // colour is set.
        if (isDark && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtils.setDarkMode(activity);
        }
        if (!isDark && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtils.setLightMode(activity);
        }
        // The navigation bar is coloured only when the localized string
        // "navigation_bar_color_enable" is "1" and the colour is non-zero.
        if (TextUtils.equals("1",LocalizedStrings.getLocalizedString(activity,"navigation_bar_color_enable")) && navigationBarColor != 0) {
            getWindow().setNavigationBarColor(navigationBarColor);
        }
    }
}
