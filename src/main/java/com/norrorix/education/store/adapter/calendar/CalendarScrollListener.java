/*
 * Tracks the last horizontal scroll step of a RecyclerView. When scrolling stops, it either
 * smooth-scrolls to snap a partly shown first item into place or tells the FilterListener that the
 * list has come to rest.
 */
package com.norrorix.education.store.adapter.calendar;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norrorix.education.store.utils.filter.FilterListener;

public class CalendarScrollListener extends RecyclerView.OnScrollListener {

    private FilterListener listener;
    private int filterType;
    private int lastDx = 0;

    public CalendarScrollListener(FilterListener listener, int filterType){
        this.listener = listener;
        this.filterType = filterType;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Only the most recent dx is kept, and its sign tells the idle handler which way the
        // scroll was moving.
        lastDx = dx;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        switch (newState){
            case RecyclerView.SCROLL_STATE_IDLE:

                // A partly visible first page means the scroll stopped mid-way: snap it in the scroll direction
                View child = recyclerView.getChildAt(0);
                int position = recyclerView.getChildAdapterPosition(child);
                if(child.getLeft() > 0){
                    // With the first visible item at position 3 and its left edge at 40 px, a
                    // lastDx of 12 scrolls to 3 and a lastDx of -8 scrolls to 4.
                    if(lastDx > 0){
                        recyclerView.smoothScrollToPosition(position);
                    }else{
                        recyclerView.smoothScrollToPosition(position + 1);
                    }
                }else {
                    // The type passed is the one set in the constructor.
                    listener.twoIntFilter(filterType, 0);
                }
                break;
        }
    }
}
