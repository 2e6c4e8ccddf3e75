/*
 * Lists the classes the user has signed up for, showing cover, school, class and lesson names,
 * schedule, price and start status, and routes each row's buttons. The timetable, lesson-detail
 * and comment buttons open their activities directly from the ClassInfo. The contact and update
 * buttons pass an action code and the row position to the FilterListener callback. The school
 * button fetches the school through RoomInfoThread with this adapter as the RoomInfoCallback, and
 * onRoomInfo then opens the school home page.
 */
package com.norrorix.education.store.adapter.classes;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrorix.education.store.R;
import com.norrorix.education.store.a.comment.LessonCommentsActivity;
import com.norrorix.education.store.a.lesson.LessonDetailsActivity;
import com.norrorix.education.store.a.school.SchoolHomePagerActivity;
import com.norrorix.education.store.a.timetable.TimetablesActivity;
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.bean.SchoolInfo;
import com.norrorix.education.store.thread.share.RoomInfoThread;
import com.norrorix.education.store.utils.DateUtil;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.filter.RoomInfoCallback;

import java.util.ArrayList;

/**
 * 已报名课程列表
 */
public class ClassUserAdapter extends RecyclerView.Adapter<ClassUserAdapter.RegisteredLessonViewHolder> implements RoomInfoCallback{

    /**
     * The constructor replaces this with the caller's list object; the adapter only reads it.
     */
    private ArrayList<ClassInfo> classes = new ArrayList<ClassInfo>();
    private LayoutInflater inflater;
    private FilterListener callback;
    private Context context;

    public ClassUserAdapter(Context context,FilterListener callback,ArrayList<ClassInfo> list){
        this.context = context;
        this.callback = callback;
        this.classes = list;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getItemCount()
    {
        return classes.size();
    }

    @Override
    public RegisteredLessonViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new RegisteredLessonViewHolder(inflater.inflate(R.layout.item_already_registered_lesson, parent, false));
    }

    @Override
    public void onBindViewHolder(RegisteredLessonViewHolder holder, int position)
    {
        ClassInfo classInfo = classes.get(position);
        // Glide shows the placeholder while loading, so a recycled row does not keep the previous
        // cover.
        Glide.with(context).load(classInfo.mLessonFaceImg).placeholder(R.mipmap.ic_lesson_normal_background).into(holder.coverImage);
        holder.schoolText.setText(classInfo.mRoomName);
        // Formatted as [mode]name followed by a full-width semicolon.
        holder.classText.setText("["+classInfo.mClassModeName+"]"+classInfo.mClassName+"；");
        holder.lessonText.setText(classInfo.mLessonName);
        holder.dateText.setText("时间："+classInfo.mStartDate+"  "+classInfo.mStartTime+"-"+classInfo.mEndTime);
        holder.priceText.setText("¥ "+classInfo.mPayoney);
        // The start moment is built from the date, a space, the start time and ":00" seconds for
        // DateUtil.isBeforeNow. True selects the orange colour with jm_no_start_class_str; false
        // selects the gray colour with jm_has_start_class_str.
        if(DateUtil.isBeforeNow(classInfo.mStartDate+" "+classInfo.mStartTime+":00"))
        {
            holder.openText.setTextColor(ContextCompat.getColor(context, R.color.color_tv_ff6700));
            holder.openText.setText(R.string.jm_no_start_class_str);
        }
        else
        {
            holder.openText.setTextColor(ContextCompat.getColor(context, R.color.color_tv_gray_888));
            holder.openText.setText(R.string.jm_has_start_class_str);
        }
        // mDemoClass 0 shows the duration from DateUtil.formatDuration(mClassHour) with
        // jm_hint85_str; any other value shows a fixed count of one session (课次：1次) with
        // jm_hint86_str.
        if(classInfo.mDemoClass==0)
        {
            holder.timeText.setText("时长："+DateUtil.formatDuration(classInfo.mClassHour));
            holder.signText.setText(R.string.jm_hint85_str);
        }
        else
        {
            holder.timeText.setText("课次："+"1次");
            holder.signText.setText(R.string.jm_hint86_str);
        }
        // Seven views each get their own listener, which captures this row's ClassInfo and
        // position; the click handler tells them apart by view id.
        holder.itemLayout.setOnClickListener(new RegisteredLessonClickListener(classInfo,position));
        holder.contactText.setOnClickListener(new RegisteredLessonClickListener(classInfo,position));
        holder.evaluateText.setOnClickListener(new RegisteredLessonClickListener(classInfo,position));
        holder.timetableText.setOnClickListener(new RegisteredLessonClickListener(classInfo,position));
        holder.updateText.setOnClickListener(new RegisteredLessonClickListener(classInfo,position));
        holder.signText.setOnClickListener(new RegisteredLessonClickListener(classInfo,position));
        holder.schoolLayout.setOnClickListener(new RegisteredLessonClickListener(classInfo,position));
    }

