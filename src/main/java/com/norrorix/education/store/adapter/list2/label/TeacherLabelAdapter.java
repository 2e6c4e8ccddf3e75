/*
 * Lists label groups, each row showing the group name above a three-column grid of its labels,
 * drawn by a LabelAdapter inside a WrapperAdapter. It is the selection listener for every nested
 * grid, and all of them share one selectedNames list. A tap adds or removes a name, then
 * notifyDataSetChanged rebinds every row so each grid reads the list again. The list given to the
 * constructor is changed in place, so its owner sees the current selection.
 */
package com.norrorix.education.store.adapter.list2.label;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.LabelInfo;
import com.norrorix.education.store.bean.LabelTypeInfo;
import com.norrorix.education.store.utils.filter.LabelSelectListener;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;

import java.util.ArrayList;

public class TeacherLabelAdapter extends RecyclerView.Adapter implements LabelSelectListener {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<LabelTypeInfo> labelTypes = new ArrayList<>();
    private ArrayList<String> selectedNames = new ArrayList<>();

    /**
     * 加载视图回调
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItem(parent, viewType);
    }

    /**
     * 绑定数据回调
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((TeacherLabelViewHolder) holder, position);
    }

    public TeacherLabelAdapter(Context context,ArrayList<LabelTypeInfo> labelTypes, ArrayList<String> selectedNames) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.labelTypes = labelTypes;
        this.selectedNames = selectedNames;
    }

    /**
     * 绑定数据
     */
    public void bindItem(TeacherLabelViewHolder viewHolder, int position) {

        LabelTypeInfo label = labelTypes.get(position);
        viewHolder.typeText.setText(label.mName);

        // Each bind builds a fresh nested adapter and layout manager, which is how a selection
        // change reaches the grids after notifyDataSetChanged; every grid gets the same
        // selectedNames list and this adapter as its listener.
        viewHolder.labelAdapter = new WrapperAdapter(new LabelAdapter(context,this,label.mLabelInfos, selectedNames));
        viewHolder.layoutManager = new GridLayoutManager(context,3, GridLayoutManager.VERTICAL, false);
        viewHolder.recyclerView.setAdapter(viewHolder.labelAdapter);
        viewHolder.recyclerView.setLayoutManager(viewHolder.layoutManager);

    }

    /**
     * 添加item视图
     */
    public TeacherLabelViewHolder inflateItem(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout params on the root of the XML layout are not
        // applied.
        return new TeacherLabelViewHolder(inflater.inflate(R.layout.item_teacher_label, null));
    }

    /**
     * 条目总数
     */
    @Override
    public int getItemCount() {
        return labelTypes.size();
    }

    /**
     * item容器
     */
    public class TeacherLabelViewHolder extends RecyclerView.ViewHolder {
        //容器
        public LinearLayout itemLayout;
        //标签分类名称
        public TextView typeText;
        //标签列表
        public RecyclerView recyclerView;
        //标签适配器
        public WrapperAdapter labelAdapter;
        public RecyclerView.LayoutManager layoutManager;

        public TeacherLabelViewHolder(final View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.item_view);
            typeText = (TextView) itemView.findViewById(R.id.type_text);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
        }
    }

    @Override
    public void onLabelSelected(int position, LabelInfo label) {
        // Adds the name without checking for duplicates; once a name is in the list its label
        // shows as chosen, so later taps on it go to onLabelDeselected instead.
        selectedNames.add(label.mName);
        notifyDataSetChanged();
    }

    @Override
    public void onLabelDeselected(int position, LabelInfo label) {
        // Removes only the first entry equal to the label's name; if the name is absent the list
        // is unchanged, but the rows still rebind.
        for (int i = 0; i < selectedNames.size(); i++) {
            if(selectedNames.get(i).equals(label.mName)){
                selectedNames.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }
}
