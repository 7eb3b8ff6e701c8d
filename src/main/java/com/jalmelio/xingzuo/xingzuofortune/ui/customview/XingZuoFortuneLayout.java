/*
 * Hosts the fortune screen: a tabbed pager of horoscope pages under two header icons, the first
 * for the user's own sign and the second for one added person. A tap on an icon expands it,
 * collapses the other and reloads every page with that person's sign. A tap on an icon that is
 * already expanded opens a sign popup for the first icon, or the add or edit dialog for the
 * second. Which names and ids apply is read from and written to PrefUtils keys shared with the
 * dialog, so those values decide what gets loaded.
 */
package com.jalmelio.xingzuo.xingzuofortune.ui.customview;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalmelio.xingzuo.R;
import com.jalmelio.xingzuo.utils.PrefUtils;
import com.jalmelio.xingzuo.xingzuodecode.ui.customview.XingZuoDecodeRecyclerView;
import com.jalmelio.xingzuo.xingzuofortune.XingZuoLoadCallback;
import com.jalmelio.xingzuo.xingzuofortune.XingZuoSelectListener;
import com.jalmelio.xingzuo.xingzuofortune.ui.activity.MainActivity;
import com.jalmelio.xingzuo.xingzuofortune.ui.adapter.XingZuoFortuneFragmentPagerAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 星座运势布局
 */
public class XingZuoFortuneLayout extends RelativeLayout implements View.OnClickListener, XingZuoLoadCallback, XingZuoSelectListener {

    private XingZuoFortuneViewPager fortuneViewPager;
    private TabLayout tabLayout;
    private XingZuoFortuneFragmentPagerAdapter pagerAdapter;
    private XingZuoFortuneFirstNameLayout firstNameLayout;
    private XingZuoFortuneSecondNameLayout secondNameLayout;
    /**
     * Hosting activity. Its fragment manager feeds the pager adapter and it is passed to the
     * analytics calls. Both constructors cast the inflating context to it, so inflating this view
     * under any other context throws ClassCastException.
     */
    private MainActivity activity;

    public XingZuoFortuneLayout(Context context) {
        super(context);
        this.activity = (MainActivity) context;
    }

    public XingZuoFortuneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.activity = (MainActivity) context;
    }

    /**
     * Children exist only once inflation finishes, so the lookups wait until here.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Expects the pager, the tab layout and both name layouts as children under these ids; a
     * missing one leaves a null that fails on the next call.
     */
    private void initViews(){
        fortuneViewPager = (XingZuoFortuneViewPager) findViewById(R.id.xingzuo_fortune_viewpager);
        tabLayout = (TabLayout) findViewById(R.id.xingzuo_fortune_table_layout);
        pagerAdapter = new XingZuoFortuneFragmentPagerAdapter(activity.getSupportFragmentManager());
        fortuneViewPager.setAdapter(pagerAdapter);
        // Tabs take their count and titles from the adapter, so the adapter has to be set before
        // this call.
        tabLayout.setupWithViewPager(fortuneViewPager);

        firstNameLayout = (XingZuoFortuneFirstNameLayout) findViewById(R.id.xingzuo_fortune_first_name_layout);
        firstNameLayout.setOnClickListener(this);

        secondNameLayout = (XingZuoFortuneSecondNameLayout) findViewById(R.id.xingzuo_fortune_second_name_layout);
        secondNameLayout.setOnClickListener(this);

        fortuneViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Reports which tab the user moved to, using that tab's text as the event's type
            // value.
            @Override
            public void onPageSelected(int position) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", tabLayout.getTabAt(position).getText().toString());
                MobclickAgent.onEvent(activity, "FortuneChange_Click_ZJ", map);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.xingzuo_fortune_first_name_layout:
                onFirstNameClick();
                break;

            case R.id.xingzuo_fortune_second_name_layout:
                onSecondNameClick();
                break;

        }
    }

    /**
     * Called when a sign is picked from the first icon's popup. It reloads the pages, updates the
     * first icon and stores the name and id so onFirstNameClick can reload them later, then closes
     * the popup.
     */
    @Override
    public void onXingZuoSelected(String name,int id) {
        Log.e("000000", "XingZuoFortuneLayout   onSelectedName    Line 99  name : "+ name);
        //设置页面数据
        pagerAdapter.loadHoroscope(name);
        //设置头部数据
        firstNameLayout.setViewData(id);
        //保存数据
        PrefUtils.putString("selected_xingzuo_name_key",name);
        PrefUtils.putInt("selected_xingzuo_number_id",id);
        //消失popupwindow
        firstNameLayout.dismissPopup();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", name);
        MobclickAgent.onEvent(activity, "Constellation_Click_ZJ",map);
    }

    /**
     * 添加信息完成
     */
    @Override
    public void onLoadStart() {
        secondNameLayout.setHeartImg();
        MobclickAgent.onEvent(activity, "ConstellationInformation_Finish_ZJ");
    }

    /**
     * 修改信息完成
     */
    @Override
    public void onLoadEnd() {
        String name = PrefUtils.getString("add_xingzuo_name_key");
        pagerAdapter.loadHoroscope(name);
    }

    /**
     * 设置数据
     * @param name
     * @param id
     */
    public void setViewData(String name,int id){
        firstNameLayout.setViewData(id);
        secondNameLayout.setViewData();
        pagerAdapter.loadHoroscope(name);
    }

    public void setRecyclerView(XingZuoDecodeRecyclerView recyclerView){
        pagerAdapter.setDecodeRecyclerView(recyclerView);
    }

    /**
     * 点击第一个图标
     */
    private void onFirstNameClick(){
        if(firstNameLayout.compact){
            firstNameLayout.setCompact(false);
            secondNameLayout.setCompact(true);
            String name = PrefUtils.getString("selected_xingzuo_name_key");
            pagerAdapter.loadHoroscope(name);
        }else{
            firstNameLayout.showPopup(this);
        }
    }

    /**
     * 点击第二个图标
     */
    private void onSecondNameClick(){
        if(TextUtils.isEmpty(PrefUtils.getString("add_xingzuo_messge_input_name_key"))){
            secondNameLayout.showMessageDialog(true, this);
            MobclickAgent.onEvent(activity, "Plus_Click_ZJ");
            //添加逻辑
        }else {
            if(secondNameLayout.nameText != null){
                if(secondNameLayout.nameText.getVisibility() == GONE){
                    firstNameLayout.setCompact(true);
                    secondNameLayout.setCompact(false);
                    String name = PrefUtils.getString("add_xingzuo_name_key");
                    Log.e("000000", "XingZuoFortuneLayout   onSelectedName    Line 99  name : "+ name);
                    pagerAdapter.loadHoroscope(name);
                }else{
                    //编辑逻辑
                    secondNameLayout.showMessageDialog(false, this);
                }
            }
        }
    }

}
