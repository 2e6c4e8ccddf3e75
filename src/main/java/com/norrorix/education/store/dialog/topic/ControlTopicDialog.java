/*
 * Edits one topic's pricing in a modal dialog and reports the result, with the list position it
 * was given, through an OneIntOneTopicInfoFilter callback. It wraps an AlertDialog instead of
 * extending one: the constructor shows the dialog, installs the layout and wires the clicks, and
 * from then on onClick drives everything. Two options toggle through selectWhitch. Confirm writes
 * the price into the passed TopicInfo itself, so the caller's object changes in place. Cancel
 * reports position -1 instead of the original position, and back or outside touches cannot close
 * the dialog.
 */
package com.norrorix.education.store.dialog.topic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.TopicInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.filter.OneIntOneTopicInfoFilter;

public class ControlTopicDialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    /** * 上下文 */
    private Activity mContext ;
    /** * 空间初始化 */
    private TextView mSure_Btn,mName_Text,mCancel_Btn ;
    private EditText mPrice_Edit ;
    private ImageView mReTry_Img,mBuy_Img ;
    private LinearLayout mReTry_View,mBuy_View,mPrice_View ;
    /** * 回调函数 */
    private OneIntOneTopicInfoFilter mFilter ;
    /** * 主题信息 */
    private TopicInfo mTopicInfo = new TopicInfo() ;
    /** * 展示 */
    private AlertDialog mAlertDialog ;
    /** * 价格 */
    private String mPrice = "" ;
    /** * 类型 */
    private int mPosition ,mType = 1 ;
    public ControlTopicDialog(Activity context,OneIntOneTopicInfoFilter filter,TopicInfo topicInfo,int position){
        mAlertDialog = new AlertDialog.Builder(context).create();
        // Shown before the content is set, so AlertDialog's own content setup has already run and
        // cannot replace the layout installed in initUI.
        mAlertDialog.show();
        mAlertDialog.setCancelable(false);
        mAlertDialog.setCanceledOnTouchOutside(false);
        // Lets the price box raise the soft keyboard inside this AlertDialog.
        mAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mContext = context ;
        mFilter = filter ;
        mTopicInfo = topicInfo ;
        mPosition = position ;
        initUI();
        addEventListener();
    }
    private void initUI(){
        Window window = mAlertDialog.getWindow();
        window.setContentView(R.layout.dialog_control_topic);
        mSure_Btn = window.findViewById(R.id.sure_btn) ;
        mName_Text = window.findViewById(R.id.name_text) ;
        mCancel_Btn = window.findViewById(R.id.cancel_btn) ;
        mPrice_Edit = window.findViewById(R.id.price_edit) ;
        mReTry_Img = window.findViewById(R.id.retry_img) ;
        mBuy_Img = window.findViewById(R.id.buy_img) ;
        mReTry_View = window.findViewById(R.id.retry_view) ;
        mBuy_View = window.findViewById(R.id.buy_view) ;
        mPrice_View = window.findViewById(R.id.price_view) ;
        mPrice_Edit.setText(mPrice);
        mPrice_Edit.setSelection(mPrice.length());
    }
    private void addEventListener(){
        mSure_Btn.setOnClickListener(this);
        mCancel_Btn.setOnClickListener(this);
        mReTry_View.setOnClickListener(this);
        mBuy_View.setOnClickListener(this);
        mAlertDialog.setOnDismissListener(this);
    }

    public void  closeDialog() {
        // The callback runs on every call, before dismissal, with the topic as passed in, its
        // price set on confirm.
        mFilter.oneIntOneTopicInfo(mPosition,mTopicInfo);
        // Nulling the reference after dismissing makes later calls skip the dismissal, though they
        // still reach the callback.
        if (mAlertDialog!=null&&mAlertDialog.isShowing()){
            mAlertDialog.dismiss();
            mAlertDialog = null ;
        }
    }
    private void selectWhitch(int type){
        // 3 hides the price row and marks the first option green. Any other value shows the price
        // row and marks the second option. mType then records the choice for confirm.
        if(type==3){
            mPrice_View.setVisibility(View.GONE);
            mReTry_Img.setImageResource(R.mipmap.ic_true_green);
            mBuy_Img.setImageResource(R.mipmap.ic_true_gray);
        }else {
            mPrice_View.setVisibility(View.VISIBLE);
            mReTry_Img.setImageResource(R.mipmap.ic_true_gray);
            mBuy_Img.setImageResource(R.mipmap.ic_true_green);
        }
        mType = type ;
    }
    @Override
    public void onClick(View v) {
        if(!Util.isFastDoubleClick()){
            switch (v.getId()){
                case R.id.sure_btn :
                    // Only the charging choice needs a price; an empty box is rejected with a
                    // toast and the dialog stays open.
                    if(mType == 2){
                        if(Util.isEmptyString( mPrice_Edit.getText().toString())){
                            Util.toastMessage(mContext,"价格不能为空");
                            return;
                        }
                    }
                    // The free option (3) clears the price and the charging option (2) keeps the one
                    // entered. With neither chosen (1) the price stays.
                    if (mType != 1) {
                        mPrice = mType == 2 ? mPrice_Edit.getText().toString().trim() : "";
                        mTopicInfo.mPrice = mPrice;
                    }
                    closeDialog();
                    break ;
                case R.id.retry_view:
                    selectWhitch(3);
                    break;
                case R.id.buy_view :
                    selectWhitch(2);
                    break ;
                case R.id.cancel_btn :
                    // -1 replaces the position before closeDialog passes it on, and the TopicInfo
                    // goes back untouched.
                    mPosition = -1 ;
                    closeDialog();
                    break ;
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
