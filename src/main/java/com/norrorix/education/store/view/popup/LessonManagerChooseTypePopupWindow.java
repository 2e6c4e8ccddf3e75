/*
 * Builds a focusable, outside-touchable popup of the given width and content height around a
 * vertical RecyclerView list, and reports each dismissal to a FilterListener. The constructor
 * stores the context, the listener and the open type before calling showUI. dismiss closes the
 * window and then passes the dismiss code together with the stored open type, so the caller can
 * tell which opening was closed.
 */
package com.norrorix.education.store.view.popup;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.SchoolInfo;
import com.norrorix.education.store.utils.filter.NoValueFilter;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.manager.FullyLinearLayoutManager;

import java.util.ArrayList;

public class LessonManagerChooseTypePopupWindow extends BasePopupWindow {
    /**
     * Codes for the first argument of twoIntFilter; dismiss sends mDissmissType, which is 1.
     */
    public static final int mChooseType = 0;
    public static final int mDissmissType = 1;

    private NoValueFilter mCloseFilter;
    private ArrayList<SchoolInfo> mGroupInfos = new ArrayList<>();
    private Context mContext;
    private RecyclerView mRecycler_View;
    private FilterListener mFilter;
    private int mOpenType;

    public LessonManagerChooseTypePopupWindow(Context context, FilterListener filter, int wdith, int openType) {
        super(LayoutInflater.from(context).inflate(
                R.layout.popupwindow_recycleriew, null), wdith,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.setAnimationStyle(R.style.Popup_Animation_Down);
        this.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_test));
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.mContext = context;
        this.mFilter = filter;
        // Kept only so dismiss can echo it back to the listener.
        this.mOpenType = openType;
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

    }


    @Override
    public void dismiss() {
        // The window closes first and the listener is told afterwards; with openType 3 the call is
        // twoIntFilter(1, 3).
        super.dismiss();
        mFilter.twoIntFilter(mDissmissType, mOpenType);
    }
}
