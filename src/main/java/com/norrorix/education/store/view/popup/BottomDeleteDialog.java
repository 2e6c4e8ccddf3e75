/*
 * Shows a bottom-anchored delete confirmation dialog and hands two caller-supplied ints back when
 * delete is tapped. The constructor inflates the layout, stretches the window to full width at the
 * bottom, then wires the touch handling above the panel and both buttons. Cancel, delete, a tap
 * outside the window and a release above the panel all dismiss it; only delete calls twoIntFilter
 * first.
 */
package com.norrorix.education.store.view.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.FilterListener;

/**
 * 作业条目删除确认的底部弹窗
 */
public class BottomDeleteDialog extends Dialog implements View.OnClickListener {
    private TextView cancelText, deleteText;
    private Activity activity;
    private FilterListener listener;
    /**
     * Held only to be passed back unchanged through twoIntFilter when delete is tapped.
     */
    private int firstValue, secondValue;
    private View contentView;

    public BottomDeleteDialog(Activity activity, FilterListener listener, int firstValue, int secondValue) {
        super(activity, R.style.dialog_button);
        this.activity = activity;
        this.listener = listener;
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popupwindow_homework_delete_item_bottom, null);
        this.setContentView(contentView);
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        getWindow().setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        getWindow().setWindowAnimations(R.style.Popup_Animation_From_Bottom); // 添加动画
        setCanceledOnTouchOutside(true); // 外部点击取消
        // A transparent window background leaves only the inflated layout's own drawing visible,
        // and the MATCH_PARENT width below lets it span the screen.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        this.getWindow().setAttributes(lp);
        //点击弹出布局上方的区域时关闭
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                int viewTop = contentView.findViewById(R.id.pop_layout).getTop();
                int y = (int) arg1.getY();
                if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    // Only an ACTION_UP whose y lies above pop_layout's top offset dismisses; for
                    // example, a release at y 50 with a top of 300 closes the dialog, and one at
                    // 320 does not.
                    if (y < viewTop) {
                        dismiss();
                    }
                    arg0.performClick();
                }
                // Returning true consumes every touch on the content view, so the performClick
                // call above is what still reports the click for accessibility.
                return true;
            }
        });
        bindViews();
        setListeners();
    }

    private void bindViews() {
        cancelText = (TextView) contentView.findViewById(R.id.cancel_text);
        deleteText = (TextView) contentView.findViewById(R.id.delete_text);
    }

    private void setListeners() {
        cancelText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A tap that isFastDoubleClick flags is ignored entirely, neither dismissing nor calling
        // the listener.
        if (!StoreUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.cancel_text:
                    dismiss();
                    break;
                case R.id.delete_text:
                    // The listener is told before dismiss runs, with the same two ints the
                    // constructor received.
                    listener.twoIntFilter(firstValue, secondValue);
                    dismiss();
                    break;
            }
        }
    }
}
