/*
 * Sets grid item spacing from a 10dp gap, split per column so every cell gets the same total side
 * space. The outer edges and the gaps between columns both come out as one full gap.
 */
package com.norrorix.education.store.a.teacher.TeacherFileManager.utils.Itemdecoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norrorix.education.store.utils.StoreUtils;

/**
 * 文件夹网格的间距：每格四周留同样的空，左右两列之间与外边距一样宽
 */
public class GridItemDecorationFileManager extends RecyclerView.ItemDecoration {

    private final int space;

    public GridItemDecorationFileManager(Context context) {
        space = StoreUtils.dpToPx(context, 10);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Without a GridLayoutManager the list is treated as one column, so every item gets a full
        // gap on both sides.
        int spanCount = 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        int position = parent.getChildAdapterPosition(view);
        // Views not yet bound to an adapter position keep the offsets they already have.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % spanCount;
        // Example with 2 columns and a gap of 30px: column 0 gets left 30 and right 15, column 1
        // gets left 15 and right 30, so the middle gap is 15 + 15 = 30.
        outRect.left = space - column * space / spanCount;
        outRect.right = (column + 1) * space / spanCount;
        // Only the first row gets a top gap; every row gets a bottom gap, so rows are also one gap
        // apart.
        outRect.top = position < spanCount ? space : 0;
        outRect.bottom = space;
    }
}
