/*
 * Shows the labels of one group as equal-width cells and reports taps to a LabelSelectListener
 * without changing the selection itself. Each bind looks up the label's name in selectedNames,
 * writes the answer into the label's mIsChoose flag, and styles the cell as highlighted or plain.
 * A tap reads that flag to choose between onLabelSelected and onLabelDeselected. The listener must
 * update selectedNames and rebind before the colors change.
 */
package com.norrorix.education.store.adapter.list2.label;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.LabelInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.LabelSelectListener;

import java.util.ArrayList;

public class LabelAdapter extends RecyclerView.Adapter {

    private int itemWidth;
    private int itemHeight;
    private Context context;
    private LayoutInflater inflater;
    private LinearLayout.LayoutParams itemLayoutParams;
    private ArrayList<String> selectedNames = new ArrayList<>();
    private LabelSelectListener listener;
    public ArrayList<LabelInfo> labels = new ArrayList<>();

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
        bindItem((LabelViewHolder) holder, position);
    }

    public LabelAdapter(Context context,LabelSelectListener listener,ArrayList<LabelInfo> labelInfos, ArrayList<String> selectedNames) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.labels = labelInfos;
        this.selectedNames = selectedNames;
        // A third of the screen width, so three cells fill a row; on a 1080 px wide screen each
        // cell is 360 px.
        this.itemWidth = StoreUtils.getScreenWidth(context) / 3;
        this.itemHeight = StoreUtils.dpToPx(context, 50.0F);
        // One params object is shared by every cell, so any change to it resizes all of them.
        this.itemLayoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
    }

    /**
     * 绑定数据
     */
    public void bindItem(LabelViewHolder viewHolder, int position) {
        // Set here because inflateItem inflates without a parent, which drops the size given on
        // the layout's root.
        viewHolder.itemLayout.setLayoutParams(itemLayoutParams);
        LabelInfo label = labels.get(position);
        viewHolder.typeText.setText(label.mName);
        // mIsChoose is rewritten on each bind so the flag matches selectedNames as of the latest
        // bind; the click handler relies on it.
        if (isSelected(position)) {
            label.mIsChoose = true;
            viewHolder.typeText.setTextColor(ContextCompat.getColor(context, R.color.color_white));
            viewHolder.typeText.setBackgroundResource(R.drawable.bg_rectangle_10px_solid_bulue_btn);
        } else {
            label.mIsChoose = false;
            viewHolder.typeText.setTextColor(ContextCompat.getColor(context,R.color.color_tv_gray_black_333));
            viewHolder.typeText.setBackgroundResource(R.drawable.bg_rectangle_10px_solid_f5f5f5_btn);
        }
        // The listener keeps the position from this bind, so it stays right only until the list
        // changes and the row is bound again.
        viewHolder.itemLayout.setOnClickListener(new LabelClickListener(position));
    }

    /**
     * 添加item视图
     */
    public LabelViewHolder inflateItem(ViewGroup parent, int viewType) {
        return new LabelViewHolder(inflater.inflate(R.layout.item_label_normal, null, false));
    }

    /**
     * 条目总数
     */
    @Override
    public int getItemCount() {
        return labels.size();
    }

    /**
     * item容器
     */
    public class LabelViewHolder extends RecyclerView.ViewHolder {

        //容器
        public LinearLayout itemLayout;
        //标签名称
        public TextView typeText;

        public LabelViewHolder(final View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.item_view);
            typeText = (TextView) itemView.findViewById(R.id.type_text);
        }

    }

    class LabelClickListener implements View.OnClickListener {

        private int position;

        public LabelClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Clicks that StoreUtils.isFastDoubleClick rejects do nothing.
            if (StoreUtils.isFastDoubleClick()) {
                return;
            }
            switch (view.getId()) {
                case R.id.item_view:
                    // The current flag decides the call: a chosen label asks to be deselected, any
                    // other label asks to be selected.
                    if (labels.get(position).mIsChoose) {
                        listener.onLabelDeselected(position,labels.get(position));
                    } else {
                        listener.onLabelSelected(position,labels.get(position));
                    }
                    break;
            }
        }
    }

    /**
     * 标签是否选中状态
     */
    private boolean isSelected(int position) {
        // Compares by name with equals, so every label that shares a selected name shows as
        // chosen; an empty selectedNames leaves every label unchosen.
        boolean isSelected = false;
        for (int i = 0; i < selectedNames.size(); i++) {
            if (labels.get(position).mName.equals(selectedNames.get(i))) {
                isSelected = true;
                break;
            }
        }
        return isSelected;
    }
}
