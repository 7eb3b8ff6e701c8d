/*
 * Shows the selected sign as an icon and a name image, both picked by index from two typed-array
 * resources. setViewData stores the index so that setCompact(false) can restore the name image.
 * Compact mode narrows the layout and replaces that image with a fixed one. The layout can also
 * open a sign-selection dialog and dismiss the most recently opened one.
 */
package com.jalmelio.xingzuo.xingzuofortune.ui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalmelio.xingzuo.R;
import com.jalmelio.xingzuo.utils.DensityUtils;
import com.jalmelio.xingzuo.xingzuofortune.XingZuoSelectListener;

/**
 * 星座图标与星座名布局
 */

public class XingZuoFortuneFirstNameLayout extends RelativeLayout implements View.OnClickListener {

    private Context context;

    private ImageView signImage;// 星座白色标图
    private ImageView nameImage;// 星座名图

    /**
     * Defaults to 0 until setViewData runs; setCompact(false) reads it to restore the name image.
     */
    private int xingZuoIndex;

    /**
     * Public flag that mirrors the last setCompact call.
     */
    public boolean compact = false;

    /**
     * Holds only the latest dialog, because showPopup replaces the reference each time, so
     * dismissPopup reaches only that one.
     */
    private XingZuoSelectDialog popup;

    public XingZuoFortuneFirstNameLayout(Context context) {
        super(context);

        this.context = context;
    }

    public XingZuoFortuneFirstNameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        // Both image views must exist in the inflated layout before setViewData or setCompact run.
        signImage = (ImageView) findViewById(R.id.xingzuo_sign);

        nameImage = (ImageView) findViewById(R.id.xingzuo_name);

    }

    @Override
    public void onClick(View v) {
    }

    // 设置选中的星座index
    public void setViewData(int index) {

        // Stored first so a later setCompact(false) restores this sign's name image.
        xingZuoIndex = index;

        setSelectedXingZuoImg(index);
    }

    public void showPopup(XingZuoSelectListener listener) {
        popup = new XingZuoSelectDialog(context);
        popup.setListener(listener);

        popup.show();
    }

    public void dismissPopup() {
        if (popup != null) {
            popup.dismiss();
        }

    }

    /**
     * 设置显示选中的星座图片，分别为星座图标与星座名
     * 取自数组xingzuo_sign_imgs与xingzuo_name_imgs的index
     */
    private void setSelectedXingZuoImg(int index) {

        // 星座图
        TypedArray signImgs = context.getResources().obtainTypedArray(R.array.xingzuo_sign_imgs);
        // The index must be inside the array; getResourceId returns the -1 default when no
        // resource is found there.
        int imgId = signImgs.getResourceId(index, -1);
        signImage.setImageResource(imgId);
        // A TypedArray must be recycled once its values have been read.
        signImgs.recycle();

        // 星座名
        TypedArray nameImgs = context.getResources().obtainTypedArray(R.array.xingzuo_name_imgs);
        int nameId = nameImgs.getResourceId(index, -1);
        nameImage.setImageResource(nameId);
        nameImgs.recycle();

    }

    /**
     * 设置紧凑模式
     */
    public void setCompact(boolean isCompact) {

        if (isCompact) { // 紧凑
            // getLayoutParams is non-null only once this view has layout params, e.g. after
            // inflation into a parent.
            ViewGroup.LayoutParams nameParams = getLayoutParams();
            // 41 converted units wide in compact mode, against 108 otherwise.
            nameParams.width = DensityUtils.dp2px(41f);
            setLayoutParams(nameParams);

            // Replaces the sign name with a fixed image while the sign icon stays.
            nameImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.me));

            compact = true;

        } else { // 不紧凑

            //resize
            ViewGroup.LayoutParams nameParams = getLayoutParams();
            nameParams.width = DensityUtils.dp2px(108f);
            setLayoutParams(nameParams);

            // reset name img
            TypedArray nameImgs = context.getResources().obtainTypedArray(R.array.xingzuo_name_imgs);
            int nameId = nameImgs.getResourceId(xingZuoIndex, -1);
            nameImage.setImageResource(nameId);
            nameImgs.recycle();

            compact = false;

        }
    }
}
