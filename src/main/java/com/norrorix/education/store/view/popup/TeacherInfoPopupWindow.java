/*
 * Shows a bottom-anchored, full-width dialog with a teacher's phone and WeChat entries and a
 * cancel button, all reporting to one click listener supplied by the caller. The constructor
 * stores the teacher info, then inflates and sizes the window. It closes the dialog when a release
 * lands above the panel. It then fills the button labels from the teacher info before wiring the
 * listener.
 */
package com.norrorix.education.store.view.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.TeacherInfo;

public class TeacherInfoPopupWindow extends Dialog {
	private Context mContext;
	private View mMenuView;
	private View mLight_Delete;
	private Button mPhone_Btn, mWx_Btn, mMenu_Cancel_Btn;
	private View.OnClickListener mClickListener;
	private TeacherInfo mTeacherInfo = new TeacherInfo();


	public TeacherInfoPopupWindow(Context context,
			View.OnClickListener itemsOnClick, TeacherInfo teacherInfo) {
		super(context, R.style.dialog_button);
		this.mContext = context;
		this.mClickListener = itemsOnClick;
		// teacherInfo must be non-null, since initUI reads its fields; it replaces the empty
		// default instance.
		this.mTeacherInfo = teacherInfo;
		LayoutInflater inflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popupwindow_teacherinfo_bottom, null);

		this.setContentView(mMenuView);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.Popup_Animation_From_Bottom);

		this.setCanceledOnTouchOutside(true);

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(layoutParams);

		// 设置Popup的点击事件监听
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// 获取用来被点击来使popup消失的布局的top值
				int viewTop = mMenuView.findViewById(R.id.pop_layout).getTop();
				int actionTouchY = (int) motionEvent.getY();
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					// Only a release above pop_layout's top closes the dialog: with a top of 500,
					// a release at y 120 closes it and one at y 640 leaves it open.
					if (actionTouchY < viewTop) {
						dismiss();
					}
					// Called on every release so that click handling and accessibility see the
					// touch as a click, even when it does not close the dialog.
					view.performClick();
				}
				return true;
			}
		});
		this.initUI();
		this.addEventListener();
	}
	private void initUI() {
		mPhone_Btn = (Button) mMenuView.findViewById(R.id.phone_btn);
		mWx_Btn = (Button) mMenuView.findViewById(R.id.wx_btn);
		mMenu_Cancel_Btn = (Button) mMenuView.findViewById(R.id.menu_cancel_btn);
		mLight_Delete = mMenuView.findViewById(R.id.light_delete);
		// A null mPhone or mWeChat would show as the text null, because of string concatenation.
		mPhone_Btn.setText("电话：" + mTeacherInfo.mPhone);
		mWx_Btn.setText("微信号：" + mTeacherInfo.mWeChat);
	}

	private void addEventListener() {
		mPhone_Btn.setOnClickListener(mClickListener);
		mWx_Btn.setOnClickListener(mClickListener);
		mMenu_Cancel_Btn.setOnClickListener(mClickListener);
	}
}
