/*
 * Shows a fixed-size dialog with a confirm text and a close area, and routes both to one listener
 * from the caller. The dialog never closes itself: the listener must tell the two views apart by
 * id and call dismissDialog.
 */
package com.norrorix.education.store.dialog.createschool;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.utils.StoreUtils;

public class CreateSchoolDialog {
	private Context context;

	private AlertDialog dialog;
	private TextView sureText;
	private RelativeLayout closeView;

	private View.OnClickListener listener;

	public CreateSchoolDialog(Context context, View.OnClickListener listener) {
		this.context = context;
		this.listener = listener;
		// The dialog is shown before initView so that the layout set on the window is not replaced
		// by the AlertDialog's own content.
		dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		initView();
	}

	private void initView() {
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_create_school);
		LayoutParams params = window.getAttributes();
		params.height = StoreUtils.dpToPx(context, 270.0F);
		params.width = StoreUtils.dpToPx(context, 300.0F);
		window.setAttributes(params);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		sureText = (TextView) window.findViewById(R.id.sure_text);
		closeView = (RelativeLayout) window.findViewById(R.id.close_view);
		sureText.setOnClickListener(listener);
		closeView.setOnClickListener(listener);
	}

	/**
	 * Once the dialog is dismissed the reference is cleared, so later calls do nothing; a dialog
	 * that is not showing is left as it is.
	 */
	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
