/*
 * Lets the user edit an existing school's name, identity (individual or organization), type,
 * introduction, cover image and head image, starting from the SchoolInfo passed to launch.
 * Pickers, popups and dialogs report back through the implemented callback methods and
 * onActivityResult, which update the on-screen text and the shared mSchoolInfo. Saving runs in a
 * fixed order: new head image upload, then new cover image upload, then UpdateRoomInfoTask with
 * the updated mSchoolInfo. Each upload result re-enters onUploadFinished through oneStringFilter,
 * and mUploadStep tracks which image is pending. populateData runs after super.onCreate and needs
 * mSchoolInfo and the views to be set by then.
 */
package com.norrorix.education.store.a.school;

import android.app.Activity;
import android.content.Context;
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

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.a.img.ImageCategoryActivity;
import com.norrorix.education.store.a.topic.GraphicPresentationActivity;
import com.norrorix.education.store.bean.DiyInfo;
import com.norrorix.education.store.bean.SchoolInfo;
import com.norrorix.education.store.bean.TypeInfo;
import com.norrorix.education.store.dialog.impl.WriteMessageDialog;
import com.norrorix.education.store.thread.share.UpdateRoomInfoTask;
import com.norrorix.education.store.thread.share.UploadHeadImgThread;
import com.norrorix.education.store.utils.PreferenceUtils;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.CatalogCallback;
import com.norrorix.education.store.utils.filter.FilterCallback;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.filter.RoomInfoCallback;
import com.norrorix.education.store.utils.filter.SchoolInfoCallback;
import com.norrorix.education.store.utils.parser.JsonParser;
import com.norrorix.education.store.view.popup.LessonTypePopup;
import com.norrorix.education.store.view.popup.SchoolTypePopup;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * 
 * 功能 : 编辑网校信息
 */
public class AmendSchoolMessageActivity extends BaseActivity implements View.OnClickListener,FilterListener,CatalogCallback,RoomInfoCallback,FilterCallback,SchoolInfoCallback {

	/**
	 * Set in getIntentData and cleared in onDestroy, so getInstance returns null before the screen
	 * is set up and after it is destroyed.
	 */
	public static AmendSchoolMessageActivity instance;
	private RelativeLayout mBackView,mMainView;
	private LinearLayout mSchoolNameView,mTopicIntroView,mCoverView,mHeadsView,
	    mSchoolTypeView,mSchoolSystemView;
	private TextView mTitleText,mSchoolNameText,mBottomView,mSchoolTypeText,
	    mSchoolSystemText;
	private ImageView mCoverImg,mHeadImg;
	/**
	 * Set in getIntentData to 60 by 30 dp, converted to pixels.
	 */
	private Point mThumbSize=new Point(0,0);
	/**
	 * A null file means the user picked no new image, so the upload chain reuses the existing
	 * server path.
	 */
	private File mHeadFile=null,mCoverFile=null;
	private String mCoverUrl="",mHeadUrl="",mTempName="";
	private ArrayList<TypeInfo> mTypeList=new ArrayList<TypeInfo>();
	private SchoolInfo mSchoolInfo=new SchoolInfo();
	/**
	 * mImageType is 3 for cover and 4 for head and tells mImageHandler which preview to refresh.
	 * mSelectedTypeIndex stays -1 until a type is chosen. mUploadStep is the upload-chain
	 * position.
	 */
	private int mImageType=4,mSelectedTypeIndex=-1,mUploadStep=1;

	/**
	 * onUploadFinished handles only step 1 (head) and step 2 (cover). After step 2 the counter
	 * reaches 3, and any later call matches no case and does nothing.
	 */
	private final int stepOne=1;
	private final int stepTwo=2;
	private final int stepThree=3;
	private final int stepFour=4;
	private final int stepFive=5;

	/**
	 * The extra key "mSchoolInfo" must match the key read back in getIntentData.
	 */
	public static void launch(Context context,SchoolInfo schoolInfo){
		Intent intent=new Intent(context,AmendSchoolMessageActivity.class);
		intent.putExtra("mSchoolInfo",schoolInfo);
		context.startActivity(intent);
		StoreUtils.animateLeftIn(context);
	}

	public static AmendSchoolMessageActivity getInstance(){
		return instance;
	}

	@Override
	protected int layoutView(){
		return R.layout.activity_create_school;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		populateData();
	}

	@Override
	protected void onResume(){
		super.onResume();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		instance=null;
	}

	@Override
	public void getIntentData(){
		instance=this;
		// If the extra is missing this yields null, and the next line throws a
		// NullPointerException.
		mSchoolInfo=(SchoolInfo)getIntent().getSerializableExtra("mSchoolInfo");
		// Fills mIntroduceInfos from the stored introduction text, using mImagePre as the image
		// prefix.
		JsonParser.getInstance().parseIntroduces(instance,mSchoolInfo.mSchoolIntroduce,mSchoolInfo.mIntroduceInfos,mSchoolInfo.mImagePre);
		mThumbSize.set(StoreUtils.dpToPx(this,60f),StoreUtils.dpToPx(this,30f));
	}

