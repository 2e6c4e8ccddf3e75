/*
 * Binds each ClassInfo to a class management card showing its name, schedule, price and publish
 * state, and wires up its action buttons. The price display depends on mActualPrice, and
 * mIsPublish decides which buttons show: unpublished classes get copy, edit and delete, while
 * published ones get copy, the publish button and the quota text. Taps go through
 * MyOnClickListener, which either opens SetContentsOfLessonActivity for the row's class or passes
 * an action code with the row position to the FilterListener: 0 copy, 1 edit, 2 delete, 3 publish.
 * The caller owns the list and carries out these actions.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.classess.SetContentsOfLessonActivity;
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.filter.FilterListener;

import java.util.ArrayList;

/**
 * 班级管理
 */
public class ClassManagerAdapter extends RecyclerView.Adapter<ClassManagerAdapter.MyViewHolder> {

    private Context mContext;
    private FilterListener mFilter;
    private RecyclerView mRecycler_View;
    private LayoutInflater mInflater;
    /**
     * Replaced by the caller's list in the constructor; the listeners also read from it, so
     * changes need a notify call.
     */
    private ArrayList<ClassInfo> mClassInfos = new ArrayList<ClassInfo>();
    private int mScreenWidth ,mItemWidth;
    private Point mPoint = new Point(0,0);

    public ClassManagerAdapter(Context context, FilterListener filter, RecyclerView recyclerView, ArrayList<ClassInfo> mClassInfos) {
        this.mContext = context;
        this.mFilter = filter;
        this.mRecycler_View = recyclerView;
        this.mClassInfos = mClassInfos;

        this.mInflater = LayoutInflater.from(mContext);
        this.mScreenWidth = Util.getScreenWidth(mContext);
        // Example: a 1080px screen with 20dp as 60px gives 540 - 60 = 480px per side.
        this.mItemWidth = mScreenWidth/2 - Util.dip2px(mContext, 20);

        this.mPoint.set(mItemWidth, mItemWidth);
    }

    @Override
    public int getItemCount() {
        return mClassInfos.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_class_manager,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ClassInfo classInfo = mClassInfos.get(position);

        // Shown as mode, then " - ", then class name.
        holder.mName_Text.setText(classInfo.mClassModeName + " - " + classInfo.mClassName);
        holder.mStartDate_Text.setText(classInfo.mStartDate);
        holder.mStartTime_Text.setText(classInfo.mStartTime +"-"+classInfo.mEndTime);
        // Default text; it becomes 免费 below when the price is empty or zero.
        holder.mPrice_Text.setText("¥"+classInfo.mActualPrice);

        //设置字体中间横线
        holder.mOldPrice_Text.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // Paint.setFlags replaces every flag with strike-through alone, so anti-aliasing has to be
        // switched back on after it.
        holder.mOldPrice_Text.getPaint().setAntiAlias(true);

        // isEmpty is checked first so Double.valueOf never parses an empty string; text such as
        // "0.00" parses to 0 and also counts as free. mActualPrice must be non-null and numeric,
        // or this line throws.
        if (classInfo.mActualPrice.isEmpty() || (Double.valueOf(classInfo.mActualPrice) == 0)) {
            holder.mPrice_Text.setText("免费");
            holder.mPrice_Text.setTextColor(ContextCompat.getColor(mContext, R.color.color_tv_dark_green));
        }else {
            // Only priced classes fill the old price, built from mTotalPrice behind 原价:¥.
            holder.mOldPrice_Text.setText("原价:¥" + classInfo.mTotalPrice);
            holder.mPrice_Text.setTextColor(ContextCompat.getColor(mContext, R.color.color_tv_red));
        }

        // 0 means not yet published; any other value takes the published branch.
        if (classInfo.mIsPublish == 0){
            holder.mPublish_Text.setText("未上架");
            holder.mPublish_Text.setTextColor(ContextCompat.getColor(mContext, R.color.color_tv_red));

            holder.mCopy_Btn.setVisibility(View.VISIBLE);// 复制课程
            holder.mEdit_Btn.setVisibility(View.VISIBLE);
            holder.mDelete_Btn.setVisibility(View.VISIBLE);
            holder.mPublish_Btn.setVisibility(View.GONE);
            holder.mQuota_Text.setVisibility(View.GONE);

            // Unpublished rows show this button as a blue call to publish; the published branch
            // turns it grey with 正在招生.
            holder.mUpPublish_Btn.setText("上架招生");
            holder.mUpPublish_Btn.setBackgroundResource(R.drawable.bg_rectangle_10px_solid_bulue_btn);
        }else {
            holder.mPublish_Text.setText("已上架");
            holder.mPublish_Text.setTextColor(ContextCompat.getColor(mContext, R.color.color_tv_gray));

            holder.mCopy_Btn.setVisibility(View.VISIBLE);
            holder.mPublish_Btn.setVisibility(View.VISIBLE);
            holder.mEdit_Btn.setVisibility(View.GONE);
            holder.mDelete_Btn.setVisibility(View.GONE);
            holder.mQuota_Text.setVisibility(View.VISIBLE);
            holder.mUpPublish_Btn.setText("正在招生");
            holder.mUpPublish_Btn.setBackgroundResource(R.drawable.bg_rectangle_10px_solid_ccc_btn);
        }

        // The trial badge shows for any nonzero mDemoClass.
        holder.mAudition_Btn.setVisibility(classInfo.mDemoClass==0 ? View.GONE : View.VISIBLE);

        // The contents text and its container open the same screen; every button gets its own
        // listener built for this position.
        holder.mContents_Text.setOnClickListener(new MyOnClickListener(position));
        holder.mContents_View.setOnClickListener(new MyOnClickListener(position));
        holder.mCopy_Btn.setOnClickListener(new MyOnClickListener(position));
        holder.mEdit_Btn.setOnClickListener(new MyOnClickListener(position));
        holder.mDelete_Btn.setOnClickListener(new MyOnClickListener(position));
        holder.mPublish_Btn.setOnClickListener(new MyOnClickListener(position));
        holder.mUpPublish_Btn.setOnClickListener(new MyOnClickListener(position));
    }

