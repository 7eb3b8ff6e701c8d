/*
 * Full-screen dialog for entering or editing one added person's name, sign and relation. It
 * pre-fills from preferences and lets the sign be changed through a nested XingZuoSelectDialog,
 * whose pick returns through onXingZuoSelected. On confirm it writes all four values back to
 * preferences before telling the callback. Add and edit modes differ in layout, button text and
 * which callback method runs. Tapping the add or change layout closes it without saving.
 */
package com.jalmelio.xingzuo.xingzuofortune.ui.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelio.xingzuo.R;
import com.jalmelio.xingzuo.utils.PrefUtils;
import com.jalmelio.xingzuo.utils.ScreenUtils;
import com.jalmelio.xingzuo.xingzuofortune.XingZuoLoadCallback;
import com.jalmelio.xingzuo.xingzuofortune.XingZuoSelectListener;

/**
 * 添加消息dialog
 */
public class XingZuoMessageDialog extends Dialog implements View.OnClickListener, XingZuoSelectListener {

    private Context context;
    private RelativeLayout messageLayout;//消息界面
    private EditText nameInput;
    private TextView messageText;
    private RadioGroup relationGroup;
    private RelativeLayout addMessageLayout;
    private RelativeLayout changeMessageLayout;
    /**
     * Fixed at construction; it decides which layout is inflated and which root id is looked up.
     */
    private boolean isAdd = true;
    private ImageView nameImage;
    private XingZuoSelectDialog selectDialog;
    private XingZuoLoadCallback callback;
    /**
     * Pending sign choice, stored only by saveData. It starts from the saved values, so confirming
     * without picking keeps them.
     */
    private String selectedName;
    private int selectedId;
    /**
     * Holds the checked RadioButton's view id rather than an index, and that id is what gets
     * saved.
     */
    private int selectedRelation;

    public XingZuoMessageDialog(Context context, boolean isAdd) {
        super(context, R.style.xingzuo_switch_choose_dialog);
        this.context = context;
        this.isAdd = isAdd;
    }

    public void setCallback(XingZuoLoadCallback callback) {
        this.callback = callback;
    }

    /**
     * Both layouts must carry the shared ids used in initViews; the window is stretched to the
     * full screen size.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(isAdd){
            setContentView(R.layout.add_xingzuo_message_layout);
        }else{
            setContentView(R.layout.change_xingzuo_message_layout);
        }
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = ScreenUtils.getScreenHeight();
        params.width = ScreenUtils.getScreenWidth();
        window.setAttributes(params);

        // initViews must run first because it registers the relation listener. bindData's check
        // call fires that listener, which is how a saved relation reaches selectedRelation.
        initViews();
        bindData();
    }

    private void initViews(){
        if(isAdd){
            addMessageLayout = (RelativeLayout) findViewById(R.id.add_xingzuo_message_layout);
            addMessageLayout.setOnClickListener(this);
        }else{
            changeMessageLayout = (RelativeLayout) findViewById(R.id.change_xingzuo_message_layout);
            changeMessageLayout.setOnClickListener(this);
        }

        messageLayout = (RelativeLayout) findViewById(R.id.xingzuo_message_layout);
        messageLayout.setOnClickListener(this);

        nameInput = (EditText) findViewById(R.id.input_name);

        messageText = (TextView) findViewById(R.id.message_tv);
        messageText.setOnClickListener(this);

        nameImage = (ImageView) findViewById(R.id.xingzuo_name_img);
        nameImage.setOnClickListener(this);

        relationGroup = (RadioGroup) findViewById(R.id.add_xingzuo_relation_group);
        relationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //获取选中关系对应的值
                selectedRelation = checkedId;
            }
        });

    }

    private void bindData(){
        if(isAdd){
            messageText.setText(context.getResources().getString(R.string.add_xingzuo_message_module_add_message));
        }else{
            messageText.setText(context.getResources().getString(R.string.add_xingzuo_message_module_change_message));
        }

        String name = PrefUtils.getString("add_xingzuo_messge_input_name_key");
        nameInput.setText(name);

        int id = PrefUtils.getInt("add_xingzuo_number_id");
        showNameImage(id);
        // 保存时沿用已存的星座
        selectedName = PrefUtils.getString("add_xingzuo_name_key");
        selectedId = id;

        int selectedRelationId = PrefUtils.getInt("add_xingzuo_messge_selected_relation_key");
        // A stored id that is not positive leaves nothing checked, so selectedRelation stays 0 and
        // 0 is saved again.
        if(selectedRelationId > 0){
            relationGroup.check(selectedRelationId);
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add_xingzuo_message_layout:
                dismiss();
                break;

            case R.id.change_xingzuo_message_layout:
                dismiss();
                break;

            case R.id.xingzuo_name_img:
                //打开选择星座dialog
                showSelectDialog();
                break;

            case R.id.message_tv:
                // An empty name blocks saving.
                if(TextUtils.isEmpty(nameInput.getText().toString())){
                    //不能为空
                    Toast.makeText(context, context.getResources().getString(R.string.xingzuo_message_dialog_without_input_name_toast), Toast.LENGTH_SHORT).show();
                }else{
                    //验证通过
                    saveData();
                    // Preferences are already written here, so onLoadEnd reads the new sign. Add
                    // mode calls onLoadStart and edit mode onLoadEnd, then the dialog closes.
                    if(callback != null){
                        if(isAdd){
                            callback.onLoadStart();
                        }else{
                            callback.onLoadEnd();
                        }
                    }
                    dismiss();
                }
                break;
        }
    }

    @Override
    public void onXingZuoSelected(String xingzuoName, int id) {
        if(selectDialog != null){
            selectDialog.dismiss();
        }
        //保存名称
        selectedName = xingzuoName;
        selectedId = id;
        //根据id显示图片
        showNameImage(id);
    }

    private void showSelectDialog(){
        selectDialog = new XingZuoSelectDialog(context);
        selectDialog.setListener(this);
        selectDialog.show();
    }

    /**
     * The id indexes the xingzuo_name_imgs array, so it has to lie within it; a negative id leaves
     * the image unchanged. For example, id 3 shows the array's fourth drawable.
     */
    private void showNameImage(int id){
        //填充image
        if(id >= 0){
            TypedArray array = context.getResources().obtainTypedArray(R.array.xingzuo_name_imgs);
            int selectedImgId = array.getResourceId(id,-1);
            nameImage.setImageResource(selectedImgId);
            array.recycle();
        }
    }

    /**
     * The name is stored exactly as typed, with no trimming.
     */
    private void  saveData(){
        //保存名字
        PrefUtils.putString("add_xingzuo_messge_input_name_key", nameInput.getText().toString());
        //保存星座名称
        PrefUtils.putString("add_xingzuo_name_key", selectedName);
        //保存星座秀对应id
        PrefUtils.putInt("add_xingzuo_number_id", selectedId);
        //保存选中关系
        PrefUtils.putInt("add_xingzuo_messge_selected_relation_key", selectedRelation);
    }



}
