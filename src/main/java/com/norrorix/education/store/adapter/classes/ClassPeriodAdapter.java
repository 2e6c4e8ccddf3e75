/*
 * Shows class periods with a check image that follows each item's mIsSelected flag. Tapping a row
 * flips that flag on the ClassPeriodInfo object in the caller's list and redraws the list. No
 * callback is made, so the selection lives only in the objects the caller passed in.
 */
package com.norrorix.education.store.adapter.classes;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.ClassPeriodInfo;
import com.norrorix.education.store.utils.StoreUtils;

import java.util.ArrayList;

public class ClassPeriodAdapter extends RecyclerView.Adapter<ClassPeriodAdapter.ClassPeriodViewHolder> {
    /**
     * The constructor replaces this with the caller's list, and clicks change that same list's
     * items directly.
     */
    private ArrayList<ClassPeriodInfo> periods = new ArrayList<ClassPeriodInfo>();
    private Context context;
    private LayoutInflater inflater;

    public ClassPeriodAdapter(Context context, ArrayList<ClassPeriodInfo> periods) {
        this.context = context;
        this.periods = periods;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getItemCount() {
        return periods.size();
    }

    @Override
    public ClassPeriodViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ClassPeriodViewHolder(inflater.inflate(R.layout
                .item_select_class_periods, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final ClassPeriodViewHolder holder, final int position) {
        ClassPeriodInfo info = periods.get(position);
        holder.nameText.setText(info.mPeriodName);
        // GONE removes the check image from the layout. Both branches run on every bind so a
        // recycled row shows its own state.
        if(info.mIsSelected)
        {
            holder.selectImage.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.selectImage.setVisibility(View.GONE);

        }
        // The position captured here is used at click time to find which item to toggle.
        holder.itemView.setOnClickListener(new ClassPeriodClickListener(position));
    }



    public class ClassPeriodViewHolder extends RecyclerView.ViewHolder{
        public TextView nameText;
        public LinearLayout itemView;
        public ImageView selectImage;
        public ClassPeriodViewHolder(View itemView) {
            super(itemView);
            this.itemView = (LinearLayout)itemView.findViewById(R.id.item_view);
            nameText = (TextView)itemView.findViewById(R.id.name_text);
            selectImage = (ImageView)itemView.findViewById(R.id.select_img);
        }
    }

    public class ClassPeriodClickListener implements View.OnClickListener {
        private int position;

        public ClassPeriodClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (!StoreUtils.isFastDoubleClick()) {
                switch (v.getId()) {
                    case R.id.item_view:
                        // The flag is inverted: an unselected period (false) becomes true, and the
                        // check image appears after the refresh below.
                        boolean select = periods.get(position).mIsSelected;
                        periods.get(position).mIsSelected = !select;
                        // Every row is rebound even though only one item changed; this is what
                        // makes the new flag visible.
                        ClassPeriodAdapter.this.notifyDataSetChanged();
                        break;
                }
            }
        }
    }
}
