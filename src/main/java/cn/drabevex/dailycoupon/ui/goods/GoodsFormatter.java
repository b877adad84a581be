/*
 * Turns a goods item's price, coupon value and coupon condition into display strings. Every number
 * goes through PriceFormatter, so all amounts share its rounding.
 */
package cn.drabevex.dailycoupon.ui.goods;

/**
 * Texts about a goods item's price and coupon, as PriceFormatter writes amounts (no currency
 * sign): the price, the price after the coupon and the coupon's terms.
 */
public class GoodsFormatter {
    public static String formatPrice(Goods goods) {
        return PriceFormatter.format(goods.getPrice());
    }

    /** The price less the coupon, never below 0; the price itself when there is no coupon. */
    public static String formatCouponPrice(Goods goods) {
        if (goods.getCouponValue() <= 0) {
            return formatPrice(goods);
        }
        // Clamping keeps a coupon worth more than the price from showing a negative amount, e.g.
        // price 5 with coupon 10 gives "0".
        return PriceFormatter.format(Math.max(0, goods.getPrice() - goods.getCouponValue()));
    }

    /** "满99元减10元", or "10元无门槛" for a coupon without a minimum. */
    public static String formatCouponInfo(Goods goods) {
        if (goods.getCouponCondition() > 0) {
            return "满" + PriceFormatter.format(goods.getCouponCondition()) + "元减" + PriceFormatter.format(goods.getCouponValue()) + "元";
        }
        return PriceFormatter.format(goods.getCouponValue()) + "元无门槛";
    }
}
