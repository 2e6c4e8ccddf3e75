/*
 * Binds a week row's views into the three lists of a CalendarRecyclerAdapter.WeekViewHolder and
 * clears them again. The constructor looks up each view in the item view by id and fills the lists
 * in day order, so index 0 to 6 in every list refers to the same day column. unbind nulls the
 * lists and forgets the holder, and it can succeed only once per binding.
 */
package com.norrorix.education.store.adapter.calendar;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norrorix.education.store.R;

public class CalendarRecyclerAdapter$WeekViewHolder_ViewBinding<T extends CalendarRecyclerAdapter.WeekViewHolder> implements Unbinder {
  /**
   * Holder being bound; unbind sets it to null, and a second unbind detects that.
   */
  protected T target;

  public CalendarRecyclerAdapter$WeekViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view is not of the given
    // class, and the quoted field name goes into that error message. The seven day ids are listed
    // in order so that a list position matches a day column.
    target.itemWeekDayInfo = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.day_01_tv, "field 'itemWeekDayInfo'", TextView.class)
        , Utils.findRequiredViewAsType(source, R.id.day_02_tv, "field 'itemWeekDayInfo'", TextView.class)
        , Utils.findRequiredViewAsType(source, R.id.day_03_tv, "field 'itemWeekDayInfo'", TextView.class)
        , Utils.findRequiredViewAsType(source, R.id.day_04_tv, "field 'itemWeekDayInfo'", TextView.class)
        , Utils.findRequiredViewAsType(source, R.id.day_05_tv, "field 'itemWeekDayInfo'", TextView.class)
        , Utils.findRequiredViewAsType(source, R.id.day_06_tv, "field 'itemWeekDayInfo'", TextView.class)
        , Utils.findRequiredViewAsType(source, R.id.day_07_tv, "field 'itemWeekDayInfo'", TextView.class));
    target.itemWeekDayImg = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.day_01_img, "field 'itemWeekDayImg'", ImageView.class)
        , Utils.findRequiredViewAsType(source, R.id.day_02_img, "field 'itemWeekDayImg'", ImageView.class)
        , Utils.findRequiredViewAsType(source, R.id.day_03_img, "field 'itemWeekDayImg'", ImageView.class)
        , Utils.findRequiredViewAsType(source, R.id.day_04_img, "field 'itemWeekDayImg'", ImageView.class)
        , Utils.findRequiredViewAsType(source, R.id.day_05_img, "field 'itemWeekDayImg'", ImageView.class)
        , Utils.findRequiredViewAsType(source, R.id.day_06_img, "field 'itemWeekDayImg'", ImageView.class)
        , Utils.findRequiredViewAsType(source, R.id.day_07_img, "field 'itemWeekDayImg'", ImageView.class));
    target.itemWeekDayView = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.day_01_view, "field 'itemWeekDayView'", LinearLayout.class)
        , Utils.findRequiredViewAsType(source, R.id.day_02_view, "field 'itemWeekDayView'", LinearLayout.class)
        , Utils.findRequiredViewAsType(source, R.id.day_03_view, "field 'itemWeekDayView'", LinearLayout.class)
        , Utils.findRequiredViewAsType(source, R.id.day_04_view, "field 'itemWeekDayView'", LinearLayout.class)
        , Utils.findRequiredViewAsType(source, R.id.day_05_view, "field 'itemWeekDayView'", LinearLayout.class)
        , Utils.findRequiredViewAsType(source, R.id.day_06_view, "field 'itemWeekDayView'", LinearLayout.class)
        , Utils.findRequiredViewAsType(source, R.id.day_07_view, "field 'itemWeekDayView'", LinearLayout.class));
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call to unbind fails here instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // After these lines the holder no longer references any of the row's views.
    target.itemWeekDayInfo = null;
    target.itemWeekDayImg = null;
    target.itemWeekDayView = null;

    this.target = null;
  }
}
