/*
 * Binds the sign-up form's views to the activity's fields and wires the clickable ones to its
 * click handler. The constructor looks up each view by id and fails through the helper if a view
 * is absent or of the wrong type. It keeps the five clickable views so that unbind can detach
 * their listeners. unbind clears every field and listener, and it may run only once per binding.
 */
package com.norrorix.education.store.a.free;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norrorix.education.store.R;

public class SignUpForFreeActivity_ViewBinding<T extends SignUpForFreeActivity> implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses it to detect a second call.
   */
  protected T target;

  /**
   * This and the next four fields are kept only so that unbind can remove the listeners set in the
   * constructor.
   */
  private View backView;

  private View gradeView;

  private View subjectView;

  private View signupView;

  private View getsmsView;

  /**
   * Expects the layout to be already inflated into source. Each description string names the field
   * and method for the error raised when a required view is missing.
   */
  public SignUpForFreeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mMain = Utils.findRequiredViewAsType(source, R.id.main, "field 'mMain'", RelativeLayout.class);
    // Each clickable view is fetched once as a plain View, cast for the field, then stored and
    // given a listener, so the field and the listener share one instance.
    view = Utils.findRequiredView(source, R.id.back_view, "field 'mBack_View' and method 'onViewClicked'");
    target.mBack_View = Utils.castView(view, R.id.back_view, "field 'mBack_View'", RelativeLayout.class);
    backView = view;
    // The debouncing listener forwards clicks to onViewClicked, which also applies its own
    // fast-double-click check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.mTitle_Text = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'mTitle_Text'", TextView.class);
    target.mHint_Img = Utils.findRequiredViewAsType(source, R.id.hint_img, "field 'mHint_Img'", ImageView.class);
    target.mName_Edit = Utils.findRequiredViewAsType(source, R.id.name_edit, "field 'mName_Edit'", EditText.class);
    target.mGrade_Text = Utils.findRequiredViewAsType(source, R.id.grade_text, "field 'mGrade_Text'", TextView.class);
    target.mGrade_Img = Utils.findRequiredViewAsType(source, R.id.grade_img, "field 'mGrade_Img'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.grade_view, "field 'mGrade_View' and method 'onViewClicked'");
    target.mGrade_View = Utils.castView(view, R.id.grade_view, "field 'mGrade_View'", RelativeLayout.class);
    gradeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.mSubject_Text = Utils.findRequiredViewAsType(source, R.id.subject_text, "field 'mSubject_Text'", TextView.class);
    target.mSubject_Img = Utils.findRequiredViewAsType(source, R.id.subject_img, "field 'mSubject_Img'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.subject_view, "field 'mSubject_View' and method 'onViewClicked'");
    target.mSubject_View = Utils.castView(view, R.id.subject_view, "field 'mSubject_View'", RelativeLayout.class);
    subjectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.signup_text, "field 'mSignup_Text' and method 'onViewClicked'");
    target.mSignup_Text = Utils.castView(view, R.id.signup_text, "field 'mSignup_Text'", TextView.class);
    signupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.mPhone_Edit = Utils.findRequiredViewAsType(source, R.id.phone_edit, "field 'mPhone_Edit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.getsms_text, "field 'mGetsms_Text' and method 'onViewClicked'");
    target.mGetsms_Text = Utils.castView(view, R.id.getsms_text, "field 'mGetsms_Text'", TextView.class);
    getsmsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.mMsg_Edit = Utils.findRequiredViewAsType(source, R.id.msg_edit, "field 'mMsg_Edit'", EditText.class);
    target.mNoLogin_View = Utils.findRequiredViewAsType(source, R.id.nologin_view, "field 'mNoLogin_View'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails here instead of touching fields that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Every field is nulled so that the activity holds no views after unbinding.
    target.mMain = null;
    target.mBack_View = null;
    target.mTitle_Text = null;
    target.mHint_Img = null;
    target.mName_Edit = null;
    target.mGrade_Text = null;
    target.mGrade_Img = null;
    target.mGrade_View = null;
    target.mSubject_Text = null;
    target.mSubject_Img = null;
    target.mSubject_View = null;
    target.mSignup_Text = null;
    target.mPhone_Edit = null;
    target.mGetsms_Text = null;
    target.mMsg_Edit = null;
    target.mNoLogin_View = null;

    // Listeners are removed before the references are dropped, because each listener holds the
    // target activity.
    backView.setOnClickListener(null);
    backView = null;
    gradeView.setOnClickListener(null);
    gradeView = null;
    subjectView.setOnClickListener(null);
    subjectView = null;
    signupView.setOnClickListener(null);
    signupView = null;
    getsmsView.setOnClickListener(null);
    getsmsView = null;

    // Clearing target last makes any later unbind call throw.
    this.target = null;
  }
}
