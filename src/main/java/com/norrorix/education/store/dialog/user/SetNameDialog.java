/*
 * Asks for one line of text in a modal AlertDialog subclass, prefilled with a given name and
 * hinted with a string resource. The text goes back with a type code through CatalogCallback.
 * Confirm rejects empty input with a toast; otherwise it reports the text and closes. The soft
 * keyboard is forced open when the dialog starts and hidden on every dismissal.
 */
package com.norrorix.education.store.dialog.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.filter.CatalogCallback;

/**
 * 设置名字确定取消
 */
public class SetNameDialog extends AlertDialog implements View.OnClickListener {
    /** * 上下文 */
    private Activity mContext ;
    /** * 类型 */
    private int mType  ;
    /** * 信息 */
    private String mName = "";
    /** * 提醒类型 */
    private int mHintType ;
    /** * 回调函数 */
    private CatalogCallback mFilter ;
    /** * 空间初始化 */
    private TextView mSure_Btn,mCancel_Btn ;
    private EditText mName_Edit ;
    /**
     * name must be non-null, because its length places the cursor. hintType is a string resource
     * id used as the hint.
     */
    public SetNameDialog(Activity context, CatalogCallback filter, String name,int type,int hintType) {
        super(context);
        // show() comes before initUI so AlertDialog's content setup cannot overwrite the custom
        // layout. onStart runs during this call, before the fields below are assigned.
        show();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Cleared so the EditText can bring up the soft keyboard inside an AlertDialog.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mContext = context ;
        mFilter = filter ;
        mType = type ;
        mName = name ;
        mHintType = hintType ;
        initUI();
        addEventListener();
    }
    private void initUI(){
        Window  window = getWindow();
        window.setContentView(R.layout.dialog_set_name);
        mSure_Btn = (TextView) window.findViewById(R.id.sure_btn);
        mCancel_Btn = (TextView) window.findViewById(R.id.cancel_btn);
        mName_Edit = window.findViewById(R.id.name_edit) ;
        mName_Edit.setHint(mHintType);
        mName_Edit.setText(mName); ;
        // Places the cursor after the prefilled name.
        mName_Edit.setSelection(mName.length());
    }
    private void addEventListener(){
        mSure_Btn.setOnClickListener(this);
        mCancel_Btn.setOnClickListener(this);
    }
    public void  closeDialog() {
        Util.hideSoftInputView(mContext);
        dismiss();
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
                    // The text goes back untrimmed, together with the type given at construction.
                    mFilter.oneIntOneString(mType,mName_Edit.getText().toString());
                    closeDialog();
                    break ;
                case R.id.cancel_btn :
                    closeDialog();
                    break ;
            }
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Asks for the keyboard each time the dialog starts, so it opens without a tap on the
        // field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void dismiss() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before super.dismiss() because the decor view's window token is
        // needed to target this window.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        super.dismiss();
    }
}
