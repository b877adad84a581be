/*
 * Builds, without sending, the area-list POST for one parent area; any id of zero or below is sent
 * as "0", and the request carries a cache time of 60 * 60 * 24.
 */
package cn.drabevex.android.choosearea;

import android.content.Context;

import androidx.collection.ArrayMap;

import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;
import cn.drabevex.easyandroid.helper.IntentArgs;

public class AreaApi {
    public static EasyHttpPost getAreaList(Context context, int parentid) {
        ArrayMap<String, String> params = IntentArgs.getActivityArgs(context);
        params.put("parentId", parentid > 0 ? parentid + "" : "0");
        return EasyHttp.post(context).url("/api/common/arealist").params(params).cacheTime(60 * 60 * 24);
    }
}
