/*
 * Binds LessonInfo items into home page lesson rows showing a title, type, participant count, hot
 * badge, price pair and cover image. onBindViewHolder picks one of three price styles: a free
 * audition, a time-limited discount, or a plain price. Every path sets the visibility of the old
 * price, the tag icon and the tag text, so a recycled row never keeps the previous item's state.
 * Holders share one Point for the measured cover size, and each bind hands it to the image loader.
 */
package com.norrorix.education.store.adapter.homepager;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
 * 首页-课程
 */

public class HomepagerLessonAdapter extends RecyclerView.Adapter<HomepagerLessonAdapter.MyViewHolder>{

    private Context mContext;
    /**
     * Replaced by the caller's list in the constructor and held by reference, so it must not be
     * null.
     */
    private ArrayList<LessonInfo> mDatas= new ArrayList<LessonInfo>();
    private LayoutInflater mInflater;
    private Point mPoint = new Point(0,0);
    private DisplayImageOptions mCoverOptions;

    public HomepagerLessonAdapter(Context context,ArrayList<LessonInfo> data){
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mDatas = data;
        // Display options are built once here and reused by every bind.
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
        public TextView mLessonType_Text;
        public ImageView mType_Image;
        public ImageView mHot_Img;
        /**
         * Finds the row's views once. setFlags replaces all paint flags with strike-through, which
         * is why anti-aliasing is switched back on after it.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            mItem_View = (LinearLayout) itemView.findViewById(R.id.item_view);
            mCover_Img = (MyImageView_full) itemView.findViewById(R.id.cover_img);
            mType_Text = (TextView) itemView.findViewById(R.id.type_text);
            mTitle_Text = (TextView) itemView.findViewById(R.id.title_text);
            mNum_Text = (TextView) itemView.findViewById(R.id.num_text);
            mPrice_Text = (TextView) itemView.findViewById(R.id.price_text);
            mLessonType_Text = (TextView) itemView.findViewById(R.id.lessontype_text);
            mType_Image = (ImageView) itemView.findViewById(R.id.type_image);
            mHot_Img = (ImageView) itemView.findViewById(R.id.hot_img);
            mOldPrice_Text = (TextView) itemView.findViewById(R.id.oldprice_text);

            // 中划线
            mOldPrice_Text.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG );
            // 抗锯齿
            mOldPrice_Text.getPaint().setAntiAlias(true);

            mCover_Img.setOnMeasureListener(new MyImageView_full.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    // The size of whichever cover measured last is written into the shared point.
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
        holder.mNum_Text.setText(data.mViewCounts+"人参与");

        // Only a count above 100 shows the hot badge, so exactly 100 hides it. Both branches are
        // needed because holders are reused.
        if(data.mViewCounts>100){
            holder.mHot_Img.setVisibility(View.VISIBLE);
        }else{
            holder.mHot_Img.setVisibility(View.GONE);
        }

        // The free style is used when the lesson has any demo classes or when its minimum order
        // price is exactly the text "0". For example, a demo count of 0 with a price of "0" still
        // shows 免费 in green, with the demo total price struck through. The price is compared as a
        // string, so it must not be null here.
        if(data.mDemoClassNums>0 || data.mOrderClassMinPrice.equals("0")){
            holder.mOldPrice_Text.setVisibility(View.VISIBLE);
            holder.mType_Image.setVisibility(View.VISIBLE);
            holder.mType_Image.setImageResource(R.mipmap.ic_lessontype_red);
            holder.mLessonType_Text.setText(R.string.jm_lesson_audition_str);
            holder.mLessonType_Text.setVisibility(View.VISIBLE);

            holder.mPrice_Text.setTextColor(ContextCompat.getColor(mContext,R.color.color_tv_dark_green));
            holder.mPrice_Text.setText("免费");
            holder.mOldPrice_Text.setText(data.mDemoClassTotalPrice+"元");

        }else{
            // Paid style: the minimum order price is shown in red, and the total order price is
            // set as the struck-through original.
            holder.mPrice_Text.setTextColor(ContextCompat.getColor(mContext,R.color.color_tv_red));
            holder.mPrice_Text.setText(data.mOrderClassMinPrice+"元");
            holder.mOldPrice_Text.setText(data.mOrderClassTotalPrice+"元");// 原价

            // A positive discount count shows the blue limited-time tag and the original price.
            if(data.mDisCounts>0){
                holder.mOldPrice_Text.setVisibility(View.VISIBLE);
                holder.mLessonType_Text.setVisibility(View.VISIBLE);
                holder.mType_Image.setVisibility(View.VISIBLE);
                holder.mType_Image.setImageResource(R.mipmap.ic_lessontype_blue);
                holder.mLessonType_Text.setText(R.string.jm_limited_time_offer_str);
            }else{
                holder.mType_Image.setVisibility(View.GONE);
                holder.mLessonType_Text.setVisibility(View.GONE);
                // INVISIBLE keeps the old price's space in the row, while the tag icon and tag
                // text collapse with GONE.
                holder.mOldPrice_Text.setVisibility(View.INVISIBLE);
            }
        }

        // The cover loads with the shared measured size and the options built in the constructor.
        Util.loadImagesOnLine(data.mSmallFaceImgPath, holder.mCover_Img, mPoint, mCoverOptions);

        // The listener is reset on every bind, so a recycled row opens its current lesson.
        holder.mItem_View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LessonDetailsActivity.goStart(mContext,data);
            }
        });

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the same row layout that NormalLessonAdapter uses, with the parent passed only
        // for layout params.
        return new MyViewHolder(mInflater.inflate(R.layout.item_fragment_homepager_lesson,parent,false));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }
}
