/*
 * Generated Butter Knife binding that fills the nineteen bottom-bar view fields of a MainActivity
 * from an inflated layout and clears them again. The constructor binds every field at once, and
 * unbind nulls them and may succeed only once.
 */
package com.norrorix.education.store.a;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norrorix.education.store.R;

/**
 * The type parameter lets one binder serve MainActivity and its subclasses, writing the
 * package-visible fields directly.
 */
public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  /**
   * Each lookup is required: a missing id or a view of another type throws with the field name in
   * its message, so the layout and the field declarations must agree.
   */
  public MainActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mHomePager_Img = Utils.findRequiredViewAsType(source, R.id.homepager_img, "field 'mHomePager_Img'", ImageView.class);
    target.mHomePager_Text = Utils.findRequiredViewAsType(source, R.id.homepager_text, "field 'mHomePager_Text'", TextView.class);
    target.mHomePager_View = Utils.findRequiredViewAsType(source, R.id.homepager_view, "field 'mHomePager_View'", LinearLayout.class);
    target.mType_Img = Utils.findRequiredViewAsType(source, R.id.type_img, "field 'mType_Img'", ImageView.class);
    target.mType_Text = Utils.findRequiredViewAsType(source, R.id.type_text, "field 'mType_Text'", TextView.class);
    target.mType_View = Utils.findRequiredViewAsType(source, R.id.type_view, "field 'mType_View'", LinearLayout.class);
    target.mMyDynamic_Img = Utils.findRequiredViewAsType(source, R.id.mydynamic_img, "field 'mMyDynamic_Img'", ImageView.class);
    target.mMyDynamic_Text = Utils.findRequiredViewAsType(source, R.id.mydynamic_text, "field 'mMyDynamic_Text'", TextView.class);
    target.mMyDynamic_View = Utils.findRequiredViewAsType(source, R.id.mydynamic_view, "field 'mMyDynamic_View'", LinearLayout.class);
    target.mLl_create_class = Utils.findRequiredViewAsType(source, R.id.ll_create_class, "field 'mLl_create_class'", LinearLayout.class);
    target.mTeacher_Img = Utils.findRequiredViewAsType(source, R.id.teacher_img, "field 'mTeacher_Img'", ImageView.class);
    target.mTeacher_Text = Utils.findRequiredViewAsType(source, R.id.teacher_text, "field 'mTeacher_Text'", TextView.class);
    target.mTeacher_View = Utils.findRequiredViewAsType(source, R.id.teacher_view, "field 'mTeacher_View'", LinearLayout.class);
    target.mLogin_Img = Utils.findRequiredViewAsType(source, R.id.login_img, "field 'mLogin_Img'", ImageView.class);
    target.mLogin_Text = Utils.findRequiredViewAsType(source, R.id.login_text, "field 'mLogin_Text'", TextView.class);
    target.mLogin_View = Utils.findRequiredViewAsType(source, R.id.login_view, "field 'mLogin_View'", LinearLayout.class);
    target.mCalendar_Img = Utils.findRequiredViewAsType(source, R.id.calendar_img, "field 'mCalendar_Img'", ImageView.class);
    target.mCalendar_Text = Utils.findRequiredViewAsType(source, R.id.calendar_text, "field 'mCalendar_Text'", TextView.class);
    target.mCalendar_View = Utils.findRequiredViewAsType(source, R.id.calendar_view, "field 'mCalendar_View'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Dropping the view references lets the view tree be freed while the activity object lives on.
    target.mHomePager_Img = null;
    target.mHomePager_Text = null;
    target.mHomePager_View = null;
    target.mType_Img = null;
    target.mType_Text = null;
    target.mType_View = null;
    target.mMyDynamic_Img = null;
    target.mMyDynamic_Text = null;
    target.mMyDynamic_View = null;
    target.mLl_create_class = null;
    target.mTeacher_Img = null;
    target.mTeacher_Text = null;
    target.mTeacher_View = null;
    target.mLogin_Img = null;
    target.mLogin_Text = null;
    target.mLogin_View = null;
    target.mCalendar_Img = null;
    target.mCalendar_Text = null;
    target.mCalendar_View = null;

    // Marks this binder as used, so any later unbind fails the check above.
    this.target = null;
  }
}
