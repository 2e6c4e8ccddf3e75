/*
 * Lets the user copy a class to a new start date and time slot, starting from the ClassInfo it is
 * given. The constructor shows a non-cancelable AlertDialog, inflates the layout, wires click
 * listeners and fills the three text views from the ClassInfo. Tapping the date or start time
 * opens a picker dialog whose result is written back into those views. ChangeTimeDialog reports
 * its result through oneFloatOneString. Confirming copies the view text back into the same
 * ClassInfo object, starts CopyClassThread with it and the list position, and then closes the
 * dialog, which also resets ClassManagerActivity's busy flag.
 */
package com.norrorix.education.store.dialog.classess;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.classess.ClassManagerActivity;
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.dialog.date.ChangeTimeDialog;
import com.norrorix.education.store.dialog2.DateDialog;
import com.norrorix.education.store.utils.DateUtil;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.filter.OneDoubleOneStringFilter;
import com.norrorix.education.store.utils.thread.classess.CopyClassThread;

import java.util.Calendar;
import java.util.TimeZone;

public class CopyClassDialog implements View.OnClickListener,
		OneDoubleOneStringFilter {

	private TextView mCancel_Btn;
	private TextView mStartDate_Text;
	private TextView mStartTime_Text;
	private TextView mEndTime_Text;
	private TextView mSure_Btn;
	private ClassInfo mClassInfo = new ClassInfo();
	private int mPosition;
	private AlertDialog mAlertDialog;
	private Activity mContext;
	private RelativeLayout mMain;

	/**
	 * Order matters here: show() must run before getWindow() and setContentView are used in
	 * initUI, and initUI must run before addEventListener, which reads the found views and then
	 * fills them. Clearing FLAG_ALT_FOCUSABLE_IM allows soft input in the dialog window.
	 */
	public CopyClassDialog(Activity context, RelativeLayout main,
			ClassInfo classInfo, int position) {
		mAlertDialog = new AlertDialog.Builder(context).create();
		mAlertDialog.show();
		mAlertDialog.setCancelable(false);
		mAlertDialog.setCanceledOnTouchOutside(false);
		mAlertDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		mContext = context;
		mMain = main;
		mClassInfo = classInfo;
		mPosition = position;
		initUI();
		addEventListener();
	}

	private void initUI() {
		Window window = mAlertDialog.getWindow();
		window.setContentView(R.layout.dialog_copy_class);
		mSure_Btn = (TextView) window.findViewById(R.id.sure_btn);
		mCancel_Btn = (TextView) window.findViewById(R.id.cancel_btn);
		mStartDate_Text = (TextView) window.findViewById(R.id.startdate_text);
		mStartTime_Text = (TextView) window.findViewById(R.id.starttime_text);
		mEndTime_Text = (TextView) window.findViewById(R.id.endtime_text);
	}

	/**
	 * Only the date and start-time fields get listeners, so the end time can only change through
	 * the time picker's callback.
	 */
	private void addEventListener() {
		mSure_Btn.setOnClickListener(this);
		mCancel_Btn.setOnClickListener(this);
		mStartDate_Text.setOnClickListener(this);
		mStartTime_Text.setOnClickListener(this);
		showUI();
	}

	private void showUI() {
		mStartDate_Text.setText(mClassInfo.mStartDate);
		mStartTime_Text.setText(mClassInfo.mStartTime);
		mEndTime_Text.setText(mClassInfo.mEndTime);
	}

	/**
	 * The busy flag is reset on every call, but the dismiss runs only once, because mAlertDialog
	 * is nulled after it.
	 */
	public void closeDialog() {
		if (ClassManagerActivity.getInstance() != null) {
			ClassManagerActivity.getInstance().resetBusyFlag();
		}
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
	}

	/**
	 * Seeds the picker with today's date in the fixed GMT+08:00 zone, converting Calendar's
	 * 0-based month to 1-based (January gives "1").
	 */
	private void startDate() {
		Calendar mCalendar = Calendar.getInstance(TimeZone
				.getTimeZone("GMT+08:00"));
		int year = mCalendar.get(Calendar.YEAR);
		int month = mCalendar.get(Calendar.MONTH) + 1;
		int day = mCalendar.get(Calendar.DATE);
		final String[] date = new String[10];
		DateDialog cd = new DateDialog(mContext);
		cd.setDate(String.valueOf(year), String.valueOf(month),
				String.valueOf(day));
		cd.setDateSelectListener(new DateDialog.OnDateSelectListener() {
			@Override
			public void onClick(String year, String month, String day) {
				Toast.makeText(mContext, year + "-" + month + "-" + day,
						Toast.LENGTH_LONG).show();
				StringBuilder mStringBuilder = new StringBuilder();
				// Each picked part loses its last character before being joined with '-', so every
				// part must have at least one character. Only this trimmed form is shown in the
				// field and later used as the start date.
				date[1] = mStringBuilder
						.append(year.substring(0, year.length() - 1))
						.append("-")
						.append(month.substring(0, month.length() - 1))
						.append("-").append(day.substring(0, day.length() - 1))
						.toString();
				date[0] = year + "-" + month + "-" + day;
				mStartDate_Text.setText(date[1]);
			}
		});
	}

	/**
	 * The hour is passed unpadded while the minute is zero-padded to two digits, e.g. 9:05 gives
	 * "9" and "05", and 9:42 gives "9" and "42".
	 */
	private void startTime() {
		Calendar calendar = Calendar.getInstance(TimeZone
				.getTimeZone("GMT+08:00"));
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		String startHour = String.valueOf(hour);
		String startMinute = "";
		if (minute > 9) {
			startMinute = startMinute + minute;
		} else {
			startMinute = "0" + minute;
		}
		new ChangeTimeDialog(mContext, this, startHour, startMinute);
	}

	/**
	 * Callback from ChangeTimeDialog. The text is expected as "start-end": the part before the
	 * first '-' becomes the start time and the part after it becomes the end time, and the double
	 * is ignored.
	 */
	@Override
	public void oneFloatOneString(double oneFloat, String text) {
		String[] times = text.trim().split("-");
		mStartTime_Text.setText(times[0]);
		mEndTime_Text.setText(times[1]);
	}

	/**
	 * Writes into the ClassInfo passed to the constructor, so the caller's object is changed too,
	 * before it goes to CopyClassThread together with mPosition.
	 */
	private void getAllMessage() {
		mClassInfo.mStartDate = mStartDate_Text.getText().toString().trim();
		// End date is the start date moved by mTotalNumber * mClassPeriodId, e.g. 10 and 7 pass 70
		// to DateUtil.addDays.
		mClassInfo.mEndDate = DateUtil.addDays(mStartDate_Text.getText()
				.toString().trim(), (mClassInfo.mTotalNumber)
				* mClassInfo.mClassPeriodId);
		mClassInfo.mStartTime = mStartTime_Text.getText().toString();
		mClassInfo.mEndTime = mEndTime_Text.getText().toString();
		new CopyClassThread(mContext, mClassInfo, mPosition).start();
	}

	/**
	 * Fast repeated taps are dropped through Util.isFastDoubleClick, so a double tap on confirm
	 * does not start two copy threads.
	 */
	@Override
	public void onClick(View v) {
		if (Util.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.startdate_text:
			startDate();
			break;
		case R.id.starttime_text:
			startTime();
			break;
		case R.id.sure_btn:
			getAllMessage();
			closeDialog();
			break;
		case R.id.cancel_btn:
			closeDialog();
			break;
		default:
			break;
		}
	}
}
