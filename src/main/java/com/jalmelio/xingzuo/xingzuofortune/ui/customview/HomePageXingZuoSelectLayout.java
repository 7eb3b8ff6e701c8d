/*
 * Sign picker that binds twelve image views once inflation finishes and routes every tap through
 * one click handler. The handler maps the tapped view id to a lowercase English sign name and an
 * index from 0 (aries) to 11 (pisces). It passes both to the registered listener, which
 * MainActivity uses to show and save the selection.
 */
package com.jalmelio.xingzuo.xingzuofortune.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalmelio.xingzuo.R;
import com.jalmelio.xingzuo.xingzuofortune.XingZuoSelectListener;

/**
 * 星座选择界面
 */

public class HomePageXingZuoSelectLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * Null until setXingZuoSelectedListener is called; taps before that are dropped.
     */
    private XingZuoSelectListener listener;
    private Context context;

    /**
     * One field per sign, each assigned in initSignViews.
     */
    private ImageView ariesView;
    private ImageView taurusView;
    private ImageView geminiView;
    private ImageView cancerView;
    private ImageView leoView;
    private ImageView virgoView;
    private ImageView libraView;
    private ImageView scorpioView;
    private ImageView sagittariusView;
    private ImageView capricornView;
    private ImageView aquariusView;
    private ImageView piscesView;

    public HomePageXingZuoSelectLayout(Context context) {
        super(context);

        this.context = context;
    }

    public HomePageXingZuoSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

    }

    /**
     * 初始化View
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation finishes, so the lookups happen here rather than in
        // a constructor.
        initSignViews();
    }

    // 初始化星座view
    private void initSignViews() {
        // Each id must be a child in the inflated layout, or findViewById returns null and
        // setOnClickListener throws.
        ariesView = (ImageView) findViewById(R.id.baiyang);
        ariesView.setOnClickListener(this);

        taurusView = (ImageView) findViewById(R.id.jinniu);
        taurusView.setOnClickListener(this);

        geminiView = (ImageView) findViewById(R.id.shuangzi);
        geminiView.setOnClickListener(this);

        cancerView = (ImageView) findViewById(R.id.juxie);
        cancerView.setOnClickListener(this);

        leoView = (ImageView) findViewById(R.id.shizi);
        leoView.setOnClickListener(this);

        virgoView = (ImageView) findViewById(R.id.chunv);
        virgoView.setOnClickListener(this);

        libraView = (ImageView) findViewById(R.id.tiancheng);
        libraView.setOnClickListener(this);

        scorpioView = (ImageView) findViewById(R.id.tianxie);
        scorpioView.setOnClickListener(this);

        sagittariusView = (ImageView) findViewById(R.id.sheshou);
        sagittariusView.setOnClickListener(this);

        capricornView = (ImageView) findViewById(R.id.mojie);
        capricornView.setOnClickListener(this);

        aquariusView = (ImageView) findViewById(R.id.shuiping);
        aquariusView.setOnClickListener(this);

        piscesView = (ImageView) findViewById(R.id.shuangyu);
        piscesView.setOnClickListener(this);
    }

    /**
     * 选中事件监听
     */
    public void setXingZuoSelectedListener(XingZuoSelectListener listener) {
        this.listener = listener;
    }


    @Override
    public void onClick(View v) {
        // These defaults reach the listener unchanged when the id matches no sign, so receivers
        // must treat index -1 as no selection.
        String xingZuo = "";
        int index = -1;

        switch (v.getId()) {
            // Indexes follow zodiac order from aries; MainActivity saves this index as the
            // selected id.
            case R.id.baiyang:
                xingZuo = "aries";
                index = 0;
                break;
            case R.id.jinniu:
                xingZuo = "taurus";
                index = 1;
                break;
            case R.id.shuangzi:
                xingZuo = "gemini";
                index = 2;
                break;
            case R.id.juxie:
                xingZuo = "cancer";
                index = 3;
                break;
            case R.id.shizi:
                xingZuo = "leo";
                index = 4;
                break;
            case R.id.chunv:
                xingZuo = "virgo";
                index = 5;
                break;
            case R.id.tiancheng:
                xingZuo = "libra";
                index = 6;
                break;
            case R.id.tianxie:
                xingZuo = "scorpio";
                index = 7;
                break;
            case R.id.sheshou:
                xingZuo = "sagittarius";
                index = 8;
                break;
            case R.id.mojie:
                xingZuo = "capricorn";
                index = 9;
                break;
            case R.id.shuiping:
                xingZuo = "aquarius";
                index = 10;
                break;
            case R.id.shuangyu:
                xingZuo = "pisces";
                index = 11;
                break;
            default:
                break;
        }

        // 回调
        if (listener != null) {
            // Also called in the default case, with an empty name and -1.
            listener.onXingZuoSelected(xingZuo, index);
        }

    }
}
