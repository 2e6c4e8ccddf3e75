/*
 * Shows the caller's list of SchoolInfo entries in a vertical RecyclerView popup and reports
 * closing through a no-argument callback. The constructor stores the context, the two callbacks
 * and the list. showUI then attaches a SelectSchoolAdapter, which is given the choose callback and
 * this popup. dismiss closes the window and then calls the close callback.
 */
package com.norrorix.education.store.view.popup;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.norrorix.education.store.R;
import com.norrorix.education.store.adapter.school.SelectSchoolAdapter;
import com.norrorix.education.store.bean.SchoolInfo;
import com.norrorix.education.store.utils.filter.NoValueFilter;
import com.norrorix.education.store.utils.filter.OneIntFilter;
import com.norrorix.education.store.utils.manager.FullyLinearLayoutManager;

import java.util.ArrayList;

//选择门店
public class SchoolSelectPopupWindow extends BasePopupWindow {
    private ArrayList<SchoolInfo> mGroupInfos = new ArrayList<SchoolInfo>();
    private Context mContext;
    private RecyclerView mRecycler_View;
    private OneIntFilter mChooseFilter;
    private NoValueFilter mCloseFilter;

    public SchoolSelectPopupWindow(Context context, OneIntFilter chooseFilter, NoValueFilter closeFilter,
                                   ArrayList<SchoolInfo> groupInfos, int width, int height) {
        super(LayoutInflater.from(context).inflate(
                R.layout.popupwindow_school_timetable, null), width, height, 0x55000000);
        this.setAnimationStyle(R.style.Popup_Animation_Down);

        mContext = context;
        mChooseFilter = chooseFilter;
        mCloseFilter = closeFilter;
        // Keeps the caller's list object itself in place of the empty default list.
        this.mGroupInfos = groupInfos;

        showUI();
    }

    @Override
    public void initViews() {
        mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
        mRecycler_View.setLayoutManager(new FullyLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void initEvents() {

    }

    private void showUI() {
        // Needs mRecycler_View already found by initViews before the constructor reaches this
        // call, otherwise setAdapter is called on null.
        mRecycler_View.setAdapter(new SelectSchoolAdapter(mContext, mChooseFilter, this, mGroupInfos));
    }

    @Override
    public void dismiss() {
        // The close callback runs only after the window has been closed.
        super.dismiss();
        mCloseFilter.noValueFilter();
    }
}
