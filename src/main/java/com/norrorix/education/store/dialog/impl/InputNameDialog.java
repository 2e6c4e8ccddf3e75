/*
 * A modal dialog with one text box for entering a name. The constructor shows it at once, then
 * replaces its content with the dialog_set_name layout, fills in the initial text and hint, and
 * wires both buttons to onClick. Confirm passes requestType and the non-blank text to the callback
 * and then closes; cancel only closes. The back key and taps outside do not dismiss it.
 */
package com.norrorix.education.store.dialog.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.CatalogCallback;

/**
 * 输入名字的Dialog
 */
public class InputNameDialog extends AlertDialog implements View.OnClickListener{
	private String initialText="";
	private Activity activity;
	private TextView cancelButton;
	private TextView sureButton;
	private int requestType;//请求类型
	private EditText nameEdit;
	private int hintResId;
	private boolean hideKeyboard=true;
	private CatalogCallback callback;
	
	public InputNameDialog(Activity context,CatalogCallback callback,boolean hideKeyboard,String initialText,int requestType,int hintResId) {
		super(context);
		// show comes first so the window exists before initViews replaces its content.
		show();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
		// AlertDialog windows block the soft keyboard by default; clearing this flag lets the
		// EditText bring it up.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		activity=context;
		this.hideKeyboard=hideKeyboard;
		this.callback=callback;
		this.requestType=requestType;
		// Must not be null, since initViews uses its length to put the cursor at the end.
		this.initialText=initialText;
		this.hintResId=hintResId;
		initViews();
		bindListeners();
	}
	
	private void initViews(){
		Window window=getWindow();
		window.setContentView(R.layout.dialog_set_name);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));  
		sureButton=(TextView) window.findViewById(R.id.sure_btn);
		cancelButton=(TextView) window.findViewById(R.id.cancel_btn);
		nameEdit=(EditText) window.findViewById(R.id.name_edit);
		nameEdit.setHint(hintResId);
		nameEdit.setText(initialText);
		nameEdit.setSelection(initialText.length());
	}
	
	private void bindListeners(){
		sureButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}
	
	public void closeDialog(){
		StoreUtils.hideSoftInputIfFocused(activity);
		dismiss();
	}

	@Override
	public void onClick(View v) {
		// Clicks that come too close together are ignored.
		if (StoreUtils.isFastDoubleClick()) return; 
		switch (v.getId()) {
		case R.id.sure_btn:
			// A blank name shows a toast and leaves the dialog open.
			if (StoreUtils.isBlank(nameEdit.getText().toString())) {
				StoreUtils.showToast(activity, "不能为空");
				return;
			}
			callback.oneIntOneString(requestType,nameEdit.getText().toString());
			closeDialog();
			break;
		case R.id.cancel_btn:
			closeDialog();
			break;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Asks for the keyboard to be shown whenever the dialog starts.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	@Override
	public void dismiss() {
		// Runs on every dismissal, including the one from closeDialog, which has already asked
		// StoreUtils to hide the input if it is focused.
		if (hideKeyboard) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// hideSoftInputFromWindow hides the keyboard if it is showing and does nothing when it
			// is already hidden.
			imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
		}
		super.dismiss();
	}
}
