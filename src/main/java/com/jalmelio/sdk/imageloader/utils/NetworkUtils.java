/*
 * Answers device questions for the image loader: whether a network is connected, how much space is
 * free on a path's partition, and whether Bitmap.getByteCount exists.
 */
package com.jalmelio.sdk.imageloader.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.File;

/**
 * 网络与系统能力的判断
 */
public class NetworkUtils {

    /** 是否有已连接的网络 */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null active network, meaning no connection at all, counts as unavailable, just like
        // one that exists but is not connected.
        return info != null && info.isConnected();
    }

    /** 目录所在分区的可用字节数 */
    public static long getUsableSpace(File path) {
        return path.getUsableSpace();
    }

    /** Bitmap.getByteCount 之前的系统只能按行字节计算大小 */
    public static boolean prefersRowBytes() {
        // Exactly the negation of supportsByteCount, so the two never agree.
        return !supportsByteCount();
    }

    public static boolean supportsByteCount() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }
}
