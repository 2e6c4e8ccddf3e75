/*
 * Shows the signed-in user's avatar and name, and sends taps on its rows to other screens. Each
 * resume and each hide/show change posts a message to mHandler. Only when Util reports a login
 * does the handler reload the user from UserDao by the login uid and call showUI. The inflated
 * view is kept in mView and reused when the view is recreated, so initUI and addEventListener
 * always bind to that one view. The loaded user is also what the profile row passes to
 * UserPerfectActivity.
 */
package com.norrorix.education.store.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.classess.AlreadyRegisteredLessonActivity;
import com.norrorix.education.store.a.school.SchoolManagementActivity;
import com.norrorix.education.store.a.timetable.StudentTimetablesActivity;
import com.norrorix.education.store.a.user.UserPerfectActivity;
import com.norrorix.education.store.a.user.UserSetActivity;
import com.norrorix.education.store.bean.UserInfo;
import com.norrorix.education.store.db.UserDao;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.cache.ImageLoadUtil;
import com.norrorix.education.store.utils.filter.LoginCustomFilter;
import com.norrorix.education.store.view.BaseFragment;
import com.norrorix.education.store.view.imageview.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class MyZoneFragment extends BaseFragment implements View.OnClickListener, LoginCustomFilter{

	private static final String FragmentTAG = "tag.MyZoneFragment";

	/**
	 * Inflated once and kept for the fragment's lifetime; later onCreateView calls return the same
	 * view again.
	 */
	private View mView;

	private CircleImageView mUser_Img;
	private TextView mName_Text;

	private RelativeLayout mUser_View;
	private LinearLayout mRegistered_View,mLessonTable_View;
	private LinearLayout mSet_View;

	//图片加载相关参数
	private DisplayImageOptions mOptions;
	/**
	 * Starts as an empty UserInfo so that onSaveInstanceState and the profile tap have an object
	 * before the first load. The handler replaces it with the DAO result, and showUI checks that
	 * result for null.
	 */
	private UserInfo mUserInfo = new UserInfo();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mView == null) {
			mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mydynamic, container, false);
		} else {
			// A reused view may still be attached to the previous container. Removing it first
			// lets the caller add it again, because Android refuses to add a view that already has
			// a parent.
			ViewGroup group = (ViewGroup) mView.getParent();
			if (group != null) {
				group.removeView(mView);
			}
		}
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getIntentData();
		// Only a non-null bundle overwrites mSavedInstanceState, so a first start leaves the
		// inherited field as it was.
		if (savedInstanceState != null){
			mSavedInstanceState = savedInstanceState;
		}
		initUI();
		addEventListener();
		lazyLoad();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("mUserInfo", mUserInfo);
		outState.putBoolean("mIsLoaded", mIsLoaded);
	}

	@Override
	protected void lazyLoad() {
		if (!mIsVisible || getActivity() == null || getActivity().isFinishing() || !mIsPrepared) {
			return;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// This runs both when the fragment is hidden and when it is shown, so the user info is
		// refreshed whenever visibility flips.
		mHandler.sendEmptyMessage(1);
	}

	@Override
	public void onResume() {
		super.onResume();
		mHandler.sendEmptyMessage(1);
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment. Any message triggers the
	 * reload, whatever its what value. While logged out nothing happens, and the last shown user
	 * stays on screen.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(Util.isAlreadyLogin(getContext())){
				mUserInfo =UserDao.getInstan(getContext()).getUserByUserId(Util.getLoginUid(getContext()));
				showUI();
			}
		}
	};

	@Override
	public void getIntentData() {
		// Built once per onActivityCreated and reused for every avatar load in showUI; the mipmap
		// passed in is the placeholder resource.
		mOptions = ImageLoadUtil.getIntance().initImgOptinos(
				R.mipmap.ic_image_before_loading, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
	}

	@Override
	public void initUI() {
		mRegistered_View = (LinearLayout) mView.findViewById(R.id.registered_view);
		mUser_View = (RelativeLayout) mView.findViewById(R.id.user_view);
		mSet_View=(LinearLayout) mView.findViewById(R.id.set_view);
		mLessonTable_View= (LinearLayout) mView.findViewById(R.id.lessontable_view);       //课程表

		mUser_Img = (CircleImageView) mView.findViewById(R.id.user_img);
		mName_Text = (TextView) mView.findViewById(R.id.name_text);
	}


	@Override
	public void addEventListener() {
		mUser_Img.setOnClickListener(this);

		mRegistered_View.setOnClickListener(this);
		mLessonTable_View.setOnClickListener(this);
		mSet_View.setOnClickListener(this);
		mUser_View.setOnClickListener(this);
	}

	private void showUI() {
		// When there is no user or mAvatarImage is empty, nothing is updated, so the name text
		// also stays as before. Otherwise the image is loaded from mAvatarImagePath, not from
		// mAvatarImage.
		if(mUserInfo==null||mUserInfo.mAvatarImage.isEmpty()){
			return;
		}
		ImageLoader.getInstance().displayImage(mUserInfo.mAvatarImagePath, mUser_Img, mOptions);
		mName_Text.setText(mUserInfo.mName);
	}

	@Override
	public void onClick(View v) {
        // A tap that Util.isFastDoubleClick judges a rapid repeat is dropped before any screen is
        // started.
        if(Util.isFastDoubleClick()){
            return;
		}

		switch (v.getId()) {
		case R.id.registered_view:
			AlreadyRegisteredLessonActivity.start(getContext());
			break;
		case R.id.school_view:     //学校管理
			SchoolManagementActivity.goStart(getContext());
			break;
		case R.id.user_view:
			// Passes the user last loaded by the handler, or the empty initial UserInfo when no
			// load has run yet.
			UserPerfectActivity.start4(getContext(), mUserInfo);
			break;
		case R.id.lessontable_view:
			StudentTimetablesActivity.goStart(getContext());   //我的课程表
			break;
		case R.id.set_view:
			UserSetActivity.start(getContext());
			break;
		default:
			break;
		}
	}

	@Override
	public CharSequence getTitle(Resources res) {
		return "MyZoneFragment";
	}

	@Override
	public void loginSuccess(UserInfo userInfo) {

	}

	@Override
	public String getSelfTag() {
		return FragmentTAG;
	}
}
