/*
 * Puts an optional header row before and an optional footer row after the rows of another
 * RecyclerView adapter. Every call converts between outer positions and the inner adapter's own
 * positions by the header count, which is 0 or 1. An observer registered on the inner adapter in
 * the constructor passes each change it reports on to this adapter at shifted positions. Header
 * and footer views are kept in fields and handed out through their own view types. While attached,
 * the RecyclerView is kept so a staggered grid manager can make these rows span the whole width.
 */
package com.norrorix.education.store.utils.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 包装一个列表适配器, 在它前面加一个头部布局, 后面加一个尾部布局(如"加载更多").
 * <p>
 * Rows: [header] inner rows [footer]. The header and footer are set through
 * {@link RecyclerViewUtils#setHeaderView} / {@link RecyclerViewUtils#setFooterView}. Changes the
 * inner adapter reports (notifyDataSetChanged, notifyItemChanged, inserts, removals, moves) are
 * passed on with the header offset, so the inner adapter keeps working with its own positions.
 */
public class WrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Outside any view type an inner adapter uses
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    /**
     * One above the header type, so the two can never collide and neither can reach an inner
     * adapter's usual non-negative types.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

    private final RecyclerView.Adapter innerAdapter;
    private View headerView;
    private View footerView;
    /**
     * Set only between attach and detach; setFullSpan does nothing while it is null.
     */
    private RecyclerView recyclerView;

    /**
     * Only the header shifts inner positions, because the footer always comes after the last inner
     * row.
     */
    private final RecyclerView.AdapterDataObserver innerObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // With a header shown, an inner change at 3 is reported at outer position 4; with no
            // header it stays at 3.
            notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyItemMoved(fromPosition + getHeaderCount(), toPosition + getHeaderCount());
        }
    };

    public WrapperAdapter(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
        innerAdapter.registerAdapterDataObserver(innerObserver);
    }

    /**
     * Any change to the header moves every row, so the whole list is refreshed; passing null
     * removes the header.
     */
    void setHeaderView(View view) {
        headerView = view;
        notifyDataSetChanged();
    }

    void setFooterView(View view) {
        footerView = view;
        notifyDataSetChanged();
    }

    private int getHeaderCount() {
        return headerView == null ? 0 : 1;
    }

    public boolean isHeader(int position) {
        return headerView != null && position == 0;
    }

    public boolean isFooter(int position) {
        // The footer is always the last row: with a header, 5 inner rows and a footer the count is
        // 7 and the footer sits at 6.
        return footerView != null && position == getItemCount() - 1;
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + innerAdapter.getItemCount() + (footerView == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return TYPE_HEADER;
        }
        if (isFooter(position)) {
            return TYPE_FOOTER;
        }
        // Inner rows get the inner adapter's type for their unshifted position, so its own type
        // logic keeps working.
        return innerAdapter.getItemViewType(position - getHeaderCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
            View view = viewType == TYPE_HEADER ? headerView : footerView;
            // Views inflated without a parent have no layout params; they take the full width
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // ViewHolder is abstract, so an empty anonymous subclass wraps the single header or
            // footer view.
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Runs before the early return so header and footer rows reach the layout manager too; it
        // decides by position what spans.
        setFullSpan(holder, position);
        if (isHeader(position) || isFooter(position)) {
            return;
        }
        // The inner adapter binds with its own position, which is the outer position minus the
        // header row.
        innerAdapter.onBindViewHolder(holder, position - getHeaderCount());
    }

    // A staggered grid with a SpanSizeLookup gives the header and footer the whole row
    private void setFullSpan(RecyclerView.ViewHolder holder, int position) {
        // With any other layout manager, or while detached, no span is set.
        if (recyclerView != null && recyclerView.getLayoutManager() instanceof ExStaggeredGridLayoutManager) {
            ((ExStaggeredGridLayoutManager) recyclerView.getLayoutManager()).setFullSpan(holder.itemView, position);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = null;
    }
}
