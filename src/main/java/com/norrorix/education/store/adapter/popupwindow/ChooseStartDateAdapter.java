/*
 * Lists start-date strings as a single-choice picker and marks the chosen position with blue text
 * and a blue-bordered background. It reuses the coupon item layout and always hides that layout's
 * icon. A click records the position, reports it through OneIntFilter.oneIntFilter and rebinds
 * every row. The selection is an index, so changing the list moves it to whatever item then
 * occupies that index.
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
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.filter.OneIntFilter;

import java.util.ArrayList;

public class ChooseStartDateAdapter extends RecyclerView.Adapter<ChooseStartDateAdapter.MyViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;

    private OneIntFilter mFilter;

    private ArrayList<String> mDatas = new ArrayList<>();

    /**
     * An index into mDatas; a value outside the list's range leaves every row unhighlighted.
     */
    private int mCurrentPosition;

    public ChooseStartDateAdapter(Context context, OneIntFilter mFilter, int currentPosition,ArrayList<String> datas){
        mContext = context;
        this.mFilter = mFilter;
        this.mCurrentPosition = currentPosition;

        mInflater = LayoutInflater.from(this.mContext);

        mDatas = datas;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The coupon item layout is shared here, so the holder finds the same three views; a null
        // parent means the root's layout parameters are ignored.
        return new MyViewHolder(mInflater.inflate(R.layout.item_choose_coupon,null,false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        String data = mDatas.get(position);
        // Every bind sets both colour and background, so a recycled holder never keeps a stale
        // highlight.
        if(mCurrentPosition == position){
            holder.mType_Text.setTextColor(ContextCompat.getColor(mContext,R.color.color_tv_blue));
            holder.mItem_View.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffffff_blue);
        }else {
            holder.mType_Text.setTextColor(ContextCompat.getColor(mContext,R.color.color_tv_black));
            holder.mItem_View.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffffff_c5c5c5);
        }
        // The icon is hidden on every bind because dates have no icon in the shared layout.
        holder.mType_Img.setVisibility(View.GONE);
        holder.mType_Text.setText(data);
        // The listener captures the bound position, which is the index reported on click.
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
                // The position is stored before the callback and the rebind, so the repainted rows
                // show the new choice.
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
