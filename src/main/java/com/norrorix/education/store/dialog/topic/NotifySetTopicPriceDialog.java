/*
 * Shows a simple message dialog with a close control and two buttons the caller configures. The
 * constructor shows the dialog and builds its views at once, so the setters can be called right
 * after construction. Button listeners come from the caller, and nothing here closes the dialog on
 * a button tap; that is left to closeDialog.
 */
package com.norrorix.education.store.dialog.topic;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;

/**
 * 设置主题金额
 */
public class NotifySetTopicPriceDialog {
    /** * 展示 */
    private AlertDialog mAlertDialog ;
    /** * 空间初始化 */
    private TextView mMsg_text,mSure_Text,mCancel_Text ;
    private RelativeLayout mClose_View  ;
    public NotifySetTopicPriceDialog(Context context){
        mAlertDialog = new AlertDialog.Builder(context).create();
        // Showing first lets AlertDialog finish its own content setup before initUI swaps in the
        // custom layout.
        mAlertDialog.show();
        initUI();
    }
    /** * 初始化 */
    private void initUI(){
        Window window = mAlertDialog.getWindow();
        window.setContentView(R.layout.dialog_normal_with_close);
        mMsg_text = window.findViewById(R.id.msg_text) ;
        mSure_Text = window.findViewById(R.id.sure_text) ;
        mCancel_Text = window.findViewById(R.id.cancel_text) ;
        mClose_View = window.findViewById(R.id.close_view) ;
        mClose_View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
    }
    /**
     * 设置内容
     */
    public  void setMessage(int resId){
        // Only the resource-id overload forces the message to be visible; the String overload
        // leaves visibility as the layout set it.
        mMsg_text.setVisibility(View.VISIBLE);
        mMsg_text.setText(resId);
    }
    /**
     * 设置内容
     */
    public  void setMessage(String message){
        mMsg_text.setText(message);
    }

    /**
     * 确定
     */
    public  void setPositiveButton(int resId,View.OnClickListener onClickListener){
        mSure_Text.setText(resId);
        mSure_Text.setOnClickListener(onClickListener);
    }
    /**
     * 取消
     */
    public  void setNegativeButton(int resId,View.OnClickListener onClickListener){
        mCancel_Text.setText(resId);
        mCancel_Text.setOnClickListener(onClickListener);
    }
    /** * 关闭 */
    public void  closeDialog() {
        // Guarded and nulled, so a second call, or a call after the dialog was dismissed some
        // other way, does nothing.
        if (mAlertDialog!=null&&mAlertDialog.isShowing()){
            mAlertDialog.dismiss();
            mAlertDialog = null ;
        }
    }

}
