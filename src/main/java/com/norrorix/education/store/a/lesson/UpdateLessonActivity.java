/*
 * Edits an existing lesson's name, three-level type, cover and introduction, saves it to the
 * server and hands the result back to the lesson detail screen. The type picker popup reports its
 * indices through onTypeSelected, which also builds the type label, and collectTypeSelection turns
 * those indices into ids on the lesson. A local cover image is uploaded first, so that
 * oneStringFilter can set its url before the update is sent. A stock cover sets its image at once.
 * onLessonSaved posts the saved lesson to saveHandler, which calls
 * TeacherLessonManagerActivity.refreshLesson and closes this screen.
 */
package com.norrorix.education.store.a.lesson;

import com.nostra13.universalimageloader.core.ImageLoader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.a.topic.GraphicPresentationActivity;
import com.norrorix.education.store.bean.LessonCoverInfo;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.bean.TypeInfo;
import com.norrorix.education.store.thread.lesson.UpdateLessonThread;
import com.norrorix.education.store.thread.share.UploadHeadImgThread;
import com.norrorix.education.store.utils.filter.LessonUpdateCallback;
import com.norrorix.education.store.utils.filter.FilterCallback;
import com.norrorix.education.store.utils.filter.OnIntroduceClickListener;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.view.popup.ThreeLevelTypePopup;

import java.io.File;
import java.util.ArrayList;

