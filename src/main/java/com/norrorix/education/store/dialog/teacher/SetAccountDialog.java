/*
 * Edits a school's withdrawal account details for one of two account kinds and saves them. On open
 * it picks the kind from the existing data and fills the name and account fields. Tapping either
 * kind view moves the highlight and reloads the fields from that kind's stored values. Confirm
 * checks both fields, writes them into the SchoolInfo passed in, and starts RoomInfoUpdateTask
 * with this dialog as its listener. onAccountSaved then hands the updated object to the callback
 * and closes. The soft keyboard is forced visible on start and hidden on each dismiss.
 */
package com.norrorix.education.store.dialog.teacher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.SchoolInfo;
import com.norrorix.education.store.thread.teacher.RoomInfoUpdateTask;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.AccountSaveListener;
import com.norrorix.education.store.utils.filter.RoomInfoCallback;

public class SetAccountDialog extends AlertDialog implements View.OnClickListener,
		AccountSaveListener {
	private Activity activity;
	private EditText nameEdit;
	private EditText accountEdit;
	private TextView sureButton;
	private TextView cancelButton;
	private LinearLayout wechatView;
	private LinearLayout alipayView;

	/**
	 * Holds the caller's object itself, so the writes in submit change that same object.
	 */
	private SchoolInfo schoolInfo = new SchoolInfo();
	private RoomInfoCallback callback;
	private String defaultName = "";

	// 0 = Alipay, 1 = WeChat
	private int mode = 0;
	private int accountType;

	public SetAccountDialog(Activity activity, RoomInfoCallback callback,
			SchoolInfo schoolInfo, int accountType) {
		super(activity);
		show();
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		// lets the EditTexts bring up the soft keyboard
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		this.activity = activity;
		this.callback = callback;
		this.schoolInfo = schoolInfo;
		this.accountType = accountType;

		initView();
		initListener();
	}

	private void initView() {
		Window window = getWindow();
		window.setContentView(R.layout.dialog_set_account);

		sureButton = (TextView) window.findViewById(R.id.sure_btn);
		cancelButton = (TextView) window.findViewById(R.id.cancel_btn);

		alipayView = (LinearLayout) window.findViewById(R.id.alipay_view);
		wechatView = (LinearLayout) window.findViewById(R.id.wechat_view);

		nameEdit = (EditText) window.findViewById(R.id.name_edit);
		accountEdit = (EditText) window.findViewById(R.id.account_edit);

		// This name is overwritten right away, because switchAccountType loads the name for the
		// chosen kind.
		nameEdit.setText(defaultName);
		nameEdit.setSelection(defaultName.length());

		// Mode 1 is chosen only when Withdraw_alipayaccount is empty and Withdraw_wxaccountname is
		// not. For example, both empty or both filled gives mode 0.
		if (schoolInfo.Withdraw_alipayaccount.isEmpty()
				&& !schoolInfo.Withdraw_wxaccountname.isEmpty()) {
			switchAccountType(1);
		} else {
			switchAccountType(0);
		}
	}

	/**
	 * Both fields are rewritten from the stored values on every switch, so text typed for one kind
	 * and not submitted is lost when switching away and back.
	 */
	private void switchAccountType(int mode) {
		this.mode = mode;
		if (this.mode == 0) {
			alipayView
					.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffffff_blue);
			wechatView
					.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffff_stroke_ccc);
			nameEdit.setText(schoolInfo.Withdraw_alipayaccountname);
			accountEdit.setText(schoolInfo.Withdraw_alipayaccount);
			// Puts the cursor after the loaded account text.
			accountEdit.setSelection(schoolInfo.Withdraw_alipayaccount.length());
		} else {
			wechatView
					.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffffff_blue);
			alipayView
					.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffff_stroke_ccc);
			nameEdit.setText(schoolInfo.Withdraw_wxaccountname);
			accountEdit.setText(schoolInfo.Withdraw_wxaccount);
			accountEdit.setSelection(schoolInfo.Withdraw_wxaccount.length());
		}
	}

	private void submit() {
		// The name is checked before the account, so with both empty only the name toast appears.
		if (nameEdit.getText().toString().isEmpty()) {
			StoreUtils.showToastResId(activity,
					R.string.jm_please_set_real_name_str);
			return;
		}
		if (accountEdit.getText().toString().isEmpty()) {
			StoreUtils.showToastResId(activity,
					R.string.jm_please_enter_full_acount_code_str);
			return;
		}
		// Only the selected kind's two fields are written; the other kind's stored values stay as
		// they were.
		if (mode == 1) {
			schoolInfo.Withdraw_wxaccount = accountEdit.getText().toString();
			schoolInfo.Withdraw_wxaccountname = nameEdit.getText().toString();
		} else {
			schoolInfo.Withdraw_alipayaccount = accountEdit.getText()
					.toString();
			schoolInfo.Withdraw_alipayaccountname = nameEdit.getText()
					.toString();
		}

		// mode tells the task which kind was edited; submit does not close the dialog, which stays
		// open until onAccountSaved.
		new RoomInfoUpdateTask(activity, this, schoolInfo, mode).submit();
	}

	private void initListener() {
		sureButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		alipayView.setOnClickListener(this);
		wechatView.setOnClickListener(this);
	}

	public void closeDialog() {
		// Asks StoreUtils to hide the keyboard, then calls the overridden dismiss, which hides it
		// again through this window's token.
		StoreUtils.hideSoftInputIfFocused(activity);
		dismiss();
	}

	@Override
	public void onClick(View v) {
		if (!StoreUtils.isFastDoubleClick()) {
			switch (v.getId()) {

			case R.id.sure_btn:
				submit();
				break;
			case R.id.cancel_btn:
				closeDialog();
				break;
			case R.id.alipay_view:
				switchAccountType(0);
				break;
			case R.id.wechat_view:
				switchAccountType(1);
				break;
			}
		}
	}

	@Override
	public void onAccountSaved() {
		// Passes on the same object that submit filled in, then closes.
		callback.onRoomInfo(schoolInfo);
		closeDialog();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Applied on every start so the keyboard opens with the dialog; dismiss hides it again.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	@Override
	public void dismiss() {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The decor view's window token ties the hide request to this dialog's window, and it is
		// made before the window goes away.
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		super.dismiss();
	}

}
