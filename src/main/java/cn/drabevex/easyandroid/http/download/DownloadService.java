/*
 * Background downloader built on IntentService: intents are handled one at a time on the service's
 * worker thread. Each intent either opens a downloaded file through EasyTypeAction or downloads a
 * url through FileDownloadUtils. A download posts start, finish or failure notifications with the
 * url as their tag on the package's update channel, and the finish notification's PendingIntent
 * targets this same service. DownloadIntentBuilder fills the extras that onHandleIntent reads.
 */
package cn.drabevex.easyandroid.http.download;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.helper.AppLog;
import cn.drabevex.easyandroid.helper.ExtrasReader;
import cn.drabevex.easyandroid.helper.cache.CacheUtils;
import cn.drabevex.easyandroid.helper.file.FileNameUtils;
import cn.drabevex.easyandroid.http.utils.FileDownloadUtils;
import cn.drabevex.easyandroid.location.NotificationUtils;

import java.io.File;

/**
 * 文件下载服务
 * <p>
 * Started with a url (see newDownloadIntent), it downloads the file on its worker thread into the
 * cache's download dir, optionally showing the progress in a notification and opening the file
 * when done. Started with type and action extras instead (the finished notification's tap), it
 * runs that type action, which opens the downloaded file.
 */
public class DownloadService extends IntentService {
    /**
     * Extra keys shared by DownloadIntentBuilder and onHandleIntent.
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_AUTO_OPEN = "autoOpen";
    public static final String EXTRA_SHOW_NOTIFICATION = "showNotification";

    public DownloadService() {
        // This name is given to the worker thread.
        super("DownloadService");
    }

    public static DownloadIntentBuilder newDownloadIntent() {
        return new DownloadIntentBuilder();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // The title is read before the branch because both the action path and the download path
        // use it.
        String title = ExtrasReader.getStringFromIntent(intent, "title", "");
        // Both extras are needed. The action path returns before any url handling, so such an
        // intent never downloads.
        if (ExtrasReader.hasIntentExtra(intent, "type") && ExtrasReader.hasIntentExtra(intent, "action")) {
            EasyTypeAction.startTypeActionWithArgs(this, title, ExtrasReader.getStringFromIntent(intent, "type", ""),
                    ExtrasReader.getStringFromIntent(intent, "action", ""), ExtrasReader.getStringFromIntent(intent, "args", ""));
            return;
        }
        String url = ExtrasReader.getStringFromIntent(intent, EXTRA_URL, "");
        // A missing url, including a null one from the builder, ends the intent silently.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Defaults of true match DownloadIntentBuilder, for intents built without it.
        boolean autoOpen = ExtrasReader.getBooleanFromIntent(intent, EXTRA_AUTO_OPEN, true);
        boolean showNotification = ExtrasReader.getBooleanFromIntent(intent, EXTRA_SHOW_NOTIFICATION, true);
        String fileName = FileNameUtils.getFileName(url);
        // An untitled download shows the file name taken from the url.
        if (TextUtils.isEmpty(title)) {
            title = fileName;
        }
        // All download notifications use the package's ".update" channel id.
        String channelId = getPackageName() + ".update";
        if (showNotification) {
            // Only 0% is shown here; the same url tag also marks the finish and failure
            // notifications.
            NotificationUtils.newBuilder(this).setTag(url).setTitle(title).setContent(getString(R.string.download_downloading) + " 0%").setProgress(100, 0).setChannelId(channelId).show();
        }
        try {
            // Blocks the worker thread until the file is saved into the cache's "download" dir;
            // any error jumps to the catch.
            File file = FileDownloadUtils.saveFile(this, url, CacheUtils.getCachePath(this, "download"), fileName);
            // url.hashCode() as the request code gives each url its own PendingIntent.
            // FLAG_UPDATE_CURRENT refreshes its extras on a repeat download, and FLAG_IMMUTABLE is
            // added from API 23 on.
            if (showNotification) {
                // A tap comes back here as a file type action, which opens (or installs) the file.
                PendingIntent openIntent = PendingIntent.getService(this, url.hashCode(), new Intent(this, DownloadService.class).putExtra("title", title).putExtra("type", "file").putExtra("action", file.getAbsolutePath()).putExtra("args", ""),
                        PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
                // The tap and the action button share one intent; the label says install when the
                // name ends in "apk", and open otherwise.
                NotificationUtils.newBuilder(this).setTag(url).setTitle(title).setContent(getString(R.string.download_finish) + " 100%").setProgress(100, 100).setContentIntent(openIntent).addActions(
                        new NotificationCompat.Action(0, getString(fileName.endsWith("apk") ? R.string.download_click_to_install : R.string.download_click_to_open), openIntent)).setChannelId(channelId).show();
            }
            if (autoOpen) {
                // Opens the file right away as a file type action, independent of the
                // notification.
                EasyTypeAction.startTypeAction(this, title, EasyTypeAction.TYPE_FILE, file.getAbsolutePath());
            }
        } catch (Exception e) {
            // Covers both download and open failures, so an error while auto-opening lands here
            // after the finish notification was already shown. The failure notification has no
            // progress bar.
            AppLog.logError(e, e.getMessage());
            if (showNotification) {
                NotificationUtils.newBuilder(this).setTag(url).setTitle(title).setContent(getString(R.string.download_failed)).setChannelId(channelId).show();
            }
        }
    }

    /**
     * Builds the intent that starts a download: newDownloadIntent().url(..).autoOpen(..)
     * .showNotification(..).start(context). autoOpen and showNotification default to true.
     */
    public static class DownloadIntentBuilder {
        /**
         * These defaults match the fallbacks in onHandleIntent.
         */
        private String url;
        private boolean autoOpen = true;
        private boolean showNotification = true;

        public DownloadIntentBuilder url(String url) {
            this.url = url;
            return this;
        }

        public DownloadIntentBuilder autoOpen(boolean autoOpen) {
            this.autoOpen = autoOpen;
            return this;
        }

        public DownloadIntentBuilder showNotification(boolean showNotification) {
            this.showNotification = showNotification;
            return this;
        }

        public void start(Context context) {
            // A null url is still put; onHandleIntent then finds it empty and does nothing.
            context.startService(new Intent(context, DownloadService.class)
                    .putExtra(EXTRA_URL, url)
                    .putExtra(EXTRA_AUTO_OPEN, autoOpen)
                    .putExtra(EXTRA_SHOW_NOTIFICATION, showNotification));
        }
    }
}
