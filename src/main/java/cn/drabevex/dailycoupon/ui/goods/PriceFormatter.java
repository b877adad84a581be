/*
 * Formats a double amount as a bare number string for display.
 */
package cn.drabevex.dailycoupon.ui.goods;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Prices as shown after the currency sign: at most two decimals, rounded half up, with trailing
 * zeros dropped, e.g. 12.0 gives "12", 9.9 gives "9.9" and 0.125 gives "0.13".
 */
public class PriceFormatter {
    public static String format(double price) {
        // toPlainString matters here: stripTrailingZeros turns 100.00 into 1E+2, which
        // toPlainString writes back as "100".
        return BigDecimal.valueOf(price).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
