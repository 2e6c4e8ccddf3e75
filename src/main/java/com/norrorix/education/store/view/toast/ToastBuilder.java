/*
 * Holds one in-activity toast: its view, duration, layout params and owning activity. show and
 * cancel pass it to ToastManager to be queued, shown and hidden. makeText builds the usual form by
 * inflating dialog_toast, filling msg_text and placing it bottom-center above a margin equal to
 * the status bar height.
 */
package com.norrorix.education.store.view.toast;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.utils.StoreUtils;

public class ToastBuilder {
    private final Activity activity;
    private int bottomMargin;
    private View view;
    /**
     * Milliseconds; ToastManager waits this long before hiding the toast.
     */
    private int duration = 3000;
    private FrameLayout.LayoutParams layoutParams;
    /**
     * True when ToastManager should detach the view on hide. When false, the view is only hidden
     * through its visibility.
     */
    private boolean custom;

    public ToastBuilder(Activity activity) {
        this.activity = activity;
        bottomMargin = StoreUtils.getStatusBarHeight(this.activity);
    }

    public static ToastBuilder makeText(Activity activity, CharSequence text, int duration) {
        LayoutInflater inflate = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflate.inflate(R.layout.dialog_toast, null);

        ToastBuilder toast = new ToastBuilder(activity);
        ((TextView)view.findViewById(R.id.msg_text)).setText(text);
        toast.view = view;
        toast.duration = duration;
        toast.custom=true;
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

        return toast;
    }

    public void show() {
        ToastManager.getInstance().enqueue(this);
    }

    public boolean isShowing() {
        if (custom) {
            return view != null && view.getParent() != null;
        } else {
            return view.getVisibility() == View.VISIBLE;
        }
    }

    public void cancel() {
        ToastManager.getInstance().remove(this);
    }

    public Activity getActivity() {
        return activity;
    }

    public View getView() {
        return view;
    }

    public int getDuration() {
        return duration;
    }

    public ViewGroup.LayoutParams getLayoutParams() {
        // Without a setGravity call, the params are wrap_content with no gravity and no bottom
        // margin.
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        return layoutParams;
    }

    public ToastBuilder setGravity(int gravity) {
        // Each call replaces the params. ToastManager reads them only when it first attaches the
        // view, so gravity must be set before show.
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, gravity);
        layoutParams.bottomMargin=bottomMargin;
        return this;
    }

    public boolean isCustom() {
        return custom;
    }
}
