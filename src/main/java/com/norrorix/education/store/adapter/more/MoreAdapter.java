/*
 * Shows each LessonTypeInfo as a text label in a RecyclerView and colours blue every label whose
 * mType equals the current id. A click on a label makes that label's mType the current id. The
 * click then passes this adapter's group number, the new id and the item's mLevel to the
 * ThreeIntFilter. Last, it rebinds every row so the highlight moves. The list given to the
 * constructor is kept by reference, not copied.
 */
package com.norrorix.education.store.adapter.more;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.LessonTypeInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.filter.ThreeIntFilter;

import java.util.ArrayList;

public class MoreAdapter extends RecyclerView.Adapter<MoreAdapter.MyViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;

    private ThreeIntFilter mFilter;

    private ArrayList<LessonTypeInfo> mDatas = new ArrayList<>();

    /**
     * Holds an item's mType value, not a list position, so any items that share that mType are all
     * highlighted.
     */
    private int mCurrentId;
    /**
     * Tells the listener which filter group this list belongs to; it is passed back unchanged as
     * the first argument of every callback.
     */
    private int mType;

    public MoreAdapter(Context context,ThreeIntFilter mFilter,int mType,int mCurrentId,ArrayList<LessonTypeInfo> mDatas){
        mContext = context;
        this.mFilter = mFilter;
        this.mType = mType;
        this.mCurrentId = mCurrentId;

        mInflater = LayoutInflater.from(mContext);

        this.mDatas = mDatas;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout parameters declared on the item layout's
        // root are not applied.
        return new MyViewHolder(mInflater.inflate(R.layout.item_more_textview,null,false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        LessonTypeInfo data = mDatas.get(position);
        holder.mType_Text.setText(data.mTypeName);
        if(mCurrentId == data.mType){
            holder.mType_Text.setTextColor(ContextCompat.getColor(mContext,R.color.color_tv_blue));
        }else{
            holder.mType_Text.setTextColor(ContextCompat.getColor(mContext,R.color.color_tv_normal));
        }
        // A fresh listener is made on each bind so that it captures the item now at this position,
        // since holders are recycled.
        holder.mType_Text.setOnClickListener(new MyOnClickListener(data));
    }

    private class MyOnClickListener implements View.OnClickListener{

        /**
         * The default instance is always replaced in the constructor.
         */
        private LessonTypeInfo mData = new LessonTypeInfo();

        public MyOnClickListener(LessonTypeInfo data){
            mData = data;
        }

        @Override
        public void onClick(View v) {
            // The current id is updated before the callback and the rebind, so the rows repaint
            // with the new choice; every row is rebound because the previously highlighted row is
            // not tracked.
            if(!Util.isFastDoubleClick()) {
                mCurrentId = mData.mType;
                mFilter.threeIntFilter(mType,mCurrentId,mData.mLevel);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        public TextView mType_Text;

        public MyViewHolder(View itemView) {
            super(itemView);
            mType_Text = (TextView)itemView.findViewById(R.id.type_text);
        }
    }
}
