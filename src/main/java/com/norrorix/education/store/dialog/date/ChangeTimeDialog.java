/*
 * Shows a full-width dialog pinned to the bottom of the screen with four wheel pickers for the
 * start and end hour and minute. Both the start and the end wheels begin at the caller's start
 * time. Each wheel's listener writes its chosen label into a string field. Confirm runs isOk,
 * which parses those fields, computes the duration in hours into mTime, and accepts only a
 * positive duration. An accepted choice is reported as the duration plus an "HH:mm-HH:mm" range.
 */
package com.norrorix.education.store.dialog.date;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.filter.OneDoubleOneStringFilter;
import com.norrorix.education.store.view.dateview.PickerView;

import java.util.ArrayList;
import java.util.List;

public class ChangeTimeDialog implements View.OnClickListener{
    /**
     * These are zero-padded labels, 24 for hours and 60 for minutes. The start and end pickers
     * share the same lists.
     */
    private List<String> hours = new ArrayList<>();
    private List<String> minutes = new ArrayList<>();
    /**
     * These hold the current picker labels as strings; isOk parses them with Integer.parseInt, so
     * they must be numeric.
     */
    private String mStartHour = "0";
    private String mStartMin = "0";
    private String mEndHour = "0";
    private String mEndMin = "0";
    private PickerView mStartHourP;
    private PickerView mStartMinP;
    private PickerView mEndHourP;
    private PickerView mEndMinP;
    private TextView mCancel_Btn;
    private TextView mSure_Btn;
    private Context mContext;
    /**
     * The duration in hours. It is written only by isOk, so it is valid only after a check that
     * passed.
     */
    private double mTime;
    private AlertDialog mAlertDialog;
    private OneDoubleOneStringFilter mFilter;
    public ChangeTimeDialog(Context context, OneDoubleOneStringFilter one, String startHour, String startMin){
        mContext = context;
        mAlertDialog = new AlertDialog.Builder(mContext,R.style.popupDialog).create();
        mAlertDialog.show();
        Window window = mAlertDialog.getWindow();
        window.setContentView(R.layout.dialog_time_picker);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;// 底部居中
        window.setAttributes(params);
        mFilter = one;
        mStartHour = startHour;
        mStartMin = startMin;
        // Because the end starts equal to the start, confirming without moving the wheels gives a
        // duration of 0 and is rejected.
        mEndHour = startHour;
        mEndMin = startMin;
        // The layout ids do not match the fields: minute_pv and second_pv hold the start hour and
        // minute, and the ids ending in _e hold the end hour and minute.
        mStartHourP = (PickerView) window.findViewById(R.id.minute_pv);
        mStartMinP = (PickerView) window.findViewById(R.id.second_pv);
        mEndHourP = (PickerView) window.findViewById(R.id.minute_pv_e);
        mEndMinP = (PickerView) window.findViewById(R.id.second_pv_e);
        mCancel_Btn = (TextView) window.findViewById(R.id.cancel_btn);
        mSure_Btn = (TextView) window.findViewById(R.id.sure_btn);
        initDatas();
        addEventListener();
    }

    private void initDatas() {
        for (int i = 0; i < 24; i++) {
            // Values below 10 get a leading zero, e.g. 7 becomes "07" while 15 stays "15".
            hours.add(i < 10 ? "0" + i : "" + i);
        }
        for (int i = 0; i < 60; i++) {
            minutes.add(i < 10 ? "0" + i : "" + i);
        }

        mStartHourP.setData(hours);
        mStartHourP.setOnSelectListener(new PickerView.OnSelectListener() {

            @Override
            public void onSelect(String text) {
                mStartHour = text;
                System.out.print("mStartHour " + mStartHour + "    " + text);
            }
        });
        // The initial selection is applied after the data and listener are set.
        mStartHourP.setSelected(mStartHour);
        mStartMinP.setData(minutes);
        mStartMinP.setOnSelectListener(new PickerView.OnSelectListener() {

            @Override
            public void onSelect(String text) {
                mStartMin = text;
                System.out.print("mStartMin " + mStartMin + "    " + text);
            }
        });
        mStartMinP.setSelected(mStartMin);

        mEndHourP.setData(hours);
        mEndHourP.setOnSelectListener(new PickerView.OnSelectListener() {

            @Override
            public void onSelect(String text) {
                mEndHour = text;
                System.out.print("mEndHour " + mEndHour + "    " + text);
            }
        });
        mEndHourP.setSelected(mEndHour);
        mEndMinP.setData(minutes);
        mEndMinP.setOnSelectListener(new PickerView.OnSelectListener() {

            @Override
            public void onSelect(String text) {
                mEndMin = text;
                System.out.print("mEndMin " + mEndMin + "    " + text);
            }
        });
        mEndMinP.setSelected(mEndMin);
    }

    private void addEventListener(){
        mCancel_Btn.setOnClickListener(this);
        mSure_Btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancel_btn:
                closeDialog();
            break;
            case R.id.sure_btn:
                if (isOk()){
                    // For example, 09:15 to 10:45 reports 1.5 with "09:15-10:45".
                    mFilter.oneFloatOneString(mTime,mStartHour + ":" + mStartMin + "-" + mEndHour + ":" + mEndMin);
                    closeDialog();
                }else {
                    // Shown when the end is not later than the start; the dialog stays open.
                    Util.toastMessage(mContext,"选择的时间不符合规范！");
                }
            break;
        }
    }

    public void closeDialog() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    /**
     * Converts the difference to minutes and divides by 60. For example, 09:15 to 10:45 gives (45
     * - 15 + 1 * 60) / 60 = 1.5, which is accepted. Equal times give 0 and are rejected, and an
     * end before the start (including one past midnight) gives a negative value and is also
     * rejected.
     */
    private boolean isOk(){
        int startHour = Integer.parseInt(mStartHour);
        int startMin = Integer.parseInt(mStartMin);
        int endHour = Integer.parseInt(mEndHour);
        int endMin = Integer.parseInt(mEndMin);
        mTime = (endMin - startMin + (endHour - startHour + 0.0) * 60.0) / 60.0;
        return mTime > 0;
    }
}
