/*
 * Data holder for one decode entry. The item layouts show its summary or title and its first
 * image, and open its link on tap; toString prints all five fields.
 */
package com.jalmelio.xingzuo.xingzuodecode.model;

import java.util.List;

public class POJOConstellationDecodeItem {
    public long msgId;
    public String title;
    public String summary;
    public List<POJOImageListItem> images;
    public String link;

    @Override
    public String toString() {
        return "POJOConstellationDecodeItem{" +
                "msgId=" + msgId +
                ", title='" + title + '\'' +
                ", summary='" + summary + '\'' +
                ", images=" + images +
                ", link='" + link + '\'' +
                '}';
    }
}
