/*
 * Spacing for a two-column staggered course list. Each card gets half the 10dp gap on either side
 * and the full gap below, and full-span rows get none.
 */
package com.norrorix.education.store.utils.recyclerview.decoration;

import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * 两列课程瀑布流的分隔: each card gets 5dp at both sides and 10dp below, so the columns are 10dp
 * apart and 5dp from the edges (the lesson grid sizes each card to (screen width - 20dp) / 2).
 * An item that spans the whole row (the footer) gets no spacing.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * 10dp in pixels, rounded to the nearest whole pixel.
     */
    private final int divider = (int) (10 * Resources.getSystem().getDisplayMetrics().density + 0.5f);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A full-span row such as the footer keeps zero offsets, since outRect is left as passed.
        if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams
                && ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).isFullSpan()) {
            return;
        }
        outRect.left = divider / 2;
        // The right side takes the remainder, so the two halves always add up to the divider. For
        // example, at density 2.5 the divider is 25px, split 12 left and 13 right.
        outRect.right = divider - divider / 2;
        outRect.bottom = divider;
    }
}
