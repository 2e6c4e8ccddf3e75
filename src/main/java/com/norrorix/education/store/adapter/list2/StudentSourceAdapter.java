/*
 * Lists student source records, with one item_sourse_of_student row for each SourseStudentInfo,
 * filling in name, add time, phone and proportion. onCreateViewHolder inflates the row and caches
 * its views in a StudentSourceViewHolder. onBindViewHolder then hands the holder to bindItem
 * together with the record at that position.
 */
package com.norrorix.education.store.adapter.list2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.SourseStudentInfo;

import java.util.ArrayList;

public class StudentSourceAdapter extends RecyclerView.Adapter{

    private ArrayList<SourseStudentInfo> sources = new ArrayList<>();

    private LayoutInflater inflater;
    private Context context;

    /**
     * Stores the caller's list instead of the empty default, so later changes appear after a
     * notify call; a null list fails in getItemCount.
     */
    public StudentSourceAdapter(Context context, ArrayList<SourseStudentInfo> sources) {
        this.context = context;
        this.sources = sources;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return sources.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds only StudentSourceViewHolder instances.
        bindItem((StudentSourceViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        return inflateViewHolder(parent,viewType);
    }

    public StudentSourceViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new StudentSourceViewHolder(inflater.inflate(R.layout.item_sourse_of_student, parent, false));
    }

    public void bindItem(StudentSourceViewHolder holder, int position) {
        // The position comes from RecyclerView and is always within the range that getItemCount
        // reported.
        SourseStudentInfo info = sources.get(position);

        holder.nameText.setText(info.mUserName);
        holder.dateText.setText(info.mAddTime);
        holder.phoneText.setText(info.mPhone);
        // The view named for price shows the record's mProportion value.
        holder.priceText.setText(info.mProportion);

    }

    public class StudentSourceViewHolder extends RecyclerView.ViewHolder{

        public TextView nameText,dateText,phoneText,priceText;
        public LinearLayout itemLayout;

        /**
         * Looks up the row views once per inflated row, so that bindItem only sets their text.
         */
        public StudentSourceViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.item_view);
            dateText = (TextView) itemView.findViewById(R.id.date_text);
            nameText = (TextView) itemView.findViewById(R.id.name_text);
            phoneText = (TextView) itemView.findViewById(R.id.phone_text);
            priceText = (TextView) itemView.findViewById(R.id.price_text);
        }
    }

}
