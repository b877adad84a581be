/*
 * Wraps the Umeng social SDK for sharing, third-party login and SDK setup, and falls back to the
 * app's own ShareHelper when the SDK classes are absent, the stored policy-agreement value isn't
 * 1, or a platform isn't configured. initSocialConfig registers the platform keys the SDK uses.
 * shareWithBitmap and shareWithImageUrl build a UMWeb or UMMin and hand it to showShareBoard,
 * whose board clicks go either to shareToPlatform or to copy, save and system-share actions. Share
 * outcomes reach callers through ShareCallback via createShareListener, and login results reach
 * them through AuthCallback. handleActivityResult and releaseShareApi pass an activity's result
 * and teardown on to UMShareAPI.
 */
package cn.drabevex.easyandroid.util.umeng;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.URLUtil;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.AppStatus;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.helper.ClassChecker;
import cn.drabevex.easyandroid.helper.LocalizedStrings;
import cn.drabevex.easyandroid.helper.PolicyAgreementUtils;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.helper.ToastUtils;
import cn.drabevex.easyandroid.helper.text.EmptyCharSequence;
import cn.drabevex.easyandroid.helper.cache.CacheUtils;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpCookie;
import cn.drabevex.easyandroid.helper.image.BitmapUtils;
import cn.drabevex.easyandroid.location.ClipboardUtils;
import cn.drabevex.easyandroid.location.PackageUtils;
import cn.drabevex.easyandroid.share.ShareHelper;
import cn.drabevex.easyandroid.util.encryption.Md5Utils;

import com.tencent.tauth.Tencent;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A static-only helper with no fields, so every call reads preferences, localized strings and SDK
 * state afresh.
 */
public class UmengShareHelper{
    
    /**
     * Reports whether the app id string for a platform key is non-empty; QQ and QZONE share one
     * id, and WEIXIN and WEIXIN_CIRCLE share another. Any key outside the five groups, null
     * included, returns true, so only a known platform with an empty id sends shareToPlatform to
     * the system-share path. Example: "WEIXIN_CIRCLE" with an empty social_weixin_appid gives
     * false.
     */
    public static boolean isPlatformAppIdSet(Context context,String platfrom){
        if(TextUtils.equals(platfrom,"QQ") || TextUtils.equals(platfrom,"QZONE")){
            if(TextUtils.isEmpty(LocalizedStrings.getLocalizedString(context,"social_qq_appid"))){
                return false;
            }else {
                return true;
            }
        }else if(TextUtils.equals(platfrom,"WEIXIN") || TextUtils.equals(platfrom,"WEIXIN_CIRCLE")){
            if(TextUtils.isEmpty(LocalizedStrings.getLocalizedString(context,"social_weixin_appid"))){
                return false;
            }else {
                return true;
            }
        }else if(TextUtils.equals(platfrom,"SINA")){
            if(TextUtils.isEmpty(LocalizedStrings.getLocalizedString(context,"social_sina_appid"))){
                return false;
            }else {
                return true;
            }
        }else if(TextUtils.equals(platfrom,"FACEBOOK")){
            if(TextUtils.isEmpty(LocalizedStrings.getLocalizedString(context,"social_facebook_appid"))){
                return false;
            }else {
                return true;
            }
        }else if(TextUtils.equals(platfrom,"TWITTER")){
            if(TextUtils.isEmpty(LocalizedStrings.getLocalizedString(context,"social_twitter_appid"))){
                return false;
            }else {
                return true;
            }
        }
        return true;
    }
    
