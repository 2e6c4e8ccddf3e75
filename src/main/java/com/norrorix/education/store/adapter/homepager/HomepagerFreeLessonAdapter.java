/*
 * Shows a two-column grid of lessons, one cell per entry in the list it is given, each with a
 * name, a participant count, a struck-through original price and a cover image. Cover size comes
 * from the screen width. The measured size of a cover view is written into a Point shared by all
 * holders, and later image loads use that Point as the target size. Tapping a cell opens that
 * lesson's detail screen.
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

public class HomepagerFreeLessonAdapter extends RecyclerView.Adapter<HomepagerFreeLessonAdapter.MyViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private DisplayImageOptions mCoverOptions;
    private RelativeLayout.LayoutParams mParams;
    /**
     * Half of the screen width after 1 dp is taken off, with integer division. If the screen is
     * 1080 px and dip2px returns 3, the width is (1080 - 3) / 2 = 538.
     */
    private int mItemWidth;
    /**
     * Shared by all holders. It stays (0, 0) until some cover image is measured, then holds the
     * last measured size.
     */
    private Point mPoint = new Point(0, 0);
    private ArrayList<LessonInfo> mDatas = new ArrayList<>();

    public HomepagerFreeLessonAdapter(Context mContext, ArrayList<LessonInfo> mDatas) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(this.mContext);
        // Keeps the caller's list, so getItemCount and onBindViewHolder always read its current
        // contents.
        this.mDatas = mDatas;
        mItemWidth = (Util.getScreenWidth(this.mContext) - Util.dip2px(this.mContext, 1)) / 2;
        mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_lesson_normal_background, true, true, false, ImageScaleType.IN_SAMPLE_INT, 200);
        // The cover is two-thirds as tall as it is wide. With a width of 538 this gives 538 * 2 /
        // 3 = 358 px.
        mParams = new RelativeLayout.LayoutParams(mItemWidth, mItemWidth * 2 / 3);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The item is captured here, so a tap opens the lesson that was bound to this holder, not
        // whatever is at that position when the tap happens.
        final LessonInfo data = mDatas.get(position);
        holder.mName_Text.setText(data.mLessonName);
        holder.mViewCount_Text.setText(data.mViewCounts + "人参与");
        holder.mOldPrice_Text.setText("原价：" + data.mDemoClassTotalPrice + "元");
        // Uses mPoint as the target size. Images bound before any cover has been measured get a
        // (0, 0) target.
        Util.loadImagesOnLine(data.mSmallFaceImgPath, holder.mCover_Img, mPoint, mCoverOptions);
        holder.mItem_View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LessonDetailsActivity.goStart(mContext,data);
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attach false keeps the XML layout params without
        // adding the view twice.
        return new MyViewHolder(mInflater.inflate(R.layout.item_homepager_free_lesson, parent, false));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout mItem_View;
        public RelativeLayout mCover_View;
        private MyImageView_full mCover_Img;
        public TextView mOldPrice_Text;
        public TextView mName_Text;
        public TextView mViewCount_Text;

        public MyViewHolder(View itemView) {
            super(itemView);
            mItem_View = (RelativeLayout) itemView.findViewById(R.id.item_view);
            mCover_View = (RelativeLayout) itemView.findViewById(R.id.cover_view);
            // Every holder's cover view gets this same LayoutParams instance, so all covers share
            // one size.
            mCover_View.setLayoutParams(mParams);
            mCover_Img = (MyImageView_full) itemView.findViewById(R.id.cover_img);
            mOldPrice_Text = (TextView) itemView.findViewById(R.id.oldprice_text);
            mName_Text = (TextView) itemView.findViewById(R.id.name_text);
            mViewCount_Text = (TextView) itemView.findViewById(R.id.viewcount_text);
            // Replaces all paint flags with the strike-through flag, so the original price is
            // drawn crossed out. Anti-aliasing is switched back on by the next line.
            mOldPrice_Text.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            mOldPrice_Text.getPaint().setAntiAlias(true);

            mCover_Img.setOnMeasureListener(new MyImageView_full.OnMeasureListener() {
                @Override
                public void onMeasureSize(int w, int h) {
                    // Each measurement overwrites the shared point, so the target size for later
                    // loads follows the most recently measured cover.
                    mPoint.set(w, h);
                }
            });
        }
    }
}
