/*
 * Shows a calendar as one list row per week, and each row draws seven day cells from a WeekInfo.
 * One column index, selectedIndex, is shared by all rows. onBindViewHolder highlights that column
 * and marks today and the days listed in selectedDates. Each day cell's click listener updates the
 * index and reports the chosen DayInfo to the DaySelectListener. The setters only change state, so
 * the caller must refresh the list before the change shows.
 */
package com.norrorix.education.store.adapter.calendar;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindViews;
import butterknife.ButterKnife;

import com.norrorix.education.store.R;
import com.norrorix.education.store.fragment.calendar.ClassCalendarFragment;
import com.norrorix.education.store.utils.filter.DaySelectListener;

import java.util.ArrayList;
import java.util.List;

public class CalendarRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * One entry per row; the constructor replaces this empty list with the caller's list, which is
     * kept by reference.
     */
    private List<ClassCalendarFragment.WeekInfo> days = new ArrayList<>();
    private Context context;

    /**
     * Date strings compared with each day's getDate() to decide whether its dot is shown;
     * setSelectedDates keeps this non-null, so contains can always be called.
     */
    private ArrayList<String> selectedDates = new ArrayList<>();
    private DaySelectListener listener;
    private long today;
    /**
     * Day column from 0 to 6 that is highlighted in every week; it is not a row position.
     */
    private int selectedIndex;

    public CalendarRecyclerAdapter(Context context, DaySelectListener listener, List<ClassCalendarFragment.WeekInfo> days, long today, int selectedIndex) {
        this.context = context;
        this.days = days;
        this.listener = listener;
        this.today = today;
        this.selectedIndex = selectedIndex;
    }

    public ClassCalendarFragment.DayInfo getDay(int position) {
        // Returns the day in the selected column of the given week: position 2 with selectedIndex
        // 4 gives the fifth day of the third week.
        return days.get(position).getDays().get(selectedIndex);
    }

    public void setSelectedDates(ArrayList<String> selectedDates) {
        if (selectedDates != null) {
            this.selectedDates = selectedDates;
        } else {
            this.selectedDates = new ArrayList<>();
        }
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WeekViewHolder(LayoutInflater.from(context).inflate(R.layout.item_week_layout_recycler, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        WeekViewHolder holder = (WeekViewHolder) holder1;
        ClassCalendarFragment.WeekInfo weekInfo = days.get(position);
        // The loop runs once per bound text view, seven times, so every WeekInfo must hold at
        // least seven days.
        for (int i = 0; i < holder.itemWeekDayInfo.size(); i++) {
            if (selectedIndex == i) {
                holder.itemWeekDayInfo.get(i).setTextColor(context.getResources().getColor(R.color.color_white));
                holder.itemWeekDayView.get(i).setBackgroundResource(R.drawable.bg_oval_ff6700);
            } else {
                // Today is found by exact equality with the timestamp passed to the constructor.
                if (weekInfo.getDays().get(i).getTimestamp() == today) {
                    holder.itemWeekDayInfo.get(i).setTextColor(context.getResources().getColor(R.color.color_tv_ff6700));
                } else {
                    holder.itemWeekDayInfo.get(i).setTextColor(context.getResources().getColor(R.color.color_tv_gray_black_333));
                }
                holder.itemWeekDayView.get(i).setBackgroundResource(R.drawable.bg_oval_white);
            }
            // For a listed date the dot is white inside the selected cell's orange oval, gray for
            // a leading day and orange otherwise. Unlisted dates keep the dot's space but hide it.
            if (selectedDates.contains(weekInfo.getDays().get(i).getDate())) {
                holder.itemWeekDayImg.get(i).setVisibility(View.VISIBLE);
                if (selectedIndex == i) {
                    holder.itemWeekDayImg.get(i).setBackgroundResource(R.drawable.bg_oval_white);
                } else {
                    if (weekInfo.getDays().get(i).isLeadingDay()) {
                        holder.itemWeekDayImg.get(i).setBackgroundResource(R.drawable.bg_oval_gray);
                    } else {
                        holder.itemWeekDayImg.get(i).setBackgroundResource(R.drawable.bg_oval_ff6700);
                    }

                }
            } else {
                holder.itemWeekDayImg.get(i).setVisibility(View.INVISIBLE);
            }

            // Today shows a fixed label in place of its day number.
            if (weekInfo.getDays().get(i).getTimestamp() == today) {
                holder.itemWeekDayInfo.get(i).setText("今");
            } else {
                holder.itemWeekDayInfo.get(i).setText(weekInfo.getDays().get(i).getDay());
            }

            // A new listener on each bind captures this row's week and column, so a recycled
            // holder never reports a week it showed earlier.
            holder.itemWeekDayInfo.get(i).setOnClickListener(new DayClickListener(weekInfo, i));
        }
    }

    @Override
    public int getItemCount() {
        return days == null ? 0 : days.size();
    }

    public class WeekViewHolder extends RecyclerView.ViewHolder {
        @BindViews({R.id.day_01_tv, R.id.day_02_tv, R.id.day_03_tv, R.id.day_04_tv, R.id.day_05_tv, R.id.day_06_tv, R.id.day_07_tv})
        List<TextView> itemWeekDayInfo;
        @BindViews({R.id.day_01_img, R.id.day_02_img, R.id.day_03_img, R.id.day_04_img, R.id.day_05_img, R.id.day_06_img, R.id.day_07_img})
        List<ImageView> itemWeekDayImg;
        @BindViews({R.id.day_01_view, R.id.day_02_view, R.id.day_03_view, R.id.day_04_view, R.id.day_05_view, R.id.day_06_view, R.id.day_07_view})
        List<LinearLayout> itemWeekDayView;

        public WeekViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    private class DayClickListener implements View.OnClickListener {

        private ClassCalendarFragment.WeekInfo weekInfo;
        private int pos;

        public DayClickListener(ClassCalendarFragment.WeekInfo weekInfo, int pos) {
            this.weekInfo = weekInfo;
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            // Only the index changes here; the highlight moves on screen once the rows are bound
            // again.
            selectedIndex = pos;
            listener.onDaySelected(weekInfo.getDays().get(pos));
        }
    }



}
