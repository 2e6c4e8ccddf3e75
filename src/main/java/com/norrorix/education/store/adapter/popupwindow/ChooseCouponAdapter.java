/*
 * Lists coupons for selection and marks the chosen position with blue text and a blue-bordered
 * background. Row 0 always reads as the "no coupon" choice with no icon, whatever data sits there.
 * Every other row shows an icon for the coupon's scope and its discount amount. A click stores the
 * position, passes it to OneIntFilter.oneIntFilter and rebinds every row. The selection is kept by
 * index, so changing the list moves it to whatever item then occupies that index.
 */
package com.norrorix.education.store.adapter.popupwindow;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.CouponInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.filter.OneIntFilter;

import java.util.ArrayList;

public class ChooseCouponAdapter extends RecyclerView.Adapter<ChooseCouponAdapter.MyViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;

    private OneIntFilter mFilter;

    private ArrayList<CouponInfo> mDatas = new ArrayList<>();

    /**
     * An index into mDatas; a value outside the list's range highlights no row.
     */
    private int mCurrentPosition;

    public ChooseCouponAdapter(Context context, OneIntFilter mFilter, int currentPosition, ArrayList<CouponInfo> mDatas){
        mContext = context;
        this.mFilter = mFilter;
        this.mCurrentPosition = currentPosition;

        mInflater = LayoutInflater.from(mContext);

        this.mDatas = mDatas;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the layout parameters on the item layout's root are not applied.
        return new MyViewHolder(mInflater.inflate(R.layout.item_choose_coupon,null,false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The element is read even for row 0, so the list must hold a placeholder at index 0 for
        // the "no coupon" row.
        CouponInfo data = mDatas.get(position);
        if(mCurrentPosition == position){
            holder.mType_Text.setTextColor(ContextCompat.getColor(mContext,R.color.color_tv_blue));
            holder.mItem_View.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffffff_blue);
        }else {
            holder.mType_Text.setTextColor(ContextCompat.getColor(mContext,R.color.color_tv_black));
            holder.mItem_View.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffffff_c5c5c5);
        }
        // The icon is chosen in priority order: a non-zero class id wins, then a non-zero lesson
        // id, otherwise the school-wide icon; e.g. class 5 with lesson 9 shows the class icon.
        if(data.mClassId != 0){
            holder.mType_Img.setImageResource(R.mipmap.ic_discount_class);
        }else if(data.mLessonId != 0){
            holder.mType_Img.setImageResource(R.mipmap.ic_discount_lesson);
        }else{
            holder.mType_Img.setImageResource(R.mipmap.ic_discount_school);
        }
        if(position == 0){
            holder.mType_Img.setVisibility(View.GONE);
            holder.mType_Text.setText("不使用券");
        }else{
            holder.mType_Img.setVisibility(View.VISIBLE);
            // Example: an mDiscountMoney of 20 shows as "20元券".
            holder.mType_Text.setText(data.mDiscountMoney+"元券");
        }
        // The listener captures the bound position, so each click reports the index the row had
        // when it was last bound.
        holder.mType_Text.setOnClickListener(new MyOnClickListener(position));
    }

    private class MyOnClickListener implements View.OnClickListener{

        private int mPosition;

        public MyOnClickListener(int position){
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            if(!Util.isFastDoubleClick()) {
                // The position is stored before the callback and the full rebind, so the old
                // highlight is cleared and the new one drawn in a single pass.
                mCurrentPosition = mPosition;
                mFilter.oneIntFilter(mCurrentPosition);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        public LinearLayout mItem_View;
        public TextView mType_Text;
        public ImageView mType_Img;

        public MyViewHolder(View itemView) {
            super(itemView);
            mItem_View = (LinearLayout)itemView.findViewById(R.id.item_view);
            mType_Text = (TextView)itemView.findViewById(R.id.type_text);
            mType_Img = (ImageView)itemView.findViewById(R.id.type_img);
        }
    }
}
