/*
 * Hosts a two-tab student timetable screen: a ViewPager holds a message fragment at page 0 and a
 * content fragment at page 1, with an underline view beneath the two tab labels. Tapping a label
 * switches page, and onPageSelected recolours the labels. The three page-change callbacks share
 * currentPage, lastOffsetX, currentOffsetX and isScrolling. While a finger drags, onPageScrolled
 * moves the underline through zero-length animations; once the pager settles, tracking stops and
 * the underline snaps to its tab.
 */
package com.norrorix.education.store.a.timetable;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.adapter.fragment.FragmentListAdapter;
import com.norrorix.education.store.fragment.timetable.StudentContentFragment;
import com.norrorix.education.store.fragment.timetable.StudentMessageFragment;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.listener.SignupCallback;

import java.util.ArrayList;

public class TimetablesStudentActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, SignupCallback {

	public static TimetablesStudentActivity instance = null;
	// 动画View
	private View underlineView;
	private TextView titleText;
	private ViewPager viewPager;
	private TranslateAnimation slideAnimation;
	private Point indicatorSize = new Point(0, 0);

	// Fragment相关
	private TextView contentText;
	private TextView messageText;
	private RelativeLayout closeView;
	private StudentMessageFragment messageFragment;
	private StudentContentFragment contentFragment;

	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Half the screen width, which is one tab's share. Tab n's underline is translated by
	 * n*pageWidth, e.g. 540px on a 1080px-wide screen puts tab 1 at 540.
	 */
	private int pageWidth;
	/**
	 * True while the pager settles after release; onPageScrolled stops moving the underline then.
	 */
	private boolean isScrolling = false;
	/**
	 * Underline translations in pixels: lastOffsetX is where the last animation ended, and
	 * currentOffsetX is where the underline should be now.
	 */
	private int lastOffsetX, currentOffsetX;
	private int currentPage = 0;

	/**
	 * Opens with the enter-from-top animation; onBackPressed leaves with the matching bottom
	 * transition.
	 */
	public static void start(Context context) {
		context.startActivity(new Intent(context, TimetablesStudentActivity.class));
		StoreUtils.animateTopIn(context);
	}

	@Override
	protected int layoutView() {
		return R.layout.activity_teacher_timetables;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setupViewPager uses viewPager, so initUI must already have found it before this runs.
		setupFragments();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState,outPersistentState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void getIntentData() {
		instance = this;
		indicatorSize.set(StoreUtils.dpToPx(this, 60), StoreUtils.dpToPx(this, 30));
		pageWidth = StoreUtils.getScreenWidth(this) / 2;
		// Camera and microphone access are requested together, under request code 1, when
		// hasPermission reports them as not granted.
		if (!hasPermission(Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO)) {
			requestPermission(1, Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO);
		}
	}

	@Override
	public void initUI() {
		closeView = (RelativeLayout) findViewById(R.id.close_view);
		titleText = (TextView) findViewById(R.id.title_text);
		underlineView = findViewById(R.id.underline_view);
		titleText.setText(R.string.jm_study_timetables_str);

		viewPager = (ViewPager) findViewById(R.id.view_pager);
		messageText = (TextView) findViewById(R.id.message_text);
		contentText = (TextView) findViewById(R.id.content_text);
		layoutUnderline();
	}

	@Override
	public void addEventListener() {
		viewPager.addOnPageChangeListener(this);
		contentText.setOnClickListener(this);
		messageText.setOnClickListener(this);
		closeView.setOnClickListener(this);
	}

	/**
	 * Sizes the underline to one tab's width less 20dp and shifts it 10dp in, centring it under
	 * the first tab; the translations add n*pageWidth on top of this. E.g. with pageWidth 540px at
	 * 3x density, it is 480px wide with a 30px margin.
	 */
	private void layoutUnderline() {
		RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) underlineView.getLayoutParams();
		layoutParam.width = pageWidth - StoreUtils.dpToPx(this, 20);
		layoutParam.leftMargin = StoreUtils.dpToPx(this, 10);
		underlineView.setLayoutParams(layoutParam);
	}

