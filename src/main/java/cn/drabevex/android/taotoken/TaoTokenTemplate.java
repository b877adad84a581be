/*
 * Formats a shareable goods text from one of four localized templates. The choice depends on
 * whether a token string is present and whether the goods has a positive coupon value. It returns
 * "" when context or goods is null.
 */
package cn.drabevex.android.taotoken;

import android.content.Context;
import android.text.TextUtils;

import cn.drabevex.dailycoupon.ui.goods.Goods;
import cn.drabevex.dailycoupon.ui.goods.GoodsFormatter;
import cn.drabevex.easyandroid.helper.LocalizedStrings;

public class TaoTokenTemplate {
    public static String formatTemplate(Context context, Goods goods, String tkl){
        if(context == null){
            return "";
        }
        if(goods == null){
            return "";
        }
        // Example: tkl "abc" with coupon value 0 uses taotoken_template_info2 with name, price and
        // "abc"; an empty tkl with coupon 5 uses info3 with coupon info, name, price and coupon
        // price.
        if(!TextUtils.isEmpty(tkl)){
            if (goods.getCouponValue() > 0) {
                // The argument order must match the placeholders in each template string.
                return String.format(LocalizedStrings.getLocalizedString(context, "taotoken_template_info1"), GoodsFormatter.formatCouponInfo(goods), goods.getGoodsName(), GoodsFormatter.formatPrice(goods), GoodsFormatter.formatCouponPrice(goods), tkl);
            } else {
                return String.format(LocalizedStrings.getLocalizedString(context, "taotoken_template_info2"), goods.getGoodsName(), GoodsFormatter.formatPrice(goods), tkl);
            }
        } else {
            if (goods.getCouponValue() > 0) {
                return String.format(LocalizedStrings.getLocalizedString(context, "taotoken_template_info3"), GoodsFormatter.formatCouponInfo(goods), goods.getGoodsName(), GoodsFormatter.formatPrice(goods), GoodsFormatter.formatCouponPrice(goods));
            } else {
                return String.format(LocalizedStrings.getLocalizedString(context, "taotoken_template_info4"), goods.getGoodsName(), GoodsFormatter.formatPrice(goods));
            }
        }
    }
}
