/*
 * Shows a non-cancelable dialog with a title and one share action, and hands the action to the
 * caller. The title is one of two string resources, picked by the constructor flag. Only the share
 * text gets the listener, so the caller must call dismissDialog itself.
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

public class ShareDialog {
	private Context context;
	private TextView shareText;
	private TextView titleText;
	private AlertDialog dialog;
	private View.OnClickListener listener;
	private boolean useAltTitle;

	public ShareDialog(Context context, View.OnClickListener listener,
			boolean useAltTitle) {
		this.context = context;
		this.listener = listener;
		this.useAltTitle = useAltTitle;
		dialog = new AlertDialog.Builder(context).create();
		// Set before show, so back presses and outside taps never close it; closing goes through
		// dismissDialog.
		dialog.setCancelable(false);
		dialog.show();
		initView();
	}

	private void initView() {
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_homework_shared);
		LayoutParams params = window.getAttributes();
		params.height = StoreUtils.dpToPx(context, 165.0F);
		params.width = StoreUtils.dpToPx(context, 300.0F);
		window.setAttributes(params);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		shareText = (TextView) window.findViewById(R.id.share_text);
		titleText = (TextView) window.findViewById(R.id.title_text);

		titleText
				.setText(useAltTitle ? R.string.jm_hint98_str : R.string.jm_hint99_str);
		shareText.setOnClickListener(listener);
	}

	/**
	 * The reference is cleared after dismissing, so later calls do nothing.
	 */
	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
