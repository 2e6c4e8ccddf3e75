/*
 * Shows a row of text labels, one per FileItem name, and colors each label by its isSelected flag,
 * blue when set and black otherwise. A tap on a row reports the view and its layout position at
 * tap time to the listener from setOnItemClickListener. That listener must be set before the first
 * tap, because onClick calls it without a null check. Selection lives on the items, so the caller
 * changes isSelected and then notifies the adapter.
 */
package com.norrorix.education.store.courseedit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.courseedit.model.FileItem;

import java.util.ArrayList;

public class TopTextAdapter extends RecyclerView.Adapter<TopTextAdapter.TextTabHolder> {
    private Context context;
    private ArrayList<FileItem> items;
    private OnItemClickListener listener;

    public TopTextAdapter(Context context, ArrayList<FileItem> items) {
        this.context = context;
        this.items = items;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    class TextTabHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView label;
        public TextTabHolder(View v) {
            super(v);
            label = (TextView) v.findViewById(R.id.text_child);
            v.setOnClickListener(this);
        }

        void bind(final int position) {
            label.setText(items.get(position).name);
            // Both branches set a color, so a recycled holder drops the color left by its previous
            // item.
            if (items.get(position).isSelected) {
                label.setTextColor(context.getResources().getColor(R.color.blue));
            } else {
                label.setTextColor(context.getResources().getColor(R.color.black));
            }
        }

        @Override
        public void onClick(View v) {
            // The position is read when the tap happens rather than stored at bind time, so it
            // stays correct after items move.
            listener.onItemClick(v, getLayoutPosition());
        }
    }

    @Override
    public TextTabHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The row is inflated without a parent; RecyclerView supplies its layout params when it
        // attaches the view.
        View view = LayoutInflater.from(context).inflate(R.layout.recyclertoptext_item, null);
        TextTabHolder holder = new TextTabHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(TextTabHolder holder, int i) {
        holder.bind(i);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
