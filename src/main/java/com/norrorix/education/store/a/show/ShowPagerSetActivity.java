/*
 * Shows a page built from activity_show_set with only a back area wired up: goStart launches it,
 * onCreate inflates the layout and must find the back view before attaching the listener, and both
 * a tap on the back area and the system back key close it through Util.closeActivity.
 */
package com.norrorix.education.store.a.show;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.norrorix.education.store.R;
import com.norrorix.education.store.utils.Util;

public class ShowPagerSetActivity  extends Activity implements
		View.OnClickListener {

	/** 控件定义 **/
	private RelativeLayout mBack_View;

	/** 启动本页面入口方法 **/
	public static void goStart(Context context, int mRole) {
		Intent mIntent = new Intent(context, ShowPagerSetActivity.class);
		context.startActivity(mIntent);
		Util.openActivity(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_set);
		getIntentData();
		initUI();
		addEventListener();
	}

	/** 获取前一页面传进来的数据 **/
	private void getIntentData() {

	}

	/** 初始化界面UI **/
	private void initUI() {
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
	}

	/** 给控件添加事件监听器 **/
	private void addEventListener() {
		mBack_View.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat taps are dropped so a double tap does not run the close twice.
		if (Util.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		Util.closeActivity(this);
	}

}
