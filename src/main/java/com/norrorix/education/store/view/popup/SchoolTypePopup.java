/*
 * Offers a two-entry wheel in a full-screen, dimmed popup and reports the chosen position to a
 * FilterListener as twoIntFilter(typeId, index). The constructor inflates the layout and finds the
 * wheel and buttons. initItems then fills items and creates the adapter, and bindListeners comes
 * last because the wheel callbacks read adapter. While the wheel moves, updateTextSizes enlarges
 * the label that matches the current item. selectedIndex is written only when a scroll finishes,
 * and the sure button sends that value. Unlike the filter popups with a fast-click check, this one
 * handles every click directly.
 */
package com.norrorix.education.store.view.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.view.wheelview.OnWheelChangedListener;
import com.norrorix.education.store.view.wheelview.OnWheelScrollListener;
import com.norrorix.education.store.view.wheelview.WheelView;
import com.norrorix.education.store.view.wheelview.adapter.AbstractWheelAdapter;

import java.util.ArrayList;

/**
 * 选择机构类型PopupWindow
 *
 */
public class SchoolTypePopup extends PopupWindow implements
        View.OnClickListener {

    /**
     * 滚轮
     */
    private WheelView wheelView;

    /**
     * 类型数据
     */
    private ArrayList<String> items = new ArrayList<>();

    /**
     * 文字适配器
     */
    private TextAdapter adapter;

    /**
     * 上下文对象
     */
    private Context context;

    /**
     * 确定监听器
     */
    private FilterListener callback;

    /**
     * 用于区分各个Catalog
     */
    private int typeId;

    /**
     * 选中文字大小
     */
    private int textSizeSelected = 24;

    /**
     * 普通文字大小
     */
    private int textSizeNormal = 14;

    /**
     * 选中的类型索引
     */
    private int selectedIndex = 0;

    /**
     * 取消按钮
     */
    private TextView cancelButton;

    /**
     * 确定按钮
     */
    private TextView sureButton;

    /**
     * 构造方法
     *
     * @param context
     * @param callback
     * @param typeId
     */
    public SchoolTypePopup(Context context,
                           FilterListener callback, int typeId) {
        super(context);
        this.context = context;
        this.callback = callback;
        this.typeId = typeId;
        // GenderPopup and LessonTypePopup inflate this same layout, with the same wheel and button
        // ids.
        View view = View.inflate(this.context, R.layout.popupwindow_create_school_choose_type, null);
        wheelView = (WheelView) view.findViewById(R.id.wv_birth_year);
        sureButton = (TextView) view.findViewById(R.id.btn_sure);
        cancelButton = (TextView) view.findViewById(R.id.btn_cancel);
        setContentView(view);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // The order matters. bindListeners registers callbacks that read adapter, which initItems
        // assigns.
        initItems();
        bindListeners();
    }


    /**
     * 初始化Items
     */
    private void initItems() {
        // The position of each string here is the number reported to the callback: the first
        // string is 0 and the second is 1.
        items.add("个人");
        items.add("机构");
        // The 0 is the adapter's initial current item, matching selectedIndex's default of 0. The
        // sizes 24 and 14 are reused by updateTextSizes.
        adapter = new TextAdapter(context, items, 0, textSizeSelected,
                textSizeNormal);
        wheelView.setVisibleItems(5);
        wheelView.setViewAdapter(adapter);
        wheelView.setCurrentItem(selectedIndex);
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        cancelButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);

        // Fires on every change of the current item. It only restyles labels and does not change
        // selectedIndex.
        wheelView.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) adapter.getItemText(wheel
                        .getCurrentItem());
                updateTextSizes(currentText, adapter);
            }
        });

        wheelView.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // The only write to selectedIndex. A confirm tap before any scroll finishes
                // reports 0.
                selectedIndex = wheel.getCurrentItem();
                String currentText = (String) adapter.getItemText(wheel
                        .getCurrentItem());
                updateTextSizes(currentText, adapter);
            }
        });
    }

    /**
     * 计算文本字大小
     *
     * @param currentText
     * @param adapter
     */
    public void updateTextSizes(String currentText, TextAdapter adapter) {
        // Compares each item view held by the adapter with currentText by string value. For
        // example, if the second entry is current, the first view becomes 14 and the second
        // becomes 24.
        ArrayList<View> arrayList = adapter.getItemViews();
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            TextView textView = (TextView) arrayList.get(i);
            String currentTextView = textView.getText().toString();
            if (currentText.equals(currentTextView)) {
                textView.setTextSize(textSizeSelected);
            } else {
                textView.setTextSize(textSizeNormal);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sure:
                // Sends the wheel position rather than the label text. For example, stopping on
                // the second string gives twoIntFilter(typeId, 1).
                callback.twoIntFilter(typeId, selectedIndex);
                dismiss();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
            // Clicks on other views are ignored and leave the popup open.
            default:
                break;
        }
    }

    /**
     * 文字适配器
     */
    private class TextAdapter extends AbstractWheelAdapter {
        ArrayList<String> items;

        protected TextAdapter(Context context, ArrayList<String> items,
                              int currentItem, int selectedTextSize, int normalTextSize) {
            super(context, R.layout.item_birth_year, 0, currentItem, selectedTextSize, normalTextSize);

            this.items = items;
            // Tells the base adapter which child view of the row layout receives the item text.
            setItemTextResource(R.id.tempValue);
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            View view = super.getItem(index, convertView, parent);
            return view;
        }

        @Override
        public int getItemsCount() {
            // The count comes from the shared items list, which holds two entries once initItems
            // has run.
            return items.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return items.get(index);
        }
    }
}
