/*
 * Passes each scroll-state change to a ScrollCallback. When scrolling comes to rest with the
 * adapter's last item on screen, it also calls onLoadMore. The check works for linear, grid and
 * staggered layout managers.
 */
package com.norrorix.education.store.utils.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * 列表滑动监听: 每次滑动状态改变时回调, 滑动停止时如果最后一项(加载更多的尾部)已显示则回调 onLoadMore.
 */
public class RecyclerScrollListener extends RecyclerView.OnScrollListener {

    public interface ScrollCallback {
        /** 列表停在底部, 最后一项可见 */
        void onLoadMore();

        void onScrollStateChanged(RecyclerView recyclerView, int newState);
    }

    private final ScrollCallback callback;

    /** A listener without a callback: it reports nothing. */
    public RecyclerScrollListener() {
        this(null);
    }

    public RecyclerScrollListener(ScrollCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // With no callback, state changes are not even forwarded.
        if (callback == null) {
            return;
        }
        callback.onScrollStateChanged(recyclerView, newState);
        // onLoadMore fires on every stop at the bottom, so a caller that is already loading must
        // ignore repeats.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && isLastItemVisible(recyclerView)) {
            callback.onLoadMore();
        }
    }

    private static boolean isLastItemVisible(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // An empty list or a missing layout manager never triggers load-more.
        int itemCount = manager == null ? 0 : manager.getItemCount();
        if (itemCount == 0) {
            return false;
        }
        int lastVisible = RecyclerView.NO_POSITION;
        // GridLayoutManager is a LinearLayoutManager, so grids take this branch too.
        if (manager instanceof LinearLayoutManager) {
            lastVisible = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        } else if (manager instanceof StaggeredGridLayoutManager) {
            // Each column reports its own last visible position; the largest one counts. For
            // example, columns showing up to 8 and 9 give 9.
            for (int position : ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null)) {
                lastVisible = Math.max(lastVisible, position);
            }
        }
        // Any other layout manager leaves NO_POSITION (-1), which only equals itemCount - 1 when
        // there are no items, and that case returned earlier.
        return lastVisible == itemCount - 1;
    }
}
