/*
 * Binds SchoolInfo items into the home page teacher section, showing at most six entries. Each
 * entry has a name and a cover. Only the first entry also shows the section title and introduction
 * views. Holders share one Point for the measured cover size, which each bind passes to the image
 * loader. A click opens SchoolHomePagerActivity for the item.
 */
package com.norrorix.education.store.adapter.homepager;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.school.SchoolHomePagerActivity;
import com.norrorix.education.store.bean.SchoolInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.cache.ImageLoadUtil;
import com.norrorix.education.store.view.imageview.MyImageView_full;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * 首页-老师
 */

public class HomepagerTeacherAdapter extends RecyclerView.Adapter<HomepagerTeacherAdapter.MyViewHolder>{

    private Context mContext;
    /**
     * Overwritten by the caller's list in the constructor. The list is held by reference and must
     * not be null.
     */
    private ArrayList<SchoolInfo> mDatas = new ArrayList<SchoolInfo>();
    private LayoutInflater mInflater;
    private Point mPoint = new Point(0,0);
    private DisplayImageOptions mCoverOptions;

    public HomepagerTeacherAdapter(Context context,ArrayList<SchoolInfo> data){
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDatas = data;

        mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_image_before_loading,true,true,false,ImageScaleType.IN_SAMPLE_INT,200);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        public LinearLayout mItem_View;
        public MyImageView_full mCover_Img;
        public TextView mName_Text;
        public TextView mIntroduce_Text;
        public RelativeLayout mTitle_View;
        public LinearLayout mIntroduce_View;
        public TextView mViewCount_Text;

        /**
         * Looks up the views once. The measure listener stores each cover's size into the
         * adapter-wide point.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            mItem_View = (LinearLayout) itemView.findViewById(R.id.item_view);
            mIntroduce_View = (LinearLayout) itemView.findViewById(R.id.introduce_view);
            mCover_Img = (MyImageView_full) itemView.findViewById(R.id.cover_img);
            mName_Text = (TextView) itemView.findViewById(R.id.name_text);
            mIntroduce_Text = (TextView) itemView.findViewById(R.id.introduce_text);
            mTitle_View = (RelativeLayout) itemView.findViewById(R.id.title_view);
            mViewCount_Text = (TextView) itemView.findViewById(R.id.viewcount_text);

            mCover_Img.setOnMeasureListener(new MyImageView_full.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    mPoint.set(width, height);
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {


        // The header views belong to position 0 only. Both branches set visibility, because a
        // holder used for the first item may later be reused further down.
        if (position == 0) {
            holder.mTitle_View.setVisibility(View.VISIBLE);
            holder.mIntroduce_View.setVisibility(View.VISIBLE);
        }else{
            holder.mTitle_View.setVisibility(View.GONE);
            holder.mIntroduce_View.setVisibility(View.GONE);
        }

        // Reading the item after the header step is fine, since position is always below the
        // capped count.
        final SchoolInfo data = mDatas.get(position);
        
        holder.mName_Text.setText(data.mSchoolName);
        Util.loadImagesOnLine(data.mSchoolCoverPath, holder.mCover_Img, mPoint, mCoverOptions);
        // The captured item is the one bound now, so a reused entry opens the right school.
        holder.mItem_View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchoolHomePagerActivity.start(mContext,data);
            }
        });

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_fragment_homepager_teacher,parent,false));
    }

    @Override
    public int getItemCount() {
    	// Caps the count at six. For example, ten schools show positions 0 to 5, and four schools
    	// show all four.
    	return mDatas.size()<=6?mDatas.size():6;
    }
}
