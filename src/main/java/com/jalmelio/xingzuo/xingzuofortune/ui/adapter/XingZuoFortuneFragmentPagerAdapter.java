/*
 * Backs a ViewPager of fortune pages for one sign. Until data arrives it reports four placeholder
 * pages titled from a string array. After loadHoroscope succeeds, it shows one page per returned
 * entry, titled by the entry name. Each fragment gets this adapter as its refresh listener, so
 * onRefresh re-reads the saved sign name and reloads. Every load path clears or replaces the list
 * and then calls notifyDataSetChanged, and POSITION_NONE plus content-based item ids make the
 * pages rebuild with the new data.
 */
package com.jalmelio.xingzuo.xingzuofortune.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;

import com.jalmelio.xingzuo.ApiConfig;
import com.jalmelio.xingzuo.MyApplication;
import com.jalmelio.xingzuo.R;
import com.jalmelio.xingzuo.network.ApiClient;
import com.jalmelio.xingzuo.utils.NetStatusUtils;
import com.jalmelio.xingzuo.utils.PrefUtils;
import com.jalmelio.xingzuo.xingzuodecode.ui.customview.XingZuoDecodeRecyclerView;
import com.jalmelio.xingzuo.xingzuofortune.HoroscopeEvent;
import com.jalmelio.xingzuo.xingzuofortune.RefreshListener;
import com.jalmelio.xingzuo.xingzuofortune.model.POJOHoroscopeDetailData;
import com.jalmelio.xingzuo.xingzuofortune.model.POJOHoroscopeList;
import com.jalmelio.xingzuo.xingzuofortune.ui.fragment.XingZuoFortuneContentFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

/**
 * 星座运势适配器
 */

public class XingZuoFortuneFragmentPagerAdapter extends FragmentPagerAdapter implements RefreshListener {

    /**
     * Placeholder titles indexed while the list is empty, so the array needs at least four entries
     * to cover getCount.
     */
    private String[] tabTitles;
    /**
     * Entries from the latest successful load; emptied on a missing name, no network, or a request
     * error.
     */
    private List<POJOHoroscopeDetailData> horoscopeList = new ArrayList<>();

    /**
     * Passed to each fragment when it is created, so set it before getItem runs.
     */
    private XingZuoDecodeRecyclerView decodeRecyclerView;

    public XingZuoFortuneFragmentPagerAdapter(FragmentManager fm) {
        super(fm);

        tabTitles = MyApplication.getInstance().getResources().getStringArray(R.array.xingzuo_fortune_tab_title);
    }

    @Override
    public Fragment getItem(int position) {
        XingZuoFortuneContentFragment fragment = new XingZuoFortuneContentFragment();
        fragment.setRefreshListener(this);
        fragment.setDecodeRecyclerView(decodeRecyclerView);
        // With no data, the fragment is created without calling setData.
        if (horoscopeList.size() > 0) {
            fragment.setData(horoscopeList.get(position));
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Four placeholder pages when empty, e.g. after a failed request; otherwise one page per
        // entry.
        return horoscopeList.size() == 0 ? 4 : horoscopeList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return horoscopeList.size() == 0 ? tabTitles[position] : horoscopeList.get(position).name;
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter tags cached fragments by this id. Hashing the XZYS text gives a new
        // id when the content changes, so getItem builds a fresh fragment instead of reusing the
        // cached one.
        return horoscopeList.size() > 0 ? horoscopeList.get(position).XZYS.hashCode() : super.getItemId(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every existing page as gone on notifyDataSetChanged, so all pages are rebuilt.
        return POSITION_NONE;
    }

    public void setDecodeRecyclerView(XingZuoDecodeRecyclerView decodeRecyclerView) {
        this.decodeRecyclerView = decodeRecyclerView;
    }

    public void loadHoroscope(String xingzuo) {
        // A missing sign name or no network both fall back to the empty placeholder state without
        // sending a request.
        if (TextUtils.isEmpty(xingzuo) || NetStatusUtils.isNetworkUnavailable(MyApplication.getInstance())) {
            horoscopeList.clear();
            notifyDataSetChanged();
            return;
        }

        Map<String, String> params = new HashMap<>();
        // The request carries the sign name and a fixed from=app.
        params.put("starName", xingzuo);
        params.put("from", "app");

        ApiClient.request(ApiConfig.getHoroscopeUrl(), params, POJOHoroscopeList.class)
                .subscribe(new Subscriber<POJOHoroscopeList>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request also resets to the placeholder pages.
                        horoscopeList.clear();
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onNext(POJOHoroscopeList result) {
                        onHoroscopeLoaded(result);
                    }

                    // The parameter shadows the field, so the qualified this is needed to reach
                    // the adapter's list.
                    public void onHoroscopeLoaded(POJOHoroscopeList horoscopeList) {
                        if (horoscopeList != null) {
                            // Clear followed by addAll replaces the contents but keeps the same
                            // list object.
                            XingZuoFortuneFragmentPagerAdapter.this.horoscopeList.clear();
                            XingZuoFortuneFragmentPagerAdapter.this.horoscopeList.addAll(horoscopeList.list);
                            notifyDataSetChanged();
                        }
                    }
                });

    }

    @Override
    public void onRefresh(HoroscopeEvent event) {
        // Prefers the selected sign and falls back to the newly added one. If both are empty,
        // loadHoroscope clears the pages.
        String xingzuo = PrefUtils.getString("selected_xingzuo_name_key");// 当前选择的
        if (TextUtils.isEmpty(xingzuo)) {
            xingzuo = PrefUtils.getString("add_xingzuo_name_key");// 新添加的
        }
        loadHoroscope(xingzuo);
    }
}
