/*
 * Shows a list of LessonInfo as cards half the screen wide, each with a cover image, name,
 * participant count and a price pair; tapping a card opens the lesson detail screen. The
 * constructor works out the card width once from the screen width. Each MyViewHolder then sizes
 * its card and cover from that width and writes the cover size into the shared mPoint.
 * onBindViewHolder passes mPoint to Util.loadImagesOnLine and picks either a green "free" price or
 * a red price with a struck-through original price.
 */
package com.norrorix.education.store.adapter.classess;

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
import com.norrorix.education.store.a.classess.ClassManagerActivity;
import com.norrorix.education.store.a.classess.LessonDetailsActivity;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.cache.ImageLoadUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class LessonDetailsHotLessonAdapter extends RecyclerView.Adapter<LessonDetailsHotLessonAdapter.MyViewHolder>{
	  
    private Context mContext;
    private RecyclerView mRecycler_View;
    private LayoutInflater mInflater;
    private ArrayList<LessonInfo> mDatas = new ArrayList<LessonInfo>();
    /**
     * Target size for cover loading, shared by every row; it stays (0,0) until the first
     * MyViewHolder sets it. Holders are always created before they are bound, so binding never
     * sees the initial value.
     */
    private Point mPoint = new Point(0,0);
    private DisplayImageOptions mCoverOptions;
    private int mMargin; 
    private LinearLayout.LayoutParams mParams, mParamsImg;
    private int mCardWidth;

    public LessonDetailsHotLessonAdapter(Context context,RecyclerView recyclerView,ArrayList<LessonInfo> data) {
        mContext = context;
    	mRecycler_View = recyclerView;
        mDatas = data; 
        mInflater = LayoutInflater.from(mContext);
        mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_image_before_loading, true, true, false, ImageScaleType.IN_SAMPLE_INT,200);
        mMargin = Util.dip2px(mContext, 10);
        // Screen width minus three 10dp gaps, halved, so two cards fit side by side. Each card
        // takes one left margin and one gap is left over; for example, if the screen is 1080px and
        // 10dp converts to 30px, (1080 - 90) / 2 = 495px.
        mCardWidth = (Util.getScreenWidth(mContext)-mMargin*3)/2;
    }

    public int getItemCount(){
        return mDatas.size();
    }
    
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i){
        return new MyViewHolder(mInflater.inflate(R.layout.item_lesson_details_hot_lessons, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int i){
        LessonInfo lesson = mDatas.get(i);
        Util.loadImagesOnLine(lesson.mFaceImgPath, myViewHolder.mCover_Img, mPoint, mCoverOptions);
        myViewHolder.mName_Text.setText(lesson.mLessonName);
        myViewHolder.mItemView.setOnClickListener(new MyOnClickListener(lesson));
        myViewHolder.mCount_Text.setText(lesson.mViewCounts+"人参与学习");
        
        // This text is a placeholder, because both branches below overwrite it.
        myViewHolder.mPrice_Text.setText(lesson.mOrderClassMinPrice);
        // A lesson counts as free when it has demo classes or its minimum order price is the
        // string "0". mOrderClassMinPrice must not be null here, or equals throws a
        // NullPointerException.
        if (lesson.mDemoClassNums > 0 || lesson.mOrderClassMinPrice.equals("0")){
        	myViewHolder.mOldPrice_Text.setVisibility(View.VISIBLE);
        	myViewHolder.mPrice_Text.setTextColor(ContextCompat.getColor(mContext, R.color.color_tv_dark_green));
        	myViewHolder.mPrice_Text.setText("免费");
        	// In the free case the struck-through text shows the demo classes' total price.
        	myViewHolder.mOldPrice_Text.setText(lesson.mDemoClassTotalPrice+"元");
        }else {
        	myViewHolder.mPrice_Text.setTextColor(ContextCompat.getColor(mContext, R.color.color_tv_red));
        	myViewHolder.mPrice_Text.setText(lesson.mOrderClassMinPrice+"元");
        	myViewHolder.mOldPrice_Text.setText(lesson.mOrderClassTotalPrice+"元");
        	// Holders are recycled, so visibility is set in every branch; otherwise a row could
        	// keep the old-price state of a lesson bound earlier. INVISIBLE hides the original
        	// price but keeps its space, so rows with and without a discount keep the same layout.
        	if (lesson.mDisCounts > 0) {
        		myViewHolder.mOldPrice_Text.setVisibility(View.VISIBLE);
			}else {
				myViewHolder.mOldPrice_Text.setVisibility(View.INVISIBLE);
			}
        }
    }
    
    public class MyViewHolder extends RecyclerView.ViewHolder{
    	  
    	public LinearLayout mItemView;
    	public ImageView mCover_Img;
    	public TextView mName_Text,mPrice_Text,mOldPrice_Text,mCount_Text;
    
        public MyViewHolder(View view){
            super(view);
            mItemView = (LinearLayout) view.findViewById(R.id.item_view);           
            mCover_Img = (ImageView) view.findViewById(R.id.cover_img);
            mName_Text = (TextView) view.findViewById(R.id.name_text);
            mPrice_Text = (TextView) view.findViewById(R.id.price_text);
            mOldPrice_Text = (TextView) view.findViewById(R.id.oldprice_text);
            mCount_Text = (TextView) view.findViewById(R.id.count_text);
            
            // setFlags replaces all paint flags with strike-through only, so anti-aliasing is
            // turned back on next.
            mOldPrice_Text.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            mOldPrice_Text.getPaint().setAntiAlias(true);
            
            // Each holder gets new LayoutParams objects; the outer fields hold only the ones made
            // most recently. The left margin here is one of the three gaps counted in mCardWidth.
            mParams = new LinearLayout.LayoutParams(mCardWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            mParams.leftMargin=mMargin;
            mItemView.setLayoutParams(mParams);
            
            // The cover is two thirds as tall as the card is wide, for example 2 * 495 / 3 =
            // 330px.
            mParamsImg = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,2*mCardWidth/3);
            mCover_Img.setLayoutParams(mParamsImg);
            // Loads the cover at the same size as it is drawn, so images are decoded for the
            // card's cover size.
            mPoint.set(mCardWidth, 2*mCardWidth/3);
         }
    }
    
    public class MyOnClickListener implements View.OnClickListener{
    	
    	private LessonInfo mLesson;
    	
    	public MyOnClickListener(LessonInfo lesson){
    		mLesson = lesson; 		
    	}
    	
    	public void onClick(View v){
    		// Ignores a tap that follows the previous one too quickly, so the detail screen is not
    		// opened twice.
    		if (Util.isFastDoubleClick())return;
    	    // Chooses what to do from the id of the clicked view, so one listener class can serve
    	    // more than one tap target.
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
