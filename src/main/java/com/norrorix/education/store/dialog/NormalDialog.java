/*
 * Two-button prompt: the constructor creates and shows an AlertDialog, then initWindow swaps in
 * the layout and binds the message and button views. Callers then set the text with showMessage
 * and wire each button with setSureButton and setCancelButton. Cancelability is left at the
 * builder default, so the back key can still close it.
 */
package com.norrorix.education.store.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.utils.StoreUtils;

/**
 * 说明：两个按钮的提示框
 */
public class NormalDialog {
    private Context context;
    private AlertDialog dialog;
    //提示信息
    private TextView messageText;
    //语音权限提示
    private TextView voicePermissionText;
    //确认按钮
    private TextView sureText;
    //取消按钮
    private TextView cancelText;

    public NormalDialog(Context context) {
        this.context = context;
        dialog = new AlertDialog.Builder(context).create();
        // Show comes before initWindow, because an AlertDialog builds its own content when first
        // shown and would replace a layout set earlier.
        dialog.show();
        initWindow();
    }

    private void initWindow(){
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_normal);

        //设置宽度显示
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Width fixed at 260 dp, converted to pixels; the height follows the content.
        params.width = StoreUtils.dpToPx(context,260);
        window.setAttributes(params);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//透明背景

        //绑定视图和数据
		messageText = (TextView) window.findViewById(R.id.msg_text);
		voicePermissionText = (TextView) window.findViewById(R.id.voice_permission_text);
		sureText = (TextView) window.findViewById(R.id.sure_text);
		cancelText = (TextView) window.findViewById(R.id.cancel_text);
    }

    /**
     * 设置提示信息
     * @param msg
     */
    public void showMessage(String msg){
        // Shows the message line and hides the voice permission line, so only one of the two is
        // visible at a time.
        messageText.setVisibility(View.VISIBLE);
        voicePermissionText.setVisibility(View.GONE);
        messageText.setText(msg);
    }

	/**
	 * 设置确认按钮
	 * @param textId
	 */
    public void setSureButton(int textId,View.OnClickListener listener){
    	// textId is a string resource id. The listener is used as given, so it must call dismiss
    	// itself if this button should close the dialog.
    	sureText.setText(textId);
    	sureText.setOnClickListener(listener);
	}
    
    /**
     * 设置取消按钮
     * @param textId
     */
    public void setCancelButton(int textId,View.OnClickListener listener){
    	// Works like the confirm button: closing the dialog is up to the listener passed in.
    	cancelText.setText(textId);
    	cancelText.setOnClickListener(listener);
	}

    public void dismiss(){
    	if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
			// Clearing the field makes repeat calls do nothing; the dialog cannot be shown again
			// afterward.
			dialog = null;
		}
	}
}
