/*
 * Lists orders in a RecyclerView, with one item_order_list row for each OrderInfo.
 * onCreateViewHolder inflates the row and caches its views in an OrderViewHolder. onBindViewHolder
 * casts the holder and lets bindItem fill in the cover image through Glide and the text fields
 * from the order at that position. The constructor stores the caller's list reference, so later
 * changes to that list show up once the adapter is notified.
 */
package com.norrorix.education.store.adapter.list2;

import com.bumptech.glide.Glide;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.OrderInfo;

import java.util.ArrayList;

public class OrderAdapter extends RecyclerView.Adapter{

    private ArrayList<OrderInfo> orders = new ArrayList<>();

    private LayoutInflater inflater;
    private Context context;

    public OrderAdapter(Context context, ArrayList<OrderInfo> orders) {
        this.context = context;
        this.orders = orders;
        this.inflater = LayoutInflater.from(context);

    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns an OrderViewHolder.
        bindItem((OrderViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        return inflateViewHolder(parent,viewType);
    }

    public OrderViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new OrderViewHolder(inflater.inflate(R.layout.item_order_list, parent, false));
    }

    public void bindItem(OrderViewHolder holder, int position) {
        OrderInfo order = orders.get(position);

        // Glide shows the lesson background placeholder until the cover image for mLessonFaceImg
        // has loaded.
        Glide.with(context).load(order.mLessonFaceImg).placeholder( R.mipmap.ic_lesson_normal_background).into(holder.coverImage);

        holder.nameText.setText(order.mUserName);
        holder.phoneText.setText(order.mPhone);
        // The lesson name is wrapped in angle brackets, so Math is shown as <Math>.
        holder.lessonNameText.setText("<"+order.mLessonName+">");
        // Class mode and class name are joined with a dash, so Online and A1 become Online - A1.
        holder.classNameText.setText(order.mClassModeName + " - " +order.mClassName);
        // Appending an empty string turns these three values into text, so setText always receives
        // a String, whatever the field's type.
        holder.priceText.setText(order.mPayMoney + "");
        holder.orderText.setText(order.out_trade_no+ "");
        holder.timeText.setText(order.mAddTime+ "");

    }

    public class OrderViewHolder extends RecyclerView.ViewHolder{

        public ImageView coverImage;
        public TextView nameText,phoneText,lessonNameText,classNameText,orderText,timeText;
        private TextView priceText;
        public LinearLayout itemLayout;

        /**
         * Looks up every row view once per inflated row, so that binding needs no further
         * findViewById calls.
         */
        public OrderViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.item_view);
            nameText = (TextView) itemView.findViewById(R.id.name_text);
            coverImage = (ImageView) itemView.findViewById(R.id.cover_img);
            priceText = (TextView) itemView.findViewById(R.id.price_text);
            phoneText = (TextView) itemView.findViewById(R.id.phone_text);
            lessonNameText = (TextView) itemView.findViewById(R.id.lessonname_text);
            classNameText = (TextView) itemView.findViewById(R.id.classname_text);
            orderText = (TextView) itemView.findViewById(R.id.order_text);
            timeText = (TextView) itemView.findViewById(R.id.time_text);
        }
    }

}
