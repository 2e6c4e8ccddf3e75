/*
 * Base for popups whose content view the caller inflates. Lookups by id go to that view, and
 * subclasses wire their views in two abstract hooks that the base runs while it is being
 * constructed.
 */
package com.norrorix.education.store.view.popup;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * PopupWindow over an inflated content view. The constructors call initViews and then initEvents,
 * so a subclass's views are found before its own constructor body runs (its fields assigned in
 * that body are not set yet during these two calls).
 */
public abstract class BasePopupWindow extends PopupWindow {

    protected View contentView;

    public BasePopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        // Must be set before initViews, since findViewById below reads it.
        this.contentView = contentView;
        initViews();
        initEvents();
    }

    /**
     * Focusable popup over a background of backgroundColor (e.g. 0x55000000, a translucent
     * black); touching outside it closes it.
     */
    public BasePopupWindow(View contentView, int width, int height, int backgroundColor) {
        this(contentView, width, height, true);
        // Background and outside touch are set only after both hooks have run, so the hooks see a
        // popup without them.
        setBackgroundDrawable(new ColorDrawable(backgroundColor));
        setOutsideTouchable(true);
    }

    public View findViewById(int id) {
        return contentView.findViewById(id);
    }

    public abstract void initViews();

    public abstract void initEvents();
}
