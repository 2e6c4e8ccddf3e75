/*
 * Puts a header or footer view into a RecyclerView whose adapter is a WrapperAdapter. On a
 * GridLayoutManager that still uses the default span lookup, it installs a SpanSizeLookup so the
 * added view spans the whole row.
 */
package com.norrorix.education.store.utils.recyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 给 RecyclerView 设置头部/尾部布局. The RecyclerView's adapter must be a {@link WrapperAdapter};
 * call these after setAdapter and setLayoutManager.
 */
public class RecyclerViewUtils {

    public static void setHeaderView(RecyclerView recyclerView, View view) {
        WrapperAdapter adapter = getWrapperAdapter(recyclerView);
        adapter.setHeaderView(view);
        // The lookup is installed after the view is set; it asks the adapter on each layout, so it
        // also covers a footer added later.
        spanFullRow(recyclerView, adapter);
    }

    public static void setFooterView(RecyclerView recyclerView, View view) {
        WrapperAdapter adapter = getWrapperAdapter(recyclerView);
        adapter.setFooterView(view);
        spanFullRow(recyclerView, adapter);
    }

    private static WrapperAdapter getWrapperAdapter(RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // Any other adapter, including null before setAdapter, fails fast with
        // IllegalStateException.
        if (!(adapter instanceof WrapperAdapter)) {
            throw new IllegalStateException("The RecyclerView's adapter is not a WrapperAdapter");
        }
        return (WrapperAdapter) adapter;
    }

    // In a grid the header and footer take a whole row, unless the grid already has its own lookup
    private static void spanFullRow(RecyclerView recyclerView, WrapperAdapter adapter) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // A staggered grid is not a GridLayoutManager and is skipped here; WrapperAdapter marks
        // full span for it at bind time.
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager gridManager = (GridLayoutManager) manager;
            // A lookup set by the caller is never replaced, so their span sizes take priority over
            // full-row headers.
            if (gridManager.getSpanSizeLookup() instanceof GridLayoutManager.DefaultSpanSizeLookup) {
                gridManager.setSpanSizeLookup(new SpanSizeLookup(adapter, gridManager.getSpanCount()));
            }
        }
    }
}
