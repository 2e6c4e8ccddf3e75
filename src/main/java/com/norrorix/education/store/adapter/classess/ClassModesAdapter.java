/*
 * Lists class modes as selectable names and colours the row whose mModeId equals the selected id
 * in blue. The caller stores that id through setSelectId and then has to rebind the rows, because
 * colours are only applied in onBindViewHolder. A tap sends the tapped mode's id and name to the
 * CatalogCallback, and the caller updates the selection from there.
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
import com.norrorix.education.store.bean.ClassModeInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.filter.CatalogCallback;

import java.util.ArrayList;

/**
 * 班型
 */
public class ClassModesAdapter extends RecyclerView.Adapter<ClassModesAdapter.MyViewHolder> {

    private Context mContext;
    private CatalogCallback mFilter;
    private LayoutInflater mInflater;
    /**
     * Replaced by the caller's list in the constructor; counts and binds read from that list.
     */
    private ArrayList<ClassModeInfo> mClassModes = new ArrayList<ClassModeInfo>();
    /**
     * Compared with mModeId at bind; it stays 0 until setSelectId is called, so a mode whose id is
     * 0 starts highlighted.
     */
    private int mSelectId;// 选中


    public ClassModesAdapter(Context context, CatalogCallback filter, ArrayList<ClassModeInfo> mClassModes) {
        this.mContext = context;
        this.mFilter = filter;
        this.mClassModes = mClassModes;

        this.mInflater = LayoutInflater.from(mContext);
    }


    /**
     * Only stores the id; no row changes colour until the caller triggers a rebind, for example
     * with notifyDataSetChanged.
     */
    public void setSelectId(int selectId){
        this.mSelectId = selectId;
    }

    @Override
    public int getItemCount() {
        return mClassModes.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_class_modes,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ClassModeInfo classModeInfo = mClassModes.get(position);


        holder.mName_Text.setText(classModeInfo.mClassName);

        // Rows that match turn blue and all others are set back to grey, so a recycled holder
        // never keeps an old highlight.
        if (classModeInfo.mModeId==mSelectId){
            holder.mName_Text.setTextColor(ContextCompat.getColor(mContext,R.color.color_bg_bulue));
        }else {
            holder.mName_Text.setTextColor(ContextCompat.getColor(mContext,R.color.color_tv_666));
        }

        // The listener holds this row's mode so the callback gets its id and name.
        holder.mItem_View.setOnClickListener(new MyOnClickListener(classModeInfo));
    }

    public class MyOnClickListener implements View.OnClickListener {

        private ClassModeInfo mSeries;

        public MyOnClickListener(ClassModeInfo series){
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
                    // Passes the mode's id, the same value setSelectId compares against, along
                    // with its name.
                    mFilter.oneIntOneString(mSeries.mModeId,mSeries.mClassName);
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
