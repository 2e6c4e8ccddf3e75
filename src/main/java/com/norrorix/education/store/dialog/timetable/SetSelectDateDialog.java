/*
 * Lets the user pick a start date and an end date in a modal dialog, then hands both back through
 * an OneIntTwoStringFilter callback. Tapping either date field opens a DateDialog, and its
 * selection is reformatted and written into that field. Confirm passes the type given at
 * construction and the two field texts to the callback and closes, but only when both fields hold
 * text. Back and outside touches cannot close the dialog, so confirm and cancel are the only ways
 * out.
 */
package com.norrorix.education.store.dialog.timetable;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.filter.OneIntTwoStringFilter;
import com.norrorix.education.store.dialog2.DateDialog;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 选择开始上课时间放假时间
 */
public class SetSelectDateDialog extends AlertDialog implements View.OnClickListener {
    /** * 上下文 */
    private Activity mContext ;
    /** * 空间初始化 */
    private LinearLayout mItem_View ;
    /**
     * The two date fields are the dialog's only date state: what they show is exactly what confirm
     * reports.
     */
    private TextView mSure_Btn,mCancel_Btn,mStart_Text,mEnd_Text ;
    /** * 回调函数 */
    private OneIntTwoStringFilter mFilter;
    /** * 开始时间 */
    private final int mStartType = 0;
    /** * 结束时间 */
    private final int mEndType = 1;
    /** * 类型 */
    private int mType ;
    /**
     * type goes back unchanged as the callback's int argument.
     */
    public SetSelectDateDialog(Activity context, OneIntTwoStringFilter filter, int type) {
        super(context);
        // show() comes before the layout is set because AlertDialog installs its own content when
        // first shown; running initUI afterwards keeps that setup from replacing the custom
        // layout.
        show();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Clears the flag an AlertDialog can carry to keep the soft keyboard away from its window.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mContext = context ;
        mFilter = filter ;
        mType = type ;
        initUI();
        addEventListener();
    }
    private void initUI(){
        Window  window = getWindow();
        window.setContentView(R.layout.dialog_timetable_select_date);
        mItem_View = window.findViewById(R.id.item_view) ;
        mSure_Btn = window.findViewById(R.id.sure_btn);
        mCancel_Btn = window.findViewById(R.id.cancel_btn);
        mStart_Text = window.findViewById(R.id.start_text) ;
        mEnd_Text = window.findViewById(R.id.end_text) ;
    }
    private void addEventListener(){
        mSure_Btn.setOnClickListener(this);
        mCancel_Btn.setOnClickListener(this);
        mStart_Text.setOnClickListener(this);
        mEnd_Text.setOnClickListener(this);
    }
    public void  closeDialog() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // A click is acted on only when Util.isFastDoubleClick() returns false; otherwise it is
        // dropped without any feedback.
        if(!Util.isFastDoubleClick()){
            switch (v.getId()){
                case R.id.sure_btn :
                    // Both fields must be non-empty. Otherwise a toast appears and the dialog
                    // stays open with both fields unchanged.
                    if(!Util.isEmptyString(mStart_Text.getText().toString())&&!Util.isEmptyString(mEnd_Text.getText().toString())){
                        mFilter.oneIntTwoString(mType,mStart_Text.getText().toString(),mEnd_Text.getText().toString());
                        closeDialog();
                    }else{
                        Util.toastMessage(mContext,"不能为空");
                    }
                    break ;
                case R.id.start_text:
                    showPopupwindow(mStartType);
                    break;
                case R.id.end_text :
                    showPopupwindow(mEndType);
                    break ;
                case R.id.cancel_btn :
                    closeDialog();
                    break ;
            }
        }
    }
    /** * 显示时间控件 */
    private void showPopupwindow(final int type){
        //获得当前时间
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        // The date is today's date in the fixed GMT+08:00 zone, whatever the device zone is. Month
        // gets +1 because Calendar.MONTH counts from zero.
        int year = calendar.get(Calendar.YEAR);
        int month = (calendar.get(Calendar.MONTH)+1);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        final String[]str = new String[10];
        // DateDialog shows itself at the bottom of the screen when it is built
        DateDialog changeDatePopwindow = new DateDialog(mContext);
        // The current year, month and day reach the picker as plain numeric strings.
        changeDatePopwindow.setDate(String.valueOf(year),String.valueOf(month),String.valueOf(day));
        changeDatePopwindow.setDateSelectListener(new DateDialog.OnDateSelectListener() {
            @Override
            public void onClick(String year, String month, String day) {
                StringBuilder sb = new StringBuilder() ;
                // Each part the picker returns loses its final character before the parts are
                // joined with '-'; for example, "12x", "3x" and "4x" give "12-3-4". Every part
                // must therefore be at least one character long.
                sb.append(year.substring(0,year.length()-1) ).append("-").append(month.substring(0,month.length()-1)) .append("-").append(day.substring(0,day.length()-1));
                str[0] = year+"-"+month+"-"+day ;
                str[1] = sb.toString() ;
                // type is captured when the picker opens, so each picker writes only to the field
                // that opened it, and a later pick overwrites the earlier one.
                if(type == mStartType){
                    mStart_Text.setText(str[1]);
                }else if(type == mEndType){
                    mEnd_Text.setText(str[1]);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    public void dismiss() {
        //实现关闭的操作
        super.dismiss();
    }

}
