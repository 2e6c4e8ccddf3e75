/*
 * Shows the details of one lesson passed in the starting Intent: its teacher, the classes that can
 * be ordered, other lessons of the school, its comments and its illustrated introduction. Data
 * loads through a chain of query threads, each given a step code and reporting back to
 * twoIntFilter, which starts the next query; the last step calls showUI. Signed-in users start at
 * the collections query, while others go straight to the class query. The class and hot-lesson
 * lists handed to the threads are the same objects the adapters hold, so showUI only toggles
 * section visibility and then refreshes or creates adapters.
 */
package com.norrorix.education.store.a.classess;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.comment.LessonCommentsActivity;
import com.norrorix.education.store.a.school.SchoolHomePagerActivity;
import com.norrorix.education.store.a.teacher.TeacherHomepagerActivity;
import com.norrorix.education.store.a.topic.GraphicPresentationActivity;
import com.norrorix.education.store.adapter.classess.LessonDetailClassAdapter;
import com.norrorix.education.store.adapter.classess.LessonDetailsAdapter;
import com.norrorix.education.store.adapter.classess.LessonDetailsHotLessonAdapter;
import com.norrorix.education.store.adapter.teacher.TeacherDetailsAdapter;
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.bean.LessonCommentInfo;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.bean.ManagerInfo;
import com.norrorix.education.store.bean.SchoolInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.json.JsonDataUtil;
import com.norrorix.education.store.utils.manager.FullyGridLayoutManager;
import com.norrorix.education.store.utils.manager.FullyLinearLayoutManager;
import com.norrorix.education.store.utils.thread.lesson.QueryClassCanOrderThread;
import com.norrorix.education.store.utils.thread.lesson.QueryCollectionsThread;
import com.norrorix.education.store.utils.thread.lesson.QueryLessonCanOrderThread;
import com.norrorix.education.store.utils.thread.lesson.QueryLessonCommentsThread;
import com.norrorix.education.store.utils.thread.lesson.QueryTeachersThread;
import com.norrorix.education.store.view.imageview.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 课程资料图文详解界面
 */

public class LessonDetailsActivity extends Activity implements View.OnClickListener,FilterListener {
	/**
	 * Tag built from the class name plus the time in milliseconds when the class loads, so it
	 * differs between app launches.
	 */
	public static final String mTAG = LessonDetailsActivity.class.getSimpleName()+System.currentTimeMillis();
	/**
	 * Step codes of the loading chain. Each query thread is given its code, and twoIntFilter
	 * switches on it to choose the next step.
	 */
	public static final int mFirst_Collection = 0;
	public static final int mSecond_Class = 1;
	public static final int mThrid_Teacher = 2;
	public static final int mFourth_Lessons = 3;
	public static final int mFifth_Comments = 4;
	private RelativeLayout mBack_View,mItem_View;
	private TextView mSchoolName_Text,mName_Text,mType_Text,mMore_View,mAllComments_Text;	
	private View mLessonIntro_Rec,mHotLesson_Rec, mClass_Rec, mTeacherIntro_Rec,mComment_View;
	private RecyclerView mRecycler_View,mRecycler_Teacher,mRecycler_Lesson,mRecycler_Hot;
	private LinearLayout mAsk_View,mSchool_View;
	private CircleImageView mUser_Img;
	private LinearLayout.LayoutParams mParams;
	private ImageView mSchool_Img,mCover_Img;
	private LessonDetailClassAdapter mAdapter;
	private LessonDetailsAdapter mAdapter_Lesson;
	private LessonDetailsHotLessonAdapter mAdapter_Hot;
	private TeacherDetailsAdapter mAdapter_Teacher;
	private FullyLinearLayoutManager mManager,mManager_Teacher,mManager_Lesson;
	private RelativeLayout mTeacher_View;
	private GridLayoutManager mManager_Hot;
	private ArrayList<LessonInfo> mLessonInfos = new ArrayList<LessonInfo>();
	private ArrayList<LessonCommentInfo> mLessonCommentInfos = new ArrayList<LessonCommentInfo>();
	private ArrayList<ClassInfo> mClassInfos = new ArrayList<ClassInfo>();
	private LessonInfo mLessonInfo = new LessonInfo();
	private SchoolInfo mSchoolInfo = new SchoolInfo();
	private int mRoomId,mLessonId, mCurrentIdex;
	private ArrayList<ManagerInfo> mManagers = new ArrayList<ManagerInfo>();
	/**
	 * Written to and read from the saved instance state. When true on restore, onCreate skips the
	 * queries and onRestoreInstanceState calls showUI instead.
	 */
	private boolean mIsLoaded = false;
	/**
	 * Points at the most recently created or resumed instance.
	 */
	public static LessonDetailsActivity mIntance;
	
