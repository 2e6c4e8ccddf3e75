/*
 * Shows school names in a list tied to a popup; tapping a row reports its index through
 * OneIntFilter.oneIntFilter and then closes the popup with Util.closePopupWindow. The list is held
 * by reference and only read.
 */
package com.norrorix.education.store.adapter.school;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.SchoolInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.filter.OneIntFilter;
import com.norrorix.education.store.view.popup.BasePopupWindow;

import java.util.ArrayList;

public class SelectSchoolAdapter extends
        RecyclerView.Adapter<SelectSchoolAdapter.MyViewHolder> {
    private Context mContext;

    private LayoutInflater mInflater;

    private ArrayList<SchoolInfo> mGroupInfos = new ArrayList<>();

    private OneIntFilter mFilter;

    /**
     * The popup that the adapter closes after each handled selection.
     */
    private BasePopupWindow mPopupWindow;

    public SelectSchoolAdapter(Context context, OneIntFilter filter, BasePopupWindow popupWindow,
                               ArrayList<SchoolInfo> groupInfos) {
        mContext = context;
        mFilter = filter;
        mGroupInfos = groupInfos;
        mInflater = LayoutInflater.from(mContext);
        mPopupWindow = popupWindow;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_select_school, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int i) {
        holder.mName_Text.setText(mGroupInfos.get(i).mSchoolName);
        // The listener goes on holder.itemView, but onClick matches the clicked view's id against
        // item_view, so the root of item_select_school must carry that id or taps are ignored.
        holder.itemView.setOnClickListener(new MyOnClickListener(i));
    }

    @Override
    public int getItemCount() {
        return mGroupInfos.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout mItem_View;

        public TextView mName_Text;

        public MyViewHolder(View view) {
            super(view);
            // Looked up for the holder, though the click listener is attached to itemView instead.
            mItem_View = (LinearLayout) view.findViewById(R.id.item_view);
            mName_Text = (TextView) view.findViewById(R.id.name_text);
        }
    }

    public class MyOnClickListener implements View.OnClickListener {
        private int position;

        public MyOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Returns early when Util.isFastDoubleClick reports a repeated tap.
            if (Util.isFastDoubleClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.item_view:
                    // Reports the bound index into mGroupInfos before closing, so the receiver can
                    // read the chosen SchoolInfo while the popup is still open.
                    mFilter.oneIntFilter(position);
                    Util.closePopupWindow(mPopupWindow);
                    break;
                default:
                    break;
            }
        }
    }
}
