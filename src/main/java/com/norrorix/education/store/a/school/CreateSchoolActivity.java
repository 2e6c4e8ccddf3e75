/*
 * Collects the fields for a new school and creates it: head and cover images, name, identity, type
 * and introduction. Picked images come in through onCoverPicked and onHeadPicked, and uiHandler
 * shows them, choosing the view from uploadMode. submit validates the form, then runs a chain
 * driven by uploadStep. The head image uploads first, its path callback starts the cover upload,
 * and the cover's callback starts AddRoomInfoTask. When onSchoolCreated fires, the user's identity
 * is set to 1 in UserDao and the activity closes.
 */
package com.norrorix.education.store.a.school;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.a.img.ImageCategoryActivity;
import com.norrorix.education.store.a.topic.GraphicPresentationActivity;
import com.norrorix.education.store.bean.DiyInfo;
import com.norrorix.education.store.bean.SchoolInfo;
import com.norrorix.education.store.bean.TypeInfo;
import com.norrorix.education.store.database.UserDao;
import com.norrorix.education.store.dialog.impl.WriteMessageDialog;
import com.norrorix.education.store.thread.share.AddRoomInfoTask;
import com.norrorix.education.store.thread.share.UploadHeadImgThread;
import com.norrorix.education.store.utils.PreferenceUtils;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.cache.ImageLoadUtil;
import com.norrorix.education.store.utils.filter.CatalogCallback;
import com.norrorix.education.store.utils.filter.FilterCallback;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.filter.RoomInfoCallback;
import com.norrorix.education.store.utils.filter.SchoolInfoCallback;
import com.norrorix.education.store.view.popup.LessonTypePopup;
import com.norrorix.education.store.view.popup.SchoolTypePopup;

import java.io.File;
import java.util.ArrayList;

public class CreateSchoolActivity extends BaseActivity implements View.OnClickListener, FilterListener, CatalogCallback, RoomInfoCallback, FilterCallback, SchoolInfoCallback {

	public static CreateSchoolActivity instance;

	/**
	 * Never updated from picked images.
	 */
	private Point coverSize = new Point(0, 0);
	private DisplayImageOptions displayOptions;
	private File headFile = null, coverFile = null;
	private SchoolInfo schoolInfo = new SchoolInfo();
	private String coverPath = "", headPath = "", schoolName = "";
	private ArrayList<TypeInfo> typeList = new ArrayList<TypeInfo>();

	/**
	 * uploadMode is 3 after a cover pick and 4 after a head pick. selectedTypeIndex stays -1 until
	 * a type is chosen. uploadStep counts which upload's path comes back next.
	 */
	private int uploadMode = 4, selectedTypeIndex = -1, uploadStep = 1;
	/**
	 * stepHead and stepCover label the upload steps in onUploaded. identityPopupType is the
	 * popup's type code, which comes back in twoIntFilter.
	 */
	private final int stepHead = 1, stepCover = 2, stepSchool = 3, stepSetting = 4, identityPopupType = 5;

	private RelativeLayout backView, mainView;
	private TextView schoolTypeText, bottomView, titleText, schoolNameText, schoolSystemText;
	private LinearLayout coverView, headsView, schoolTypeView, schoolNameView, topicIntroView, schoolSystemView;
	private ImageView coverImg, headImg;

	public static CreateSchoolActivity getInstance() {
		return instance;
	}

