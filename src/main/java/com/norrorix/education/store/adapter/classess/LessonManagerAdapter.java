/*
 * Shows LessonInfo rows with a cover, name, type and two count lines, and gives each row two tap
 * targets: the row opens lesson details, and the class-manager text opens class management. Covers
 * come from NativeImageLoader at a fixed 150x70dp size. The loader either returns a bitmap right
 * away or returns null and delivers it later through a callback. The callback finds the target
 * ImageView by its tag, which is the image path, so a late result reaches only a row that still
 * shows that path.
 */
package com.norrorix.education.store.adapter.classess;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.norrorix.education.store.a.classess.ClassManagerActivity;
import com.norrorix.education.store.a.classess.LessonDetailsActivity;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.cache.ImageLoadUtil;
import com.norrorix.education.store.utils.cache.NativeImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class LessonManagerAdapter extends RecyclerView.Adapter<LessonManagerAdapter.MyViewHolder>{
	  
    private Context mContext;
    private RecyclerView mRecycler_View;
    private LayoutInflater mInflater;
    private ArrayList<LessonInfo> mLessonInfos = new ArrayList<LessonInfo>();
    private Point mPoint = new Point(0, 0);
    private DisplayImageOptions mCoverOptions;
    private int mItemHeight,mItemWidth,mMargin;

    public LessonManagerAdapter(Context context,RecyclerView recyclerView,ArrayList<LessonInfo> lessonInfos) {
        mContext = context;
    	mRecycler_View = recyclerView;
        mLessonInfos = lessonInfos; 
        mInflater = LayoutInflater.from(mContext);
        mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_image_before_loading, true, true, false, ImageScaleType.IN_SAMPLE_INT,200);
        mItemHeight = Util.dip2px(mContext, 70);
        mItemWidth = Util.dip2px(mContext, 150);
        mMargin = Util.dip2px(mContext, 10);
        // The decode size is set once here and shared by all rows, because every row has the same
        // cover size.
        mPoint.set(mItemWidth, mItemHeight);
    }

    public int getItemCount(){
        return mLessonInfos.size();
    }
    
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i){
        return new MyViewHolder(mInflater.inflate(R.layout.item_lesson_manager, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int i){
        LessonInfo lesson = mLessonInfos.get(i);
        loadImages(myViewHolder, lesson.mFaceImgPath,mPoint);
        myViewHolder.mName_Text.setText(lesson.mLessonName);
        myViewHolder.mType_Text.setText(lesson.mTypeName);
        myViewHolder.mClassNum_Text.setText("已上架班级"+lesson.mEnrollCounts+"个");
        myViewHolder.mEnrollCount_Text.setText(lesson.mEnrollCounts+"人预约开班");
        
        // Both targets get a listener holding the same lesson; onClick tells them apart by view
        // id.
        myViewHolder.mItem_View.setOnClickListener(new MyOnClickListener(lesson));
        myViewHolder.mClass_Manager_View.setOnClickListener(new MyOnClickListener(lesson));
    }
    
    /**
     * Shows the cover for filePath on this holder: a bitmap returned right away is shown at once;
     * otherwise a placeholder is shown and the callback fills the view later.
     */
    private void loadImages(MyViewHolder myViewHolder, final String filePath, Point FinalPoint) { 
    	// The tag must be set before the load starts, because the callback finds the view by this
    	// path. When a recycled holder is rebound to another lesson, its tag changes and late
    	// results for the old path no longer find it.
    	myViewHolder.mCover_Img.setTag(filePath);
	    Bitmap bitmap = NativeImageLoader.getInstance().loadOnLineImage(filePath, FinalPoint, mCoverOptions,new NativeImageLoader.NativeImageCallBack() {				
				@Override
				public void onImageLoader(Bitmap bitmap, String path) {
					// The lookup is done when the result arrives, not by keeping myViewHolder,
					// because the holder may have been rebound to another lesson by then.
					ImageView imageView = (ImageView) mRecycler_View.findViewWithTag(path);
					// The view is null when no row carries the path any more, for example after
					// scrolling away; the result is then dropped.
					if (bitmap != null && imageView != null) {
						imageView.setImageBitmap(bitmap);
					}
				}
			});
	    // Without the placeholder in the else branch, a recycled row would keep showing the
	    // previous lesson's cover until the callback arrives.
	    if (bitmap != null) {
	    	myViewHolder.mCover_Img.setImageBitmap(bitmap);
		}else {
			myViewHolder.mCover_Img.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_image_before_loading));
		}
	}
    
    public class MyViewHolder extends RecyclerView.ViewHolder{
    	  
    	public LinearLayout mItem_View;
    	public ImageView mCover_Img;
    	public TextView mName_Text,mType_Text,mClassNum_Text,mEnrollCount_Text,mClass_Manager_View;
    
        public MyViewHolder(View view){
            super(view);
            mItem_View = (LinearLayout) view.findViewById(R.id.item_view);
            mCover_Img = (ImageView) view.findViewById(R.id.cover_img);
            mName_Text = (TextView) view.findViewById(R.id.name_text);
            mType_Text = (TextView) view.findViewById(R.id.type_text);
            mClassNum_Text = (TextView) view.findViewById(R.id.classnum_text);
            mEnrollCount_Text = (TextView) view.findViewById(R.id.enrollcounts_text);
            mClass_Manager_View = (TextView) view.findViewById(R.id.class_manager_view);
         }
    }
    
    public class MyOnClickListener implements View.OnClickListener{
    	
    	private LessonInfo mLesson;
    	
    	public MyOnClickListener(LessonInfo lesson){
    		mLesson = lesson; 		
    	}
    	
    	public void onClick(View v){
    		// Drops a tap that follows the previous one too quickly, so a screen is not started
    		// twice.
    		if (Util.isFastDoubleClick())return;
    	    switch(v.getId()){ 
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
