/*
 * Shows a single-choice list of students by name, with a check image on one row. The selected
 * index starts as the state passed to the constructor and changes only when a different row is
 * tapped. The click listener then updates the index, reports it through
 * CodeListener.onItemSelected, and rebinds every row so the old check disappears. An initial state
 * that matches no position leaves every row unchecked.
 */
package com.norrorix.education.store.adapter.homework.choose;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.WorkContentInfo;
import com.norrorix.education.store.utils.filter.CodeListener;
import com.norrorix.education.store.utils.StoreUtils;

import java.util.ArrayList;

/**
 *学生列表适配器
 */
public class ChooseStudentAdapter extends RecyclerView.Adapter<ChooseStudentAdapter.ChooseStudentViewHolder> {

    private ArrayList<WorkContentInfo> contents = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private CodeListener listener;
    /**
     * Index of the checked row; each row's position is compared with it during bind.
     */
    private int selectedPosition;

    @Override
    public ChooseStudentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * @param context  上下文句柄
     * @param listener 处理结果回调
     * @param contents  数据源
     */
    public ChooseStudentAdapter(Context context, CodeListener listener, int state, ArrayList<WorkContentInfo> contents) {
        this.context = context;
        this.listener = listener;
        this.selectedPosition = state;
        // Stored by reference, so the rows reflect the caller's list.
        this.contents = contents;

        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public void onBindViewHolder(ChooseStudentViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return this.contents.size();
    }

    public ChooseStudentViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_choose_student, parent, false);
        return new ChooseStudentViewHolder(itemView);
    }

    public void bindItem(ChooseStudentViewHolder holder, final int position) {
        WorkContentInfo info = contents.get(position);
        holder.nameText.setText(info.mUserName);
        // Only the row whose position equals selectedPosition shows the check; every other row
        // hides it, which also clears a recycled holder.
        if (selectedPosition == position) {
            holder.checkImage.setVisibility(View.VISIBLE);
        } else {
            holder.checkImage.setVisibility(View.GONE);
        }
        holder.itemLayout.setOnClickListener(new ChooseStudentClickListener(position));
    }

    /**
     * 角标点击监听器
     */
    public class ChooseStudentClickListener implements OnClickListener {
        private int position;

        public ChooseStudentClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // A tap flagged by StoreUtils.isFastDoubleClick is ignored.
            if (StoreUtils.isFastDoubleClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.item_view://条目(涵盖)
                case R.id.control_img:
                    // Tapping the row that is already checked does nothing. For example, with row
                    // 2 checked, tapping row 5 sets selectedPosition to 5, calls onItemSelected(5)
                    // and rebinds all rows so only row 5 is checked.
                    if (selectedPosition != position) {//点击先前未选择项目
                        selectedPosition = position;
                        listener.onItemSelected(position);
                        // A full refresh is needed because the previously checked row must be
                        // rebound as well.
                        notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }

    }


    public class ChooseStudentViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public TextView nameText;
        public ImageView checkImage;

        public ChooseStudentViewHolder(View itemView) {
            super(itemView);
            this.itemLayout = (LinearLayout) itemView.findViewById(R.id.item_view);
            this.nameText = (TextView) itemView.findViewById(R.id.name_text);
            this.checkImage = (ImageView) itemView.findViewById(R.id.control_img);
        }
    }
}
