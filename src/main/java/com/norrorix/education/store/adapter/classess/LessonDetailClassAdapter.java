/*
 * Lists the classes of one lesson, one row per ClassInfo, showing the class name, a start-end time
 * range, the start date, the price and a sign-up button. The LessonInfo and SchoolInfo given to
 * the constructor are shared by every row. When a row's sign-up is tapped, they are passed with
 * that row's ClassInfo to SignupClassActivity.goStart. Trial classes (mDemoClass == 1) show the
 * trial label and a green free price over a struck-through total. Other classes show the actual
 * price in red, and the struck-through total only when their discount is above zero.
 */
package com.norrorix.education.store.adapter.classess;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.classess.SignupClassActivity;
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.bean.SchoolInfo;
import com.norrorix.education.store.utils.Util;

import java.util.ArrayList;

public class LessonDetailClassAdapter extends RecyclerView.Adapter<LessonDetailClassAdapter.MyViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<ClassInfo> mClassInfos = new ArrayList<ClassInfo>();
    private LessonInfo mLessonInfo = new LessonInfo();
    private SchoolInfo mSchoolInfo = new SchoolInfo();
    private int mItemWidth,mScreenWidth;
    private Point mPoint = new Point(0, 0);

    public LessonDetailClassAdapter(Context mContext, ArrayList<ClassInfo> classInfos, LessonInfo lessonInfo, SchoolInfo schoolInfo) {
        this.mContext = mContext;
        this.mClassInfos = classInfos;
        this.mLessonInfo = lessonInfo;
        this.mSchoolInfo = schoolInfo;
        mInflater = LayoutInflater.from(mContext);
        mScreenWidth = Util.getScreenWidth(mContext);
        // Half the screen width less a 20dp margin, used as both sides of mPoint; on a 1080px
        // screen where 20dp comes to 60px, 540 - 60 = 480.
        mItemWidth = mScreenWidth/2 - Util.dip2px(mContext, 20.0F);
        mPoint.set(mItemWidth, mItemWidth);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder myViewHolder = new MyViewHolder(mInflater.inflate(R.layout.item_lesson_details_class, parent, false));

        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        ClassInfo classInfo = mClassInfos.get(position);

        holder.mName_Text.setText(classInfo.mClassName);

        // A new listener is made on every bind so that a recycled holder's button opens the class
        // now bound to it, not the one it showed before.
        holder.mSignUp_Text.setOnClickListener(new MyOnClickListener(classInfo));

        holder.mTime_Text.setText(classInfo.mStartTime + "-" + classInfo.mEndTime);
        holder.mDate_Text.setText(classInfo.mStartDateShow);

        // Each branch sets the label visibility, the price colour and the old-price text
        // explicitly, because holders are recycled and would otherwise keep the previous row's
        // state.
        if (classInfo.mDemoClass == 1) {
            holder.mAudition_Text.setVisibility(View.VISIBLE);
            holder.mPrice_Text.setTextColor(ContextCompat.getColor(mContext, R.color.color_tv_dark_green));
            holder.mPrice_Text.setText("免费");
            holder.mOldPrice_Text.setText("¥" + classInfo.mTotalPrice);
        } else {
            holder.mPrice_Text.setText("¥" + classInfo.mActualPrice);
            holder.mPrice_Text.setTextColor(ContextCompat.getColor(mContext, R.color.color_tv_red));
            holder.mAudition_Text.setVisibility(View.GONE);
            // Any discount above zero shows the struck-through total; zero or less clears the
            // text, so a reused row never shows a stale old price.
            if(Double.valueOf(classInfo.mDiscount)>0){
                holder.mOldPrice_Text.setText("¥" + classInfo.mTotalPrice);
            } else {
                holder.mOldPrice_Text.setText("");
            }
        }
    }


    @Override
    public int getItemCount() {
        return mClassInfos.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView mName_Text, mSignUp_Text, mAudition_Text, mTime_Text, mDate_Text, mPrice_Text, mOldPrice_Text;
        public LinearLayout mItem_View;

        public MyViewHolder(View view) {
            super(view);
            mName_Text = (TextView) view.findViewById(R.id.name_text);
            mTime_Text = (TextView) view.findViewById(R.id.time_text);
            mDate_Text = (TextView) view.findViewById(R.id.date_text);
            mSignUp_Text = (TextView) view.findViewById(R.id.signup_text);
            mAudition_Text = (TextView) view.findViewById(R.id.audition_text);
            mPrice_Text = (TextView) view.findViewById(R.id.price_text);
            mOldPrice_Text = (TextView) view.findViewById(R.id.oldprice_text);
            // setFlags replaces every paint flag with strike-through alone, so anti-aliasing has
            // to be switched back on in the next line or the old price would render jagged.
            mOldPrice_Text.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            mOldPrice_Text.getPaint().setAntiAlias(true);
        }
    }


    public class MyOnClickListener implements View.OnClickListener {

        private ClassInfo mData;

        public MyOnClickListener(ClassInfo classInfo) {
            this.mData = classInfo;
        }

        @Override
        public void onClick(View v) {
            // A tap that Util.isFastDoubleClick reports as too quick is dropped before anything is
            // launched.
            if (Util.isFastDoubleClick()) {
                return;
            }

            // Only signup_text triggers an action; here this listener is attached only to that
            // view.
            switch (v.getId()) {
                case R.id.signup_text:
                    SignupClassActivity.goStart(mContext, mData,mLessonInfo,mSchoolInfo);
                    break;
            }
        }
    }

}
