/*
 * Callback that delivers a chosen sign's name and its index, where -1 means no sign.
 */
package com.jalmelio.xingzuo.xingzuofortune;

/**
 * 选择星座的接口
 */

public interface XingZuoSelectListener {

    void onXingZuoSelected(String xingZuo, int index);
}