	private void addFragments() {
		// One empty Bundle is shared as the arguments of both fragments.
		Bundle bundle = new Bundle();
		messageFragment = new StudentMessageFragment();
		messageFragment.setArguments(bundle);
		fragments.add(messageFragment);
		contentFragment = new StudentContentFragment();
		contentFragment.setArguments(bundle);
		fragments.add(contentFragment);
		setupViewPager();
	}

	/**
	 * If building fails, it is tried once more; a second failure propagates out.
	 */
	public void setupFragments() {
		try {
			addFragments();
		} catch (Exception e) {
			addFragments();
		}
	}

	private void setupViewPager() {
		viewPager.setAdapter(new FragmentListAdapter(fragments, getSupportFragmentManager()));
		// Opens on currentPage, which is 0 by default, the message tab.
		viewPager.setCurrentItem(currentPage);
	}

	@Override
	public void onClick(View v) {
		// Taps in quick succession are dropped. The labels go to pages 0 and 1, and the close area
		// leaves the screen.
		if (!StoreUtils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.message_text:
				viewPager.setCurrentItem(0);
				break;
			case R.id.content_text:
				viewPager.setCurrentItem(1);
				break;
			case R.id.close_view:
				onBackPressed();
				break;
			}
		}
	}

	@Override
	public void onTabReselected() {

	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Dragging turns underline tracking on. Settling turns it off and resets lastOffsetX to
		// the current tab, and if the pager is going back to the same page, the underline returns
		// there over 1ms. A change of page is drawn by onPageSelected instead.
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			isScrolling = false;
		} else if (state == ViewPager.SCROLL_STATE_SETTLING) {
			isScrolling = true;
			lastOffsetX = currentPage * pageWidth;
			if (viewPager.getCurrentItem() == currentPage) {
				underlineView.clearAnimation();
				slideAnimation = new TranslateAnimation(currentOffsetX, currentPage * pageWidth, 0, 0);
				slideAnimation.setFillAfter(true);
				slideAnimation.setDuration(1);
				underlineView.startAnimation(slideAnimation);
				currentOffsetX = currentPage * pageWidth;
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Dragging toward the next page adds the fraction, e.g. page 0 at offset 0.5 with
		// pageWidth 540 gives 270. Dragging back to the previous page subtracts the rest, e.g.
		// page 1 at offset 0.25 gives 540 - (int)(540*0.75) = 135. The zero-length animation with
		// fillAfter simply moves the underline there.
		if (!isScrolling) {
			if (currentPage == position) {
				currentOffsetX = currentPage * pageWidth + (int) (pageWidth * positionOffset);
			}
			if (currentPage == (position + 1)) {
				currentOffsetX = currentPage * pageWidth - (int) (pageWidth * (1 - positionOffset));
			}
			slideAnimation = new TranslateAnimation(lastOffsetX, currentOffsetX, 0, 0);
			slideAnimation.setFillAfter(true);
			slideAnimation.setDuration(0);
			underlineView.startAnimation(slideAnimation);
			lastOffsetX = currentOffsetX;
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Jumps the underline from wherever it is to the new tab and makes that the starting point
		// for the next drag.
		slideAnimation = new TranslateAnimation(currentOffsetX, pageWidth * position, 0, 0);
		lastOffsetX = pageWidth * position;
		currentPage = position;
		slideAnimation.setFillAfter(true);
		slideAnimation.setDuration(0);
		underlineView.startAnimation(slideAnimation);
		currentPage = position;
		// Both labels are reset first, then only the selected one turns white; any position other
		// than 0 or 1 leaves both in the normal colour.
		messageText.setTextColor(ContextCompat.getColor(this, R.color.color_tv_normal));
		contentText.setTextColor(ContextCompat.getColor(this, R.color.color_tv_normal));
		if (position == 0) {
			messageText.setTextColor(ContextCompat.getColor(this, R.color.color_white));
		} else if (position == 1) {
			contentText.setTextColor(ContextCompat.getColor(this, R.color.color_white));
		}
	}

	@Override
	public void onBackPressed() {
		StoreUtils.finishWithBottomTransition(this);
	}

}
