/*
 * Builds the widget's RemoteViews and handles the widget's own button broadcasts. buildViews picks
 * the VIP or non-VIP layout and fills the VIP one from the saved config and the stored total;
 * update pushes the result to every placed instance of this provider. A tap broadcast raises the
 * stored count, plays the sound and vibrates as configured, then rebuilds with the tap flag so the
 * fish image is swapped. Refresh only rebuilds.
 */
package cn.drabevex.muyu.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import cn.drabevex.buddha.common.media.PendingIntents;
import cn.drabevex.buddha.common.media.SoundPlayer;
import cn.drabevex.easyandroid.AppStatus;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.util.res.ResUtils;
import cn.drabevex.muyu.R;
import cn.drabevex.muyu.config.MuYuUtils;
import cn.drabevex.muyu.entitiy.MuYuConfig;
import cn.drabevex.muyu.ui.MuYuMainActivity;

import java.text.DecimalFormat;

/**
 * Home-screen wooden fish. VIP users get the saved total, the fish to tap (each tap adds one to
 * muyu_total_count with the tap sound and vibration the settings ask for), refresh and a link to
 * the settings page; others get a link to the VIP page. Updated by the app, not on a timer.
 */
public class MuYuWidget extends AppWidgetProvider {
    /**
     * Both actions go out as broadcasts to this provider and are matched in onReceive, so each
     * string only has to agree with itself.
     */
    private static final String ACTION_TAP = "cn.drabevex.muyu.widget.TAP";
    private static final String ACTION_REFRESH = "cn.drabevex.muyu.widget.REFRESH";

    /** Redraws every placed widget from the stored count and config. */
    public static void updateWidgets(Context context) {
        update(context, false);
    }

    private static void update(Context context, boolean tapped) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // The ids are looked up here instead of being passed in, so a tap or refresh redraws every
        // instance of the widget, not only the one clicked.
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, MuYuWidget.class));
        // When no widget is placed, nothing is built.
        if (ids != null && ids.length > 0) {
            manager.updateAppWidget(ids, buildViews(context, tapped));
        }
    }

    private static RemoteViews buildViews(Context context, boolean tapped) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.muyu_widget);
        // Clearing first leaves the container holding only the single view added below.
        views.removeAllViews(R.id.container);
        if (AppStatus.isVip(context)) {
            MuYuConfig config = MuYuUtils.loadConfig(context);
            // Config names are resolved to drawable ids, and a fallback drawable is passed for
            // each lookup.
            int skin = ResUtils.getDrawableId(context, config.getSkin(), R.drawable.muyubai_white);
            RemoteViews content = new RemoteViews(context.getPackageName(), R.layout.muyu_widget_content);
            content.setImageViewResource(R.id.muyu_background, ResUtils.getDrawableId(context, config.getBackground(), R.drawable.background_default));
            // The total is grouped by thousands, so 12345 becomes 12,345, and is placed into the
            // text_total_info format string.
            content.setTextViewText(R.id.text_count, String.format(context.getString(R.string.text_total_info), new DecimalFormat(",###").format(PreferenceUtils.getLong(context, "muyu_total_count", 0L))));
            content.setImageViewResource(R.id.muyu, skin);
            if (tapped) {
                // A fresh image in layout_muyu plays its layout animation, the tap's scale
                RemoteViews image = new RemoteViews(context.getPackageName(), R.layout.muyu_widget_image);
                image.setImageViewResource(R.id.muyu, skin);
                content.removeAllViews(R.id.layout_muyu);
                content.addView(R.id.layout_muyu, image);
            }
            // The tap target is the fish's container, so it still works after the tapped branch
            // replaces the image inside it.
            content.setOnClickPendingIntent(R.id.layout_muyu, broadcast(context, ACTION_TAP));
            content.setOnClickPendingIntent(R.id.btn_refresh, broadcast(context, ACTION_REFRESH));
            // Request codes 1 and 2 keep the settings intent and the VIP intent apart. Both open
            // the main activity, each with its own extra.
            content.setOnClickPendingIntent(R.id.btn_setting, PendingIntents.getActivity(context, 1, new Intent(context, MuYuMainActivity.class).putExtra("openSetting", "1").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_UPDATE_CURRENT));
            views.addView(R.id.container, content);
        } else {
            RemoteViews noVip = new RemoteViews(context.getPackageName(), R.layout.muyu_widget_no_vip);
            noVip.setOnClickPendingIntent(R.id.btn_open_vip, PendingIntents.getActivity(context, 2, new Intent(context, MuYuMainActivity.class).putExtra("openVip", "1").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_UPDATE_CURRENT));
            views.addView(R.id.container, noVip);
        }
        return views;
    }

    private static PendingIntent broadcast(Context context, String action) {
        // Both actions share request code 0, and their different actions keep the two
        // PendingIntents distinct.
        return PendingIntents.getBroadcast(context, 0, new Intent(context, MuYuWidget.class).setAction(action), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Unlike update, this uses the ids the system passes in.
        appWidgetManager.updateAppWidget(appWidgetIds, buildViews(context, false));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass call keeps the standard widget broadcasts routed to onUpdate; the custom
        // actions are then handled below.
        super.onReceive(context, intent);
        if (ACTION_TAP.equals(intent.getAction())) {
            MuYuConfig config = MuYuUtils.loadConfig(context);
            // Reads, adds one and writes back, starting from 0 when nothing is stored.
            PreferenceUtils.putLong(context, "muyu_total_count", PreferenceUtils.getLong(context, "muyu_total_count", 0L) + 1);
            if (config.isTapSound()) {
                SoundPlayer.getInstance().loadAndPlay(context, ResUtils.getRawId(context, config.getTone(), R.raw.audio01));
            }
            if (config.isVibrate()) {
                MuYuUtils.vibrate(context);
            }
            // tapped=true puts a fresh image into layout_muyu so its animation plays.
            update(context, true);
        } else if (ACTION_REFRESH.equals(intent.getAction())) {
            update(context, false);
        }
    }
}
