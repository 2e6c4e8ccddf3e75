/*
 * Shows a school's coupons on two swipeable pages under a two-tab bar: the first page is a
 * CouponFragment built with the flag true, the second with false. A sliding underline follows the
 * pager. Its position is kept as a pixel x-offset, with each tab half the screen wide. The drag,
 * settle and select callbacks share currentOffset, lastOffset, currentIndex and isSettling to move
 * it. The static instance lets the create screen reach this live screen and reload its first page
 * after a save.
 */
package com.norrorix.education.store.a.coupon;

import android.content.Context;
import android.content.Intent;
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
import com.norrorix.education.store.fragment.coupon.CouponFragment;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.AccountSaveListener;

import java.util.ArrayList;

public class CouponsActivity extends BaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener,AccountSaveListener{

	/**
	 * Set in getIntentData and cleared in onDestroy, so it is null whenever no coupon screen is
	 * alive.
	 */
	public static CouponsActivity instance;
	public static CouponsActivity getInstance(){
		return instance;
	}

	private TextView titleText,bottomView;
	private ViewPager viewPager;
	private TextView nowText,passText;
	private View underlineView;

	/**
	 * currentOffset is the underline's current x translation in pixels, and lastOffset is where
	 * the next animation starts. At rest both equal currentIndex * halfScreenWidth, for example
	 * 540 for tab 1 on a 1080px-wide screen.
	 */
	private int currentOffset,lastOffset;
	private int halfScreenWidth;
	private RelativeLayout backView;
	private ArrayList<Fragment> fragments=new ArrayList<Fragment>();
	public CouponFragment nowFragment,passFragment;
	private TranslateAnimation translateAnimation;
	/**
	 * True from SETTLING until the next DRAGGING; while true, onPageScrolled ignores scroll
	 * frames.
	 */
	private boolean isSettling=false;

	private String schoolId="",lessonId="",classId="";
	/**
	 * Page the underline belongs to; it starts at 0, so the first page is selected when the pager
	 * is set up.
	 */
	private int fromType,currentIndex=0;

	/**
	 * The extra keys here must match the ones read back in getIntentData.
	 */
	public static void start(Context context, int fromType,String schoolId,String lessonId,String classId) {
		Intent intent = new Intent(context, CouponsActivity.class);
		intent.putExtra("mSchoolId",schoolId);
		intent.putExtra("mLessonId", lessonId);
		intent.putExtra("mClassId", classId);
		intent.putExtra("mFromType", fromType);
		context.startActivity(intent);
		StoreUtils.animateLeftIn(context);
	}

	@Override
	protected int layoutView(){
		return R.layout.activity_school_coupons;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initFragments();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		instance=null;
	}

	@Override
	protected void onResume(){
		super.onResume();
	}

	@Override
	public void getIntentData() {
		instance=this;
		// Each of the two tabs spans half the screen, and layoutUnderline and all the underline
		// offset math use this value.
		halfScreenWidth=StoreUtils.getScreenWidth(this)/2;
		Intent intent=getIntent();
		this.schoolId=intent.getStringExtra("mSchoolId");
		this.lessonId=intent.getStringExtra("mLessonId");
		this.classId=intent.getStringExtra("mClassId");
		this.fromType=intent.getIntExtra("mFromType", 0);
	}

	@Override
	public void initUI() {
		backView=(RelativeLayout)findViewById(R.id.back_view);
		titleText=(TextView)findViewById(R.id.title_text);
		underlineView=findViewById(R.id.underline_view);
		titleText.setText(R.string.jm_coupon_str);

		viewPager=(ViewPager)findViewById(R.id.view_pager);

		nowText=(TextView)findViewById(R.id.now_text);
		passText=(TextView)findViewById(R.id.pass_text);

		bottomView=(TextView)findViewById(R.id.bottom_view);

		layoutUnderline();
	}

