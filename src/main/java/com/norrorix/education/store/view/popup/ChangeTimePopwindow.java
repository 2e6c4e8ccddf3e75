/*
 * Shows a full-screen dimmed popup with four pickers for start hour, start minute, end hour and
 * end minute. Each picker's listener writes its selected text into a string field. On confirm,
 * isOk parses those strings, stores the duration in hours in mTime and accepts only a positive
 * duration. The callback then receives that duration and a "start-end" range string. The end
 * pickers start at the given start time, so confirming untouched pickers is refused.
 */
package com.norrorix.education.store.view.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.filter.OneDoubleOneStringFilter;
import com.norrorix.education.store.view.dateview.PickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择课程时长的类
 */

public class ChangeTimePopwindow extends PopupWindow implements View.OnClickListener {

    private TextView mCancel_Btn, mSure_Btn;
    private PickerView mStartHourP, mStartMinP, mEndHourP, mEndMinP;
    private List<String> data = new ArrayList<>();
    private List<String> minutes = new ArrayList<>();
    private Context mContext;
    private OneDoubleOneStringFilter mFilter;
    /**
     * These fields keep picker text, not numbers. They are parsed only when confirm is pressed.
     */
    private String mStartHour = "0", mStartMin = "0", mEndHour = "0", mEndMin = "0";
    /**
     * Duration in hours. isOk sets it as a side effect, and onClick reads it right after.
     */
    private double mTime;

    public ChangeTimePopwindow(Context context, OneDoubleOneStringFilter filter, String startHour, String startMin) {
        super(context);
        mContext = context;
        mFilter = filter;
        mStartHour = startHour;
        mStartMin = startMin;
        // End starts equal to start, so the initial duration is 0 and isOk rejects it until the
        // end is moved later.
        mEndHour = startHour;
        mEndMin = startMin;
        View rootView = View.inflate(mContext, R.layout.dialog_time_picker, null);
        mStartHourP = (PickerView) rootView.findViewById(R.id.minute_pv);
        mStartMinP = (PickerView) rootView.findViewById(R.id.second_pv);
        mEndHourP = (PickerView) rootView.findViewById(R.id.minute_pv_e);
        mEndMinP = (PickerView) rootView.findViewById(R.id.second_pv_e);

        mCancel_Btn = (TextView) rootView.findViewById(R.id.cancel_btn);
        mSure_Btn = (TextView) rootView.findViewById(R.id.sure_btn);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // This must run after the pickers are found above, because initDatas fills and wires them.
        initDatas();
        addEventListener();
    }

    private void initDatas() {
        for (int i = 0; i < 24; i++) {
            // Labels are zero-padded, "00" to "23" and "00" to "59". A value the user never
            // changes keeps the caller's string, so the range text uses the caller's format for
            // it.
            data.add(i < 10 ? "0" + i : i + "");
        }
        for (int i = 0; i < 60; i++) {
            minutes.add(i < 10 ? "0" + i : i + "");
        }
        mStartHourP.setData(data);
        mStartHourP.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                mStartHour = text;
            }
        });
        mStartHourP.setSelected(mStartHour);
        mStartMinP.setData(minutes);
        mStartMinP.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                mStartMin = text;
            }
        });
        mStartMinP.setSelected(mStartMin);

        mEndHourP.setData(data);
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

    private void addEventListener() {
        mCancel_Btn.setOnClickListener(this);
        mSure_Btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sure_btn:
                // isOk must run before the callback because it computes mTime.
                if (!isOk()) {
                    Util.toastMessage(mContext, "选择的时间不符合规范！");
                    return;
                }
                // Example range text: "09:30-11:15", built from the four current selections.
                mFilter.oneFloatOneString(mTime, mStartHour + ":" + mStartMin + "-" + mEndHour + ":" + mEndMin);
                dismiss();
                break;
            case R.id.cancel_btn:
                dismiss();
                break;
        }
    }

    private boolean isOk() {
        int startHour = Integer.parseInt(mStartHour);
        int startMin = Integer.parseInt(mStartMin);
        int endHour = Integer.parseInt(mEndHour);
        int endMin = Integer.parseInt(mEndMin);
        // For 09:30 to 11:15: (11-9)*60 = 120, plus (15-30) gives 105 minutes, and 105/60 = 1.75
        // hours. A range crossing midnight, such as 23:00 to 01:00, gives -2 and is rejected.
        // Equal times give 0 and are also rejected.
        mTime = (endHour - startHour + 0.0) * 60.0;
        mTime += (endMin - startMin);
        mTime = mTime / 60.0;
        return mTime > 0;
    }
}
