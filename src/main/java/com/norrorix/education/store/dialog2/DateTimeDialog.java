/*
 * Shows a bottom-anchored dialog with five pickers for year, month, day, hour and minute, and on
 * confirm passes one string of the form year-MM-dd  HH:mm to a FilterCallback. The constructor
 * finds the views, wires the buttons, then builds the lists and pickers. That last step comes last
 * because the lists depend on the selected year and month, and the pickers need both the views and
 * the lists. Selections start at the current moment and are stored as zero-padded text, in the
 * same form as the list entries. Choosing a month refills the shared day list in place, and
 * choosing a year refills the month list.
 */
package com.norrorix.education.store.dialog2;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.utils.filter.FilterCallback;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.view.dateview.PickerView;

import java.util.ArrayList;
import java.util.Calendar;

public class DateTimeDialog implements View.OnClickListener {
    private PickerView yearPicker;
    private PickerView monthPicker;
    private PickerView dayPicker;
    private PickerView minutePicker;
    private PickerView hourPicker;
    private TextView btnSure;
    private AlertDialog dialog;
    private TextView btnCancel;
    private android.view.Window window;
    /**
     * These lists go to the pickers by reference in initPickers, and later refills change these
     * same objects.
     */
    private ArrayList<String> years = new ArrayList<>();
    private ArrayList<String> months = new ArrayList<>();
    private ArrayList<String> days = new ArrayList<>();
    private ArrayList<String> hours = new ArrayList<>();
    private ArrayList<String> minutes = new ArrayList<>();
    private String initYear = getCurrentYear();
    private String initMonth = getCurrentMonth();
    private String initDay = getCurrentDay();
    private String initHour = getCurrentHour();
    private String initMinute = getCurrentMinute();
    /**
     * The selections start at the current moment; initPickers moves each picker to them, and each
     * onSelect overwrites one field.
     */
    private String selectedYear = getCurrentYear();
    private String selectedMonth = getCurrentMonth();
    private String selectedDay = getCurrentDay();
    private String selectedHour = getCurrentHour();
    private String selectedMinute = getCurrentMinute();
    private Context context;
    private FilterCallback listener;
    /**
     * initDays writes this as text and reads it back at once as the upper bound.
     */
    private String maxDay;

    public DateTimeDialog(Context context, FilterCallback onClickListener) {
        this.context = context;
        this.listener = onClickListener;
        dialog = new AlertDialog.Builder(context, R.style.popupDialog).create();
        dialog.show();
        window = dialog.getWindow();
        window.setContentView(R.layout.dialog_picker_date_and_time);
        LayoutParams lp = window.getAttributes();
        lp.width = LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

        // The views must be found before listeners are attached and before initData hands lists to
        // the pickers.
        initViews();
        setListeners();
        initData();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        yearPicker = (PickerView) window.findViewById(R.id.year_picker);
        monthPicker = (PickerView) window.findViewById(R.id.month_picker);
        dayPicker = (PickerView) window.findViewById(R.id.day_picker);
        hourPicker = (PickerView) window.findViewById(R.id.hour_picker);
        minutePicker = (PickerView) window.findViewById(R.id.minute_picker);
        btnSure = (TextView) window.findViewById(R.id.btn_sure);
        btnCancel = (TextView) window.findViewById(R.id.btn_cancel);
    }

