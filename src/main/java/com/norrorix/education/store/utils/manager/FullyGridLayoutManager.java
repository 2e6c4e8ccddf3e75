/*
 * A GridLayoutManager that asks RecyclerView to lay out a very large space beyond the offered
 * height. Every row gets laid out, so a wrap_content grid measures as tall as its content.
 */
package com.norrorix.education.store.utils.manager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 布局并测量所有子项的 GridLayoutManager: like {@link FullyLinearLayoutManager}, every row is laid
 * out, so a wrap_content grid inside a ScrollView is as tall as all its rows.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    // Extra space past the offered height, enough for any list; kept well below overflow
    static final int ALL_ROWS_SPACE = Integer.MAX_VALUE / 4;

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * RecyclerView's layout adds this space past the visible area, so it keeps laying out rows
     * until the data runs out.
     */
    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        return ALL_ROWS_SPACE;
    }
}
