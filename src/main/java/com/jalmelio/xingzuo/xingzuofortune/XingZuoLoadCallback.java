package com.jalmelio.xingzuo.xingzuofortune;

/**
 * 加载回调
 */

public interface XingZuoLoadCallback {

    // 加载开始
    void onLoadStart();

    // 加载结束
    void onLoadEnd();
}
