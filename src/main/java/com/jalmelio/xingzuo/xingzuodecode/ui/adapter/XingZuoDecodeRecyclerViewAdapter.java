/*
 * Feeds decode entries to a RecyclerView and picks one of two item layouts by whether an entry has
 * images. The entries live in a private list: replaceData overwrites it, appendData extends it,
 * and each then sends the matching change notification. Binding hands each entry to the item
 * view's setViewData, so each inflated layout's root must be an XingZuoDecodeItemBaseLayout or the
 * cast fails.
 */
package com.jalmelio.xingzuo.xingzuodecode.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalmelio.xingzuo.R;
import com.jalmelio.xingzuo.xingzuodecode.model.POJOConstellationDecodeItem;
import com.jalmelio.xingzuo.xingzuodecode.model.POJOImageListItem;
import com.jalmelio.xingzuo.xingzuodecode.ui.customview.XingZuoDecodeItemBaseLayout;

import java.util.ArrayList;
import java.util.List;

public class XingZuoDecodeRecyclerViewAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // item布局的类型.
    // 0: 星座运势 item 无图文
    // 1: 星座运势 item 单图文
    private static final int ITEM_LAYOUT_WITHOUT_IMAGE = 0;
    private static final int ITEM_LAYOUT_WITH_SINGLE_IMAGE = 1;

    /**
     * The adapter owns this list: callers' entries are copied in by addAll, and their list objects
     * are never kept.
     */
    private List<POJOConstellationDecodeItem> items;
    private Context context;

    public XingZuoDecodeRecyclerViewAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        // viewType comes from getItemViewType, so only the two layout constants arrive here.
        switch (viewType) {
            case ITEM_LAYOUT_WITHOUT_IMAGE:
                itemView = LayoutInflater.from(context).inflate(R.layout.xingzuo_fortune_decode_recyclerview_item_layout,
                        parent, false);
                break;
            case ITEM_LAYOUT_WITH_SINGLE_IMAGE:
                itemView = LayoutInflater.from(context).inflate(R.layout.xingzuo_fortune_decode_recyclerview_item_img_layout,
                        parent, false);
                break;
         default:
                break;
        }
        return new DecodeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever creates DecodeViewHolder, so this check always passes.
        if (holder instanceof DecodeViewHolder) {
            POJOConstellationDecodeItem item = items.get(position);
            XingZuoDecodeItemBaseLayout itemView = (XingZuoDecodeItemBaseLayout) holder.itemView;
            itemView.setViewData(item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        POJOConstellationDecodeItem item = items.get(position);
        List<POJOImageListItem> images = item.images;
        // Any non-empty image list picks the single-image layout. An entry with three images still
        // gets it and shows only the first; a null or empty list gets the text-only layout.
        if (images != null && images.size() > 0) {
            return ITEM_LAYOUT_WITH_SINGLE_IMAGE;
        } else {
            return ITEM_LAYOUT_WITHOUT_IMAGE;
        }
    }

    public void replaceData(List<POJOConstellationDecodeItem> items) {
        // Clearing and then copying replaces every row. A full refresh is needed because positions
        // and view types may all change.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void appendData(List<POJOConstellationDecodeItem> items) {
        // The size is read before adding, so the insert range starts at the first new row. With 10
        // rows and 5 new, rows 10 to 14 are announced.
        int originSize = this.items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(originSize, items.size());
    }


    class DecodeViewHolder extends RecyclerView.ViewHolder {

        public DecodeViewHolder(View itemView) {
            super(itemView);
        }
    }
}
