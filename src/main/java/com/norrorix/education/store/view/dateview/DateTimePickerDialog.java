/*
 * Keeps the chosen moment in selectedCalendar and mirrors it in five PickerView columns that are
 * built on the first show. Picking a value writes that field through setField and rebuilds every
 * later column with refreshFrom. Each column's range comes from a bound only while all earlier
 * fields equal that bound's; otherwise it comes from the calendar's own limits. Without the time
 * option the hour and minute columns are hidden, not removed, so they still hold and limit the
 * selected time.
 */
package com.norrorix.education.store.view.dateview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.norrorix.education.store.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Bottom dialog with year, month, day (and, with setShowTime(true), hour and minute) pickers that
 * only offer moments between the start and end given at construction, both "yyyy-MM-dd HH:mm".
 * Confirming hands the listener "yyyy-MM-dd HH:mm" ("yyyy-MM-dd" without the time pickers).
 */
public class DateTimePickerDialog implements View.OnClickListener {

    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    /** picker order; each field's range depends on the fields before it */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE};

    private final Context context;
    private final DateSelectListener listener;
    private final Calendar startCalendar = Calendar.getInstance();
    private final Calendar endCalendar = Calendar.getInstance();
    private final Calendar selectedCalendar = Calendar.getInstance();
    /** false when a bound cannot be read or the start is after the end: show() then does nothing */
    private boolean rangeValid;
    private boolean showTime = false;
    private boolean loop = false;

    private Dialog dialog;
    private final PickerView[] pickers = new PickerView[FIELDS.length];
    private final ArrayList<ArrayList<String>> lists = new ArrayList<ArrayList<String>>();

    public DateTimePickerDialog(Context context, DateSelectListener listener, String startDate, String endDate) {
        this.context = context;
        this.listener = listener;
        Date start = parse(startDate);
        Date end = parse(endDate);
        // Both bounds must parse in the full date-time pattern; a date-only string fails strict
        // parsing, which makes the range invalid.
        rangeValid = start != null && end != null && !start.after(end);
        if (rangeValid) {
            startCalendar.setTime(start);
            endCalendar.setTime(end);
        }
        for (int i = 0; i < FIELDS.length; i++) {
            // One reusable string list per column; PickerView keeps the list it is given, so
            // refreshFrom refills these in place.
            lists.add(new ArrayList<String>());
        }
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    /**
     * With loop on, each picker runs round from its last value to its first.
     */
    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    /**
     * Opens the dialog on dateTime, or on fallback when dateTime cannot be read or lies outside the
     * range (the start when neither can be used).
     */
    public void show(String dateTime, String fallback) {
        if (!rangeValid) {
            return;
        }
        Date date = parse(dateTime);
        // A dateTime outside the range is replaced by fallback, but fallback itself is not
        // range-checked here; the clamp below handles that.
        if (date == null || date.before(startCalendar.getTime()) || date.after(endCalendar.getTime())) {
            date = parse(fallback);
        }
        selectedCalendar.setTime(date != null ? date : startCalendar.getTime());
        // Example: with range 2024-01-01 00:00 to 2024-12-31 23:59 and fallback 2025-03-01 10:00,
        // the selection becomes the end, 2024-12-31 23:59.
        if (selectedCalendar.before(startCalendar)) {
            selectedCalendar.setTime(startCalendar.getTime());
        } else if (selectedCalendar.after(endCalendar)) {
            selectedCalendar.setTime(endCalendar.getTime());
        }
        if (dialog == null) {
            createDialog();
        }
        // Loop is applied on every show, so a setLoop call between shows takes effect.
        for (PickerView picker : pickers) {
            picker.setLoop(loop);
        }
        // Indexes 3 and 4 are the hour and minute columns in FIELDS order.
        pickers[3].setVisibility(showTime ? View.VISIBLE : View.GONE);
        pickers[4].setVisibility(showTime ? View.VISIBLE : View.GONE);
        // Level 0 rebuilds every column, starting with the year.
        refreshFrom(0);
        dialog.show();
    }

    private void createDialog() {
        dialog = new Dialog(context, R.style.popupDialog);
        dialog.setContentView(R.layout.dialog_picker_date_and_time);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        int[] ids = {R.id.year_picker, R.id.month_picker, R.id.day_picker, R.id.hour_picker, R.id.minute_picker};
        for (int i = 0; i < FIELDS.length; i++) {
            // Captured per column so the listener knows which field it edits and which columns
            // follow it.
            final int level = i;
            pickers[i] = (PickerView) dialog.findViewById(ids[i]);
            pickers[i].setOnSelectListener(new PickerView.OnSelectListener() {
                @Override
                public void onSelect(String text) {
                    // Column texts are zero-padded numbers, so "03" parses to 3; months are shown
                    // one-based but stored zero-based in Calendar.
                    int value = Integer.parseInt(text);
                    setField(FIELDS[level], FIELDS[level] == Calendar.MONTH ? value - 1 : value);
                    refreshFrom(level + 1);
                }
            });
        }
        dialog.findViewById(R.id.btn_sure).setOnClickListener(this);
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    /**
     * Rebuilds the pickers from level on, keeping each selected value inside its new range.
     */
    private void refreshFrom(int level) {
        for (int i = level; i < FIELDS.length; i++) {
            int field = FIELDS[i];
            // Example: with start 2024-03-15 10:30, end 2024-12-31 and March 2024 selected, days
            // run from 15 to 31; with April selected, the day range falls back to 1..30.
            int min = atBound(i, startCalendar) ? startCalendar.get(field) : selectedCalendar.getActualMinimum(field);
            int max = atBound(i, endCalendar) ? endCalendar.get(field) : selectedCalendar.getActualMaximum(field);
            // The old value is clamped into the new range and written back before the list is
            // built, so later columns test atBound against the corrected value.
            int value = Math.max(min, Math.min(max, selectedCalendar.get(field)));
            setField(field, value);
            ArrayList<String> list = lists.get(i);
            list.clear();
            for (int v = min; v <= max; v++) {
                int shown = field == Calendar.MONTH ? v + 1 : v;
                // Shown as two digits, e.g. 5 becomes "05", which the select listener parses back.
                list.add(shown < 10 ? "0" + shown : String.valueOf(shown));
            }
            pickers[i].setData(list);
            // Values run consecutively from min, so the picker index is value minus min.
            pickers[i].setSelected(value - min);
        }
    }

    /**
     * True when every field before level equals the bound's, so the bound limits this field.
     */
    private boolean atBound(int level, Calendar bound) {
        // The year column is always limited by both bounds.
        if (level == 0) {
            return true;
        }
        for (int i = 0; i < level; i++) {
            if (selectedCalendar.get(FIELDS[i]) != bound.get(FIELDS[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets one field; a day past the end of a new month becomes that month's last day.
     */
    private void setField(int field, int value) {
        // Setting the day to 1 before changing month or year stops the lenient calendar from
        // rolling over: Jan 31 moved to February would otherwise land in March.
        int day = selectedCalendar.get(Calendar.DAY_OF_MONTH);
        if (field != Calendar.DAY_OF_MONTH) {
            selectedCalendar.set(Calendar.DAY_OF_MONTH, 1);
        }
        selectedCalendar.set(field, value);
        if (field != Calendar.DAY_OF_MONTH) {
            // Example: Jan 31 2024 set to February keeps day min(31, 29) = 29.
            selectedCalendar.set(Calendar.DAY_OF_MONTH,
                    Math.min(day, selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
    }

    private static Date parse(String text) {
        if (text == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.CHINA);
        // Strict parsing rejects impossible values such as month 13 instead of rolling them
        // forward.
        format.setLenient(false);
        try {
            return format.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_sure && listener != null) {
            String pattern = showTime ? DATE_TIME_FORMAT : DATE_FORMAT;
            listener.onDateSelected(new SimpleDateFormat(pattern, Locale.CHINA).format(selectedCalendar.getTime()));
        }
        // Both buttons close the dialog; only the confirm button reports, and only when a listener
        // is set.
        dialog.dismiss();
    }

    public interface DateSelectListener {
        void onDateSelected(String dateTime);
    }
}
