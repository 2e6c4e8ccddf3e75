/*
 * Shows the details of one class a teacher manages: its name, start date, time span, lesson count
 * and pricing. It also links to the class's students, timetable, coupons and a share popup.
 * getIntentData reads the class and lesson from the extras, initUI and bindClassInfo look up the
 * views, and bindClassInfo fills them from the class. Sharing runs ShareTask with this activity as
 * its listener, and onShareInfo then opens the popup at the bottom of the screen.
 */
package com.norrorix.education.store.a.classess;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.a.coupon.CouponsActivity;
import com.norrorix.education.store.a.timetable.TimetablesOfClassActivity;
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.thread.share.ShareTask;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.listener.TabPageListener;
import com.norrorix.education.store.view.popup.SharePopup;

// 老师管理的课程的详情页面
public class TeacherClassManagerActivity extends BaseActivity implements View.OnClickListener, TabPageListener {
	/**
	 * Set in getIntentData and cleared in onDestroy. It serves as the Context for navigation,
	 * sharing and price colours.
	 */
	public static TeacherClassManagerActivity instance;
	/**
	 * Built once when the class is initialized, from the simple class name followed by the current
	 * milliseconds, so every screen in the same process sees the same value.
	 */
	public static final String sessionTag = TeacherClassManagerActivity.class.getSimpleName() + System.currentTimeMillis();
	private RelativeLayout rootView, backView;
	private LinearLayout studentView, timetableView, discountView;
	private TextView titleText, nameText, startDateText, timeText, classNumText, auditionText, priceText, unitPriceText,
			oldPriceText, privilegeText;
	private RelativeLayout shareView;
	private LinearLayout privilegeView;
	private ClassInfo classInfo = new ClassInfo();

	private SharePopup popupWindow;

	private LessonInfo lessonInfo = new LessonInfo();

	/**
	 * The extra keys must match the ones getIntentData reads.
	 */
	public static void start(Context context, ClassInfo classInfo, LessonInfo lessonInfo) {
		Intent intent = new Intent(context, TeacherClassManagerActivity.class);
		intent.putExtra("mLessonInfo", lessonInfo);
		intent.putExtra("mClassInfo", classInfo);
		context.startActivity(intent);
		StoreUtils.animateLeftIn(context);
	}

	@Override
	protected int layoutView() {
		return R.layout.activity_teacher_class_details;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads classInfo and instance from getIntentData and the views from initUI, so it must
		// run after both.
		bindClassInfo();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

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
		// Closes any keyboard still open when the screen goes away.
		StoreUtils.hideSoftInput(this);
	}

	@Override
	public void getIntentData() {
		instance = this;
		classInfo = (ClassInfo) getIntent().getSerializableExtra("mClassInfo");
		lessonInfo = (LessonInfo) getIntent().getSerializableExtra("mLessonInfo");
	}

	@Override
	public void initUI() {
		studentView = (LinearLayout) findViewById(R.id.student_view);
		titleText = (TextView) findViewById(R.id.title_text);
		timetableView = (LinearLayout) findViewById(R.id.timetable_view);
		discountView = (LinearLayout) findViewById(R.id.discount_view);
		titleText.setText(R.string.jm_class_details_str);
		rootView = (RelativeLayout) findViewById(R.id.view);
		backView = (RelativeLayout) findViewById(R.id.back_view);
		shareView = (RelativeLayout) findViewById(R.id.share_view);
		shareView.setVisibility(View.VISIBLE);
		nameText = (TextView) findViewById(R.id.name_text);
		startDateText = (TextView) findViewById(R.id.startdate_text);
		timeText = (TextView) findViewById(R.id.time_text);
		classNumText = (TextView) findViewById(R.id.classnum_text);
	}

	@Override
	public void addEventListener() {
		backView.setOnClickListener(this);
		shareView.setOnClickListener(this);
		studentView.setOnClickListener(this);
		timetableView.setOnClickListener(this);
		discountView.setOnClickListener(this);
	}

