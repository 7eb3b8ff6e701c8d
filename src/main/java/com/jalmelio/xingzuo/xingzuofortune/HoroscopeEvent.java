package com.jalmelio.xingzuo.xingzuofortune;

/**
 * Fortune 刷新 数据变更事件
 */

public interface HoroscopeEvent {
}
