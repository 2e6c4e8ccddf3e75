/*
 * Works out item offsets for a GridLayoutManager so the gaps between columns and rows are even.
 * The outer edges get none, and every column loses the same width to spacing. Other layout
 * managers get no offsets.
 */
package com.norrorix.education.store.utils.recyclerview.itemdecoration;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格列表项之间的间距(不画颜色): columns are horizontalSpacing apart and rows verticalSpacing
 * apart, with no spacing at the outer edges. Every column keeps the same width. An item that
 * takes the whole row (a footer) gets no side spacing.
 */
public class GridSpacesItemDecorationNoColor extends RecyclerView.ItemDecoration {

    protected final int horizontalSpacing;
    protected final int verticalSpacing;

    public GridSpacesItemDecorationNoColor(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!(parent.getLayoutManager() instanceof GridLayoutManager)) {
            return;
        }
        GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
        int position = parent.getChildAdapterPosition(view);
        // A view that is being removed has no adapter position and keeps zero offsets.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spanCount = manager.getSpanCount();
        GridLayoutManager.SpanSizeLookup lookup = manager.getSpanSizeLookup();
        int spanIndex = lookup.getSpanIndex(position, spanCount);
        int spanSize = lookup.getSpanSize(position);
        // Column i gets i*h/n on its left and h-(i+1)*h/n on its right, so each gap adds up to h
        outRect.left = spanIndex * horizontalSpacing / spanCount;
        // Using spanIndex + spanSize lets a multi-column item end at the right column; a full-row
        // item gets 0 on both sides.
        outRect.right = horizontalSpacing - (spanIndex + spanSize) * horizontalSpacing / spanCount;
        // The span group index is the row number, so the first row gets no top offset.
        outRect.top = lookup.getSpanGroupIndex(position, spanCount) > 0 ? verticalSpacing : 0;
    }
}