	public static void goStart(Context context,LessonInfo mLessonInfo) {
		Intent mIntent = new Intent(context, LessonDetailsActivity.class);
		mIntent.putExtra("mLessonInfo", mLessonInfo);
		context.startActivity(mIntent);
		Util.openActivity(context);
	}

	public static LessonDetailsActivity getmIntance() {
		return mIntance;
	}
	/**
	 * Queries run unless the saved state shows loading had finished. In that case, state comes from
	 * onRestoreInstanceState instead.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_lesson_details);
		getIntentData();
		initUI();
		addEventListener();
		if (arg0 == null || !arg0.getBoolean("mIsLoaded", false))
			getData();
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("mIsLoaded", mIsLoaded);
		outState.putSerializable("mManagers", mManagers);
		outState.putInt("mCurrentIdex", mCurrentIdex);
		outState.putInt("mRoomId", mRoomId);
		outState.putInt("mLessonId", mLessonId);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Android calls this after onCreate. With mIsLoaded true the queries were skipped there,
		// so showUI draws from the restored values.
		mIsLoaded = savedInstanceState.getBoolean("mIsLoaded", false);
		mRoomId = savedInstanceState.getInt("mRoomId", 0);
		mLessonId = savedInstanceState.getInt("mLessonId", 0);
		if (mIsLoaded) {
			mCurrentIdex = savedInstanceState.getInt("mCurrentIdex", 0);
			mManagers  = (ArrayList<ManagerInfo>) savedInstanceState.getSerializable("mManagers");
			showUI();
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Re-pointing the static on resume makes it follow whichever instance is in front when
		// several are stacked.
		mIntance = this;
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static only when it still refers to this instance, so destroying an older
		// screen does not drop a newer one's reference.
		if (mIntance == this)
			mIntance = null;
		Util.hideSoftInputView2(this);
	}
	private void getIntentData() {
		// Set first because initUI uses mIntance as the Context for the screen width.
		mIntance = this;
		mLessonInfo = (LessonInfo) getIntent().getSerializableExtra("mLessonInfo");
		// Passes the lesson's introduction text, its introduction list and its image prefix to
		// JsonDataUtil before any view is built; showLessonIntroUI later shows that list.
		JsonDataUtil.getIntance().getIntroduceInfos(mIntance,mLessonInfo.mIntroduce,mLessonInfo.mIntroduceInfos,mLessonInfo.mFaceImgPre);
	}
	private void initUI() {
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mClass_Rec = findViewById(R.id.classes_view);
		mTeacherIntro_Rec = findViewById(R.id.teacherintro_view);
		mLessonIntro_Rec = findViewById(R.id.lessonintro_view);
		mHotLesson_Rec = findViewById(R.id.hot_view);
		mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
		mRecycler_Teacher = (RecyclerView) findViewById(R.id.recycler_teacher);
		mRecycler_Lesson = (RecyclerView) findViewById(R.id.recycler_lesson);
		mRecycler_Hot = (RecyclerView) findViewById(R.id.recycler_hot);
		mTeacher_View = (RelativeLayout) findViewById(R.id.teacher_view);
		mName_Text = (TextView) findViewById(R.id.name_text);
		mUser_Img = (CircleImageView) findViewById(R.id.user_img);
		mMore_View = (TextView) findViewById(R.id.more_view);
		mType_Text = (TextView) findViewById(R.id.type_text);
		mCover_Img = (ImageView) findViewById(R.id.cover_img);
		mItem_View = (RelativeLayout) findViewById(R.id.item_view);
		int mWidth = Util.getScreenWidth(mIntance);
		// The cover area is two thirds of the screen width, multiplying before dividing. For
		// example, a width of 1080 px gives 1080*2/3 = 720 px high.
		int mHeight = mWidth * 2 / 3;
		mParams = new LinearLayout.LayoutParams(mWidth, mHeight);
		mItem_View.setLayoutParams(mParams);
		mAsk_View = (LinearLayout) findViewById(R.id.ask_view);
		mSchool_View = (LinearLayout) findViewById(R.id.school_view);
		mSchool_Img = (ImageView) findViewById(R.id.school_img);
		mSchoolName_Text = (TextView) findViewById(R.id.schoolname_text);
		mComment_View = findViewById(R.id.comment_view);
		mAllComments_Text = (TextView) findViewById(R.id.allcomments_text);
	}

	public void addEventListener() {
		mBack_View.setOnClickListener(this);
		mMore_View.setOnClickListener(this);
		mSchool_View.setOnClickListener(this);
		mAsk_View.setOnClickListener(this);
		mAllComments_Text.setOnClickListener(this);
		mTeacher_View.setOnClickListener(this);
	}
	private void getData() {
		// Both branches continue through twoIntFilter; a signed-out user simply skips the
		// collections step.
		if (Util.isAlreadyLogin(mIntance)) {
			new QueryCollectionsThread(mIntance,LessonDetailsActivity.this, mLessonInfo,mFirst_Collection).start();
		}else{
			// mClassInfos is handed to the thread, and the same list later backs
			// LessonDetailClassAdapter.
			new QueryClassCanOrderThread(mIntance, LessonDetailsActivity.this, mLessonInfo.mLessonId, mLessonInfo.mSchoolId,mSecond_Class).start(mClassInfos);
		}
	}
	private void showUI() {
		// mLessonInfo.mTeacherInfo must be non-null here, since its name and image are read
		// directly.
		mName_Text.setText(mLessonInfo.mTeacherInfo.mTeacherName);
		mType_Text.setText(mLessonInfo.mTypeName);
		ImageLoader.getInstance().displayImage(mLessonInfo.mFaceImgPath, mCover_Img);
		ImageLoader.getInstance().displayImage(mLessonInfo.mTeacherInfo.mFaceimg, mUser_Img);
		showTeacherIntroUI();
		showClassUI();
		showComments();
		showHotLessonUI();
		showLessonIntroUI();
	}
	private void showComments() {
		// Only the section's visibility depends on the comments; no adapter is built for them in
		// this screen.
		if(mLessonCommentInfos.size() <= 0){
			mComment_View.setVisibility(View.GONE);
		}else{
			mComment_View.setVisibility(View.VISIBLE);
		}
	}
	private void showClassUI() {
		if(mClassInfos == null||mClassInfos.size() == 0){
			mClass_Rec.setVisibility(View.GONE);
		}else{
			mClass_Rec.setVisibility(View.VISIBLE);
		}
		// The adapter is built once around mClassInfos, and later calls only notify it. The field
		// must therefore keep pointing at that same list for refreshes to appear.
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}else{
			mAdapter = new LessonDetailClassAdapter(LessonDetailsActivity.this, mClassInfos,mLessonInfo,mSchoolInfo);
			mRecycler_View.setAdapter(mAdapter);
			// canScrollVertically returns false, so this list never scrolls vertically by itself;
			// the teacher and introduction lists use the same override.
			mManager = new FullyLinearLayoutManager(this, FullyLinearLayoutManager.VERTICAL, false){
				public boolean canScrollVertically() {
					return false;
				}
			};
			mRecycler_View.setLayoutManager(mManager);
		}
	}

	private void showTeacherIntroUI() {
		// The section is hidden when the teacher has no introduction entries, including when the
		// list is null.
		if(mLessonInfo.mTeacherInfo.mIntroduceInfos == null || mLessonInfo.mTeacherInfo.mIntroduceInfos.size() == 0){
			mTeacherIntro_Rec.setVisibility(View.GONE);
		}else{
			mTeacherIntro_Rec.setVisibility(View.VISIBLE);
		}
		if(mAdapter_Teacher != null){
			mAdapter_Teacher.notifyDataSetChanged();
		}else{
			// The adapter receives the list object itself, so later changes made in place show
			// after notifyDataSetChanged.
			mAdapter_Teacher = new TeacherDetailsAdapter(mIntance, mRecycler_Teacher, mLessonInfo.mTeacherInfo.mIntroduceInfos);
			mRecycler_Teacher.setAdapter(mAdapter_Teacher);
			mManager_Teacher = new FullyLinearLayoutManager(this, FullyLinearLayoutManager.VERTICAL, false){
				public boolean canScrollVertically() {
					return false;
				}
			};
			mRecycler_Teacher.setLayoutManager(mManager_Teacher);
		}
	}

	private void showLessonIntroUI() {
		if(mLessonInfo.mIntroduceInfos == null || mLessonInfo.mIntroduceInfos.size() == 0){
			mLessonIntro_Rec.setVisibility(View.GONE);
		}else{
			mLessonIntro_Rec.setVisibility(View.VISIBLE);
		}
		if(mAdapter_Lesson != null){
			mAdapter_Lesson.notifyDataSetChanged();
		}else{
			mAdapter_Lesson = new LessonDetailsAdapter(mIntance, mRecycler_Lesson, mLessonInfo.mIntroduceInfos);
			mRecycler_Lesson.setAdapter(mAdapter_Lesson);
			mManager_Lesson = new FullyLinearLayoutManager(this, FullyLinearLayoutManager.VERTICAL, false){
				public boolean canScrollVertically() {
					return false;
				}
			};
			mRecycler_Lesson.setLayoutManager(mManager_Lesson);
		}
	}
	private void showHotLessonUI() {
		// The school name and head image come from mSchoolInfo, which the lessons step receives in
		// start alongside mLessonInfos.
		mSchoolName_Text.setText(mSchoolInfo.mSchoolName);
		ImageLoader.getInstance().displayImage(mSchoolInfo.mSchoolHeadPath,mSchool_Img);
		if(mLessonInfos == null || mLessonInfos.size() == 0){
			mHotLesson_Rec.setVisibility(View.GONE);
		}else{
			mHotLesson_Rec.setVisibility(View.VISIBLE);
		}
		if(mAdapter_Hot != null){
			mAdapter_Hot.notifyDataSetChanged();
		}else{
			mAdapter_Hot = new LessonDetailsHotLessonAdapter(mIntance,mRecycler_Hot, mLessonInfos);
			mRecycler_Hot.setAdapter(mAdapter_Hot);
			// Other lessons of the school appear in a two-column grid.
			mManager_Hot = new FullyGridLayoutManager(this, 2);
			mRecycler_Hot.setLayoutManager(mManager_Hot);
		}
	}
	@Override
	public void onClick(View v) {
		if (!Util.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.school_view:
				SchoolHomePagerActivity.start(mIntance, mSchoolInfo);
				break;
			case R.id.more_view:
			// Both the more link and the teacher row open the teacher's home page with the school
			// id.
			case R.id.teacher_view:
				TeacherHomepagerActivity.start(mIntance, mLessonInfo.mTeacherInfo, mSchoolInfo.mSchoolId);
				break;
			case R.id.introduce_text:
				GraphicPresentationActivity.start(mIntance, 1, mLessonInfo.mIntroduceInfos);
				break;
			case R.id.allcomments_text:
				LessonCommentsActivity.start(mIntance, mLessonInfo);
				break;
			default:
				break;
			}
		}
	}
	@Override
	public void onBackPressed() {
		Util.closeActivity(this);
	}
	@Override
	public void twoIntFilter(int type, int succeed) {
		switch (type) {
		// Collections report 0 and continue into the same class query that signed-out users start
		// with.
		case mFirst_Collection:
			new QueryClassCanOrderThread(mIntance, LessonDetailsActivity.this, mLessonInfo.mLessonId, mLessonInfo.mSchoolId, mSecond_Class).start(mClassInfos);
			break;
		case mSecond_Class:
			new QueryTeachersThread(mIntance, LessonDetailsActivity.this, mLessonInfo, mThrid_Teacher).start();
			break;
		case mThrid_Teacher:
			new QueryLessonCanOrderThread(mIntance, LessonDetailsActivity.this, mLessonInfo, mFourth_Lessons).start(mLessonInfos,mSchoolInfo);
			break;
		case mFourth_Lessons:
			new QueryLessonCommentsThread(mIntance, LessonDetailsActivity.this, mLessonInfo, mFifth_Comments).start(mLessonCommentInfos);
			break;
		case mFifth_Comments:
			showUI();
			break;
		default:
			break;
		}
	}
}
