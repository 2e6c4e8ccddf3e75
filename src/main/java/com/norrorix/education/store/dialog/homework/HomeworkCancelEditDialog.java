/*
 * Shows a two-button confirm/cancel dialog and hands both clicks to one listener from the caller.
 * It never dismisses itself; the listener tells the buttons apart by view id and calls
 * dismissDialog. The dialog is shown before initView so the custom layout replaces the
 * AlertDialog's default content.
 */
package com.norrorix.education.store.dialog.homework;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.utils.StoreUtils;

public class HomeworkCancelEditDialog {
	private Context context;
	private TextView sureText;
	private TextView cancelText;
	private AlertDialog dialog;
	private View.OnClickListener listener;

	public HomeworkCancelEditDialog(Context context, View.OnClickListener listener) {
		this.context = context;
		this.listener = listener;
		dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		initView();
	}

	private void initView() {
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_homework_cancel_edit);
		LayoutParams params = window.getAttributes();
		// 215 by 300 dp, converted to pixels for the current screen density.
		params.height = StoreUtils.dpToPx(context, 215.0F);
		params.width = StoreUtils.dpToPx(context, 300.0F);
		window.setAttributes(params);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		sureText = (TextView) window
				.findViewById(R.id.dialog_exit_sure_text);
		cancelText = (TextView) window
				.findViewById(R.id.dialog_exit_cancel_text);
		sureText.setOnClickListener(listener);
		cancelText.setOnClickListener(listener);
	}

	/**
	 * Acts only while the dialog is showing; afterwards the reference is null and further calls do
	 * nothing.
	 */
	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
