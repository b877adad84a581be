package cn.drabevex.android.user.address;

import android.content.Context;

import androidx.collection.ArrayMap;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.helper.IntentArgs;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;

/**
 * Each method builds its parameters from the activity's arguments, then adds its own fields and
 * userPackage. It returns the POST request without sending it; the caller observes it.
 */
public class AddressApi {

    /**
     * 添加一个新地址
     *
     * @param context     Context
     * @param addressType 地址类型
     * @param title       地址标签
     * @param name        姓名
     * @param phone       电话
     * @param province    省份
     * @param city        市
     * @param district    区县
     * @param address     地址
     * @return EasyHttpPost 实例
     */
    public static EasyHttpPost addAddress(Context context, int addressType, String title, String name, String phone, String province, String city, String district, String address) {
        ArrayMap<String, String> params = IntentArgs.getActivityArgs(context);
        // The "" + form turns a null argument into the text "null", so the field is always sent
        // and is never missing.
        params.put("addressType", "" + addressType);
        params.put("title", "" + title);
        params.put("name", "" + name);
        params.put("phone", "" + phone);
        params.put("province", "" + province);
        params.put("city", "" + city);
        params.put("district", "" + district);
        params.put("address", "" + address);
        // userPackage is added last, so it replaces any value of the same key that came from the
        // activity arguments.
        params.put("userPackage", "" + context.getString(R.string.user_package));
        return EasyHttp.post(context).url(context.getString(R.string.api_address_add)).params(params);
    }

    /**
     * 删除一个地址
     *
     * @param context   Context
     * @param addressId 地址ID
     * @return EasyHttpPost 实例
     */
    public static EasyHttpPost deleteAddress(Context context, String addressId) {
        ArrayMap<String, String> params = IntentArgs.getActivityArgs(context);
        // Only the id and the package are sent. The server decides which address to delete from
        // the id alone.
        params.put("addressId", "" + addressId);
        params.put("userPackage", "" + context.getString(R.string.user_package));
        return EasyHttp.post(context).url(context.getString(R.string.api_address_delete)).params(params);
    }

    /**
     * 获取当前登录用户的地址列表
     *
     * @param context     Context
     * @param addressType 地址类型
     * @return EasyHttpPost 实例
     */
    public static EasyHttpPost getAddressList(Context context, int addressType) {
        ArrayMap<String, String> params = IntentArgs.getActivityArgs(context);
        // The list page passes its own addressType, including its default 0, unchanged.
        params.put("addressType", "" + addressType);
        params.put("userPackage", "" + context.getString(R.string.user_package));
        return EasyHttp.post(context).url(context.getString(R.string.api_address_list)).params(params);
    }

    /**
     * 更新一个地址
     *
     * @param context   Context
     * @param addressId 地址id
     * @param title     地址标签
     * @param name      姓名
     * @param phone     电话
     * @param province  省份
     * @param city      市
     * @param district  区县
     * @param address   地址
     * @return EasyHttpPost 实例
     */
    public static EasyHttpPost updateAddress(Context context, String addressId, String title, String name, String phone, String province, String city, String district, String address) {
        ArrayMap<String, String> params = IntentArgs.getActivityArgs(context);
        params.put("addressId", "" + addressId);
        params.put("title", "" + title);
        params.put("name", "" + name);
        params.put("phone", "" + phone);
        params.put("province", "" + province);
        params.put("city", "" + city);
        params.put("district", "" + district);
        params.put("address", "" + address);
        params.put("userPackage", "" + context.getString(R.string.user_package));
        return EasyHttp.post(context).url(context.getString(R.string.api_address_update)).params(params);
    }
}
