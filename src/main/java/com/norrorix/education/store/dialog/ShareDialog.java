/*
 * Shows a non-cancelable share prompt held in one static AlertDialog, so a new instance closes any
 * prompt still on screen and replaces it. After show, initWindow installs the layout at 300 by 150
 * dp and binds the share and exit texts. Each click dismisses the dialog first, then reports to
 * the ShareCallback given to the constructor.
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

public class ShareDialog {
	private String tag = "trh"+getClass().getSimpleName();
	private ShareCallback callback;

	/**
	 * Shared by all instances. A new instance dismisses any dialog left behind and shows its own.
	 */
	private static AlertDialog dialog;

	private TextView shareText;//分享截图
	private TextView messageText;//提示信息
	private TextView exitText;//退出课堂

	private Context context;
	public ShareDialog(Context context,ShareCallback callback) {
		this.callback = callback;
		this.context = context;
		synchronized (ShareDialog.class) {
			// The window token check skips dismiss when the old dialog's window is no longer
			// attached; in that case the old reference is simply overwritten.
			if (dialog != null && dialog.isShowing()
					&& dialog.getWindow().getDecorView().getWindowToken() != null) {
				dialog.dismiss();
			}
			dialog = new AlertDialog.Builder(context).create();
			// Back key and outside touches cannot close it; only the share and exit texts do.
			dialog.setCancelable(false);
			dialog.show();
			initWindow();
		}
	}

	private void bindViews(Window window){
		exitText = window.findViewById(R.id.c_tv_exit);
		messageText = window.findViewById(R.id.tv_context);
		shareText = window.findViewById(R.id.c_tv_share);
	}

	private void initWindow(){
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_create_class_share);

		//设置宽度显示
		WindowManager.LayoutParams params = window.getAttributes();
		params.height = StoreUtils.dpToPx(context, 150);
		params.width = StoreUtils.dpToPx(context, 300);
		window.setAttributes(params);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//透明背景

		bindViews(window);
		bindListeners();
	}

	//绑定事件
	private void bindListeners(){
		shareText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dismissing before the callback matters because dismiss acts on the shared field
				// and would otherwise close a new ShareDialog that the callback created.
				dismiss();
				callback.onShare();
			}
		});
		exitText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				callback.onExit();
			}
		});
	}

	/**
	 * Acts on the static field, so it closes the current shared dialog no matter which instance
	 * calls it.
	 */
	public void dismiss(){
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
			dialog = null;
		}
	}


	public interface ShareCallback{
		//分享
		void onShare();

		//退出课堂
		void onExit();
	}

}
