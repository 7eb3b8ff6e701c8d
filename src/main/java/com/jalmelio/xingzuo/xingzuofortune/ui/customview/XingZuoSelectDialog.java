/*
 * Full-screen sign picker that hosts a HomePageXingZuoSelectLayout and forwards its selection to
 * the listener given by setListener. The listener is handed to the layout in onCreate, which runs
 * on the first show, so setListener must come before show or the layout receives null.
 */
package com.jalmelio.xingzuo.xingzuofortune.ui.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.jalmelio.xingzuo.R;
import com.jalmelio.xingzuo.utils.ScreenUtils;
import com.jalmelio.xingzuo.xingzuofortune.XingZuoSelectListener;

/**
 * 星座选择对话框
 */
public class XingZuoSelectDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private HomePageXingZuoSelectLayout selectLayout;
    private RelativeLayout xingzuoLayout;
    private XingZuoSelectListener listener;

    public XingZuoSelectDialog(Context context) {
        super(context, R.style.xingzuo_switch_choose_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xingzuo_select_layout);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = ScreenUtils.getScreenHeight();
        params.width = ScreenUtils.getScreenWidth();
        window.setAttributes(params);

        initViews();
    }

    /**
     * Clicks on both layouts are routed to onClick, but only a tap on the picker layout itself
     * closes the dialog; the inner layout matches no case and leaves it open.
     */
    private void initViews(){
        selectLayout = (HomePageXingZuoSelectLayout) findViewById(R.id.homepage_xingzuo_select);
        selectLayout.setOnClickListener(this);
        selectLayout.setXingZuoSelectedListener(listener);
        selectLayout.setBackgroundColor(context.getResources().getColor(R.color.xingzuo_dialog_bg_color));

        xingzuoLayout = (RelativeLayout) findViewById(R.id.xingzuo_layout);
        xingzuoLayout.setOnClickListener(this);
    }

    public void setListener(XingZuoSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.homepage_xingzuo_select:
                dismiss();
                break;
        }
    }

}
