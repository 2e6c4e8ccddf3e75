/*
 * Shows lesson types as a single-choice list of fixed-size labels and reports each choice to a
 * FilterListener. The chosen index lives in selectedIndex, and bindItem highlights the row at that
 * position. A click stores the new index, passes filterKey and the index to twoIntFilter, then
 * rebinds the rows so the highlight moves. setSelectedIndex changes the index without a rebind or
 * callback.
 */
package com.norrorix.education.store.adapter.lesson.type;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.LessonTypeInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.FilterListener;

import java.util.ArrayList;

public class LessonTypeAdapter extends RecyclerView.Adapter<LessonTypeAdapter.LessonTypeViewHolder> {
    private ArrayList<LessonTypeInfo> lessonTypes = new ArrayList<LessonTypeInfo>();

    private Context context;
    private LayoutInflater inflater;

    private FilterListener callback;
    private int filterKey;

    private int selectedIndex;

    private int itemWidth;
    private int itemHeight;

    /**
     * One LayoutParams instance is shared by every item view, so changing it resizes all rows at
     * once.
     */
    private LinearLayout.LayoutParams itemLayoutParams;

    public LessonTypeAdapter(Context context, FilterListener callback, ArrayList<LessonTypeInfo> lessonTypes, int selectedIndex, int filterKey) {
        this.context = context;

        this.inflater = LayoutInflater.from(this.context);
        this.callback = callback;
        this.lessonTypes = lessonTypes;
        this.selectedIndex = selectedIndex;
        this.filterKey = filterKey;

        // Integer division truncates: a 1080 px screen gives 360 px, and a 1000 px screen gives
        // 333 px.
        this.itemWidth = StoreUtils.getScreenWidth(this.context) / 3;
        this.itemHeight = StoreUtils.dpToPx(this.context, 50.0F);

        this.itemLayoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
    }

    public void setSelectedIndex(int selectedIndex){
        this.selectedIndex = selectedIndex;
    }

    /**
     * Throws IndexOutOfBoundsException when selectedIndex is outside the list, for example when
     * the list is empty.
     */
    public LessonTypeInfo getSelectedItem(){
        return this.lessonTypes.get(this.selectedIndex);
    }

    @Override
    public int getItemCount() {
        return lessonTypes.size();
    }

    @Override
    public LessonTypeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The row is inflated with no parent, so the XML root's layout params are not applied, and
        // bindItem sets itemLayoutParams instead.
        var holder = new LessonTypeViewHolder(inflater.inflate(R.layout.item_label_normal, null, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(LessonTypeViewHolder viewHolder, int i) {
        bindItem(viewHolder, i);
    }

    public void bindItem(LessonTypeViewHolder holder, int position) {
        holder.itemView.setLayoutParams(itemLayoutParams);

        var info = lessonTypes.get(position);

        holder.typeText.setText(info.mTypeName);

        // Rows are recycled, so both branches must set the text color and the background, or a
        // reused row would keep the previous highlight.
        if (this.selectedIndex == position) {
            holder.typeText.setTextColor(android.support.v4.content.ContextCompat.getColor(this.context, R.color.color_tv_ff6700));
            holder.typeText.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffff_stroke_ff6700);
        } else {
            holder.typeText.setTextColor(android.support.v4.content.ContextCompat.getColor(this.context, R.color.color_tv_gray_888));
            holder.typeText.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffff_stroke_f3f4f3);
        }

        holder.itemView.setOnClickListener(new LessonTypeClickListener(position));
    }

    class LessonTypeClickListener implements View.OnClickListener {
        private int position;

        public LessonTypeClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (!StoreUtils.isFastDoubleClick()) {
                switch (view.getId()) {
                    case R.id.item_view:
                        // The callback runs before the redraw, and notifyDataSetChanged rebinds
                        // the rows so the old selection loses its highlight.
                        selectedIndex = position;
                        callback.twoIntFilter(filterKey,selectedIndex);
                        notifyDataSetChanged();
                        break;
                }
            }
        }
    }


    public class LessonTypeViewHolder extends RecyclerView.ViewHolder {
        /**
         * This field hides the base ViewHolder field of the same name, so holder.itemView in this
         * file means the LinearLayout found by item_view, whose id the click listener checks.
         */
        public LinearLayout itemView;
        public TextView typeText;

        public LessonTypeViewHolder(View view) {
            super(view);
            itemView = (LinearLayout) view.findViewById(R.id.item_view);
            typeText = (TextView) view.findViewById(R.id.type_text);
        }
    }
}
