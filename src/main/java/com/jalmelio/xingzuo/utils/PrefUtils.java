/*
 * Reads and writes single values in one private SharedPreferences file named by a constant, opened
 * through the app instance on every call.
 */
package com.jalmelio.xingzuo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalmelio.xingzuo.MyApplication;

/**
 * 保存用户选择；未保存的字符串为空，未保存的数字为-1
 */
public class PrefUtils {

    private static SharedPreferences getPrefs() {
        return MyApplication.getInstance().getSharedPreferences("xingzuo", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return getPrefs().getString(key, "");
    }

    public static void putString(String key, String value) {
        // apply() writes to disk in the background, but reads made afterwards in this process
        // already see the new value.
        getPrefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key) {
        return getPrefs().getInt(key, -1);
    }

    public static void putInt(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }
}