public class UpdateLessonActivity extends BaseActivity implements
		OnClickListener, LessonUpdateCallback, FilterCallback,OnIntroduceClickListener {
	public static UpdateLessonActivity instance;
	private RelativeLayout mainView;
	private RelativeLayout backView;
	private TextView titleText;
	private EditText lessonNameEdit;
	private TextView bottomView;
	private LinearLayout lessonTypeView;
	private LinearLayout coverView;
	private LinearLayout introducesView;
	private ImageView coverImg;
	private TextView lessonTypeText;

	private ArrayList<TypeInfo> types = new ArrayList<TypeInfo>();
	private LessonInfo lesson = new LessonInfo();
	/**
	 * Non-null only while a local image is the chosen cover; submitLesson uses it to choose
	 * between uploading first and updating at once.
	 */
	private File coverFile = null;
	/**
	 * Holds what the cover image view shows: a file url for a local pick, or the stock cover's
	 * small image path.
	 */
	private String coverUrl = "";
	/**
	 * All three stay -1 until the type picker reports a choice, and while they do,
	 * collectTypeSelection leaves the lesson's loaded type ids unchanged.
	 */
	private int mainTypeIndex = -1;
	private int subTypeIndex = -1;
	private int thirdTypeIndex = -1;
	private final int sourceType = 0;

	public static UpdateLessonActivity getInstance() {
		return instance;
	}

	public static void start(Context context, LessonInfo lessonInfo) {
		Intent intent = new Intent(context, UpdateLessonActivity.class);
		intent.putExtra("mLessonInfo", lessonInfo);
		context.startActivity(intent);
		StoreUtils.animateLeftIn(context);
	}

	@Override
	protected int layoutView() {
		return R.layout.activity_update_lesson;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fields are filled from the lesson only on a fresh start; a recreated screen skips
		// this step.
		if (savedInstanceState == null)
			loadLessonInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@Override
	public void getIntentData() {
		instance = this;
		lesson = (LessonInfo) getIntent().getSerializableExtra("mLessonInfo");
	}

	@Override
	public void initUI() {
		mainView = (RelativeLayout) findViewById(R.id.main_view);
		backView = (RelativeLayout) findViewById(R.id.back_view);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.jm_amend_lesson_str);
		bottomView = (TextView) findViewById(R.id.bottom_view);
		bottomView.setText(R.string.jm_save_str);
		lessonNameEdit = (EditText) findViewById(R.id.schoolname_edit);
		lessonTypeView = (LinearLayout) findViewById(R.id.lessontype_view);
		introducesView = (LinearLayout) findViewById(R.id.introduces_view);
		coverView = (LinearLayout) findViewById(R.id.cover_view);
		lessonTypeText = (TextView) findViewById(R.id.lessontype_text);
		coverImg = (ImageView) findViewById(R.id.cover_img);
	}

	@Override
	public void addEventListener() {
		backView.setOnClickListener(this);
		lessonTypeView.setOnClickListener(this);
		coverView.setOnClickListener(this);
		bottomView.setOnClickListener(this);
		introducesView.setOnClickListener(this);
	}

	private void loadLessonInfo() {
		lessonNameEdit.setText(lesson.mLessonName);
		ImageLoader
				.getInstance()
				.displayImage(lesson.mFaceImgPath, coverImg);
		lessonTypeText.setText(lesson.mTypeName);
		lessonNameEdit.requestFocus();
		// Puts the cursor after the last character of the name; mLessonName must be non-null.
		lessonNameEdit.setSelection(lesson.mLessonName.length());
	}

	@Override
	public void onClick(View v) {
		if (StoreUtils.isFastDoubleClick())
			return;
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.lessontype_view:
			showTypePicker();
			break;
		case R.id.cover_view:
			chooseCover();
			break;
		case R.id.introduces_view:
			GraphicPresentationActivity.start(this, 0,
					lesson.mIntroduceInfos);
			break;
		case R.id.bottom_view:
			saveLesson();
			break;
		}
	}

	/**
	 * The name is required. A blank name only shows a message and nothing is sent. The label text
	 * is saved as the type name, so it matches whatever onTypeSelected last wrote, or the loaded
	 * name.
	 */
	private void saveLesson() {
		if (coverFile != null)
			lesson.mFaceImgPath = coverFile.getAbsolutePath();
		if (StoreUtils.isBlank(lessonNameEdit.getText().toString()))
			StoreUtils.showToastResId(instance,
					R.string.jm_lesson_name_cannot_be_null_str);
		else {
			lesson.mLessonName = lessonNameEdit
					.getText().toString();
			collectTypeSelection();
			lesson.mTypeName = lessonTypeText.getText().toString();
			submitLesson();
		}
	}

	/**
	 * Both paths end in UpdateLessonThread. With a local cover, that thread runs from
	 * oneStringFilter after the upload.
	 */
	private void submitLesson() {
		// 判断封面图片是否被修改过
		if (coverFile != null)
			// 上传封面原图到图片服务器
			new UploadHeadImgThread(instance, this, null, coverFile).request();
		else {
			// 未作修改，直接把课程信息提交到服务器
			new UpdateLessonThread(instance, this, lesson).updateLesson();
		}
	}

	public void onCoverPathPicked(String path) {
		coverUrl = "file:///" + path.trim();
		coverFile = new File(path);
		coverHandler.sendEmptyMessage(1);
	}

	/**
	 * A stock cover clears coverFile, so saving skips the upload and sends this cover's mFaceimg
	 * directly.
	 */
	public void onCoverSelected(LessonCoverInfo lessonCoverInfo) {
		coverFile = null;
		coverUrl = lessonCoverInfo.mSmallFaceimgPath;
		lesson.mFaceImg = lessonCoverInfo.mFaceimg;
		coverHandler.sendEmptyMessage(1);
	}

	/**
	 * A cover can be chosen only after a main and a sub type have been picked on this screen,
	 * because the cover screen is opened with the lesson's three type ids; the loaded type alone
	 * is not enough.
	 */
	private void chooseCover() {
		if (mainTypeIndex == -1 || subTypeIndex == -1) {
			StoreUtils.showToastResId(instance,
					R.string.jm_please_choose_lesson_type_str);
		} else {
			collectTypeSelection();
			QueryCoverSourceActivity.start(instance, lesson.mMainType,
					lesson.mSubtype, lesson.mThirdtype);
		}
	}

	/**
	 * Example: the picker reports 1, 0 and -1. Then mMainType is the id of types[1], mSubtype is
	 * the id of its first child, and mThirdtype becomes 0. The sub-type check indexes types with
	 * mainTypeIndex, which relies on onTypeSelected setting both indices together.
	 */
	private void collectTypeSelection() {
		if (mainTypeIndex >= 0 && types != null && types.size() != 0) {
			lesson.mMainType = types.get(mainTypeIndex).mTypeId;
		}
		if (subTypeIndex >= 0 && types.get(mainTypeIndex).mTypes != null
				&& types.get(mainTypeIndex).mTypes.size() != 0) {
			lesson.mSubtype = types.get(mainTypeIndex).mTypes
					.get(subTypeIndex).mTypeId;
		}
		// When a type is picked without a third level, the third type becomes 0. A type that was
		// never re-picked keeps its loaded third type.
		if (thirdTypeIndex < 0) {
			if (mainTypeIndex >= 0)
				lesson.mThirdtype = 0;
		} else {
			lesson.mThirdtype = types.get(mainTypeIndex).mTypes
					.get(subTypeIndex).mTypes.get(thirdTypeIndex).mTypeId;
		}
	}

	private void showTypePicker() {
		new ThreeLevelTypePopup(instance, this, types).showAtLocation(
				mainView, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onBackPressed() {
		StoreUtils.finishWithRightTransition(this);
	}

	@Override
	public void oneStringFilter(String url) {
		lesson.mFaceImg = url;
		new UpdateLessonThread(instance, this, lesson).updateLesson();
	}

	@Override
	public void onLessonSaved(LessonInfo lessonInfo) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("lesson", lessonInfo);
		Message msg = new Message();
		msg.setData(bundle);
		saveHandler.sendMessage(msg);
	}

	/**
	 * Ignores the message contents and shows whatever coverUrl holds when it runs, so the latest
	 * pick wins.
	 */
	private Handler coverHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			ImageLoader
					.getInstance()
					.displayImage(coverUrl, coverImg);
		}
	};

	private Handler saveHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			LessonInfo lessonInfo = (LessonInfo) bundle
					.getSerializable("lesson");
			// The detail screen may already be gone, and then the saved lesson is not passed on.
			// Closing calls finish directly, without the right-side transition that onBackPressed
			// plays.
			if (TeacherLessonManagerActivity.getInstance() != null)
				TeacherLessonManagerActivity.getInstance().refreshLesson(
						lessonInfo);
			instance.finish();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result is used. Case 0 replaces the lesson's introduction list and
		// text, and 0 is also the number onClick passes to GraphicPresentationActivity.start.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				lesson.mIntroduceInfos = (ArrayList) data
						.getSerializableExtra("mIntroduceInfos");
				lesson.mIntroduce = data.getStringExtra("mIntroduce");
				break;
			}
		}
	}

	@Override
	public void onTypeSelected(int mainTypeIndex, int subTypeIndex,
			int thirdTypeIndex, ArrayList<TypeInfo> types) {
		this.mainTypeIndex = mainTypeIndex;
		this.subTypeIndex = subTypeIndex;
		this.thirdTypeIndex = thirdTypeIndex;
		this.types = types;
		if (this.types.get(this.mainTypeIndex).mTypes.get(this.subTypeIndex).mThirdTypeId == 0)
			lessonTypeText.setText(this.types.get(this.mainTypeIndex).mTypeName
					+ "/"
					+ this.types.get(this.mainTypeIndex).mTypes
							.get(this.subTypeIndex).mTypeName);
		else
			lessonTypeText.setText(this.types.get(this.mainTypeIndex).mTypeName
					+ "/"
					+ this.types.get(this.mainTypeIndex).mTypes
							.get(this.subTypeIndex).mTypeName
					+ "/"
					+ this.types.get(this.mainTypeIndex).mTypes
							.get(this.subTypeIndex).mTypes
							.get(thirdTypeIndex).mTypeName);
	}
}
