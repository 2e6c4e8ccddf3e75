/*
 * Shows a list of teachers as tappable cards, one per TeacherInfo, each with name, type, view
 * count and an online head image. The view holder's measure listener writes the head image's
 * measured size into the shared mPoint, and each bind passes that point to Util.loadImagesOnLine.
 * Tapping a card opens TeacherHomepagerActivity for that teacher.
 */
package com.norrorix.education.store.adapter.teacher;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.teacher.TeacherHomepagerActivity;
import com.norrorix.education.store.bean.TeacherInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.cache.ImageLoadUtil;
import com.norrorix.education.store.view.imageview.MyImageView_full;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class MoreTeachersAdapter extends RecyclerView.Adapter<MoreTeachersAdapter.MyViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Replaced in the constructor by the caller's list reference, so later changes the caller
     * makes to that list are seen here once the adapter is notified; a null argument would make
     * getItemCount throw a NullPointerException.
     */
    private ArrayList<TeacherInfo> mDatas = new ArrayList<TeacherInfo>();

    private DisplayImageOptions mCoverOptions;
    /**
     * One point shared by every row; it holds the size last reported by any head image's measure
     * listener and starts at 0,0 until a head image has been measured.
     */
    private Point mPoint = new Point(0 , 0);

    public MoreTeachersAdapter(Context packContext, ArrayList<TeacherInfo> teacherInfos) {
        super();
        mContext = packContext;
        mInflater = LayoutInflater.from(packContext);
        mDatas = teacherInfos;

        // Built once and reused for every row, with the loading placeholder shown until the head
        // image arrives.
        mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_image_before_loading, true, true, false, ImageScaleType.IN_SAMPLE_INT, 200);

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The final local lets the click listener below capture the teacher bound to this row.
        final TeacherInfo teacherInfo = mDatas.get(position);
        holder.mName_Text.setText(teacherInfo.mTeacherName);
        holder.mType_Text.setText(teacherInfo.mTypeName);
        // The count is concatenated with a fixed suffix; a count of 12 shows "12" followed by that
        // suffix.
        holder.mCount_Text.setText(teacherInfo.mViewCounts + "人参与");
        Util.loadImagesOnLine(teacherInfo.mFaceimg , holder.mHead_Img , mPoint , mCoverOptions);
        holder.mItem_View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record id is passed as a string as well as the whole TeacherInfo, so an mRid
                // of 7 is sent as "7".
                TeacherHomepagerActivity.start(mContext, teacherInfo, String.valueOf(teacherInfo.mRid));
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(mInflater.inflate(R.layout.item_more_teachers, null, false));
        return holder;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout mItem_View;
        public MyImageView_full mHead_Img;
        public TextView mType_Text , mName_Text , mCount_Text;

        public MyViewHolder(View view) {
            super(view);
            mItem_View = (LinearLayout) view.findViewById(R.id.item_view);
            mHead_Img = (MyImageView_full) view.findViewById(R.id.head_img);
            mType_Text = (TextView) view.findViewById(R.id.type_text);
            mName_Text = (TextView) view.findViewById(R.id.name_text);
            mCount_Text = (TextView) view.findViewById(R.id.count_text);
            // Every holder registers its own listener, but all of them write into the adapter's
            // single mPoint, so the last measured image sets the size used by the next load.
            mHead_Img.setOnMeasureListener(new MyImageView_full.OnMeasureListener() {
                @Override
                public void onMeasureSize( int width ,  int height ) {
                    mPoint.set( width , height );
                }
            });
        }

    }

}
