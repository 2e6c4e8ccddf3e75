/*
 * A staggered grid that can use a GridLayoutManager-style SpanSizeLookup. Any position whose span
 * size covers all columns is marked full span on its item view's layout params.
 */
package com.norrorix.education.store.utils.recyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

/**
 * 瀑布流布局, 可设一个 SpanSizeLookup: 占满所有列的项(如头部/尾部)横跨整行.
 * The WrapperAdapter calls {@link #setFullSpan} while binding each row, before the row is laid out.
 */
public class ExStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    private GridLayoutManager.SpanSizeLookup spanSizeLookup;

    public ExStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    public void setSpanSizeLookup(GridLayoutManager.SpanSizeLookup spanSizeLookup) {
        this.spanSizeLookup = spanSizeLookup;
    }

    /**
     * Does nothing without a lookup, so every row then stays in a single column.
     */
    void setFullSpan(View itemView, int position) {
        if (spanSizeLookup == null) {
            return;
        }
        // For example, with spanCount 2 and a lookup giving 2 for the header, position 0 is full
        // span and every other position is not.
        boolean fullSpan = spanSizeLookup.getSpanSize(position) >= getSpanCount();
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        // Existing staggered params are updated both ways, so a recycled view loses a full span it
        // no longer needs.
        if (params instanceof LayoutParams) {
            ((LayoutParams) params).setFullSpan(fullSpan);
        } else if (fullSpan) {
            // Other params are replaced only when full span is needed. Their width and height are
            // copied, or MATCH_PARENT by WRAP_CONTENT is used when the view has none.
            LayoutParams staggeredParams = params == null
                    ? new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    : new LayoutParams(params);
            staggeredParams.setFullSpan(true);
            itemView.setLayoutParams(staggeredParams);
        }
    }
}
