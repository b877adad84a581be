package cn.drabevex.easyandroid.helper.client;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.URLUtil;

import cn.drabevex.easyandroid.location.ActivityUtils;

import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 在客户端中打开链接
 */
public class ClientOpener {

    /**
     * Opens the url in the app that handles it instead of the web view. A custom scheme (e.g.
     * taobao://) or an "intent:" url opens in any app that takes it. An http(s) url opens only in an
     * app other than a browser and other than this app, e.g. a shop link in the shop's app.
     *
     * @return true when an app was started
     */
    public static boolean openInClient(Activity activity, String url) {
        Intent intent;
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            return false;
        }
        if (!URLUtil.isNetworkUrl(url)) {
            if (!ActivityUtils.isIntentResolvable(activity, intent)) {
                return false;
            }
            activity.startActivity(intent);
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER));
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }
        // Before Android R the browsers are the apps that take any web address.
        PackageManager packageManager = activity.getPackageManager();
        Set<String> browsers = new HashSet<>();
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://")).addCategory(Intent.CATEGORY_BROWSABLE);
        for (ResolveInfo info : packageManager.queryIntentActivities(browserIntent, 0)) {
            browsers.add(info.activityInfo.packageName);
        }
        List<ResolveInfo> handlers = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : handlers) {
            String packageName = info.activityInfo.packageName;
            if (!browsers.contains(packageName) && !TextUtils.equals(packageName, activity.getPackageName())) {
                activity.startActivity(intent.setPackage(packageName));
                return true;
            }
        }
        return false;
    }
}
