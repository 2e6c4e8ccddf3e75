/*
 * Toast-like message box. The constructor sets the layout and measures the screen width and status
 * bar height once. showMessage places the window at the bottom, shows the text and schedules
 * dismissTask after 3000 ms. dismissNow cancels the pending task and closes the box, so the box
 * can also be closed early, by hand or by a touch.
 */
package com.norrorix.education.store.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.utils.StoreUtils;

/**
 * 说明：吐司
 */
public class ToastDialog extends Dialog{
	//显示延时
	private int dismissDelay = 3000;
	//Handler,延时关闭Dialog
	private Handler handler = new Handler();
	//屏幕宽度
	private int screenWidth;
	//底部偏移量
	private int bottomOffset;
	//消息文本
	private TextView messageText;

	public ToastDialog(Context context) {
		super(context, R.style.jmDialog);
		setContentView(R.layout.dialog_toast);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		bottomOffset = StoreUtils.getStatusBarHeight(context);
	}

	public void showMessage(String msg){
		Window window = getWindow();
		//设置显示位置
		window.setGravity(Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL);

		//设置显示宽度和偏移量
		WindowManager.LayoutParams wl = window.getAttributes();
		// The offset from the bottom equals the status bar height measured at construction.
		wl.y = bottomOffset;
		// Width spans the full screen width in pixels.
		wl.width = screenWidth;

		messageText = findViewById(R.id.msg_text);

		messageText.setText(msg);

		show();
		// The Handler was created on the thread that built the dialog, so the delayed task runs on
		// that thread.
		handler.postDelayed(dismissTask,dismissDelay);
	}

	/**
	 * 延时任务
	 */
	public Runnable dismissTask = new Runnable() {
		@Override
		public void run() {
			dismissNow();
		}
	};


	/**
	 * Acts only while the box is showing; removing the pending task means a manual close is not
	 * followed by a second, timed one.
	 */
	public void dismissNow(){
		if(isShowing()){
			// 关闭handler任务
			handler.removeCallbacks(dismissTask);
			dismiss();
		}
	}

}
