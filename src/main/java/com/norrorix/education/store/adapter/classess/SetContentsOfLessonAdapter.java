/*
 * Shows ClassContentInfo catalog entries as numbered rows and reports the index of a tapped row
 * through the OneIntFilter passed to the constructor. The caller decides what the tap does; the
 * adapter never changes the list itself.
 */
package com.norrorix.education.store.adapter.classess;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.ClassContentInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.filter.OneIntFilter;

import java.util.ArrayList;

public class SetContentsOfLessonAdapter extends RecyclerView.Adapter<SetContentsOfLessonAdapter.MyViewHolder>{
	  
    private Context mContext;
    private OneIntFilter mFilter;
    private RecyclerView mRecycler_View;
    private LayoutInflater mInflater;
    private ArrayList<ClassContentInfo> mClassContentInfos = new ArrayList<ClassContentInfo>();
    private Point mPoint = new Point(0, 0);
    private int mScreenWidth,mItemWidth,mMargin;

    public SetContentsOfLessonAdapter(Context context,OneIntFilter filter,RecyclerView recyclerView,ArrayList<ClassContentInfo> contentInfos) {
        mContext = context;
        mFilter = filter;
    	mRecycler_View = recyclerView;
        mClassContentInfos = contentInfos; 
        mInflater = LayoutInflater.from(mContext);
        mScreenWidth = Util.getScreenWidth(mContext);
        mItemWidth = (mScreenWidth/2)-Util.dip2px(mContext, 20);
        mMargin = Util.dip2px(mContext, 10);
        mPoint.set(mItemWidth, mItemWidth);
    }

    public int getItemCount(){
        return mClassContentInfos.size();
    }
    
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i){
        return new MyViewHolder(mInflater.inflate(R.layout.item_set_contents_of_lesson, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int i){
        ClassContentInfo contentInfo = mClassContentInfos.get(i);
        myViewHolder.mContent_Text.setText(contentInfo.mCatalogName);
        // Pads the 1-based number to two digits for the first nine rows: i=0 gives "01、", i=8
        // gives "09、" and i=9 gives "10、".
        myViewHolder.mNum_Text.setText(((i>8)?(i+1):("0"+(i+1)))+"、");
        // The index is captured when the row is bound, so it matches mClassContentInfos only as
        // long as rows are rebound after the list changes.
        myViewHolder.mItem_View.setOnClickListener(new MyOnClickListener(i));
    }
    
    public class MyViewHolder extends RecyclerView.ViewHolder{
    	  
    	public LinearLayout mItem_View;
    	public TextView mNum_Text,mContent_Text;
    	public ImageView mEdit_Img;
    
        public MyViewHolder(View view){
            super(view);
            mItem_View = (LinearLayout) view.findViewById(R.id.item_view);
            mNum_Text = (TextView) view.findViewById(R.id.num_text);
            mContent_Text = (TextView) view.findViewById(R.id.content_text);
            mEdit_Img = (ImageView) view.findViewById(R.id.edit_img);
         }
    }
    
    public class MyOnClickListener implements View.OnClickListener{
    	
    	private int mPosition;
    	
    	public MyOnClickListener(int position){
    		mPosition = position; 		
    	}
    	
    	public void onClick(View v){
    		// Ignores a tap that follows the previous one too quickly, so the callback is not
    		// fired twice for one intent.
    		if (Util.isFastDoubleClick())return;
    	    switch(v.getId()){ 
    	    case R.id.item_view:
    	    	// Hands the row index to the caller's filter, which looks up the entry and acts on
    	    	// it.
    	    	mFilter.oneIntFilter(mPosition);
    	    	break;
    	    }		
    	}
    } 
}
