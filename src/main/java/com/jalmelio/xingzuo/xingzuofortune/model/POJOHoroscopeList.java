package com.jalmelio.xingzuo.xingzuofortune.model;

import java.util.List;

/**
 * json bean of root
 */

public class POJOHoroscopeList {
    /**
     * One entry per pager tab, in this order; each entry's name becomes the tab title.
     */
    public List<POJOHoroscopeDetailData> list;
}
