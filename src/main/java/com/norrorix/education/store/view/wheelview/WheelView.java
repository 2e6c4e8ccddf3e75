/*
 * Custom-drawn wheel holding a current index and a pixel offset. Drags move the items at once
 * through doScroll; flings drive a Scroller whose positions computeScroll turns into the same
 * doScroll steps. doScroll hands on the current item whenever the offset passes half a row. Once
 * the Scroller runs out, settle animates the offset back to zero and finishScrolling ends the
 * move. Item views come from the adapter, are cached per index and are measured and drawn by hand.
 */
package com.norrorix.education.store.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.norrorix.education.store.view.wheelview.adapter.AbstractWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器: shows visibleItems rows of the adapter's items with the current item in the middle
 * row between two lines. Dragging or flinging moves the items; when the wheel stops it settles on
 * the nearest item. Changing listeners hear every change of the current item, scrolling listeners
 * hear when a move starts and when the wheel has settled.
 */
public class WheelView extends View {

    private static final int JUSTIFY_DURATION = 300;
    private static final int LINE_COLOR = 0xFFDDDDDD;

    private AbstractWheelAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = 5;
    /**
     * Row height in px, set by onMeasure; while it is 0, nothing is drawn and doScroll refuses to
     * move.
     */
    private int itemHeight = 0;
    /** how far (px) the items are moved down from their resting place */
    private int scrollingOffset = 0;
    /**
     * True from startScrolling to finishScrolling; computeScroll animates only while it is set and
     * no finger is down.
     */
    private boolean isScrolling = false;
    private boolean isTouching = false;

