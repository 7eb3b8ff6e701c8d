/*
 * Shows one horoscope entry in three blocks: a score bar, four HTML text modules, and a lucky
 * color, number and matching sign. Views are looked up once inflation ends. setData either fills
 * them and shows the content blocks or, given null, hides them and shows the no-network block.
 */
package com.jalmelio.xingzuo.xingzuofortune.ui.customview;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelio.xingzuo.R;
import com.jalmelio.xingzuo.xingzuofortune.model.POJOHoroscopeDetailData;

/**
 * 内容区布局：
 *    指数评分 | 模块内容 | 幸运数字颜色星座
 */

public class XingZuoFortuneContentLayout extends RelativeLayout {

    /**
     * Lights as many bars as the entry's ZHYS score.
     */
    private XingZuoFortuneExponentView exponentView;// 星座评分指数view

    private RelativeLayout moduleLayout;
    private TextView integratedContent;
    private TextView loveContent;
    private TextView causeContent;
    private TextView wealthContent;

    private RelativeLayout luckyContentLayout;
    private TextView luckyColor, luckyNumber, luckyXingZuo;

    /**
     * Shown only when setData gets null, in place of the module and lucky blocks.
     */
    private RelativeLayout noNetworkLayout;

    public XingZuoFortuneContentLayout(Context context) {
        super(context);
    }

    public XingZuoFortuneContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // findViewById only finds children after inflation finishes, so the lookups go here.
        initViews();
    }

    private void initViews() {
        // 指数View
        exponentView = (XingZuoFortuneExponentView) findViewById(R.id.fortune_exponent_view);
        // 模块内容
        moduleLayout = (RelativeLayout) findViewById(R.id.xingzuo_fortune_module_layout);
        integratedContent = (TextView) findViewById(R.id.xingzuo_fortune_module_integrated_content);
        loveContent = (TextView) findViewById(R.id.xingzuo_fortune_module_love_content);
        causeContent = (TextView) findViewById(R.id.xingzuo_fortune_module_cause_content);
        wealthContent = (TextView) findViewById(R.id.xingzuo_fortune_module_wealth_content);
        // 幸运内容
        luckyContentLayout = (RelativeLayout) findViewById(R.id.xingzuo_fortune_lucky_content_layout);
        luckyColor = (TextView) findViewById(R.id.xingzuo_fortune_lucky_color);
        luckyNumber = (TextView) findViewById(R.id.xingzuo_fortune_lucky_number);
        luckyXingZuo = (TextView) findViewById(R.id.xingzuo_fortune_lucky_xingzuo);

        noNetworkLayout = (RelativeLayout) findViewById(R.id.xingzuo_fortune_no_network_layout);
    }

    /**
     * Call this only after inflation, since every view field is null before onFinishInflate.
     */
    public void setData(POJOHoroscopeDetailData data) {
        if (data != null) {
            moduleLayout.setVisibility(VISIBLE);
            luckyContentLayout.setVisibility(VISIBLE);
            noNetworkLayout.setVisibility(GONE);

            exponentView.setExponent(data.ZHYS);// 指数view
            // Html.fromHtml turns markup in the text into styled spans.
            integratedContent.setText(Html.fromHtml(data.XZYS));// 模块
            loveContent.setText(Html.fromHtml(data.AQYSD));
            causeContent.setText(Html.fromHtml(data.SYYSD));
            wealthContent.setText(Html.fromHtml(data.CFYSD));
            luckyColor.setText(data.XYYS);// 幸运
            // Converted to String because setText with an int would be taken as a resource id.
            luckyNumber.setText(String.valueOf(data.XYSZ));
            luckyXingZuo.setText(data.SPXZ);
        } else {
            // Null data collapses both content blocks so only the no-network block remains.
            moduleLayout.setVisibility(GONE);
            luckyContentLayout.setVisibility(GONE);
            noNetworkLayout.setVisibility(VISIBLE);
        }
    }
}
