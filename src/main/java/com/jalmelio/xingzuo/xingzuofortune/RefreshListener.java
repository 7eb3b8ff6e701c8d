/*
 * Callback a page uses to ask its owner to reload horoscope data.
 */
package com.jalmelio.xingzuo.xingzuofortune;

/**
 * 触发刷新接口
 */

public interface RefreshListener {

    void onRefresh(HoroscopeEvent event);
}
