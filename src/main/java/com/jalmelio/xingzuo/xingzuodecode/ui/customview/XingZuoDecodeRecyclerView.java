/*
 * A self-loading list of decode entries that also shows or hides an enclosing parentLayout.
 * Inflation creates the adapter and layout manager, and setConfigs attaches them. setParentLayout
 * must come before loadData or onRefresh, because both dereference the container. loadData fetches
 * the first page and replaces the rows, or hides the container when offline. loadMore requests the
 * next page by offset and appends it, showing a toast when nothing comes back. As a
 * RefreshListener, a refresh event retries loadData only while the container is hidden.
 */
package com.jalmelio.xingzuo.xingzuodecode.ui.customview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jalmelio.xingzuo.ApiConfig;
import com.jalmelio.xingzuo.R;
import com.jalmelio.xingzuo.network.ApiClient;
import com.jalmelio.xingzuo.utils.NetStatusUtils;
import com.jalmelio.xingzuo.xingzuodecode.model.POJOConstellationDecodeList;
import com.jalmelio.xingzuo.xingzuodecode.ui.adapter.XingZuoDecodeRecyclerViewAdapter;
import com.jalmelio.xingzuo.xingzuofortune.HoroscopeEvent;
import com.jalmelio.xingzuo.xingzuofortune.RefreshListener;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;

public class XingZuoDecodeRecyclerView extends RecyclerView implements RefreshListener {

    private XingZuoDecodeRecyclerViewAdapter adapter;
    private Context context;
    private LinearLayoutManager layoutManager;
    private ViewGroup parentLayout;


    public XingZuoDecodeRecyclerView(Context context) {
        super(context);
this.context = context;
    }

    public XingZuoDecodeRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These are built here, not in the constructors, so they exist only for views inflated
        // from XML. loadMore dereferences adapter, and setConfigs would otherwise attach nulls.
        adapter = new XingZuoDecodeRecyclerViewAdapter(context);
        layoutManager = new LinearLayoutManager(context);
    }

    public void setConfigs(){
        setLayoutManager(layoutManager);
        setAdapter(adapter);
        // The list takes no part in nested scrolling and cannot take focus.
        setNestedScrollingEnabled(false);
        setFocusable(false);
    }

    public void setParentLayout(ViewGroup parentLayout) {
        this.parentLayout = parentLayout;
    }

    public void loadData(){
        // When offline, no request is made and the whole container is hidden, which later lets
        // onRefresh retry.
        if (NetStatusUtils.isNetworkUnavailable(context)) {
            parentLayout.setVisibility(View.GONE);
        } else {
            ApiClient.request(ApiConfig.getConstellationDecodeUrl(), POJOConstellationDecodeList.class)
                    .subscribe(new Subscriber<POJOConstellationDecodeList>() {
                @Override
                public void onCompleted() {

                }

                // Failures are dropped: the container keeps its visibility and the rows stay as
                // they were.
                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(POJOConstellationDecodeList pojoConstellationDecodeList) {
                    handleResult(pojoConstellationDecodeList);
                }

                public void handleResult(POJOConstellationDecodeList result){
                    // Only a non-empty list shows the container and replaces the rows; a null or
                    // empty result leaves both untouched.
                    if (result != null && result.list != null && !(result.list.size() == 0)) {
                        XingZuoDecodeRecyclerView.this.parentLayout.setVisibility(View.VISIBLE);
                        XingZuoDecodeRecyclerView.this.adapter.replaceData(result.list);
                    }
                }

            });
        }
    }


    public void loadMore() {
        // Asks for the rows after those already shown and appends them.
        Map<String, String> params = new HashMap<>();
        // The offset is the number of rows held now: with 20 rows, the request carries offset
        // "20".
        params.put("offset", String.valueOf(adapter.getItemCount()));
        // Unlike loadData, no network check is made first.
        ApiClient.request(ApiConfig.getConstellationDecodeUrl(), params, POJOConstellationDecodeList.class)
                .subscribe(new Subscriber<POJOConstellationDecodeList>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(POJOConstellationDecodeList pojoConstellationDecodeList) {
                        handleResult(pojoConstellationDecodeList);
                    }

                    public void handleResult(POJOConstellationDecodeList result){
                        // A null or empty result shows the no-more-data toast; request errors in
                        // onError show nothing.
                        if (result != null && result.list != null && !(result.list.size() == 0)) {
                            XingZuoDecodeRecyclerView.this.adapter.appendData(result.list);
                        } else {
                            Toast.makeText(XingZuoDecodeRecyclerView.this.context,
                                    XingZuoDecodeRecyclerView.this.context.getResources()
                                            .getString(R.string.xingzuo_decode_no_more_data),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                });
    }

    @Override
    public void onRefresh(HoroscopeEvent event) {
        // The list reloads only while the container is hidden, as after loadData found no network;
        // a visible list is never fetched again here.
        if (parentLayout.getVisibility() == View.GONE){
            loadData();
        }
    }
}
