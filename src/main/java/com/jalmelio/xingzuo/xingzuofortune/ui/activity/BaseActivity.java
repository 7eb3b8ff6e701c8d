package com.jalmelio.xingzuo.xingzuofortune.ui.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * 父类Activity
 */

public abstract class BaseActivity extends AppCompatActivity {

}
