/*
 * Binds LessonInfo items for formal lessons into the same row layout as HomepagerLessonAdapter.
 * Each row gets a title, a type, an enrolment count, two prices prefixed with ¥ and a cover image.
 * Holders share one Point for the last measured cover size, which each bind passes to the image
 * loader. A click opens LessonDetailsActivity with the bound item.
 */
package com.norrorix.education.store.adapter.homepager;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.classess.LessonDetailsActivity;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.cache.ImageLoadUtil;
import com.norrorix.education.store.view.imageview.MyImageView_full;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * 正式课程
 */

public class NormalLessonAdapter extends RecyclerView.Adapter<NormalLessonAdapter.MyViewHolder>{

    private Context mContext;
    /**
     * Replaced by the caller's list in the constructor and held by reference, so it must not be
     * null.
     */
    private ArrayList<LessonInfo> mDatas = new ArrayList<LessonInfo>();
    private LayoutInflater mInflater;
    private Point mPoint = new Point(0,0);
    private DisplayImageOptions mCoverOptions;

    public NormalLessonAdapter(Context context,ArrayList<LessonInfo> data){
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mDatas = data;
        // Display options are made once and reused for every cover.
        mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_image_before_loading,true,true,false,ImageScaleType.IN_SAMPLE_INT,200);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        public LinearLayout mItem_View;
        public MyImageView_full mCover_Img;
        public TextView mType_Text;
        public TextView mTitle_Text;
        public TextView mNum_Text;
        public TextView mPrice_Text;
        public TextView mOldPrice_Text;
        public TextView mAuditon_Text;
        /**
         * Finds the row's views once. Because setFlags replaces the whole flag set with
         * strike-through, anti-aliasing is re-enabled after it.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            mItem_View = (LinearLayout) itemView.findViewById(R.id.item_view);
            mCover_Img = (MyImageView_full) itemView.findViewById(R.id.cover_img);
            mType_Text = (TextView) itemView.findViewById(R.id.type_text);
            mTitle_Text = (TextView) itemView.findViewById(R.id.title_text);
            mAuditon_Text = (TextView) itemView.findViewById(R.id.audition_text);
            mNum_Text = (TextView) itemView.findViewById(R.id.num_text);
            mPrice_Text = (TextView) itemView.findViewById(R.id.price_text);
            mOldPrice_Text = (TextView) itemView.findViewById(R.id.oldprice_text);

            // 中划线
            mOldPrice_Text.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG );
            // 抗锯齿
            mOldPrice_Text.getPaint().setAntiAlias(true);

            mCover_Img.setOnMeasureListener(new MyImageView_full.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    // The last measured cover writes its size into the shared point.
                    mPoint.set(width, height);
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final LessonInfo data = mDatas.get(position);

        holder.mTitle_Text.setText(data.mLessonName);
        holder.mType_Text.setText(data.mTypeName);
        // The enrolment count is wrapped in fixed text, for example 12 becomes 已有12人预约.
        holder.mNum_Text.setText("已有"+data.mEnrollCounts+"人预约");

        // The demo minimum price is the main price, and the minimum order price is the
        // struck-through one. For example, 0 and 99 show as ¥0 and ¥99.
        holder.mPrice_Text.setText("¥"+data.mDemoClassMinPrice);
        holder.mOldPrice_Text.setText("¥"+data.mOrderClassMinPrice);

        // Uses the full face image path rather than the small one used by the home page adapters.
        Util.loadImagesOnLine(data.mFaceImgPath, holder.mCover_Img, mPoint, mCoverOptions);

        // The listener captures the item bound now, so a reused row opens the right lesson.
        holder.mItem_View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LessonDetailsActivity.goStart(mContext,data);
            }
        });

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is shared with HomepagerLessonAdapter, and views this adapter never sets keep
        // the layout's defaults.
        return new MyViewHolder(mInflater.inflate(R.layout.item_fragment_homepager_lesson,parent,false));
    }

    @Override
    public int getItemCount() {
        // Every item in the list is bound, with no cap.
        return mDatas.size();
    }


}
