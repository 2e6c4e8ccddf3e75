/*
 * Shows an upload progress dialog as soon as it is constructed, with a round progress bar and a
 * text label. The back button can cancel it, but a tap outside cannot. The caller pushes progress
 * values and message resources, can attach a cancel listener, and closes it when done.
 */
package com.norrorix.education.store.dialog.diy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.view.RoundProgressBar;

public class UploadDialog {
    private AlertDialog mAlertDialog;
    private RoundProgressBar mProgress_Bar;
    private TextView mProgress_Text;
    public UploadDialog(Context context){
        mAlertDialog = new AlertDialog.Builder(context).create();
        mAlertDialog.setCancelable(true);
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();
        initUI();
    }

    private void initUI(){
        Window window = mAlertDialog.getWindow();
        window.setContentView(R.layout.dialog_upload);
        mProgress_Bar = (RoundProgressBar) window.findViewById(R.id.progress_bar);
        // With a maximum of 100, setProgress takes a percentage.
        mProgress_Bar.setMax(100);
        mProgress_Text = (TextView) window.findViewById(R.id.progress_text);
    }

    /**
     * Synchronized so that progress updates coming from several callers are applied one at a time.
     */
    public synchronized void setProgress(int process){
        mProgress_Bar.setProgress(process);
    }

    /**
     * The listener is attached only while the dialog is showing; after closeDialog the call is
     * ignored.
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener listener){
        if (mAlertDialog != null && mAlertDialog.isShowing()){
            mAlertDialog.setOnCancelListener(listener);
        }
    }

    /**
     * Dismisses the dialog and drops the reference, so a second call does nothing.
     */
    public void closeDialog() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    /**
     * The int is a string resource id, not a number to display.
     */
    public void setMessage(int str){
        mProgress_Text.setText(str);
    }
}
