/*
 * Hosts the teacher's two-tab timetable screen: a ViewPager holds a message fragment at page 0 and
 * a content fragment at page 1, and both receive the rid string passed to start(). Tapping a tab
 * label switches page. The page-change callbacks share currentPage, lastOffsetX, currentOffsetX
 * and isScrolling: they slide the underline with the finger while dragging and snap it to the
 * selected tab once the pager settles.
 */
package com.norrorix.education.store.a.timetable;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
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
import com.norrorix.education.store.fragment.timetable.TeacherContentFragment;
import com.norrorix.education.store.fragment.timetable.TeacherMessageFragment;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.listener.SignupCallback;

import java.util.ArrayList;

public class TimetablesTeacherActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
		SignupCallback {

	public static TimetablesTeacherActivity instance = null;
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
	private TeacherMessageFragment messageFragment;
	private TeacherContentFragment contentFragment;

	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private int pageWidth;
	private boolean isScrolling = false;
	private int lastOffsetX, currentOffsetX;
	private int currentPage = 0;
	/**
	 * Rid from the launch intent, forwarded to both fragments under mRid. It is empty until
	 * getIntentData runs, and null if the intent lacks the extra.
	 */
	private String midId = "";

	/**
	 * The value is stored under mRid, the key that getIntentData reads and addFragments forwards.
	 */
	public static void start(Context context, String midId) {
		Intent intent = new Intent(context, TimetablesTeacherActivity.class);
		intent.putExtra("mRid", midId);
		context.startActivity(intent);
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
	public void getIntentData() {
		instance = this;
		midId = getIntent().getStringExtra("mRid");
		indicatorSize.set(StoreUtils.dpToPx(this, 60), StoreUtils.dpToPx(this, 30));
		// Each of the two tabs takes half the screen width; tab n's underline is translated by
		// n*pageWidth.
		pageWidth = StoreUtils.getScreenWidth(this) / 2;
	}

	@Override
	public void initUI() {
		closeView = (RelativeLayout) findViewById(R.id.close_view);
		titleText = (TextView) findViewById(R.id.title_text);
		underlineView = findViewById(R.id.underline_view);
		titleText.setText(R.string.jm_teach_timetables_str);

		viewPager = (ViewPager) findViewById(R.id.view_pager);
		messageText = (TextView) findViewById(R.id.message_text);
		contentText = (TextView) findViewById(R.id.content_text);
		layoutUnderline();
	}

	/**
	 * Sizes the underline to one tab's width less 20dp and shifts it 10dp in, centring it under
	 * the first tab. E.g. with pageWidth 360px at 2x density, it is 320px wide with a 20px margin.
	 */
	private void layoutUnderline() {
		RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) underlineView.getLayoutParams();
		layoutParam.width = pageWidth - StoreUtils.dpToPx(this, 20);
		layoutParam.leftMargin = StoreUtils.dpToPx(this, 10);
		underlineView.setLayoutParams(layoutParam);
	}

	@Override
	public void addEventListener() {
		viewPager.addOnPageChangeListener(this);
		contentText.setOnClickListener(this);
		messageText.setOnClickListener(this);
		closeView.setOnClickListener(this);
	}

	private void addFragments() {
		// One Bundle carrying mRid is shared as the arguments of both fragments.
		Bundle bundle = new Bundle();
		bundle.putString("mRid", midId);
		messageFragment = new TeacherMessageFragment();
		messageFragment.setArguments(bundle);
		fragments.add(messageFragment);
		contentFragment = new TeacherContentFragment();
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
		// Dragging turns underline tracking on. Settling turns it off, and if the pager is going
		// back to the same page, the underline returns to currentPage*pageWidth over 1ms; a change
		// of page is drawn by onPageSelected.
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
		// With pageWidth 360, page 0 at offset 0.25 gives 0 + 90 = 90. Dragging back from page 1
		// (position 0) at offset 0.5 gives 360 - 180 = 180. The zero-length animation moves the
		// underline from lastOffsetX to that point.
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
		// Jumps the underline to the new tab and makes that the starting point for the next drag.
		slideAnimation = new TranslateAnimation(currentOffsetX, pageWidth * position, 0, 0);
		lastOffsetX = pageWidth * position;
		currentPage = position;
		slideAnimation.setFillAfter(true);
		slideAnimation.setDuration(0);
		underlineView.startAnimation(slideAnimation);
		currentPage = position;
		// Both labels are reset first, then only the selected one turns white.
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
		// Leaves with the bottom transition, matching the enter-from-top animation used by
		// start().
		StoreUtils.finishWithBottomTransition(this);
	}

}
