/*
 * Span lookup for a wrapped grid. Header and footer take every column; every other row takes one.
 */
package com.norrorix.education.store.utils.recyclerview;

import android.support.v7.widget.GridLayoutManager;

/**
 * 网格列表中头部和尾部占满一整行, 其余每项占一格.
 * Used by {@link ExStaggeredGridLayoutManager} and set on a GridLayoutManager by
 * {@link RecyclerViewUtils} when a header or footer is added.
 */
public class SpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private final WrapperAdapter adapter;
    private final int spanCount;

    public SpanSizeLookup(WrapperAdapter adapter, int spanCount) {
        this.adapter = adapter;
        this.spanCount = spanCount;
    }

    @Override
    public int getSpanSize(int position) {
        // For example, with spanCount 3, a header and 4 inner rows, position 0 gives 3, positions
        // 1 to 4 give 1 each, and a footer at 5 gives 3.
        return adapter.isHeader(position) || adapter.isFooter(position) ? spanCount : 1;
    }
}
