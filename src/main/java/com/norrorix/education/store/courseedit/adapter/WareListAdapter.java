/*
 * Lists courseware entries in a RecyclerView, each with a cover image loaded by Glide and a name
 * and description passed through UrlCodec.decode. The constructor works out an item width of half
 * the screen width minus 20dp. A tap on the item_view area first goes through
 * StoreUtils.isFastDoubleClick. If the tap passes, it is reported as
 * FilterListener.twoIntFilter(0, position), where 0 tells the listener the tap came from this
 * list.
 */
package com.norrorix.education.store.courseedit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrorix.education.store.R;
import com.norrorix.education.store.courseedit.model.WareInfo;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.UrlCodec;

import java.util.ArrayList;

public class WareListAdapter extends RecyclerView.Adapter<WareListAdapter.WareHolder> {
    private ArrayList<WareInfo> wares = new ArrayList<WareInfo>();
    private LayoutInflater inflater;
    private Context context;
    private FilterListener listener;
    private int screenWidth;
    private int itemWidth;

    public WareListAdapter(Context context, FilterListener listener, ArrayList<WareInfo> wareInfos) {
        this.context = context;
        this.wares = wareInfos;
        this.listener = listener;
        inflater = LayoutInflater.from(this.context);
        screenWidth = StoreUtils.getScreenWidth(this.context);
        // For a 1080-pixel-wide screen where 20dp converts to 60 pixels, the width is 540 - 60 =
        // 480 pixels.
        itemWidth = screenWidth / 2 - StoreUtils.dpToPx(this.context, 20.0F);
    }

    @Override
    public int getItemCount() {
        return wares.size();
    }

    public class WareHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemView;
        public ImageView cover;
        public TextView name;
        public TextView description;
        public ImageView rightIcon;

        public WareHolder(View v) {
            super(v);

            itemView = (RelativeLayout) v.findViewById(R.id.item_view);
            cover = (ImageView) v.findViewById(R.id.img_cover);
            name = (TextView) v.findViewById(R.id.text_name);
            description = (TextView) v.findViewById(R.id.text_discription);
            rightIcon = (ImageView) v.findViewById(R.id.img_wareitem_right);
        }
    }

    public class WareClickListener implements View.OnClickListener {
        private int position;

        public WareClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // A tap that isFastDoubleClick flags as coming too soon after the last one is dropped
            // with no callback.
            if (!StoreUtils.isFastDoubleClick()) {
                // The listener is attached only to item_view, so only that case acts; any other id
                // would do nothing.
                switch (v.getId()) {
                    case R.id.item_view:
                        listener.twoIntFilter(0, position);
                        break;
                }
            }
        }
    }


    @Override
    public WareHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with the parent and false applies the parent's layout params while leaving it
        // to RecyclerView to attach the view.
        View view = inflater.inflate(R.layout.newware_item, viewGroup, false);
        WareHolder holder = new WareHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(WareHolder holder, int i) {
        // The position is captured at bind time, so items inserted or removed without rebinding
        // leave the old index in the listener.
        final int position = i;
        final WareInfo ware = wares.get(i);
        Glide.with(context)
                .load(ware.coverimgpath).asBitmap()
                .into(holder.cover);
        // The stored name and description are URL-encoded and are decoded on every bind.
        holder.name.setText(UrlCodec.decode(ware.warename));
        holder.description.setText(UrlCodec.decode(ware.warediscription));

        holder.itemView.setOnClickListener(new WareClickListener(position));
    }
}
