/*
 * Lists students by name, each with a clickable StarBar for giving a whole-number score. The bar
 * starts at the entry's mPoint. Each star change is written straight back into that same
 * WorkContentInfo, so the scores end up in the caller's list; the adapter has no other output.
 */
package com.norrorix.education.store.adapter.homework.choose;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.WorkContentInfo;
import com.norrorix.education.store.view.starbar.StarBar;
import com.norrorix.education.store.view.starbar.StarBar.OnStarChangeListener;

import java.util.ArrayList;

/**
 * 作业打分适配器
 */
public class HomeworkPointAdapter extends RecyclerView.Adapter<HomeworkPointAdapter.HomeworkPointViewHolder> {

    private ArrayList<WorkContentInfo> contents = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;

    @Override
    public HomeworkPointViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * @param context  上下文句柄
     * @param contents  数据源
     */
    public HomeworkPointAdapter(Context context, ArrayList<WorkContentInfo> contents) {
        this.context = context;
        // Stored by reference, so scores set with the stars land in these entries.
        this.contents = contents;

        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public void onBindViewHolder(HomeworkPointViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return this.contents.size();
    }

    public HomeworkPointViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_homework_point, parent, false);
        return new HomeworkPointViewHolder(itemView);
    }

    public void bindItem(HomeworkPointViewHolder holder, final int position) {
        final WorkContentInfo info = contents.get(position);
        // On every bind the bar is made clickable and limited to whole marks before the current
        // score is shown.
        holder.ratingBar.setCanClick(true);
        holder.ratingBar.setIntegerMark(true);
        holder.ratingBar.setStarMark(info.mPoint);
        holder.nameText.setText(info.mUserName);
        //星星点击监听器
        holder.ratingBar.setOnStarChangeListener(new OnStarChangeListener() {
            @Override
            public void onStarChange(float mark) {
                // The mark is cast to int, which drops any fraction; for example, 3.0 becomes 3. A
                // new listener tied to this row's info is set on every bind.
                info.mPoint = (int)mark;
            }
        });
    }

    public class HomeworkPointViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public TextView nameText;
        public StarBar ratingBar;

        public HomeworkPointViewHolder(View itemView) {
            super(itemView);
            this.itemLayout = (LinearLayout) itemView.findViewById(R.id.item_view);
            this.nameText = (TextView) itemView.findViewById(R.id.name_text);
            this.ratingBar = (StarBar) itemView.findViewById(R.id.rating_bar);
        }
    }
}
