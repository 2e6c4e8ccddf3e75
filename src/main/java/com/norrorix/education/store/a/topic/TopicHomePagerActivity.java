/*
 * Shows a scrollable topic home page whose title bar background fades from transparent to opaque
 * over the first 45 dp of scrolling, and routes clicks to the back action, the show page and its
 * settings screen. MyScrollView reports offsets to onScrollChanged, which sets the background
 * alpha, while onResume and onPause force that alpha to fully transparent and fully opaque.
 */
package com.norrorix.education.store.a.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.show.ShowHomePagerActivity;
import com.norrorix.education.store.a.show.ShowPagerSetActivity;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.view.scrollview.MyScrollView;

public class TopicHomePagerActivity extends Activity implements MyScrollView.ScrollListener,View.OnClickListener {

	private RelativeLayout mTitlebg_View,mBack_View;
	private MyScrollView mScroll_View;
	
	private TextView mTitle_Text,mEnter_Btn,mSet_Btn;
	
	/**
	 * Scroll distance in pixels over which the fade runs, set from 45 dp in getIntentData; it must
	 * be positive because onScrollChanged divides by it.
	 */
	private int mHeadHight = 0;
	
	public static void goStart(Context context) {
		context.startActivity(new Intent(context, TopicHomePagerActivity.class));
		Util.openActivity(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_homepager);
		getIntentData();
		initUI();
		addEventListener();
		if (savedInstanceState == null) {
			getDatas();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Starts transparent on every return, whatever the scroll position, until the next scroll
		// event sets the matching value.
		mTitlebg_View.getBackground().setAlpha(0);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Leaves the background opaque while another screen is in front.
		mTitlebg_View.getBackground().setAlpha(255);
	}

	private void getIntentData() {
		mHeadHight = Util.dip2px(this, 45);
	}

	private void initUI() {
		
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mTitle_Text.setVisibility(View.GONE);
		mTitlebg_View = (RelativeLayout) findViewById(R.id.titlebg_view);
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mScroll_View = (MyScrollView) findViewById(R.id.scroll_view);
		mEnter_Btn = (TextView) findViewById(R.id.enter_btn);
		mSet_Btn = (TextView) findViewById(R.id.set_btn);
	}

	private void addEventListener() {
		
		mScroll_View.setScrollListener(this);
		mEnter_Btn.setOnClickListener(this);
		mSet_Btn.setOnClickListener(this);
		mBack_View.setOnClickListener(this);
	}

	private void getDatas() {

	}

	@Override
	public void onClick(View v) {
		// Rapid repeat clicks flagged by Util.isFastDoubleClick are ignored.
		if (!Util.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.enter_btn:
				ShowHomePagerActivity.goStart(this,0);
				break;
			case R.id.set_btn:
				ShowPagerSetActivity.goStart(this, 0);
				break;
			}
		}
	}

	// Fades the title bar background in as the content scrolls over the header height.
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Alpha grows linearly with the offset t: with a 90 px header, t = 45 gives 45 * 255 / 90
		// = 127. Offsets at or past the header clamp to 255, and zero or negative offsets give 0.
		if(t > 0 && t < mHeadHight){
			int alpha = (t * 255) / mHeadHight;
			mTitlebg_View.getBackground().setAlpha(alpha);
		}else if(t >= mHeadHight){
			mTitlebg_View.getBackground().setAlpha(255);
		}else{
			mTitlebg_View.getBackground().setAlpha(0);
		}
	}

	@Override
	public void onBackPressed() {
		Util.closeActivity(this);
	}
}
