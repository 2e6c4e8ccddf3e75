/*
 * Shows a progress dialog with a round progress bar and a text line, which the caller updates
 * while an upload runs. The back key can cancel it, but outside taps cannot. A cancel listener can
 * be attached only while the dialog is showing. After dismissDialog drops the dialog,
 * setOnCancelListener does nothing.
 */
package com.norrorix.education.store.dialog.upload;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.view.RoundProgressBar;

public class UploadProgressDialog {

	private AlertDialog dialog;
	private RoundProgressBar progressBar;
	
	private TextView progressText;

	public UploadProgressDialog(Context context) {
		dialog = new AlertDialog.Builder(context).create();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		initWindow(context);
	}

	private void initWindow(Context context) {

		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_upload);
		LayoutParams params = window.getAttributes();
		params.height = LayoutParams.WRAP_CONTENT;
		params.width = LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		window.setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));

		progressBar = (RoundProgressBar) window
				.findViewById(R.id.progress_bar);
		// With a max of 100, callers are expected to pass progress on a scale of 0 to 100.
		progressBar.setMax(100);
		
		progressText = (TextView) window.findViewById(R.id.progress_text);
	}

	/**
	 * Synchronized on this instance, so concurrent setProgress calls run one after another.
	 */
	synchronized public void setProgress(int progress) {
		progressBar.setProgress(progress);
	}

	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		// The listener is attached only while the dialog is showing, so it should be set soon
		// after construction and before dismissal.
		if (dialog != null && dialog.isShowing()) {
			dialog.setOnCancelListener(listener);
		}
	}

	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	public void setProgressTextRes(int resId) {
		// Takes a string resource id; setProgressText takes literal text for the same view.
		progressText.setText(resId);
	}

	public void setProgressText(String text) {
		progressText.setText(text);
	}

}
