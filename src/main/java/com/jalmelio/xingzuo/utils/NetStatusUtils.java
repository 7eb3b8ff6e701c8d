/*
 * Inverts the image SDK's connectivity check, so a missing active network reads as unavailable.
 */
package com.jalmelio.xingzuo.utils;

import android.content.Context;

import com.jalmelio.sdk.imageloader.utils.NetworkUtils;

/**
 * 网络状态
 */
public class NetStatusUtils {

    public static boolean isNetworkUnavailable(Context context) {
        return !NetworkUtils.isNetworkAvailable(context);
    }
}
