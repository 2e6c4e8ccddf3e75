/*
 * Renders an introduction as a vertical run of rows, each IntroduceInfo being either a block of
 * text or an image. Text rows show the content and hide the image. Image rows hide the text and
 * give the ImageView the content width, meaning the screen width less a margin on each side, with
 * a height scaled from the image's own height-to-width ratio. Images are loaded through Util with
 * display options built once in the constructor: loadImagesOnLine when mInfo is empty,
 * loadImagesNative otherwise. An image row with no MD5 path collapses its ImageView to 0×0. The
 * mParams, mPoint, mItemWidth and mItemHeight fields are overwritten on each bind and shared by
 * all rows.
 */
package com.norrorix.education.store.adapter.classess;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.classess.ClassManagerActivity;
import com.norrorix.education.store.a.classess.LessonDetailsActivity;
import com.norrorix.education.store.bean.IntroduceInfo;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.cache.ImageLoadUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class LessonDetailsAdapter extends RecyclerView.Adapter<LessonDetailsAdapter.MyViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<IntroduceInfo> mIntroduceInfos = new ArrayList<IntroduceInfo>();
    private RelativeLayout.LayoutParams mParams;
    private int mItemWidth,mItemHeight;
    private Point mPoint = new Point(0, 0);
    private DisplayImageOptions mCoverOptions;
    private int mMargin,mContentWidth;
    private RecyclerView mRecycler_View;

    public LessonDetailsAdapter(Context context,RecyclerView recyclerView,ArrayList<IntroduceInfo> introduceInfos) {
        this.mContext = context;
        this.mRecycler_View = recyclerView;
        this.mIntroduceInfos = introduceInfos;
        mInflater = LayoutInflater.from(mContext);
        // Built once and passed to every image load, so binding a row does not create new options;
        // the placeholder shown before loading is ic_image_before_loading.
        mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos( R.mipmap.ic_image_before_loading, true, true, false, ImageScaleType.IN_SAMPLE_INT, 200);
        mMargin =  Util.dip2px(mContext, 10.0F);
        // Screen width less the 10dp margin on both sides; with a 1080px screen and a 30px margin
        // this is 1080 - 60 = 1020px.
        mContentWidth = Util.getScreenWidth(mContext)-mMargin*2;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder myViewHolder = new MyViewHolder(mInflater.inflate(R.layout.item_introduce_preview, parent, false));

        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        IntroduceInfo introduceInfo = mIntroduceInfos.get(position);

        if(!introduceInfo.mIsImage){
            holder.mContent_Text.setVisibility(View.VISIBLE);
            holder.mContent_Img.setVisibility(View.GONE);
            holder.mContent_Text.setText(introduceInfo.mContent);
            // A text row still resets the hidden image to wrap_content, so a holder that last
            // showed an image does not keep that fixed size when recycled.
            mParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            holder.mContent_Img.setLayoutParams(mParams);
        }else {
            holder.mContent_Text.setVisibility(View.GONE);
            holder.mContent_Img.setVisibility(View.VISIBLE);

            if(introduceInfo.mImageMd5Path!=null&&!introduceInfo.mImageMd5Path.isEmpty()){
                mItemWidth =  mContentWidth;
                // Multiplies before dividing so integer division loses as little as possible; an
                // 800×600 image at 1020px wide gets 1020*600/800 = 765px high.
                mItemHeight = mItemWidth*introduceInfo.mImgHeight/introduceInfo.mImgWidth;

                mParams = new RelativeLayout.LayoutParams(mItemWidth, mItemHeight);
                mParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                mParams.leftMargin = mMargin;
                holder.mContent_Img.setLayoutParams(mParams);

                // An empty mInfo selects loadImagesOnLine, anything else selects loadImagesNative;
                // both receive the same path, view, size hint and options.
                if(introduceInfo.mInfo.isEmpty()){
                    Util.loadImagesOnLine(introduceInfo.mImagePath, holder.mContent_Img, mPoint, mCoverOptions);
                }else {
                    Util.loadImagesNative(introduceInfo.mImagePath, holder.mContent_Img, mPoint, mCoverOptions);
                }
            }else {
                Log.d("norrorix.com","3333   "+introduceInfo.mImagePath);
                // Resets the shared mPoint, which every later image row also passes to the loaders
                // as its size hint.
                mPoint.set(0,0);
                // 0×0 parameters make the image take no space in this row even though it is set
                // visible above.
                mParams = new RelativeLayout.LayoutParams(0,0);
                holder.mContent_Img.setLayoutParams(mParams);

            }

        }

    }


    @Override
    public int getItemCount() {
        return mIntroduceInfos.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView mContent_Text;
        public ImageView mContent_Img;


        public MyViewHolder(View view) {
            super(view);
            mContent_Img = (ImageView) view.findViewById(R.id.content_img);
            mContent_Text = (TextView) view.findViewById(R.id.content_text);
        }
    }


    /**
     * Routes taps for one lesson: item_view opens LessonDetailsActivity.goStart,
     * class_manager_view opens ClassManagerActivity.start, and any other view id does nothing.
     */
    public class MyOnClickListener implements View.OnClickListener {

        private LessonInfo mLesson;

        public MyOnClickListener(LessonInfo lesson) {
            this.mLesson = lesson;
        }

        @Override
        public void onClick(View v) {
            // Taps that Util.isFastDoubleClick flags are ignored before the view id is checked.
            if (Util.isFastDoubleClick()) {
                return;
            }

            switch (v.getId()) {
                case R.id.item_view:
                    LessonDetailsActivity.goStart(mContext,mLesson);
                    break;
                case R.id.class_manager_view:
                    ClassManagerActivity.start(mContext, mLesson);
                    break;
            }
        }
    }

}