    /** one view per item index, created on first draw; cleared with a new adapter */
    private final SparseArray<View> itemViews = new SparseArray<View>();
    /** gives the inflated items their layout params; the items are never attached to it */
    private final FrameLayout itemParent;
    private final GestureDetector gestureDetector;
    private final Scroller scroller;
    private int lastScrollY;
    private final Paint linePaint = new Paint();

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemParent = new FrameLayout(context);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is the previous y minus the current one, so it is negated: dragging
                // down gives a positive delta, which moves the items down and toward lower
                // indices.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                // Starts at 0 with bounds far out of reach, so only doScroll's end check stops the
                // fling early.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                invalidate();
                return true;
            }
        });
        // With long press on, GestureDetector sends no onScroll after a finger has rested long
        // enough, so a slow start would not scroll.
        gestureDetector.setIsLongpressEnabled(false);
        linePaint.setColor(LINE_COLOR);
        linePaint.setStrokeWidth(Math.max(1, context.getResources().getDisplayMetrics().density));
    }

    public void setVisibleItems(int count) {
        // At least one row; the height depends on it, hence requestLayout.
        visibleItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public void setViewAdapter(AbstractWheelAdapter adapter) {
        viewAdapter = adapter;
        itemViews.clear();
        scroller.forceFinished(true);
        scrollingOffset = 0;
        int count = getItemsCount();
        // Clamped without telling the changing listeners: 7 becomes 2 for a 3-item adapter and 0
        // for an empty one.
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // Jumps with no animation and no scrolling callbacks; changing listeners hear only a real
        // change after clamping, e.g. 10 on a 5-item wheel gives 4.
        index = Math.max(0, Math.min(index, count - 1));
        scrollingOffset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            notifyChanging(old, index);
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private View getItemView(int index) {
        View view = itemViews.get(index);
        if (view == null && viewAdapter != null) {
            // A null convertView gives every index its own view, kept in itemViews for the life of
            // the adapter.
            view = viewAdapter.getItem(index, null, itemParent);
            if (view != null) {
                itemViews.put(index, view);
            }
        }
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The current item's view stands for all rows; with no items, a row is 40dp.
        View sample = getItemsCount() > 0 ? getItemView(currentItem) : null;
        int rowHeight = (int) (40 * getResources().getDisplayMetrics().density);
        if (sample != null) {
            ViewGroup.LayoutParams lp = sample.getLayoutParams();
            int widthSpec = widthMode == MeasureSpec.UNSPECIFIED
                    ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    : MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            sample.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            rowHeight = lp != null && lp.height > 0 ? lp.height : Math.max(1, sample.getMeasuredHeight());
            if (widthMode == MeasureSpec.UNSPECIFIED) {
                width = sample.getMeasuredWidth();
            }
        }
        // Wanted height is rows times row height plus padding, e.g. 5 x 80 = 400 at density 2 with
        // no padding; a parent forcing 300 gives rows of 60.
        int height = resolveSize(rowHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        // an exact height is shared out between the visible rows
        itemHeight = Math.max(1, (height - getPaddingTop() - getPaddingBottom()) / visibleItems);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        if (count == 0 || itemHeight <= 0) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int centerTop = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - itemHeight) / 2;
        // One extra row each side, so a row sliding in during a scroll is already drawn: 5 visible
        // rows draw indices current-3 to current+3.
        int half = visibleItems / 2 + 1;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            if (i < 0 || i >= count) {
                continue;
            }
            View view = getItemView(i);
            if (view == null) {
                continue;
            }
            // Each view is measured and laid out to one row on every draw, since none is attached
            // to a parent that would do it.
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            view.layout(0, 0, width, itemHeight);
            canvas.save();
            canvas.translate(getPaddingLeft(), centerTop + (i - currentItem) * itemHeight + scrollingOffset);
            view.draw(canvas);
            canvas.restore();
        }
        canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
        canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            isTouching = true;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            // A finger stops a running fling or settle, so at the lift isFinished is true unless
            // this gesture started a fling.
            scroller.forceFinished(true);
            // Called on every down, so even a tap gives one start and, after settle, one finish.
            startScrolling();
        }
        gestureDetector.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            isTouching = false;
            // With no fling running, settle now; otherwise the next computeScroll carries the
            // fling on.
            if (scroller.isFinished()) {
                settle();
            } else {
                invalidate();
            }
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (!isScrolling || isTouching) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            // The Scroller gives absolute positions, so only the step since the last frame is
            // passed on.
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0 && doScroll(delta)) {
                // a fling that runs into the first or last item stops there
                scroller.forceFinished(true);
            }
            invalidate();
        } else {
            settle();
        }
    }

    /**
     * Moves the items by delta px, passing the current item on as the middle row is crossed.
     *
     * @return true when the move ran into the first or last item
     */
    private boolean doScroll(int delta) {
        int count = getItemsCount();
        if (count == 0 || itemHeight <= 0) {
            // No rows to move: reported as an end, so a running fling is stopped.
            return true;
        }
        scrollingOffset += delta;
        // Rows crossed, rounded: with rows of 60, current item 4, offset 20 and a delta of 25, the
        // offset is 45 and round(0.75) = 1, so pos is 3 and the offset becomes -15.
        int passed = Math.round((float) scrollingOffset / itemHeight);
        int pos = Math.max(0, Math.min(currentItem - passed, count - 1));
        scrollingOffset -= (currentItem - pos) * itemHeight;
        boolean atEnd = false;
        // At the first or last item, the offset may overrun by a third of a row at most: with
        // current item 0, offset 10 and delta 20, pos stays 0 and 30 is cut to 20.
        int limit = itemHeight / 3;
        if (pos == 0 && scrollingOffset > limit) {
            scrollingOffset = limit;
            atEnd = true;
        } else if (pos == count - 1 && scrollingOffset < -limit) {
            scrollingOffset = -limit;
            atEnd = true;
        }
        // A fast fling can cross several rows in one step; listeners then get one change from the
        // old index to the new.
        if (pos != currentItem) {
            int old = currentItem;
            currentItem = pos;
            notifyChanging(old, pos);
        }
        invalidate();
        return atEnd;
    }

    /**
     * Brings the current item back to the middle row, then ends the scroll.
     */
    private void settle() {
        if (scrollingOffset != 0) {
            lastScrollY = 0;
            // Moves the offset by -scrollingOffset over 300 ms; the Scroller's last step lands
            // exactly there, leaving 0 for the next settle to finish with.
            scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_DURATION);
            invalidate();
        } else {
            finishScrolling();
        }
    }

    private void startScrolling() {
        if (!isScrolling) {
            isScrolling = true;
            // Iterates over a copy, so a listener may add listeners during the callback; the
            // isScrolling flag makes start and finish come once per move.
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (isScrolling) {
            isScrolling = false;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
        // the listeners may have resized item texts
        invalidate();
    }

    private void notifyChanging(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
        invalidate();
    }
}
