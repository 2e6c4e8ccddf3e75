/*
 * Connects PublishCommentActivity's annotated fields and its click handler to views found in a
 * source view, and undoes this in unbind. The constructor looks up each required view and casts it
 * to the field's type. For the back, cover and publish views it also installs a debouncing click
 * listener that forwards to onViewClicked. It keeps those three views so that unbind can remove
 * their listeners after nulling the target's fields.
 */
package com.norrorix.education.store.a.comment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norrorix.education.store.R;
import com.norrorix.education.store.view.starbar.StarBar;

public class PublishCommentActivity_ViewBinding<T extends PublishCommentActivity> implements Unbinder {
    protected T target;
    private View backViewClick;
    private View coverViewClick;
    private View publishViewClick;

    public PublishCommentActivity_ViewBinding(final T target, View source) {
        this.target = target;
        // findRequiredView throws an exception naming this field and method when the id is absent
        // from the source, so a missing view stops binding at once.
        View view = Utils.findRequiredView(source, R.id.back_view, "field 'mBack_View' and method 'onViewClicked'");
        target.mBack_View = Utils.castView(view, R.id.back_view, "field 'mBack_View'", RelativeLayout.class);
        backViewClick = view;
        // DebouncingOnClickListener drops repeat clicks that arrive before it re-enables, then
        // calls doClick with the clicked view.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.mTitle_Text = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'mTitle_Text'", TextView.class);
        target.mStar_Bar = Utils.findRequiredViewAsType(source, R.id.star_bar, "field 'mStar_Bar'", StarBar.class);
        target.mFraction_Text = Utils.findRequiredViewAsType(source, R.id.fraction_text, "field 'mFraction_Text'", TextView.class);
        target.mType_Text = Utils.findRequiredViewAsType(source, R.id.type_text, "field 'mType_Text'", TextView.class);
        target.mLessonName_Text = Utils.findRequiredViewAsType(source, R.id.lessonname_text, "field 'mLessonName_Text'", TextView.class);
        view = Utils.findRequiredView(source, R.id.cover_img, "field 'mCover_Img' and method 'onViewClicked'");
        target.mCover_Img = Utils.castView(view, R.id.cover_img, "field 'mCover_Img'", ImageView.class);
        coverViewClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.publish_text, "field 'mPublish_Text' and method 'onViewClicked'");
        target.mPublish_Text = Utils.castView(view, R.id.publish_text, "field 'mPublish_Text'", TextView.class);
        publishViewClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        // The content field is typed TextView, so any TextView subclass in the layout, such as an
        // EditText, satisfies the cast.
        target.mContent_Edit = Utils.findRequiredViewAsType(source, R.id.content_edit, "field 'mContent_Edit'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, since the first one nulls target at its end.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mBack_View = null;
        target.mTitle_Text = null;
        target.mStar_Bar = null;
        target.mFraction_Text = null;
        target.mType_Text = null;
        target.mLessonName_Text = null;
        target.mCover_Img = null;
        target.mPublish_Text = null;
        target.mContent_Edit = null;

        // The stored views drop their listeners so they no longer hold the target through the
        // anonymous classes.
        backViewClick.setOnClickListener(null);
        backViewClick = null;
        coverViewClick.setOnClickListener(null);
        coverViewClick = null;
        publishViewClick.setOnClickListener(null);
        publishViewClick = null;

        this.target = null;
    }
}
