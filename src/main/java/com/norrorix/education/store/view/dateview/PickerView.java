/*
 * Keeps an index into the text list plus a pixel offset. A drag moves the offset and, each time
 * the offset passes half a row, steps the index and takes a row back off, so the drawn column
 * follows the finger. onDraw lays the texts out a row apart around the centre, sizing and fading
 * each by its distance from it. Release zeroes the offset and reports the text at the index;
 * setData and setSelected change the index without reporting.
 */
package com.norrorix.education.store.view.dateview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器: a column of texts with the selected one large and dark in the middle and its
 * neighbours smaller and paler above and below. Dragging moves the column; on release it snaps to
 * the nearest text and tells the listener. With loop on (the default) the list runs round, so the
 * first text follows the last.
 * <p>
 * The list given to setData is kept, not copied: a caller that rebuilds it in place then calls
 * setSelected sees the new texts.
 */
public class PickerView extends View {

    /** rows shown in the view's height */
    private static final int VISIBLE_ROWS = 5;
    /**
     * These colours carry no alpha; onDraw adds one from 80 to 255 by distance from the centre.
     */
    private static final int SELECTED_COLOR = 0x333333;
    private static final int NORMAL_COLOR = 0x999999;

    private List<String> dataList = new ArrayList<String>();
    private int currentSelected = 0;
    private boolean loop = true;
    /** how far (px) the column is dragged down from its resting place */
    private float moveOffset = 0;
    /**
     * The last pointer y seen, so each move adds only the distance since the previous event.
     */
    private float lastDownY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSelectListener selectListener;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> datas) {
        dataList = datas == null ? new ArrayList<String>() : datas;
        // A new list starts at its first text; callers choose another with setSelected afterwards.
        currentSelected = 0;
        moveOffset = 0;
        invalidate();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        selectListener = listener;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        invalidate();
    }

    /**
     * Shows the text at index in the middle; the listener is not told.
     */
    public void setSelected(int selected) {
        if (selected >= 0 && selected < dataList.size()) {
            currentSelected = selected;
            moveOffset = 0;
            invalidate();
        }
    }

    /**
     * Shows the given text in the middle when the list holds it; the listener is not told.
     */
    public void setSelected(String selected) {
        setSelected(dataList.indexOf(selected));
    }

    private float rowHeight() {
        // At least 1px, so the size and offset arithmetic works before the view has a height.
        return Math.max(1f, getHeight() / (float) VISIBLE_ROWS);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The wanted size is 60dp wide and five 36dp rows high; resolveSize lets the parent's
        // measure spec override or cap it.
        setMeasuredDimension(resolveSize((int) (60 * density), widthMeasureSpec),
                resolveSize((int) (VISIBLE_ROWS * 36 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = dataList.size();
        if (size == 0) {
            return;
        }
        // Guards against a list that has shrunk in place since the index was set.
        if (currentSelected >= size) {
            currentSelected = size - 1;
        }
        float row = rowHeight();
        float maxText = row * 0.6f;
        float minText = row * 0.4f;
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        // a short looping list shows each text once: above and below share the other texts
        int above = loop ? Math.min(VISIBLE_ROWS / 2 + 1, (size - 1) / 2) : VISIBLE_ROWS / 2 + 1;
        int below = loop ? Math.min(VISIBLE_ROWS / 2 + 1, size - 1 - (size - 1) / 2) : VISIBLE_ROWS / 2 + 1;
        for (int k = -above; k <= below; k++) {
            int index = currentSelected + k;
            if (loop) {
                // Wraps negative indexes too: -1 in a list of 12 becomes 11.
                index = ((index % size) + size) % size;
            } else if (index < 0 || index >= size) {
                continue;
            }
            float y = centerY + k * row + moveOffset;
            // Example: one row from the centre the scale is 1 - 1/2.5 = 0.6, giving text 0.52 of a
            // row high at alpha 185; at 2.5 rows or more the text is 0.4 of a row at alpha 80.
            float scale = Math.max(0f, 1f - Math.abs(y - centerY) / (2.5f * row));
            paint.setTextSize(minText + (maxText - minText) * scale);
            paint.setColor((k == 0 ? SELECTED_COLOR : NORMAL_COLOR) | ((int) (80 + 175 * scale) << 24));
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Shifting by half of ascent plus descent centres the glyphs vertically on y.
            canvas.drawText(dataList.get(index), x, y - (fm.ascent + fm.descent) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int size = dataList.size();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastDownY = event.getY();
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (size == 0) {
                    break;
                }
                moveOffset += event.getY() - lastDownY;
                lastDownY = event.getY();
                float row = rowHeight();
                // crossing half a row passes the selection on to the neighbour
                while (moveOffset > row / 2) {
                    // Without loop the first text cannot move any further down, so the offset
                    // stops at half a row.
                    if (!loop && currentSelected == 0) {
                        moveOffset = Math.min(moveOffset, row / 2);
                        break;
                    }
                    // Dragging down brings the previous text into the middle.
                    currentSelected = (currentSelected - 1 + size) % size;
                    moveOffset -= row;
                }
                while (moveOffset < -row / 2) {
                    if (!loop && currentSelected == size - 1) {
                        moveOffset = Math.max(moveOffset, -row / 2);
                        break;
                    }
                    currentSelected = (currentSelected + 1) % size;
                    moveOffset += row;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveOffset = 0;
                invalidate();
                if (selectListener != null && size > 0) {
                    selectListener.onSelect(dataList.get(currentSelected));
                }
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    public interface OnSelectListener {
        void onSelect(String text);
    }
}
