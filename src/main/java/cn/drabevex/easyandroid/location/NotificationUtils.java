/*
 * Posts notifications through NotificationCompat: channels are created and checked first, then
 * Builder gathers fields and show() posts them. A notification is identified by a tag and id pair:
 * with a tag or message id the id is fixed at 0, so the tag alone decides what is replaced.
 * Without either, a counter kept in preferences under notification_next_id supplies a fresh id
 * each time. That counter is shared by every caller of nextNotificationId.
 */
package cn.drabevex.easyandroid.location;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import cn.drabevex.easyandroid.helper.PreferenceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 通知工具类
 * <p>
 * Notifications go to the channel named after the package unless another channel is set; the
 * channels themselves are created by createNotificationChannel.
 */
public class NotificationUtils {

    /**
     * 创建通知渠道. Only from Android O on; creating an existing channel again updates its name.
     */
    public static void createNotificationChannel(Context context, String channelId, String channelName) {
        // NotificationChannel exists only from API 26; on older devices the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * Whether the app may show notifications. With a channel id, that channel must also not be
     * switched off; a channel that does not exist yet counts as on.
     */
    public static boolean isNotificationEnabled(Context context, String channelId) {
        // The app-wide switch comes first; if the user has turned off all notifications no channel
        // is looked at.
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return false;
        }
        // With a null channel id, or below API 26, only the app-wide switch counts and the result
        // is true here.
        if (channelId != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
            return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        }
        return true;
    }

    /**
     * A new id on every call, counted on in the preferences so it also differs across restarts.
     */
    public static synchronized int nextNotificationId(Context context) {
        // synchronized makes the read, increment and write one step within the process, so two
        // threads can't get the same id. With nothing stored the first call returns 1 and stores
        // 1, the next returns 2; after Integer.MAX_VALUE the addition wraps to Integer.MIN_VALUE.
        int id = PreferenceUtils.getInt(context, "notification_next_id", 0) + 1;
        PreferenceUtils.putInt(context, "notification_next_id", id);
        return id;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Collects settings, any of which may be left null; show() builds a fresh notification from
     * the current fields, so it can be called more than once.
     */
    public static class Builder {
        private final Context context;
        private String messageId;
        private String tag;
        private String channelId;
        private CharSequence title;
        private CharSequence content;
        private PendingIntent contentIntent;
        private Bitmap largeIcon;
        /**
         * Stays 0 unless setProgress is called, and show() draws a bar only when it is above zero,
         * so setProgress(0, x) shows none.
         */
        private int progressMax;
        private int progress;
        /**
         * Actions accumulate across addActions calls and are never cleared.
         */
        private final List<NotificationCompat.Action> actions = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The push message id. Without a tag it identifies the notification, so the same message
         * shown twice replaces itself.
         */
        public Builder setMessageId(String messageId) {
            this.messageId = messageId;
            return this;
        }

        /**
         * Identifies the notification: a later one with the same tag replaces it.
         */
        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setChannelId(String channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setContent(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder setContentIntent(PendingIntent contentIntent) {
            this.contentIntent = contentIntent;
            return this;
        }

        public Builder setLargeIcon(Bitmap largeIcon) {
            this.largeIcon = largeIcon;
            return this;
        }

        /**
         * Shows a progress bar; without this call there is none.
         */
        public Builder setProgress(int max, int progress) {
            this.progressMax = max;
            this.progress = progress;
            return this;
        }

        public Builder addActions(NotificationCompat.Action... actions) {
            // Appended in the given order; adding the same action twice shows it twice.
            this.actions.addAll(Arrays.asList(actions));
            return this;
        }

        /**
         * Posts the notification with the app icon; a tap opens the content intent and removes
         * it. Without a tag or message id each call posts a new notification.
         */
        public void show() {
            // With no channel set, the package name is the channel id, so that is the channel to
            // create with createNotificationChannel on API 26 and later. The small icon is the
            // app's icon from ApplicationInfo.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId != null ? channelId : context.getPackageName())
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(contentIntent)
                    .setLargeIcon(largeIcon)
                    .setAutoCancel(true);
            if (progressMax > 0) {
                // Indeterminate is false, so the bar is fixed at progress out of progressMax:
                // setProgress(100, 40) fills 40 percent.
                builder.setProgress(progressMax, progress, false);
            }
            for (NotificationCompat.Action action : actions) {
                builder.addAction(action);
            }
            // The tag wins over the message id: tag "dl" with message id "m1" posts under "dl".
            String notificationTag = tag != null ? tag : messageId;
            // With a tag the id is always 0, so notifications are told apart by tag alone. Without
            // one, nextNotificationId runs once per show, writing the preference and giving each
            // notification a new id under a null tag.
            NotificationManagerCompat.from(context).notify(notificationTag, notificationTag != null ? 0 : nextNotificationId(context), builder.build());
        }
    }
}
