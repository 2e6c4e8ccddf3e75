/*
 * Shows a bottom-anchored, full-width dialog menu with set, delete, move and cancel buttons that
 * all report to one click listener supplied by the caller. The constructor inflates the layout and
 * sizes and animates the window. It then installs a touch handler that closes the dialog when a
 * release lands above the menu panel. Last, it looks up the buttons and attaches the listener to
 * them.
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

public class SelectMenuBottomPopupWindow extends Dialog {
	private Context mContext;
	private View mMenuView;
	private View mLight_Delete;
	private Button mMenu_Set_Btn, mMenu_Delete_Btn, mMenu_Move_Btn, mMenu_Cancel_Btn;
	private View.OnClickListener mClickListener;
	public SelectMenuBottomPopupWindow(Context context,
			View.OnClickListener itemsOnClick) {
		super(context, R.style.dialog_button);
		this.mContext = context;
		this.mClickListener = itemsOnClick;
		LayoutInflater inflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popupwindow_menu_bottom, null);

		this.setContentView(mMenuView);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.Popup_Animation_From_Bottom);

		this.setCanceledOnTouchOutside(true);

		// A transparent window background with MATCH_PARENT width lets the inflated layout alone
		// decide what is seen across the full screen width.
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
					if (actionTouchY < viewTop) {
						dismiss();
					}
					view.performClick();
				}
				// Consuming every event, including ACTION_DOWN, is what lets this listener receive
				// the later ACTION_UP.
				return true;
			}
		});
		// initUI must run first, because addEventListener sets listeners on the buttons it looks
		// up.
		this.initUI();
		this.addEventListener();
	}
	private void initUI() {
		mMenu_Set_Btn = (Button) mMenuView.findViewById(R.id.menu_set_btn);
		mMenu_Delete_Btn = (Button) mMenuView.findViewById(R.id.menu_delete_btn);
		mMenu_Cancel_Btn = (Button) mMenuView.findViewById(R.id.menu_cancel_btn);
		mMenu_Move_Btn = (Button) mMenuView.findViewById(R.id.menu_move_btn);
		mLight_Delete = mMenuView.findViewById(R.id.light_delete);
	}

	private void addEventListener() {
		// One shared listener serves all four buttons, so it has to tell them apart by the clicked
		// view, for example by its id.
		mMenu_Set_Btn.setOnClickListener(mClickListener);
		mMenu_Delete_Btn.setOnClickListener(mClickListener);
		mMenu_Cancel_Btn.setOnClickListener(mClickListener);
		mMenu_Move_Btn.setOnClickListener(mClickListener);
	}
}
