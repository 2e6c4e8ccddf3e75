/*
 * Lists classes for selection. Each row shows the class name, the lesson, the joined student
 * names, the lesson cover image, and a mark that reflects mIsChooseed. Taps on the row or on the
 * mark both go to ChooseClassClickListener, which reports the adapter's type and the row position
 * to the FilterListener. The adapter never changes mIsChooseed itself, so a new selection state
 * appears only after the list entry is updated and the adapter is notified.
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

import com.bumptech.glide.Glide;
import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.WorkClassInfo;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.StoreUtils;

import java.util.ArrayList;

/**
 * 班级列表适配器
 */
public class ChooseClassAdapter extends RecyclerView.Adapter<ChooseClassAdapter.ChooseClassViewHolder> {

    /**
     * Replaced by the caller's list in the constructor, so the caller's edits to that list are
     * what get shown.
     */
    private ArrayList<WorkClassInfo> classes = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private FilterListener listener;
    /**
     * Passed back unchanged as the first argument of every tap report.
     */
    private int type;

    @Override
    public ChooseClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * @param context  上下文句柄
     * @param listener 处理结果回调
     * @param classes  数据源
     */
    public ChooseClassAdapter(Context context,int t, FilterListener listener, ArrayList<WorkClassInfo> classes) {
        this.context = context;
        this.listener = listener;
        type=t;
        this.classes = classes;

        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public void onBindViewHolder(ChooseClassViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return this.classes.size();
    }

    public ChooseClassViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_choose_class, parent, false);
        return new ChooseClassViewHolder(itemView);
    }

    public void bindItem(ChooseClassViewHolder holder, final int position) {
        WorkClassInfo info = classes.get(position);
        holder.classNameText.setText("班级：" + info.mClassName);
        holder.lessonNameText.setText("课程：" + info.mLessonName);
        // All student names of the class are joined into one line by StoreUtils.joinStudentNames.
        holder.studentNameText.setText("学生：" + StoreUtils.joinStudentNames(info.mStudentInfos));

        holder.controlImage.setOnClickListener(new ChooseClassClickListener(position));

        // The lesson cover is loaded with Glide on every bind, so a recycled row gets this row's
        // image request.
        Glide.with(context).load(info.mLessonFaceImg).into(holder.headImage);
        // The mark shows the chosen icon when mIsChooseed is true and the normal icon otherwise.
        holder.controlImage.setBackgroundResource(info.mIsChooseed ? R.mipmap.ic_work_success_yellow : R.mipmap.ic_choose_class_normal);
        // The row and mark listeners both carry the position from this bind.
        holder.itemLayout.setOnClickListener(new ChooseClassClickListener(position));
        holder.controlImage.setOnClickListener(new ChooseClassClickListener(position));
    }

    /**
     * 角标点击监听器
     */
    public class ChooseClassClickListener implements OnClickListener {
        private int position;

        public ChooseClassClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // A tap flagged by StoreUtils.isFastDoubleClick is dropped.
            if (StoreUtils.isFastDoubleClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.item_view://条目(涵盖)
                case R.id.control_img:
                    // The row and the mark lead to the same outcome: the listener receives (type,
                    // position).
                    listener.twoIntFilter(type, position);
                    break;
                default:
                    break;
            }
        }

    }


    /**
     * Holds the row's child views, looked up once from item_choose_class.
     */
    public class ChooseClassViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public TextView classNameText, lessonNameText, studentNameText;
        public ImageView headImage, controlImage;

        public ChooseClassViewHolder(View itemView) {
            super(itemView);
            this.itemLayout = (LinearLayout) itemView.findViewById(R.id.item_view);
            this.classNameText = (TextView) itemView.findViewById(R.id.classname_text);
            this.lessonNameText = (TextView) itemView.findViewById(R.id.lessonname_text);
            this.studentNameText = (TextView) itemView.findViewById(R.id.studentname_text);
            this.headImage = (ImageView) itemView.findViewById(R.id.head_img);
            this.controlImage = (ImageView) itemView.findViewById(R.id.control_img);
        }
    }
}
