/*
 * Bottom-anchored dialog offering two choices plus cancel. Picking a choice sends the caller's
 * filter key together with that choice's integer value through FilterListener, then closes the
 * dialog. The constructor stores the labels and values, then inflates and sizes the window, looks
 * up the three text views and attaches the click handler. That order matters because each step
 * uses views created by the one before. A touch released above the panel or outside the dialog
 * also closes it.
 */
package com.norrorix.education.store.view.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.StoreUtils;

public class SelectMemberDialog extends Dialog implements View.OnClickListener{

    private TextView firstText,secondText,cancelText;

    private View contentView;

    private Context context;

    private FilterListener callback;

    /**
     * firstLabel and secondLabel are string resource ids handed to TextView.setText(int).
     * firstValue and secondValue are the numbers the callback receives.
     */
    private int firstLabel, secondLabel, firstValue, secondValue, filterKey;

    public SelectMemberDialog(Context context, FilterListener callback, int filterKey, int firstLabel, int secondLabel, int firstValue, int secondValue){

        super(context, R.style.dialog_button);

        this.context = context;

        this.callback = callback;

        this.filterKey = filterKey;

        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.firstValue = firstValue;
        this.secondValue = secondValue;

        initWindow();

        bindViews();

        bindListeners();

    }

    private void initWindow(){
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popupwindow_select_which_member_menu_bottom, null);
        this.setContentView(contentView);

        //popupwindow出现的地方
        getWindow().setGravity(Gravity.BOTTOM);

        //popupwindow出现时的动画
        getWindow().setWindowAnimations(R.style.Popup_Animation_From_Bottom);

        this.setCanceledOnTouchOutside(true);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Makes the window full width and only as tall as its content. Together with bottom
        // gravity, the panel spans the screen width and rises only as high as its layout.
        WindowManager.LayoutParams wl = this.getWindow().getAttributes();
        //设置popupwindow的宽高
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(wl);

        // Dismiss when the touch is released above the panel
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Compares the release point with the top of pop_layout to tell whether the touch
                // ended on the area above the panel. For example, with the panel top at 600 px, a
                // release at y = 450 closes the dialog, while a release at y = 700 does not.
                int viewTop = contentView.findViewById(R.id.pop_layout).getTop();
                int y=(int) event.getY();
                if(event.getAction()==MotionEvent.ACTION_UP){
                    if(y<viewTop){
                        SelectMemberDialog.this.dismiss();
                    }
                    view.performClick();
                }
                // Returning true consumes every touch on the content view, so gestures on it are
                // not passed on to other handlers.
                return true;
            }
        });
    }

    private void bindViews(){
        firstText = (TextView)contentView.findViewById(R.id.first_text);
        secondText = (TextView)contentView.findViewById(R.id.second_text);
        cancelText = (TextView)contentView.findViewById(R.id.cancel_text);

        firstText.setText(firstLabel);
        secondText.setText(secondLabel);

    }

    private void bindListeners(){
        firstText.setOnClickListener(this);
        secondText.setOnClickListener(this);
        cancelText.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        // Ignores taps that StoreUtils reports as a rapid repeat, so a double tap cannot fire the
        // callback twice.
        if(StoreUtils.isFastDoubleClick()){
            return;
        }

        switch (v.getId()){
            case R.id.cancel_text:
                dismiss();
                break;
            case R.id.first_text:
                // The callback runs before dismiss, so the listener receives the choice while the
                // dialog is still showing. For example, tapping second_text calls
                // twoIntFilter(filterKey, secondValue).
                callback.twoIntFilter(filterKey, firstValue);
                dismiss();
                break;
            case R.id.second_text:
                callback.twoIntFilter(filterKey, secondValue);
                dismiss();
                break;
        }

    }

}
