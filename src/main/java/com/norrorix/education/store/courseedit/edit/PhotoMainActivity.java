/*
 * Full-screen host for one PhotoMainFragment. The fragment is created with the "type" and
 * "position" extras as arguments, or reused if it is already attached to the content view. The
 * back area closes the screen from tab 0 and otherwise sends the fragment back to tab 0.
 */
package com.norrorix.education.store.courseedit.edit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norrorix.education.store.R;
import com.norrorix.education.store.courseedit.border.PhotoMainFragment;

public class PhotoMainActivity extends AppCompatActivity {

	/**
	 * Set in initViews and never reset here, so getInstance returns the most recently created
	 * instance.
	 */
	static PhotoMainActivity instance;

	private FrameLayout contentView;
	private LinearLayout backLayout;

	public PhotoMainFragment photoFragment;

	/**
	 * Static, so all instances share them; each readIntent overwrites them, and -1 marks a missing
	 * extra.
	 */
	private static int type;
	private static int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, hence this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.photomain);
		initViews();
		// Must run before showFragment, which copies type and position into the new fragment's
		// arguments.
		readIntent();
		showFragment();
	}

	/**
	 * 初始化界面
	 */
	void initViews() {
		instance = this;
		contentView = (FrameLayout) findViewById(R.id.content_view);
		backLayout = (LinearLayout) findViewById(R.id.ll_back);

		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (photoFragment.getTabIndex() == 0){
					finish();
				} else {
					photoFragment.selectTab(0, "");
				}
			}
		});
	}

	/**
	 * 获得Intent数据
	 */
	void readIntent() {
		Intent intent = this.getIntent();
		position = intent.getIntExtra("position", -1);
		type = intent.getIntExtra("type", -1);
	}

	private void showFragment() {
		FragmentTransaction manager = getSupportFragmentManager().beginTransaction();
		if (photoFragment == null) {
			// After a recreation the fragment is already attached to content_view, so it is reused
			// rather than added twice.
			photoFragment = (PhotoMainFragment) getSupportFragmentManager().findFragmentById(R.id.content_view);
		}
		if (photoFragment == null) {
			photoFragment = new PhotoMainFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("type", type);
			bundle.putInt("position", position);
			photoFragment.setArguments(bundle);
			manager.add(R.id.content_view, photoFragment);
		} else {
			manager.show(photoFragment);
		}
		manager.commit();
	}

	public static PhotoMainActivity getInstance() {
		return instance;
	}
}
