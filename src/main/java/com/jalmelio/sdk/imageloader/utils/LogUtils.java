/*
 * Static wrappers over android.util.Log at debug, verbose and error levels, all under one tag that
 * DebugLog reuses.
 */
package com.jalmelio.sdk.imageloader.utils;

import android.util.Log;

/**
 * 图片加载日志
 */
public class LogUtils {
    static final String TAG = "ImageLoader";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void trace(String msg) {
        Log.v(TAG, msg);
    }

    public static void logError(Throwable e) {
        Log.e(TAG, "", e);
    }
}
