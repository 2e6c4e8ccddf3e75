/*
 * Shows a full-width date dialog at the bottom of the screen with three wheels for year, month and
 * day, and passes the chosen date with 年, 月 and 日 suffixes to an OnDateSelectListener when the
 * sure button is tapped. The constructor fills the wheels so that each list starts from today:
 * years from this year, months in this year from the current month, and days in this month from
 * today. Plain numeric strings in currentYear, maxMonth and maxDay drive how the lists are built,
 * while the selected fields hold the suffixed display text. Changing the year rebuilds months and
 * days, and changing the month rebuilds days. Each rebuild moves the lower wheels back to their
 * first entry.
 */
package com.norrorix.education.store.dialog2;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.view.wheelview.OnWheelChangedListener;
import com.norrorix.education.store.view.wheelview.WheelView;
import com.norrorix.education.store.view.wheelview.OnWheelScrollListener;
import com.norrorix.education.store.view.wheelview.adapter.AbstractWheelAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class DateDialog implements View.OnClickListener {
    private ArrayList<String> years = new ArrayList<String>();
    private ArrayList<String> months = new ArrayList<String>();
    private ArrayList<String> days = new ArrayList<String>();
    /**
     * These are plain numbers without a suffix, e.g. "7" for a month; they feed getYearIndex,
     * getMonthIndex and updateMaxDay, while the selected fields below carry the display suffix.
     */
    private String currentYear = getCurrentYear();
    private String currentMonth = getCurrentMonth();
    private String currentDay = getCurrentDay();
    /**
     * 最大可选月份
     */
    private String maxMonth;
    /**
     * 天数最大值
     */
    private String maxDay;
    /**
     * These hold suffixed text such as "8月", exactly as the wheels show it; initDays compares
     * against them, and they go unchanged to the listener on confirm.
     */
    private String selectedYear;
    private String selectedMonth;
    private String selectedDay;
    private Context context;
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private TextView btnSure;
    private TextView btnCancel;
    private ListWheelAdapter yearAdapter;
    private ListWheelAdapter monthAdapter;
    private ListWheelAdapter dayAdapter;
    private AlertDialog dialog;
    private OnDateSelectListener listener;
    /**
     * These sizes are passed to every adapter and applied by highlightSelected, so the chosen item
     * is drawn larger than its neighbours.
     */
    private int selectedTextSize = 24;
    private int normalTextSize = 14;
    /**
     * Only setDate sets this to true, and setDate cannot run on this instance before the
     * constructor finishes, so the constructor's check always sees false.
     */
    private boolean hasPresetDate = false;

    public DateDialog(Context context) {
        this.context = context;
        // The window is set up after show(): it takes the full screen width and sits at the bottom
        // edge.
        dialog = new AlertDialog.Builder(context, R.style.popupDialog).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_picker_date);
        LayoutParams lp = window.getAttributes();
        lp.width = LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

        yearWheel = (WheelView) window.findViewById(R.id.wv_birth_year);
        monthWheel = (WheelView) window.findViewById(R.id.wv_birth_month);
        dayWheel = (WheelView) window.findViewById(R.id.wv_birth_day);
        btnSure = (TextView) window.findViewById(R.id.btn_sure);
        btnCancel = (TextView) window.findViewById(R.id.btn_cancel);

        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // This check always passes here (see hasPresetDate), so the selection fields, maxMonth and
        // maxDay start from today's date.
        if (!hasPresetDate) {
            initDefaultDate();
        }

        // This runs once per dialog; initYears appends without clearing, so a second call would
        // duplicate every year.
        initYears();
        // currentYear is today's year at this point, so getYearIndex returns 0, the first list
        // entry, and as a side effect sets maxMonth to the current month.
        yearAdapter = new ListWheelAdapter(context, years, getYearIndex(currentYear), selectedTextSize, normalTextSize);
        yearWheel.setVisibleItems(5);// 设置显示行数
        yearWheel.setViewAdapter(yearAdapter);
        yearWheel.setCurrentItem(getYearIndex(currentYear));

        // Because maxMonth is the current month, in December this gives the single entry 12月.
        initMonths(Integer.parseInt(maxMonth));
        // getMonthIndex calls updateMaxDay as a side effect; maxDay is set again from selectedMonth
        // before initDays below. After initDefaultDate, currentMonth is "1", so this yields index 0.
        monthAdapter = new ListWheelAdapter(context, months, getMonthIndex(currentMonth), selectedTextSize, normalTextSize);
        monthWheel.setVisibleItems(5);
        monthWheel.setViewAdapter(monthAdapter);
        monthWheel.setCurrentItem(getMonthIndex(currentMonth));

        // Stripping the 月 suffix from selectedMonth (today's month) sets maxDay to this month's
        // length, replacing the January value left by getMonthIndex.
        updateMaxDay(currentYear, selectedMonth.substring(0, selectedMonth.length() - 1));
        initDays(Integer.parseInt(maxDay));
        // initDefaultDate reset currentDay to "1", so this is index 0, which is today's entry
        // because the list starts at today.
        dayAdapter = new ListWheelAdapter(context, days, Integer.parseInt(currentDay) - 1, selectedTextSize, normalTextSize);
        dayWheel.setVisibleItems(5);
        dayWheel.setViewAdapter(dayAdapter);
        dayWheel.setCurrentItem(Integer.parseInt(currentDay) - 1);

        // On a year change every later list is rebuilt from scratch, so the month and day wheels
        // jump back to their first entries.
        yearWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // 设置年份
                String year_num = (String) yearAdapter.getItemText(wheel.getCurrentItem());
                selectedYear = year_num;
                highlightSelected(year_num, yearAdapter);
                // Dropping the 年 suffix leaves a plain year that can be parsed and compared with
                // getCurrentYear.
                currentYear = year_num.substring(0, year_num.length() - 1).toString();
                // The returned index is not used; the call matters for its side effect of setting
                // maxMonth to "12" for a later year or to the current month for this year.
                getYearIndex(currentYear);

                //更新月份
                initMonths(Integer.parseInt(maxMonth));
                // Current item 0 matches setCurrentItem(0) below and the selectedMonth taken from
                // the first entry.
                monthAdapter = new ListWheelAdapter(context, months, 0, selectedTextSize, normalTextSize);
                monthWheel.setVisibleItems(5);// 设置显示行数
                monthWheel.setViewAdapter(monthAdapter);
                monthWheel.setCurrentItem(0);
                // selectedMonth must be updated before initDays, which compares it with the
                // current month. The updateMaxDay call that follows uses maxMonth, and its day
                // count matches this first entry in both cases: the current month itself, or "12",
                // whose 31 days equal January's.
                selectedMonth = months.get(0);

                //更新最大天数
                updateMaxDay(currentYear, maxMonth);

                //更新天数集合
                initDays(Integer.parseInt(maxDay));
                dayAdapter = new ListWheelAdapter(context, days, 0, selectedTextSize, normalTextSize);
                dayWheel.setVisibleItems(5);// 设置显示行数
                dayWheel.setViewAdapter(dayAdapter);
                dayWheel.setCurrentItem(0);
                // Taking the first entry of the rebuilt list keeps selectedDay inside the new
                // month.
                selectedDay = days.get(0);
            }
        });

        // When scrolling stops, the item now at the wheel's current position is enlarged again.
        yearWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String year_num = (String) yearAdapter.getItemText(wheel.getCurrentItem());
                highlightSelected(year_num, yearAdapter);
            }
        });

        // Only the day list depends on the month, so a month change leaves the year wheel
        // untouched.
        monthWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // 设置月份
                String currentMonthNumber = (String) monthAdapter.getItemText(wheel.getCurrentItem());
                // The 月 suffix is kept because initDays compares the month in that form.
                selectedMonth = currentMonthNumber;
                highlightSelected(currentMonthNumber, monthAdapter);
                getMonthIndex(currentMonthNumber.substring(0, 1));

                //更新最大天数
                updateMaxDay(currentYear, currentMonthNumber.substring(0, currentMonthNumber.length() - 1));

                //更新天数集合
                initDays(Integer.parseInt(maxDay));
                // maxDay here comes from the full month number with 月 removed, e.g. "11月" gives 30
                // entries, or fewer in the current month because the list then starts at today.
                dayAdapter = new ListWheelAdapter(context, days, 0, selectedTextSize, normalTextSize);
                dayWheel.setVisibleItems(5);// 设置显示行数
                dayWheel.setViewAdapter(dayAdapter);
                dayWheel.setCurrentItem(0);
                selectedDay = days.get(0);
            }
        });

        monthWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String monthNumString = (String) monthAdapter.getItemText(wheel.getCurrentItem());
                highlightSelected(monthNumString, monthAdapter);
            }
        });

        // A day change only records the choice, since no other wheel depends on the day.
        dayWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // 设置日期
                String currentDayNumber = (String) dayAdapter.getItemText(wheel.getCurrentItem());
                highlightSelected(currentDayNumber, dayAdapter);
                selectedDay = currentDayNumber;
            }
        });

        dayWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String dayNumString = (String) dayAdapter.getItemText(wheel.getCurrentItem());
                highlightSelected(dayNumString, dayAdapter);
            }
        });

    }

    /**
     * Years run from the current one up to 2099 in ascending order, each with 年 appended, so
     * position 0 is always the current year.
     */
    public void initYears() {
        int year = Integer.parseInt(getCurrentYear());
        for (int i = year; i < 2100; i++) {
            years.add((i) + "年");
        }
    }

    /**
     * Any value other than 12 starts the list at that month. For example, 5 gives 5月..12月 (8
     * entries), while 12 gives the full 1月..12月 unless currentYear is this year.
     */
    public void initMonths(int maxMonth) {
        // The list is cleared first because the year listener calls this again on the same list
        // object.
        months.clear();
        if (maxMonth != 12 || currentYear.equals(getCurrentYear())) {
            for (int i = maxMonth; i <= 12; i++) {
                months.add((i) + "月");
            }
        } else {
            for (int i = 1; i <= maxMonth; i++) {
                months.add((i) + "月");
            }
        }
    }

    /**
     * This expects selectedYear and selectedMonth to hold suffixed text; the year and month come
     * from those fields, and only the upper bound comes from the argument.
     */
    public void initDays(int maxDay) {
        days.clear();
        if (selectedYear.equals(getCurrentYear() + "年") && selectedMonth.equals(getCurrentMonth() + "月")) {
            // In the current year and month, the list starts at today's day of month, in the same
            // zone as the year and month. A start of 20 with maxDay 31 gives 20日..31日, which is
            // 12 entries.
            for (int i = Integer.parseInt(getCurrentDay()); i <= maxDay; i++) {
                days.add((i) + "日");
            }
        } else {
            // Any other month starts at 1 and has maxDay entries, e.g. 28 for a non-leap February.
            for (int i = 1; i <= maxDay; i++) {
                days.add((i) + "日");
            }
        }
    }


    /**
     * This must be set before the sure button is tapped, because onClick calls the listener
     * without a null check.
     */
    public void setDateSelectListener(OnDateSelectListener listener) {
        this.listener = listener;
    }

    /**
     * The listener receives the suffixed texts, e.g. the year with 年, "3月" and "15日".
     */
    public interface OnDateSelectListener {
        public void onClick(String year, String month, String day);
    }

    @Override
    public void onClick(View v) {
        // When StoreUtils.isFastDoubleClick reports true, the tap is ignored and the dialog stays
        // open.
        if (StoreUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_sure:
                listener.onClick(selectedYear, selectedMonth, selectedDay);
                break;
            case R.id.btn_cancel:
                break;
        }
        // Both buttons close the dialog; cancel reports nothing.
        dismiss();
    }

    public void dismiss() {
        // Setting dialog to null makes later calls do nothing, so dismiss may be called more than
        // once.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * The adapter keeps a reference to the dialog's list rather than a copy, so later
     * clear-and-refill calls change what it reports. Items are inflated from item_birth_year, with
     * their text placed in tempValue.
     */
    private class ListWheelAdapter extends AbstractWheelAdapter {
        ArrayList<String> list;

        protected ListWheelAdapter(Context context, ArrayList<String> list, int currentItem, int selectedTextSize, int normalTextSize) {
            super(context, R.layout.item_birth_year, 0, currentItem, selectedTextSize, normalTextSize);
            this.list = list;
            setItemTextResource(R.id.tempValue);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }

        @Override
        public int getItemsCount() {
            return list.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return list.get(index) + "";
        }
    }

    /**
     * Every loaded item view whose text equals text is enlarged and the rest are shrunk, with each
     * view from getItemViews cast to TextView. Matching uses the full suffixed text, so "3月" does
     * not match "3".
     */
    public void highlightSelected(String text, ListWheelAdapter adapter) {
        ArrayList<View> arrayList = adapter.getItemViews();
        int sizeInt = arrayList.size();
        for (int i = 0; i < sizeInt; i++) {
            TextView wheelItemView = (TextView) arrayList.get(i);
            if (text.equals(wheelItemView.getText().toString())) {
                wheelItemView.setTextSize(selectedTextSize);
            } else {
                wheelItemView.setTextSize(normalTextSize);
            }
        }
    }

    /**
     * 返回当前年
     * 例如 2016
     */
    public String getCurrentYear() {
        Calendar c = Calendar.getInstance();
        // Unpadded four-digit year.
        return c.get(Calendar.YEAR) + "";
    }

    /**
     * 返回当前月份
     * 1-12月
     */
    public String getCurrentMonth() {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1. The result is unpadded, matching the plain
        // numbers used by initMonths and updateMaxDay.
        return (c.get(Calendar.MONTH) + 1) + "";
    }

    /**
     * 返回当前日期
     * 1-31天
     */
    public String getCurrentDay() {
        Calendar c = Calendar.getInstance();
        // This uses the device's default zone, like the year and month helpers.
        return c.get(Calendar.DAY_OF_MONTH) + "";
    }

    /**
     * 获取北京时间(GMT+8)的当月日期
     */
    public int getBeijingDay() {
        // Unlike getCurrentDay, this ignores the device's default zone, so near midnight the two
        // can differ by a day.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * After today is stored as the selection, currentDay and currentMonth are reset to "1" so the
     * constructor's index lookups yield 0, the first entry of lists that begin at this month and
     * today.
     */
    public void initDefaultDate() {
        setDate(getCurrentYear(), getCurrentMonth(), getCurrentDay());
        currentDay = "1";
        currentMonth = "1";
    }

    /**
     * This stores the plain values and the suffixed selections, then derives maxMonth and maxDay.
     * It changes fields only, so calling it after construction does not move the wheels.
     */
    public void setDate(String year, String month, String day) {
        selectedYear = year + "年";
        selectedMonth = month + "月";
        selectedDay = day + "日";
        hasPresetDate = true;
        currentYear = year;
        currentMonth = month;
        currentDay = day;
        if (year.equals(getCurrentYear())) {
            maxMonth = getCurrentMonth();
        } else {
            maxMonth = "12";
        }
        updateMaxDay(year, month);
    }

    /**
     * As a side effect this sets maxMonth, which the year listener relies on. The index counts
     * down from the current year: this year gives 0, a year three below gives 3, and a year not
     * reached before 1950 gives the full step count down to 1950.
     */
    public int getYearIndex(String year) {
        if (!year.equals(getCurrentYear())) {
            maxMonth = "12";
        } else {
            maxMonth = getCurrentMonth();
        }
        int temp = Integer.parseInt(getCurrentYear());
        int index = 0;
        while (temp > 1950) {
            if (temp != Integer.parseInt(year)) {
                index++;
                temp--;
            } else {
                break;
            }
        }
        return index;
    }

    /**
     * This also sets maxDay for month in currentYear. It returns month − 1 when month is below
     * maxMonth, otherwise maxMonth − 1; e.g. month 3 with maxMonth 5 gives 2, and month 1 always
     * gives 0.
     */
    public int getMonthIndex(String month) {
        updateMaxDay(currentYear, month);
        int index = 0;
        int temp = 1;
        while (temp < Integer.parseInt(maxMonth)) {
            if (Integer.parseInt(month) != temp) {
                index++;
                temp++;
            } else {
                break;
            }
        }
        return index;
    }

    /**
     * maxDay is written as text. February has 29 days when the year divides by 4 but not by 100,
     * and a month outside 1..12 leaves maxDay unchanged.
     */
    public void updateMaxDay(String year, String month) {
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

    }

}
