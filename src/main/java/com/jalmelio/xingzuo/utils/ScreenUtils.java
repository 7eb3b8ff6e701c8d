/*
 * Reports the display's pixel width and height from the application's display metrics, read again
 * on each call.
 */
package com.jalmelio.xingzuo.utils;

import com.jalmelio.xingzuo.MyApplication;

/**
 * 屏幕尺寸（px）
 */
public class ScreenUtils {

    public static int getScreenWidth() {
        return MyApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return MyApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
    }
}
