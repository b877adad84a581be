/*
 * Builds share text, joins a QR code onto a bitmap, opens profile, chat and group pages in
 * specific installed apps, and saves or shares lists of images. Each open* method takes an
 * identifier from its argument or, when that is empty, from a localized string. It checks that the
 * target package is installed, then hands a URI or class name to EasyTypeAction along with one of
 * the REQUEST_ constants. saveImages and shareToPlatform both turn image paths into Uris on an IO
 * thread, downloading network images into the cache first. They then dismiss any dialog on the
 * main thread and either toast or open a chooser whose text comes from buildShareText.
 */
package cn.drabevex.easyandroid.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.dialog.AppCompatBaseDialogFragment;
import cn.drabevex.easyandroid.helper.LocalizedStrings;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.helper.ToastUtils;
import cn.drabevex.easyandroid.helper.text.EmptyCharSequence;
import cn.drabevex.easyandroid.helper.cache.CacheUtils;
import cn.drabevex.easyandroid.helper.image.BitmapUtils;
import cn.drabevex.easyandroid.location.PackageUtils;
import cn.drabevex.easyandroid.location.ActivityUtils;
import cn.drabevex.easyandroid.http.utils.FileDownloadUtils;
import cn.drabevex.easyandroid.qrcode.QrCodeUtils;
import cn.drabevex.easyandroid.util.encryption.Md5Utils;
import cn.drabevex.easyandroid.util.res.DimenUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareHelper {
    /**
     * Request codes let the host activity's result callback tell which launch returned.
     * REQUEST_SHARE_CHOOSER is used by shareToPlatform; each of the others is used by exactly one
     * open* method.
     */
    public final static int REQUEST_SHARE_CHOOSER = 10061;
    public final static int REQUEST_QQ_CHAT = 10062;
    public final static int REQUEST_QQ_CARD = 10063;
    public final static int REQUEST_QQ_GROUP = 10064;
    public final static int REQUEST_WEIXIN = 10065;
    public final static int REQUEST_WEIBO = 10066;

    /**
     * Concatenates an optional topic, the text and the url, skipping each empty part. With topic
     * "t", text "Hi", url "u" and links enabled, the result is "#t# Hi \nu"; if all three are
     * empty it returns an empty string.
     */
    public static String buildShareText(Context activity, String text, String url) {
        EmptyCharSequence stringBuffer = new EmptyCharSequence();
        // The topic comes from preferences, so the caller cannot override it per call; when the
        // preference is unset or empty, no "#...#" prefix is added.
        String share_topic = PreferenceUtils.getString(activity, "share_topic", "");
        if (!TextUtils.isEmpty(share_topic)) {
            stringBuffer.append("#" + share_topic + "# ");
        }
        if (!TextUtils.isEmpty(text)) {
            stringBuffer.append(text + " \n");
        }
        // The "share_with_link" preference defaults to "1", so the url is appended unless the
        // preference holds some other value.
        if (!TextUtils.isEmpty(url) && TextUtils.equals(PreferenceUtils.getString(activity, "share_with_link", "1"), "1")) {
            stringBuffer.append(url);
        }
        return stringBuffer.toString();
    }

    /**
     * Uses direction -2, which places the QR block below the image, with 20dp text on a white
     * background and the default typeface.
     */
    public static Bitmap appendQrCode(Context activity, String text, String url, Bitmap bitmap) {
        return combineWithQrCode(activity, text, url, bitmap, -2, DimenUtils.dpToPx(activity, 20.0f), Color.WHITE, Typeface.DEFAULT);
    }

    /**
     * direction picks the layout: 2 puts the QR block above the image; 1 or -1 paint it over the
     * top or bottom edge of the image without adding height; any other value, including -2, puts
     * it below. The passed bitmap is recycled, so the caller must not use it afterwards.
     */
    public static Bitmap combineWithQrCode(Context activity, String text, String url, Bitmap bitmap, int direction, int textSize, int bgcolor, Typeface typeface) {
        // The QR bitmap is made as wide as the source, so both can be drawn at x = 0 and the
        // result keeps the source width.
        Bitmap qrbitmap = QrCodeUtils.createQrCodeBitmap(activity, text, url, bitmap.getWidth(), textSize, bgcolor, typeface);
        // Example: a 1080x1920 image with a 400px-high QR block gives 1920 for direction ±1 and
        // 2320 for any other direction.
        int height = Math.abs(direction) == 1 ? bitmap.getHeight() : bitmap.getHeight() + qrbitmap.getHeight();
        // Only direction 2 pushes the source image down by the QR height, so that the QR block
        // sits above it.
        int postop = direction == 2 ? qrbitmap.getHeight() : 0;
        int qrtop = 0;
        if (direction == 2 || direction == 1) {
            qrtop = 0;
        } else if (direction == -1) {
            // An overlay at the bottom starts at image height minus QR height, e.g. 1920 − 400 =
            // 1520. If the QR block is taller than the image, this value is negative and the block
            // is clipped at the top.
            qrtop = bitmap.getHeight() - qrbitmap.getHeight();
        } else {
            qrtop = bitmap.getHeight();
        }
        Bitmap newbitmap = Bitmap.createBitmap(bitmap.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newbitmap);
        // The background fill shows through wherever either bitmap has transparent pixels.
        canvas.drawColor(bgcolor);
        canvas.drawBitmap(bitmap, 0, postop, new Paint());
        canvas.drawBitmap(qrbitmap, 0, qrtop, new Paint());
        // Both inputs are recycled only after drawing, because the canvas reads their pixels
        // during drawBitmap.
        bitmap.recycle();
        qrbitmap.recycle();
        return newbitmap;
    }

    /**
     * 打开QQ名片页面
     */
    public static boolean openQQCard(EasyActivity activity, String qqNumber) {
        // An empty argument falls back to the "qq_number" localized string; if that is also empty,
        // the method returns false.
        if (TextUtils.isEmpty(qqNumber)) {
            qqNumber = LocalizedStrings.getLocalizedString(activity, "qq_number");
        }
        if (TextUtils.isEmpty(qqNumber) || !PackageUtils.isPackageInstalled(activity, "com.tencent.mobileqq")) {
            return false;
        }
        // The result is whatever EasyTypeAction reports for an "action" launch of the card URI,
        // restricted by the pkgname extra and tagged with REQUEST_QQ_CARD.
        return EasyTypeAction.startTypeActionForResult(activity, "", "action", "mqqapi://card/show_pslcard?src_type=internal&source=sharecard&version=1&uin=" + qqNumber, "pkgname=com.tencent.mobileqq", REQUEST_QQ_CARD);
    }

    /**
     * 打开QQ聊天页面
     */
    public static boolean openQQChat(EasyActivity activity, String qqNumber) {
        // 使用Uri方式打开QQ消息会话界面
        if (TextUtils.isEmpty(qqNumber)) {
            // Same fallback and install check as openQQCard; only the chat URI and the request
            // code differ.
            qqNumber = LocalizedStrings.getLocalizedString(activity, "qq_number");
        }
        if (TextUtils.isEmpty(qqNumber) || !PackageUtils.isPackageInstalled(activity, "com.tencent.mobileqq")) {
            return false;
        }
        return EasyTypeAction.startTypeActionForResult(activity, "", "action", "mqqwpa://im/chat?chat_type=wpa&version=1&uin=" + qqNumber, "pkgname=com.tencent.mobileqq", REQUEST_QQ_CHAT);
    }

    /**
     * 打开QQ群
     */
    public static boolean openQQGroup(EasyActivity activity, String groupNumber) {
        if (TextUtils.isEmpty(groupNumber)) {
            groupNumber = LocalizedStrings.getLocalizedString(activity, "qq_group_number");
        }
        // The key is looked up before the empty check. When groupNumber is still empty, the lookup
        // uses the bare "qq_group_key_" prefix, but its result is never used because the method
        // returns false.
        String groupKey = LocalizedStrings.getLocalizedString(activity, "qq_group_key_" + groupNumber);
        if (TextUtils.isEmpty(groupNumber) || !PackageUtils.isPackageInstalled(activity, "com.tencent.mobileqq")) {
            return false;
        } else {
            // 使用群key跳转
            if (!TextUtils.isEmpty(groupKey)) {
                // A configured key for this group number takes priority and is appended to the
                // encoded query URI; without one, the method falls back to the group card URI
                // built from the number.
                return EasyTypeAction.startTypeActionForResult(activity, "", "action",
                        "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + groupKey, "pkgname=com.tencent.mobileqq",
                        REQUEST_QQ_GROUP);
            } else {
                // 使用群号跳转
                return EasyTypeAction.startTypeActionForResult(activity, "", "action",
                        "mqqapi://card/show_pslcard?src_type=internal&source=qrcode&version=1&card_type=group&uin=" + groupNumber, "pkgname=com.tencent.mobileqq",
                        REQUEST_QQ_GROUP);
            }
        }
    }

    /**
     * 打开微信
     */
    public static boolean openWeixin(EasyActivity activity, String weixinName) {
        if (TextUtils.isEmpty(weixinName)) {
            weixinName = LocalizedStrings.getLocalizedString(activity, "weixin_name");
        }
        if (TextUtils.isEmpty(weixinName) || !PackageUtils.isPackageInstalled(activity, "com.tencent.mm")) {
            return false;
        }
        // The resolved name only decides whether the launch happens; it is not passed on. The call
        // starts the package itself with the "app" type.
        return EasyTypeAction.startTypeActionForResult(activity, "微信", "app", "com.tencent.mm", "", REQUEST_WEIXIN);
    }

    /**
     * 打开微博个人页
     */
    public static boolean openWeiboProfile(EasyActivity activity, String weiboId) {
        if (TextUtils.isEmpty(weiboId)) {
            weiboId = LocalizedStrings.getLocalizedString(activity, "weibo_id");
        }
        if (TextUtils.isEmpty(weiboId) || !PackageUtils.isPackageInstalled(activity, "com.sina.weibo")) {
            return false;
        }
        // Starts a named activity class ("class" type), passing the package and uid in the extra
        // string.
        return EasyTypeAction.startTypeActionForResult(activity, "", "class", "com.sina.weibo.page.ProfileInfoActivity", "pkgname=com.sina.weibo&uid=" + weiboId, REQUEST_WEIBO);
    }

    /**
     * 保存单张图片
     */
    public static void shareImage(EasyActivity activity, String image) {
        // An empty path yields an empty list, and saveImages still reports success for it.
        final List<String> images = new ArrayList<String>();
        if (!TextUtils.isEmpty(image)) {
            images.add(image);
        }
        saveImages(activity, images);
    }

    /**
     * 保存图片，网络图片先下载
     */
    public static void saveImages(EasyActivity activity, final List<String> images) {
        // Observable.just(1) only triggers the map; the conversion runs on the IO scheduler
        // because it may download, and both consumers run on the main thread because they touch
        // UI.
        Observable.just(1)
                .map(new Function<Integer, ArrayList<Uri>>() {
                    @Override
                    public ArrayList<Uri> apply(Integer o) throws Throwable {
                        ArrayList<Uri> shareImageList = new ArrayList<Uri>();
                        if (images != null && images.size() > 0) {
                            ArrayList<Uri> nilist = new ArrayList<Uri>();
                            // The list is walked from the end and reversed afterwards (see below),
                            // so the returned Uris keep the input order.
                            for (int i = images.size() - 1; i >= 0; i--) {
                                String imagei = images.get(i);
                                if (!TextUtils.isEmpty(imagei)) {
                                    if (URLUtil.isNetworkUrl(imagei)) {// 是网络地址，先下载
                                        // The cache file name is the MD5 of the URL plus ".png"
                                        // when the URL ends with "png", otherwise ".jpg", so
                                        // downloading the same URL again reuses the same name.
                                        String savePath = Md5Utils.md5(imagei) + (imagei.endsWith("png") ? ".png" : ".jpg");
                                        File saveFile = FileDownloadUtils.saveFile(activity, imagei, CacheUtils.getCachePath(activity), savePath);
                                        if (saveFile != null && saveFile.exists()) {
                                            Uri uri = BitmapUtils.getImageUri(activity, saveFile);
                                            if (uri != null) {
                                                nilist.add(uri);
                                                continue;
                                            }
                                        }
                                        // Any network image that fails to download or to yield a
                                        // Uri aborts the whole batch. The exception message
                                        // reaches the error consumer, which toasts it.
                                        throw new IllegalStateException(activity.getString(R.string.download_failed));
                                    } else { // 是本地文件
                                        // A local path whose Uri cannot be obtained is skipped
                                        // silently, unlike a failed download.
                                        Uri uri = BitmapUtils.getImageUri(activity, new File(imagei));
                                        if (uri != null) {
                                            nilist.add(uri);
                                        }
                                    }
                                }
                            }

                            // Example: for inputs [a, b, c] the loop above builds [c, b, a], and
                            // this loop reverses it back to [a, b, c].
                            for (int i = nilist.size() - 1; i >= 0; i--) {
                                shareImageList.add(nilist.get(i));
                            }
                        }
                        return shareImageList;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<Uri>>() {
                    @Override
                    public void accept(ArrayList<Uri> uris) throws Throwable {
                        // The success path ignores the Uri list and only dismisses any dialog and
                        // shows the saved toast.
                        AppCompatBaseDialogFragment.dismissDialog(activity);
                        ToastUtils.showToast(activity, R.string.social_save_image_success);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        AppCompatBaseDialogFragment.dismissDialog(activity);
                        ToastUtils.showToast(activity, throwable.getMessage());
                    }
                });
    }

    /**
     * 分享信息到平台
     *
     * @param text     文本
     * @param url      链接
     */
    public static void share(EasyActivity activity, final String text, final String url, String image, String toPlatform) {
        final List<String> images = new ArrayList<String>();
        if (!TextUtils.isEmpty(image)) {
            images.add(image);
        }
        // A single image becomes a one-element list; a null or empty image makes a text-only
        // share.
        shareToPlatform(activity, text, url, images, toPlatform);
    }

    public static void shareToPlatform(EasyActivity activity, final String text, final String url, final List<String> images, final String toPlatform) {
        // The toast is shown at once on the calling thread, before any downloading starts.
        ToastUtils.showToast(activity, R.string.social_share_start);
        Observable.just(1)
                .map(new Function<Integer, ArrayList<Uri>>() {
                    @Override
                    public ArrayList<Uri> apply(Integer o) throws Throwable {
                        ArrayList<Uri> shareImageList = new ArrayList<Uri>();
                        if (images != null && images.size() > 0) {
                            ArrayList<Uri> nilist = new ArrayList<Uri>();
                            for (int i = images.size() - 1; i >= 0; i--) {
                                String imagei = images.get(i);
                                if (!TextUtils.isEmpty(imagei)) {
                                    if (URLUtil.isNetworkUrl(imagei)) {// 是网络地址，先下载
                                        String savePath = Md5Utils.md5(imagei) + (imagei.endsWith("png") ? ".png" : ".jpg");
                                        File saveFile = FileDownloadUtils.saveFile(activity, imagei, CacheUtils.getCachePath(activity), savePath);
                                        // Unlike saveImages, a failed download here is dropped and
                                        // the share continues with the remaining images, or as
                                        // text only.
                                        if (saveFile != null && saveFile.exists()) {
                                            Uri uri = BitmapUtils.getImageUri(activity, saveFile);
                                            if (uri != null) {
                                                nilist.add(uri);
                                            }
                                        }
                                    } else { // 是本地文件
                                        Uri uri = BitmapUtils.getImageUri(activity, new File(imagei));
                                        if (uri != null) {
                                            nilist.add(uri);
                                        }
                                    }
                                }
                            }

                            for (int i = nilist.size() - 1; i >= 0; i--) {
                                shareImageList.add(nilist.get(i));
                            }
                        }
                        return shareImageList;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<Uri>>() {
                    @Override
                    public void accept(ArrayList<Uri> paths) throws Throwable {
                        AppCompatBaseDialogFragment.dismissDialog(activity);
                        Intent intent = new Intent();
                        // The grant flags let the receiving app open the content Uris.
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // With at least one image, the intent is a multi-image send carrying the
                        // text in both EXTRA_TEXT and "Kdescription"; with none, it is a
                        // plain-text send.
                        if (paths.size() > 0) {
                            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                            intent.setType("image/*");
                            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, paths);
                            intent.putExtra(Intent.EXTRA_TEXT, buildShareText(activity, text, url));
                            intent.putExtra("Kdescription", buildShareText(activity, text, url));
                        } else {
                            intent.setAction(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, buildShareText(activity, text, url));
                        }
                        // Resolvability is checked on the generic intent before any component is
                        // set. If nothing can handle it, the method does nothing, with no toast.
                        if (ActivityUtils.isIntentResolvable(activity, intent)) {
                            // 按平台指定目标组件
                            if (toPlatform != null) {
                                // Each known platform key pins a component and then checks that
                                // its package is installed, toasting and returning without
                                // starting anything if it is missing. A null or unknown key leaves
                                // the intent open to any handler.
                                if (TextUtils.equals(toPlatform, "QQ")) {
                                    intent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
                                    if (!PackageUtils.isPackageInstalled(activity, "com.tencent.mobileqq")) {
                                        ToastUtils.showToast(activity, R.string.social_qq_not_install);
                                        return;
                                    }
                                } else if (TextUtils.equals(toPlatform, "QZONE")) {
                                    intent.setComponent(new ComponentName("com.qzone", "com.qzonex.module.operation.ui.QZonePublishMoodActivity"));
                                    if (!PackageUtils.isPackageInstalled(activity, "com.qzone")) {
                                        ToastUtils.showToast(activity, R.string.social_qzone_not_install);
                                        return;
                                    }
                                } else if (TextUtils.equals(toPlatform, "WEIXIN_CIRCLE")) {
                                    if (paths != null && paths.size() > 0) {
                                        // When the installed version code, read with these flags,
                                        // is at least 1380, the intent switches to a single send.
                                        // The first Uri replaces the list under EXTRA_STREAM, so
                                        // only one image is shared.
                                        if (PackageUtils.getVersionCodeWithFlags(activity, "com.tencent.mm", 16384) >= 1380L) {
                                            intent.setAction(Intent.ACTION_SEND);
                                            intent.putExtra(Intent.EXTRA_STREAM, paths.get(0));
                                        }
                                        intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
                                    } else {
                                        // Without images, "WEIXIN_CIRCLE" uses the same component
                                        // as "WEIXIN".
                                        intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
                                    }
                                    if (!PackageUtils.isPackageInstalled(activity, "com.tencent.mm")) {
                                        ToastUtils.showToast(activity, R.string.social_weixin_not_install);
                                        return;
                                    }
                                } else if (TextUtils.equals(toPlatform, "WEIXIN")) {
                                    intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
                                    if (!PackageUtils.isPackageInstalled(activity, "com.tencent.mm")) {
                                        ToastUtils.showToast(activity, R.string.social_weixin_not_install);
                                        return;
                                    }
                                } else if (TextUtils.equals(toPlatform, "SINA")) {
                                    if (paths != null && paths.size() > 0) {
                                        // The Weibo target depends on whether images are present:
                                        // one activity for posts with images, another for text
                                        // only.
                                        intent.setComponent(new ComponentName("com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity"));
                                    } else {
                                        intent.setComponent(new ComponentName("com.sina.weibo", "com.sina.weibo.weiyou.share.WeiyouShareDispatcher"));
                                    }
                                    if (!PackageUtils.isPackageInstalled(activity, "com.sina.weibo")) {
                                        ToastUtils.showToast(activity, R.string.social_weibo_not_install);
                                        return;
                                    }
                                }
                            }

                            // The intent is always wrapped in a chooser, even when a component is
                            // pinned, and the result returns with REQUEST_SHARE_CHOOSER.
                            activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.social_title)), ShareHelper.REQUEST_SHARE_CHOOSER);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        // Errors from the conversion, such as a failing cache or file lookup, end
                        // the same way as in saveImages: the dialog is dismissed and the message
                        // is toasted.
                        AppCompatBaseDialogFragment.dismissDialog(activity);
                        ToastUtils.showToast(activity, throwable.getMessage());
                    }
                });
    }

}
