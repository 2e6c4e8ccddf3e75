/*
 * Shows a full-screen dimmed popup with one picker holding two fixed values. The picker's listener
 * stores the latest selection in mSelectSex. Confirm passes mType and that string to the
 * CatalogCallback and then dismisses, while cancel only dismisses. mSelectSex starts as the first
 * list entry, so confirming without a selection event sends that value.
 */
package com.norrorix.education.store.view.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.utils.filter.CatalogCallback;
import com.norrorix.education.store.view.dateview.PickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择性别的类
 */

public class ChooseSexPopwindow extends PopupWindow implements View.OnClickListener {


    private List<String> mSexs = new ArrayList<>();
    private TextView mCancel_Btn, mSure_Btn;
    private PickerView mSex_Picker;
    private Context mContext;
    private CatalogCallback mFilter;
    private String mSelectSex = "男";
    /**
     * An opaque tag passed back unchanged with the chosen value, so one callback can serve several
     * popups.
     */
    private int mType;

    public ChooseSexPopwindow(Context context, CatalogCallback filter, int type) {
        super(context);
        mContext = context;
        mFilter = filter;
        mType = type;
        View rootView = View.inflate(mContext, R.layout.dialog_sex_picker, null);
        mSex_Picker = (PickerView) rootView.findViewById(R.id.sex_pic);
        mCancel_Btn = (TextView) rootView.findViewById(R.id.cancel_btn);
        mSure_Btn = (TextView) rootView.findViewById(R.id.sure_btn);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // The picker is found above, so initDatas can fill it and attach its listener here.
        initDatas();
        addEventListener();
    }

    private void initDatas() {
        mSexs.add("男");
        mSexs.add("女");
        // The list order sets the picker's values, and the default in mSelectSex matches the first
        // entry.
        mSex_Picker.setData(mSexs);
        mSex_Picker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                mSelectSex = text;
            }
        });
    }

    private void addEventListener() {
        mCancel_Btn.setOnClickListener(this);
        mSure_Btn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sure_btn:
                // Sends whatever selection was last recorded, or the default if the picker never
                // reported one.
                mFilter.oneIntOneString(mType, mSelectSex);
                dismiss();
                break;
            case R.id.cancel_btn:
                dismiss();
                break;
        }
    }
}
