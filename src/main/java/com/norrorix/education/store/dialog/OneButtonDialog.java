/*
 * One-button prompt, built like the two-button one: the constructor shows an AlertDialog, then
 * initWindow installs the layout and binds the views. Callers set the message and the button text
 * by string resource id. Unlike the two-button version, the button's click handler is fixed and
 * only closes the dialog, with no callback to the caller.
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
 * 说明：一个按钮的提示框
 */
public class OneButtonDialog {
    private Context context;
    private AlertDialog dialog;
    //提示信息
    private TextView messageText;
    //语音权限提示
    private TextView voicePermissionText;
    //确认按钮
    private TextView sureText;

    public OneButtonDialog(Context context) {
        this.context = context;
        dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        initWindow();
    }

    private void initWindow(){
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_normal_one_button);

        //设置宽度显示
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 260 dp wide, converted to pixels; the height wraps the content.
        params.width = StoreUtils.dpToPx(context,260);
        window.setAttributes(params);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//透明背景

        //绑定视图和数据
		messageText = (TextView) window.findViewById(R.id.msg_text);
		voicePermissionText = (TextView) window.findViewById(R.id.voice_permission_text);
		sureText = (TextView) window.findViewById(R.id.sure_text);
    }

    /**
     * 设置提示信息
     * @param strResId
     */
    public void showMessage(int strResId){
        // Making the message visible and hiding the voice permission line leaves only one of the
        // two on screen.
        messageText.setVisibility(View.VISIBLE);
        voicePermissionText.setVisibility(View.GONE);
        messageText.setText(strResId);
    }

	/**
	 * 设置确认按钮
	 * @param textId
	 */
    public void setSureButton(int textId){
    	sureText.setText(textId);
    	// Each call replaces the listener; a click only dismisses the dialog and tells the caller
    	// nothing.
    	sureText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}

    public void dismiss(){
    	if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
			// Nulling the field turns any later dismiss call into a no-op.
			dialog = null;
		}
	}
}
