/*
 * Common parent of the item layouts, giving the adapter one type to bind through setViewData. The
 * base version only stores the entry in data; the shown subclasses override it and keep the entry
 * in their own item field.
 */
package com.jalmelio.xingzuo.xingzuodecode.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.jalmelio.xingzuo.xingzuodecode.model.POJOConstellationDecodeItem;

public class XingZuoDecodeItemBaseLayout extends RelativeLayout  {
    protected POJOConstellationDecodeItem data;

    public XingZuoDecodeItemBaseLayout(Context context) {
        super(context);
    }

    public XingZuoDecodeItemBaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewData(POJOConstellationDecodeItem data) {
        this.data = data;
    }
}
