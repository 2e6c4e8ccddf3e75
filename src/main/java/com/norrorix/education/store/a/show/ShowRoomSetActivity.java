/*
 * Shows a room settings page from activity_show_room_set: onCreate inflates the layout, sets the
 * title text, finds the add-manager row and back area, and only then attaches this activity as
 * their click listener. A tap on the add-manager row opens AddManagerActivity. A tap on the back
 * area or the system back key closes the page through Util.closeActivity.
 */
package com.norrorix.education.store.a.show;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.utils.Util;

public class ShowRoomSetActivity  extends Activity implements
		View.OnClickListener {

	/** 控件定义 **/
	private RelativeLayout mBack_View;
	private TextView mTitle_Text;
	private LinearLayout mAddManager_View;

	/** 启动本页面入口方法 **/
	public static void goStart(Context context, int mRole) {
		Intent mIntent = new Intent(context, ShowRoomSetActivity.class);
		context.startActivity(mIntent);
		Util.openActivity(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_room_set);
		getIntentData();
		initUI();
		addEventListener();
	}

	/** 获取前一页面传进来的数据 **/
	private void getIntentData() {

	}

	/** 初始化界面UI **/
	private void initUI() {
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		// The title comes from a string resource, so the shared title_text view in this layout
		// shows the room settings label.
		mTitle_Text.setText(R.string.jm_show_room_set_str);
		mAddManager_View = (LinearLayout) findViewById(R.id.addmanager_view);
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
	}

	/** 给控件添加事件监听器 **/
	private void addEventListener() {
		mAddManager_View.setOnClickListener(this);
		mBack_View.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Taps that Util.isFastDoubleClick reports as too quick are ignored, so a double tap
		// cannot open AddManagerActivity twice.
		if (Util.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.addmanager_view:
			AddManagerActivity.start(this);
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
