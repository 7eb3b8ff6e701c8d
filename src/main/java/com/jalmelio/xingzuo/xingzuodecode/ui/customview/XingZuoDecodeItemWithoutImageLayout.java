/*
 * Text-only item view: shows an entry's summary, or its title when the summary is empty, and opens
 * the entry's link in WebViewActivity on tap. The text view is found in onFinishInflate, so the
 * view must be inflated from a layout that contains it. setViewData stores the entry that the
 * click handler later reads.
 */
package com.jalmelio.xingzuo.xingzuodecode.ui.customview;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jalmelio.xingzuo.R;
import com.jalmelio.xingzuo.xingzuodecode.WebViewActivity;
import com.jalmelio.xingzuo.xingzuodecode.model.POJOConstellationDecodeItem;

public class XingZuoDecodeItemWithoutImageLayout extends XingZuoDecodeItemBaseLayout
        implements View.OnClickListener {
    private Context context;
    private TextView descView;
    private POJOConstellationDecodeItem item;

    public XingZuoDecodeItemWithoutImageLayout(Context context) {
        super(context);
        this.context = context;
    }

    public XingZuoDecodeItemWithoutImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        descView = (TextView) findViewById(R.id.item_without_img_desc);
        // A click anywhere on the row opens the link.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String url = item.link;
        Intent intent = new Intent(context, WebViewActivity.class);
        // This is the key WebViewActivity reads; it gets the link exactly as the entry holds it.
        intent.putExtra("skip_url", url);
        context.startActivity(intent);
    }

    @Override
    public void setViewData(POJOConstellationDecodeItem data) {
        this.item = data;
        String summary = this.item.summary;
        // The fallback works as in the single-image layout: an empty or null summary shows the
        // title instead.
        String desc = TextUtils.isEmpty(summary) ? this.item.title : summary;
        descView.setText(desc);
    }
}
