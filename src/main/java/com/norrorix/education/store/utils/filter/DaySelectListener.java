/*
 * A single callback passing one ClassCalendarFragment.DayInfo.
 */
package com.norrorix.education.store.utils.filter;

import com.norrorix.education.store.fragment.calendar.ClassCalendarFragment;

public interface DaySelectListener {
    void onDaySelected(ClassCalendarFragment.DayInfo day);
}
