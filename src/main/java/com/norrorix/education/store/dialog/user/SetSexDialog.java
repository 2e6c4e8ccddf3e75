/*
 * Lets the user choose male or female in a modal wrapped AlertDialog and reports the chosen code
 * through OneIntFilter. The constructor shows the dialog, builds the views and marks the initial
 * choice. Tapping an option only moves the green mark and updates mSexType; confirm sends mSexType
 * to the callback and then closes. Cancel closes without calling back, and back or outside touches
 * cannot close the dialog.
 */
package com.norrorix.education.store.dialog.user;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.filter.OneIntFilter;

/**
 * 设置性别
 */
public class SetSexDialog implements View.OnClickListener {
    private TextView mSure_Btn,mCancel_Btn ;
    private LinearLayout mMale_View,mFemale_View ;
    private ImageView mFemale_Img,mMale_Img ;
    private AlertDialog mAlertDialog ;
    private OneIntFilter mFilter ;
    private int  mSexType = 0 ;
    /**
     * sexType 1 marks female. Any other value marks male but is kept as given, so confirm reports
     * it unchanged unless an option is tapped first.
     */
    public SetSexDialog(Context context,OneIntFilter filter,int sexType){
        mAlertDialog = new AlertDialog.Builder(context).create();
        // Shown before the content is set, so AlertDialog's own setup does not replace the layout
        // from initUI.
        mAlertDialog.show();
        mAlertDialog.setCancelable(false);
        mAlertDialog.setCanceledOnTouchOutside(false);
        mFilter = filter ;
        mSexType = sexType ;
        initUI();
        addEventListener();
    }
    private void initUI(){
        Window window = mAlertDialog.getWindow();
        window.setContentView(R.layout.dialog_set_sex);
        mSure_Btn = window.findViewById(R.id.sure_btn) ;
        mCancel_Btn = window.findViewById(R.id.cancel_btn) ;
        mMale_View = window.findViewById(R.id.male_view) ;
        mFemale_View = window.findViewById(R.id.female_view) ;
        mMale_Img = window.findViewById(R.id.male_img) ;
        mFemale_Img = window.findViewById(R.id.female_img) ;
        selectWhitch( mSexType) ;
    }
    private void addEventListener(){
        mSure_Btn.setOnClickListener(this);
        mCancel_Btn.setOnClickListener(this);
        mFemale_View.setOnClickListener(this);
        mMale_View.setOnClickListener(this);
    }

    public void  closeDialog() {
        // Nulling the reference makes repeat calls do nothing.
        if (mAlertDialog!=null&&mAlertDialog.isShowing()){
            mAlertDialog.dismiss();
            mAlertDialog = null ;
        }
    }
    private void selectWhitch(int type){
        // Only 1 counts as female; 0 and every other value show male as selected.
        if(type==1){
            mMale_Img.setImageResource(R.mipmap.ic_true_gray);
            mFemale_Img.setImageResource(R.mipmap.ic_true_green);
        }else {
            mMale_Img.setImageResource(R.mipmap.ic_true_green);
            mFemale_Img.setImageResource(R.mipmap.ic_true_gray);
        }
        mSexType = type ;
    }
    @Override
    public void onClick(View v) {
        if(!Util.isFastDoubleClick()){
            switch (v.getId()){
                case R.id.sure_btn :
                    mFilter.oneIntFilter(mSexType);
                    closeDialog();
                    break ;
                case R.id.cancel_btn :
                    closeDialog();
                    break ;
                case R.id.male_view:
                    selectWhitch(0);
                    break;
                case R.id.female_view :
                    selectWhitch(1);
                    break ;
            }
        }
    }
}