	@Override
	public void initUI(){
		mBackView=(RelativeLayout)findViewById(R.id.back_view);
		mMainView=(RelativeLayout)findViewById(R.id.main_view);
		mTitleText=(TextView)findViewById(R.id.title_text);
		mBottomView=(TextView)findViewById(R.id.bottom_view);
		mTitleText.setText(R.string.jm_amend_school_str);
		mBottomView.setText(R.string.jm_save_str);
		mSchoolNameView=(LinearLayout)findViewById(R.id.schoolname_view);
		mTopicIntroView=(LinearLayout)findViewById(R.id.topicintro_view);
		mSchoolTypeView=(LinearLayout)findViewById(R.id.schooltype_view);
		mCoverView=(LinearLayout)findViewById(R.id.cover_view);
		mHeadsView=(LinearLayout)findViewById(R.id.heads_view);
		mSchoolSystemView=(LinearLayout)findViewById(R.id.schoolsystem_view);
		mSchoolNameText=(TextView)findViewById(R.id.schoolname_text);
		mSchoolSystemText=(TextView)findViewById(R.id.schoolsystem_text);
		mSchoolTypeText=(TextView)findViewById(R.id.schooltype_text);
		mCoverImg=(ImageView)findViewById(R.id.cover_img);
		mHeadImg=(ImageView)findViewById(R.id.head_img);
	}

	@Override
	public void addEventListener(){
		mBackView.setOnClickListener(this);
		mSchoolNameView.setOnClickListener(this);
		mTopicIntroView.setOnClickListener(this);
		mBottomView.setOnClickListener(this);
		mCoverView.setOnClickListener(this);
		mHeadsView.setOnClickListener(this);
		mSchoolSystemView.setOnClickListener(this);
		mSchoolTypeView.setOnClickListener(this);
	}

	private void populateData(){
		ImageLoader.getInstance().displayImage(mSchoolInfo.mSchoolCoverPath,mCoverImg);
		ImageLoader.getInstance().displayImage(mSchoolInfo.mSchoolHeadPath,mHeadImg);
		mSchoolNameText.setText(mSchoolInfo.mSchoolName);
		// Identity 1 shows "individual" and any other value shows "organization". This matches
		// twoIntFilter, which stores index+1.
		mSchoolSystemText.setText(mSchoolInfo.mSchoolIdentity==1?"个人":"机构");
		mSchoolTypeText.setText(mSchoolInfo.mSchoolTypeName);
		// A stored type name equal to this literal forces mSchoolType to 7.
		if(mSchoolInfo.mSchoolTypeName.equals("教育")) mSchoolInfo.mSchoolType=7;
	}

	@Override
	public void onClick(View v){
		// Drops taps that come too quickly after the previous one, so a double tap cannot start
		// two uploads or open two dialogs.
		if(!StoreUtils.isFastDoubleClick()){
			switch(v.getId()){
				case R.id.back_view:
					onBackPressed();
					break;
				case R.id.schoolname_view:
					// The edited name returns through oneIntOneString with type 1.
					new WriteMessageDialog(instance,this,mSchoolNameText.getText().toString(),"网校名称  ","网校名称",1);
					break;
				case R.id.bottom_view:
					saveSchool();
					break;
				case R.id.cover_view:
					// The value stored under Norrorix_SingleImg is 2 from the cover row and 1 from
					// the head row.
					pickImage(2);
					break;
				case R.id.heads_view:
					pickImage(1);
					break;
				case R.id.schoolsystem_view:
					showIdentityPopup();
					break;
				case R.id.schooltype_view:
					showTypePopup();
					break;
				case R.id.topicintro_view:
					// Results with request code 2 in onActivityResult replace both the
					// introduction text and its parsed list.
					GraphicPresentationActivity.start(this,2,mSchoolInfo.mIntroduceInfos);
					break;
				default:break;
			}
		}
	}

	private void pickImage(int type){
		// Stored before the picker opens so the picker can read which image is wanted.
		PreferenceUtils.getInstance().putInt(instance,"Norrorix_SingleImg",type);
		ImageCategoryActivity.start(this,DiyInfo.CHOOSE_USER_COVER_IMG);
	}

	private void showIdentityPopup(){
		new SchoolTypePopup(instance,this,5).showAtLocation(mMainView,Gravity.BOTTOM,0,0);
	}

	private void showTypePopup(){
		new LessonTypePopup(instance,this,mTypeList).showAtLocation(mMainView,Gravity.BOTTOM,0,0);
	}

