/*
 * Connects the certificate screen's fields to the views in its layout and sends taps on the back,
 * save and bottom views to onViewClicked. The constructor looks up each id in source, casts the
 * view to the field's type, and keeps the three clickable views so unbind can detach their
 * listeners. unbind then clears every field and the target, and a second call throws
 * IllegalStateException.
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

public class TeacherCertificateActivity_ViewBinding<T extends TeacherCertificateActivity> implements Unbinder {
  protected T target;

  private View backView;

  private View operateView;

  private View bottomView;

  /**
   * Each lookup fails with the given description if the id is missing from source, so the layout
   * and the field types must agree.
   */
  public TeacherCertificateActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.back_view, "field 'mBack_View' and method 'onViewClicked'");
    target.mBack_View = Utils.castView(view, R.id.back_view, "field 'mBack_View'", RelativeLayout.class);
    backView = view;
    // DebouncingOnClickListener drops a tap that comes too soon after another before calling
    // onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mTitle_Text = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'mTitle_Text'", TextView.class);
    target.mOperate_Text = Utils.findRequiredViewAsType(source, R.id.operate_text, "field 'mOperate_Text'", TextView.class);
    view = Utils.findRequiredView(source, R.id.operate_view, "field 'mOperate_View' and method 'onViewClicked'");
    target.mOperate_View = Utils.castView(view, R.id.operate_view, "field 'mOperate_View'", RelativeLayout.class);
    operateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mRecycler_View = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecycler_View'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.bottom_view, "field 'mBottom_View' and method 'onViewClicked'");
    target.mBottom_View = Utils.castView(view, R.id.bottom_view, "field 'mBottom_View'", TextView.class);
    bottomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against unbinding twice, since target is set to null at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mBack_View = null;
    target.mTitle_Text = null;
    target.mOperate_Text = null;
    target.mOperate_View = null;
    target.mRecycler_View = null;
    target.mBottom_View = null;

    backView.setOnClickListener(null);
    backView = null;
    operateView.setOnClickListener(null);
    operateView = null;
    bottomView.setOnClickListener(null);
    bottomView = null;

    this.target = null;
  }
}
