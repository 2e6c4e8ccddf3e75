/*
 * Builds one row per LessonInfo from the item_school_timetable layout and attaches a click
 * listener holding that lesson. Each holder looks up its name, rating, count and avatar views, and
 * its avatar measure callback writes into one Point shared across the adapter. Binding attaches
 * only the listener.
 */
package com.norrorix.education.store.adapter.school;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.cache.ImageLoadUtil;
import com.norrorix.education.store.view.imageview.CircleImageView;
import com.norrorix.education.store.view.imageview.MyImageView_full;
import com.norrorix.education.store.view.starbar.StarBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class SchoolTimetableAdapter extends RecyclerView.Adapter<SchoolTimetableAdapter.MyViewHolder> {

    private LayoutInflater mInflater;

    private Context mContext;

    private RecyclerView mRecycler_View;

    /**
     * Replaced in the constructor by the caller's list, held by reference.
     */
    private ArrayList<LessonInfo> mLessonInfos = new ArrayList<LessonInfo>();

    /**
     * Display options built once at construction, with the pre-loading image as placeholder and
     * in-sample integer scaling.
     */
    private DisplayImageOptions mCoverOptions;

    /**
     * Overwritten by each holder's avatar measure, so it holds the most recently measured size, or
     * 0x0 before any measure.
     */
    private Point mPoint = new Point(0, 0);

    public SchoolTimetableAdapter(Context context, RecyclerView recyclerView, ArrayList<LessonInfo> infos) {
        mContext = context;
        mRecycler_View = recyclerView;
        mLessonInfos = infos;

        mInflater = LayoutInflater.from(mContext);
        mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_image_before_loading, true, true, false, ImageScaleType.IN_SAMPLE_INT, 200);
    }

    @Override
    public int getItemCount() {
        return mLessonInfos.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_school_timetable, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Throws if position is outside the list, so the list must not shrink without a notify
        // call.
        LessonInfo info = mLessonInfos.get(position);
        // A new listener on each bind carries the LessonInfo object itself rather than its
        // position.
        holder.mItem_View.setOnClickListener(new MyOnClickListener(info));
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout mItem_View;

        public TextView mName_Text;

        public StarBar mRatingBar;

        public TextView mNum_Text;

        public CircleImageView mHead_Img;

        public MyViewHolder(View view) {
            super(view);
            mItem_View = (LinearLayout) view.findViewById(R.id.item_view);
            mName_Text = (TextView) view.findViewById(R.id.name_text);
            mRatingBar = (StarBar) view.findViewById(R.id.rating_bar);
            mNum_Text = (TextView) view.findViewById(R.id.num_text);
            mHead_Img = (CircleImageView) view.findViewById(R.id.head_img);
            // All holders share the adapter-wide mPoint, so the last avatar measured wins.
            mHead_Img.setOnMeasureListener(new MyImageView_full.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    mPoint.set(width, height);
                }
            });
        }
    }

    public class MyOnClickListener implements View.OnClickListener {
        private LessonInfo mLessonInfo;

        public MyOnClickListener(LessonInfo info) {
            mLessonInfo = info;
        }

        @Override
        public void onClick(View v) {
            // Returns early when Util.isFastDoubleClick reports the click as a repeat.
            if (Util.isFastDoubleClick()) {
                return;
            }
            // Dispatch goes by the clicked view's id, and only item_view is given this listener.
            switch (v.getId()) {
                case R.id.item_view:
                    break;
                default:
                    break;
            }
        }
    }
}