    /* 判断指定平台是否已经安装指定的应用，未安装时提示
    * Qq: com.tencent.mobileqq
    * 微信: com.tencent.mm
    * QQ空间: com.tencent.mobileqq
    * 微信朋友圈: com.tencent.mm
    * 微博: com.sina.weibo
    * FaceBook: com.facebook.katana
    * twitter: com.twitter.android
     */
    public static boolean isPlatformInstalled(Context context,String platfrom){
        // Each branch checks only the one package mapped to that key. A key outside the listed
        // groups, null included, returns true with no check and no toast. Because the toast is a
        // side effect, callers such as getPlatformUserInfo get user feedback without showing any
        // of their own.
        if(TextUtils.equals(platfrom,"QQ") || TextUtils.equals(platfrom,"QZONE")){
            if(!PackageUtils.isPackageInstalled(context,"com.tencent.mobileqq")){
                ToastUtils.showToast(context,R.string.social_qq_not_install);
                return false;
            }else {
                return true;
            }
        }else if(TextUtils.equals(platfrom,"WEIXIN") || TextUtils.equals(platfrom,"WEIXIN_CIRCLE")){
            if(!PackageUtils.isPackageInstalled(context,"com.tencent.mm")){
                ToastUtils.showToast(context,R.string.social_weixin_not_install);
                return false;
            }else {
                return true;
            }
        }else if(TextUtils.equals(platfrom,"SINA")){
            if(!PackageUtils.isPackageInstalled(context,"com.sina.weibo")){
                ToastUtils.showToast(context,R.string.social_weibo_not_install);
                return false;
            }else {
                return true;
            }
        }else if(TextUtils.equals(platfrom,"FACEBOOK")){
            if(!PackageUtils.isPackageInstalled(context,"com.facebook.katana")){
                ToastUtils.showToast(context,R.string.social_facebook_not_install);
                return false;
            }else {
                return true;
            }
        }else if(TextUtils.equals(platfrom,"TWITTER")){
            if(!PackageUtils.isPackageInstalled(context,"com.twitter.android")){
                ToastUtils.showToast(context,R.string.social_twitter_not_install);
                return false;
            }else {
                return true;
            }
        }
        return true;
    }
    
    /**
     * Adapts Umeng share events to a ShareCallback, passing each SHARE_MEDIA as its enum name so
     * callers deal only in strings. With no callback, the returned listener gives feedback through
     * toasts alone.
     */
    public static UMShareListener createShareListener(final Context context,final ShareCallback callback){
        if(callback == null){
            return new UMShareListener(){
                @Override public void a(SHARE_MEDIA share_media){
                }
                @Override public void onError(SHARE_MEDIA share_media, Throwable throwable){
                    // The throwable's message is appended directly after the error string with no
                    // separator, and a null message shows as the text "null".
                    ToastUtils.showToast(context,context.getString(R.string.social_share_error) + throwable.getMessage());
                }
                @Override public void c(SHARE_MEDIA share_media){
                }
                @Override public void d(SHARE_MEDIA share_media){
                    ToastUtils.showToast(context,R.string.social_share_start);
                }
            };
        }else {
            // Each override forwards the platform name to one ShareCallback method: a to onResult,
            // onError to onError, c to onCancel and d to onStart.
            return new UMShareListener(){
                @Override public void a(SHARE_MEDIA share_media){
                    if(callback != null){
                        callback.onResult(share_media.name());
                    }
                }
                @Override public void onError(SHARE_MEDIA share_media, Throwable throwable){
                    if(callback != null){
                        callback.onError(share_media.name(),throwable);
                    }
                }
                @Override public void c(SHARE_MEDIA share_media){
                    if(callback != null){
                        callback.onCancel(share_media.name());
                    }
                }
                @Override public void d(SHARE_MEDIA share_media){
                    if(callback != null){
                        callback.onStart(share_media.name());
                    }
                }
            };
        }
    }
    