	// centers the underline under the first tab
	private void layoutUnderline(){
		RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)underlineView.getLayoutParams();
		layoutParams.width=StoreUtils.dpToPx(this, 60.0F);
		// With 60dp at density 3 on a 1080px screen, the width is 180 and the margin is (540 -
		// 180) / 2 = 180.
		layoutParams.leftMargin=(halfScreenWidth-layoutParams.width)/2;
		underlineView.setLayoutParams(layoutParams);
	}

	@Override
	public void addEventListener() {
		viewPager.addOnPageChangeListener(this);

		passText.setOnClickListener(this);
		nowText.setOnClickListener(this);

		backView.setOnClickListener(this);
		bottomView.setOnClickListener(this);
	}

	private void loadFragments(){
		// Their order in the list is the page index that onClick and onPageSelected use: 0 for the
		// true fragment, 1 for the false one.
		nowFragment=CouponFragment.newInstance(schoolId, lessonId, classId, fromType, true);
		fragments.add(nowFragment);

		passFragment=CouponFragment.newInstance(schoolId, lessonId, classId, fromType, false);
		fragments.add(passFragment);

		setupViewPager();
	}

	/**
	 * Needs viewPager to be set already, since setupViewPager attaches the adapter to it.
	 */
	public void initFragments() {
		try {
			loadFragments();
		} catch (Exception e) {
			// one retry after a failed first attempt
			loadFragments();
		}
	}

	private void setupViewPager() {
		viewPager.setAdapter(new FragmentListAdapter(fragments,getSupportFragmentManager()));
		viewPager.setCurrentItem(currentIndex);
	}

	@Override
	public void onClick(View v) {
		// A rapid second tap is dropped, so the create screen cannot be opened twice.
		if(!StoreUtils.isFastDoubleClick()){
			switch(v.getId()){
				case R.id.back_view:
					onBackPressed();
					break;
				case R.id.bottom_view:
					// Passes the same ids and from-type on, so the new coupon is created for the
					// same target.
					CreateCouponsActivity.start(instance, fromType, schoolId, lessonId, classId);
					break;
				case R.id.pass_text:
					viewPager.setCurrentItem(1);
					break;
				case R.id.now_text:
					viewPager.setCurrentItem(0);
					break;
			}
		}
	}

	@Override
	public void onAccountSaved() {
		
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		// A new drag clears isSettling so onPageScrolled follows the finger again.
		if(state==ViewPager.SCROLL_STATE_DRAGGING){
			isSettling=false;
		}else if(state==ViewPager.SCROLL_STATE_SETTLING){
			isSettling=true;
			lastOffset=currentIndex*halfScreenWidth;
			// If the pager settles back on the same page, the underline snaps to that tab's rest
			// position. A page change is handled by onPageSelected instead.
			if (viewPager.getCurrentItem() == currentIndex) {
				underlineView.clearAnimation();
				translateAnimation = new TranslateAnimation(currentOffset,currentIndex * halfScreenWidth, 0, 0);
				translateAnimation.setFillAfter(true);
				translateAnimation.setDuration(1);
				underlineView.startAnimation(translateAnimation);
				currentOffset = currentIndex * halfScreenWidth;
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
		if (!isSettling) {
			// moves the underline along with the swipe
			if(currentIndex==position){
				// Dragging forward from the current page: with currentIndex 0, positionOffset 0.5
				// and a half-width of 540, the offset is 270.
				currentOffset = currentIndex * halfScreenWidth + (int) (halfScreenWidth * positionOffset);
			}
			if(currentIndex==position+1){
				// Dragging back toward the previous page: with currentIndex 1, position 0 and
				// positionOffset 0.75, the offset is 540 - 135 = 405.
				currentOffset = currentIndex * halfScreenWidth - (int) (halfScreenWidth * (1 - positionOffset));
			}
			// A zero-length animation with fillAfter just moves the underline. Storing lastOffset
			// makes the next frame start from here.
			translateAnimation = new TranslateAnimation(lastOffset,currentOffset, 0, 0);
			translateAnimation.setFillAfter(true);
			translateAnimation.setDuration(0);
			underlineView.startAnimation(translateAnimation);
			lastOffset = currentOffset;
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Moves the underline to the selected tab's rest position. Setting lastOffset to that spot
		// makes later scroll frames start from it.
		translateAnimation = new TranslateAnimation(currentOffset,halfScreenWidth * position, 0, 0);
		lastOffset = halfScreenWidth * position;
		currentIndex = position;
		translateAnimation.setFillAfter(true);
		translateAnimation.setDuration(0);
		underlineView.startAnimation(translateAnimation);

		currentIndex = position;
		// Both tabs are reset to the normal colour first, so only the selected one ends up blue.
		nowText.setTextColor(ContextCompat.getColor(this,R.color.color_tv_normal));
		passText.setTextColor(ContextCompat.getColor(this,R.color.color_tv_normal));
		if(position==0){
			nowText.setTextColor(ContextCompat.getColor(this,R.color.color_tv_blue));
		}else if(position==1){
			passText.setTextColor(ContextCompat.getColor(this,R.color.color_tv_blue));
		}
	}

	@Override
	public void onBackPressed() {
		StoreUtils.finishWithRightTransition(this);
	}
}
