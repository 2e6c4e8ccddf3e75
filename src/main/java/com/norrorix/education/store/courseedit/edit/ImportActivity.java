/*
 * Hosts a two-tab pager for importing material into a lesson: the first tab is a PdfWareFragment
 * and the second a MyWareFragment, and both get the LessonInfo passed to start. Tapping a tab
 * title or swiping changes the page, and onPageSelected then recolors the titles and moves a thin
 * indicator line under the selected one. The indicator is sized after the first layout pass, which
 * also sets indicatorStep, the distance it moves per page. While the first tab is showing, the
 * back key goes to that fragment instead of closing the screen.
 */
package com.norrorix.education.store.courseedit.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.courseedit.border.MyWareFragment;
import com.norrorix.education.store.courseedit.border.PdfWareFragment;
import com.norrorix.education.store.courseedit.util.CommonUtils;
import com.norrorix.education.store.utils.StoreUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 导入素材界面
 */
public class ImportActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	/**
	 * Set in getIntentData and cleared in onDestroy, so it is null outside that span.
	 */
	public static ImportActivity instance;

	private ImageView backImage;
	private ViewPager viewPager;
	private TextView firstText;
	private TextView secondText;

	private View topLine;
	/**
	 * Pixels the indicator moves per page, the first tab's width plus 30 dp; it stays zero until
	 * the layout callback in initIndicator has run.
	 */
	private int indicatorStep;

	/**
	 * Index of the selected page; together with lastOffset it is the start point of the next
	 * indicator move, and onPageSelected updates both after each move.
	 */
	private int currentPosition;
	private int lastOffset;

	private TranslateAnimation indicatorAnimation;

	private ArrayList<Fragment> fragments = new ArrayList<>();
	private String[] tabNames = new String[] { "FIRST", "SECOND" };

	private PdfWareFragment firstFragment;
	private MyWareFragment secondFragment;

	private LessonInfo lessonInfo = new LessonInfo();

	/**
	 * Stores the lesson under the same "mLessonInfo" key that getIntentData reads back, then plays
	 * the left-in transition.
	 */
	public static void start(Context context, LessonInfo lessonInfo) {
		Intent intent = new Intent(context, ImportActivity.class);
		intent.putExtra("mLessonInfo", lessonInfo);
		context.startActivity(intent);
		StoreUtils.animateLeftIn(context);
	}

	@Override
	protected int layoutView() {
		return R.layout.activity_import;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initFragments reads viewPager and lessonInfo, so both must already be set when it runs.
		initFragments();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@Override
	public void getIntentData() {
		instance = this;
		lessonInfo = (LessonInfo) getIntent().getSerializableExtra("mLessonInfo");
	}

	@Override
	public void initUI() {
		backImage = (ImageView) this.findViewById(R.id.img_back);

		firstText = (TextView) this.findViewById(R.id.firsttext);
		secondText = (TextView) this.findViewById(R.id.secondtext);

		topLine = this.findViewById(R.id.topline_view);

		viewPager = (ViewPager) this.findViewById(R.id.vp_import);
		initIndicator();
	}

	@Override
	public void addEventListener() {
		backImage.setOnClickListener(this);
		viewPager.addOnPageChangeListener(this);

		firstText.setOnClickListener(this);
		secondText.setOnClickListener(this);
	}

	/**
	 * 初始化引导线
	 */
	private void initIndicator() {
		// Tab widths are zero until layout has run, so the indicator is sized in a layout
		// callback, once: setting the line's params asks for another layout pass.
		firstText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) topLine.getLayoutParams();
				float width = firstText.getPaint().measureText(
						(String) firstText.getText());
				mLayoutParams.width = (int) (width);
				mLayoutParams.height = CommonUtils.dpToPx(ImportActivity.this, 3);
				// Centers the line under the text: a 200 px tab holding 80 px of text gives an 80
				// px line with a 60 px left margin.
				int lineDetail = firstText.getWidth() - (int) width;
				mLayoutParams.leftMargin = lineDetail / 2;
				topLine.setLayoutParams(mLayoutParams);

				indicatorStep = firstText.getWidth()
						+ CommonUtils.dpToPx(ImportActivity.this, 30);
				firstText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
	}

	/**
	 * 初始化Fragment
	 */
	private void initFragments() {

		// After a recreation the fragment manager already holds the restored pages, and they are
		// reused in order so the pager does not attach duplicates. If a lookup fails for any
		// reason, such as a short list or a fragment of another type, a fresh fragment with the
		// lesson arguments is made instead.
		List<Fragment> temp = getSupportFragmentManager().getFragments();
		Bundle bundle = new Bundle();
		bundle.putSerializable("mLessonInfo", lessonInfo);
		try {
			firstFragment = (PdfWareFragment) temp.get(0);
		} catch (Exception e) {
			firstFragment = new PdfWareFragment();
			firstFragment.setArguments(bundle);
		}
		try {
			secondFragment = (MyWareFragment) temp.get(1);
		} catch (Exception e) {
			secondFragment = new MyWareFragment();
			secondFragment.setArguments(bundle);
		}

		fragments.add(firstFragment);
		fragments.add(secondFragment);

		FragmentAdapter mFragmentAdapter = new FragmentAdapter(
				getSupportFragmentManager());
		viewPager.setAdapter(mFragmentAdapter);
		viewPager.setCurrentItem(0);// 切换到第一个页签
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int position, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Page indices map straight onto this array, so the pager must not have more than two
		// pages.
		TextView[] titles = { firstText, secondText };
		titles[currentPosition].setTextColor(getResources().getColor(R.color.black));
		titles[position].setTextColor(getResources().getColor(R.color.blue));
		// Moves from the previous offset to step × position, for example from 0 to 260 px when
		// going to page 1. Zero duration with fill-after makes it a jump that stays in place.
		indicatorAnimation = new TranslateAnimation(lastOffset, indicatorStep * position, 0, 0);
		lastOffset = indicatorStep * position;
		currentPosition = position;
		indicatorAnimation.setFillAfter(true);
		indicatorAnimation.setDuration(0);
		topLine.startAnimation(indicatorAnimation);
	}

	/**
	 * Serves the fixed fragments list, so the same two instances are the pages for the activity's
	 * whole life.
	 */
	private class FragmentAdapter extends FragmentPagerAdapter {

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_back:
			onBackPressed();
			break;
		// Tab titles switch pages through the pager, so onPageSelected still does the recoloring
		// and moves the indicator.
		case R.id.firsttext:
			viewPager.setCurrentItem(0);// 切换到第一个页签
			break;
		case R.id.secondtext:
			viewPager.setCurrentItem(1);// 切换到第二个页签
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
	 * 在第一个页签时返回键交给该页签处理
	 */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key-down event is handled here. On the first tab, back is handed to
		// firstFragment and consumed, so the activity stays open; on the second tab the default
		// handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (currentPosition == 0){
				if (firstFragment != null) {
					firstFragment.onBackPressed();
				}
				return true;
			}else {
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
