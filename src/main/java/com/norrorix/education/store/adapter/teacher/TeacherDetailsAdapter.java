/*
 * Renders a teacher's introduction as a vertical run of items, each either a block of text or a
 * full-width image scaled to keep its aspect ratio. Binding picks the branch from
 * IntroduceInfo.mIsImage and rebuilds the image's layout params each time, using the content width
 * worked out once in the constructor. Images come from Util.loadImagesOnLine or
 * Util.loadImagesNative depending on whether mInfo is empty. An inner click listener opens lesson
 * screens by the id of the clicked view.
 */
package com.norrorix.education.store.adapter.teacher;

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

public class TeacherDetailsAdapter extends RecyclerView.Adapter<TeacherDetailsAdapter.MyViewHolder> {

    /**
     * Scratch values rewritten on every image bind; they carry no state from one row to the next.
     */
    private int mItemWidth , mItemHeight;
    private Context mContext;
    private LayoutInflater mInflater;
    private RecyclerView mRecycler_View;
    private RelativeLayout.LayoutParams mParams;
    private ArrayList<IntroduceInfo> mIntroduceInfos = new ArrayList<IntroduceInfo>();
    private DisplayImageOptions mCoverOptions;
    /**
     * Passed to every image load; the only change made in this adapter is the reset to 0,0 for
     * images that have no path.
     */
    private Point mPoint = new Point( 0 , 0 );
    private int mMargin , mContentWidth;

    public TeacherDetailsAdapter(Context packContext, RecyclerView recycler_View, ArrayList<IntroduceInfo> introduceInfos) {
        super();
        mContext = packContext;
        mRecycler_View = recycler_View;
        mIntroduceInfos = introduceInfos;
        mInflater = LayoutInflater.from(mContext);
        mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_image_before_loading, true, true, false, ImageScaleType.IN_SAMPLE_INT, 200);
        mMargin = Util.dip2px(mContext , 10.0F);
        // Content width is the screen width less a margin on each side; with a 1080 px screen and
        // a 30 px margin it is 1020 px.
        mContentWidth = Util.getScreenWidth( mContext ) - mMargin * 2;
    }

    @Override
    public int getItemCount() {
        return mIntroduceInfos.size();
    }

    @Override
    public TeacherDetailsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent , int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_introduce_preview_teacher, parent, false));
    }

    @Override
    public void onBindViewHolder(final TeacherDetailsAdapter.MyViewHolder holder , final int position) {
        final IntroduceInfo introduceInfo = mIntroduceInfos.get(position);
        if( !introduceInfo.mIsImage ){
            holder.mContent_Text.setVisibility(View.VISIBLE);
            holder.mContent_Img.setVisibility(View.GONE);
            holder.mContent_Text.setText(introduceInfo.mContent);

            // Recycled holders may still carry the fixed size set by an earlier image row, so text
            // rows reset the hidden image to wrap_content.
            mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            holder.mContent_Img.setLayoutParams(mParams);
        } else {
            holder.mContent_Text.setVisibility(View.GONE);
            holder.mContent_Img.setVisibility(View.VISIBLE);
            // A null or empty mImageMd5Path means no image is available, and the row falls through
            // to the zero-size branch below.
            if (introduceInfo.mImageMd5Path != null && !introduceInfo.mImageMd5Path.isEmpty()) {
                mItemWidth = mContentWidth;
                // Multiplication comes before the integer division to keep precision: a 800x600
                // image at a width of 1020 gets 1020*600/800 = 765. mImgWidth must not be zero, or
                // this throws ArithmeticException.
                mItemHeight = mItemWidth * introduceInfo.mImgHeight / introduceInfo.mImgWidth ;
                mParams = new RelativeLayout.LayoutParams(mItemWidth , mItemHeight );
                mParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                mParams.leftMargin = mMargin;
                holder.mContent_Img.setLayoutParams(mParams);
                // mInfo decides the source: when it is empty, mImagePath is loaded from the
                // network, otherwise through the native loader.
                if (introduceInfo.mInfo.isEmpty()) {
                    Util.loadImagesOnLine(introduceInfo.mImagePath , holder.mContent_Img , mPoint , mCoverOptions);
                } else {
                    Util.loadImagesNative(introduceInfo.mImagePath , holder.mContent_Img , mPoint , mCoverOptions);
                }
            } else {
                Log.d( "norrorix.com" , "3333   " + introduceInfo.mImagePath );
                // Zero params collapse the image view so a row without an image takes no space.
                mPoint.set(0, 0);
                mParams = new RelativeLayout.LayoutParams(0, 0);
                holder.mContent_Img.setLayoutParams(mParams);
            }
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView mContent_Img;
        public TextView mContent_Text;

        public MyViewHolder(View view) {
            super(view);
            mContent_Img = (ImageView) view.findViewById(R.id.content_img);
            mContent_Text = (TextView) view.findViewById(R.id.content_text);
        }

    }

    /**
     * Captures one lesson and routes a click on either of two view ids to that lesson's details or
     * its class manager screen; other ids do nothing.
     */
    public class MyOnClickListener implements View.OnClickListener {

        private LessonInfo mLesson;

        public MyOnClickListener( LessonInfo lessonInfo ) {
            mLesson = lessonInfo;
        }

        @Override
        public void onClick( View v ) {
            // Clicks that Util.isFastDoubleClick reports as too quick are dropped, so rapid double
            // taps start no second activity.
            if( !Util.isFastDoubleClick() ) {
                switch (v.getId()) {
                    case R.id.item_view:
                        LessonDetailsActivity.goStart( mContext , mLesson );
                        break;
                    case R.id.class_manager_view:
                        ClassManagerActivity.start(mContext, mLesson);
                        break;
                }
            }
        }

    }

}
