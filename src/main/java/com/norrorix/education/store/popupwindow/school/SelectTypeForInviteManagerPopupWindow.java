/*
 * Shows a bottom-anchored, full-width dialog offering three invite buttons: teacher, WeChat and
 * cancel. All three share the single click listener from the caller, which tells them apart by
 * view id; the dialog does not dismiss itself on a button tap. A touch released above the content
 * layout closes it.
 */
package com.norrorix.education.store.popupwindow.school;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.norrorix.education.store.R;

/**
 * 选择邀请类型
 */
public class SelectTypeForInviteManagerPopupWindow extends Dialog {

    private Context mContext;

    private View mMenuView;

    private Button mTeacher_Btn, mWeChat_Btn, mCancel_Btn;

    /**
     * The caller's listener handles every button, including cancel, so closing the dialog after a
     * tap is the caller's job.
     */
    private View.OnClickListener mClickListener;

    public SelectTypeForInviteManagerPopupWindow(Context context, View.OnClickListener clickListener) {
        super(context, R.style.dialog_button);
        mContext = context;
        mClickListener = clickListener;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(
                R.layout.popupwindow_select_type_invite_manager, null);
        setContentView(mMenuView);
        // The window is pinned to the bottom, stretched to full width and given a white background
        // so the inflated menu fills the bottom edge.
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.Popup_Animation_From_Bottom);
        setCanceledOnTouchOutside(true);
        dialogWindow.setBackgroundDrawableResource(android.R.color.white);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(params);
        // 点击弹出内容上方区域时关闭
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The top of pop_layout marks the boundary: a release at a y above it, such as y =
                // 50 when the top is 200, counts as a tap outside the content.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                    v.performClick();
                }
                // Returning true consumes every touch on the root view; performClick is called on
                // release so accessibility services still see a click.
                return true;
            }
        });
        initUI();
        addEventListener();
    }

    private void initUI() {
        mTeacher_Btn = (Button) mMenuView.findViewById(R.id.teacher_btn);
        mWeChat_Btn = (Button) mMenuView.findViewById(R.id.wechat_btn);
        mCancel_Btn = (Button) mMenuView.findViewById(R.id.cancel_btn);
    }

    private void addEventListener() {
        // The buttons are bound after the content view is set, since they are found inside
        // mMenuView.
        mTeacher_Btn.setOnClickListener(mClickListener);
        mWeChat_Btn.setOnClickListener(mClickListener);
        mCancel_Btn.setOnClickListener(mClickListener);
    }

}
