/*
 * Wraps the Umeng push SDK's PushAgent for registration, enabling and disabling, aliases, tags and
 * the device token, and turns a message's custom payload into either a local notification or an
 * in-app navigation through EasyTypeAction. registerPush wires the SDK click and message handlers
 * to dispatchCustomMessage and, on success, stores the device token that getDeviceToken falls back
 * to. Most public calls first require getPolicyAgreementAllowVercode to return 1 and the PushAgent
 * class to be present, returning early, "" or false otherwise. Tag requests may be delegated to
 * PushTagRouter instead of PushAgent.
 */
package cn.drabevex.easyandroid.util.umeng;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.collection.ArrayMap;

import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.EasyTypeActionActivity;
import cn.drabevex.easyandroid.EasyWebActivity;
import cn.drabevex.easyandroid.helper.AppLog;
import cn.drabevex.easyandroid.helper.ClassChecker;
import cn.drabevex.easyandroid.helper.IntentArgs;
import cn.drabevex.easyandroid.helper.NetworkUtils;
import cn.drabevex.easyandroid.helper.PolicyAgreementUtils;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.helper.cache.CacheUtils;
import cn.drabevex.easyandroid.helper.file.FileNameUtils;
import cn.drabevex.easyandroid.helper.image.BitmapUtils;
import cn.drabevex.easyandroid.location.NotificationUtils;
import cn.drabevex.easyandroid.location.PackageUtils;
import cn.drabevex.easyandroid.helper.text.StringEncoder;
import cn.drabevex.easyandroid.http.utils.FileDownloadUtils;
import cn.drabevex.easyandroid.oppopush.OppoPushHelper;
import cn.drabevex.easyandroid.platform.PushTagRouter;
import cn.drabevex.easyandroid.result.Response2;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.api.UPushAliasCallback;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.api.UPushSettingCallback;
import com.umeng.message.api.UPushTagCallback;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.entity.UMessage;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;

/**
 * @description: 推送辅助类
 */
@SuppressLint("CheckResult")
public class UmengPushHelper {

