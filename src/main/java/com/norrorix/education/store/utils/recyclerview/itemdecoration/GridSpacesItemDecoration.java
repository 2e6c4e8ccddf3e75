/*
 * Draws the spacing set up by its superclass in a solid colour. For each visible child, it
 * compares the child's decorated bounds, which include the offsets, with its own bounds and fills
 * the gaps between them.
 */
package com.norrorix.education.store.utils.recyclerview.itemdecoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格分割线: the spacing of {@link GridSpacesItemDecorationNoColor}, painted in a colour. The gap
 * between two rows is a line across the row; the gap between two columns is a vertical line
 * lineHeight tall, centred on the item.
 */
public class GridSpacesItemDecoration extends GridSpacesItemDecorationNoColor {

    private final Paint paint = new Paint();
    /**
     * Height in pixels of each vertical column line; it is not limited to the item's height.
     */
    private final int lineHeight;

    public GridSpacesItemDecoration(int horizontalSpacing, int verticalSpacing, int color, int lineHeight) {
        super(horizontalSpacing, verticalSpacing);
        this.lineHeight = lineHeight;
        // The Paint is set up once and reused for every rectangle drawn.
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Decorated bounds are read from the layout manager, so nothing is drawn before one is
        // set.
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Decorated edges lie outside the child by the offsets from getItemOffsets, so the
            // difference is exactly the gap.
            int left = manager.getDecoratedLeft(child);
            int right = manager.getDecoratedRight(child);
            int top = manager.getDecoratedTop(child);
            // row gap above the item
            if (top < child.getTop()) {
                c.drawRect(left, top, right, child.getTop(), paint);
            }
            // column gaps at both sides of the item (each column holds a share of the gap)
            int lineTop = (child.getTop() + child.getBottom() - lineHeight) / 2;
            // Each side is filled only where an offset exists; edge columns have none on their
            // outer side.
            if (left < child.getLeft()) {
                c.drawRect(left, lineTop, child.getLeft(), lineTop + lineHeight, paint);
            }
            if (child.getRight() < right) {
                c.drawRect(child.getRight(), lineTop, right, lineTop + lineHeight, paint);
            }
        }
    }
}
