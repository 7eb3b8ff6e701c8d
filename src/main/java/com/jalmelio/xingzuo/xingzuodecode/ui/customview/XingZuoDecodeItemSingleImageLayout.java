/*
 * Item view for entries with images. It shows the summary, or the title when the summary is empty,
 * next to the first image, which is loaded from the network with round corners. A tap opens the
 * entry's link in WebViewActivity. Child views are looked up once in onFinishInflate, so the view
 * works only when inflated from a layout that holds both ids.
 */
package com.jalmelio.xingzuo.xingzuodecode.ui.customview;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jalmelio.sdk.imageloader.CacheConfig;
import com.jalmelio.sdk.imageloader.RecyclingImageView;
import com.jalmelio.xingzuo.R;
import com.jalmelio.xingzuo.utils.DensityUtils;
import com.jalmelio.xingzuo.xingzuodecode.WebViewActivity;
import com.jalmelio.xingzuo.xingzuodecode.model.POJOConstellationDecodeItem;
import com.jalmelio.xingzuo.xingzuodecode.model.POJOImageListItem;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class XingZuoDecodeItemSingleImageLayout extends XingZuoDecodeItemBaseLayout implements View.OnClickListener {

    private Context context;
    private TextView descView;
    private RecyclingImageView imageView;
    /**
     * This is the entry last bound; onClick reads its link, so a tap needs an earlier setViewData.
     */
    private POJOConstellationDecodeItem item;

    public XingZuoDecodeItemSingleImageLayout(Context context) {

        super(context);
        this.context = context;
    }

    public XingZuoDecodeItemSingleImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        descView = (TextView) findViewById(R.id.item_single_img_desc);
        imageView = (RecyclingImageView) findViewById(R.id.item_single_img_view);
        // The whole row is the click target.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String url = item.link;
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("skip_url", url);
        context.startActivity(intent);
        // An analytics event is recorded after the page is started; the text-only layout records
        // none.
        MobclickAgent.onEvent(context, "Information_Click_ZJ");
    }

    @Override
    public void setViewData(POJOConstellationDecodeItem data) {
        imageView.setRoundPixels(DensityUtils.dp2px(6.0F));
        this.item = data;
        String summary = this.item.summary;
        // A null or empty summary falls back to title: with summary "" and title "Aries week", the
        // row shows "Aries week".
        String desc = TextUtils.isEmpty(summary) ? this.item.title : summary;
        descView.setText(desc);
        List<POJOImageListItem> images = this.item.images;

        // The adapter sends only entries with images here. Without images, the recycled image view
        // would keep whatever it showed last.
        if (images != null && images.size() > 0) {
            POJOImageListItem imageListItem = images.get(0);
            String url = imageListItem.url;
            imageView.setImageUrl(url, CacheConfig.LoadType.NET, CacheConfig.ShowType.ROUND_CORNER);
        }
    }
}
