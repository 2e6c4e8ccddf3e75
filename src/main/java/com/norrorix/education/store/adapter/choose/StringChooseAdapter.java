/*
 * Shows a list of plain strings as single-choice options, using the same row layout as the coupon
 * picker with its icon always hidden. selectedIndex holds the highlighted row: binding paints that
 * row blue and the others black on grey. A tap on a row's text saves the tapped position and
 * reports it through CodeListener.onItemSelected. It then refreshes every row so only the new
 * choice stays highlighted.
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
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.CodeListener;

import java.util.ArrayList;

/**
 * @description 文字选项
 */
public class StringChooseAdapter extends RecyclerView.Adapter{

    private Context context;//上下文
    private CodeListener listener;//监听
    /**
     * Starting index of the highlighted row; it changes only when a row is tapped, and a value
     * outside the list range highlights nothing.
     */
    private int selectedIndex;//选择
    private LayoutInflater inflater;//视图对象
    private ArrayList <String> items=new ArrayList<>();//集合

    public StringChooseAdapter(Context context, CodeListener listener,int selectedIndex,ArrayList <String> items) {
        this.context = context;
        this.listener=listener;
        this.selectedIndex=selectedIndex;
        inflater= LayoutInflater.from(this.context);
        // Stored by reference, so a caller that changes the list must notify the adapter before
        // the rows update.
        this.items=items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // The second argument is the view type RecyclerView supplies; createHolder ignores it
        // since all rows share one layout.
        return createHolder(viewGroup,position);
    }

    public StringViewHolder createHolder(ViewGroup viewGroup, int position){
        // Inflates the coupon row layout, so the holder looks up the same item_view, type_text and
        // type_img ids as the coupon picker.
        return new StringViewHolder(inflater.inflate(R.layout.item_choose_coupon,null,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((StringViewHolder) viewHolder,position);
    }

    public void bindViewHolder(StringViewHolder holder, int position){
        String item=items.get(position);
        // Both branches set color and background because a recycled holder still carries the look
        // of the row it showed before.
        if (selectedIndex==position){
            holder.typeText.setTextColor(ContextCompat.getColor(context, R.color.color_tv_blue));//蓝色字体
            holder.itemLayout.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffffff_blue);//背景
        }else {
            holder.typeText.setTextColor(ContextCompat.getColor(context, R.color.color_tv_black));//默认字体
            holder.itemLayout.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffffff_c5c5c5);//背景
        }
        // The image view exists in the shared layout, but string options never show an icon.
        holder.typeImage.setVisibility(View.GONE);//隐藏图片
        holder.typeText.setText(item);//文字
        holder.typeText.setOnClickListener(new StringClickListener(position));//点击
    }

    public class StringViewHolder extends RecyclerView.ViewHolder{
        public LinearLayout itemLayout;//类型选择
        public TextView typeText;//类型
        public ImageView typeImage;//类型图片

        public StringViewHolder(View itemView) {
            super(itemView);
            itemLayout= (LinearLayout) itemView.findViewById(R.id.item_view);
            typeText= (TextView) itemView.findViewById(R.id.type_text);
            typeImage= (ImageView) itemView.findViewById(R.id.type_img);
        }
    }

    private class StringClickListener implements View.OnClickListener{

        private int position;//位置

        public StringClickListener(int position) {
            this.position=position;
        }

        @Override
        public void onClick(View view) {
            // Taps are ignored while StoreUtils.isFastDoubleClick() returns true. Otherwise, for
            // example, moving from row 0 to row 3 reports 3, and the refresh repaints both rows.
            if (!StoreUtils.isFastDoubleClick()){
                selectedIndex=position;
                listener.onItemSelected(selectedIndex);
                notifyDataSetChanged();
            }
        }
    }

}
