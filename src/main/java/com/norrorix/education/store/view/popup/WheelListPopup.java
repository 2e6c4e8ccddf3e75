/*
 * Shared base for the single-wheel choosers: subclasses pass their labels and a start index and
 * implement onSure. The constructor inflates the layout, wires both buttons to onClick and fills
 * the WheelView through the inner TextAdapter, which reads the same items list. It also hooks the
 * wheel's events to highlight, so the middle item's text is drawn larger after every change and
 * again when scrolling stops.
 */
package com.norrorix.education.store.view.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.view.wheelview.OnWheelChangedListener;
import com.norrorix.education.store.view.wheelview.OnWheelScrollListener;
import com.norrorix.education.store.view.wheelview.WheelView;
import com.norrorix.education.store.view.wheelview.adapter.AbstractWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup with one wheel of texts and cancel / sure buttons, in the layout GenderPopup and
 * SchoolTypePopup use. Sure hands the index the wheel shows to onSure; both buttons close it.
 */
abstract class WheelListPopup extends PopupWindow implements View.OnClickListener {

    private static final int TEXT_SIZE_SELECTED = 24;
    private static final int TEXT_SIZE_NORMAL = 14;

    private final List<String> items;
    private final WheelView wheelView;
    private final TextAdapter adapter;

    WheelListPopup(Context context, List<String> items, int startIndex) {
        super(context);
        // Set first: TextAdapter reads items, and setViewAdapter below already asks it for the
        // count.
        this.items = items;
        View view = View.inflate(context, R.layout.popupwindow_create_school_choose_type, null);
        wheelView = (WheelView) view.findViewById(R.id.wv_birth_year);
        view.findViewById(R.id.btn_sure).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));

        // Clamped into the list: 60 with 48 items gives 47, -1 gives 0, and an empty list gives 0.
        int start = Math.max(0, Math.min(startIndex, items.size() - 1));
        adapter = new TextAdapter(context, start);
        wheelView.setVisibleItems(5);
        wheelView.setViewAdapter(adapter);
        // Runs after setViewAdapter, since the wheel ignores it without items, and before the
        // listeners are added, so it calls no highlight.
        wheelView.setCurrentItem(start);
        wheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                highlight(newValue);
            }
        });
        wheelView.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Also runs when a move ends with no item change, such as a tap.
                highlight(wheel.getCurrentItem());
            }
        });
    }

    /** called by sure with the index of the item the wheel shows */
    abstract void onSure(int index);

    /** the item at index is drawn large, the others small (matched by text, like the other popups) */
    private void highlight(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        String selected = items.get(index);
        // Every item view the adapter hands out is resized, so all labels equal to the selected
        // text are drawn large.
        ArrayList<View> views = adapter.getItemViews();
        for (int i = 0; i < views.size(); i++) {
            TextView textView = (TextView) views.get(i);
            textView.setTextSize(selected.equals(textView.getText().toString()) ? TEXT_SIZE_SELECTED : TEXT_SIZE_NORMAL);
        }
    }

    @Override
    public void onClick(View v) {
        // An empty list skips onSure, since the wheel's index 0 would name no item; the popup
        // still closes.
        if (v.getId() == R.id.btn_sure && !items.isEmpty()) {
            onSure(wheelView.getCurrentItem());
        }
        dismiss();
    }

    private class TextAdapter extends AbstractWheelAdapter {

        TextAdapter(Context context, int currentItem) {
            super(context, R.layout.item_birth_year, 0, currentItem, TEXT_SIZE_SELECTED, TEXT_SIZE_NORMAL);
            setItemTextResource(R.id.tempValue);
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return items.get(index);
        }
    }
}
