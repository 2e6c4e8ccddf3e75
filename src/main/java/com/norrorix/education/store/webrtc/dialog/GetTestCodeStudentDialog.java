/*
 * Shows a fixed-size dialog with a custom layout whose only wired control is a close image. The
 * constructor creates and shows the AlertDialog and then installs the layout into its window.
 * onClick drops rapid repeat taps through StoreUtils.isFastDoubleClick and sends a close_img click
 * to closeDialog, which dismisses once and drops the reference.
 */
package com.norrorix.education.store.webrtc.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.utils.StoreUtils;

public class GetTestCodeStudentDialog implements View.OnClickListener{

    private Context mContext;
    private AlertDialog mAlertDialog;
    private ImageView mClose_Img;

    public GetTestCodeStudentDialog(Context context){
        this.mContext = context;
        mAlertDialog = new AlertDialog.Builder(mContext).create();
        // show() runs before initUI so that the window content set there replaces the
        // AlertDialog's own layout instead of being replaced by it.
        mAlertDialog.show();
        initUI();
    }

    private void initUI() {
        Window window = mAlertDialog.getWindow();
        window.setContentView(R.layout.dialog_get_test_code_student);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.height = StoreUtils.dpToPx(mContext,390.0f);
        layoutParams.width = StoreUtils.dpToPx(mContext,260.0f);
        window.setAttributes(layoutParams);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mClose_Img = (ImageView) window.findViewById(R.id.close_img);
        mClose_Img.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (StoreUtils.isFastDoubleClick()) {
            return;
        }

        switch (v.getId()){
            case R.id.close_img:
                closeDialog();
                break;
            default:
                break;
        }
    }

    public void closeDialog(){
        if(mAlertDialog != null && mAlertDialog.isShowing()){
            mAlertDialog.dismiss();
            // After the first dismissal the field is null, so later calls do nothing; a dialog
            // that is not showing is left as it is.
            mAlertDialog = null;
        }
    }
}
