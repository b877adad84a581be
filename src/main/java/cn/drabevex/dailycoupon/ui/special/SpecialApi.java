/*
 * Builds the two POST requests behind the special-offer screens. Each one starts from the argument
 * map that IntentArgs reads for the context's activity and adds paging and filter fields as
 * strings. It then returns the configured EasyHttpPost for the caller to observe and subscribe to.
 */
package cn.drabevex.dailycoupon.ui.special;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import cn.drabevex.easyandroid.helper.IntentArgs;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;

public class SpecialApi {
    public static EasyHttpPost getSpecialList(Context context, int count, int page) {
        ArrayMap<String, String> args = IntentArgs.getActivityArgs(context);
        args.put("count", count + "");
        // A page below 1 is clamped to "1", so page 0 or -3 both ask for the first page.
        args.put("page", page < 1 ? "1" : page + "");
        return EasyHttp.post(context).url("/api/daogouGoods/specialList")
                .params(args);
    }

    public static EasyHttpPost getSpecialGoods(Context context, String type, String sort, String specialId,String specialTab, int count, int page) {
        ArrayMap<String, String> args = IntentArgs.getActivityArgs(context);
        // hasCoupon is "1" only when type equals "coupon" exactly; TextUtils.equals treats null as
        // unequal, so a null or any other type gives "0".
        args.put("hasCoupon", TextUtils.equals(type, "coupon") ? "1" : "0");
        // Appending "" turns a null argument into the text "null" rather than leaving the field
        // out.
        args.put("goodsType", type + "");
        args.put("sortType", sort + "");
        args.put("specialId", specialId + "");
        args.put("specialTab", specialTab + "");
        args.put("count", count + "");
        args.put("page", page < 1 ? "1" : page + "");
        return EasyHttp.post(context).url("/api/daogouGoods/specialGoodsList")
                .params(args);
    }

}
