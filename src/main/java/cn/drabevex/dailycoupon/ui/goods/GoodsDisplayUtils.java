/*
 * Builds each text of a goods card from one Goods item: the tip, the three tags, the price label,
 * the price and the coupon amount. Each method reads the item on its own, so callers can fetch the
 * parts in any order. The price and the coupon amount come from GoodsFormatter and PriceFormatter
 * as bare numbers, so the label from getDescription has to supply the currency sign.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.content.Context;
import android.text.TextUtils;

import cn.drabevex.android.R;

/**
 * The parts of a goods card: a tip over the image, tags before the name (market type, coupon,
 * video), the price label, the price and the coupon amount. A part that doesn't apply is "".
 */
public class GoodsDisplayUtils {
    /** Coupons left, e.g. "券剩120张"; "" when none are counted. */
    public static String getTips(Context context, Goods goods) {
        return goods.getCouponRemainedQty() > 0 ? context.getString(R.string.goods_display_tips_coupon_remained, goods.getCouponRemainedQty()) : "";
    }

    /** The market type as a tag, e.g. "[天猫]". */
    public static String getTitle(Context context, Goods goods) {
        return TextUtils.isEmpty(goods.getItemMarketType()) ? "" : context.getString(R.string.goods_display_tag, goods.getItemMarketType());
    }

    /** "[券]" for goods with a coupon. */
    public static String getTitleSuffix(Context context, Goods goods) {
        return goods.getCouponValue() > 0 ? context.getString(R.string.goods_display_tag, context.getString(R.string.goods_display_tag_coupon)) : "";
    }

    /** "[视频]" for goods with a video. */
    public static String getTitlePrefix(Context context, Goods goods) {
        return TextUtils.isEmpty(goods.getVideoUrl()) ? "" : context.getString(R.string.goods_display_tag, context.getString(R.string.goods_display_tag_video));
    }

    /** The label before the price: "券后￥" with a coupon, else "￥". */
    public static String getDescription(Context context, Goods goods) {
        // Uses the same couponValue > 0 test as getTitleSuffix and
        // GoodsFormatter.formatCouponPrice, so the label, the coupon tag and the discounted price
        // always agree.
        return context.getString(goods.getCouponValue() > 0 ? R.string.goods_display_price_after_coupon : R.string.goods_display_price);
    }

    public static String getPriceText(Goods goods) {
        return GoodsFormatter.formatCouponPrice(goods);
    }

    public static String getCouponAmount(Goods goods) {
        return PriceFormatter.format(goods.getCouponValue());
    }
}
