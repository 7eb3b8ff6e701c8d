/*
 * Keeps the running Application in a static field from onCreate on; getInstance returns null
 * before onCreate runs.
 */
package com.jalmelio.xingzuo;

import android.app.Application;

/**
 * 应用入口，供工具类取得Context
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }
}
