package com.jalmelio.sdk.imageloader.utils;

import android.util.Log;

/**
 * 图片缓存日志
 */
public class DebugLog {
    private static final String TAG = "ImageCache";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void logWarning(String msg) {
        Log.w(TAG, msg);
    }

    public static void logException(Exception e) {
        Log.e(TAG, "", e);
    }
}
