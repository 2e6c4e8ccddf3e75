/*
 * Shows a RecyclerView list of ClassInfo records, one card per registration, with a lesson cover,
 * a small room cover, names, schedule, session count and paid amount. The constructor works out
 * the pixel sizes and placeholder options for both images once, and every bind reuses them. Clicks
 * go through MyOnClickListener, which reports a tap on the contact text to the FilterListener as
 * action 0 with the row position, so the caller decides what to do. The list passed in is kept by
 * reference, so the caller must call the adapter's notify methods after changing it.
 */
package com.norrorix.education.store.adapter.classess;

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
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.cache.ImageLoadUtil;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * 我的报名
 */
public class AlreadyRegisteredLessonAdapter extends RecyclerView.Adapter<AlreadyRegisteredLessonAdapter.MyViewHolder> {

    private Context mContext;
    private FilterListener mFilter;
    private RecyclerView mRecycler_View;
    private LayoutInflater mInflater;
    /**
     * Replaced by the caller's list in the constructor; the count and every bind read straight
     * from that list.
     */
    private ArrayList<ClassInfo> mDatas = new ArrayList<ClassInfo>();
    private DisplayImageOptions mCoverOptionsLesson,mCoverOptionsSchool;
    /**
     * Pixel sizes computed once: the lesson cover is the screen width minus 20dp and two thirds as
     * tall, and the room picture is a 16dp square.
     */
    private int mItemWidth, mItemHeight,mSchoolWidth;
    /**
     * Target sizes handed to the image loader; both start at 0,0 and are only filled once the
     * widths above exist.
     */
    private Point mPointLesson = new Point(0, 0),mPointSchool = new Point(0, 0);// 显示的图片大小

    public AlreadyRegisteredLessonAdapter(Context context, FilterListener filter, RecyclerView recyclerView, ArrayList<ClassInfo> mDatas) {
        this.mContext = context;
        this.mFilter = filter;
        this.mRecycler_View = recyclerView;
        this.mDatas = mDatas;

        this.mInflater = LayoutInflater.from(mContext);

        // Each option set carries the placeholder drawable for its kind of picture; the flags and
        // the 200 are passed to ImageLoadUtil as they are.
        this.mCoverOptionsLesson = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_lesson_normal_background, true, true, false,ImageScaleType.IN_SAMPLE_INT, 200);
        this.mCoverOptionsSchool = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_normal_school_cover, true, true, false,ImageScaleType.IN_SAMPLE_INT, 200);

        // Example: if the screen is 1080px and 20dp converts to 60px, the cover is 1020px wide and
        // 1020*2/3 = 680px tall, with integer division dropping any fraction.
        this.mItemWidth = Util.getScreenWidth(mContext) - Util.dip2px(mContext, 20);
        this.mItemHeight = mItemWidth*2/3;
        this.mSchoolWidth = Util.dip2px(mContext, 16);

        mPointLesson.set(mItemWidth,mItemHeight);
        mPointSchool.set(mSchoolWidth,mSchoolWidth);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_already_registered_lesson, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // position comes from RecyclerView and indexes mDatas directly, so the list must not
        // shrink without a matching notify call.
        ClassInfo classInfo = mDatas.get(position);

        // The room picture goes into the 16dp square and the lesson picture into the full-width
        // cover, each with its own placeholder.
        Util.loadImagesOnLine(classInfo.mRoomFaceimg, holder.mSchoolCover_Img, mPointSchool, mCoverOptionsSchool);
        Util.loadImagesOnLine(classInfo.mLessonFaceImg, holder.mCover_Img, mPointLesson, mCoverOptionsLesson);
        holder.mSchool_Text.setText(classInfo.mRoomName);
        holder.mClass_Text.setText(classInfo.mClassModeName + " " + classInfo.mClassName);
        holder.mLesson_Text.setText(classInfo.mLessonName);
        // Example: date 09-04, start 16:01 and end 17:30 give "09-04  16:01-17:30", with two
        // spaces before the time range.
        holder.mDate_Text.setText(classInfo.mStartDate + "  " + classInfo.mStartTime + "-" + classInfo.mEndTime);
        holder.mTime_Text.setText("共" + classInfo.mTotalNumber + "课：" + classInfo.mClassPeriodName);
        // Appending an empty string turns the amount into text whatever the field's type.
        holder.mPrice_Text.setText(classInfo.mPayoney + "");
        // A new listener is built for each view on every bind, so it carries this row's data and
        // position and not those of a recycled holder; one handler serves all three and tells them
        // apart by view id.
        holder.mItem_View.setOnClickListener(new MyOnClickListener(classInfo, position));
        holder.mContact_Text.setOnClickListener(new MyOnClickListener(classInfo,position));
        holder.mEvaluate_Text.setOnClickListener(new MyOnClickListener(classInfo,position));
    }

    /**
     * Captures one row's ClassInfo and its adapter position as they were when the row was bound.
     */
    public class MyOnClickListener implements View.OnClickListener {

        private ClassInfo mData;
        private int mPosition;

        public MyOnClickListener(ClassInfo data, int position) {
            this.mPosition = position;
            this.mData = data;
        }

        @Override
        public void onClick(View v) {
            // Drops a click that Util.isFastDoubleClick flags as coming too soon after the last
            // one, so a quick double tap acts once.
            if (Util.isFastDoubleClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.contact_text:
                    // Action code 0 plus the bound position is all the callback receives; it must
                    // look the row up in its own list.
                    mFilter.twoIntFilter(0, mPosition);
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Looks up every child view once when a row is inflated, so binding only sets values.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout mItem_View;
        public ImageView mCover_Img;// 课程图片
        public ImageView mSchoolCover_Img;// 教室图片
        public TextView mSchool_Text;// 教室名字
        public TextView mClass_Text;// 班型
        public TextView mLesson_Text;// 课程
        public TextView mDate_Text;// 开课日期 09-04 16:01
        public TextView mTime_Text;// 课时
        public TextView mContact_Text;// 联系老师
        public TextView mEvaluate_Text;// 查看评价
        public TextView mPrice_Text;// 支付金额

        public MyViewHolder(View itemView) {
            super(itemView);
            mItem_View = (LinearLayout) itemView.findViewById(R.id.item_view);
            mCover_Img = (ImageView) itemView.findViewById(R.id.cover_img);
            mSchoolCover_Img = (ImageView) itemView.findViewById(R.id.schoolcover_img);
            mSchool_Text = (TextView) itemView.findViewById(R.id.school_text);
            mClass_Text = (TextView) itemView.findViewById(R.id.class_text);
            mLesson_Text = (TextView) itemView.findViewById(R.id.lesson_text);
            mDate_Text = (TextView) itemView.findViewById(R.id.date_text);
            mTime_Text = (TextView) itemView.findViewById(R.id.time_text);
            mContact_Text = (TextView) itemView.findViewById(R.id.contact_text);
            mEvaluate_Text= (TextView) itemView.findViewById(R.id.evaluate_text);
            mPrice_Text= (TextView) itemView.findViewById(R.id.price_text);
        }
    }
}