    /**
     * Built during bind, so mPosition is the index at bind time and mSeries is the class object
     * bound to that row.
     */
    public class MyOnClickListener implements View.OnClickListener {

        private int mPosition;
        private ClassInfo mSeries;

        public MyOnClickListener(int position){
            this.mPosition = position;
            // Reads the adapter's list, so the position must be valid when the listener is
            // created.
            this.mSeries = mClassInfos.get(position);
        }

        @Override
        public void onClick(View v) {
            // Drops a tap that comes within the double-click window.
            if (Util.isFastDoubleClick()){
                return;
            }

            switch (v.getId()){
                case R.id.contents_view:
                case R.id.contents_text:
                    // Opens the lesson contents screen with this class directly instead of going
                    // through the callback.
                    SetContentsOfLessonActivity.start(mContext,mSeries);
                    break;
                case R.id.copy_btn:// 复制
                    // The caller gets only the code and index and must look the class up in its
                    // list, the same list object this adapter reads.
                    mFilter.twoIntFilter(0,mPosition);
                    break;
                case R.id.edit_btn:// 修改
                    mFilter.twoIntFilter(1,mPosition);
                    break;
                case R.id.delete_btn:// 删除
                    mFilter.twoIntFilter(2,mPosition);
                    break;
                case R.id.publish_btn:
                    mFilter.twoIntFilter(3,mPosition);
                    break;
                case R.id.uppublish_btn:// 上架 1 已上架
                    // Taps on this button do nothing for rows with mIsPublish 1; otherwise they
                    // send the same code 3 as publish_btn.
                    if (mSeries.mIsPublish==1){
                        break;
                    }
                    mFilter.twoIntFilter(3,mPosition);
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Finds every view of a card once at inflation; some fields are private and only this
     * adapter's bind sets them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout mItem_View,mContents_View;
        public TextView mName_Text,mContents_Text;
        private TextView mOldPrice_Text,mPrice_Text,mAudition_Btn,mStartDate_Text,mStartTime_Text,mPublish_Text;

        private TextView mCopy_Btn,mEdit_Btn,mDelete_Btn,mPublish_Btn, mUpPublish_Btn;//复制,修改,删除，发布,上架
        private TextView mQuota_Text;// 名额

        public MyViewHolder(View itemView) {
            super(itemView);
            mItem_View = (LinearLayout) itemView.findViewById(R.id.item_view);
            mContents_View = (LinearLayout) itemView.findViewById(R.id.contents_view);
            mName_Text = (TextView) itemView.findViewById(R.id.name_text);
            mContents_Text = (TextView) itemView.findViewById(R.id.contents_text);
            mOldPrice_Text = (TextView) itemView.findViewById(R.id.old_text);
            mPrice_Text = (TextView) itemView.findViewById(R.id.price_text);
            mAudition_Btn = (TextView) itemView.findViewById(R.id.audition_btn);
            mStartDate_Text = (TextView) itemView.findViewById(R.id.startdate_text);
            mStartTime_Text = (TextView) itemView.findViewById(R.id.starttime_text);
            mPublish_Text = (TextView) itemView.findViewById(R.id.publish_text);

            mCopy_Btn = (TextView) itemView.findViewById(R.id.copy_btn);
            mEdit_Btn = (TextView) itemView.findViewById(R.id.edit_btn);
            mDelete_Btn = (TextView) itemView.findViewById(R.id.delete_btn);
            mPublish_Btn = (TextView) itemView.findViewById(R.id.publish_btn);
            mUpPublish_Btn = (TextView) itemView.findViewById(R.id.uppublish_btn);
            mQuota_Text = (TextView) itemView.findViewById(R.id.quota_text);
        }
    }
}
