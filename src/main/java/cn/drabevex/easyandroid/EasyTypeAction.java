/*
 * Turns a (type, action, args) triple into an app behavior and reports whether it was handled. The
 * supported behaviors are clipboard copy, file download, opening a file, a web page, an activity
 * class, another app, an implicit intent, an image viewer, or a remote request. Callers go through
 * startTypeAction or startTypeActionWithArgs, which narrow to dispatchTypeAction with a default
 * request code of -1 and no clear-top. args is an "&"-joined key=value string parsed by
 * IntentArgs; its entries become string extras, and applyIntentExtras then adds flags, categories
 * and typed overrides. The request type calls back into this dispatcher with the type, action and
 * args returned by the server, so actions can be chained.
 */
package cn.drabevex.easyandroid;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;
import androidx.core.app.NotificationCompat;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.dialog.AppCompatBaseDialogFragment;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.easypermission.PermissionHelper;
import cn.drabevex.easyandroid.helper.AppLog;
import cn.drabevex.easyandroid.helper.IntentArgs;
import cn.drabevex.easyandroid.helper.LocalizedStrings;
import cn.drabevex.easyandroid.helper.ToastUtils;
import cn.drabevex.easyandroid.helper.file.FileIntentUtils;
import cn.drabevex.easyandroid.helper.json.JsonUtils;
import cn.drabevex.easyandroid.location.ActivityUtils;
import cn.drabevex.easyandroid.location.ClipboardUtils;
import cn.drabevex.easyandroid.location.NotificationUtils;
import cn.drabevex.easyandroid.location.PackageUtils;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.download.DownloadService;
import cn.drabevex.easyandroid.imageselector.ImageDetailListActivity;
import cn.drabevex.easyandroid.util.res.ResUtils;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.io.Serializable;
import java.net.URISyntaxException;
import java.util.Map;

/**
 * 参数action type说明：
 * clipboard 复制指定内容到剪切板，action为text、intent或uri，args是要写入剪切板的内容，需要是EasyActivity包含的页面才可以写
 * download 从action下载文件，args可设置showNotification、autoInstall和autoOpen
 * file 从action打开对应的附件文件
 * url 从action打开对应的网址或跳转指定页面，args为需要传入的参数键值对
 * class 从action打开对应的页面，args为需要传入的intent参数键值对
 * action 从action打开对应的动作，args为需要传入的intent参数键值对
 * app 从action打开action包名对应的app，args为需要传入的intent参数键值对
 * poster 从action打开action大图地址对应的大图页面，配合ImageDetailListActivity使用
 * request 请求action地址的json接口，根据返回data中的type、action和args三个字段执行对应的动作，args是写成字符串键值对&的格式，如"key1=value1&key2=value2"
 */
public class EasyTypeAction {
    /**
     * Type names are matched with equalsIgnoreCase, so "URL" and "url" select the same branch.
     */
    public static String TYPE_CLIPBOARD = "clipboard";
    public static String TYPE_DOWNLOAD = "download";
    public static String TYPE_FILE = "file";
    public static String TYPE_URL = "url";
    public static String TYPE_CLASS = "class";
    public static String TYPE_APP = "app";
    public static String TYPE_ACTION = "action";
    public static String TYPE_POSTER = "poster";
    public static String TYPE_REQUEST = "request";

    /**
     * Default request codes used when the caller passes a requestCode of 0 or less.
     * onActivityResult can then tell which kind of page returned.
     */
    public static final int REQUEST_CODE_WEB = 10011;
    public static final int REQUEST_CODE_CLASS = 10012;
    public static final int REQUEST_CODE_APP = 10013;
    public static final int REQUEST_CODE_ACTION = 10014;
    public static final int REQUEST_CODE_POSTER = 10015;

    /**
     * Maps a dotted name to a string resource by replacing every "." with "_". For example,
     * "a.b.Page" looks up "a_b_Page". The resource text is returned only when ResUtils reports a
     * positive id; otherwise the input is returned unchanged, so a plain class name still works.
     */
    public static String getLocalizedString(Context context, String string) {
        if (!TextUtils.isEmpty(string)) {
            String iosString = string.replace(".", "_");
            if (ResUtils.getStringId(context, iosString) > 0) {
                return context.getString(ResUtils.getStringId(context, iosString));
            }
        }
        return string;
    }

