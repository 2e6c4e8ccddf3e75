/*
 * Makes a RecyclerView row clickable. The holder registers itself as the row's click listener and
 * forwards each click to an AdapterView.OnItemClickListener with the row's position and id. Rows
 * that have no background of their own get the theme's selectable background.
 */
package com.norrorix.education.store.adapter;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

/**
 * 带点击事件的viewHolder
 */
@SuppressWarnings("all")
public class ClickableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final AdapterView.OnItemClickListener itemClickListener;

    /**
     * Position that onClick reports when getAdapterPosition() is negative; -1 means no fallback
     * has been set.
     */
    private int selectedPosition = -1;

    public ClickableViewHolder(View itemView, android.widget.AdapterView.OnItemClickListener itemClickListener) {
        super(itemView);
        this.itemClickListener = itemClickListener;
        itemView.setOnClickListener(this);
        // Only rows without a background get the selectable one. Padding is read first and written
        // back after setBackgroundResource, because setting a background resource can replace the
        // view's padding with the drawable's own padding.
        if(itemView.getBackground() == null) {
            TypedValue value = new TypedValue();
            Resources.Theme theme = itemView.getContext().getTheme();
            int itemPaddingTop = itemView.getPaddingTop();
            int itemPaddingBottom = itemView.getPaddingBottom();
            int itemPaddingLeft = itemView.getPaddingLeft();
            int itemPaddingRight = itemView.getPaddingRight();
            if(theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)) {
                itemView.setBackgroundResource(value.resourceId);
            }
            itemView.setPadding(itemPaddingLeft, itemPaddingTop, itemPaddingRight, itemPaddingBottom);
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public void onClick(View view) {
        if(itemClickListener != null) {
            int pos = getAdapterPosition();
            if(pos >= 0) {
                // The AdapterView argument is null because the row lives in a RecyclerView, not an
                // AdapterView.
                itemClickListener.onItemClick(null, view, pos, getItemId());
            } else if(selectedPosition > -1) {
                itemClickListener.onItemClick(null, view, selectedPosition, getItemId());
            }
        }
    }

    public View findItemView(int id) {
        // An id of 0 means the row's root view itself.
        return id == 0 ? itemView : itemView.findViewById(id);
    }

    public ClickableViewHolder setText2(int viewId, CharSequence value) {
        final View view = findItemView(viewId);
        if(view instanceof TextView) {
            ((TextView) view).setText(value);
        }
        return this;
    }
}
