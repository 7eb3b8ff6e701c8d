/*
 * Draws five small rounded bars in a row, painting the first exponent bars white and the rest in
 * the background color. setExponent stores the value and invalidates the view so onDraw repaints.
 */
package com.jalmelio.xingzuo.xingzuofortune.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jalmelio.xingzuo.R;
import com.jalmelio.xingzuo.utils.DensityUtils;

/**
 * 星座评分指数
 * 竖条
 */

public class XingZuoFortuneExponentView extends View {

    private Context context;

    private Paint paint = new Paint();

    /**
     * Bar i spans from i*(barWidth+gapWidth) to that plus barWidth; with sizes of 3 and 4 units,
     * bar 2 covers 14 to 17.
     */
    private int gapWidth = DensityUtils.dp2px(4f);
    private int barWidth = DensityUtils.dp2px(3f);
    private int barHeight = DensityUtils.dp2px(13f);
    private int barCount = 5;

    private int exponent = 0;

    public XingZuoFortuneExponentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    public XingZuoFortuneExponentView(Context context) {
        this(context, null);

        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Zero or a negative value means no white bars at all.
        if (exponent > 0) {// 有指数时，画笔为白色
            paint.setColor(context.getResources().getColor(R.color.color_white));
        } else {// 无指数时，为背景色
            paint.setColor(context.getResources().getColor(R.color.xingzuo_fortune_exponent_bg_color));
        }

        for (int i = 0; i < barCount; i++) {
            RectF rect = new RectF();
            rect.left = (barWidth + gapWidth) * i;
            rect.top = 0;
            rect.right = rect.left + barWidth;
            rect.bottom = barHeight;

            canvas.drawRoundRect(rect, DensityUtils.dp2px(2f), DensityUtils.dp2px(2f), paint);

            // The color switches after bar exponent-1 is drawn. For example, exponent 3 gives
            // white bars 0 to 2 and background bars 3 and 4, and any value above 5 leaves all five
            // white.
            if (exponent != 0 && (i == exponent - 1)) {// 指数位置之后改色
                paint.setColor(context.getResources().getColor(R.color.xingzuo_fortune_exponent_bg_color));
            }
        }
    }

    public void setExponent(int exponent) {
        this.exponent = exponent;
        // Forces onDraw to run again with the new value.
        invalidate();
    }
}
