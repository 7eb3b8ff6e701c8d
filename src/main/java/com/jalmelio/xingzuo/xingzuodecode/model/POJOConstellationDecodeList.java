/*
 * Response type the decode requests are parsed into; list may be null or empty.
 */
package com.jalmelio.xingzuo.xingzuodecode.model;

import java.util.List;

public class POJOConstellationDecodeList {

    public List<POJOConstellationDecodeItem> list;
}
