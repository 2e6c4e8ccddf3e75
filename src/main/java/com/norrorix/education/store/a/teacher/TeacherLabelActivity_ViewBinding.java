/*
 * Connects TeacherLabelActivity's annotated fields and click method to its views. The constructor
 * looks up each required view by id in source, casts it to the field's type and stores it on the
 * target. back_view and operate_view get debouncing listeners that forward to onViewClicked.
 * unbind clears the fields, detaches those two listeners, and can run only once.
 */
package com.norrorix.education.store.a.teacher;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norrorix.education.store.R;

public class TeacherLabelActivity_ViewBinding<T extends TeacherLabelActivity> implements Unbinder {
    protected T target;
    /**
     * The two clickable views are kept here so unbind can remove their listeners after the
     * target's fields are cleared.
     */
    private View backViewRef;
    private View operateViewRef;

    public TeacherLabelActivity_ViewBinding(final T target, View source) {
        this.target = target;
        View view;
        // Throws if back_view is missing from the layout; the text names the field and method for
        // the error message.
        view = Utils.findRequiredView(source, R.id.back_view, "field 'mBack_View' and method 'onViewClicked'");
        target.mBack_View = Utils.castView(view, R.id.back_view, "field 'mBack_View'", RelativeLayout.class);
        backViewRef = view;
        // DebouncingOnClickListener drops rapid repeat clicks before they reach onViewClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // Looks up the view and casts it in one step, throwing if it is missing or of another
        // type.
        target.mTitle_Text = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'mTitle_Text'", TextView.class);
        target.mOperate_Text = Utils.findRequiredViewAsType(source, R.id.operate_text, "field 'mOperate_Text'", TextView.class);
        view = Utils.findRequiredView(source, R.id.operate_view, "field 'mOperate_View' and method 'onViewClicked'");
        target.mOperate_View = Utils.castView(view, R.id.operate_view, "field 'mOperate_View'", RelativeLayout.class);
        operateViewRef = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.mRecycler_View = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecycler_View'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because target is set to null at the end of the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mBack_View = null;
        target.mTitle_Text = null;
        target.mOperate_Text = null;
        target.mOperate_View = null;
        target.mRecycler_View = null;

        // Removing the listeners drops their references to the target.
        backViewRef.setOnClickListener(null);
        backViewRef = null;
        operateViewRef.setOnClickListener(null);
        operateViewRef = null;
        this.target = null;
    }
}
