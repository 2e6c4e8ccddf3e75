/*
 * Lists works with their title, add time and teacher name, each row carrying one control text. The
 * mode given to the constructor only decides that text: 1 shows the watch label and any other
 * value shows the reply label. Tapping the control text opens EditWorkActivity for that row's
 * WorkInfo, with false as the last argument in both modes.
 */
package com.norrorix.education.store.adapter.homework.manager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.homework.edit.EditWorkActivity;
import com.norrorix.education.store.bean.WorkInfo;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.StoreUtils;

import java.util.ArrayList;

public class WorkManagerAdapter extends RecyclerView.Adapter<WorkManagerAdapter.WorkManagerViewHolder> {

    private LayoutInflater inflater;

    private Context context;
    /**
     * Replaced by the caller's list in the constructor and read by reference.
     */
    private ArrayList<WorkInfo> works = new ArrayList<>();
    private FilterListener listener;
    /**
     * 1 selects the watch label; any other value selects the reply label.
     */
    private int mode;

    @Override
    public WorkManagerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * @param context  上下文句柄
     * @param mode     1作品查看，其他为作品回复
     * @param listener 处理结果回调
     * @param works    数据源
     */
    public WorkManagerAdapter(Context context, int mode, FilterListener listener, ArrayList<WorkInfo> works) {
        this.context = context;
        this.listener = listener;
        this.mode = mode;
        this.works = works;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public void onBindViewHolder(WorkManagerViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return this.works.size();
    }

    public WorkManagerViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_student_work_manager, parent, false);
        return new WorkManagerViewHolder(itemView);
    }

    public void bindItem(final WorkManagerViewHolder holder, final int position) {
        WorkInfo info = this.works.get(position);
        if (mode == 1) {//作品查看
            holder.controlText.setText(R.string.jm_watch_str);
        } else {//作品回复
            holder.controlText.setText(R.string.jm_reply_str);
        }

        holder.workNameText.setText(info.mWorkTitle);
        // The time is shown after a fixed 时间： prefix.
        holder.timeText.setText("时间：" + info.mAddTime);
        holder.teacherNameText.setText(info.mTeacherName);

        // Only the control text is clickable; the row layout gets no listener here.
        holder.controlText.setOnClickListener(new WorkManagerClickListener(position));
    }

    /**
     * 单项视图点击监听
     */
    public class WorkManagerClickListener implements OnClickListener {
        /**
         * The WorkInfo is looked up once when the listener is created. A tap therefore opens the
         * entry that was at this position at bind time, even if the list has changed since.
         */
        private WorkInfo work;

        public WorkManagerClickListener(int position) {
            this.work = works.get(position);
        }

        @Override
        public void onClick(View v) {
            // A tap flagged by StoreUtils.isFastDoubleClick is ignored.
            if (StoreUtils.isFastDoubleClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.control_text://作品回复 or作品查看
                    // Opens the editor with the captured WorkInfo; the call is the same whatever
                    // the mode.
                    EditWorkActivity.start(context, work, false);
                    break;
                default:
                    break;
            }
        }

    }


    /**
     * Holds the row's child views, looked up once from item_student_work_manager.
     */
    public class WorkManagerViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public TextView workNameText, timeText, teacherNameText, controlText;

        public WorkManagerViewHolder(View itemView) {
            super(itemView);
            this.itemLayout = (LinearLayout) itemView.findViewById(R.id.item_view);
            this.workNameText = (TextView) itemView.findViewById(R.id.workname_text);
            this.timeText = (TextView) itemView.findViewById(R.id.time_text);
            this.teacherNameText = (TextView) itemView.findViewById(R.id.teachername_text);
            this.controlText = (TextView) itemView.findViewById(R.id.control_text);
        }
    }
}
