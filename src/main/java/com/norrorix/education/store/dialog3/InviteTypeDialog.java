/*
 * Builds a bottom-anchored, full-width selection dialog with three buttons, all wired to the one
 * click listener the caller passes in, so that listener has to tell the buttons apart by view id.
 * The constructor does all setup in order: it inflates and sets the content, styles the window,
 * and installs a touch handler that dismisses on a release above the pop_layout area. It then
 * looks up the buttons and binds the listener.
 */
package com.norrorix.education.store.dialog3;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.norrorix.education.store.R;

public class InviteTypeDialog extends Dialog {

    private Context mContext;
    private Button teacherBtn, wechatBtn, cancelBtn;
    private View contentView;

    private View.OnClickListener listener;

    public InviteTypeDialog(Context context, View.OnClickListener listener) {
        super(context, R.style.dialog_button);
        mContext = context;
        this.listener = listener;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popupwindow_select_type_invite_manager, null);
        setContentView(contentView);

        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.Popup_Animation_From_Bottom);
        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawableResource(android.R.color.white);
        // Width and height are written back through setAttributes after setContentView, so the
        // window spans the screen width and is only as tall as the inflated content.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A release whose y lies above the top edge of pop_layout counts as a touch
                // outside the panel: with a top of 300, a release at y 250 dismisses and one at y
                // 320 does not.
                int height = contentView.findViewById(R.id.pop_layout).getTop();
                int y = (int) motionEvent.getY();
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                    // performClick runs on every release whether or not the dialog was dismissed,
                    // and returning true consumes every touch event on the content view.
                    view.performClick();
                }
                return true;
            }
        });

        // initViews must run before bindListeners, which dereferences the button fields that
        // initViews fills.
        initViews();
        bindListeners();
    }

    private void initViews() {
        teacherBtn = (Button) contentView.findViewById(R.id.teacher_btn);
        wechatBtn = (Button) contentView.findViewById(R.id.wechat_btn);
        cancelBtn = (Button) contentView.findViewById(R.id.cancel_btn);
    }

    private void bindListeners() {
        teacherBtn.setOnClickListener(listener);
        wechatBtn.setOnClickListener(listener);
        cancelBtn.setOnClickListener(listener);
    }

}
