/*
 * Decides at startup whether to show the sign picker or the fortune page for a sign saved in
 * preferences. On first use, the picker calls onXingZuoSelected, which swaps the picker for the
 * fortune content and saves the name and index, so later launches skip the picker. The content
 * view pairs the fortune layout with a decode list that loads its first page at once and loads
 * more when the scroll view reaches its exact bottom. Each onCreate also launches a splash screen
 * from a background thread.
 */
package com.jalmelio.xingzuo.xingzuofortune.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalmelio.xingzuo.R;
import com.jalmelio.xingzuo.utils.PrefUtils;
import com.jalmelio.xingzuo.xingzuodecode.ui.customview.XingZuoDecodeRecyclerView;
import com.jalmelio.xingzuo.xingzuofortune.XingZuoSelectListener;
import com.jalmelio.xingzuo.xingzuofortune.ui.customview.HomePageXingZuoSelectLayout;
import com.jalmelio.xingzuo.xingzuofortune.ui.customview.XingZuoFortuneLayout;
import com.umeng.analytics.MobclickAgent;

/**
 * 如果未选星座，则显示选择界面；如果已选了某个星座，则显示星座内容界面
 */

public class MainActivity extends BaseActivity implements XingZuoSelectListener {

    /**
     * Single container whose children are all replaced when switching from picker to content.
     */
    private FrameLayout contentLayout;// 内容父layout

    /**
     * Empty name and id -1 stand for no chosen sign; onCreate refills the name from preferences.
     */
    private String selectedName = "";// 选中星座的名字
    private int selectedId = -1;// 选中星座的id

    /**
     * Kept as a field so the scroll listener can ask it for more items.
     */
    private XingZuoDecodeRecyclerView decodeRecyclerView;
    private NestedScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 启动欢迎页面
        startSplashActivity();

        setContentView(R.layout.activity_main);

        contentLayout = (FrameLayout) findViewById(R.id.main_activity_layout);

        // An empty stored name means no selection was ever saved, which takes the first-run
        // branch.
        selectedName = PrefUtils.getString("selected_xingzuo_name_key");
        if (TextUtils.isEmpty(selectedName)) {// 还没有选择星座
            View selectLayout = LayoutInflater.from(this)
                    .inflate(R.layout.activity_main_xingzuo_select, null);
            contentLayout.addView(selectLayout);
            HomePageXingZuoSelectLayout xingZuoSelectLayout = (HomePageXingZuoSelectLayout) selectLayout
                    .findViewById(R.id.homepage_xingzuo_select);
            // The picker reports taps back to this activity through onXingZuoSelected.
            xingZuoSelectLayout.setXingZuoSelectedListener(this);
        } else {// 已选择星座
            // The id is read only when a name exists, since onXingZuoSelected writes both
            // together.
            selectedId = PrefUtils.getInt("selected_xingzuo_number_id");
            showXingZuoContent(selectedName, selectedId);

        }

    }

    // 启动欢迎页面
    private void startSplashActivity() {
        // The splash screen is started from a worker thread with FLAG_ACTIVITY_NEW_TASK set on the
        // intent.
        new Thread() {
            @Override
            public void run() {
                Intent i = new Intent();
                i.setClass(MainActivity.this, SplashActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        }.start();
    }

    @Override
    public void onXingZuoSelected(String name, int index) {
        // A tap that matched no sign arrives with index -1 and changes nothing, so nothing is
        // saved.
        if (index < 0) {// 未点中星座
            return;
        }
        showXingZuoContent(name, index);

        // Saving after showing the content means the next onCreate takes the saved-sign branch.
        PrefUtils.putString("selected_xingzuo_name_key", name);// 保存选中星座
        PrefUtils.putInt("selected_xingzuo_number_id", index);// 保存选中星座id

        // Records a Umeng analytics event for entering the content page.
        MobclickAgent.onEvent(this, "HomePage_Enter_ZJ");
    }

    // 显示星座内容
    private void showXingZuoContent(String name, int index) {
        // 移除所有旧View，显示新Layout
        contentLayout.removeAllViews();
        View convertView = LayoutInflater.from(this)
                .inflate(R.layout.activity_main_xingzuo_content_layout, null);
        contentLayout.addView(convertView);

        XingZuoFortuneLayout xingZuoFortuneLayout = (XingZuoFortuneLayout) convertView.findViewById(R.id.xingzuo_fortune_layout);
        xingZuoFortuneLayout.setViewData(name, index);

        /**
         * decode
         * 初始化加载数据
         */
        LinearLayout moreLayout = (LinearLayout) convertView.findViewById(R.id.xingzuo_decode_layout);
        decodeRecyclerView = (XingZuoDecodeRecyclerView) convertView.findViewById(R.id.xingzuo_decode_recycler_view);
        decodeRecyclerView.setParentLayout(moreLayout);
        decodeRecyclerView.setConfigs();
        decodeRecyclerView.loadData();
        // The fortune layout gets the same decode list instance that was just set up and loaded.
        xingZuoFortuneLayout.setRecyclerView(decodeRecyclerView);

        scrollView = (NestedScrollView) convertView.findViewById(R.id.xingzuo_scrollview);
        // 滑到底部时加载更多
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Fires only when scrollY exactly equals the child height minus the viewport
                // height. For example, a 2400 px child in a 1800 px view triggers at scrollY 600,
                // and any other offset does nothing.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    if (decodeRecyclerView != null) {
                        decodeRecyclerView.loadMore();
                    }
                }
            }
        });

    }

}