    /**
     * Fetches the user's profile from a platform through UMShareAPI.getPlatformInfo and relays
     * each event to the AuthCallback with the platform name and the SDK's action code unchanged.
     * It returns without any callback when the policy value isn't 1, the SDK is absent, activity
     * or platform is null, or the platform app isn't installed, so a caller must not wait on a
     * reply.
     */
    public static void getPlatformUserInfo(Activity activity,String platfrom,final AuthCallback callback){
        if(PolicyAgreementUtils.getPolicyAgreementAllowVercode(activity) != 1){
            return;
        }
        if(!isUmengAvailable()){
            return;
        }
        if(activity != null && platfrom != null && isPlatformInstalled(activity,platfrom)){
            // platfrom must be an exact SHARE_MEDIA constant name such as "QQ"; valueOf throws
            // IllegalArgumentException for any other string.
            UMShareAPI.get(activity).getPlatformInfo(activity,SHARE_MEDIA.valueOf(platfrom),new UMAuthListener(){
                @Override public void onCancel(SHARE_MEDIA share_media, int i){
                    if(callback != null){
                        callback.onCancel(share_media.name(),i);
                    }
                }
                @Override public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map){
                    if(callback != null){
                        callback.onComplete(share_media.name(),i,map);
                    }
                }
                @Override public void onError(SHARE_MEDIA share_media, int i, Throwable throwable){
                    if(callback != null){
                        callback.onError(share_media.name(),i,throwable);
                    }
                }
                @Override public void onStart(SHARE_MEDIA share_media){
                    if(callback != null){
                        callback.onStart(share_media.name());
                    }
                }
            });
        }
    }
    
    /**
     * Builds a share link from the stored share_url base, or a built-in default, plus a slash, the
     * MD5 of the current time in milliseconds and "?d=share". It then adds the userId cookie for
     * the app's base URL and the package name as the uid and pkgname parameters.
     */
    public static String buildShareUrl(Context context){
        // The hash only makes each link differ by call time, so two calls in the same millisecond
        // produce the same path.
        String shareurl = PreferenceUtils.getString(context,"share_url","http://share.example") + "/" + Md5Utils.md5("" + System.currentTimeMillis()) + "?d=share";
        return EasyHttp.url(context,shareurl).param("uid",EasyHttpCookie.getCookie(AppStatus.getBaseUrl(context),"userId")).param("pkgname",context.getPackageName()).toString();
    }
    
    public static String getShareDescription(Context context){
        return LocalizedStrings.getLocalizedString(context,"social_share_description");
    }
    
    /**
     * Finds a local path or a network URL for the media's image, which serves as the attachment
     * for system share and the "save image" button. The image is the thumb for UMWeb or UMMin and
     * the object itself for UMImage; a null media or any other type gives null.
     */
    private static String getShareThumbPath(Context context,BaseMediaObject umShareMedia){
        UMImage umSareImage = null;
        if(umShareMedia instanceof UMWeb && umShareMedia.getThumbImage() != null){
            umSareImage = umShareMedia.getThumbImage();
        }else if(umShareMedia instanceof UMMin && umShareMedia.getThumbImage() != null){
            umSareImage = umShareMedia.getThumbImage();
        }else if(umShareMedia instanceof UMImage){
            umSareImage = (UMImage)umShareMedia;
        }
        // Sources are tried in order. An in-memory bitmap is written as a PNG, named by the
        // current millisecond, into the image cache directory, so each such call creates a new
        // file. After that come an existing file, then an http or https URL.
        if(umSareImage != null && umSareImage.asBitmap() != null){
            return BitmapUtils.saveBitmap(umSareImage.asBitmap(),new File(CacheUtils.getImageCacheDir(context) + File.separator + System.currentTimeMillis() + ".png").getAbsolutePath());
        }else if(umSareImage != null && umSareImage.asFileImage() != null && umSareImage.asFileImage().exists()){
            return umSareImage.asFileImage().getAbsolutePath();
        }else if(umSareImage != null && umSareImage.asUrlImage() != null && URLUtil.isNetworkUrl(umSareImage.asUrlImage())){
            return umSareImage.asUrlImage();
        }else {
            return null;
        }
    }

    /**
     * Picks the platforms shown on the share board: QQ, QZONE and WEIXIN always, plus
     * WEIXIN_CIRCLE and SINA when feature is positive. showShareBoard passes 1 only when a
     * thumbnail path exists, so a share with no image offers 3 platforms and one with an image
     * offers 5.
     */
    public static SHARE_MEDIA[] getSharePlatforms(Context context, int feature) {
        List<SHARE_MEDIA> list = new ArrayList<>();
        list.add(SHARE_MEDIA.QQ);
        list.add(SHARE_MEDIA.QZONE);
        list.add(SHARE_MEDIA.WEIXIN);

        if (feature > 0) {
            list.add(SHARE_MEDIA.WEIXIN_CIRCLE);
            list.add(SHARE_MEDIA.SINA);
        }

        return list.toArray(new SHARE_MEDIA[list.size()]);
    }

    /**
     * Composes the plain text used by system share, by SINA web shares and by "copy link".
     * Example: with topic "news", title "Hi", description "Read", a UMWeb and share_with_link
     * unset, the text is "#news# Hi \nRead \n" followed by the URL. If share_with_link holds
     * anything but "1", the URL is left out. A null media appends nothing.
     */
    private static String buildShareText(Context context,BaseMediaObject umShareMedia){
        EmptyCharSequence text = new EmptyCharSequence();
        if(umShareMedia != null){
            String topic = PreferenceUtils.getString(context,"share_topic","");
            if(!TextUtils.isEmpty(topic)){
                text.append("#" + topic + "# ");
            }
            if(!TextUtils.isEmpty(umShareMedia.getTitle())){
                text.append(umShareMedia.getTitle() + " \n");
            }
            if(!TextUtils.isEmpty(umShareMedia.getDescription())){
                text.append(umShareMedia.getDescription() + " \n");
            }
            if(umShareMedia instanceof UMWeb && TextUtils.equals(PreferenceUtils.getString(context,"share_with_link","1"),"1")){
                text.append(umShareMedia.toUrl());
            }else if(umShareMedia instanceof UMMin && TextUtils.equals(PreferenceUtils.getString(context,"share_with_link","1"),"1")){
                text.append(umShareMedia.toUrl());
            }
        }
        return text.toString();
    }
    
    public static String getShareTitle(Context context){
        return LocalizedStrings.getLocalizedString(context,"social_share_title");
    }
    
    /**
     * Configures the SDK only when the policy value is 1 and the SDK is present. User-info
     * requests require authorization, and the Tencent SDK is marked permission-granted only if its
     * class is on the classpath. QQ/QZone, WeChat and Sina Weibo then receive their app ids and
     * decrypted secrets from LocalizedStrings.
     */
    public static void initSocialConfig(Context context){
        if(PolicyAgreementUtils.getPolicyAgreementAllowVercode(context) != 1){
            return;
        }
        if(!isUmengAvailable()){
            return;
        }
        UMShareAPI.get(context).setShareConfig((new UMShareConfig()).isNeedAuthOnGetUserInfo(true));
        // The class-presence guard keeps Tencent from being touched when that SDK isn't bundled;
        // referencing a missing class at runtime raises NoClassDefFoundError.
        if(ClassChecker.isClassPresent("com.tencent.tauth.Tencent")){
            Tencent.setIsPermissionGranted(true);
        }
        PlatformConfig.setQQZone(LocalizedStrings.getLocalizedString(context,"social_qq_appid"),LocalizedStrings.getDecryptedString(context,"social_qq_appsecret"));
        // Each platform is given the same file provider authority, the package name plus
        // ".fileprovider", for the files it is handed.
        PlatformConfig.setQQFileProvider(context.getPackageName() + ".fileprovider");
        PlatformConfig.setWeixin(LocalizedStrings.getLocalizedString(context,"social_weixin_appid"),LocalizedStrings.getDecryptedString(context,"social_weixin_appsecret"));
        PlatformConfig.setWXFileProvider(context.getPackageName() + ".fileprovider");
        PlatformConfig.setSinaWeibo(LocalizedStrings.getLocalizedString(context,"social_sina_appid"),LocalizedStrings.getDecryptedString(context,"social_sina_appsecret"),"https://sns.whalecloud.com/sina2/callback");
        PlatformConfig.setSinaFileProvider(context.getPackageName() + ".fileprovider");
    }
    
    /**
     * Detects the SDK by class presence, so the helper still works in builds without Umeng. Every
     * method here that calls UMShareAPI checks this first.
     */
    public static boolean isUmengAvailable(){
        return ClassChecker.isClassPresent("com.umeng.socialize.UMShareAPI");
    }
    
    /**
     * Hands the result to UMShareAPI so its login and share flows can finish, behind the same
     * policy and SDK gates as the other entry points.
     */
    public static void handleActivityResult(Activity activity,int requestCode,int resultCode,Intent data){
        if(PolicyAgreementUtils.getPolicyAgreementAllowVercode(activity) != 1){
            return;
        }
        if(!isUmengAvailable()){
            return;
        }
        if(activity != null){
            UMShareAPI.get(activity).onActivityResult(requestCode,resultCode,data);
        }
    }
    
    /**
     * Releases UMShareAPI for this activity after the same gates; a null activity does nothing.
     */
    public static void releaseShareApi(Activity activity){
        if(PolicyAgreementUtils.getPolicyAgreementAllowVercode(activity) != 1){
            return;
        }
        if(!isUmengAvailable()){
            return;
        }
        if(activity != null){
            UMShareAPI.get(activity).release();
        }
    }

    /**
     * Shows the Umeng share board for one media object, or hands the share straight to system
     * share.
     */
    private static void showShareBoard(final EasyActivity activity, final BaseMediaObject umShareMedia, final ShareCallback callback) {
        // Resolved before the gate check because the fallback and the board's save and "more"
        // buttons all use this one path. With a bitmap thumb, this writes a cache file even when
        // the board is never shown.
        final String thumbPath = getShareThumbPath(activity, umShareMedia);
        // && binds tighter than ||, so the third condition means a "google" UMENG_CHANNEL, in any
        // case, without umeng_share_for_google set to "1". Any one of the three conditions sends
        // the composed text and thumbnail to ShareHelper with no URL and no platform.
        if (!isUmengAvailable()
                || PolicyAgreementUtils.getPolicyAgreementAllowVercode(activity) != 1
                || "google".equalsIgnoreCase(PackageUtils.getMetaDataValue(activity, "UMENG_CHANNEL")) && !TextUtils.equals(PreferenceUtils.getString(activity, "umeng_share_for_google", ""), "1")) {
            ShareHelper.share(activity,
                    buildShareText(activity, umShareMedia), null,
                    thumbPath, null);
        } else {
            // The board's text is only the title, and a thumbnail path unlocks the two extra
            // platforms from getSharePlatforms.
            ShareAction shareAction = new ShareAction(activity).setDisplayList(getSharePlatforms(activity, thumbPath == null ? 0 : 1)).withText(umShareMedia.getTitle());
            if (umShareMedia instanceof UMWeb) {
                // Copy link is offered only for web and mini-program media, the two types whose
                // URL buildShareText can include. The same string fills the other arguments, and
                // the click handler matches it against mKeyword.
                shareAction.addButton(activity.getString(R.string.social_copy_link), "social_copy_link", "social_copy_link", "social_copy_link");
            } else if (umShareMedia instanceof UMMin) {
                shareAction.addButton(activity.getString(R.string.social_copy_link), "social_copy_link", "social_copy_link", "social_copy_link");
            }

            // TextUtils.isEmpty also treats null as empty, so a share without an image gets no
            // save button.
            if (!TextUtils.isEmpty(thumbPath)) {
                shareAction.addButton(activity.getString(R.string.social_save_image), "social_save_image", "social_save_image", "social_save_image");
            }

            shareAction.addButton(activity.getString(R.string.social_more), "social_more", "social_more", "social_more");
            // The handler treats a non-null share_media as a platform tap and otherwise dispatches
            // on the custom button's keyword.
            shareAction.setShareboardclickCallback(new ShareBoardlistener() {
                @Override
                public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                    if (share_media != null) {
                        // 小程序只分享到微信，其他平台改为网页分享
                        if (share_media == SHARE_MEDIA.WEIXIN || !(umShareMedia instanceof UMMin)) {
                            UmengShareHelper.shareToPlatform(activity, share_media.name(), umShareMedia, callback);
                        } else {
                            // The converted UMWeb keeps the URL, title, description and thumb but
                            // drops the path and userName that only the mini program carries.
                            UMMin umMin = (UMMin) umShareMedia;
                            UMWeb umWeb = new UMWeb(umMin.toUrl(), umMin.getTitle(), umMin.getDescription(), umMin.getThumbImage());
                            UmengShareHelper.shareToPlatform(activity, share_media.name(), umWeb, callback);
                        }
                    } else if (snsPlatform != null && snsPlatform.mKeyword.equals("social_copy_link")) {
                        // Copies the whole composed text, not only the link. The success toast
                        // appears only when the callback reports action 1 with non-empty text.
                        ClipboardUtils.copyText(activity, UmengShareHelper.buildShareText(activity, umShareMedia), new ClipboardUtils.ClipboardCallback<CharSequence>() {
                            @Override
                            public void onResult(int action, CharSequence object) {
                                if (action == 1 && !TextUtils.isEmpty(object)) {
                                    ToastUtils.showToast(activity, R.string.social_copy_link_success);
                                }
                            }
                        });
                    } else if (snsPlatform != null && snsPlatform.mKeyword.equals("social_save_image")) {
                        // thumbPath may be a cached file or a network URL, whichever
                        // getShareThumbPath found.
                        ShareHelper.shareImage(activity, thumbPath);
                    } else if (snsPlatform != null && snsPlatform.mKeyword.equals("social_more")) {
                        // The same system share as the fallback branch, reached from the board
                        // instead.
                        ShareHelper.share(activity,
                                buildShareText(activity, umShareMedia), null,
                                thumbPath, null);
                    }
                }
            });
            shareAction.open(new ShareBoardConfig().setCancelButtonVisibility(false));
        }
    }
    
    /**
     * Shares a caller-supplied bitmap as the thumb. It builds a mini-program card when both path
     * and userName are non-empty and a web card otherwise. If the policy or SDK gate fails, the
     * bitmap is saved as a JPEG named by the current millisecond under the cache path. That file
     * goes to system share with title and content joined without a separator, so "Hello" and
     * "World" become "HelloWorld".
     */
    public static void shareWithBitmap(final EasyActivity activity,String title,String content,String url,Bitmap image,String path,String userName,ShareCallback callback){
        if(PolicyAgreementUtils.getPolicyAgreementAllowVercode(activity) != 1){
            ShareHelper.share(activity,title + content,url,BitmapUtils.saveBitmap(image,new File(CacheUtils.getCachePath(activity),System.currentTimeMillis() + ".jpg").getAbsolutePath()),null);
            return;
        }
        if(!isUmengAvailable()){
            ShareHelper.share(activity,title + content,url,BitmapUtils.saveBitmap(image,new File(CacheUtils.getCachePath(activity),System.currentTimeMillis() + ".jpg").getAbsolutePath()),null);
            return;
        }
        if(!TextUtils.isEmpty(path) && !TextUtils.isEmpty(userName)){
            UMMin umWeb = new UMMin(url);
            umWeb.setThumb(new UMImage(activity,image));
            umWeb.setTitle(title);
            umWeb.setDescription(content);
            umWeb.setPath(path);
            umWeb.setUserName(userName);
            showShareBoard(activity, umWeb,callback);
        }else {
            UMWeb umWeb = new UMWeb(url,title,content,new UMImage(activity,image));
            showShareBoard(activity,umWeb,callback);
        }
    }

    /**
     * Follows the same flow as shareWithBitmap, except that the image stays a URL. The URL goes
     * unchanged to system share in the fallback and into a URL-based UMImage otherwise.
     */
    public static void shareWithImageUrl(final EasyActivity activity, String title, String content, String url, String imageUrl, String path, String userName, ShareCallback callback) {
        if(PolicyAgreementUtils.getPolicyAgreementAllowVercode(activity) != 1){
            ShareHelper.share(activity,title + content,url,imageUrl,null);
            return;
        }
        if(!isUmengAvailable()){
            ShareHelper.share(activity,title + content,url,imageUrl,null);
            return;
        }
        if(!TextUtils.isEmpty(path) && !TextUtils.isEmpty(userName)){
            UMMin umWeb = new UMMin(url);
            umWeb.setThumb(new UMImage(activity,imageUrl));
            umWeb.setTitle(title);
            umWeb.setDescription(content);
            umWeb.setPath(path);
            umWeb.setUserName(userName);
            showShareBoard(activity, umWeb,callback);
        }else {
            UMWeb umWeb = new UMWeb(url,title,content,new UMImage(activity,imageUrl));
            showShareBoard(activity,umWeb,callback);
        }
    }

    /**
     * Shares one media object to one named platform; every platform tap on the board ends up here.
     */
    private static void shareToPlatform(final EasyActivity activity, String platform, BaseMediaObject object, final ShareCallback callback) {
        String local = LocalizedStrings.getLocalizedString(activity, "social_enable");
        // A failing gate, such as social_enable not being "1" or an empty app id for this
        // platform, routes to system share. It passes the composed text, the thumbnail and the
        // platform name as the last argument.
        if (!isUmengAvailable()
                || PolicyAgreementUtils.getPolicyAgreementAllowVercode(activity) != 1
                || !TextUtils.equals(local, "1")
                || !isPlatformAppIdSet(activity, platform)) {
            ShareHelper.share(activity,
                    buildShareText(activity, object), null,
                    getShareThumbPath(activity, object), platform);
        } else {
            // platform must be a SHARE_MEDIA constant name, and the listener from
            // createShareListener reports back through callback.
            ShareAction shareAction = new ShareAction(activity).setPlatform(SHARE_MEDIA.valueOf(platform)).setCallback(createShareListener(activity, callback));
            // A null object, or any type other than UMWeb, UMMin or UMImage, reaches no share()
            // call, so nothing is shared and callback hears nothing.
            if (object != null) {
                if (object instanceof UMWeb) {
                    // SINA gets the thumb image plus the full text from buildShareText, so the
                    // link travels inside the text rather than as a web card. Other platforms get
                    // the web card itself, with the title as text.
                    if (TextUtils.equals(platform, "SINA")) {
                        shareAction.withMedia(object.getThumbImage()).withText(buildShareText(activity, object)).share();
                    } else {
                        shareAction.withMedia((UMWeb) object).withText(object.getTitle()).share();
                    }
                } else if (object instanceof UMMin) {
                    shareAction.withMedia((UMMin) object).withText(object.getTitle()).share();
                } else if (object instanceof UMImage) {
                    shareAction.withMedia((UMImage) object).withText(object.getTitle()).share();
                }
            }
        }
    }

    /**
     * Receives share progress keyed by the SHARE_MEDIA name, for example "WEIXIN"; the listener
     * from createShareListener makes the calls.
     */
    public interface ShareCallback{
        public void onStart(String platfrom);
        public void onResult(String platfrom);
        public void onError(String platfrom,Throwable t);
        public void onCancel(String platfrom);
    }

    /**
     * Receives getPlatformUserInfo results keyed by platform name. action is the int the SDK
     * passed to the auth listener, forwarded unchanged.
     */
    public interface AuthCallback{
        public int ACTION_FIRST = 0;
        public int ACTION_SECOND = 1;
        public int ACTION_THIRD = 2;

        public void onStart(String platfrom);
        public void onCancel(String platfrom,int action);
        public void onError(String platfrom,int action,Throwable t);
        public void onComplete(String platfrom,int action, Map<String, String> data);
    }
}
