/*
 * Binds CourseItem entries to grid cells, each with a check image and a name. Tapping the image
 * flips that item's isChoose between 0 and 1 directly in the caller's list. It then reports the
 * item's id to the OnPositionChangedListener and redraws the grid. The list is held by reference,
 * so the caller sees every flip.
 */
package com.norrorix.education.store.courseedit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.courseedit.callback.OnPositionChangedListener;
import com.norrorix.education.store.courseedit.model.CourseItem;
import com.norrorix.education.store.courseedit.util.CommonUtils;

import java.util.ArrayList;

public class AnimationGridAdapter extends BaseAdapter {

    /**
     * Always replaced by the constructor's list reference; the adapter never copies it.
     */
    ArrayList<CourseItem> items = new ArrayList<>();

    Context context;

    OnPositionChangedListener listener;

    int itemWidth;

    public AnimationGridAdapter(Context context,ArrayList<CourseItem> list,OnPositionChangedListener listener) {
        this.context = context;
        this.items = list;
        this.listener = listener;
        // Computed once as four times the 16dp conversion plus the 20dp conversion, so every cell
        // gets the same width.
        itemWidth = CommonUtils.dpToPx(context, 16) * 4 + CommonUtils.dpToPx(context, 20);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.gridanimation_item, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.img_item);
            holder.nameText = (TextView) convertView.findViewById(R.id.text_item);
            holder.container = (LinearLayout) convertView.findViewById(R.id.ll_item);
            // Created once per inflated view with width itemWidth and a height of the 16dp
            // conversion. It is reapplied to the container on every bind.
            holder.layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            holder.layoutParams.width = itemWidth;
            holder.layoutParams.height = CommonUtils.dpToPx(context,16);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 0 means unchosen; any other value shows as chosen.
        if (items.get(position).isChoose == 0) {
            holder.imageView.setImageResource(R.mipmap.animationchoose_no);
        } else {
            holder.imageView.setImageResource(R.mipmap.animationchoose_yes);
        }
        holder.container.setLayoutParams(holder.layoutParams);
        holder.nameText.setText(items.get(position).name);
        // A fresh listener on each bind captures the current position, so a recycled view never
        // acts on its previous row.
        holder.imageView.setOnClickListener(new ItemCheckClickListener(position));
        return convertView;
    }

    class ViewHolder {
        ImageView  imageView;
        TextView nameText;
        LinearLayout container;
        AbsListView.LayoutParams layoutParams;
    }

    class ItemCheckClickListener implements View.OnClickListener{

        int position;

        ItemCheckClickListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            // Both branches report the item's id rather than its position. Any nonzero isChoose is
            // reset to 0.
            if (items.get(position).isChoose == 0){
                items.get(position).isChoose = 1;
                listener.onPositionChanged(items.get(position).id);
            } else {
                items.get(position).isChoose = 0;
                listener.onPositionChanged(items.get(position).id);
            }
            AnimationGridAdapter.this.notifyDataSetChanged();
        }
    }
}
