/*
 * Lists class periods as selectable names and colours the row whose mPeriodId equals the selected
 * id in blue. Rows use the class-mode row layout, so they look like the mode list. The caller
 * stores the selection through setSelectId and must rebind rows for the colour to change; a tap
 * sends the period's id and name to the CatalogCallback.
 */
package com.norrorix.education.store.adapter.classess;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.ClassPeriodInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.filter.CatalogCallback;

import java.util.ArrayList;

/**
 * 班次
 */
public class ClassPeriodsAdapter extends RecyclerView.Adapter<ClassPeriodsAdapter.MyViewHolder> {

    private Context mContext;
    private CatalogCallback mFilter;
    private LayoutInflater mInflater;
    /**
     * Replaced by the caller's list in the constructor; counts and binds read from that list.
     */
    private ArrayList<ClassPeriodInfo> mClassPeriods = new ArrayList<ClassPeriodInfo>();
    /**
     * Compared with mPeriodId at bind; it stays 0 until setSelectId is called, so a period whose
     * id is 0 starts highlighted.
     */
    private int mSelectId;// 选中


    public ClassPeriodsAdapter(Context context, CatalogCallback filter, ArrayList<ClassPeriodInfo> mClassPeriods) {
        this.mContext = context;
        this.mFilter = filter;
        this.mClassPeriods = mClassPeriods;

        this.mInflater = LayoutInflater.from(mContext);
    }


    /**
     * Only stores the id; colours update when the caller has the rows rebound.
     */
    public void setSelectId(int selectId){
        this.mSelectId = selectId;
    }

    @Override
    public int getItemCount() {
        return mClassPeriods.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the class mode row layout, so the same item_view and name_text ids are looked up.
        View view = mInflater.inflate(R.layout.item_class_modes,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ClassPeriodInfo periodInfo = mClassPeriods.get(position);


        holder.mName_Text.setText(periodInfo.mPeriodName);

        // Rows that match turn blue and every other row is set back to grey, so a recycled holder
        // never keeps an old highlight.
        if (periodInfo.mPeriodId==mSelectId){
            holder.mName_Text.setTextColor(ContextCompat.getColor(mContext,R.color.color_bg_bulue));
        }else {
            holder.mName_Text.setTextColor(ContextCompat.getColor(mContext,R.color.color_tv_666));
        }

        // The listener holds this row's period so the callback gets its id and name.
        holder.mItem_View.setOnClickListener(new MyOnClickListener(periodInfo));
    }

    public class MyOnClickListener implements View.OnClickListener {

        private ClassPeriodInfo mSeries;

        public MyOnClickListener(ClassPeriodInfo series){
            this.mSeries = series;
        }

        @Override
        public void onClick(View v) {
            // Drops a tap that comes within the double-click window.
            if (Util.isFastDoubleClick()){
                return;
            }
            switch (v.getId()){
                case R.id.item_view:
                    // Passes the period's id, the same value setSelectId compares against, along
                    // with its name.
                    mFilter.oneIntOneString(mSeries.mPeriodId,mSeries.mPeriodName);
                    break;
                default:
                    break;

            }
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout mItem_View;
        public TextView mName_Text;

        public MyViewHolder(View itemView) {
            super(itemView);
            mItem_View = (LinearLayout) itemView.findViewById(R.id.item_view);
            mName_Text = (TextView) itemView.findViewById(R.id.name_text);
        }
    }
}
