/*
 * Shows a confirmation dialog 260 dp wide whose height follows its content, and closes itself when
 * its confirm text is tapped. It takes no listener, so the caller is not told about the tap.
 */
package com.norrorix.education.store.dialog.enrollsuccess;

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

public class EnrollSuccessDialog {
	private Context context;
	private AlertDialog dialog;
	private TextView sureText;

	public EnrollSuccessDialog(Context contexts) {
		this.context = contexts;
		dialog = new android.app.AlertDialog.Builder(context).create();
		dialog.show();
		initView();
	}

	private void initView() {
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_add_common_enroll_user_success);
		LayoutParams params = window.getAttributes();
		// WRAP_CONTENT lets the layout decide the height, so only the width is fixed.
		params.height = LayoutParams.WRAP_CONTENT;
		params.width = StoreUtils.dpToPx(context, 260.0F);
		window.setAttributes(params);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		sureText = (TextView) window.findViewById(R.id.sure_text);

		sureText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		});
	}

	/**
	 * The reference is cleared after dismissing, so a later call from the button or the caller
	 * does nothing.
	 */
	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
