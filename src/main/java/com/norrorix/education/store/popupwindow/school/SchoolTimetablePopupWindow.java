/*
 * Shows a drop-down popup with three timetable choices (recent, all, by date), marking the current
 * one with a visible tick and blue text. The caller passes the current choice code and a type
 * value; a tap reports that type together with the chosen code to the choose listener, then closes
 * the popup. Each dismissal, whether from a choice or otherwise, then notifies the close listener.
 */
package com.norrorix.education.store.popupwindow.school;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.filter.NoValueFilter;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.view.popup.BasePopupWindow;

/**
 * 选择课表类型
 */
public class SchoolTimetablePopupWindow extends BasePopupWindow implements View.OnClickListener {

    private Context mContext;
    private FilterListener mChooseFilter;
    private NoValueFilter mCloseFilter;

    private LinearLayout mRecently_View, mAll_View, mDate_View;

    private ImageView mRecently_Img, mAll_Img, mDate_Img;

    private TextView mRecently_Text, mAll_Text, mDate_Text;

    /**
     * mCurrent_Type picks the highlighted row (0 all, 1 recent, 2 date); mType is passed back
     * unchanged so the caller can tell which popup reported.
     */
    private int mCurrent_Type, mType;

    public SchoolTimetablePopupWindow(Context context, FilterListener chooseFilter, NoValueFilter closeFilter, int width, int height, int type, int current_type) {
        // The inflated layout is passed to the base popup along with the size and a dimming
        // background colour.
        super(LayoutInflater.from(context).inflate(R.layout.popupwindow_school_timetable, null), width, height, 0x55000000);
        setAnimationStyle(R.style.Popup_Animation_Down);
        mContext = context;
        mChooseFilter = chooseFilter;
        mCloseFilter = closeFilter;
        mCurrent_Type = current_type;
        mType = type;
        // showUI uses the views bound in initViews, so they must be bound before the constructor
        // reaches this line.
        showUI();
    }

    @Override
    public void initViews() {
        mRecently_View = (LinearLayout) findViewById(R.id.recently_view);
        mAll_View = (LinearLayout) findViewById(R.id.all_view);
        mDate_View = (LinearLayout) findViewById(R.id.date_view);
        mRecently_Img = (ImageView) findViewById(R.id.recently_img);
        mAll_Img = (ImageView) findViewById(R.id.all_img);
        mDate_Img = (ImageView) findViewById(R.id.date_img);
        mRecently_Text = (TextView) findViewById(R.id.recently_text);
        mAll_Text = (TextView) findViewById(R.id.all_text);
        mDate_Text = (TextView) findViewById(R.id.date_text);
    }

    @Override
    public void initEvents() {
        mRecently_View.setOnClickListener(this);
        mAll_View.setOnClickListener(this);
        mDate_View.setOnClickListener(this);
    }

    private void showUI() {
        // Every row is reset to hidden tick and normal colour first, so an unknown current type
        // leaves nothing highlighted.
        mRecently_Img.setVisibility(View.INVISIBLE);
        mAll_Img.setVisibility(View.INVISIBLE);
        mDate_Img.setVisibility(View.INVISIBLE);
        mRecently_Text.setTextColor(ContextCompat.getColor(mContext, R.color.color_tv_normal));
        mAll_Text.setTextColor(ContextCompat.getColor(mContext, R.color.color_tv_normal));
        mDate_Text.setTextColor(ContextCompat.getColor(mContext, R.color.color_tv_normal));
        switch (mCurrent_Type) {
            case 0:
                mAll_Img.setVisibility(View.VISIBLE);
                mAll_Text.setTextColor(ContextCompat.getColor(mContext, R.color.color_tv_blue));
                break;
            case 1:
                mRecently_Img.setVisibility(View.VISIBLE);
                mRecently_Text.setTextColor(ContextCompat.getColor(mContext, R.color.color_tv_blue));
                break;
            case 2:
                mDate_Img.setVisibility(View.VISIBLE);
                mDate_Text.setTextColor(ContextCompat.getColor(mContext, R.color.color_tv_blue));
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The close listener is notified after every dismissal, so after a choice the caller gets
        // the choice first and then the close.
        mCloseFilter.noValueFilter();
    }

    @Override
    public void onClick(View v) {
        // A rapid second tap is ignored completely, including the dismiss; the codes sent back
        // match those used for highlighting in showUI.
        if (!Util.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.recently_view:
                    mChooseFilter.twoIntFilter(mType, 1);
                    break;
                case R.id.all_view:
                    mChooseFilter.twoIntFilter(mType, 0);
                    break;
                case R.id.date_view:
                    mChooseFilter.twoIntFilter(mType, 2);
                    break;
            }
            dismiss();
        }
    }

}
