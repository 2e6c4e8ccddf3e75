/*
 * Lists managers in rows that can slide sideways to reveal a delete button, implementing
 * ItemSlideHelper.Callback so a slide helper can find the row under a touch and how far it may
 * slide. A row whose mManagerName equals the logged-in uid gets a self marker after the name and
 * shows the identity label. Tapping delete reports the adapter's type and the row position through
 * FilterListener.twoIntFilter; the adapter itself does not change its list.
 */
package com.norrorix.education.store.adapter.school;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.adapter.helep.ItemSlideHelper;
import com.norrorix.education.store.bean.ManagerInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.filter.FilterListener;

import java.util.ArrayList;

public class ManagersAdapter extends RecyclerView.Adapter<ManagersAdapter.MyViewHolder> implements ItemSlideHelper.Callback {

    private LayoutInflater mInflater;

    private Context mContext;

    private RecyclerView mRecycler_View;

    private FilterListener mFilter;

    /**
     * Passed unchanged as the first argument of every delete callback.
     */
    private int mType;

    private ArrayList<ManagerInfo> mLessonInfos = new ArrayList<ManagerInfo>();


    private Point mPoint = new Point(0, 0);

    public ManagersAdapter(Context context,FilterListener tFilter, int type,RecyclerView recyclerView, ArrayList<ManagerInfo> infos) {
        mContext = context;
        mFilter = tFilter;
        mType = type;
        mRecycler_View = recyclerView;
        // Kept by reference; items are only read here.
        mLessonInfos = infos;

        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemCount() {
        return mLessonInfos.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_managers, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final ManagerInfo info = mLessonInfos.get(position);
        // mManagerName must be non-null, since equals is called on it.
        if (info.mManagerName.equals(Util.getLoginUid(mContext))){
            // Appends a full-width bracketed self marker to the name.
            holder.mName_Text.setText(info.mManagerName + "（本人）");
            holder.mIdentity_Text.setVisibility(View.VISIBLE);
        }else {
            holder.mName_Text.setText(info.mManagerName);
            // Both branches set the label's visibility, because a recycled holder may still show
            // it from an earlier row.
            holder.mIdentity_Text.setVisibility(View.GONE);
        }
        // Both the row and the delete button get listeners carrying the bound position, but
        // onClick handles only delete_text.
        holder.mItem_View.setOnClickListener(new MyOnClickListener(position));
        holder.mDelete_Text.setOnClickListener(new MyOnClickListener(position));
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout mItem_View;

        public TextView mName_Text;

        public TextView mIdentity_Text;

        public TextView mNum_Text;

        public TextView mDelete_Text;

        public MyViewHolder(View view) {
            super(view);
            mItem_View = (LinearLayout) view.findViewById(R.id.item_view);
            mName_Text = (TextView) view.findViewById(R.id.name_text);
            mNum_Text = (TextView) view.findViewById(R.id.num_text);
            mIdentity_Text = (TextView) view.findViewById(R.id.identity_text);
            mDelete_Text = (TextView) view.findViewById(R.id.delete_text);
        }
    }


    public class MyOnClickListener implements View.OnClickListener {
        private int mPosition;

        public MyOnClickListener(int _position) {
            mPosition = _position;
        }

        @Override
        public void onClick(View v) {
            if (Util.isFastDoubleClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.delete_text:
                    // Sends (mType, position at bind time) to the filter, which decides what
                    // deletion means.
                    mFilter.twoIntFilter(mType,mPosition);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int getHorizontalRange(RecyclerView.ViewHolder holder) {
        if (holder.itemView instanceof LinearLayout) {
            // 只取第二个子View（删除）的宽度作为左滑的距离
            ViewGroup vg = (ViewGroup) holder.itemView;
            if (vg.getChildCount() == 2) {
                return vg.getChildAt(1).getLayoutParams().width;
            }
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder getChildViewHolder(View childView) {
        // Resolves through the RecyclerView given to the constructor, which must be the one
        // showing this adapter.
        return mRecycler_View.getChildViewHolder(childView);
    }

    @Override
    public View findTargetView(float x, float y) {
        // Returns the row under the touch point in RecyclerView coordinates, or null when no row
        // is there.
        return mRecycler_View.findChildViewUnder(x, y);
    }
}
