/*
 * Base fragment that works out a set of color strings and a divider flag when its view is created,
 * then paints views by id with them through ViewBinder. Each value starts from a resource default,
 * is overridden by a non-empty stored preference, and then by a non-empty fragment argument that
 * callers can set with the putArgument methods. The resume and pause hooks fire only while
 * getUserVisibleHint is true, and setUserVisibleHint re-dispatches them for a fragment that is
 * already resumed. The apply methods and the title bar styling read rootView, activity and the
 * color fields, so they need onViewCreated to have run first.
 */
package cn.drabevex.easyandroid;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.helper.ExtrasReader;
import cn.drabevex.easyandroid.helper.LocalizedStrings;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.location.FontScaleUtils;
import cn.drabevex.easyandroid.util.res.ColorHexUtils;
import cn.drabevex.easyandroid.util.res.DrawableUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

public class EasyFragment extends Fragment {
    protected EasyActivity activity;
    protected View rootView;
    protected String themeColor;
    public String buttonColor;
    protected String buttonTextColor;
    public String viewBackground;
    public String viewTextColor;
    public String viewTextSecondColor;
    protected String activityBackground;
    protected String showDividerLine;
    /**
     * Set to true in onResume just before onFirstResume runs; calling setLoaded(false) makes the
     * next visible resume run onFirstResume again.
     */
    protected boolean loaded;//初始化的数据
    /**
     * Created on the first put and handed to setArguments on every put, so all puts add to the
     * same Bundle.
     */
    protected Bundle argumentBundle;