	/**
	 * Looks up the pricing views itself before filling every field from classInfo.
	 */
	public void bindClassInfo() {
		auditionText = (TextView) findViewById(R.id.audition_text);
		priceText = (TextView) findViewById(R.id.price_text);
		oldPriceText = (TextView) findViewById(R.id.oldprice_text);
		// The old price is drawn struck through so it reads as a crossed-out original.
		oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		oldPriceText.getPaint().setAntiAlias(true);
		unitPriceText = (TextView) findViewById(R.id.unitprice_text);
		privilegeText = (TextView) findViewById(R.id.privilege_text);
		privilegeView = (LinearLayout) findViewById(R.id.privilege_view);
		unitPriceText.setText(classInfo.mUnitPrice + "元/小时");
		// A class with mDemoClass equal to 1 shows the audition badge, a green free price and the
		// struck total, and hides the discount row.
		if (classInfo.mDemoClass == 1) {// 试听
			auditionText.setVisibility(View.VISIBLE);
			privilegeView.setVisibility(View.GONE);
			priceText.setTextColor(ContextCompat.getColor(instance, R.color.color_tv_dark_green));
			priceText.setText("免费");
			oldPriceText.setText("¥" + classInfo.mTotalPrice);
		} else {
			auditionText.setVisibility(View.GONE);
			// A positive discount shows the discount row and the struck total; for example, a
			// discount of 20 shows 减20元. Otherwise the discount row is hidden. In both cases the
			// actual price is shown in red.
			if (Double.valueOf(classInfo.mDiscount) > 0) {
				privilegeView.setVisibility(View.VISIBLE);
				oldPriceText.setText("¥" + classInfo.mTotalPrice);
				privilegeText.setText("减" + classInfo.mDiscount + "元");
			} else { // 原价
				privilegeView.setVisibility(View.GONE);
			}
			priceText.setTextColor(ContextCompat.getColor(instance, R.color.color_tv_red));
			priceText.setText("¥" + classInfo.mActualPrice);
		}
		nameText.setText(classInfo.mClassName);
		startDateText.setText(classInfo.mStartDateShow);
		classNumText.setText("共" + classInfo.mTotalNumber + "课");
		timeText.setText(classInfo.mStartTime + "-" + classInfo.mEndTime);
	}

	@Override
	public void onClick(View v) {
		// Taps that come too close together are ignored.
		if (StoreUtils.isFastDoubleClick())
			return;
		switch (v.getId()) {
			case R.id.back_view:// 返回
				onBackPressed();
				break;
			case R.id.student_view://跳转至学员列表
				StudentListActivity.start(instance, classInfo);
				break;
			case R.id.timetable_view://跳转至课表
				TimetablesOfClassActivity.start(instance, classInfo, lessonInfo, 1);
				break;
			case R.id.discount_view://跳转至优惠券
				// Passes mRid, mLessonId and mClassId to the coupon screen as strings.
				CouponsActivity.start(instance, 1, String.valueOf(classInfo.mRid), String.valueOf(classInfo.mLessonId), String.valueOf(classInfo.mClassId));
				break;
			case R.id.share_view:
				// This activity is passed as the TabPageListener, whose onShareInfo opens the
				// share popup.
				new ShareTask(instance, this, String.valueOf(classInfo.mRid), String.valueOf(classInfo.mLessonId),
						String.valueOf(classInfo.mClassId)).execute();
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		StoreUtils.finishWithRightTransition(this);
	}

	/**
	 * Builds the popup from the class name, the share detail, the invite link and the lesson's
	 * face image, then shows it at the bottom of rootView.
	 */
	@Override
	public void onShareInfo(String classWord, String classDetail, String inviteUrl, String wxShareUrl) {
		popupWindow = new SharePopup(instance, classInfo.mClassName, classDetail, inviteUrl, lessonInfo.mFaceImgPath);
		popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
	}
}
