/*
 * A row whose first child fills the width, with the remaining children laid out to its right, off
 * screen. Opening and closing scrolls the layout horizontally, so the scroll X runs from 0 to the
 * total menu width. The nested touch listener watches the RecyclerView's gestures. It drags the
 * touched row through dragBy, settles it with open or close, and remembers the one open row so any
 * other touch closes it first.
 */
package com.norrorix.education.store.utils.recyclerview.swipeitemlayout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 侧滑菜单的列表项布局: the first child is the item's content and fills the row; the other children
 * (e.g. a delete button) sit in a row to the right of it, outside the view. Swiping the item to
 * the left scrolls them into sight. Used as the root of an item layout in a RecyclerView that has
 * an {@link OnSwipeItemTouchListener}.
 */
public class SwipeItemLayout extends ViewGroup {

    /**
     * Drives the smooth opening and closing; it is stepped in computeScroll.
     */
    private final Scroller scroller;

    public SwipeItemLayout(Context context) {
        this(context, null);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An empty layout falls back to the default measure.
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        View content = getChildAt(0);
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        // The row's size comes from the content child alone; the menus add nothing to it.
        int width = resolveSize(content.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(content.getMeasuredHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        // The menu buttons are as tall as the row
        int menuHeightSpec = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            // Menu width follows its layout params against the parent's width spec, for example a
            // fixed 80dp button.
            int menuWidthSpec = getChildMeasureSpec(widthMeasureSpec,
                    getPaddingLeft() + getPaddingRight(), menu.getLayoutParams().width);
            menu.measure(menuWidthSpec, menuHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are placed side by side starting at the padding. Everything after the
            // content sits past the right edge until the row is scrolled.
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    /**
     * Uses measured widths, so it is 0 before the first measure, and then open cannot move the
     * row.
     */
    int getMenuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            width += getChildAt(i).getMeasuredWidth();
        }
        return width;
    }

    public boolean isOpen() {
        // True as soon as any part of the menu is showing, even mid-drag or mid-animation.
        return getScrollX() > 0;
    }

    /** 展开菜单 */
    public void open() {
        smoothScrollTo(getMenuWidth());
    }

    /** 收起菜单 */
    public void close() {
        smoothScrollTo(0);
    }

    private void smoothScrollTo(int x) {
        scroller.abortAnimation();
        // Starts from the current scroll, so an open or close interrupted halfway continues from
        // where it is.
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0);
        // Invalidating makes the next draw call computeScroll, which moves the row a step.
        invalidate();
    }

    // Follows the finger, within 0 (closed) .. menu width (open)
    void dragBy(int dx) {
        scroller.abortAnimation();
        // For example, with a 200px menu, scroll X at 50 and a finger move of -30 (to the left),
        // the scroll becomes 80. Any result is clamped to 0..200.
        int x = Math.max(0, Math.min(getMenuWidth(), getScrollX() - dx));
        scrollTo(x, 0);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Each frame moves to the scroller's position and asks for another draw until the
            // animation ends.
            scrollTo(scroller.getCurrX(), 0);
            invalidate();
        }
    }

    // A row taken off the list is reused for another item: it comes back closed
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        scroller.abortAnimation();
        // Jumps back to closed with no animation.
        scrollTo(0, 0);
    }

    /**
     * 列表的侧滑触摸处理: a horizontal swipe on a {@link SwipeItemLayout} row drags its menu open or
     * closed (released past half the menu it opens); while a row is open, a touch anywhere else, or
     * a tap on its content, only closes it.
     */
    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {

        /**
         * The distance a finger must move before the gesture counts as a drag.
         */
        private final int touchSlop;
        /**
         * The row under the current gesture's down event, or null if it is not a SwipeItemLayout.
         */
        private SwipeItemLayout touchedItem;
        /**
         * The one row left open by a finished swipe; null when no row is known to be open.
         */
        private SwipeItemLayout openItem;
        private float downX, downY, lastX;
        /**
         * Set once a horizontal drag is recognised; from then on moves are handled by
         * onTouchEvent.
         */
        private boolean dragging;
        /**
         * Set when a down closed another row; the rest of that gesture is consumed so it causes no
         * click or drag.
         */
        private boolean closing;

        public OnSwipeItemTouchListener(Context context) {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    // lastX also starts at the down point; it is reset when the drag starts.
                    downX = lastX = e.getX();
                    downY = e.getY();
                    dragging = false;
                    closing = false;
                    View child = rv.findChildViewUnder(e.getX(), e.getY());
                    touchedItem = child instanceof SwipeItemLayout ? (SwipeItemLayout) child : null;
                    // A down on any other row, or on empty space, closes the open row and ignores
                    // the gesture.
                    if (openItem != null && openItem.isOpen() && openItem != touchedItem) {
                        openItem.close();
                        openItem = null;
                        closing = true;
                    }
                    // Returning true intercepts the gesture, so the row under the finger never
                    // gets it.
                    return closing;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (closing) {
                        return true;
                    }
                    float dx = e.getX() - downX;
                    // A drag starts only on a swipe row, while the list itself is not scrolling,
                    // and once the horizontal move passes the slop and beats the vertical one.
                    if (touchedItem != null && !dragging && rv.getScrollState() != RecyclerView.SCROLL_STATE_DRAGGING
                            && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(e.getY() - downY)) {
                        dragging = true;
                        lastX = e.getX();
                        if (rv.getParent() != null) {
                            // Stops the list's parents from taking the horizontal swipe away.
                            rv.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                    // Returning true keeps the rest of the gesture in onTouchEvent, away from the
                    // row's children.
                    return dragging;
                }
                case MotionEvent.ACTION_UP: {
                    // A tap on the content of the open row closes it instead of clicking it
                    if (touchedItem != null && touchedItem.isOpen()
                            && e.getX() - touchedItem.getLeft() < touchedItem.getWidth() - touchedItem.getScrollX()) {
                        touchedItem.close();
                        openItem = null;
                        // Consuming the up keeps the content's click from firing.
                        return true;
                    }
                    return false;
                }
                default:
                    return false;
            }
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    if (dragging) {
                        // A finger moving left gives a negative dx, which dragBy turns into a
                        // larger scroll, showing more menu.
                        touchedItem.dragBy((int) (e.getX() - lastX));
                        lastX = e.getX();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        // For example, a 200px menu released at scroll 120 opens, while one
                        // released at 90 closes.
                        if (touchedItem.getScrollX() > touchedItem.getMenuWidth() / 2) {
                            touchedItem.open();
                            openItem = touchedItem;
                        } else {
                            touchedItem.close();
                            openItem = null;
                        }
                    }
                    // Reset on every up or cancel, so the next gesture starts clean even when no
                    // drag happened.
                    dragging = false;
                    closing = false;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
