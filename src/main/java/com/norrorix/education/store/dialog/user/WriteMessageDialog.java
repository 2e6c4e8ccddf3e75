/*
 * Collects one line of text in a modal wrapped AlertDialog with a title, prefilled message and
 * hint supplied by the caller, then returns it with a type code through CatalogCallback. Confirm
 * rejects empty text with a toast and keeps the dialog open; otherwise it reports the text and
 * closes. Closing hides the soft keyboard before dismissing, and back or outside touches cannot
 * close the dialog.
 */
package com.norrorix.education.store.dialog.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.filter.CatalogCallback;

public class WriteMessageDialog implements View.OnClickListener{
    /** * 上下文 */
    private Activity mContext ;
    /** * 空间初始化 */
    private TextView mSure_Btn,mCancel_Btn,mTitle_Text ;
    private EditText mName_Edit ;
    /** * 回调函数 */
    private CatalogCallback mFilter ;
    /** * 信息 */
    private String mMessage = "",mTitle = "",mHint = "";
    /** * 展示 */
    private AlertDialog mAlertDialog ;
    /** * 类型 */
    private int mType ;
    /**
     * message must be non-null, because its length places the cursor. type comes back unchanged as
     * the callback's int.
     */
    public WriteMessageDialog(Activity context,CatalogCallback filter,String message,String title,String hint,int type){
        mAlertDialog = new AlertDialog.Builder(context).create();
        // Shown before initUI, so AlertDialog's own content setup cannot replace the custom
        // layout.
        mAlertDialog.show();
        mAlertDialog.setCancelable(false);
        mAlertDialog.setCanceledOnTouchOutside(false);
        // Lets the EditText raise the soft keyboard inside the AlertDialog.
        mAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mContext = context ;
        mFilter = filter ;
        mMessage = message;
        mTitle = title ;
        mHint = hint ;
        mType = type ;
        initUI();
        addEventListener();
    }
    private void initUI(){
        Window window = mAlertDialog.getWindow();
        window.setContentView(R.layout.dialog_write_message);
        mSure_Btn = window.findViewById(R.id.sure_btn) ;
        mCancel_Btn = window.findViewById(R.id.cancel_btn) ;
        mTitle_Text = window.findViewById(R.id.titled_text) ;
        mName_Edit = window.findViewById(R.id.name_edit);
        mTitle_Text.setText(mTitle);
        mName_Edit.setText(mMessage);
        mName_Edit.setSelection(mMessage.length());
        mName_Edit.setHint(mHint);
    }
    private void addEventListener(){
        mSure_Btn.setOnClickListener(this);
        mCancel_Btn.setOnClickListener(this);
    }

    public void  closeDialog() {
        System.out.println("closeDialog");
        // The keyboard is hidden while the dialog is still showing, and this runs on every call,
        // even after the dialog is gone.
        Util.hideSoftInputView2(mContext);
        if (mAlertDialog!=null&&mAlertDialog.isShowing()){
            mAlertDialog.dismiss();
            // Nulled so that later calls skip the dismissal.
            mAlertDialog = null ;
        }
    }
    @Override
    public void onClick(View v) {
        if(!Util.isFastDoubleClick()){
            switch (v.getId()){
                case R.id.sure_btn :
                    if(Util.isEmptyString(mName_Edit.getText().toString())){
                        Util.toastMessage(mContext,"不能为空");
                        return;
                    }
                    // The text is returned untrimmed.
                    mFilter.oneIntOneString(mType,mName_Edit.getText().toString());
                    closeDialog();
                    break ;
                case R.id.cancel_btn :
                    closeDialog();
                    break ;
            }
        }
    }
}
