/*
 * Collects a new lesson's cover, name, type and introduction, then creates the lesson on the
 * server and hands the result to any open lesson list. Screens and a popup started from onClick
 * report back through callbacks: setCoverImg or onCoverInfoSelected for the cover,
 * selectTypesFilter for the type, and onActivityResult for the introduction. Each callback writes
 * into the shared mLessonInfo or the cover fields. Submitting runs checkArgument, then
 * startCreate, then oneStringFilter and finally oneLessonInfo, whose message reaches mHandlers on
 * the main thread to add the lesson and close the screen.
 */
package com.norrorix.education.store.a.classess;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.img.ImageCategoryActivity;
import com.norrorix.education.store.a.topic.GraphicPresentationActivity;
import com.norrorix.education.store.bean.DiyInfo;
import com.norrorix.education.store.bean.LessonCoverInfo;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.bean.TypeInfo;
import com.norrorix.education.store.utils.SharedPreferenceUtil;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.filter.OneLessonInfoFilter;
import com.norrorix.education.store.utils.filter.FilterCallback;
import com.norrorix.education.store.utils.filter.SelectTypesFilter;
import com.norrorix.education.store.utils.thread.classess.CreateLessonThread;
import com.norrorix.education.store.utils.thread.school.UploadImgThread;
import com.norrorix.education.store.view.popup.CreateTypePopwindow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/** 新建课程*/
public class CreateNewLessonActivity extends Activity implements View.OnClickListener, SelectTypesFilter, FilterCallback, OneLessonInfoFilter {
	private RelativeLayout mBack_View,mMain;
	private EditText mLessonName_Edit;
	private TextView mTitle_Text,mBottom_View,mLessonType_Text;
	private LinearLayout mLessonType_View,mIntroduces_View,mCover_View;
	private ImageView mCover_Img;
	/**
	 * Type tree that selectTypesFilter replaces wholesale; the three index fields below point into
	 * it.
	 */
	private ArrayList<TypeInfo> mTypes = new ArrayList<TypeInfo>();
	private LessonInfo mLessonInfo = new LessonInfo();
	/**
	 * Set only for a locally chosen image. Null means either no cover yet or a library cover whose
	 * image value is already in mLessonInfo.mFaceImg.
	 */
	private File mCoverFile=null;
	/**
	 * Image address shown in mCover_Img: either a file: URI built in setCoverImg or the library
	 * cover's small image path.
	 */
	private String mCoverPath = "";
	/**
	 * -1 means no type has been chosen, and checkArgument refuses to submit while it stays -1.
	 */
	private int mFirstType = -1;
	private int mSecondType = -1;
	private int mThridType = -1;
	/**
	 * Request code for the introduction editor; onActivityResult matches on the same constant, so
	 * the two stay tied.
	 */
	private final int mIntroduceType = 0;
	/**
	 * Static reference set in onCreate and used as the Context for toasts, threads and the type
	 * popup.
	 */
	public static CreateNewLessonActivity mIntance;
	
