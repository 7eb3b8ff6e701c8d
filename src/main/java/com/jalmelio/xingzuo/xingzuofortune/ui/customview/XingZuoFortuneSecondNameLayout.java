/*
 * Second header icon, shown either as a heart alone or as a heart plus the added person's name.
 * The fortune layout toggles it with setCompact and opens the add or edit dialog through
 * showMessageDialog. The name comes from preferences on each expand rather than from a field, so
 * it shows whatever the dialog last saved.
 */
package com.jalmelio.xingzuo.xingzuofortune.ui.customview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelio.xingzuo.R;
import com.jalmelio.xingzuo.utils.DensityUtils;
import com.jalmelio.xingzuo.utils.PrefUtils;
import com.jalmelio.xingzuo.xingzuofortune.XingZuoLoadCallback;

/**
 * 顶部第二个图标布局
 */
public class XingZuoFortuneSecondNameLayout extends RelativeLayout {

    private Context context;
    private ImageView heartImage;
    /**
     * Public so the fortune layout can test its visibility; GONE means the icon is in compact
     * form.
     */
    public TextView nameText;
    private XingZuoMessageDialog messageDialog;

    public XingZuoFortuneSecondNameLayout(Context context) {
        super(context);
        this.context = context;
    }

    public XingZuoFortuneSecondNameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    private void bindViews(){
        heartImage = (ImageView) findViewById(R.id.second_sign_img);
        nameText = (TextView) findViewById(R.id.xingzuo_fortune_second_name_tv);
    }

    /**
     * Shows the heart only when a person name is stored; with none, the image keeps whatever it
     * had.
     */
    public void setViewData(){
        //获取选择的消息
        String message = PrefUtils.getString("add_xingzuo_messge_input_name_key");
        if(!TextUtils.isEmpty(message)){
            heartImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.heart));
        }
    }

    /**
     * 设置heart图片
     */
    public void setHeartImg(){
        heartImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.heart));
    }

    /**
     * Builds a new dialog on each call. isAdd picks the add or the edit layout, and the callback
     * hears about a confirmed save.
     */
    public void showMessageDialog(boolean isAdd, XingZuoLoadCallback callback){
        messageDialog = new XingZuoMessageDialog(context, isAdd);
        messageDialog.setCallback(callback);
        messageDialog.show();
    }

    /**
     * Compact hides the name, fixes the width at 41dp and clears the heart's margins. Expanded
     * wraps the width, refreshes the name from preferences and shows it, sets a 3dp start and 15dp
     * end margin on the name and a 3dp start margin on the heart. The casts need both children to
     * sit in a LinearLayout.
     */
    public void setCompact(boolean compact){
        if(compact){
            nameText.setVisibility(GONE);
            ViewGroup.LayoutParams params = getLayoutParams();
            params.width = DensityUtils.dp2px(41);
            setLayoutParams(params);
            LinearLayout.LayoutParams ivParams = (LinearLayout.LayoutParams) heartImage.getLayoutParams();
            ivParams.setMargins(0,0,0,0);
            heartImage.setLayoutParams(ivParams);
        }else{
            ViewGroup.LayoutParams params = getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            setLayoutParams(params);
            String name = PrefUtils.getString("add_xingzuo_messge_input_name_key");
            nameText.setText(name);
            nameText.setVisibility(VISIBLE);
            LinearLayout.LayoutParams tp = (LinearLayout.LayoutParams) nameText.getLayoutParams();
            tp.setMargins(DensityUtils.dp2px(3),0,DensityUtils.dp2px(15),0);
            nameText.setLayoutParams(tp);
            LinearLayout.LayoutParams ivParams = (LinearLayout.LayoutParams) heartImage.getLayoutParams();
            ivParams.setMargins(DensityUtils.dp2px(3),0,0,0);
            heartImage.setLayoutParams(ivParams);
        }
    }

}
