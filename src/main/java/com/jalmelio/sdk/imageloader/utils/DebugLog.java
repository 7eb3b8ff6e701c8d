/*
 * Adds warning and exception logging to LogUtils, under the same inherited tag.
 */
package com.jalmelio.sdk.imageloader.utils;

import android.util.Log;

/**
 * 图片缓存日志，log同LogUtils
 */
public class DebugLog extends LogUtils {

    public static void logWarning(String msg) {
        Log.w(TAG, msg);
    }

    public static void logException(Exception e) {
        logError(e);
    }
}
