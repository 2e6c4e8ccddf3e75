/*
 * Gives the same confirm and cancel flow as a name prompt, plus a title. It holds an AlertDialog
 * instead of extending one, shows it at once, and swaps in the dialog_write_message layout. On
 * confirm it sends requestType and the non-blank text to the callback. The dialog field is cleared
 * on close, so a second closeDialog call only hides the keyboard again.
 */
package com.norrorix.education.store.dialog.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.CatalogCallback;

/**
 * 带标题的输入Dialog
 */
public class WriteMessageDialog implements View.OnClickListener{
	private String initialText = "";
	private String title = "";
	private String hint = "";
	private Activity activity;
	private TextView cancelButton;
	private TextView sureButton;
	private int requestType;//请求类型
	private EditText editText;
	private CatalogCallback callback;
	
	private TextView titleText;
	
	private AlertDialog dialog;

	public WriteMessageDialog(Activity context, CatalogCallback callback,
			String initialText, String title, String hint, int requestType) {
		dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// Clearing this flag lets the keyboard open for the EditText inside the AlertDialog
		// window.
		dialog.getWindow()
				.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		this.activity = context;
		this.callback = callback;
		// Must not be null, as initViews uses its length to place the cursor at the end.
		this.initialText = initialText;
		this.title = title;
		this.hint = hint;
		this.requestType = requestType;
		initViews();
		bindListeners();
	}

	private void initViews(){
		Window window=dialog.getWindow();
		window.setContentView(R.layout.dialog_write_message);
		sureButton=(TextView) window.findViewById(R.id.sure_btn);
		cancelButton=(TextView) window.findViewById(R.id.cancel_btn);
		
		titleText=(TextView)window.findViewById(R.id.titled_text);
		editText=(EditText) window.findViewById(R.id.name_edit);
		titleText.setText(title);
		editText.setText(initialText);
		editText.setSelection(initialText.length());
		editText.setHint(hint);
	}
	
	private void bindListeners(){
		sureButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}
	
	public void closeDialog(){
		System.out.println("closeDialog");
		StoreUtils.hideSoftInput(activity);
		// Dismissed only if it is still showing, then dropped.
		if (dialog!=null && dialog.isShowing()){
			dialog.dismiss();
			dialog=null;
		}
		
	}

	@Override
	public void onClick(View v) {
		if (StoreUtils.isFastDoubleClick()) return; 
		switch (v.getId()) {
		case R.id.sure_btn:
			// A blank entry shows a toast and keeps the dialog open.
			if (StoreUtils.isBlank(editText.getText().toString())) {
				StoreUtils.showToast(activity, "不能为空");
				return;
			}
			callback.oneIntOneString(requestType,editText.getText().toString());
			closeDialog();
			break;
		case R.id.cancel_btn:
			closeDialog();
			break;
		}
	}
}