	private void saveSchool(){
		mSchoolInfo.mSchoolName=mSchoolNameText.getText().toString();
		// Keeps the existing type unless an index was selected.
		mSchoolInfo.mSchoolType=mSelectedTypeIndex>=0?mTypeList.get(mSelectedTypeIndex).mTypeId:mSchoolInfo.mSchoolType;
		uploadImages();
	}

	private void uploadImages(){
		// Resets the chain so every save starts at the head-image step.
		mUploadStep=stepOne;
		// With no new head file, the chain advances at once with the current head path instead of
		// uploading.
		if(mHeadFile==null) onUploadFinished(mSchoolInfo.mSchoolHead);
		else new UploadHeadImgThread(instance,this,null,mHeadFile).request();
	}

	/**
	 * Worked example where only the cover changed. At step 1 mHeadFile is null, so the head path
	 * is kept, the step becomes 2, and the cover upload starts. Its result comes through
	 * oneStringFilter, which stores the cover path, sets the step to 3, and sends the update.
	 */
	private void onUploadFinished(String filePath){
		switch(mUploadStep){
			case stepOne:
				mUploadStep++;
				mSchoolInfo.mSchoolHead=filePath;
				// This recursive call is what lets the chain skip an unchanged cover without
				// waiting for a callback.
				if(mCoverFile==null) onUploadFinished(mSchoolInfo.mSchoolCover);
				else new UploadHeadImgThread(instance,this,null,mCoverFile).request();
				break;
			case stepTwo:
				mUploadStep++;
				mSchoolInfo.mSchoolCover=filePath;
				new UpdateRoomInfoTask(instance,this,mSchoolInfo).updateRoom();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode,resultCode,data);
		if(resultCode==Activity.RESULT_OK){
			switch(requestCode){
				case 1:
					// Request code 1 returns an edited school name under "Msg".
					mTempName=data.getStringExtra("Msg");
					mSchoolNameText.setText(mTempName);
					break;
				case 2:
					mSchoolInfo.mSchoolIntroduce=data.getStringExtra("mIntroduce");
					// Raw cast: the extra's element type is not checked here.
					mSchoolInfo.mIntroduceInfos=(ArrayList)data.getSerializableExtra("mIntroduceInfos");
					break;
				default:break;
			}
		}
	}

	@Override
	public void onBackPressed(){
		StoreUtils.finishWithRightTransition(this);
	}

	//头像选择回调，获得图片路径，设置头像
	public void setHeadPath(String headPath){
		// Set before the message is sent so the handler shows the head preview and not the cover.
		mImageType=4;
		mHeadUrl="file:///"+headPath.trim();
		mHeadFile=new File(headPath);
		// The handler was created on the activity's thread, so the image display runs on the main
		// thread.
		mImageHandler.sendEmptyMessage(1);
	}

	//背景选择回调，获得图片路径，设置封面
	public void setCoverPath(String coverPath){
		mImageType=3;
		mCoverUrl="file:///"+coverPath.trim();
		mCoverFile=new File(coverPath);
		mImageHandler.sendEmptyMessage(1);
	}

	private Handler mImageHandler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			// mImageType picks both the URL and the target view, so each message refreshes exactly
			// one preview.
			ImageLoader.getInstance().displayImage(mImageType==3?mCoverUrl:mHeadUrl,mImageType==3?mCoverImg:mHeadImg);
		}
	};

	//网校名称，单条信息修改完成回调
	@Override
	public void oneIntOneString(int type,String msg){
		switch(type){
			case 1:
				mSchoolNameText.setText(msg);
				StoreUtils.hideSoftInput(instance);
				break;
		}
	}

	//课程类型回调
	@Override
	public void onTypeSelected(int position,ArrayList<TypeInfo> typeList){
		mSelectedTypeIndex=position;
		// The popup's list replaces mTypeList, so saveSchool later indexes this same list.
		mTypeList=typeList;
		mSchoolTypeText.setText(mTypeList.get(mSelectedTypeIndex).mTypeName);
	}

	@Override
	public void oneStringFilter(String path){
		// Each finished upload returns its server path here and moves the chain one step forward.
		onUploadFinished(path);
	}

	//选择个人或者机构的回调
	@Override
	public void twoIntFilter(int type,int index){
		switch(type){
			case 5:
				// Popup index 0 becomes identity 1 (individual), and index 1 becomes identity 2
				// (organization).
				mSchoolInfo.mSchoolIdentity=index+1;
				mSchoolSystemText.setText(index==0?"个人":"机构");
				break;
		}
	}

	//更新网校成功，返回上一个界面并更新主界面信息
	@Override
	public void onSchoolInfoUpdated(SchoolInfo schoolInfo){
		// MainActivity may already be gone. Its refresh is skipped in that case, but this screen
		// still closes.
		if(MainActivity.getInstance()!=null) MainActivity.getInstance().updateTeacherSchool(schoolInfo);
		finish();
	}
}