    /**
     * Binds an alias of the given type to this device's registration; the alias is what
     * registerPush binds after enabling, read from the umeng_push_alias preference.
     */
    public static void addAlias2(final Context context, String alias, String type) {
        if (PolicyAgreementUtils.getPolicyAgreementAllowVercode(context) != 1) return;
        if (!isPushAvailable()) return;
        // Empty alias or type returns before contacting the SDK; the outcome only reaches the
        // verbose log, so callers get no success signal.
        if (TextUtils.isEmpty(alias)) return;
        if (TextUtils.isEmpty(type)) return;
        PushAgent.getInstance(context.getApplicationContext()).addAlias(alias, type, new UPushAliasCallback() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
                AppLog.logVerbose("PushAgent addAlias " + isSuccess + " , " + message);
            }
        });
    }

    /**
     * @hide 处理友盟的自定义消息
     */
    public static void handleCustomMessage(final Context context, String message) {
        // Passes false, so this path never shows a notification and always navigates directly when
        // the message has a type.
        dispatchCustomMessage(context, message, false);
    }

    /**
     * @hide 处理友盟的自定义消息
     */
    public static void dispatchCustomMessage(final Context context, final String message, final boolean isShowNotification) {
        if (PolicyAgreementUtils.getPolicyAgreementAllowVercode(context) != 1) return;
        if (!isPushAvailable()) return;

        // The emission is scheduled on the io scheduler and observed on the main thread, so the
        // navigation and notification code below always runs on the main thread even when the SDK
        // calls in from a background thread.
        Observable.just(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Throwable {
                        // Any exception thrown while parsing or navigating is caught and dropped,
                        // so a malformed message just does nothing.
                        try {
                            AppLog.logVerbose("PushAgent msg.custom ： " + message);
                            //解析消息中转过来的内容
                            ArrayMap<String, String> args = IntentArgs.parseArgs(message);
                            // Only messages whose parsed args contain a type key act at all;
                            // anything else is ignored.
                            if (args != null && args.containsKey("type")) {
                                //如果不包含另外的跳转参数，自动保存整个消息
                                if (TextUtils.isEmpty(args.get("args"))) {
                                    // When no separate args value is given, the whole raw message
                                    // is stored as args so the target screen can still read every
                                    // field.
                                    args.put("args", message);
                                }

                                //处理下载类型，仅在wifi下可用
                                if ("download".equalsIgnoreCase(args.get("type"))) {
                                    // A download-type message is dropped entirely, with no
                                    // notification and no navigation, when Wi-Fi is not connected.
                                    if (!NetworkUtils.isWifiConnected(context.getApplicationContext())) {
                                        return;
                                    }
                                }

                                //显示在前台时的通知
                                if ((!TextUtils.isEmpty(args.get("pushTitle")) || !TextUtils.isEmpty(args.get("pushMessage")))
                                        && isShowNotification) {
                                    // A notification needs a push title or message,
                                    // isShowNotification true and notifications enabled; when
                                    // notifications are off it falls through to direct navigation
                                    // instead.
                                    if (NotificationUtils.isNotificationEnabled(context.getApplicationContext(), null)) {
                                        showPushNotification(context, args);
                                        return;
                                    }
                                }
                                EasyTypeAction.startTypeActionWithArgs(context, args.get("title"),
                                        args.get("type"), args.get("action"), args.get("args"));
                            }
                        } catch (Exception e) {
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                    }
                });

    }

    /**
     * Same gates and empty-argument checks as addAlias2, but deletes the alias; the result is
     * likewise only logged.
     */
    public static void removeAlias(final Context context, String alias, String type) {
        if (PolicyAgreementUtils.getPolicyAgreementAllowVercode(context) != 1) return;
        if (!isPushAvailable()) return;
        if (TextUtils.isEmpty(alias)) return;
        if (TextUtils.isEmpty(type)) return;
        //删除别名
        PushAgent.getInstance(context.getApplicationContext()).deleteAlias(alias, type, new UPushAliasCallback() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
                AppLog.logVerbose("PushAgent removeAlias " + isSuccess + " , " + message);
            }
        });
    }

    /**
     * callback may be null; when set, a failure passes the SDK's two strings through unchanged.
     */
    public static void disablePush(final Context context, final PushCallback callback) {
        if (PolicyAgreementUtils.getPolicyAgreementAllowVercode(context) != 1) return;
        if (!isPushAvailable()) return;
        PushAgent.getInstance(context.getApplicationContext()).disable(new UPushSettingCallback() {
            @Override
            public void onSuccess() {
                AppLog.logVerbose("PushAgent disable success");
                if (callback != null) callback.onSuccess();
            }

            @Override
            public void onFailure(String s, String s1) {
                AppLog.logVerbose("PushAgent disable failure");
                if (callback != null) callback.onFailure(s, s1);
            }
        });
    }

    /**
     * 获取设备推送token
     */
    public static String getDeviceToken(Context context) {
        // Returns "" rather than null when the policy is not accepted or the SDK is absent.
        if (PolicyAgreementUtils.getPolicyAgreementAllowVercode(context) != 1) return "";
        if (!isPushAvailable()) return "";
        String token = PushAgent.getInstance(context.getApplicationContext()).getRegistrationId();
        // Without a registration id from the SDK, the token saved by registerPush is used; after a
        // failed register that saved value is "", so "" is returned.
        if (TextUtils.isEmpty(token)) {
            token = PreferenceUtils.getString(context, "umeng_device_token", "");
        }
        return token;
    }

    /**
     * @hide 生成显示消息类需要点击跳转带的intent
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    private static PendingIntent buildPendingIntent(Context context, ArrayMap<String, String> args) {
        // The target comes from args type with a non-empty action: url opens EasyWebActivity with
        // action as the url, class opens the activity named by action, app opens the launch intent
        // of the package named by action, and anything else, including an empty action, goes to
        // EasyTypeActionActivity with title, type, action and args.
        PendingIntent pendingIntent;
        if (EasyTypeAction.TYPE_URL.equalsIgnoreCase(args.get("type")) && !TextUtils.isEmpty(args.get("action"))) {
            // Android matches PendingIntents by request code and intent target while ignoring
            // extras, so a per-notification request code keeps one notification's extras from
            // being reused for another. From API 31 a mutability flag is required, which is why
            // FLAG_IMMUTABLE is used there and FLAG_ONE_SHOT below it.
            pendingIntent = PendingIntent.getActivity(context.getApplicationContext(),
                    NotificationUtils.nextNotificationId(context),
                    new Intent(context.getApplicationContext(), EasyWebActivity.class)
                            .putExtra("title", args.get("title"))
                            .putExtra("url", args.get("action"))
                            .putExtra("args", args.get("args")),
                    Build.VERSION.SDK_INT < 31 ? PendingIntent.FLAG_ONE_SHOT : PendingIntent.FLAG_IMMUTABLE);
        } else if (EasyTypeAction.TYPE_CLASS.equalsIgnoreCase(args.get("type")) && !TextUtils.isEmpty(args.get("action"))) {
            // A non-empty pkgname arg replaces this app's package as the owner of the target
            // class; the class name is action after passing through
            // EasyTypeAction.getLocalizedString.
            String pkgname = context.getApplicationContext().getPackageName();
            if (args.containsKey("pkgname") && !TextUtils.isEmpty(args.get("pkgname"))) {
                pkgname = args.get("pkgname");
            }
            pendingIntent = PendingIntent.getActivity(context.getApplicationContext(),
                    NotificationUtils.nextNotificationId(context),
                    new Intent().setClassName(pkgname, EasyTypeAction.getLocalizedString(context.getApplicationContext(), args.get("action")))
                            .putExtra("title", args.get("title"))
                            .putExtra("args", args.get("args")),
                    Build.VERSION.SDK_INT < 31 ? PendingIntent.FLAG_ONE_SHOT : PendingIntent.FLAG_IMMUTABLE);
        } else if (EasyTypeAction.TYPE_APP.equalsIgnoreCase(args.get("type")) && !TextUtils.isEmpty(args.get("action"))) {
            pendingIntent = PendingIntent.getActivity(context.getApplicationContext(),
                    NotificationUtils.nextNotificationId(context),
                    PackageUtils.getLaunchIntent(context.getApplicationContext(), args.get("action"))
                            .putExtra("title", args.get("title"))
                            .putExtra("args", args.get("args")),
                    Build.VERSION.SDK_INT < 31 ? PendingIntent.FLAG_ONE_SHOT : PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context.getApplicationContext(),
                    NotificationUtils.nextNotificationId(context),
                    new Intent(context.getApplicationContext(), EasyTypeActionActivity.class)
                            .putExtra("title", args.get("title"))
                            .putExtra("type", args.get("type"))
                            .putExtra("action", args.get("action"))
                            .putExtra("args", args.get("args")),
                    Build.VERSION.SDK_INT < 31 ? PendingIntent.FLAG_ONE_SHOT : PendingIntent.FLAG_IMMUTABLE);
        }
        return pendingIntent;
    }

    /**
     * @hide 判断Umeng Push SDK是否存在
     */
    public static boolean isPushAvailable() {
        // Checking by class name keeps PushAgent from being touched when the push SDK is not on
        // the classpath.
        return ClassChecker.isClassPresent("com.umeng.message.PushAgent");
    }

    /**
     * @hide Push前后台切换统计
     */
    public static void startPush(Context context) {
        if (PolicyAgreementUtils.getPolicyAgreementAllowVercode(context) != 1) return;
        if (!isPushAvailable()) return;

        // Uses the given context as is, while registerPush calls onAppStart again on its own agent
        // after a successful register.
        PushAgent.getInstance(context).onAppStart();
    }

    /**
     * @hide 注册友盟推送
     */
    public static void registerPush(final Context context, final PushCallback callback) {
        if (PolicyAgreementUtils.getPolicyAgreementAllowVercode(context) != 1) return;
        if (!isPushAvailable()) return;

        // The agent is fetched with the application context, so handlers and callbacks set below
        // do not hold an activity.
        PushAgent pushAgent = PushAgent.getInstance(context.getApplicationContext());

        // 设置通知声音
        pushAgent.setNotificationPlaySound(1);
        // 通知点击处理
        pushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            public void a(Context context, UMessage msg) {
                // Tapping a notification routes its custom payload with isShowNotification false,
                // so it navigates directly; a received message below passes true and may first be
                // shown as a local notification.
                UmengPushHelper.handleCustomMessage(context, msg.custom);
            }
        });
        pushAgent.setMessageHandler(new UmengMessageHandler() {
            public void a(Context context, UMessage msg) {
                UmengPushHelper.dispatchCustomMessage(context, msg.custom, true);
            }
        });

        // 注册推送服务，每次调用register方法都会回调该接口
        pushAgent.register(new UPushRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // Saving the token here is what lets getDeviceToken answer when the SDK returns no
                // registration id.
                PreferenceUtils.putString(context, "umeng_device_token", deviceToken);
                AppLog.logDebug("PushAgent register success , " + deviceToken);
                if (callback != null) callback.onSuccess();

                pushAgent.onAppStart();
                // 免打扰时段
                pushAgent.setNoDisturbMode(1, 0, 6, 0);
                pushAgent.enable(new UPushSettingCallback() {
                    @Override
                    public void onSuccess() {
                        AppLog.logDebug("PushAgent enable success , " + deviceToken);
                        if (callback != null) callback.onSuccess();
                        //将分配的DeviceToken与项目用户系统ID绑定
                        addAlias2(context.getApplicationContext(),
                                PreferenceUtils.getString(context.getApplicationContext(), "umeng_push_alias", ""), "yiyuan");
                    }

                    @Override
                    public void onFailure(String s, String s1) {
                        AppLog.logDebug("PushAgent enable failure , " + s + s1);
                        if (callback != null) callback.onFailure(s, s1);
                    }
                });
            }

            @Override
            public void onFailure(String s, String s1) {
                // Clearing the saved token stops getDeviceToken from returning one left by an
                // earlier successful registration.
                PreferenceUtils.putString(context, "umeng_device_token", "");
                AppLog.logDebug("PushAgent register failure , " + s + s1);
                if (callback != null) callback.onFailure(s, s1);
            }
        });
    }

    /**
     * @hide 发送通知
     */
    private static void showPushNotification(final Context context, final ArrayMap<String, String> args) {
        // A null map returns before any PendingIntent is built.
        if (args == null) return;

        // Built once up front and shared by every notification branch below, so the tap target is
        // the same whether or not the icon loads.
        final PendingIntent pendingIntent = buildPendingIntent(context, args);

        // A missing pushIcon becomes "", which selects the plain notification.
        String pushIcon = TextUtils.isEmpty(args.get("pushIcon")) ? "" : args.get("pushIcon");

        //如果没有设置图标的话，直接构建简单的通知
        if (TextUtils.isEmpty(pushIcon)) {
            // Without an icon, a text-only notification is posted on the main thread.
            Observable.just(1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Throwable {
                            NotificationUtils.newBuilder(context.getApplicationContext())
                                    .setMessageId(args.get("msg_id"))
                                    .setTitle(StringEncoder.encode(args.get("pushTitle")))
                                    .setContent(StringEncoder.encode(args.get("pushMessage")))
                                    .setContentIntent(pendingIntent).show();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Throwable {
                        }
                    });
        } else {

            //通过下载图标的方式构建大图标消息
            final String iconUrl = pushIcon;
            // With an icon, the io thread downloads it into the image cache directory under a name
            // taken from the URL; a non-network URL yields "" and a plain notification instead.
            Observable.just(1)
                    .map(new Function<Integer, String>() {
                        @Override
                        public String apply(Integer integer) throws Throwable {
                            if (!TextUtils.isEmpty(iconUrl) && URLUtil.isNetworkUrl(iconUrl)) {
                                String fileName = FileNameUtils.getFileName(iconUrl);
                                File file = FileDownloadUtils.saveFile(context.getApplicationContext(), iconUrl,
                                        CacheUtils.getImageCacheDir(context.getApplicationContext()), fileName);
                                return file.getAbsolutePath();
                            } else {
                                return "";
                            }
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String path) throws Throwable {
                            // An empty path means no icon was fetched, so the text-only
                            // notification is shown.
                            if (TextUtils.isEmpty(path)) {
                                NotificationUtils.newBuilder(context.getApplicationContext())
                                        .setMessageId(args.get("msg_id"))
                                        .setTitle(StringEncoder.encode(args.get("pushTitle")))
                                        .setContent(StringEncoder.encode(args.get("pushMessage")))
                                        .setContentIntent(pendingIntent).show();
                            } else {
                                // A first decode at 120x120 decides the shape: a decoded bitmap of
                                // 120x60 is wider than 1.5 times its height (120 > 90), so the
                                // file is decoded again at 720x720 before being set as the large
                                // icon; narrower images keep the small decode.
                                final int smallNotificationSize = 120;
                                final int bigNotificationSize = 720;
                                final float scaleH = 1.5f;//宽图按更大尺寸重新解码

                                Bitmap bitmap = BitmapUtils.decodeBitmap(path, smallNotificationSize, smallNotificationSize);
                                if (bitmap.getWidth() > bitmap.getHeight() * scaleH) {
                                    bitmap = BitmapUtils.decodeBitmap(path, bigNotificationSize, bigNotificationSize);

                                    NotificationUtils.newBuilder(context.getApplicationContext())
                                            .setMessageId(args.get("msg_id"))
                                            .setLargeIcon(bitmap)
                                            .setTitle(StringEncoder.encode(args.get("pushTitle")))
                                            .setContent(StringEncoder.encode(args.get("pushMessage")))
                                            .setContentIntent(pendingIntent).show();
                                } else {
                                    NotificationUtils.newBuilder(context.getApplicationContext())
                                            .setMessageId(args.get("msg_id"))
                                            .setLargeIcon(bitmap)
                                            .setTitle(StringEncoder.encode(args.get("pushTitle")))
                                            .setContent(StringEncoder.encode(args.get("pushMessage")))
                                            .setContentIntent(pendingIntent).show();
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Throwable {
                            // Any error in the chain, such as a failed download, still posts the
                            // text-only notification, so losing the icon does not lose the
                            // message.
                            NotificationUtils.newBuilder(context.getApplicationContext())
                                    .setMessageId(args.get("msg_id"))
                                    .setTitle(StringEncoder.encode(args.get("pushTitle")))
                                    .setContent(StringEncoder.encode(args.get("pushMessage")))
                                    .setContentIntent(pendingIntent).show();
                        }
                    });
        }
    }

    public static boolean subscribeTags(Context context, String tag, Consumer<Response2> callback) {
        if (PolicyAgreementUtils.getPolicyAgreementAllowVercode(context) != 1) return false;
        // With tag routing enabled the request goes to PushTagRouter and true is returned before
        // the Oppo and SDK checks; when Oppo push is supported, false is returned without
        // contacting PushAgent.
        if (PushTagRouter.isTagRoutingEnabled()) {
            PushTagRouter.subscribeTags(context, tag, callback);
            return true;
        }
        if (OppoPushHelper.isOppoPushSupported()) return false;
        if (!isPushAvailable()) return false;
        if (TextUtils.isEmpty(tag)) return false;
        // True means the request was issued, not that it succeeded; the outcome arrives later
        // through callback as a Response2 with code 0 on success or -1 otherwise, plus
        // result.status. Exceptions thrown by callback are caught and dropped.
        PushAgent.getInstance(context.getApplicationContext()).getTagManager().addTags(new UPushTagCallback<ITagManager.Result>() {
            @Override
            public void onMessage(boolean isSuccess, ITagManager.Result result) {
                AppLog.logVerbose("PushAgent subscribeTopicTags " + isSuccess + " , " + result);
                if (callback != null) {
                    try {
                        callback.accept(new Response2(isSuccess ? 0 : -1, result.status));
                    } catch (Throwable e) {
                    }
                }
            }
        }, tag);
        return true;
    }

    public static boolean unsubscribeTags(Context context, String tag, Consumer<Response2> callback) {
        if (PolicyAgreementUtils.getPolicyAgreementAllowVercode(context) != 1) return false;
        // Same gates, routing and return rules as subscribeTags, but the tag is deleted instead of
        // added.
        if (PushTagRouter.isTagRoutingEnabled()) {
            PushTagRouter.unsubscribeTags(context, tag, callback);
            return true;
        }
        if (OppoPushHelper.isOppoPushSupported()) return false;
        if (!isPushAvailable()) return false;
        if (TextUtils.isEmpty(tag)) return false;
        PushAgent.getInstance(context.getApplicationContext()).getTagManager().deleteTags(new UPushTagCallback<ITagManager.Result>() {
            @Override
            public void onMessage(boolean isSuccess, ITagManager.Result result) {
                AppLog.logVerbose("PushAgent unsubscribeTopicTags " + isSuccess + " , " + result);
                if (callback != null) {
                    try {
                        callback.accept(new Response2(isSuccess ? 0 : -1, result.status));
                    } catch (Throwable e) {
                    }
                }
            }
        }, tag);
        return true;
    }

    /**
     * Outcome listener for registerPush and disablePush; code and message are the SDK's failure
     * strings passed through unchanged.
     */
    public interface PushCallback {
        void onSuccess();

        void onFailure(String code, String message);
    }
}
