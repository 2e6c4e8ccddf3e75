/*
 * Shows timetable entries in a RecyclerView, one card per TimeTableInfo. The constructor computes
 * the cover decode size and image options once. onCreateViewHolder inflates a card, and
 * MyViewHolder looks up its child views a single time. onBindViewHolder then copies one entry's
 * times, catalogue, lesson and class names into those views and starts the cover download. The
 * adapter keeps the caller's list itself, not a copy, so getItemCount and binding read whatever
 * that list holds at the time.
 */
package com.norrorix.education.store.adapter.timetable;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.TimeTableInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.cache.ImageLoadUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class StudentTimeTableAdapter extends RecyclerView.Adapter<StudentTimeTableAdapter.MyViewHolder> {
    private Context mContext;
    private RecyclerView mRecycler_View;
    private LayoutInflater mInflater;
    /**
     * Shared by every card's cover image and built once in the constructor.
     */
    private DisplayImageOptions mCoverOptions;//封面图片

    private int mItemHeight;// Recycler_View item的高度
    private int mItemWidth;// Recycler_View item的宽度
    private int mMargin;//item margin

    /**
     * Always overwritten in the constructor by the caller's list reference.
     */
    private ArrayList<TimeTableInfo> mModes=new ArrayList<>();
    /**
     * Target size passed with every cover load; the constructor sets it to the item width and
     * height in pixels.
     */
    private Point mPoint = new Point(0, 0);


    @Override
    public int getItemCount() {
        return mModes.size();
    }


    /**
     * 构造函数，传入数据
     */
    public StudentTimeTableAdapter(Context context, RecyclerView recycler_View, ArrayList<TimeTableInfo> modes) {
        mContext=context;
        mRecycler_View = recycler_View;
        mModes=modes;

        mInflater = LayoutInflater.from(mContext);
        // The normal lesson background drawable is given as the placeholder resource, and
        // IN_SAMPLE_INT tells the image loader to scale images down by a whole-number factor when
        // decoding.
        mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_lesson_normal_background, true, true, false, ImageScaleType.IN_SAMPLE_INT, 200);

        // Item sizes are written in dp and turned into pixels through Util.dip2px, so the cover
        // target follows the screen density.
        mItemHeight= Util.dip2px(mContext,70);
        mItemWidth=Util.dip2px(mContext,150);
        mMargin=Util.dip2px(mContext,10);

        mPoint.set(mItemWidth, mItemHeight);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView add the view itself, while the parent
        // still supplies its layout params.
        View view=mInflater.inflate(R.layout.item_school_timetable,parent,false);
        MyViewHolder myViewHolder= new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        TimeTableInfo mode=mModes.get(position);

        holder.mStartTime_Text.setText(mode.mPlanStartTime);
        // The end time is wrapped in full-width brackets followed by the word for "ends", e.g.
        // "（10:30结束）".
        holder.mEndTime_Text.setText("（"+mode.mPlanEndTime+"结束）");
        // The catalogue name and index are joined with a hyphen, e.g. name "Unit" and index 3 give
        // "Unit-3".
        holder.mCatalogName_Text.setText(mode.mCatalogName+"-"+mode.mCatalog_Index);
        holder.mLessonName_Text.setText(mode.mLessonName);
        holder.mClassName_Text.setText(mode.mClassName);

        // Both visibilities are set on every bind because holders are reused, so a recycled card
        // cannot keep an older state.
        holder.mStartClass_Text.setVisibility(View.GONE);
        holder.mJionClass_Text.setVisibility(View.VISIBLE);

        Util.loadImagesOnLine(mode.mLessonFaceImg,holder.mCover_Img,mPoint,mCoverOptions);

        // A new listener replaces the previous one on each bind, and a tap only shows a toast
        // saying the feature is not available here.
        holder.mJionClass_Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.toastMessage(mContext,"此功能暂未开放，请电脑访问网站school.example【我的学习】中上课。");
            }
        });
    }





    /**
     * Finds the card's child views once per inflated view, so binding never repeats the
     * findViewById lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout mItem_View;
        public TextView mStartTime_Text;
        public TextView mEndTime_Text;
        public TextView mCatalogName_Text;
        public TextView mLessonName_Text;
        public TextView mClassName_Text;
        public TextView mStartClass_Text;
        public TextView mJionClass_Text;
        public TextView mAdd_Text;
        public ImageView mCover_Img;

        public MyViewHolder(View view) {
            super(view);

            mItem_View=(LinearLayout)view.findViewById(R.id.item_view);

            mStartTime_Text= (TextView) view.findViewById(R.id.starttime_text);
            mEndTime_Text= (TextView) view.findViewById(R.id.endtime_text);
            mStartClass_Text= (TextView) view.findViewById(R.id.startclass_text);
            mJionClass_Text=(TextView) view.findViewById(R.id.joinclass_text);
            mCover_Img=(ImageView) view.findViewById(R.id.cover_img);
            mCatalogName_Text= (TextView) view.findViewById(R.id.catalogname_text);
            mLessonName_Text= (TextView) view.findViewById(R.id.lessonname_text);
            mClassName_Text=(TextView) view.findViewById(R.id.classname_text);
            mAdd_Text=(TextView) view.findViewById(R.id.add_text);
        }
    }

    /**
     * Keeps one entry for use when one of its views is clicked.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private TimeTableInfo mMode;

        public MyOnClickListener(TimeTableInfo mode){
            this.mMode = mode;
        }

        @Override
        public void onClick(View v) {
            // Taps that Util.isFastDoubleClick reports as too close together are dropped before
            // the view id is checked.
            if (Util.isFastDoubleClick()){
                return;
            }
            switch (v.getId()) {
                case R.id.lessonname_text:
                    break;
            }
        }
    }

}
