/*
 * Shows a fixed-size, non-cancelable message dialog whose only exit is its confirm text. The
 * constructor shows the dialog before it installs the custom layout, because an AlertDialog puts
 * in its own content on first show and would otherwise replace it.
 */
package com.norrorix.education.store.dialog.createlesson;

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

public class CreateLessonDialog {
	private Context context;
	private String message = "";
	private AlertDialog dialog;
	private TextView sureText;
	private TextView voicePermissionText;
	private TextView msgText;

	private View.OnClickListener listener;

	public CreateLessonDialog(Context context, View.OnClickListener listener,
			String message) {
		this.context = context;
		this.message = message;
		this.listener = listener;
		dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		initView();
	}

	private void initView() {
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_after_create_lesson);
		LayoutParams params = window.getAttributes();
		// Sizes are given in dp and converted to pixels for the current screen, so the box keeps
		// its physical size on any density.
		params.height = StoreUtils.dpToPx(context, 210.0F);
		params.width = StoreUtils.dpToPx(context, 320.0F);
		window.setAttributes(params);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		msgText = (TextView) window.findViewById(R.id.msg_text);
		voicePermissionText = (TextView) window
				.findViewById(R.id.voice_permission_text);
		sureText = (TextView) window.findViewById(R.id.sure_text);
		sureText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the listener runs, so the caller's handler sees
				// it already closed; the clicked view is passed on unchanged.
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		msgText.setText(message);
		// With cancel turned off, back presses and outside taps do nothing, so the confirm text is
		// the only way to close.
		dialog.setCancelable(false);
	}
}
