/*
 * Binds the activity's views by id, routes clicks on the back area and the bottom text to
 * onViewClicked, and clears all of this in unbind. The constructor fills the target's fields.
 * After unbind the target holds null views, and calling unbind a second time throws.
 */
package com.norrorix.education.store.a.user.settype;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norrorix.education.store.R;

public class UserSetTypeActivity_ViewBinding<T extends UserSetTypeActivity> implements Unbinder {
	protected T target;

	/**
	 * The two clickable views are kept so unbind can remove their listeners.
	 */
	private View backView;
	private View bottomTextView;

	public UserSetTypeActivity_ViewBinding(final T target, View source) {
		this.target = target;

		View view;
		// findRequiredView fails with this description if the layout lacks the id, and castView
		// then checks the view's type.
		view = Utils.findRequiredView(source, R.id.back_view, "field 'mBack_View' and method 'onViewClicked'");
		target.mBack_View = Utils.castView(view, R.id.back_view, "field 'mBack_View'", RelativeLayout.class);
		backView = view;
		// The debouncing listener ignores further clicks until the first one has been handled, so
		// a quick double tap does not submit or go back twice.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onViewClicked(clickedView);
			}
		});
		target.mRecycler_Main = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecycler_Main'", RecyclerView.class);
		target.mRecycler_Level = Utils.findRequiredViewAsType(source, R.id.recycler_level, "field 'mRecycler_Level'", RecyclerView.class);
		target.mLevel_View = Utils.findRequiredViewAsType(source, R.id.level_view, "field 'mLevel_View'", LinearLayout.class);
		target.mRecycler_Subject = Utils.findRequiredViewAsType(source, R.id.recycler_subject, "field 'mRecycler_Subject'", RecyclerView.class);
		target.mSubject_View = Utils.findRequiredViewAsType(source, R.id.subject_view, "field 'mSubject_View'", LinearLayout.class);
		target.mLoad_Img = Utils.findRequiredViewAsType(source, R.id.load_img, "field 'mLoad_Img'", ImageView.class);
		target.mLoad_View = Utils.findRequiredViewAsType(source, R.id.load_view, "field 'mLoad_View'", RelativeLayout.class);
		view = Utils.findRequiredView(source, R.id.bottom_text, "field 'mBottom_Text' and method 'onViewClicked'");
		target.mBottom_Text = Utils.castView(view, R.id.bottom_text, "field 'mBottom_Text'", TextView.class);
		bottomTextView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onViewClicked(clickedView);
			}
		});
	}

	@Override
	public void unbind() {
		T target = this.target;
		// A second unbind finds target already null and throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.mBack_View = null;
		target.mRecycler_Main = null;
		target.mRecycler_Level = null;
		target.mLevel_View = null;
		target.mRecycler_Subject = null;
		target.mSubject_View = null;
		target.mLoad_Img = null;
		target.mLoad_View = null;
		target.mBottom_Text = null;

		// Removing the listeners stops these views from keeping a reference to the activity.
		backView.setOnClickListener(null);
		backView = null;
		bottomTextView.setOnClickListener(null);
		bottomTextView = null;

		this.target = null;
	}
}
