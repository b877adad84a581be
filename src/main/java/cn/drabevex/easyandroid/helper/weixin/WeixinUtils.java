/*
 * Opens a Weixin mini program page through the Weixin open SDK. The app id and mini program id are
 * read from app strings on every call.
 */
package cn.drabevex.easyandroid.helper.weixin;

import android.content.Context;

import cn.drabevex.easyandroid.helper.LocalizedStrings;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信工具类
 */
public class WeixinUtils {

    /**
     * Opens a page of the app's Weixin mini program (release version) in Weixin. The app id is the
     * "social_weixin_appid" string and the mini program the "social_weixin_miniapp_ghid" one; path
     * is the page path with its query, e.g. "pages/index/index?a=1".
     */
    public static void launchWeixinWeb(Context context, String path) {
        // A new API object is created on every call, using the app id.
        IWXAPI api = WXAPIFactory.createWXAPI(context, LocalizedStrings.getLocalizedString(context, "social_weixin_appid"));
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = LocalizedStrings.getLocalizedString(context, "social_weixin_miniapp_ghid");
        req.path = path;
        // The release type opens the published mini program, not a development or trial build.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        // sendReq hands the request to the installed Weixin app.
        api.sendReq(req);
    }
}