    public EasyActivity getEasyActivity() {
        return activity;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Stores the value for a new key, but an empty or null value never replaces a value already
     * stored under that key.
     */
    public EasyFragment putArgument(String key, String value) {
        return putArgumentImpl(key, value, false);
    }

    /**
     * With force true, an empty or null value overwrites an existing key with ""; with force false
     * it acts like putArgument.
     */
    public EasyFragment putArgumentForced(String key, String value, boolean force) {
        return putArgumentImpl(key, value, force);
    }

    /**
     * Same behavior as putArgument: an empty value never overwrites.
     */
    public EasyFragment putArgumentDefault(String key, String value) {
        return putArgumentImpl(key, value, false);
    }

    /**
     * Example: "buttonColor" already holds "#FF0000"; a put with null and force=false keeps
     * "#FF0000", and with force=true it stores "". An empty key stores nothing, but setArguments
     * still runs.
     */
    public EasyFragment putArgumentImpl(String key, String value, boolean force) {
        if (argumentBundle == null) {
            argumentBundle = new Bundle();
        }
        if (!TextUtils.isEmpty(key)) {
            if (!argumentBundle.containsKey(key)) {
                // A first write always stores a string, turning a null or empty value into "".
                argumentBundle.putString(key, TextUtils.isEmpty(value) ? "" : value);
            } else {
                if (!TextUtils.isEmpty(value)) {
                    argumentBundle.putString(key, TextUtils.isEmpty(value) ? "" : value);
                } else if (force) {
                    argumentBundle.putString(key, TextUtils.isEmpty(value) ? "" : value);
                }
            }
        }
        // Re-attaches the shared bundle on each call, so the arguments read in onViewCreated see
        // every put so far.
        setArguments(argumentBundle);
        return this;
    }

    /**
     * Sets the background of each id in viewIds under rootView to activityBackground; an empty
     * viewIds does nothing. Color.parseColor throws IllegalArgumentException if the string is not
     * a color it can parse.
     */
    public void applyActivityBackground(int... viewIds) {
        for (int i = 0; i < viewIds.length; i++) {
            ViewBinder.setBackgroundColor(rootView, viewIds[i], Color.parseColor(activityBackground));
        }
    }

    public void applyButtonColor(boolean pressedEffect, int radius, int... viewIds) {
        for (int i = 0; i < viewIds.length; i++) {
            // A new drawable is built for each view, using buttonColor, the given corner radius
            // and the pressed-effect flag.
            ViewBinder.setBackground(rootView, viewIds[i], DrawableUtils.createButtonDrawable(activity, Color.parseColor(buttonColor), pressedEffect, radius));
        }
    }

    public void applyButtonTextColor(int... viewIds) {
        for (int i = 0; i < viewIds.length; i++) {
            // Sets the text color of each listed view to buttonTextColor.
            ViewBinder.setTextColor(rootView, viewIds[i], Color.parseColor(buttonTextColor));
        }
    }

    public void applyThemeColor(int... viewIds) {
        for (int i = 0; i < viewIds.length; i++) {
            // Sets the background of each listed view to the plain themeColor, with no drawable.
            ViewBinder.setBackgroundColor(rootView, viewIds[i], Color.parseColor(themeColor));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Font scaling is applied to both the host activity and this fragment's context before any
        // view is inflated.
        FontScaleUtils.applyFontScaleToActivity(getActivity());
        FontScaleUtils.applyFontScaleToContext(getContext());
    }

    @Override
    public void onPause() {
        // Any exception from super.onPause is caught and dropped, so onUserPause is still reached.
        try {
            super.onPause();
        } catch (Exception e) {
        }
        // Only a fragment that is visible to the user, such as the current tab, gets onUserPause.
        if (getUserVisibleHint()) {
            onUserPause();
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
        } catch (Exception e) {
        }
        if (getUserVisibleHint()) {
            // The loaded guard means onFirstResume runs once per visible lifetime, before
            // onUserResume.
            if (!loaded) {
                loaded = true;
                onFirstResume();
            }
            onUserResume();
            // 设置title
            TitleBar titleBar = ViewBinder.findView(rootView, R.id.titlebar);
            if (titleBar != null && titleBar.getVisibility() == View.VISIBLE) {
                int mThemeColor = Color.parseColor(themeColor);
                // A light theme color gives the dark item text color for the title, while a dark
                // one gives white; the same flag is passed to the status bar style.
                boolean isLight = ColorHexUtils.isLight(mThemeColor);
                titleBar.setBackgroundColor(mThemeColor);
                titleBar.setTitleColor(isLight ? ContextCompat.getColor(activity, R.color.easy_item_text) : Color.WHITE);
                // Only the exact string "0" hides the divider, while any other value, including
                // null, shows it.
                if (TextUtils.equals(showDividerLine, "0")) {
                    titleBar.hideDividerLine();
                } else {
                    titleBar.showDividerLine();
                }
                // set status bar text color
                activity.setStatusBarStyle(isLight, mThemeColor);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be an EasyActivity, or the cast throws ClassCastException.
        activity = (EasyActivity) getActivity();
        rootView = view;
        // Order of precedence: resource color converted by ColorHexUtils.toHex, then the
        // preference "theme_color", then the argument "themeColor". Example: preference "#3F51B5"
        // with no argument gives "#3F51B5", and an argument "#000000" would win over both.
        themeColor = ColorHexUtils.toHex(ContextCompat.getColor(activity, R.color.titlebar_background));
        themeColor = TextUtils.isEmpty(PreferenceUtils.getString(activity, "theme_color", "")) ? themeColor : PreferenceUtils.getString(activity, "theme_color", "");
        themeColor = TextUtils.isEmpty(ExtrasReader.getStringFromBundle(getArguments(), "themeColor", "")) ? themeColor : ExtrasReader.getStringFromBundle(getArguments(), "themeColor", "");
        // The remaining colors follow the same three-step layering, with snake_case preference
        // keys and camelCase argument keys matching the names used with putArgument.
        buttonColor = ColorHexUtils.toHex(ContextCompat.getColor(activity, R.color.easy_button_color));
        buttonColor = TextUtils.isEmpty(PreferenceUtils.getString(activity, "button_color", "")) ? buttonColor : PreferenceUtils.getString(activity, "button_color", "");
        buttonColor = TextUtils.isEmpty(ExtrasReader.getStringFromBundle(getArguments(), "buttonColor", "")) ? buttonColor : ExtrasReader.getStringFromBundle(getArguments(), "buttonColor", "");
        buttonTextColor = ColorHexUtils.toHex(ContextCompat.getColor(activity, R.color.easy_button_text_color));
        buttonTextColor = TextUtils.isEmpty(PreferenceUtils.getString(activity, "button_text_color", "")) ? buttonTextColor : PreferenceUtils.getString(activity, "button_text_color", "");
        buttonTextColor = TextUtils.isEmpty(ExtrasReader.getStringFromBundle(getArguments(), "buttonTextColor", "")) ? buttonTextColor : ExtrasReader.getStringFromBundle(getArguments(), "buttonTextColor", "");
        viewBackground = ColorHexUtils.toHex(ContextCompat.getColor(activity, R.color.easy_view_background));
        viewBackground = TextUtils.isEmpty(PreferenceUtils.getString(activity, "view_background", "")) ? viewBackground : PreferenceUtils.getString(activity, "view_background", "");
        viewBackground = TextUtils.isEmpty(ExtrasReader.getStringFromBundle(getArguments(), "viewBackground", "")) ? viewBackground : ExtrasReader.getStringFromBundle(getArguments(), "viewBackground", "");
        viewTextColor = ColorHexUtils.toHex(ContextCompat.getColor(activity, R.color.easy_view_text_color));
        viewTextColor = TextUtils.isEmpty(PreferenceUtils.getString(activity, "view_text_color", "")) ? viewTextColor : PreferenceUtils.getString(activity, "view_text_color", "");
        viewTextColor = TextUtils.isEmpty(ExtrasReader.getStringFromBundle(getArguments(), "viewTextColor", "")) ? viewTextColor : ExtrasReader.getStringFromBundle(getArguments(), "viewTextColor", "");
        viewTextSecondColor = ColorHexUtils.toHex(ContextCompat.getColor(activity, R.color.easy_view_text_second_color));
        viewTextSecondColor = TextUtils.isEmpty(PreferenceUtils.getString(activity, "view_text_second_color", "")) ? viewTextSecondColor : PreferenceUtils.getString(activity, "view_text_second_color", "");
        viewTextSecondColor = TextUtils.isEmpty(ExtrasReader.getStringFromBundle(getArguments(), "viewTextSecondColor", "")) ? viewTextSecondColor : ExtrasReader.getStringFromBundle(getArguments(), "viewTextSecondColor", "");
        activityBackground = ColorHexUtils.toHex(ContextCompat.getColor(activity, R.color.easy_activity_background));
        activityBackground = TextUtils.isEmpty(PreferenceUtils.getString(activity, "activity_background", "")) ? activityBackground : PreferenceUtils.getString(activity, "activity_background", "");
        activityBackground = TextUtils.isEmpty(ExtrasReader.getStringFromBundle(getArguments(), "activityBackground", "")) ? activityBackground : ExtrasReader.getStringFromBundle(getArguments(), "activityBackground", "");
        // The divider flag starts from LocalizedStrings instead of a color resource, then takes
        // the same preference and argument overrides.
        showDividerLine = LocalizedStrings.getLocalizedString(activity, "show_divider_line");
        showDividerLine = TextUtils.isEmpty(PreferenceUtils.getString(activity, "show_divider_line", "")) ? showDividerLine : PreferenceUtils.getString(activity, "show_divider_line", "");
        showDividerLine = TextUtils.isEmpty(ExtrasReader.getStringFromBundle(getArguments(), "showDividerLine", "")) ? showDividerLine : ExtrasReader.getStringFromBundle(getArguments(), "showDividerLine", "");
    }

    public void applyViewBackground(boolean pressedEffect, int radius, int... viewIds) {
        for (int i = 0; i < viewIds.length; i++) {
            // Like applyButtonColor, but each view gets a drawable built from viewBackground.
            ViewBinder.setBackground(rootView, viewIds[i], DrawableUtils.createButtonDrawable(activity, Color.parseColor(viewBackground), pressedEffect, radius));
        }
    }

    public void applyViewTextColor(int... viewIds) {
        for (int i = 0; i < viewIds.length; i++) {
            // Sets the text color of each listed view to viewTextColor.
            ViewBinder.setTextColor(rootView, viewIds[i], Color.parseColor(viewTextColor));
        }
    }

    public void applyViewTextSecondColor(int... viewIds) {
        for (int i = 0; i < viewIds.length; i++) {
            // Sets the text color of each listed view to viewTextSecondColor.
            ViewBinder.setTextColor(rootView, viewIds[i], Color.parseColor(viewTextSecondColor));
        }
    }

    /**
     * Re-dispatches resume/pause when the visibility hint changes while resumed.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        // Calls super first, so onResume and onPause below read the new hint when they call
        // getUserVisibleHint.
        super.setUserVisibleHint(visible);
        // Acts only while resumed, since otherwise the normal lifecycle will deliver resume later.
        // These direct calls also reach super.onResume or super.onPause inside their try blocks.
        if (isResumed()) {
            if (visible) {
                onResume();
            } else {
                onPause();
            }
        }
    }

    /**
     * 第一次切换到当前Tab/第一次Resume
     */
    public void onFirstResume() {

    }

    /**
     * 当前Tab获取可见性/resume时调用
     */
    public void onUserResume() {

    }

    /**
     * 当前Tab不可见/pause时调用
     */
    public void onUserPause() {

    }

    @Override
    public void startActivity(Intent intent) {
        // When attached, the launch goes through the host activity instead of the fragment's own
        // path.
        if (getActivity() != null) {
            getActivity().startActivity(intent);
        } else {
            super.startActivity(intent);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Sent through the activity, so the result comes back to the activity's onActivityResult,
        // not this fragment's.
        if (getActivity() != null) {
            getActivity().startActivityForResult(intent, requestCode);
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void startActivity(Intent intent, @Nullable Bundle options) {
        // Same forwarding as startActivity(Intent), with the options bundle passed on unchanged.
        if (getActivity() != null) {
            getActivity().startActivity(intent, options);
        } else {
            super.startActivity(intent, options);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // Same forwarding with options; the result is again delivered to the host activity.
        if (getActivity() != null) {
            getActivity().startActivityForResult(intent, requestCode, options);
        } else {
            super.startActivityForResult(intent, requestCode, options);
        }
    }
}