	@Override
	protected int layoutView() {
		return R.layout.activity_create_school;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			init();
		}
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
		coverSize.set(StoreUtils.dpToPx(this, 60f), StoreUtils.dpToPx(this, 30f));
		displayOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
	}

	@Override
	public void initUI() {
		backView = (RelativeLayout) findViewById(R.id.back_view);
		mainView = (RelativeLayout) findViewById(R.id.main_view);
		titleText = (TextView) findViewById(R.id.title_text);
		bottomView = (TextView) findViewById(R.id.bottom_view);
		titleText.setText(R.string.jm_create_school);

		schoolNameView = (LinearLayout) findViewById(R.id.schoolname_view);
		topicIntroView = (LinearLayout) findViewById(R.id.topicintro_view);
		schoolTypeView = (LinearLayout) findViewById(R.id.schooltype_view);
		coverView = (LinearLayout) findViewById(R.id.cover_view);
		headsView = (LinearLayout) findViewById(R.id.heads_view);
		schoolSystemView = (LinearLayout) findViewById(R.id.schoolsystem_view);

		schoolNameText = (TextView) findViewById(R.id.schoolname_text);
		schoolSystemText = (TextView) findViewById(R.id.schoolsystem_text);
		schoolTypeText = (TextView) findViewById(R.id.schooltype_text);
		coverImg = (ImageView) findViewById(R.id.cover_img);
		headImg = (ImageView) findViewById(R.id.head_img);
	}

	@Override
	public void addEventListener() {
		backView.setOnClickListener(this);
		schoolNameView.setOnClickListener(this);
		topicIntroView.setOnClickListener(this);
		bottomView.setOnClickListener(this);
		coverView.setOnClickListener(this);
		headsView.setOnClickListener(this);
		schoolSystemView.setOnClickListener(this);
		schoolTypeView.setOnClickListener(this);
	}

	private void init() {
		initData();
	}

	private void initData() {
	}

	@Override
	public void onClick(View view) {
		if (!StoreUtils.isFastDoubleClick()) {
			switch (view.getId()) {
				case R.id.bottom_view:
					submit();
					break;
				case R.id.cover_view:
					pickImage(2);
					break;
				case R.id.heads_view:
					pickImage(1);
					break;
				case R.id.schoolname_view:
					// The closing 1 is the type that comes back in oneIntOneString, where the
					// returned text becomes the school name.
					new WriteMessageDialog(instance, this, schoolNameText.getText().toString(), "网校名称  ", "网校名称", 1);
					break;
				case R.id.schoolsystem_view:
					showIdentityPopup();
					break;
				case R.id.schooltype_view:
					showTypePopup();
					break;
				case R.id.topicintro_view:
					// Opens the introduction editor with request code 2; its result is read in
					// onActivityResult.
					GraphicPresentationActivity.start(this, 2, schoolInfo.mIntroduceInfos);
					break;
				case R.id.back_view:
					onBackPressed();
					break;
			}
		}
	}

	private void pickImage(int flag) {
		// Saves which image is being picked, 1 for head and 2 for cover, under a preference key
		// before opening the image category screen.
		PreferenceUtils.getInstance().putInt(instance, "Norrorix_SingleImg", flag);
		ImageCategoryActivity.start(this, DiyInfo.CHOOSE_USER_COVER_IMG);
	}

	private void showIdentityPopup() {
		new SchoolTypePopup(instance, this, identityPopupType).showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
	}

	private void showTypePopup() {
		new LessonTypePopup(instance, this, typeList).showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
	}

	private void submit() {
		// Checks run in order (head, cover, name, type) and stop at the first missing one with its
		// own toast; nothing uploads until all pass.
		if (headFile == null) {
			StoreUtils.showToastResId(instance, R.string.jm_please_choose_school_head_str);
		} else if (coverFile == null) {
			StoreUtils.showToastResId(instance, R.string.jm_please_choose_school_cover_str);
		} else if (StoreUtils.isBlank(schoolNameText.getText().toString())) {
			StoreUtils.showToastResId(instance, R.string.jm_school_name_cannot_be_null_str);
		} else {
			schoolInfo.mSchoolName = schoolNameText.getText().toString();
			// The type text is set only in onTypeSelected, together with selectedTypeIndex, so a
			// non-blank text means the index below is valid.
			if (StoreUtils.isBlank(schoolTypeText.getText().toString())) {
				StoreUtils.showToastResId(instance, R.string.jm_please_choose_school_type_str);
			} else {
				schoolInfo.mSchoolType = typeList.get(selectedTypeIndex).mTypeId;
				uploadHead();
			}
		}
	}

	private void uploadHead() {
		// Resets the step so a repeated submit starts the chain again at the head image.
		uploadStep = stepHead;
		new UploadHeadImgThread(instance, this, null, headFile).request();
	}

	/**
	 * Each uploaded path arrives here through oneStringFilter, and uploadStep says which file it
	 * belongs to. At step 1 the head path is stored and the cover upload starts. At step 2 the
	 * cover path is stored and the school is created. The step is always incremented, so later
	 * calls reach the default branch.
	 */
	private void onUploaded(String path) {
		switch (uploadStep) {
			case stepHead:
				schoolInfo.mSchoolHead = path;
				new UploadHeadImgThread(instance, this, null, coverFile).request();
				break;
			case stepCover:
				schoolInfo.mSchoolCover = path;
				new AddRoomInfoTask(instance, this, schoolInfo).addRoom();
				break;
			default:
				break;
		}
		uploadStep++;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1:
					// Request code 1 takes the school name from the Msg extra; code 2 takes the
					// introduction text and items from the editor opened in onClick.
					schoolName = data.getStringExtra("Msg");
					schoolNameText.setText(schoolName);
					break;
				case 2:
					schoolInfo.mSchoolIntroduce = data.getStringExtra("mIntroduce");
					schoolInfo.mIntroduceInfos = (ArrayList) data.getSerializableExtra("mIntroduceInfos");
					break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		StoreUtils.finishWithRightTransition(this);
	}

	public void onCoverPicked(String path) {
		uploadMode = 3;
		coverPath = "file:///" + path.trim();
		coverFile = new File(path);
		// Message 1 makes uiHandler show whichever image uploadMode now points to.
		uiHandler.sendEmptyMessage(1);
	}

	public void onHeadPicked(String path) {
		uploadMode = 4;
		headPath = "file:///" + path.trim();
		headFile = new File(path);
		uiHandler.sendEmptyMessage(1);
	}

	@Override
	public void oneIntOneString(int type, String name) {
		switch (type) {
			case 1:
				schoolNameText.setText(name);
				StoreUtils.hideSoftInput(instance);
				break;
		}
	}

	@Override
	public void onTypeSelected(int index, ArrayList<TypeInfo> types) {
		selectedTypeIndex = index;
		typeList = types;
		schoolTypeText.setText(typeList.get(selectedTypeIndex).mTypeName);
	}

	@Override
	public void oneStringFilter(String path) {
		onUploaded(path);
	}

	@Override
	public void twoIntFilter(int type, int selIndex) {
		switch (type) {
			case identityPopupType:
				// The identity is stored one-based: selecting index 0 gives 1. The label is 个人 for
				// index 0 and 机构 for any other index.
				schoolInfo.mSchoolIdentity = selIndex + 1;
				schoolSystemText.setText(selIndex == 0 ? "个人" : "机构");
				break;
		}
	}

	@Override
	public void onSchoolCreated(SchoolInfo item) {
		// Sets the identity to 1 in UserDao before closing, once the created school is reported.
		UserDao.getInstance(instance).updateIdentity(instance, 1);
		finish();
	}

	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// With uploadMode 3 the cover path goes to coverImg; any other mode shows headPath in
			// headImg.
			ImageLoader.getInstance().displayImage(uploadMode == 3 ? coverPath : headPath, uploadMode == 3 ? coverImg : headImg);
		}
	};
}
