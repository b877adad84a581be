/*
 * Turns a background name or image file path into the look of a screen: the text color, the
 * background drawable, the footer icon set and the status bar style. applyBackground drives the
 * other helpers. It first colors text through getBackgroundColor, then either loads a custom image
 * file through ImageLoader or sets a bundled drawable, and finally picks the icons. Background_02
 * and background_04 are the two special cases throughout, getting text_tips_deep text, the deep
 * icons and setStatusBarLight. Every other value, including custom files and unknown names, gets
 * white text, the standard icons and setStatusBarDark.
 */
package cn.drabevex.buddha.common.media;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import cn.drabevex.buddha.common.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.helper.image.ImageLoader;
import cn.drabevex.easyandroid.theme.StatusBarUtils;
import cn.drabevex.easyandroid.util.res.ResUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BackgroundUtils {
    /**
     * 获取Background对应的背景颜色
     *
     * @param context
     * @param background
     * @return
     */
    public static int getBackgroundColor(Context context, String background) {
        // Only background_02 and background_04 map to text_tips_deep; any other string, null
        // included, falls through to white.
        int backColor;
        if ("background_default".equals(background)) {
            backColor = context.getResources().getColor(cn.drabevex.android.R.color.white);
        } else if ("background_01".equals(background)) {
            backColor = context.getResources().getColor(cn.drabevex.android.R.color.white);
        } else if ("background_02".equals(background)) {
            backColor = context.getResources().getColor(R.color.text_tips_deep);
        } else if ("background_03".equals(background)) {
            backColor = context.getResources().getColor(cn.drabevex.android.R.color.white);
        } else if ("background_04".equals(background)) {
            backColor = context.getResources().getColor(R.color.text_tips_deep);
        } else {
            backColor = context.getResources().getColor(cn.drabevex.android.R.color.white);
        }
        return backColor;
    }

    /**
     * 判断Background是否为自定义背景
     *
     * @param context
     * @param background
     * @return
     */
    public static boolean isCustomBackground(Context context, String background) {
        // A background counts as custom only when it names an existing file and is not one of the
        // bundled names; any string that is not an existing file path returns false.
        List<String> defaultBackgrounds = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.background_names)));
        if (new File(background).exists()) {
            return !defaultBackgrounds.contains(background);
        } else {
            return false;
        }
    }

    /**
     * 加载背景图
     *
     * @param context
     * @param background
     * @param view
     */
    public static void loadBackground(Context context, String background, View view) {
        // The same default drawable is shown while loading and on failure. Loading into a
        // CustomTarget lets the result become the view's background instead of an ImageView
        // source.
        ImageLoader.with(context).placeholder(R.drawable.background_default)
                .error(R.drawable.background_default)
                .load(background)
                .centerCrop()
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        view.setBackground(resource);
                    }

                    // Nothing happens when the load is cleared, so the view keeps the last
                    // drawable it was given.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    /**
     * Styles one screen for the given background, looking up every view id under parentView. Text
     * color is set first, then the background, then the footer icons and the status bar.
     */
    public static void applyBackground(EasyActivity context, String background, View parentView, int backgroundViewId, int audioPlayTextViewId, int descTextViewId, int timeTextViewId, int footerSettingIconId, int footerReloadIconId, int footerVipIconId, int footerRankingIconId) {
        ViewBinder.setTextColor(parentView, audioPlayTextViewId, getBackgroundColor(context, background));
        if ("background_04".equals(background)) {
            // Only background_04 recolors the description and time text, and no branch resets
            // them, so on other backgrounds they keep whatever color they had before.
            ViewBinder.setTextColor(parentView, descTextViewId, Color.parseColor("#dfdcdc"));
            ViewBinder.setTextColor(parentView, timeTextViewId, Color.parseColor("#dfdcdc"));
        }
        if (isCustomBackground(context, background)) {
            View customBackgroundView = ViewBinder.findView(parentView, backgroundViewId);
            // Glide loads custom files asynchronously, so the view's background changes only when
            // the image arrives.
            loadBackground(context, background, customBackgroundView);
        } else {
            // Bundled backgrounds are resolved by name to a drawable id, with background_default
            // passed as the fallback.
            ViewBinder.setBackgroundResource(parentView, backgroundViewId, ResUtils.getDrawableId(context, background, R.drawable.background_default));
        }
        // The branches pick one of two icon sets. Background_02 and background_04 use the deep
        // icons and setStatusBarLight, matching their text_tips_deep text, while the default, 01,
        // 03, custom files and unknown names share the standard icons and setStatusBarDark.
        if ("background_default".equals(background)) {
            ViewBinder.setImageResource(parentView, footerSettingIconId, cn.drabevex.android.R.drawable.ic_action_setting);
            ViewBinder.setImageResource(parentView, footerReloadIconId, cn.drabevex.android.R.drawable.ic_action_refresh);
            ViewBinder.setImageResource(parentView, footerVipIconId, R.drawable.ic_vip);
            ViewBinder.setImageResource(parentView, footerRankingIconId, R.drawable.ic_ranking);
            StatusBarUtils.setStatusBarDark(context);
        } else if ("background_01".equals(background)) {
            ViewBinder.setImageResource(parentView, footerSettingIconId, cn.drabevex.android.R.drawable.ic_action_setting);
            ViewBinder.setImageResource(parentView, footerReloadIconId, cn.drabevex.android.R.drawable.ic_action_refresh);
            ViewBinder.setImageResource(parentView, footerVipIconId, R.drawable.ic_vip);
            ViewBinder.setImageResource(parentView, footerRankingIconId, R.drawable.ic_ranking);
            StatusBarUtils.setStatusBarDark(context);
        } else if ("background_02".equals(background)) {
            ViewBinder.setImageResource(parentView, footerSettingIconId, R.drawable.ic_action_setting_deep);
            ViewBinder.setImageResource(parentView, footerReloadIconId, R.drawable.ic_action_refresh_deep);
            ViewBinder.setImageResource(parentView, footerVipIconId, R.drawable.ic_vip_deep);
            ViewBinder.setImageResource(parentView, footerRankingIconId, R.drawable.ic_ranking_deep);
            StatusBarUtils.setStatusBarLight(context);
        } else if ("background_03".equals(background)) {
            ViewBinder.setImageResource(parentView, footerSettingIconId, cn.drabevex.android.R.drawable.ic_action_setting);
            ViewBinder.setImageResource(parentView, footerReloadIconId, cn.drabevex.android.R.drawable.ic_action_refresh);
            ViewBinder.setImageResource(parentView, footerVipIconId, R.drawable.ic_vip);
            ViewBinder.setImageResource(parentView, footerRankingIconId, R.drawable.ic_ranking);
            StatusBarUtils.setStatusBarDark(context);
        } else if ("background_04".equals(background)) {
            ViewBinder.setImageResource(parentView, footerSettingIconId, R.drawable.ic_action_setting_deep);
            ViewBinder.setImageResource(parentView, footerReloadIconId, R.drawable.ic_action_refresh_deep);
            ViewBinder.setImageResource(parentView, footerVipIconId, R.drawable.ic_vip_deep);
            ViewBinder.setImageResource(parentView, footerRankingIconId, R.drawable.ic_ranking_deep);
            StatusBarUtils.setStatusBarLight(context);
        } else {
            ViewBinder.setImageResource(parentView, footerSettingIconId, cn.drabevex.android.R.drawable.ic_action_setting);
            ViewBinder.setImageResource(parentView, footerReloadIconId, cn.drabevex.android.R.drawable.ic_action_refresh);
            ViewBinder.setImageResource(parentView, footerVipIconId, R.drawable.ic_vip);
            ViewBinder.setImageResource(parentView, footerRankingIconId, R.drawable.ic_ranking);
            StatusBarUtils.setStatusBarDark(context);
        }
    }
}
