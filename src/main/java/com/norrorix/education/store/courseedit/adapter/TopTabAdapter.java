/*
 * Shows a row of top tabs, one per FileItem name. Each item's isSelected flag draws it with blue
 * text and a blue bar under the text, or black text and a white bar. The bar's width is set to the
 * pixel width of the label text. A tap reports the view and its current layout position to the
 * listener from setOnItemClickListener. That listener must be set before the first tap, because
 * onClick calls it with no null check. The adapter never changes isSelected itself; the caller
 * updates the flags and notifies the adapter.
 */
package com.norrorix.education.store.courseedit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.courseedit.model.FileItem;

import java.util.ArrayList;

public class TopTabAdapter extends RecyclerView.Adapter<TopTabAdapter.TopTabHolder> {
    private Context context;
    private ArrayList<FileItem> items;
    private OnItemClickListener listener;

    public TopTabAdapter(Context context, ArrayList<FileItem> items) {
        this.context = context;
        this.items = items;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    class TopTabHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView label;
        View background;

        public TopTabHolder(View v) {
            super(v);
            background = v.findViewById(R.id.view_top);
            label = (TextView) v.findViewById(R.id.text_top);
            v.setOnClickListener(this);
        }

        void bind(final int position) {
            label.setText(items.get(position).name);
            // Both branches set the bar and the text color, so a recycled holder never keeps the
            // colors of its previous item.
            if (items.get(position).isSelected) {
                background.setBackgroundColor(context.getResources().getColor(R.color.blue));
                label.setTextColor(context.getResources().getColor(R.color.blue));
            } else {

                background.setBackgroundColor(context.getResources().getColor(R.color.white));
                label.setTextColor(context.getResources().getColor(R.color.black));
            }
            // measureText gives the name's width in pixels with the label's current paint, and the
            // cast drops the fraction, so a 96.7-pixel name yields a 96-pixel bar.
            float size = label.getPaint().measureText(items.get(position).name);
          // The cast requires the view_top element to sit inside a LinearLayout in
          // recyclertop_item.
          LinearLayout.LayoutParams linearParams= (LinearLayout.LayoutParams)   background.getLayoutParams();
            linearParams.width=(int)size;
         background.setLayoutParams(linearParams);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition is read at tap time, so the reported index matches what is on
            // screen even if the holder was bound earlier.
            listener.onItemClick(v, getLayoutPosition());
        }
    }

    @Override
    public TopTabHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.recyclertop_item, null);
        TopTabHolder holder = new TopTabHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(TopTabHolder holder, int i) {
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
