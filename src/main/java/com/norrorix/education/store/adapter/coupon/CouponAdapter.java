/*
 * Shows coupons in a RecyclerView, one row per CouponInfo. Every row uses the single coupon kind
 * fixed when the adapter is built. Each bind fills in the dates, the issued and received counts,
 * and a progress bar for the share already received. The shared flag chooses whether rows offer a
 * share button or an ended label. Tapping share submits a GetDiscountShareUrlTask with this
 * adapter as its CouponCallback. Its share method passes the coupon's title, message and
 * mSharedUrl to WxShareHelper.
 */
package com.norrorix.education.store.adapter.coupon;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.CouponInfo;
import com.norrorix.education.store.thread.coupon.GetDiscountShareUrlTask;
import com.norrorix.education.store.thread.share.WxShareHelper;
import com.norrorix.education.store.utils.filter.CouponCallback;

import java.util.ArrayList;

public class CouponAdapter extends RecyclerView.Adapter implements CouponCallback {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns CouponViewHolder instances.
        bindViewHolder((CouponViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }

    private Context context;
    /**
     * Replaced by the list passed to the constructor, which the adapter holds by reference, so
     * rows follow the caller's changes once the adapter is notified.
     */
    private ArrayList<CouponInfo> coupons = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Fixed at construction for all rows: true shows the share button and hides the ended label,
     * false does the reverse.
     */
    private boolean shared = false;
    /**
     * 类型（0：网校优惠券；1：课程优惠券；2：班级优惠券）
     */
    private int type;

    public CouponAdapter(Context context,ArrayList<CouponInfo> coupons,int type,boolean shared){
        this.context = context;
        // Built once from the context and reused for every row that is inflated.
        inflater = LayoutInflater.from(context);
        this.coupons = coupons;
        this.type = type;
        this.shared = shared;
    }

    public void bindViewHolder(CouponViewHolder viewHolder,int position){
        final CouponInfo coupon = coupons.get(position);
        viewHolder.timeText.setText(coupon.mAddTime);
        viewHolder.stopTimeText.setText(coupon.mDeadline);
        // Counts show as plain integers followed by a Chinese count unit.
        viewHolder.grantText.setText(coupon.mTotalNumber + "张");
        viewHolder.receivedText.setText(coupon.mUserOwnNumber + "张");
        // Both views are set in each branch, because a recycled row may still carry the visibility
        // of the row bound before it.
        if(shared){
            viewHolder.sharedText.setVisibility(View.VISIBLE);
            viewHolder.overText.setVisibility(View.GONE);
        } else {
            viewHolder.sharedText.setVisibility(View.GONE);
            viewHolder.overText.setVisibility(View.VISIBLE);
        }
        // The issued bar always shows full, and the received bar below is scaled against it.
        viewHolder.grantBar.setProgress(100);
        // Integer percentage of issued coupons already received, rounded down: 3 received of 8
        // issued gives 300 / 8 = 37.
        viewHolder.receivedBar.setProgress(coupon.mUserOwnNumber * 100 / coupon.mTotalNumber);
        // A type other than 0, 1 or 2 leaves typeNameText untouched, so a recycled row keeps
        // whatever label it had before.
        switch (type) {
            case 0:
                viewHolder.typeNameText.setText("网校优惠券：" + coupon.mDiscountMoney + "元券");
                break;
            case 1:
                viewHolder.typeNameText.setText("课程优惠券：" + coupon.mDiscountMoney + "元券");
                break;
            case 2:
                viewHolder.typeNameText.setText("班级优惠券：" + coupon.mDiscountMoney + "元券");
                break;
        }

        // The listener captures this row's coupon, so a row that is recycled for another coupon
        // gets a new listener on its next bind.
        viewHolder.sharedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing the adapter as the callback lets the task call share below with the
                // coupon.
                new GetDiscountShareUrlTask(context,CouponAdapter.this,coupon).submit();
            }
        });
    }

    public CouponViewHolder inflateViewHolder(ViewGroup parent,int viewType){
        return new CouponViewHolder(inflater.inflate(R.layout.item_coupons,null,false));
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }

    /**
     * Looks up each child view once per inflated row, so binding only has to set values on them.
     */
    public class CouponViewHolder extends RecyclerView.ViewHolder{
        public LinearLayout itemLayout;
        public ProgressBar grantBar;
        public ProgressBar receivedBar;
        public TextView typeNameText;
        public TextView sharedText;
        public TextView overText;
        public TextView grantText;
        public TextView receivedText;
        public TextView timeText;
        public TextView stopTimeText;
        public CouponViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.item_view);
            receivedBar = (ProgressBar) itemView.findViewById(R.id.received_img);
            grantBar = (ProgressBar) itemView.findViewById(R.id.grant_img);
            typeNameText = (TextView) itemView.findViewById(R.id.typename_text);
            sharedText = (TextView) itemView.findViewById(R.id.shared_text);
            overText = (TextView) itemView.findViewById(R.id.over_text);
            grantText = (TextView) itemView.findViewById(R.id.grant_text);
            receivedText = (TextView) itemView.findViewById(R.id.received_text);
            timeText = (TextView) itemView.findViewById(R.id.time_text);
            stopTimeText = (TextView) itemView.findViewById(R.id.stoptime_text);
        }
    }

    @Override
    public void share(CouponInfo couponInfo) {
        // Shares the coupon as a web page built from its title, message and mSharedUrl, using the
        // context given to the constructor.
        WxShareHelper.getInstance().shareWebpage(context,null,couponInfo.mTitle,couponInfo.mMessage,couponInfo.mSharedUrl,0);
    }
}
