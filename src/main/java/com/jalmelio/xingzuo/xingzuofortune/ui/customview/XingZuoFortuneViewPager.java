/*
 * ViewPager whose height follows the current page's content instead of its parent, by measuring
 * the current fragment's view before the pager measures itself.
 */
package com.jalmelio.xingzuo.xingzuofortune.ui.customview;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 星座运势viewPager
 */
public class XingZuoFortuneViewPager extends ViewPager {

    public XingZuoFortuneViewPager(Context context) {
        super(context);
    }

    public XingZuoFortuneViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The fragment view is measured with unbounded height, and that height is then forced as an
     * exact spec. Before the fragment has a view, the pager measures to 0 height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        int position = getCurrentItem();
        Fragment fragment = (Fragment) getAdapter().instantiateItem(this,position);
        View fragmentView = fragment.getView();
        if(fragmentView != null){
            int wm = MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
            fragmentView.measure(widthMeasureSpec,wm);
            height = fragmentView.getMeasuredHeight();
        }
        int heightSpec = MeasureSpec.makeMeasureSpec(height,MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec,heightSpec);
    }

    /**
     * Requests a new layout on every scroll step so the height is measured again as pages change.
     */
    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        requestLayout();
    }
}
