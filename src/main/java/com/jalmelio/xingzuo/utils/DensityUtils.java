/*
 * Converts dp to pixels with the app's display density, rounding by adding 0.5 before truncation.
 */
package com.jalmelio.xingzuo.utils;

import com.jalmelio.xingzuo.MyApplication;

/**
 * dp转px
 */
public class DensityUtils {

    public static int dp2px(float dp) {
        return (int) (dp * MyApplication.getInstance().getResources().getDisplayMetrics().density + 0.5f);
    }
}
