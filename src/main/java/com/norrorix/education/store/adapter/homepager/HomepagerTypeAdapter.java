/*
 * Binds LessonTypeInfo categories into home page cells, each with a name and a cover image.
 * Holders share one Point holding the last measured cover size, which each bind passes to the
 * image loader. A click opens MoreLessonActivity, filtered by that category's main type, level and
 * sub type.
 */
package com.norrorix.education.store.adapter.homepager;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MoreLessonActivity;
import com.norrorix.education.store.bean.LessonTypeInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.cache.ImageLoadUtil;
import com.norrorix.education.store.view.imageview.MyImageView_full;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * 首页-课程类别
 */

public class HomepagerTypeAdapter extends RecyclerView.Adapter<HomepagerTypeAdapter.MyViewHolder>{

    private Context mContext;
    /**
     * Replaced by the caller's list, which is kept by reference and must not be null.
     */
    private ArrayList<LessonTypeInfo> mDatas = new ArrayList<LessonTypeInfo>();
    private LayoutInflater mInflater;

    private int mScreenWidth;
    private int mMax;

    private Point mPoint = new Point(0, 0);
    private DisplayImageOptions mCoverOptions;


    public HomepagerTypeAdapter(Context mContext, ArrayList<LessonTypeInfo> mDatas){
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        this.mDatas = mDatas;
        // The list size capped at four, taken once at construction. For example, seven categories
        // give 4 and three give 3. It does not follow later changes to the list.
        mMax = mDatas.size()<=4?mDatas.size():4;// 最多四个

        mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_image_before_loading,true,true,false,ImageScaleType.IN_SAMPLE_INT,200);

        // The screen width is read once when the adapter is built.
        mScreenWidth = Util.getScreenWidth(mContext);

    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        public RelativeLayout mItem_View;
        public MyImageView_full mCover_Img;
        public TextView mName_Text;
        public MyViewHolder(View itemView) {
            super(itemView);
            mItem_View = (RelativeLayout) itemView.findViewById(R.id.item_view);
            mCover_Img = (MyImageView_full) itemView.findViewById(R.id.cover_img);
            mName_Text = (TextView) itemView.findViewById(R.id.name_text);

            mCover_Img.setOnMeasureListener(new MyImageView_full.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    // The last cover to measure sets the size that all later binds pass on.
                    mPoint.set(width, height);
                }
            });

        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final LessonTypeInfo data = mDatas.get(position);

        holder.mName_Text.setText(data.mTypeName);

        // Loads the category's face image with the shared size and the options built in the
        // constructor.
        Util.loadImagesOnLine(data.mFaceImg, holder.mCover_Img, mPoint, mCoverOptions);

        holder.mItem_View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two fixed leading arguments come before the category's three filter fields,
                // all taken from the item captured at bind time.
                MoreLessonActivity.start(mContext, 1, -1, data.mMainType, data.mLevel, data.mSubType);
            }
        });

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(
				mInflater.inflate(R.layout.item_homepager_type, parent, false));
    }

    @Override
    public int getItemCount() {
        // Returns the full list size, so every category in the list is bound.
        return mDatas.size();
    }
}
