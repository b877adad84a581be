/*
 * Builds, without sending, a signed, encrypted and uncached POST that asks the server to create a
 * Tao token for an item and its URL.
 */
package cn.drabevex.android.taotoken;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import cn.drabevex.easyandroid.helper.IntentArgs;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;

public class TaoTokenRequests {

    public static EasyHttpPost createTaoTokenRequest(Context context, String itemId, String url) {
        ArrayMap params = IntentArgs.getActivityArgs(context);
        // A null or empty itemId is sent as an empty string.
        params.put("itemId", TextUtils.isEmpty(itemId) ? "" : itemId);
        // Concatenation turns a null url into the text "null".
        params.put("originalUrl", url + "");
        return EasyHttp.post(context).url("/api/daogouCommon/createTaoToken").params(params).cacheTime(0).sign(true).timestamp(true).nonce(true).encrypt(true);
    }
}
