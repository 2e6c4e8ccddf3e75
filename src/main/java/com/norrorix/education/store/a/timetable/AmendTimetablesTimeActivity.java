/*
 * Lets the user reschedule a timetable entry, changing its start date and time, its duration and,
 * for non-demo classes, whether the change covers one lesson or all of them along with a weekday
 * cycle. The entry arrives as a serialized TimeTableInfo extra and is edited in place. Background
 * work and popups report back through twoIntFilter, with an int tag that says which result
 * arrived: fourState for the class-hour load, threeState for a picked duration and fiveState for a
 * successful update. Submitting rebuilds the end time from start plus duration and sends the whole
 * entry to CatalogUpdateRequest.
 */
package com.norrorix.education.store.a.timetable;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.a.classess.SetClassPeriodActivity;
import com.norrorix.education.store.bean.ClassHourInfo;
import com.norrorix.education.store.bean.TimeTableInfo;
import com.norrorix.education.store.fragment.calendar.ClassCalendarFragment;
import com.norrorix.education.store.fragment.calendar.TimeTableFragment;
import com.norrorix.education.store.thread.classhour.QueryClassHourTask;
import com.norrorix.education.store.thread.schedule.CatalogUpdateRequest;
import com.norrorix.education.store.utils.DateUtil;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.view.dateview.DateTimePickerDialog;
import com.norrorix.education.store.view.popup.DurationPopupWindow;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AmendTimetablesTimeActivity extends BaseActivity implements View.OnClickListener, FilterListener {
	/**
	 * Set in getIntentData and cleared in onDestroy. It is used as the context for tasks, toasts
	 * and the cycle picker, so it is null once the screen is destroyed.
	 */
	public static AmendTimetablesTimeActivity instance = null;
	
	public static final String uniqueTag = AmendTimetablesTimeActivity.class.getSimpleName() + System.currentTimeMillis();
	
	private RelativeLayout mainLayout;
	private RelativeLayout backView;
	private RelativeLayout operateView;
	private TextView operateText;
	private TextView titleText;
	
	private TextView indexText;
	private TextView indexNameText;
	
	private TextView timesText;
	
	private TextView typeText;
	private LinearLayout dateView;
	private TextView dateText;
	private LinearLayout timeView;
	private TextView timeText;
	
	private LinearLayout cycleView;
	private TextView cycleText;
	
	private TextView changeText;
	private TextView hintText;
	
	private TimeTableInfo timeTableInfo = new TimeTableInfo();
	private ClassHourInfo classHourInfo = new ClassHourInfo();
	
	/**
	 * Tags passed to async helpers and matched in twoIntFilter. zeroState and oneState are also
	 * reused as the two values of changeMode.
	 */
	private final int zeroState = 0;
	private final int oneState = 1;
	private final int twoState = 2;
	private final int threeState = 3;
	private final int fourState = 4;
	private final int fiveState = 5;
	
	// zeroState: change only this lesson, oneState: change all lessons
	private int changeMode = zeroState;
	
	/**
	 * Serializes the entry into the "mTimeTableInfo" extra, which getIntentData reads back under
	 * the same key.
	 */
	public static void start(Context context,TimeTableInfo timeTableInfo){
		Intent intent = new Intent(context,AmendTimetablesTimeActivity.class);
		intent.putExtra("mTimeTableInfo",timeTableInfo);
		context.startActivity(intent);
		StoreUtils.animateLeftIn(context);
	}
	
	@Override
	protected int layoutView() {
		return R.layout.activity_amend_timetable_time;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a fresh start, non-demo entries (mDemoClass 0) first load class-hour data, and
		// fillViews runs only once the fourState result comes back. Demo entries fill straight
		// away.
		if(savedInstanceState == null){
			if(timeTableInfo.mDemoClass == 0) new QueryClassHourTask(instance, this, timeTableInfo.mClassId, timeTableInfo.mCatalog_Index, fourState).loadClassHours(classHourInfo);
			else fillViews();
		}
		else{
			// On recreation the saved entry replaces the one from the intent, and the same keys
			// are written in onSaveInstanceState.
			timeTableInfo = (TimeTableInfo) savedInstanceState.getSerializable("mTimeTableInfo");
			changeMode = savedInstanceState.getInt("changeMode", zeroState);
			fillViews();
			// Re-applies the saved duration after fillViews, because fillViews recomputes
			// mTimeLong from the start and end times and would drop a duration picked but not yet
			// submitted.
			twoIntFilter(threeState, savedInstanceState.getInt("mTimeLong"));
			// For non-demo entries the index comes from classHourInfo, which is not saved, so the
			// shown text is restored as well.
			indexText.setText(savedInstanceState.getCharSequence("indexText"));
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("mTimeTableInfo", timeTableInfo);
		outState.putInt("changeMode", changeMode);
		outState.putInt("mTimeLong", timeTableInfo.mTimeLong);
		outState.putCharSequence("indexText", indexText.getText());
	}
	
	/**
	 * Left empty and super is not called. All restoring happens in onCreate instead.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
	
	@Override
	public void getIntentData() {
		instance = this;
		timeTableInfo = (TimeTableInfo) getIntent().getSerializableExtra("mTimeTableInfo");
	}
	
	@Override
	public void initUI() {
		mainLayout = (RelativeLayout) findViewById(R.id.main_rela);
		backView = (RelativeLayout) findViewById(R.id.back_view);
		operateView = (RelativeLayout) findViewById(R.id.operate_view);
		operateView.setVisibility(View.VISIBLE);
		operateText = (TextView) findViewById(R.id.operate_text);
		operateText.setText(R.string.jm_complish_str);
		operateText.setTextColor(getResources().getColor(R.color.color_check_on));
		titleText = (TextView) findViewById(R.id.title_text);
		// The title, the type text and the hint all switch on mDemoClass, where 0 means a regular
		// class.
		titleText.setText(timeTableInfo.mDemoClass == 0 ? R.string.jm_hint65_str : R.string.jm_hint64_str);
		indexText = (TextView) findViewById(R.id.index_text);
		indexNameText = (TextView) findViewById(R.id.indexname_text);
		timesText = (TextView) findViewById(R.id.times_text);
		typeText = (TextView) findViewById(R.id.type_text);
		timeText = (TextView) findViewById(R.id.time_text);
		dateText = (TextView) findViewById(R.id.date_text);
		changeText = (TextView) findViewById(R.id.change_text);
		hintText = (TextView) findViewById(R.id.hintsss_text);
		cycleText = (TextView) findViewById(R.id.cycle_text);
		timeView = (LinearLayout) findViewById(R.id.time_view);
		cycleView = (LinearLayout) findViewById(R.id.cycle_view);
		dateView = (LinearLayout) findViewById(R.id.date_view);
	}
	
	@Override
	public void addEventListener() {
		backView.setOnClickListener(this);
		operateView.setOnClickListener(this);
		dateView.setOnClickListener(this);
		timeView.setOnClickListener(this);
		cycleView.setOnClickListener(this);
		changeText.setOnClickListener(this);
	}
	
	/**
	 * Demo entries show the catalog index from the entry, while regular classes show the class
	 * index loaded into classHourInfo.
	 */
	private void fillViews(){
		if(timeTableInfo.mDemoClass != 0) indexText.setText(timeTableInfo.mCatalog_Index);
		else indexText.setText("" + classHourInfo.mClassIndex);
		indexNameText.setText(timeTableInfo.mCatalogName);
		timesText.setText("时间：" + timeTableInfo.mPlanStartDate + " " + timeTableInfo.mPlanStartTime + "-" + timeTableInfo.mPlanEndTime);
		dateText.setText(timeTableInfo.mPlanStartDate + " " + timeTableInfo.mPlanStartTime);
		// The duration is derived here from the stored start and end times. It is later edited on
		// its own and turned back into an end time in submitChanges.
		timeTableInfo.mTimeLong = DateUtil.minutesBetween(timeTableInfo.mPlanStartTime, timeTableInfo.mPlanEndTime);
		timeText.setText(timeTableInfo.mTimeLong + getResources().getString(R.string.jm_min_str));
		cycleText.setText(StoreUtils.formatWeekdays(timeTableInfo.mClassCycle));
		hintText.setText(buildHintText());
		updateChangeButtons();
	}
	
	/**
	 * typeText shows the current mode and changeText offers the other one. The cycle row is shown
	 * only in all-lessons mode, and demo entries get neither toggle nor cycle.
	 */
	private void updateChangeButtons(){
		if(timeTableInfo.mDemoClass == 0){
			changeText.setVisibility(View.VISIBLE);
			if(changeMode == zeroState){
				cycleView.setVisibility(View.GONE);
				typeText.setText(R.string.jm_change_time_one_str);
				changeText.setText(R.string.jm_change_time_all_str);
			}
			else{
				cycleView.setVisibility(View.VISIBLE);
				typeText.setText(R.string.jm_change_time_all_str);
				changeText.setText(R.string.jm_change_time_one_str);
			}
		}
		else{
			changeText.setVisibility(View.GONE);
			cycleView.setVisibility(View.GONE);
			typeText.setText(R.string.jm_hint64_str);
		}
	}
	
	/**
	 * The span offsets are fixed character positions in the string resources. If a resource's
	 * wording or translation changes, the orange ranges shift, and an end past the string length
	 * makes setSpan throw.
	 */
	private SpannableString buildHintText(){
		int color = Color.parseColor("#ff6700");
		SpannableString spanString = null;
		if(timeTableInfo.mDemoClass == 0){
			spanString = new SpannableString(getResources().getString(R.string.jm_hint67_str));
			spanString.setSpan(new ForegroundColorSpan(color), 18, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new ForegroundColorSpan(color), 38, 45, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else{
			spanString = new SpannableString(getResources().getString(R.string.jm_hint68_str));
			spanString.setSpan(new ForegroundColorSpan(color), 8, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new ForegroundColorSpan(color), 30, 34, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new ForegroundColorSpan(color), 53, 58, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spanString;
	}
	
	private void showDatePicker(){
		// Uses the same "yyyy-MM-dd HH:mm" shape the picker returns. The current time becomes the
		// picker's lower bound, and 2100-01-01 00:00 its upper bound.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		Date date = new Date();
		String startdate = formatter.format(date);
		if(dateText.getText().toString().isEmpty()) dateText.setText(startdate);
		
		DateTimePickerDialog dateTimePicKDialog = new DateTimePickerDialog(AmendTimetablesTimeActivity.this, new DateTimePickerDialog.DateSelectListener() {
			@Override
			public void onDateSelected(String dateTime) {
				// Splits the picked value on its single space, so "2024-05-01 09:30" gives the
				// date "2024-05-01" and the time "09:30".
				String[] parts = dateTime.split(" ");
				timeTableInfo.mPlanStartDate = parts[0];
				timeTableInfo.mPlanStartTime = parts[1];
				dateText.setText(dateTime);
			}
		}, startdate, "2100-01-01 00:00");
		dateTimePicKDialog.setShowTime(true);
		dateTimePicKDialog.setLoop(true);
		dateTimePicKDialog.show(dateText.getText().toString(), startdate);   
	}
	
	private void showTimePicker(){
		// Passes this activity as listener with tag threeState, so the chosen duration lands in
		// twoIntFilter's threeState branch.
		DurationPopupWindow popupWindow = new DurationPopupWindow(instance, AmendTimetablesTimeActivity.this, timeTableInfo.mTimeLong, threeState);
		popupWindow.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Only start time and duration are edited on screen, so the end time must be rebuilt here
	 * before sending.
	 */
	private void submitChanges(){
		if(timeTableInfo.mDemoClass == 0){
			changeText.setVisibility(View.VISIBLE);
			// One-lesson mode sends an empty cycle. All-lessons mode refuses to submit until a
			// cycle has been picked.
			if(changeMode == zeroState) timeTableInfo.mClassCycle = "";
			else{
				if(timeTableInfo.mClassCycle.isEmpty()){
					StoreUtils.showToast(instance, "请选择课程周期！");
					return;
				}
			}
		}
		timeTableInfo.mPlanEndTime = DateUtil.addMinutes(timeTableInfo.mPlanStartTime, timeTableInfo.mTimeLong);
		// A negative gap means the new end fell before the start, as when 23:00 plus 120 minutes
		// comes back as 01:00. The entry is then kept on screen with a toast instead of being
		// sent.
		if(DateUtil.minutesBetween(timeTableInfo.mPlanStartTime, timeTableInfo.mPlanEndTime) < 0) StoreUtils.showToast(instance, "请缩短上课时长或将开课时间往前调整，确保上课时间段在一天之内");
		else{
			// On success the request is expected to answer with tag fiveState, which shows the
			// toast, flags the calendar screens and closes.
			new CatalogUpdateRequest(instance, this, timeTableInfo, fiveState).updateCatalog();
		}
	}
	
	@Override
	public void onClick(View view) {
		// Ignores rapid repeat taps so pickers and requests are not opened or sent twice.
		if(!StoreUtils.isFastDoubleClick()){
			switch(view.getId()){
				case R.id.date_view:
					showDatePicker();
					break;
				
				case R.id.time_view:
					showTimePicker();
					break;
					
				case R.id.cycle_view:
					// Request code 2 is the one onActivityResult matches to read back
					// "mClassCycle".
					SetClassPeriodActivity.start(AmendTimetablesTimeActivity.instance, 2, timeTableInfo.mClassCycle);
					break;
				
				case R.id.change_text:
					// Toggling only flips the mode and relabels the views, and nothing is sent
					// until operate_view is tapped.
					if(changeMode == zeroState) changeMode = oneState;
					else changeMode = zeroState;
					updateChangeButtons();
					break;
				
				case R.id.back_view:
					onBackPressed();
					break;
					
				case R.id.operate_view:
					submitChanges();
					break;
				default:
					break;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			switch(requestCode){
				case 2:
					// Runs only for RESULT_OK, so a cancelled cycle picker leaves the old cycle in
					// place.
					timeTableInfo.mClassCycle = data.getStringExtra("mClassCycle");
					cycleText.setText(StoreUtils.formatWeekdays(timeTableInfo.mClassCycle));
					break;
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		StoreUtils.finishWithRightTransition(AmendTimetablesTimeActivity.this);
	}
	
	@Override
	public void twoIntFilter(int anInt, int bInt) {
		switch(anInt){
			case threeState:
				timeTableInfo.mTimeLong = bInt;
				timeText.setText(timeTableInfo.mTimeLong + getResources().getString(R.string.jm_min_str));
				break;
				
			case fourState:
				// Copies the loaded cycle into the entry before fillViews so the cycle text and a
				// later submit both use it.
				timeTableInfo.mClassCycle = classHourInfo.mClassCycle;
				fillViews();
				break;
			
			case fiveState:
				StoreUtils.showToast(instance, "更新成功！");
				// Marks both calendar screens for refresh if they exist, so they show the new time
				// when the user returns to them.
				if(TimeTableFragment.getInstance() != null) TimeTableFragment.getInstance().markNeedRefresh();
				if(ClassCalendarFragment.getInstance() != null) ClassCalendarFragment.getInstance().markReload();
				onBackPressed();
				break;
		}
	}
}
