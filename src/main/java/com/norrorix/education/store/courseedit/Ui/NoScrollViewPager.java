/*
 * Blocks both of ViewPager's touch hooks, so only code can change the page.
 */
package com.norrorix.education.store.courseedit.Ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose pages cannot be swiped: it changes page only through setCurrentItem.
 */
public class NoScrollViewPager extends ViewPager {

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepting leaves touches to the child views of the current page.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Declining every event keeps ViewPager's drag handling from ever running.
        return false;
    }
}
