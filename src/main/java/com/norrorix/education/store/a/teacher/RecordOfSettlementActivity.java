/*
 * Shows two ClassHistoryFragment pages in a ViewPager, each given the intent's rid, with
 * "mClassFinish" 1 at index 0 and 2 at index 1, under two tab labels and a sliding underline. The
 * page-change callbacks share currentPage, currentX, lastX and scrolling to move the underline
 * with zero- or one-millisecond TranslateAnimations with fill-after. While a finger drags, it
 * follows the scroll offset; on release it snaps back if the page did not change; on selection it
 * jumps under the new tab and the tab colours switch. Each tab is half the screen wide, so the
 * underline moves by pageWidth per page.
 */
package com.norrorix.education.store.a.teacher;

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
import com.norrorix.education.store.fragment.classhistory.ClassHistoryFragment;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.AccountSaveListener;

import java.util.ArrayList;

public class RecordOfSettlementActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
		View.OnClickListener,
		AccountSaveListener {

	public static RecordOfSettlementActivity instance;
	private ViewPager viewPager;
	private TextView titleText, endText,goingText;
	private RelativeLayout backView;
	private View underlineView;
	private TranslateAnimation slideAnimation;
	private Point indicatorSize = new Point(0, 0);
	private ArrayList<Fragment> fragments = new ArrayList<>();
	private ClassHistoryFragment finishedFragment,unfinishedFragment;
	/**
	 * pageWidth is half the screen width; currentX is where the underline is during a drag, and
	 * lastX is where the next translation starts.
	 */
	private int pageWidth, currentX, lastX;
	/**
	 * True once the finger is released, so onPageScrolled stops following the offset while the
	 * pager settles.
	 */
	private boolean scrolling = false;

	private String rid = "";

	/**
	 * The rid extra "mRid" is passed on unchanged to both fragments.
	 */
	public static void start(Context context, String rid) {
		Intent intent = new Intent(context, RecordOfSettlementActivity.class);
		intent.putExtra("mRid", rid);
		context.startActivity(intent);
		StoreUtils.animateTopIn(context);
	}

	public RecordOfSettlementActivity() {
	}

	@Override
	protected int layoutView() {
		return R.layout.activity_record_of_settlement;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initFragments uses viewPager, so initUI must already have run by this point.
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
		rid = getIntent().getStringExtra("mRid");
		indicatorSize.set(StoreUtils.dpToPx(this, 60.0F), StoreUtils.dpToPx(this, 30.0F));
		// For example, a 1080-pixel-wide screen gives a pageWidth of 540.
		pageWidth = StoreUtils.getScreenWidth(this) / 2;
	}

	@Override
	public void initUI() {
		goingText  = (TextView) findViewById(R.id.going_text);
		endText = (TextView) findViewById(R.id.end_text);
		backView = (RelativeLayout) findViewById(R.id.back_view);

		titleText = (TextView) findViewById(R.id.title_text);
		underlineView = findViewById(R.id.underline_view);
		titleText.setText(R.string.jm_history_settlement_str);

		viewPager = (ViewPager) findViewById(R.id.view_pager);
		initUnderline();

	}

	private void initUnderline() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) underlineView.getLayoutParams();
		// The underline is pageWidth minus 20dp wide, with a 10dp left margin, so it is centred in
		// its half with 10dp on each side.
		params.width = pageWidth - StoreUtils.dpToPx(this, 20.0F);
		params.leftMargin = StoreUtils.dpToPx(this, 10.0F);
		underlineView.setLayoutParams(params);
	}

	@Override
	public void addEventListener() {
		viewPager.addOnPageChangeListener(this);
		endText.setOnClickListener(this);
		goingText.setOnClickListener(this);
		backView.setOnClickListener(this);
	}

	/**
	 * 初始化FragMent
	 */
	private void initFragments() {

		// The fragment at index 0 gets mClassFinish 1, the one at index 1 gets 2; the order of the
		// adds fixes the tab indexes used in onClick and onPageSelected.
		Bundle bundle = new Bundle();
		bundle.putString("mRid",rid);
		bundle.putInt("mClassFinish",1);
		finishedFragment = new ClassHistoryFragment();
		finishedFragment.setArguments(bundle);
		fragments.add(finishedFragment);

		Bundle bundle2 = new Bundle();
		bundle2.putString("mRid",rid);
		bundle2.putInt("mClassFinish",2);
		unfinishedFragment = new ClassHistoryFragment();
		unfinishedFragment.setArguments(bundle2);
		fragments.add(unfinishedFragment);

		setupViewPager();
	}
	
	public void setupFragments() 
	{
		try 
		{
			initFragments();
		} 
		catch (Exception e) 
		{
			initFragments();
		}
	}

	private void setupViewPager() {
		viewPager.setAdapter(new FragmentListAdapter(fragments, getSupportFragmentManager()));
		viewPager.setCurrentItem(currentPage);
	}

	/**
	 * Index of the last selected page; it starts at 0 and is updated only in onPageSelected.
	 */
	private int currentPage = 0;

	@Override
	public void onClick(View v) {
		if (StoreUtils.isFastDoubleClick())
			return;
		switch (v.getId()) {
		// going_text selects index 1 (mClassFinish 2) and end_text selects index 0; the
		// page-change callbacks then move the underline and recolour the tabs.
		case R.id.going_text:
			viewPager.setCurrentItem(1);
			break;
		case R.id.end_text:
			viewPager.setCurrentItem(0);
			break;
		case R.id.back_view:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onAccountSaved() {

	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// A new drag clears scrolling so onPageScrolled tracks the finger again.
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			scrolling = false;
		} else if (state == ViewPager.SCROLL_STATE_SETTLING) {
			scrolling = true;
			// 该方法在松开手指时开始执行，将下划线移动到当前位置
			lastX = currentPage * pageWidth;
			// If the release leaves the same page selected, onPageSelected will not fire, so the
			// underline snaps back here to currentPage * pageWidth.
			if (viewPager.getCurrentItem() == currentPage) {
				underlineView.clearAnimation();
				slideAnimation = new TranslateAnimation(currentX,
						currentPage * pageWidth, 0, 0);
				slideAnimation.setFillAfter(true);
				slideAnimation.setDuration(1);
				underlineView.startAnimation(slideAnimation);
				currentX = currentPage * pageWidth;// 设置当前坐标
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// For example, with pageWidth 540, currentPage 0, position 0 and an offset of 0.5,
		// currentX = 0 + 270 = 270.
		if (!scrolling) {
			// 随着滑动改变值，实现动画效果
			if (currentPage == position)// 向左滑动,position代表当前滑动前的position
				currentX = pageWidth * currentPage
						+ (int) (pageWidth * positionOffset);
			// For example, with currentPage 1, position 0 and an offset of 0.75, currentX = 540 -
			// (int)(540 * 0.25) = 405.
			if (currentPage == position + 1)// 向右滑动
				currentX = pageWidth * currentPage
						- (int) ((pageWidth) * (1 - positionOffset));
			// Each frame translates from the previous position to the new one at once, so the
			// underline tracks the drag.
			slideAnimation = new TranslateAnimation(lastX, currentX, 0, 0);
			slideAnimation.setFillAfter(true);
			slideAnimation.setDuration(0);
			underlineView.startAnimation(slideAnimation);
			lastX = currentX;// 执行完动画，即当前坐标就是上一次原始坐标
		}
	}

	@Override
	public void onPageSelected(int position) {
		// 该方法在滑动后执行
		slideAnimation = new TranslateAnimation(currentX, pageWidth * position,
				0, 0);
		// lastX is set to the target so the next drag starts from the selected tab.
		lastX = pageWidth * position;
		currentPage = position;
		slideAnimation.setFillAfter(true);
		slideAnimation.setDuration(0);
		underlineView.startAnimation(slideAnimation);
		currentPage = position;// 执行完动画，即当前页就是最新选的page

		// Both labels are reset to the normal colour first, then only the selected one turns
		// white.
		goingText.setTextColor(ContextCompat.getColor(this,R.color.color_tv_normal));
		endText.setTextColor(ContextCompat.getColor(this,R.color.color_tv_normal));
		if(position==0){
			endText.setTextColor(ContextCompat.getColor(this,R.color.color_white));
		}else if(position == 1){
			goingText.setTextColor(ContextCompat.getColor(this,R.color.color_white));
		}
	}

	@Override
	public void onBackPressed() {
		StoreUtils.finishWithRightTransition(this);
	}

}
