/*
 * Binds LessonInfo items into home page cells for featured lessons. Each cell shows the name, the
 * participant count, a struck-through total price, the minimum price and a cover image. The
 * constructor sizes every cover once from the screen width. RecyclerView calls onCreateViewHolder
 * to inflate and wire a holder, then calls onBindViewHolder to fill it. All holders write their
 * cover's measured size into one shared Point, which every bind passes to the image loader.
 */
package com.norrorix.education.store.adapter.homepager;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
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
 * 首页-精品课程
 */

public class HomepagerGoodLessonAdapter extends RecyclerView.Adapter<HomepagerGoodLessonAdapter.MyViewHolder>{

    private Context mContext;
    /**
     * The constructor replaces this with the caller's list, held by reference and not copied, so
     * it must not be null.
     */
    private ArrayList<LessonInfo> mDatas = new ArrayList<LessonInfo>();
    private LayoutInflater mInflater;
    private int mItemWidth;
    private RelativeLayout.LayoutParams mParams;
    private Point mPoint = new Point(0, 0);
    private DisplayImageOptions mCoverOptions;

    public HomepagerGoodLessonAdapter(Context mContext, ArrayList<LessonInfo> mDatas){
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        this.mDatas = mDatas;
        // Half the screen width after taking away one dip, using integer division. For example, a
        // 1080 px screen where dip2px returns 3 gives (1080 - 3) / 2 = 538.
        mItemWidth = (Util.getScreenWidth(mContext)-Util.dip2px(mContext, 1))/2;
        mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_lesson_normal_background,true,true,false,ImageScaleType.IN_SAMPLE_INT,200);
        // The cover height is two thirds of the width, 538 * 2 / 3 = 358 in the example above.
        // This one params object is set on every holder's cover view.
        mParams = new RelativeLayout.LayoutParams(mItemWidth,mItemWidth*2/3);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        public RelativeLayout mItem_View;
        public RelativeLayout mCover_View;
        public TextView mOldPrice_Text;
        public TextView mName_Text;
        public TextView mViewCount_Text;
        public TextView mPrice_Text;
        private MyImageView_full mCover_Img;
        /**
         * Looks up the cell's views once per holder. setFlags replaces the paint's whole flag set
         * with strike-through, so anti-aliasing has to be switched back on after it, not before.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            mItem_View = (RelativeLayout) itemView.findViewById(R.id.item_view);
            mCover_View = (RelativeLayout) itemView.findViewById(R.id.cover_view);
            mCover_View.setLayoutParams(mParams);
            mCover_Img = (MyImageView_full) itemView.findViewById(R.id.cover_img);
            mOldPrice_Text = (TextView) itemView.findViewById(R.id.oldprice_text);
            mName_Text = (TextView) itemView.findViewById(R.id.name_text);
            mViewCount_Text = (TextView) itemView.findViewById(R.id.viewcount_text);
            mPrice_Text = (TextView) itemView.findViewById(R.id.price_text);

            // 中划线
            mOldPrice_Text.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // 抗锯齿
            mOldPrice_Text.getPaint().setAntiAlias(true);

            mCover_Img.setOnMeasureListener(new MyImageView_full.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    // The last cover to measure overwrites the adapter-wide point, so later binds
                    // all pass that size.
                    mPoint.set(width, height);
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Position must be below getItemCount. Counts and prices are joined to their suffixes as
        // plain text.
        final LessonInfo data = mDatas.get(position);

        holder.mName_Text.setText(data.mLessonName);
        holder.mViewCount_Text.setText(data.mViewCounts+"人参与");
        holder.mOldPrice_Text.setText(data.mOrderClassTotalPrice+"元");
        holder.mPrice_Text.setText(data.mOrderClassMinPrice+"元");
        Util.loadImagesOnLine(data.mSmallFaceImgPath, holder.mCover_Img, mPoint, mCoverOptions);

        // A fresh listener on each bind makes a recycled cell open the lesson it shows now.
        holder.mItem_View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LessonDetailsActivity.goStart(mContext,data);
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_homepager_good_lesson,parent,false));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }
}
