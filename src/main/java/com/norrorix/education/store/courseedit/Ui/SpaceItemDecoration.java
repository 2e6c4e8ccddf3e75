/*
 * Adds a gap of spacing pixels to the right of each RecyclerView item and forces the left offset
 * to zero.
 */
package com.norrorix.education.store.courseedit.Ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpaceItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        if (outRect.right == 0)
            outRect.right = spacing;
        outRect.left = 0;
    }
}
