/*
 * Renders a coupon picker list from a CouponInfo list. Row 0 stands for using no coupon, and every
 * other row shows its discount amount and an icon picked by what the coupon applies to.
 * selectedIndex is the one piece of shared state. bindViewHolder paints the row at that index blue
 * and the rest black on grey. A tap on a row's text stores the new index, reports it through
 * CodeListener.onCode and refreshes the whole list so the old highlight is repainted. RecyclerView
 * drives the flow through onCreateViewHolder and onBindViewHolder, which forward to createHolder
 * and bindViewHolder.
 */
package com.norrorix.education.store.adapter.choose;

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
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.CodeListener;

import java.util.ArrayList;

/**
 * @description 优惠券
 */
public class CouponChooseAdapter extends RecyclerView.Adapter{

    private Context context;//上下文
    private CodeListener listener;//监听
    /**
     * Index of the highlighted row, given by the caller and changed only by a tap; a value outside
     * 0..size-1 leaves every row unhighlighted.
     */
    private int selectedIndex;//选择
    private LayoutInflater inflater;//视图对象
    private ArrayList <CouponInfo> coupons=new ArrayList<>();//优惠券集合

    public CouponChooseAdapter(Context context, CodeListener listener,int selectedIndex,ArrayList <CouponInfo> coupons) {
        this.context = context;
        this.listener=listener;
        this.selectedIndex=selectedIndex;
        inflater= LayoutInflater.from(this.context);
        // The caller's list is kept by reference, so changes the caller makes to it show only
        // after the adapter is notified.
        this.coupons=coupons;
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return createHolder(viewGroup,position);
    }

    public CouponViewHolder createHolder(ViewGroup viewGroup, int position){
        return new CouponViewHolder(inflater.inflate(R.layout.item_choose_coupon,null,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((CouponViewHolder) viewHolder,position);
    }

    public void bindViewHolder(CouponViewHolder holder, int position){
        CouponInfo coupon=coupons.get(position);
        // Both branches set the color and background because a recycled holder still carries the
        // look of the row it showed before.
        if (selectedIndex==position){
            holder.typeText.setTextColor(ContextCompat.getColor(context, R.color.color_tv_blue));//蓝色字体
            holder.itemLayout.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffffff_blue);//背景
        }else {
            holder.typeText.setTextColor(ContextCompat.getColor(context, R.color.color_tv_black));//默认字体
            holder.itemLayout.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffffff_c5c5c5);//背景
        }
        // A nonzero class id wins over a lesson id: a coupon with class id 5 and lesson id 9 gets
        // the class icon, and the school icon shows only when both are 0.
        if (coupon.mClassId!=0){//是班级折扣
            holder.typeImage.setImageResource(R.mipmap.ic_discount_class);//班级图片
        }else if (coupon.mLessonId!=0){//课程折扣
            holder.typeImage.setImageResource(R.mipmap.ic_discount_lesson);//课程图片
        }else {
            holder.typeImage.setImageResource(R.mipmap.ic_discount_school);//学校图片
        }
        // Row 0 is the no-coupon entry whatever its CouponInfo holds, so its icon is hidden and
        // its amount is never shown; visibility is set in both branches because recycled holders
        // keep their last state.
        if (position==0){//不使用优惠券
            holder.typeImage.setVisibility(View.GONE);
            holder.typeText.setText("不使用券");
        }else {
            holder.typeImage.setVisibility(View.VISIBLE);
            holder.typeText.setText(coupon.mDiscountMoney+"元券");
        }
        // The listener goes on the text view, not the row layout, so only taps on the text change
        // the selection.
        holder.typeText.setOnClickListener(new CouponClickListener(position));//点击
    }

    public class CouponViewHolder extends RecyclerView.ViewHolder{
        public LinearLayout itemLayout;//类型选择
        public TextView typeText;//类型
        public ImageView typeImage;//类型图片

        public CouponViewHolder(View itemView) {
            super(itemView);
            itemLayout= (LinearLayout) itemView.findViewById(R.id.item_view);
            typeText= (TextView) itemView.findViewById(R.id.type_text);
            typeImage= (ImageView) itemView.findViewById(R.id.type_img);
        }
    }

    private class CouponClickListener implements View.OnClickListener{

        private int position;//位置

        public CouponClickListener(int position) {
            this.position=position;
        }

        @Override
        public void onClick(View view) {
            if (!StoreUtils.isFastDoubleClick()){
                // Example: with row 2 selected, tapping row 4 sets the index to 4 and passes 4 to
                // onCode, and the full refresh repaints row 2 black on grey and row 4 blue.
                selectedIndex=position;
                listener.onCode(selectedIndex);
                notifyDataSetChanged();
            }
        }
    }

}
