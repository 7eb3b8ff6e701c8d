/*
 * Shows the splash layout and finishes itself two seconds later, revealing the activity beneath.
 */
package com.jalmelio.xingzuo.xingzuofortune.ui.activity;

import android.os.Bundle;
import android.os.Handler;

import com.jalmelio.xingzuo.R;

/**
 * 欢迎页面，显示片刻后关闭，露出MainActivity
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The Handler uses the main looper, so finish() runs on the UI thread once 2000 ms have
        // passed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }
}
