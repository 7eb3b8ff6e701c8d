/*
 * Holds one page's data and two refresh targets handed in by setters, then inflates the content
 * layout, gives it the data and registers itself on its no-network area. A tap there asks both the
 * fortune refresh listener and the article list to reload, passing null to each, and either target
 * may be absent.
 */
package com.jalmelio.xingzuo.xingzuofortune.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalmelio.xingzuo.R;
import com.jalmelio.xingzuo.xingzuodecode.ui.customview.XingZuoDecodeRecyclerView;
import com.jalmelio.xingzuo.xingzuofortune.RefreshListener;
import com.jalmelio.xingzuo.xingzuofortune.model.POJOHoroscopeDetailData;
import com.jalmelio.xingzuo.xingzuofortune.ui.customview.XingZuoFortuneContentLayout;

/**
 * 星座运势的一页；无数据时显示无网络布局，点击后刷新
 */
public class XingZuoFortuneContentFragment extends Fragment implements View.OnClickListener {

    private RefreshListener refreshListener;
    private XingZuoDecodeRecyclerView decodeRecyclerView;
    /**
     * Read once in onCreateView, so setData must come before the view is created to show on this
     * page.
     */
    private POJOHoroscopeDetailData data;

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setDecodeRecyclerView(XingZuoDecodeRecyclerView decodeRecyclerView) {
        this.decodeRecyclerView = decodeRecyclerView;
    }

    public void setData(POJOHoroscopeDetailData data) {
        this.data = data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        XingZuoFortuneContentLayout contentLayout = (XingZuoFortuneContentLayout) inflater
                .inflate(R.layout.xingzuo_fortune_content_fragment, container, false);
        // The stored value is passed as is, null included, and the layout decides what to show for
        // it.
        contentLayout.setData(data);
        // Only the no-network area gets this listener, so onClick serves just that view and
        // ignores its argument.
        contentLayout.findViewById(R.id.xingzuo_fortune_no_network_layout).setOnClickListener(this);
        return contentLayout;
    }

    @Override
    public void onClick(View v) {
        // 点击无网络布局：重新加载运势与星座解读
        if (refreshListener != null) {
            // Each target is checked for null on its own, so a page wired to only one of them
            // still reloads that one.
            refreshListener.onRefresh(null);
        }
        if (decodeRecyclerView != null) {
            decodeRecyclerView.onRefresh(null);
        }
    }
}
