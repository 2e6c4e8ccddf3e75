/*
 * Replaces the stock smooth scroll of a LinearLayoutManager so that smoothScrollToPosition
 * animates more slowly; the three constructors only pass their arguments through to the parent
 * class.
 */
package com.norrorix.education.store.adapter.calendar;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

public class CalendarLinearLayoutManager extends LinearLayoutManager {

    public CalendarLinearLayoutManager(Context context) {
        super(context);
    }

    public CalendarLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CalendarLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // The scroller reads this as milliseconds per pixel, and the library default is
                // 25f / densityDpi, so this is ten times slower: at 480 dpi it is about 0.52 ms
                // per pixel, so a 1000 px scroll takes about 520 ms.
                return 250f / displayMetrics.densityDpi;
            }
        };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

}
