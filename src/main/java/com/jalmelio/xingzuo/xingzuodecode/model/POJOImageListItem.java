/*
 * One image of an entry. Only url is read, and only for the first image; toString prints all four
 * fields.
 */
package com.jalmelio.xingzuo.xingzuodecode.model;

public class POJOImageListItem {
    public String url;
    public int width;
    public int height;
    public int gifStatus;

    @Override
    public String toString() {
        return "POJOImageListItem{" +
                "url='" + url + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", gifStatus=" + gifStatus +
                '}';
    }
}
