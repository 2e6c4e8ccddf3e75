/*
 * Lists a course's catalog entries as numbered text rows, one for each ClassContentInfo in the
 * list given to the constructor. Each bind writes the 1-based index and catalog name and attaches
 * a listener that holds that row's entry. A tap is dropped when Util.isFastDoubleClick reports it
 * too soon after the last one, before any switch on the view id.
 */
package com.norrorix.education.store.adapter.classess;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.ClassContentInfo;
import com.norrorix.education.store.utils.Util;

import java.util.ArrayList;

/**
 * 课程内容
 */
public class ClassContentAdapter extends RecyclerView.Adapter<ClassContentAdapter.MyViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Replaced by the caller's list in the constructor; the caller must notify the adapter after
     * changing it.
     */
    private ArrayList<ClassContentInfo> mDatas = new ArrayList<ClassContentInfo>();

    public ClassContentAdapter(Context context, ArrayList<ClassContentInfo> mDatas) {
        this.mContext = context;
        this.mDatas = mDatas;

        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_signupclass_classcontent,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ClassContentInfo classInfo = mDatas.get(position);

        // Numbering is 1-based: position 0 with catalog name A shows as "1、A".
        holder.mName_Text.setText((position+1)+"、"+classInfo.mCatalogName);

        // A new listener per bind, so it holds this row's entry and not one left from a recycled
        // holder.
        holder.mItem_View.setOnClickListener(new MyOnClickListener(classInfo));
    }

    public class MyOnClickListener implements View.OnClickListener {

        private ClassContentInfo mData;

        public MyOnClickListener(ClassContentInfo data){
            this.mData = data;
        }

        @Override
        public void onClick(View v) {
            // Drops a second tap that comes within the double-click window.
            if (Util.isFastDoubleClick()){
                return;
            }
            switch (v.getId()){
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
