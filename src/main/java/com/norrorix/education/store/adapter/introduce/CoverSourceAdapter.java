/*
 * Shows lesson cover images in equal-size cells and tracks a single selected cell. A tap stores
 * the tapped index in selectedPosition, reports it through the CodeListener and rebinds every row.
 * onBindViewHolder then shows the choose marker only on the row whose position equals
 * selectedPosition.
 */
package com.norrorix.education.store.adapter.introduce;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.LessonCoverInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.CodeListener;

import java.util.ArrayList;

public class CoverSourceAdapter extends RecyclerView.Adapter<CoverSourceAdapter.CoverViewHolder> {

    private Context context;
    private CodeListener listener;
    private RelativeLayout.LayoutParams layoutParams;

    /**
     * selectedPosition starts at -1, which matches no row, so no marker shows until the first tap.
     */
    private int gap, itemWidth, itemHeight, selectedPosition = -1;

    private ArrayList<LessonCoverInfo> covers = new ArrayList<>();
    private LayoutInflater inflater;

    public CoverSourceAdapter(Context context, CodeListener listener, ArrayList<LessonCoverInfo> covers) {
        this.context = context;

        // Passing null leaves the field at its default null.
        if (null != listener) {
            this.listener = listener;
        }

        this.covers = covers;

        inflater = LayoutInflater.from(context);
        gap = StoreUtils.dpToPx(context, 10);
        // Two cells fit per row with three gaps around them. With a 1080px screen and a 30px gap,
        // the width is (1080 - 90) / 2 = 495 and the height is 495 * 2 / 3 = 330.
        itemWidth = (StoreUtils.getScreenWidth(context) - gap * 3) / 2;
        itemHeight = itemWidth * 2 / 3;

        // This one LayoutParams instance is given to every row's item layout, so all cells share
        // the same size.
        layoutParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
    }

    @Override
    public int getItemCount() {
        return covers.size();
    }

    @Override
    public CoverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CoverViewHolder(inflater.inflate(R.layout.item_query_cover_source, parent, false));
    }

    @Override
    public void onBindViewHolder(CoverViewHolder holder, int position) {
        LessonCoverInfo info = covers.get(position);
        holder.itemLayout.setLayoutParams(layoutParams);

        // The placeholder shows until Glide finishes loading the small cover path into the image
        // view.
        Glide.with(context)
                .load(info.mSmallFaceimgPath)
                .placeholder(R.mipmap.ic_lesson_normal_background)
                .into(holder.coverImage);

        if (selectedPosition == position) {
            holder.chooseView.setVisibility(View.VISIBLE);
        } else {
            holder.chooseView.setVisibility(View.GONE);
        }

        holder.itemLayout.setOnClickListener(new CoverClickListener(position));
    }

    public class CoverViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout itemLayout;
        public RelativeLayout chooseView;
        public ImageView coverImage;

        public CoverViewHolder(View view) {
            super(view);

            itemLayout = (RelativeLayout) view.findViewById(R.id.item_view);
            chooseView = (RelativeLayout) view.findViewById(R.id.choose_view);
            coverImage = (ImageView) view.findViewById(R.id.cover_img);
        }
    }

    public class CoverClickListener implements View.OnClickListener {

        private int position;

        public CoverClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (!StoreUtils.isFastDoubleClick()) {
                switch (v.getId()) {
                    case R.id.item_view:
                        selectedPosition = position;
                        // The selection is reported through onCoverSelected with the tapped index. The
                        // listener must be non-null by the time an item is tapped, because this
                        // call is unchecked.
                        listener.onCoverSelected(selectedPosition);
                        // Rebinding all rows is what hides the marker on the previously selected
                        // cell, since only onBindViewHolder compares positions.
                        notifyDataSetChanged();
                        break;
                }
            }
        }
    }
}
