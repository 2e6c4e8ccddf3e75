/*
 * Lets the user pick weekdays for a class cycle and returns them as comma-separated day ids.
 * getIntentData splits the incoming mClassCycle string, and initPeriods builds seven
 * ClassPeriodInfo rows (0 Sunday to 6 Saturday), each marked selected when its id appears in that
 * string, for ClassPeriodAdapter to show. onBackPressed reads mIsSelected from the same list
 * objects handed to the adapter and always returns the result with RESULT_OK.
 */
package com.norrorix.education.store.a.classess;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.adapter.classes.ClassPeriodAdapter;
import com.norrorix.education.store.bean.ClassPeriodInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;

import java.util.ArrayList;

/**
 * @Describe:设置上课周期
 */
public class SetClassPeriodActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout backView;
	private TextView titleText;
	private RecyclerView recyclerView;
	private RecyclerView.LayoutManager layoutManager;
	private WrapperAdapter adapter;
	private ArrayList<ClassPeriodInfo> periods = new ArrayList<>();
	/**
	 * Tokens of the incoming cycle; an empty cycle splits into one empty token, which matches no
	 * day.
	 */
	private String[] selectedPeriods = null;
	private String classCycle="";
	private StringBuffer selectedBuilder = new StringBuffer();

	/**
	 * @Fuction: 启动SetClassPeriodActivity
	 */
	public static void start(Activity context,int requsetCode, String classCycle) {
		Intent intent = new Intent(context, SetClassPeriodActivity.class);
		intent.putExtra("mClassCycle", classCycle);
		context.startActivityForResult(intent,requsetCode);
		StoreUtils.animateLeftIn(context);
	}

	@Override
	protected int layoutView() {
		return R.layout.activity_normal_recyclerview_with_header;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Builds the seven rows and the adapter once the activity is created.
		initPeriods();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void getIntentData() {
		classCycle = getIntent().getStringExtra("mClassCycle");
		// The mClassCycle extra must be non-null, because split is called on it directly.
		selectedPeriods = classCycle.split(",");
	}

	@Override
	public void initUI() {
		backView=findViewById(R.id.back_view);
		titleText=findViewById(R.id.title_text);
		titleText.setText(R.string.jm_class_cycle_str);
		recyclerView = findViewById(R.id.recycler_view);
	}

	@Override
	public void addEventListener() {
		backView.setOnClickListener(this);
	}

	private void initPeriods() {
		// Row ids 0 to 6 match the day ids used in the cycle string, with Sunday first.
		for (int i = 0; i < 7; i++) {
			ClassPeriodInfo periodInfo = new ClassPeriodInfo();
			periodInfo.mPeriodId = i;
			periodInfo.mIsSelected = isPeriodSelected(periodInfo.mPeriodId);
			if (i == 0) {
				periodInfo.mPeriodName = "星期日";
			} else if (i == 1) {
				periodInfo.mPeriodName = "星期一";
			} else if (i == 2) {
				periodInfo.mPeriodName = "星期二";
			} else if (i == 3) {
				periodInfo.mPeriodName = "星期三";
			} else if (i == 4) {
				periodInfo.mPeriodName = "星期四";
			} else if (i == 5) {
				periodInfo.mPeriodName = "星期五";
			} else if (i == 6) {
				periodInfo.mPeriodName = "星期六";
			}
			periods.add(periodInfo);
		}
		refreshAdapter();
	}

	/**
	 * Compares the id as text with each token, so "1,3" selects ids 1 and 3; a token with
	 * surrounding spaces, such as " 3", would match no id.
	 */
	private boolean isPeriodSelected(int currentPeriodId) {
		boolean selected = false;
		if (selectedPeriods.length != 0) {
			for (int i = 0; i < selectedPeriods.length; i++) {
				if (String.valueOf(currentPeriodId).equals(selectedPeriods[i])) {
					return true;
				}
			}
		}
		return selected;
	}

	/**
	 * The first call creates the wrapped adapter and a linear layout manager; later calls only
	 * notify a data change.
	 */
	private void refreshAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			adapter = new WrapperAdapter(new ClassPeriodAdapter(this, periods));
			recyclerView.setAdapter(adapter);
			layoutManager = new LinearLayoutManager(this);
			recyclerView.setLayoutManager(layoutManager);
		}
	}

	@Override
	public void onClick(View view) {
		if (!StoreUtils.isFastDoubleClick()) {
			switch (view.getId()) {
				case R.id.back_view:
					onBackPressed();
					break;
			}
		}
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Swallows every Enter key event so it never reaches the list.
		if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	@Override
	public void onBackPressed() {
		// Joins the selected ids in list order, e.g. Monday and Wednesday give "1,3"; with nothing
		// selected the result is "".
		for (int i = 0; i < periods.size(); i++) {
			if (periods.get(i).mIsSelected) {
				if(selectedBuilder.length()==0){
					selectedBuilder.append(periods.get(i).mPeriodId);
				}else{
					selectedBuilder.append(","+periods.get(i).mPeriodId);
				}
			}
		}
		Intent intent=new Intent();
		intent.putExtra("mClassCycle",selectedBuilder.toString());
		// The result is always RESULT_OK, so the caller replaces its cycle even when no day is
		// chosen.
		setResult(Activity.RESULT_OK,intent);
		StoreUtils.finishWithRightTransition(this);
	}
}