    public class RegisteredLessonViewHolder extends RecyclerView.ViewHolder
    {
        public LinearLayout itemLayout;
        public LinearLayout schoolLayout;
        public ImageView coverImage;
        public TextView schoolText;
        public TextView classText;
        public TextView timeText;
        public TextView lessonText;
        public TextView dateText;
        public TextView contactText;
        public TextView evaluateText;
        public TextView priceText;
        public TextView timetableText;
        public TextView openText;
        public TextView signText;
        private TextView updateText;


        public RegisteredLessonViewHolder(View view)
        {
            super(view);
            itemLayout = (LinearLayout) view.findViewById(R.id.item_view);
            schoolLayout = (LinearLayout) view.findViewById(R.id.school_view);
            coverImage = (ImageView) view.findViewById(R.id.cover_img);
            schoolText = (TextView) view.findViewById(R.id.school_text);
            classText = (TextView) view.findViewById(R.id.class_text);
            timeText = (TextView) view.findViewById(R.id.time_text);
            lessonText = (TextView) view.findViewById(R.id.lesson_text);
            dateText = (TextView) view.findViewById(R.id.date_text);
            contactText = (TextView) view.findViewById(R.id.contact_text);
            evaluateText = (TextView) view.findViewById(R.id.evaluate_text);
            priceText = (TextView) view.findViewById(R.id.price_text);
            timetableText = (TextView) view.findViewById(R.id.timetable_text);
            openText = (TextView) view.findViewById(R.id.open_text);
            signText = (TextView) view.findViewById(R.id.sign_text);
            updateText = (TextView) view.findViewById(R.id.update_text);

        }
    }

    public class RegisteredLessonClickListener implements View.OnClickListener
    {
        private int position;
        private ClassInfo classInfo;
        public RegisteredLessonClickListener(ClassInfo classInfo, int position)
        {
            this.position = position;
            this.classInfo = classInfo;
        }

        @Override
        public void onClick(View v)
        {
            // Built on every click but filled in only for the sign and evaluate cases.
            LessonInfo lessonInfo = new LessonInfo();
            if(StoreUtils.isFastDoubleClick())
            {
                return;
            }
            switch (v.getId())
            {
                case R.id.school_view:
                    SchoolInfo schoolInfo = new SchoolInfo();
                    // The school id sent to the fetch is the class's mRid as a string.
                    schoolInfo.mSchoolId = String.valueOf(classInfo.mRid);
                    // This adapter is the RoomInfoCallback, so the school home page opens only
                    // when onRoomInfo is called with the fetched school.
                    new RoomInfoThread(context,ClassUserAdapter.this,schoolInfo).request();
                    break;
                case R.id.timetable_text:
                    // The school id, lesson id and class id identify the timetable; the trailing 1
                    // is passed as given.
                    TimetablesActivity.start(context,classInfo.mRid,classInfo.mLessonId,classInfo.mClassId,1);
                    break;
                case R.id.update_text:
                    // The first argument is an action code (4 here for update, 0 below for
                    // contact) and the second is the row position.
                    callback.twoIntFilter(4, position);
                    break;
                case R.id.sign_text:
                    // Sign and evaluate fill the same four LessonInfo fields from the ClassInfo,
                    // mapping mRid to mSchoolId, and differ only in the activity they open.
                    lessonInfo.mLessonId = classInfo.mLessonId;
                    lessonInfo.mSchoolId = classInfo.mRid;
                    lessonInfo.mLessonName = classInfo.mLessonName;
                    lessonInfo.mFaceImgPath = classInfo.mLessonFaceImg;
                    LessonDetailsActivity.start(context,lessonInfo);
                    break;
                case R.id.contact_text:
                    callback.twoIntFilter(0, position);
                    break;
                case R.id.evaluate_text:
                    lessonInfo.mLessonId = classInfo.mLessonId;
                    lessonInfo.mSchoolId = classInfo.mRid;
                    lessonInfo.mLessonName = classInfo.mLessonName;
                    lessonInfo.mFaceImgPath = classInfo.mLessonFaceImg;
                    LessonCommentsActivity.start(context, lessonInfo);
                    break;
            }
        }
    }

    /**
     * Receives the fetched school and opens the school home page with whatever SchoolInfo it is
     * given.
     */
    @Override
    public void onRoomInfo(SchoolInfo schoolInfo)
    {
        SchoolHomePagerActivity.start(context,schoolInfo);
    }
}
