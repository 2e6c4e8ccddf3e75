/*
 * Shows a drop-down filter popup over a translucent backdrop with three options (all, recent, by
 * date), highlights the option given as currentType, and reports a pick to a FilterListener. A tap
 * sends the filter slot passed in as filterType, together with the chosen code (0 all, 1 recent, 2
 * date), through twoIntFilter and then dismisses. Every dismissal, whether or not an option was
 * picked, also calls onFilterReset on the second listener.
 */
package com.norrorix.education.store.dialog3;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.AccountSaveListener;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.view.popup.BasePopupWindow;

public class SchoolTimetablePopup extends BasePopupWindow implements View.OnClickListener{

	private LinearLayout recentlyView,allView,dateView;
	private ImageView recentlyImg,allImg,dateImg;
	private TextView recentlyText,allText,dateText;

	private Context mContext;
	private FilterListener callback;
	private AccountSaveListener dismissListener;
	/**
	 * Selected option code: 0 highlights all, 1 recent and 2 date; any other value leaves every
	 * option unhighlighted.
	 */
	private int currentType = 0;

	/**
	 * Handed back unchanged as the first argument of every twoIntFilter call.
	 */
	private int filterValue;

	public SchoolTimetablePopup(Context mContext,FilterListener callback,AccountSaveListener dismissListener,int w,int h,int filterType,int currentType) {
		super(LayoutInflater.from(mContext).inflate(R.layout.popupwindow_school_timetable, null), w, h, 0x55000000);//0x55000000 透明
		setAnimationStyle(R.style.Popup_Animation_Down);

		this.mContext=mContext;
		this.callback=callback;
		this.dismissListener=dismissListener;
		this.currentType=currentType;
		this.filterValue = filterType;

		// updateTabColors reads the image and text view fields, so initViews must already have
		// looked them up by the time the constructor reaches this call.
		updateTabColors();
	}

	@Override
	public void initViews() {

		recentlyView = (LinearLayout) findViewById(R.id.recently_view);
		allView = (LinearLayout) findViewById(R.id.all_view);
		dateView = (LinearLayout) findViewById(R.id.date_view);
		recentlyImg = (ImageView) findViewById(R.id.recently_img);
		allImg = (ImageView) findViewById(R.id.all_img);
		dateImg = (ImageView) findViewById(R.id.date_img);
		recentlyText = (TextView) findViewById(R.id.recently_text);
		allText = (TextView) findViewById(R.id.all_text);
		dateText = (TextView) findViewById(R.id.date_text);

	}

	@Override
	public void initEvents() {

		recentlyView.setOnClickListener(this);
		allView.setOnClickListener(this);
		dateView.setOnClickListener(this);

	}

	/**
	 * Resets all three options to the normal color with hidden markers, then shows the marker and
	 * blue text for the currentType option only.
	 */
	private void updateTabColors(){

		recentlyImg.setVisibility(View.INVISIBLE);
		allImg.setVisibility(View.INVISIBLE);
		dateImg.setVisibility(View.INVISIBLE);
		recentlyText.setTextColor(ContextCompat.getColor(mContext, R.color.color_tv_normal));
		allText.setTextColor(ContextCompat.getColor(mContext,R.color.color_tv_normal));
		dateText.setTextColor(ContextCompat.getColor(mContext,R.color.color_tv_normal));

		switch(currentType){
			case 0:
				allImg.setVisibility(View.VISIBLE);
				allText.setTextColor(ContextCompat.getColor(mContext,R.color.color_tv_blue));
				break;
			case 1:
				recentlyImg.setVisibility(View.VISIBLE);
				recentlyText.setTextColor(ContextCompat.getColor(mContext,R.color.color_tv_blue));
				break;
			case 2:
				dateImg.setVisibility(View.VISIBLE);
				dateText.setTextColor(ContextCompat.getColor(mContext,R.color.color_tv_blue));
				break;
		}

	}

	@Override
	public void dismiss(){
		super.dismiss();
		// The reset callback fires after the popup closes on every path into dismiss, including
		// the dismiss that follows a selection.
		dismissListener.onFilterReset();
	}

	@Override
	public void onClick(View view) {
		// A tap rejected by StoreUtils.isFastDoubleClick neither reports a filter nor dismisses
		// the popup.
		if(StoreUtils.isFastDoubleClick()){
			return;
		}
		// The codes sent here match the ones updateTabColors uses, so passing a reported code back
		// in as currentType highlights the same option.
		switch(view.getId()){
			case R.id.recently_view:
				callback.twoIntFilter(filterValue,1);
				break;
			case R.id.all_view:
				callback.twoIntFilter(filterValue,0);
				break;
			case R.id.date_view:
				callback.twoIntFilter(filterValue, 2);
				break;
		}
		// Dismissing after the callback means onFilterReset runs after twoIntFilter for the same
		// tap.
		dismiss();
	}
}
