/*
 * Multiplies two decimal strings exactly with BigDecimal: "1.5" and "0.20" give "0.300"; malformed
 * input throws NumberFormatException.
 */
package com.dralevo.live.util;

import java.math.BigDecimal;

public class DecimalUtils {

    public static String multiply2(String multiplicand, String multiplier) {
        BigDecimal left = new BigDecimal(multiplicand);

        BigDecimal right = new BigDecimal(multiplier);
        BigDecimal result = left.multiply(right);


        return result.toString();
    }
}