	/**
	 * The Handler is created with the activity on the main thread, so addLesson and finish run
	 * there whichever thread sends the message. The lesson is added to whichever lesson list is
	 * open (a.lesson or the older a.classess one), then this screen closes.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandlers = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			LessonInfo mLessonInfo = (LessonInfo) msg.getData().getSerializable("lesson");
			if (LessonManagerActivity.getmIntance() != null) {
				LessonManagerActivity.getmIntance().addLesson(mLessonInfo);
			}
			if (com.norrorix.education.store.a.lesson.LessonManagerActivity.getInstance() != null) {
				com.norrorix.education.store.a.lesson.LessonManagerActivity.getInstance().addLesson(mLessonInfo);
			}
			finish();
		}
	};
	/**
	 * Opens this screen, then calls Util.openActivity on the same context.
	 */
	public static void goStart(Context context){
		Intent mIntent = new Intent(context,CreateNewLessonActivity.class);
		context.startActivity(mIntent);
		Util.openActivity(context);
	}
	public static CreateNewLessonActivity getmIntance() {
		return mIntance;
	}
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_create_lesson);
		getIntentData();
		initUI();
		addEventListener();
		// getDatas only calls showUI, which is empty, so skipping it when state is restored has no
		// visible effect.
		if(arg0 == null)
		getDatas();
	}
	private void getIntentData() {
		mIntance = this;	
	}
	/**初始化控件*/
	private void initUI() {
		mMain = (RelativeLayout) findViewById(R.id.main_view);
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mTitle_Text.setText(R.string.jm_create_new_lesson_str);
		mLessonName_Edit = (EditText) findViewById(R.id.schoolname_edit);
		mLessonType_View = (LinearLayout) findViewById(R.id.lessontype_view);
		mIntroduces_View = (LinearLayout) findViewById(R.id.introduces_view);
		mCover_View = (LinearLayout) findViewById(R.id.cover_view);
		mLessonType_Text = (TextView) findViewById(R.id.lessontype_text);
		mBottom_View = (TextView) findViewById(R.id.bottom_view);
		mCover_Img = (ImageView) findViewById(R.id.cover_img);
	}
	/**添加事件监听*/
	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mLessonType_View.setOnClickListener(this);
		mCover_View.setOnClickListener(this);
		mBottom_View.setOnClickListener(this);
		mIntroduces_View.setOnClickListener(this);
	}
	private void getDatas() {
		showUI();
	}
	private void showUI() {
	}
	@Override
	public void onClick(View v) {
		// Clicks are handled only while Util.isFastDoubleClick() returns false.
		if (!Util.isFastDoubleClick()) {
			switch (v.getId()) {
			case  R.id.back_view:
				onBackPressed();
				break;
			case R.id.lessontype_view:
				setClassTypeListener();
				break;
			case R.id.bottom_view:
				checkArgument();
				break;
				case R.id.cover_view:
					startChoosePhoto();
					break;
				case R.id.introduces_view:
					// Passes the introduction list gathered so far, so reopening the editor starts
					// from the previous result.
					GraphicPresentationActivity.start(CreateNewLessonActivity.this, mIntroduceType,mLessonInfo.mIntroduceInfos);
					break;
			default:
				break;
			}
		}
	}
	/**
	 * The checks run in order: cover, then name, then type. The first failure shows a toast and
	 * stops. Fields set by earlier checks stay in mLessonInfo and are overwritten on the next
	 * attempt. The cover is either a clipped local file or a cover picked from the cover library.
	 */
	private void checkArgument() {
		
		if (mCoverFile== null && Util.isEmptyString(mLessonInfo.mFaceImg)) {
			Util.toastMessage(mIntance, R.string.jm_please_choose_school_cover_str);
			return;
		} else if (mCoverFile != null) {
			mLessonInfo.mFaceImgPath = mCoverFile.getAbsolutePath();
		}
		
		if (Util.isEmptyString(mLessonName_Edit.getText().toString())) {
			Util.toastMessage(mIntance, R.string.jm_lesson_name_cannot_be_null_str);
			return;
		} else {
			mLessonInfo.mLessonName = mLessonName_Edit.getText().toString();
		}
		
		if (mFirstType == -1) {
			Util.toastMessage(mIntance, R.string.jm_please_choose_lesson_type_str);
			return;
		} else {
			// the indexes name entries of the type tree; the lesson takes their ids (a placeholder third is 0)
			mLessonInfo.mMainType = mTypes.get(mFirstType).mTypeId;
			// mSecondType and mThridType are set only together with mFirstType in
			// selectTypesFilter, so a chosen first type means all three came from the same
			// selection.
			mLessonInfo.mSubtype = mTypes.get(mFirstType).mTypes.get(mSecondType).mTypeId;
			mLessonInfo.mThirdtype = Math.max(0, mTypes.get(mFirstType).mTypes.get(mSecondType).mTypes.get(mThridType).mTypeId);
			mLessonInfo.mTypeName = mLessonType_Text.getText().toString();
			
		}

		startCreate();
	}

	/**
	 * Creating a lesson takes two steps. The cover is uploaded first, and oneStringFilter then
	 * starts CreateLessonThread with the returned image value. A library cover is already on the
	 * server, so it goes straight to the second step.
	 */
	private void startCreate() {
		if (mCoverFile == null) {
			oneStringFilter(mLessonInfo.mFaceImg);
			return;
		}
		new UploadImgThread(mIntance, this,null, mCoverFile).start();
	}
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The message content is ignored; the handler is a field created with the activity, so
			// the image load runs on the main thread after either cover callback.
			ImageLoader.getInstance().displayImage(mCoverPath, mCover_Img);
		}
	};

	public void setCoverImg(String path) {
		// The file: URI feeds the image loader for the preview, while the File is kept for the
		// upload in startCreate.
		mCoverPath = "file:///"+path.trim();
		mCoverFile = new File(path);
		mHandler.sendEmptyMessage(1);
	}

	/**
	 * A cover picked from the cover library (QueryCoverSourceActivity): its image is already on the
	 * server, so no file is kept for upload.
	 */
	public void onCoverInfoSelected(LessonCoverInfo coverInfo) {
		mCoverFile = null;
		mCoverPath = coverInfo.mSmallFaceimgPath;
		mLessonInfo.mFaceImg = coverInfo.mFaceimg;
		mHandler.sendEmptyMessage(1);
	}

	private void startChoosePhoto() {
		// Marks the picker as choosing a user cover, both through DiyInfo and through the type
		// passed to ImageCategoryActivity. It also stores 3 under "Norrorix_SingleImg" before the
		// picker opens.
		DiyInfo.setmSwitchType(CreateNewLessonActivity.this, DiyInfo.CHOOSE_USER_COVER_IMG);
		SharedPreferenceUtil.getIntance().insertIntegerData(mIntance,"Norrorix_SingleImg", 3);
		ImageCategoryActivity.start(this, DiyInfo.CHOOSE_USER_COVER_IMG);
	}
	
	private void setClassTypeListener() {
		// Passes this activity, which implements SelectTypesFilter, together with the current type
		// tree.
		CreateTypePopwindow mPoppwindow = new CreateTypePopwindow(mIntance,CreateNewLessonActivity.this, mTypes);
		mPoppwindow.showAtLocation(mMain, Gravity.BOTTOM, 0, 0);
	}
	@Override
	public void onBackPressed() {
		Util.closeActivity(this);
	}
	@Override
	public void oneStringFilter(String mFaceImg) {
		// Reached after the upload or directly from startCreate; the lesson is sent with this
		// final image value.
		mLessonInfo.mFaceImg = mFaceImg;
		new CreateLessonThread(mIntance, this, mLessonInfo).start();
	}
	@Override
	public void oneLessonInfo(LessonInfo mLessonInfo) {
		// The lesson travels under the key "lesson", which mHandlers reads back, so the list
		// updates and finish run on the handler's thread.
		Bundle b = new Bundle();
		b.putSerializable("lesson", mLessonInfo);
		Message msg = new Message();
		msg.setData(b);
		mHandlers.sendMessage(msg);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results leave mLessonInfo unchanged.
		if(resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case mIntroduceType:
			// Both the list and the plain text form replace any earlier introduction.
			mLessonInfo.mIntroduceInfos = (ArrayList) data.getSerializableExtra("mIntroduceInfos");
			mLessonInfo.mIntroduce = data.getStringExtra("mIntroduce");
			break;

		default:
			break;
		}
	}
	@Override
	public void selectTypesFilter(int mFirstType, int mSecondType,int mThridType, ArrayList<TypeInfo> mTypes) {
		this.mFirstType = mFirstType;
		this.mSecondType = mSecondType;
		this.mThridType = mThridType;
		this.mTypes = mTypes;
		// A second-level entry with mThirdTypeId 0 gets a two-part label. For example, first "Art"
		// and second "Music" give "Art/Music"; otherwise the third name is appended, as in
		// "Art/Music/Piano". checkArgument later copies this label into mTypeName.
		if (this.mTypes.get(this.mFirstType).mTypes.get(this.mSecondType).mThirdTypeId == 0) {
			mLessonType_Text.setText(this.mTypes.get(this.mFirstType).mTypeName + "/"+ this.mTypes.get(this.mFirstType).mTypes.get(this.mSecondType).mTypeName);
		} else {
			mLessonType_Text.setText(this.mTypes.get(this.mFirstType).mTypeName+ "/"+ this.mTypes.get(this.mFirstType).mTypes.get(this.mSecondType).mTypeName + "/"
					+ this.mTypes.get(this.mFirstType).mTypes.get(this.mSecondType).mTypes.get(this.mThridType).mTypeName);
		}
	}
}
