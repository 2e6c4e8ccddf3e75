/*
 * Shows a non-cancelable agreement prompt in one static AlertDialog shared across instances, so a
 * new instance first closes the one already showing. The constructor shows the dialog before
 * initWindow installs the layout, sizes it and binds views and listeners. Confirm and cancel close
 * the dialog and then report to the callback, while the two link texts open a WebDialog on top
 * without closing this prompt.
 */
package com.norrorix.education.store.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.utils.StoreUtils;

/**
 * 说明：协议弹框
 */
public class AgreementDialog {
	private String tag = "trh"+this.getClass().getSimpleName();
	private AgreementCallback callback;
	/**
	 * Static, so every instance shares one dialog. A new instance dismisses a leftover dialog and
	 * replaces it with one bound to its own context and callback.
	 */
	private static AlertDialog dialog;

	private TextView agreementText;//协议
	private TextView policyText;//隐私政策
	private TextView messageText;//提示信息
	private TextView confirmText;//确定
	private TextView cancelText;//取消

	private Context context;
	public AgreementDialog(Context context,AgreementCallback callback) {
		this.callback = callback;
		this.context = context;
		// Locking on the class keeps two constructors from replacing the static dialog at the same
		// time.
		synchronized (AgreementDialog.class) {
			if (dialog != null && dialog.isShowing()) {
				try {
					dialog.dismiss();
				} catch (IllegalArgumentException e) {
					// The screen that owned the old dialog is already gone.
				}
			}
			// Content is set only after show, because an AlertDialog builds its own content when
			// first shown and would replace a layout set earlier.
			dialog = new AlertDialog.Builder(context).create();
			// Neither the back key nor an outside touch can close it; only the confirm and cancel
			// texts do.
			dialog.setCancelable(false);
			dialog.show();
			initWindow();
		}
	}

	private void bindViews(Window window){
		messageText = window.findViewById(R.id.tv_context);
		agreementText = window.findViewById(R.id.c_tv_agreement);
		policyText = window.findViewById(R.id.c_tv_policy);
		cancelText = window.findViewById(R.id.c_tv_cancel);
		confirmText = window.findViewById(R.id.c_tv_confirm);
	}

	private void initWindow(){
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_agreement);
		//设置宽度显示
		WindowManager.LayoutParams params = window.getAttributes();
		// Fixed size of 327 by 225 dp, converted to pixels for the current screen.
		params.height = StoreUtils.dpToPx(context, 225);
		params.width = StoreUtils.dpToPx(context, 327);
		window.setAttributes(params);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//透明背景

		bindViews(window);
		// Views must be bound first, since bindListeners dereferences every one of them.
		bindListeners();
	}

	//绑定事件
	private void bindListeners(){
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dismiss runs before the callback: dismiss acts on the shared static field, so
				// calling it afterward would close any new AgreementDialog the callback had just
				// created.
				dismiss();
				callback.onCancel();
			}
		});
		confirmText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				callback.onConfirm();
			}
		});
		agreementText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the service agreement page over this prompt; the prompt itself stays open
				// underneath.
				new WebDialog(context,"http://v.edu-store.example/tip/service.html?key=quanyouzaixian");
			}
		});
		policyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new WebDialog(context,"http://v.edu-store.example/tip/privacypolicy.html?key=quanyouzaixian");
			}
		});
	}

	/**
	 * Acts on the static field, so it closes whichever shared dialog is current, not necessarily
	 * the one this instance created; clearing the field makes later calls do nothing.
	 */
	public void dismiss(){
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
			dialog = null;
		}
	}


	public interface AgreementCallback{
		/**
		 * 确认
		 */
		void onConfirm();

		/**
		 * 取消
		 */
		void onCancel();
	}

}