    private void setListeners() {
        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    private void initData() {
        initYears();
        // initMonths depends on selectedYear, and updateDays on both selectedYear and
        // selectedMonth, so the year and month values must be ready before the days are built.
        initMonths(selectedYear);
        updateDays();
        initHours();
        initMinutes();
        initPickers();
    }

    private void initYears() {
        years.clear();
        int year = Integer.parseInt(getCurrentYear());
        // Year strings are unpadded and ascending, starting at the current year and ending at
        // 2099.
        for (int i = year; i < 2100; i++) {
            years.add(i + "");
        }
    }

    private void initMonths(String year) {
        months.clear();
        // In the current year the months start at today's month, e.g. "05".."12"; otherwise all
        // twelve are listed, each padded to two digits.
        if (year.equals(getCurrentYear())) {
            for (int i = Integer.valueOf(getCurrentMonth()); i <= 12; i++) {
                months.add(i >= 10 ? i + "" : "0" + i);
            }
        } else {
            for (int i = 1; i <= 12; i++) {
                months.add(i >= 10 ? i + "" : "0" + i);
            }
        }
    }

    private void updateDays() {
        // initDays only appends, so the list is cleared here first; the year and month come from
        // the selected fields.
        days.clear();
        initDays(selectedYear, selectedMonth);
    }

    private void initHours() {
        hours.clear();
        for (int i = 0; i < 24; i++) {
            hours.add(i >= 10 ? i + "" : "0" + i);
        }
    }

    private void initMinutes() {
        minutes.clear();
        for (int i = 0; i < 60; i++) {
            minutes.add(i >= 10 ? i + "" : "0" + i);
        }
    }

    /**
     * The day picker is set up before the month picker, whose listener refreshes the day list.
     */
    private void initPickers() {
        dayPicker.setData(days);
        dayPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                selectedDay = text;
                System.out.print("mSelectDay " + selectedDay + "    " + text);
            }
        });
        dayPicker.setSelected(selectedDay);

        monthPicker.setData(months);
        monthPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                selectedMonth = text;
                System.out.print("mSelectMonth " + selectedMonth + "    " + text);
                //1和2月份需要判读是否是闰年
                updateDays();
                // Once the days are refilled for the new month, the day picker is moved to its
                // first entry.
                dayPicker.setSelected(0);
            }
        });
        monthPicker.setSelected(selectedMonth);

        yearPicker.setData(years);
        yearPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                selectedYear = text;
                System.out.print("mSelectYear " + selectedYear + "    " + text);
                // The month list is refilled for the new year, and the month picker is moved to
                // its first entry.
                initMonths(selectedYear);
                monthPicker.setSelected(0);
            }
        });
        yearPicker.setSelected(selectedYear);

        hourPicker.setData(hours);
        hourPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                selectedHour = text;
                System.out.print("mSelectHour " + selectedHour + "    " + text);
            }
        });
        hourPicker.setSelected(selectedHour);

        minutePicker.setData(minutes);
        minutePicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                selectedMinute = text;
                System.out.print("mSelectMinute " + selectedMinute + "    " + text);
            }
        });
        minutePicker.setSelected(selectedMinute);
    }

    @Override
    public void onClick(View v) {
        if (StoreUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_cancel:
                break;
            // This joins the padded fields; e.g. month "03", day "07", hour "09" and minute "05"
            // give year-03-07  09:05, with two spaces before the time.
            case R.id.btn_sure:
                //操作
                listener.oneStringFilter(selectedYear + "-" + selectedMonth + "-" + selectedDay + "  " + selectedHour + ":" + selectedMinute);
                break;
        }
        // Both buttons end in dismiss; cancel reports nothing.
        dismiss();
    }

    /**
     * 返回当前年
     * 例如 2016
     */
    public String getCurrentYear() {
        Calendar c = Calendar.getInstance();
        // A four-digit year is greater than 10, so the plain number is returned.
        return c.get(Calendar.YEAR) > 10 ? c.get(Calendar.YEAR) + "" : "0" + c.get(Calendar.YEAR);
    }

    /**
     * 返回当前月份
     * 01-12月
     */
    public String getCurrentMonth() {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1. March gives 2 + 1 = 3,
        // returned as "03".
        int month = c.get(Calendar.MONTH) + 1;
        return month >= 10 ? month + "" : "0" + month;
    }

    /**
     * 返回当前日期
     * 01-31
     */
    public String getCurrentDay() {
        Calendar c = Calendar.getInstance();
        // Zero-padded, e.g. "07".
        return c.get(Calendar.DAY_OF_MONTH) >= 10 ? c.get(Calendar.DAY_OF_MONTH) + "" : "0" + c.get(Calendar.DAY_OF_MONTH);
    }

    public String getCurrentHour() {
        Calendar c = Calendar.getInstance();
        // HOUR_OF_DAY is the 24-hour value, padded like the entries built by initHours.
        return c.get(Calendar.HOUR_OF_DAY) >= 10 ? c.get(Calendar.HOUR_OF_DAY) + "" : "0" + c.get(Calendar.HOUR_OF_DAY);
    }

    public String getCurrentMinute() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.MINUTE) >= 10 ? c.get(Calendar.MINUTE) + "" : "0" + c.get(Calendar.MINUTE);
    }

    /**
     * The caller must clear days first, because this only appends. The upper bound comes from the
     * month and the leap rule (divisible by 4 and not by 100).
     */
    public void initDays(String year, String month) {
        //通过阳历和闰年之间的对应规则来为闰年和平年设置对应的时间段
        boolean isLeap = Integer.parseInt(year) % 4 == 0 && (Integer.parseInt(year) % 100 != 0 ? true : false);
        for (int i = 1; i <= 12; i++) {
            switch (Integer.parseInt(month)) {
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                    maxDay = "31";
                    break;
                case 2:
                    //如果是闰年2月份的天数为29天否则为28天
                    if (isLeap) {
                        maxDay = "29";
                    } else {
                        maxDay = "28";
                    }
                    break;
                case 4:
                case 6:
                case 9:
                case 11:
                    maxDay = "30";
                    break;
            }
        }
        //起始日期,当前年月时从今天开始
        int startDay = Integer.valueOf(maxDay);

        // The loop below reads startDay only when the selected fields are the current year and
        // month; updateDays passes those same fields, so the two checks agree.
        if (year.equals(getCurrentYear()) && month.equals(getCurrentMonth())) {
            startDay = Integer.valueOf(getCurrentDay());
        }

        if (selectedYear.equals(getCurrentYear()) && selectedMonth.equals(getCurrentMonth())) {
            // For example, today "20" in a 31-day month gives "20".."31", which is twelve entries.
            for (int i = startDay; i <= Integer.valueOf(maxDay); i++) {
                days.add(i >= 10 ? i + "" : "0" + i);
            }
        } else {
            for (int i = 1; i <= Integer.valueOf(maxDay); i++) {
                days.add(i >= 10 ? i + "" : "0" + i);
            }
        }
    }

    public void dismiss() {
        // dialog is set to null so that repeated calls do nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

}
