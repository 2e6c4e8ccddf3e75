/*
 * Builds and labels the item views a wheel shows, leaving the item count and the item text to
 * subclasses. getItem creates a view only when no convertView is given, looks up its TextView,
 * records that TextView in itemViews once, then sets the text and a size picked by comparing the
 * index with currentItem. itemViews is shared state that only grows, so a caller can later reach
 * every text view handed out so far.
 */
package com.norrorix.education.store.view.wheelview.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Text items for a WheelView. Each item is inflated from itemResource (or is a plain TextView when
 * it is 0) and its text goes into the TextView with id itemTextResource (or the item itself when
 * that is 0). The item at currentItem starts at maxTextSize, the others at minTextSize (sp); the
 * popups resize them later through getItemViews().
 */
public abstract class AbstractWheelAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;

    /**
     * Set only in the constructor, so the larger size always goes to this one index whenever its
     * view is bound.
     */
    private int currentItem;
    private int maxTextSize;
    private int minTextSize;

    /** every text view handed out so far, one per created item */
    private ArrayList<View> itemViews = new ArrayList<View>();

    protected AbstractWheelAdapter(Context context, int itemResource, int itemTextResource,
                                   int currentItem, int maxTextSize, int minTextSize) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        this.currentItem = currentItem;
        this.maxTextSize = maxTextSize;
        this.minTextSize = minTextSize;
    }

    /**
     * Upper bound for getItem: valid indexes run from 0 to count - 1, so a count of 0 makes every
     * getItem call return null.
     */
    public abstract int getItemsCount();

    /**
     * A null result is shown as an empty string by getItem.
     */
    protected abstract CharSequence getItemText(int index);

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    public ArrayList<View> getItemViews() {
        return itemViews;
    }

    /**
     * Returns the view of item index (convertView reused when given), or null outside the items.
     */
    public View getItem(int index, View convertView, ViewGroup parent) {
        // The bounds check comes first, so no view is created or recorded for an out-of-range
        // index.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (convertView == null) {
            convertView = createView(parent);
        }
        TextView textView = findTextView(convertView);
        if (textView != null) {
            // The contains check keeps each TextView in the list once when a recycled convertView
            // comes back for another index; it is a linear scan over the whole list.
            if (!itemViews.contains(textView)) {
                itemViews.add(textView);
            }
            CharSequence text = getItemText(index);
            textView.setText(text == null ? "" : text);
            // Example: currentItem 2, maxTextSize 18, minTextSize 14 gives index 2 a size of 18
            // and index 3 a size of 14.
            textView.setTextSize(index == currentItem ? maxTextSize : minTextSize);
        }
        return convertView;
    }

    private View createView(ViewGroup parent) {
        if (itemResourceId == 0) {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            // 8 dp turned into pixels by screen density and truncated by the cast, e.g. density
            // 2.0 gives 16 px above and below the text.
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(0, padding, 0, padding);
            return textView;
        }
        // attachToRoot is false, so the inflated root comes back unattached and the wheel adds it
        // itself.
        return inflater.inflate(itemResourceId, parent, false);
    }

    private TextView findTextView(View view) {
        if (itemTextResourceId == 0) {
            // With no text id the whole item must be a TextView; any other view gives null and
            // getItem returns it without text.
            return view instanceof TextView ? (TextView) view : null;
        }
        View textView = view.findViewById(itemTextResourceId);
        // A missing id or a view of another type also gives null, and getItem then skips the text,
        // the size and the recording.
        return textView instanceof TextView ? (TextView) textView : null;
    }
}
