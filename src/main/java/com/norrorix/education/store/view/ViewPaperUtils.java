/*
 * A ViewPager that lets a nested ViewPager keep a horizontal drag until the child reaches its
 * first or last page, after which this outer pager takes the swipe.
 */
package com.norrorix.education.store.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class ViewPaperUtils extends ViewPager {
    public ViewPaperUtils(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        boolean canScroll;
        if (v != this && v instanceof ViewPager) {
            int currentIndex = ((ViewPager) v).getCurrentItem();
            PagerAdapter adapter = ((ViewPager) v).getAdapter();
            if (adapter == null) {
                canScroll = true;
            } else {
                // A negative dx asks to move forward, which is refused on the child's last page. A
                // positive dx on page 0 is also refused. Every other case, and a child with no
                // adapter, lets the child scroll.
                if (currentIndex == ((ViewPager) v).getAdapter().getCount() - 1 && dx < 0) {
                    canScroll = false;
                } else canScroll = currentIndex != 0 || dx <= 0;
            }
        } else {
            canScroll = super.canScroll(v, checkV, dx, x, y);
        }
        return canScroll;
    }
}