    public static String getUrlTitle(Context context, String action) {
        if (action.trim().startsWith("http:") || action.trim().startsWith("https:")) {
            if (action.contains("?")) {
                action = action.substring(0, action.indexOf("?"));
            }
            String urlString = action.replace(":", "").replace(".", "_").replace("/", "__");
            if (ResUtils.getStringId(context, urlString) > 0) {
                return context.getString(ResUtils.getStringId(context, urlString));
            }
        }
        return null;
    }

    /**
     * Reads control keys out of the parsed args. "_flags" replaces the intent flags with its
     * integer value, and "_category" adds a category. "_boolean", "_integer", "_float" and
     * "_double" each hold a comma list of other arg keys whose values are re-put with that type.
     * For example, "n=3&_integer=n" turns extra "n" from "3" into int 3. Each key has its own try,
     * so one bad number doesn't stop the others. Inside a list, though, a parse failure skips the
     * remaining names of that list.
     */
    private static void applyIntentExtras(Intent intent, ArrayMap<String, String> args) {
        for (Map.Entry<String, String> entry : args.entrySet()) {
            try {
                if (TextUtils.equals(entry.getKey(), "_flags")) {
                    intent.setFlags(Integer.parseInt(args.get(entry.getKey())));
                }
            } catch (Exception ignore) {
            }
            try {
                if (TextUtils.equals(entry.getKey(), "_category")) {
                    intent.addCategory((args.get(entry.getKey())));
                }
            } catch (Exception ignore) {
            }
            try {
                if (TextUtils.equals(entry.getKey(), "_boolean")) {
                    for (String argKey : entry.getValue().split(",")) {
                        intent.putExtra(argKey, Boolean.parseBoolean(args.get(argKey)));
                    }
                }
            } catch (Exception ignore) {
            }
            try {
                if (TextUtils.equals(entry.getKey(), "_integer")) {
                    for (String argKey : entry.getValue().split(",")) {
                        intent.putExtra(argKey, Integer.parseInt(args.get(argKey)));
                    }
                }
            } catch (Exception ignore) {
            }
            try {
                if (TextUtils.equals(entry.getKey(), "_float")) {
                    for (String argKey : entry.getValue().split(",")) {
                        intent.putExtra(argKey, Float.parseFloat(args.get(argKey)));
                    }
                }
            } catch (Exception ignore) {
            }
            try {
                if (TextUtils.equals(entry.getKey(), "_double")) {
                    for (String argKey : entry.getValue().split(",")) {
                        intent.putExtra(argKey, Double.parseDouble(args.get(argKey)));
                    }
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Convenience entry with no args; the request code falls through as -1, so each branch uses
     * its default code.
     */
    public static boolean startTypeAction(final Context context, final String title, String type, String action) {
        return startTypeActionWithArgs(context, title, type, action, "");
    }

    public static boolean startTypeActionWithArgs(final Context context, final String title, String type, String action, String args) {
        return startTypeActionForResult(context, title, type, action, args, -1);
    }

    public static boolean startTypeActionForResult(final Context context, final String title, String type, String action, String args, int requestCode) {
        return dispatchTypeAction(context, title, type, action, args, requestCode, false);
    }

    /**
     * Returns true when the action was started or queued, and false for an empty or unknown type
     * or when a branch cannot act. Branches that cannot act include a non-EasyActivity clipboard
     * call, an unresolvable file or class, or a missing launch intent. A url type whose action is
     * not a network URL matches no branch and also yields false.
     */
    public static boolean dispatchTypeAction(final Context context, final String title, String type, String action, String args, int requestCode, boolean isFlagClearTop) {
        if (!TextUtils.isEmpty(type)) {
            if

            // 复制指定内容到剪切板
            (TYPE_CLIPBOARD.equalsIgnoreCase(type)) {
                // Copying needs an EasyActivity; from any other context this branch returns false.
                // An intent string that fails to parse is logged, and the call then ends as
                // unhandled.
                if (context instanceof EasyActivity) {
                    if (TextUtils.equals(action, "text")) {
                        ClipboardUtils.copyText((EasyActivity) context, args, null);
                        return true;
                    }
                    if (TextUtils.equals(action, "intent")) {
                        try {
                            ClipboardUtils.copyIntent((EasyActivity) context, Intent.parseUri(args, 0), null);
                            return true;
                        } catch (URISyntaxException e) {
                            AppLog.logError(e, e.getMessage());
                        }
                    }
                    if (TextUtils.equals(action, "uri")) {
                        Uri uri = Uri.parse(args);
                        ClipboardUtils.copyUri((EasyActivity) context, uri, null);
                        return true;
                    }
                }
            } else

            // 从action下载文件
            if (TYPE_DOWNLOAD.equalsIgnoreCase(type)) {
                // "" + args turns a null args into the text "null" rather than passing null to the
                // parser.
                SimpleArrayMap<String, String> argsMap = IntentArgs.parseArgs("" + args);
                // Each option defaults to true when the args or the key are absent, and only "1"
                // or "true" keep it on once the key is given. For example, "showNotification=0"
                // hides the notification.
                boolean isShowNotification = argsMap == null || !argsMap.containsKey("showNotification") || TextUtils.equals(argsMap.get("showNotification"), "1") || TextUtils.equals(argsMap.get("showNotification"), "true");
                boolean appAutoInstall = argsMap == null || !argsMap.containsKey("autoInstall") || TextUtils.equals(argsMap.get("autoInstall"), "1") || TextUtils.equals(argsMap.get("autoInstall"), "true");
                boolean appAutoOpen = argsMap == null || !argsMap.containsKey("autoOpen") || TextUtils.equals(argsMap.get("autoOpen"), "1") || TextUtils.equals(argsMap.get("autoOpen"), "true");
                DownloadService.newDownloadIntent()
                        .url(action)
                        .autoOpen(appAutoInstall || appAutoOpen)
                        .showNotification(isShowNotification).start(context);
                return true;
            } else

            // 打开action对应的附件文件
            if (TYPE_FILE.equalsIgnoreCase(type)) {
                // APK files are refused outright when the UMENG_CHANNEL meta-data equals "google".
                if ("google".equalsIgnoreCase(PackageUtils.getMetaDataValue(context, "UMENG_CHANNEL")) && action.endsWith("apk")) {
                    return false;
                }
                // Opening an APK first goes through the install-packages permission flow. The
                // method returns true right away, while the actual open happens in the listener.
                if (action.endsWith("apk") && context instanceof EasyActivity) {
                    PermissionHelper.withActivity((EasyActivity) context).setPermissions(Manifest.permission.REQUEST_INSTALL_PACKAGES).setRationaleMessageRes(R.string.easypermission_request_install_packages)
                            .setSettingsMessageRes(R.string.easypermission_request_install_packages).request(new PermissionHelper.PermissionListener() {
                                @Override
                                public void onPermissionGranted(int i, @NonNull String[] strings) {
                                    Intent intent = FileIntentUtils.getOpenFileIntent(context, new File(action));
                                    if (ActivityUtils.isIntentResolvable(context, intent)) {
                                        context.startActivity(intent);
                                    }
                                }

                                @Override
                                public void onPermissionDenied(int i, @NonNull String[] strings) {
                                    // 未获得安装权限时，通过通知栏提示点击安装或打开
                                    PendingIntent mediaPendingIntent = PendingIntent.getService(context, 0, new Intent(context, DownloadService.class).putExtra("title", title).putExtra("type", "file").putExtra("action", action).putExtra("args", ""), Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
                                    NotificationUtils.newBuilder(context).setTag(action).setTitle(title).setContent(context.getString(R.string.download_finish) + " 100%").setProgress(100, 100).setContentIntent(mediaPendingIntent).addActions(
                                            new NotificationCompat.Action(0, context.getString(action.endsWith("apk") ? R.string.download_click_to_install : R.string.download_click_to_open), mediaPendingIntent)).setChannelId(context.getPackageName() + ".update").show();
                                }
                            });
                    return true;
                }
                Intent fileIntent = FileIntentUtils.getOpenFileIntent(context, new File(action));
                if (ActivityUtils.isIntentResolvable(context, fileIntent)) {
                    context.startActivity(fileIntent);
                    return true;
                }
            } else

            // 通过action打开对应的网址或跳转指定页面
            if (TYPE_URL.equalsIgnoreCase(type) && URLUtil.isNetworkUrl(action)) {
                // A URL that maps to a string resource is redirected to the class branch with that
                // resource as the class name, keeping title, args and request code.
                String autoTitle = getUrlTitle(context, action);
                if (!TextUtils.isEmpty(autoTitle)) {
                    return dispatchTypeAction(context, title, TYPE_CLASS, autoTitle, args, requestCode, isFlagClearTop);
                }
                Intent intent = new Intent(context, EasyWebActivity.class).putExtra("title", TextUtils.isEmpty(title) ? "" : title).putExtra("url", action);
                ArrayMap<String, String> argsMap = IntentArgs.parseArgs("" + args);
                for (Map.Entry<String, String> entry : argsMap.entrySet()) {
                    intent.putExtra(entry.getKey(), entry.getValue());
                }
                // When LocalizedStrings gives "1" for this key and AppStatus.isInReview is true,
                // the in-app page is replaced by an external VIEW intent. The args are appended to
                // the URL as parameters. The string extras added above are lost with the old
                // intent; only what applyIntentExtras adds reaches the new one.
                if (TextUtils.equals(LocalizedStrings.getLocalizedString(context, "open_with_browser_when_store_verify"), "1") && AppStatus.isInReview(context)) {
                    // 如果设置了使用外置浏览器打开链接
                    intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(EasyHttp.url(context, action).params(argsMap).toString()));
                }
                applyIntentExtras(intent, argsMap);
                // Activities start it for a result; any other context must add
                // FLAG_ACTIVITY_NEW_TASK, because Android requires a new task when starting from
                // outside an activity.
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, requestCode > 0 ? requestCode : REQUEST_CODE_WEB);
                } else {
                    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                return true;
            } else
            // 通过action打开对应的页面类
            if (TYPE_CLASS.equalsIgnoreCase(type)) {
                Intent intent = new Intent().putExtra("title", TextUtils.isEmpty(title) ? "" : title);
                ArrayMap<String, String> argsMap = IntentArgs.parseArgs("" + args);
                for (Map.Entry<String, String> entry : argsMap.entrySet()) {
                    intent.putExtra(entry.getKey(), entry.getValue());
                }
                applyIntentExtras(intent, argsMap);

                // A "pkgname" arg lets the class be resolved in another package instead of this
                // app's own.
                String packageName = context.getPackageName();
                if (argsMap != null && argsMap.containsKey("pkgname")) {
                    packageName = argsMap.get("pkgname");
                }

                // The action is run through getLocalizedString first, so a dotted resource name
                // can stand for the real class name.
                intent.setClassName(packageName, EasyTypeAction.getLocalizedString(context, action));
                if (ActivityUtils.isIntentResolvable(context, intent)) {
                    if (context instanceof Activity) {
                        // With clear-top requested, FLAG_ACTIVITY_FORWARD_RESULT passes the
                        // caller's own pending result on to the new page. For that reason the page
                        // is started without a request code.
                        if (isFlagClearTop) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                            ((Activity) context).startActivity(intent);
                        } else {
                            ((Activity) context).startActivityForResult(intent, requestCode > 0 ? requestCode : REQUEST_CODE_CLASS);
                        }
                    } else {
                        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    return true;
                }
            } else

            // 打开action包名对应的app
            if (TYPE_APP.equalsIgnoreCase(type)) {
                // The action is a package name. With no launch intent the branch ends and false is
                // returned.
                Intent intent = PackageUtils.getLaunchIntent(context, "" + action);
                if (intent != null) {
                    ArrayMap<String, String> argsMap = IntentArgs.parseArgs("" + args);
                    for (Map.Entry<String, String> entry : argsMap.entrySet()) {
                        intent.putExtra(entry.getKey(), entry.getValue());
                    }
                    applyIntentExtras(intent, argsMap);
                    if (context instanceof Activity) {
                        ((Activity) context).startActivityForResult(intent, requestCode > 0 ? requestCode : REQUEST_CODE_APP);
                    } else {
                        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    return true;
                }
            } else

            // 通过action打开对应的动作
            if (TYPE_ACTION.equalsIgnoreCase(type)) {
                Intent intent = new Intent();
                ArrayMap<String, String> argsMap = IntentArgs.parseArgs("" + args);
                // With a "data" arg, the action is the intent action and data is the URI, for
                // example action "android.intent.action.DIAL" with "data=tel:...". Without it, the
                // action itself is opened as a URI with VIEW. The "data" entry is also copied as a
                // string extra.
                if (argsMap.containsKey("data")) {
                    intent.setAction(action);
                    intent.setData(Uri.parse(argsMap.get("data")));
                } else {
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(action));
                }
                for (Map.Entry<String, String> entry : argsMap.entrySet()) {
                    intent.putExtra(entry.getKey(), entry.getValue());
                }
                applyIntentExtras(intent, argsMap);
                if (argsMap != null && argsMap.containsKey("pkgname")) {
                    intent.setPackage(argsMap.get("pkgname"));
                }
                // Unlike the class and app branches, nothing checks that an activity can handle
                // this intent before it is started.
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, requestCode > 0 ? requestCode : REQUEST_CODE_ACTION);
                } else {
                    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                return true;
            } else
            // 通过action打开对应的大图文件
            if (TYPE_POSTER.equalsIgnoreCase(type)) {
                // The action is passed as the "image" extra for ImageDetailListActivity to show.
                Intent intent = new Intent(context, ImageDetailListActivity.class).putExtra("image", action);
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, requestCode > 0 ? requestCode : REQUEST_CODE_POSTER);
                } else {
                    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                return true;
            } else

            // 请求action对应的json接口，根据返回内容执行对应的动作
            if (TYPE_REQUEST.equalsIgnoreCase(type)) {
                if (context instanceof EasyActivity) {
                    // The loading dialog is shown only for EasyActivity hosts, and both callbacks
                    // dismiss it under the same check.
                    LoadingDialogFragment.newInstance().setTextId(R.string.tips_waiting).showDialog((EasyActivity) context);
                }
                ArrayMap<String, String> argsMap = IntentArgs.parseArgs("" + args);
                // The args are POSTed as parameters and the method returns true before the reply
                // arrives.
                EasyHttp.post(context).url(action).params(argsMap).observeToJson().subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject jsonObject) throws Throwable {
                        if (context instanceof EasyActivity) {
                            AppCompatBaseDialogFragment.dismissDialog((EasyActivity) context);
                        }
                        if (JsonUtils.getInt(jsonObject, "code", -1) == 0 && JsonUtils.has(jsonObject, "data")) {
                            String rType = JsonUtils.getString(JsonUtils.getJsonObject(jsonObject, "data"), "type", "");
                            String rAction = JsonUtils.getString(JsonUtils.getJsonObject(jsonObject, "data"), "action", "");
                            String rArgs = JsonUtils.getString(JsonUtils.getJsonObject(jsonObject, "data"), "args", "");
                            startTypeActionWithArgs(context, "", rType, rAction, rArgs);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        if (context instanceof EasyActivity) {
                            AppCompatBaseDialogFragment.dismissDialog((EasyActivity) context);
                        }
                        // On failure the error message is shown as a toast; nothing is dispatched.
                        ToastUtils.showToast(context, throwable.getMessage());
                    }
                });
                return true;
            }
        }
        return false;
    }

    /**
     * Serializable holder for one title/type/action/args set, so it can travel as a single Intent
     * or Bundle extra.
     */
    public static class TypeActionArgs implements Serializable {
        private String action;
        private String args;
        private String title;
        private String type;

        public String getAction() {
            return action;
        }

        public String getArgs() {
            return args;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setArgs(String args) {
            this.args = args;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
