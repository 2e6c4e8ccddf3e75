/*
 * Lists timetable entries, each showing a lesson cover loaded with Glide, the lesson name, the
 * student name and the planned date with its start and end times. Tapping a row opens
 * AmendTimetablesTimeActivity with that row's TimeTableInfo. The list is held by reference from
 * the caller, so changes to it show only after a notify call on this adapter.
 */
package com.norrorix.education.store.adapter.timetable;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrorix.education.store.R;
import com.norrorix.education.store.a.timetable.AmendTimetablesTimeActivity;
import com.norrorix.education.store.bean.TimeTableInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.FilterListener;

import java.util.ArrayList;

public class TimetableAdapter2 extends RecyclerView.Adapter<TimetableAdapter2.TimetableViewHolder> {
    private Context context;
    private FilterListener callback;
    private LayoutInflater inflater;
    private int mode;

    private ArrayList<TimeTableInfo> timeTableList = new ArrayList<TimeTableInfo>();
    private TimeTableInfo placeholderInfo = new TimeTableInfo();

    public TimetableAdapter2(Context context, FilterListener callback, ArrayList<TimeTableInfo> timeTableList, int mode) {
        this.context = context;
        this.callback = callback;
        this.timeTableList = timeTableList;

        this.inflater = LayoutInflater.from(this.context);
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        return timeTableList.size();
    }

    @Override
    public TimetableViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        var holder = new TimetableViewHolder(inflater.inflate(R.layout.item_timetable_of_calendar_time, null, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(TimetableViewHolder viewHolder, int i) {
        bindItem(viewHolder, i);
    }

    public void bindItem(TimetableViewHolder holder, int position) {
        var info = timeTableList.get(position);

        // The placeholder shows until mLessonFaceImg has loaded, and loading into the same
        // ImageView on rebind replaces any earlier request for that view.
        Glide.with(context).load(info.mLessonFaceImg).placeholder(R.mipmap.ic_lesson_normal_background).into(holder.coverImage);
        holder.lessonNameText.setText(info.mLessonName);
        holder.studentNameText.setText("学生姓名：" + info.mStudentName);
        // A start date D, start time S and end time E render as the label followed by "D S-E",
        // joined exactly as stored with no formatting.
        holder.timeText.setText("时间：" + info.mPlanStartDate + " " + info.mPlanStartTime + "-" + info.mPlanEndTime);

        // The listener captures the position at bind time and looks the entry up again on click,
        // so the list must not shrink between a bind and a click without a notify call.
        holder.itemView.setOnClickListener(new TimetableClickListener(position));
    }

    public class TimetableViewHolder extends RecyclerView.ViewHolder {
        /**
         * This field hides the base ViewHolder field of the same name, and here it is the
         * LinearLayout with id item_view, which the click listener's switch checks.
         */
        public LinearLayout itemView;
        public ImageView coverImage;
        public TextView lessonNameText;
        public TextView studentNameText;
        public TextView timeText;

        public TimetableViewHolder(View view) {
            super(view);
            itemView = (LinearLayout) view.findViewById(R.id.item_view);
            lessonNameText = (TextView) view.findViewById(R.id.lessonname_text);
            studentNameText = (TextView) view.findViewById(R.id.studentname_text);
            coverImage = (ImageView) view.findViewById(R.id.cover_img);
            timeText = (TextView) view.findViewById(R.id.time_text);
        }
    }

    public class TimetableClickListener implements View.OnClickListener {
        private int position;

        public TimetableClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Taps that StoreUtils treats as a fast double click are ignored, so the activity is
            // not started twice.
            if (!StoreUtils.isFastDoubleClick()) {
                switch (view.getId()) {
                    case R.id.item_view:
                        AmendTimetablesTimeActivity.start(context, timeTableList.get(position));
                        break;
                }
            }

        }


    }
}
