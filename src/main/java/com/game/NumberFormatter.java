/*
 * Turns a double into a compact label. Values below 1010 print as truncated integers. Larger ones
 * are divided by the largest power of 1000 not above them and given a suffix.
 */
package com.game;

import com.badlogic.gdx.math.MathUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class NumberFormatter {
    private static final String[] SUFFIXES = {"", "K", "M", "B", "T"};
    public static String formatNumber(double num) {
        BigDecimal bigNum = new BigDecimal(num);
        // Negative values also take this branch, so 999.9 gives "999" and -5000.7 gives "-5000".
        // NaN or infinity throws from the BigDecimal constructor.
        if (bigNum.compareTo(new BigDecimal("1010")) < 0) {
            return bigNum.toBigInteger().toString();
        }

        int exp = 0;
        // Below Float.MAX_VALUE the float logarithm is enough
        // Beyond it, count the remaining powers of 1000 with BigDecimal
        if (bigNum.compareTo(new BigDecimal(Float.MAX_VALUE)) < 0)
            exp = (int)MathUtils.log(1000f, bigNum.floatValue());
        else {
            BigDecimal remaining = bigNum.divide(BigDecimal.valueOf(Float.MAX_VALUE).multiply(new BigDecimal("1000")), MathContext.DECIMAL32);
            while (remaining.compareTo(BigDecimal.ONE) >= 0) {
                remaining = remaining.divide(BigDecimal.valueOf(1000), MathContext.DECIMAL32);
                exp++;
            }
            exp += 13;
        }
        bigNum = bigNum.divide(new BigDecimal("1000").pow(exp), MathContext.DECIMAL32);

        // Look up the appropriate suffix
        // Past the named suffixes, use two letters: AA, AB, ...
        String suffix = exp < SUFFIXES.length ? SUFFIXES[exp] :
                "" + (char)('A' + (exp - SUFFIXES.length) / 26)
                        + (char)('A' + (exp - SUFFIXES.length) % 26);

        // Half-even rounding followed by stripping zeros turns 1.50 into "1.5".
        return bigNum.setScale(2, RoundingMode.HALF_EVEN).stripTrailingZeros().toPlainString() + suffix;
    }
}
