/*
 * A LinearLayoutManager that lays out every row, not just those that fit the offered height, so
 * the list measures to its full content height.
 */
package com.norrorix.education.store.utils.manager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 布局并测量所有子项的 LinearLayoutManager, for a RecyclerView inside a ScrollView (or any list
 * that should be as tall as all its rows). A plain LinearLayoutManager only lays out the rows
 * that fit in the height it is offered, and a ScrollView offers its own height; this one always
 * lays out every row, so the wrap_content RecyclerView measures to the height of all of them.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * The grid manager's constant is reused here, so both managers lay out the same extra space. A
     * quarter of Integer.MAX_VALUE leaves room for additions during layout without overflow.
     */
    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        return FullyGridLayoutManager.ALL_ROWS_SPACE;
    }
}
