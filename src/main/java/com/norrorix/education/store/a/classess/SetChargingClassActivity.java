/*
 * Lets the user set up a paid class: start date and time, lesson length, weekly cycle, number of
 * lessons and hourly unit price, with a total price that updates as they edit. A ClassInfo arrives
 * under the "mClassInfo" extra through start. loadClassInfo echoes it into the views, and edits
 * then flow into this activity's fields and into classInfo. saveClassInfo validates them and
 * returns the object under the same key with RESULT_OK. Numbers are typed into one shared input
 * panel, and opening, saving and hiding that panel, as well as recalculating the total, are posted
 * as messages to handler. The cycle comes back through onActivityResult and the lesson length
 * through twoIntFilter.
 */
package com.norrorix.education.store.a.classess;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.utils.DateUtil;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.ClassInfoCallback;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.view.dateview.DateTimePickerDialog;
import com.norrorix.education.store.view.popup.DurationPopupWindow;
import com.norrorix.education.store.view.scrollview.MyScrollView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 设置收费班
 */
public class SetChargingClassActivity extends BaseActivity implements View.OnClickListener, FilterListener, ClassInfoCallback,
        MyScrollView.ScrollListener {

    /**
     * Static pointer to the running activity, used as the Context for StoreUtils calls and for
     * starting SetClassPeriodActivity; it is set in getIntentData and cleared in onDestroy.
     */
    public static SetChargingClassActivity instance = null;

    private MyScrollView scrollView;
    private RelativeLayout mainLayout, backLayout;
    private LinearLayout dateLayout, timeLayout, classPeriodLayout, insertLayout;
    private TextView titleText, saveText, dateText, timeText, classPeriodText, totalPriceText;
    private TextView lessonCountText, unitPriceText;//单次课次数
    private TextView sureText;//确定
    private EditText insertEdit;
	/**
	 * Replaced by the intent extra in getIntentData, changed in place by the date picker and the
	 * cycle result, and returned whole on save.
	 */
	private ClassInfo classInfo = new ClassInfo();
    private String classPeriodName = "";
    /**
     * Text of the field being edited, copied into the input panel when it opens.
     */
    private String inputValue = "";
    private double unitPrice = 0;//传过来的单价
    /**
     * Lesson length in minutes, 60 until it is loaded or picked; it feeds both the total price and
     * the end time computed on save.
     */
    private int lessonMinutes = 60;
    /**
     * Tells the shared panel which field a save writes to.
     */
    private int inputType = 0;
    private int classPeriodId = 0;
    /**
     * Number of lessons; it multiplies into the total price.
     */
    private int totalNumber = 0;

    private final int MSG_SHOW_INPUT = 1;
    private final int MSG_SAVE_INPUT = 2;
    private final int MSG_HIDE_INPUT = 3;
    private final int MSG_RECALC = 4;
    private final int REQUEST_CLASS_CYCLE = 5;//上课周期
    private final int INPUT_NONE = 0;
    private final int INPUT_LESSON_COUNT = 0;
    private final int INPUT_UNIT_PRICE = 1;
    /**
     * Created as a field on the main thread, so every message runs on the UI thread after the
     * current event returns; show, save and hide all pass through updateInput with the matching
     * type.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_INPUT:
                    updateInput(View.VISIBLE, inputValue, MSG_SHOW_INPUT);
                    break;
                case MSG_SAVE_INPUT:
                    // The keyboard is hidden before the panel collapses.
                    StoreUtils.hideSoftInput(instance);
                    updateInput(View.GONE, inputValue, MSG_SAVE_INPUT);
                    break;
                case MSG_HIDE_INPUT:
                    StoreUtils.hideSoftInput(instance);
                    updateInput(View.GONE, "", MSG_HIDE_INPUT);
                    break;
                case MSG_RECALC:
                    recalcTotalPrice();
                    break;
            }
        }
    };

    /**
     * The same "mClassInfo" key is read back in getIntentData and used again for the result in
     * saveClassInfo.
     */
    public static void start(Activity activity, int requestCode, ClassInfo classInfo) {
        Intent intent = new Intent(activity, SetChargingClassActivity.class);
        intent.putExtra("mClassInfo", classInfo);
        activity.startActivityForResult(intent, requestCode);
        StoreUtils.animateLeftIn(activity);
    }

    @Override
    protected int layoutView() {
        return R.layout.activity_set_charging_class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadClassInfo is skipped when the activity is restored from saved state, so the views
        // are not refilled here in that case.
        if (savedInstanceState == null) {
            loadClassInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public void getIntentData() {
        instance = this;
		classInfo = (ClassInfo) getIntent().getSerializableExtra("mClassInfo");
    }

    @Override
    public void initUI() {
        scrollView = (MyScrollView) findViewById(R.id.scroll_view);
        backLayout = (RelativeLayout) findViewById(R.id.back_view);
        titleText = (TextView) findViewById(R.id.title_text);
        saveText = (TextView) findViewById(R.id.save_view);
        dateLayout = (LinearLayout) findViewById(R.id.date_view);
        timeLayout = (LinearLayout) findViewById(R.id.time_view);
        classPeriodLayout = (LinearLayout) findViewById(R.id.classperiod_view);
        mainLayout = (RelativeLayout) findViewById(R.id.main);
        dateText = (TextView) findViewById(R.id.date_text);
        classPeriodText = (TextView) findViewById(R.id.classperiod_text);
        timeText = (TextView) findViewById(R.id.time_text);
        lessonCountText = (TextView) findViewById(R.id.lessoncount_edit);
        unitPriceText = (TextView) findViewById(R.id.unitprice_edit);
        insertLayout = (LinearLayout) findViewById(R.id.insert_view);
        insertEdit = (EditText) findViewById(R.id.insert_edit);
        sureText = (TextView) findViewById(R.id.sure_btn);
        totalPriceText = (TextView) findViewById(R.id.totalprice_text);
        titleText.setText(R.string.jm_set_charing_class_str);
    }

    @Override
    public void addEventListener() {
        saveText.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        classPeriodLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        unitPriceText.setOnClickListener(this);
        lessonCountText.setOnClickListener(this);
        scrollView.setScrollListener(this);
        mainLayout.setOnClickListener(this);
        sureText.setOnClickListener(this);
        // A keyboard editor action saves the panel just like the confirm button; returning true
        // consumes it.
        insertEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                handler.sendEmptyMessage(MSG_SAVE_INPUT);
                return true;
            }
        });
    }

    /**
     * 回显传入的班级信息（仅当已设置单价时）
     */
    private void loadClassInfo() {
        // A non-empty unit price marks data worth echoing; otherwise every view keeps its default
        // and the fields stay at 60 minutes, zero price and zero lessons.
        if (!classInfo.mUnitPrice.isEmpty()) {
            dateText.setText(classInfo.mStartDate + " " + classInfo.mStartTime);
            lessonMinutes = DateUtil.minutesBetween(classInfo.mStartTime, classInfo.mEndTime);
            timeText.setText(lessonMinutes + getResources().getString(R.string.jm_min_str));
            classPeriodId = classInfo.mClassPeriodId;
            classPeriodName = classInfo.mClassPeriodName;
            if (!classInfo.mClassCycle.isEmpty()) {
                classPeriodText.setText(StoreUtils.formatWeekdays(classInfo.mClassCycle));
            }
            totalNumber = classInfo.mTotalNumber;
            lessonCountText.setText(String.valueOf(classInfo.mTotalNumber));
            unitPrice = Double.valueOf(classInfo.mUnitPrice);
            unitPriceText.setText(StoreUtils.formatTwoDecimals(unitPrice));
            // The stored actual price shows first, then MSG_RECALC replaces it with a value
            // computed from unitPrice, lessonMinutes and totalNumber.
            totalPriceText.setText("¥" + classInfo.mActualPrice);
            handler.sendEmptyMessage(MSG_RECALC);
        }
    }

    @Override
    public void onClick(View view) {
        // Every click is dropped while StoreUtils reports a fast double click.
        if (!StoreUtils.isFastDoubleClick()) {
            switch (view.getId()) {
                case R.id.sure_btn:
                    handler.sendEmptyMessage(MSG_SAVE_INPUT);
                    break;
                case R.id.main:
                    handler.sendEmptyMessage(MSG_HIDE_INPUT);
                    break;
                case R.id.back_view:
                    onBackPressed();
                    break;
                case R.id.save_view:
                    saveClassInfo();
                    break;
                case R.id.date_view:
                    showDatePicker();
                    break;
                case R.id.classperiod_view:
                    // The current cycle is passed in, and the result is matched by
                    // REQUEST_CLASS_CYCLE in onActivityResult.
                    SetClassPeriodActivity.start(instance, REQUEST_CLASS_CYCLE, classInfo.mClassCycle);
                    break;
                case R.id.time_view:
                    showTimePicker();
                    break;
                case R.id.unitprice_edit:
                    showInput(INPUT_UNIT_PRICE);
                    break;
                case R.id.lessoncount_edit:
                    showInput(INPUT_LESSON_COUNT);
                    break;
            }
        }
    }

    // 禁用回车
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter is consumed for both key down and key up, so it never reaches any view.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
            return true;
        return super.dispatchKeyEvent(event);
    }

    private void showInput(int inputType) {
        // The target is recorded before the show message is posted, so the later save writes to
        // the right field.
        this.inputType = inputType;
        switch (this.inputType) {
            case INPUT_LESSON_COUNT:
                inputValue = lessonCountText.getText().toString();
                break;
            case INPUT_UNIT_PRICE:
                inputValue = unitPriceText.getText().toString();
                break;
        }
        handler.sendEmptyMessage(MSG_SHOW_INPUT);
    }

    /**
     * 更新输入框
     *
     * @param visibility 输入区域的可见性
     * @param inputValue 显示时填入输入框的内容
     * @param type       操作类型：显示、保存或隐藏
     */
    private void updateInput(int visibility, String inputValue, int type) {
        if (type == MSG_SHOW_INPUT) {
            insertEdit.setText(inputValue);
            insertEdit.setFocusable(true);
            insertEdit.setFocusableInTouchMode(true);
            insertEdit.requestFocus();
            // Places the cursor after the prefilled text.
            insertEdit.setSelection(insertEdit.getText().toString().length());
            StoreUtils.toggleSoftInput2(instance);
        }
        // Visibility is applied for every message type, between the show step and the save step.
        insertLayout.setVisibility(visibility);
        if (type == MSG_SAVE_INPUT) {
            // Parsed as an integer; empty or non-integer text such as "12.5" becomes 0, so the
            // lesson count resets to 0 rather than keeping its old value.
            int value = 0;
            try {
                value = Integer.parseInt(insertEdit.getText().toString());
            } catch (Exception e) {
            }
            String str = String.valueOf(value);
            switch (inputType) {
                case INPUT_LESSON_COUNT:
                    totalNumber = value;
                    lessonCountText.setText(str);
                    break;
                case INPUT_UNIT_PRICE:
                    // Parsed separately as a double so decimals are accepted; text that does not
                    // parse gives 0.
                    double price = 0;
                    try {
                        price = Double.parseDouble(insertEdit.getText().toString());
                    } catch (Exception e) {
                    }
                    // Passing the price through formatTwoDecimals keeps the stored unitPrice equal
                    // to the text shown.
                    unitPrice = Double.valueOf(StoreUtils.formatTwoDecimals(price));
                    unitPriceText.setText(StoreUtils.formatTwoDecimals(price));
                    break;
            }
            // Every save triggers a recalculation, even when nothing changed.
            handler.sendEmptyMessage(MSG_RECALC);
        }
    }

    /**
     * 重新计算
     */
    private void recalcTotalPrice() {
        // Example: unitPrice 120, lessonMinutes 90, totalNumber 10 gives 120*90*10/60 = 1800.
        // Because unitPrice is a double the whole expression is computed in double, so odd lesson
        // lengths are not truncated by integer division.
        double totalPrice = unitPrice * lessonMinutes * totalNumber / 60;//单价为小时单价
        // A zero count or price, or any negative product, shows the fixed "¥0.00".
        if (totalPrice <= 0) {
            totalPriceText.setText("¥0.00");
            return;
        }
        // saveClassInfo relies on this leading "¥" when it strips the first character.
        totalPriceText.setText("¥" + StoreUtils.formatTwoDecimals(totalPrice));
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Any scroll while the panel is visible discards the typed text, the same as tapping the
        // background.
        if (insertLayout.getVisibility() != View.GONE) {
            handler.sendEmptyMessage(MSG_HIDE_INPUT);
        }
    }

    private void showDatePicker() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String currentDate = sdf.format(new Date());
        // On first use the field is seeded with the current time, which is also written into
        // classInfo, so a start date and time exist even if the dialog closes without a choice.
        if (dateText.getText().toString().isEmpty()) {
            dateText.setText(currentDate);
            String[] now = currentDate.split(" ");
            classInfo.mStartDate = now[0];
            classInfo.mStartTime = now[1];
        }
        DateTimePickerDialog dialog = new DateTimePickerDialog(this, new DateTimePickerDialog.DateSelectListener() {

            @Override
            public void onDateSelected(String date) {
                // Splitting on the single space of the "yyyy-MM-dd HH:mm" form puts the date at
                // index 0 and the time at index 1.
                String[] dats = date.split(" ");
                classInfo.mStartDate = dats[0];
                classInfo.mStartTime = dats[1];
                dateText.setText(date);
            }
        }, currentDate, "2100-01-01 00:00");
        dialog.setShowTime(true);
        // The dialog opens preset to the text currently shown.
        dialog.show(dateText.getText().toString(), currentDate);
    }

    /**
     * 显示时间选择器
     */
    private void showTimePicker() {
        // The popup starts from the current lessonMinutes; the chosen length comes back through
        // twoIntFilter with mode 0.
        DurationPopupWindow timePop = new DurationPopupWindow(instance, this, lessonMinutes, 0);
        timePop.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled result leaves the cycle untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CLASS_CYCLE://周期选择
                    classInfo.mClassCycle = intent.getStringExtra("mClassCycle");
                    classPeriodText.setText(StoreUtils.formatWeekdays(classInfo.mClassCycle));
                    break;
            }
        }
    }

    /**
     * 保存班级信息
     */
    private void saveClassInfo() {
        // Checks run in this order, and only the first missing field shows its toast; nothing is
        // saved until all of them pass.
        if (unitPriceText.getText().toString().isEmpty()) {
            StoreUtils.showToast(instance, "请先设置原价");
        } else if (dateText.getText().toString().isEmpty()) {
            StoreUtils.showToast(instance, "请先设置开课日期");
        } else if (timeText.getText().toString().isEmpty()) {
            StoreUtils.showToast(instance, "请先设置上课时间");
        } else if (classPeriodText.getText().toString().isEmpty()) {
            StoreUtils.showToast(instance, "请先设置上课周期");
        } else if (lessonCountText.getText().toString().isEmpty()) {
            StoreUtils.showToast(instance, "请先设置上课次数");
        } else if (unitPrice <= 0) {
            StoreUtils.showToast(instance, "单价必须大于0元");
        } else {
            // The end time is derived only here, from the start time plus lessonMinutes, so
            // duration changes made before saving are all counted.
            classInfo.mEndTime = DateUtil.addMinutes(classInfo.mStartTime, lessonMinutes);
            // A negative span from DateUtil rejects the save, and classInfo keeps the newly
            // computed end time.
            if (DateUtil.minutesBetween(classInfo.mStartTime, classInfo.mEndTime) < 0) {
                StoreUtils.showToast(instance, "请缩短上课时长或将开课时间往前调整，确保上课时间段在一天之内");
            } else {
                //装载所有数据
				classInfo.mClassPeriodId = classPeriodId;
				classInfo.mClassPeriodName = classPeriodName;
				classInfo.mTotalNumber = totalNumber;
				classInfo.mUnitPrice = unitPriceText.getText().toString();
				// Drops the leading "¥" added by recalcTotalPrice or loadClassInfo; actual and
				// total price are saved as the same value.
				classInfo.mActualPrice = totalPriceText.getText().toString().substring(1);
				classInfo.mTotalPrice = totalPriceText.getText().toString().substring(1);
                Intent intent = new Intent();
				intent.putExtra("mClassInfo", classInfo);
                // The result is set before finishing so the caller receives it.
                setResult(Activity.RESULT_OK, intent);
                onBackPressed();
            }
        }
    }

    @Override
    public void onBackPressed() {
        StoreUtils.hideSoftInput(this);
        StoreUtils.finishWithRightTransition(this);
    }

    @Override
    public void twoIntOneStringFilter(int mode, int select1, String select2) {
        this.classPeriodId = select1;
        this.classPeriodName = select2;
        classPeriodText.setText(classPeriodName);
    }

    @Override
    public void twoIntFilter(int mode, int value) {
        // Only mode 0, the duration popup, is handled; any other mode is ignored.
        switch (mode) {
            case 0://时长选择弹窗
                lessonMinutes = value;
                timeText.setText(value + getResources().getString(R.string.jm_min_str));
                handler.sendEmptyMessage(MSG_RECALC);
                break;
        }
    }
}
