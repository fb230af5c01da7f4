/*
 * Turns a part/whole pair into a rounded whole-number percentage string using the default locale's
 * number format.
 */
package com.zalroto.tools;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class NumberUtils {

    public static String formatPercent(int target,int base){
        //格式化小数
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
        //设置要保留的小数位数
        df.setMaximumFractionDigits(0);
        //设置数字的取舍方式，RoundingMode.HALF_UP表示四舍五入
        df.setRoundingMode(RoundingMode.HALF_UP);
        // The ratio is rounded half-up to zero decimals: 1 of 3 gives 33.33 and then "33", and 2
        // of 3 gives 66.67 and then "67". A base of 0 yields a non-finite double rather than an
        // exception.
        return df.format(((double)target / (double)base) * 100);
    }
}
