/*
 * Shows one lesson to its teacher and links out to the screens that manage it. The page has a
 * header with the name, type, cover and teacher picture, the teacher's and the lesson's
 * introduction lists, the lesson's classes and a comments section, plus buttons for classes,
 * courseware, coupons, orders, editing and sharing. Loading runs as a chain of background queries.
 * requestLessonData starts the chain, and each call of twoIntFilter starts the next query until
 * case 4 calls refreshUI, which marks the data loaded and binds every section. The loaded beans
 * and lists are saved with the instance state, so a recreated screen rebinds them without querying
 * again. Other screens reach the live screen through the static instance: UpdateLessonActivity
 * hands an edited lesson back through refreshLesson, and onBackPressed passes it on to
 * LessonManagerActivity.
 */
package com.norrorix.education.store.a.lesson;

import com.nostra13.universalimageloader.core.ImageLoader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.a.classess.ClassManagerActivity;
import com.norrorix.education.store.a.comment.LessonCommentsActivity;
import com.norrorix.education.store.a.coupon.CouponsActivity;
import com.norrorix.education.store.a.teacher.OrderLessonListActivity;
import com.norrorix.education.store.a.teacher.TeacherHomepagerActivity;
import com.norrorix.education.store.a.topic.GraphicPresentationActivity;
import com.norrorix.education.store.adapter.list2.IntroducePreviewAdapter;
import com.norrorix.education.store.adapter.introduce.ClassListAdapter;
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.bean.LessonCommentInfo;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.bean.ManagerInfo;
import com.norrorix.education.store.bean.SchoolInfo;
import com.norrorix.education.store.courseedit.edit.CourseWareManageActivity;
import com.norrorix.education.store.thread.lesson.QueryClassesTask;
import com.norrorix.education.store.thread.lesson.QueryCollectionsTask;
import com.norrorix.education.store.thread.lesson.QueryCommentsTask;
import com.norrorix.education.store.thread.lesson.QueryLessonTeacherThread;
import com.norrorix.education.store.thread.lesson.QueryLessonsTask;
import com.norrorix.education.store.thread.shareurl.LessonShareUrlThread;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.filter.ActionResultListener;
import com.norrorix.education.store.utils.manager.FullyLinearLayoutManager;
import com.norrorix.education.store.utils.parser.JsonParser;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.view.imageview.CircleImageView;
import com.norrorix.education.store.view.popup.SharePopup;

import java.util.ArrayList;

public class TeacherLessonManagerActivity extends BaseActivity implements OnClickListener, FilterListener,
		ActionResultListener {
	/**
	 * Built once when the class is loaded, from the simple class name plus the clock in
	 * milliseconds, so it differs between process runs but every instance in one run shares it.
	 */
	public static final String uniqueTag = TeacherLessonManagerActivity.class
			.getSimpleName() + System.currentTimeMillis();
	/**
	 * Set in getIntentData and cleared in onDestroy, so getInstance returns null while no detail
	 * screen is alive; the edit screen checks for that before calling refreshLesson.
	 */
	public static TeacherLessonManagerActivity instance;
	private RelativeLayout mainView;
	private RelativeLayout shareView;
	private RelativeLayout backView;
	private TextView titleText;
	private CircleImageView userImg;
	private LinearLayout classManagerView;
	private LinearLayout timetableView;
	private LinearLayout discountView;
	private LinearLayout courseView;
	private LinearLayout teacherView;
	private LinearLayout attentionView;
	private LinearLayout orderView;
	private LinearLayout auditionView;
	private View teacherIntroView;
	private View lessonIntroView;
	private RecyclerView classRecycler;
	private RecyclerView teacherRecycler;
	private RecyclerView lessonRecycler;
	private TextView nameText;
	private TextView moreView;
	private TextView typeText;
	private ImageView coverImg;
	private TextView allCommentsText;
	private LinearLayout commentsView;
	private TextView classHintText;
	private TextView updateText;
	private SharePopup sharePopup;

	private IntroducePreviewAdapter teacherIntroAdapter;
	private com.norrorix.education.store.adapter.introduce.IntroduceAdapter lessonIntroAdapter;
	private ClassListAdapter classAdapter;

	private FullyLinearLayoutManager classLayoutManager;
	private FullyLinearLayoutManager teacherLayoutManager;
	private FullyLinearLayoutManager lessonLayoutManager;

	/**
	 * Replaced by the intent extra in getIntentData and by the saved copy on restore; bindHeader
	 * and updateTeacherIntro read its mTeacherInfo, so that must be non-null.
	 */
	private LessonInfo lessonInfo = new LessonInfo();
	private SchoolInfo schoolInfo = new SchoolInfo();
	/**
	 * These lists are handed to the query tasks in twoIntFilter and written out in
	 * onSaveInstanceState; on restore each one is replaced by its saved copy.
	 */
	private ArrayList<LessonInfo> lessonInfos = new ArrayList<LessonInfo>();
	private ArrayList<LessonCommentInfo> lessonCommentInfos = new ArrayList<LessonCommentInfo>();
	private ArrayList<ClassInfo> classInfos = new ArrayList<ClassInfo>();
	private ArrayList<ManagerInfo> managers = new ArrayList<ManagerInfo>();

	private int roomId;

	/**
	 * Set only by refreshUI, so it is true once the whole query chain, or a restore, has bound the
	 * screen; onCreate reads the saved value to decide whether to query again.
	 */
	private boolean isLoaded = false;
	/**
	 * Set by refreshLesson; when true, onBackPressed sends the current lessonInfo on to the lesson
	 * list screen.
	 */
	private boolean hasUpdateLessonMessage = false;

	public static TeacherLessonManagerActivity getInstance() {
		return instance;
	}

	public static void start(Context context, LessonInfo lessonInfo) {
		Intent intent = new Intent(context, TeacherLessonManagerActivity.class);
		intent.putExtra("mLessonInfo", lessonInfo);
		context.startActivity(intent);
		StoreUtils.animateLeftIn(context);
	}

	@Override
	protected int layoutView() {
		return R.layout.activity_teacher_lesson_details;
	}

	/**
	 * Data is fetched on a fresh start, or on recreation when the earlier load had not finished.
	 * Otherwise onRestoreInstanceState supplies it instead.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null
				|| !savedInstanceState.getBoolean("mIsLoaded", false))
			requestLessonData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("mIsLoaded", isLoaded);
		outState.putBoolean("mHasUpdateLessonMessage", hasUpdateLessonMessage);
		outState.putSerializable("mManagers", managers);
		outState.putSerializable("mLessonInfo", lessonInfo);
		outState.putSerializable("mSchoolInfo", schoolInfo);
		outState.putSerializable("mClassInfos", classInfos);
		outState.putSerializable("mLessonCommentInfos", lessonCommentInfos);
		outState.putSerializable("mLessonInfos", lessonInfos);
		outState.putInt("mRoomId", roomId);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// onCreate has already run by this point and restarted the queries if this flag was false;
		// in that case nothing else is read here.
		isLoaded = savedInstanceState.getBoolean("mIsLoaded", false);
		roomId = savedInstanceState.getInt("mRoomId", 0);
		if (isLoaded) {
			hasUpdateLessonMessage = savedInstanceState.getBoolean(
					"mHasUpdateLessonMessage", false);
			lessonInfo = (LessonInfo) savedInstanceState
					.getSerializable("mLessonInfo");
			schoolInfo = (SchoolInfo) savedInstanceState
					.getSerializable("mSchoolInfo");
			classInfos = (ArrayList<ClassInfo>) savedInstanceState
					.getSerializable("mClassInfos");
			lessonCommentInfos = (ArrayList<LessonCommentInfo>) savedInstanceState
					.getSerializable("mLessonCommentInfos");
			lessonInfos = (ArrayList<LessonInfo>) savedInstanceState
					.getSerializable("mLessonInfos");
			managers = (ArrayList<ManagerInfo>) savedInstanceState
					.getSerializable("mManagers");
			// The adapter fields are still null in this new instance, so each update method builds
			// its adapter from the restored lists.
			refreshUI();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		instance = null;
		StoreUtils.hideSoftInput(this);
	}

	@Override
	public void getIntentData() {
		// Several methods below pass instance as the Context for tasks and adapters, so it must be
		// set before they run.
		instance = this;
		lessonInfo = (LessonInfo) getIntent().getSerializableExtra(
				"mLessonInfo");
		// Hands the lesson's introduction text, its mIntroduceInfos list and mFaceImgPre to the
		// parser; updateLessonIntro later shows that list and hides the section when it is null or
		// empty.
		JsonParser.getInstance().parseIntroduces(instance,
				lessonInfo.mIntroduce, lessonInfo.mIntroduceInfos,
				lessonInfo.mFaceImgPre);
	}

	@Override
	public void initUI() {
		mainView = (RelativeLayout) findViewById(R.id.view);
		backView = (RelativeLayout) findViewById(R.id.back_view);
		shareView = (RelativeLayout) findViewById(R.id.share_view);
		shareView.setVisibility(View.VISIBLE);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.jm_lesson_details_str);
		teacherIntroView = findViewById(R.id.teacherintro_view);
		lessonIntroView = findViewById(R.id.lessonintro_view);
		classRecycler = (RecyclerView) findViewById(R.id.recycler_view);
		teacherRecycler = (RecyclerView) findViewById(R.id.recycler_teacher);
		lessonRecycler = (RecyclerView) findViewById(R.id.recycler_lesson);
		classHintText = (TextView) findViewById(R.id.classhint_text);
		teacherView = (LinearLayout) findViewById(R.id.teacher_view);
		nameText = (TextView) findViewById(R.id.name_text);
		userImg = (CircleImageView) findViewById(R.id.user_img);
		moreView = (TextView) findViewById(R.id.more_view);
		typeText = (TextView) findViewById(R.id.type_text);
		coverImg = (ImageView) findViewById(R.id.cover_img);
		allCommentsText = (TextView) findViewById(R.id.allcomments_text);
		commentsView = (LinearLayout) findViewById(R.id.comments_view);
		updateText = (TextView) findViewById(R.id.update_text);
		discountView = (LinearLayout) findViewById(R.id.discount_view);
		classManagerView = (LinearLayout) findViewById(R.id.classmanager_view);
		timetableView = (LinearLayout) findViewById(R.id.timetable_view);
		courseView = (LinearLayout) findViewById(R.id.course_view);
		orderView = (LinearLayout) findViewById(R.id.order_view);
		auditionView = (LinearLayout) findViewById(R.id.audition_view);
		attentionView = (LinearLayout) findViewById(R.id.attention_view);

		attentionView.setVisibility(View.GONE);
	}

	@Override
	public void addEventListener() {
		backView.setOnClickListener(this);
		moreView.setOnClickListener(this);
		allCommentsText.setOnClickListener(this);
		teacherView.setOnClickListener(this);
		classManagerView.setOnClickListener(this);
		discountView.setOnClickListener(this);
		discountView.setOnClickListener(this);
		updateText.setOnClickListener(this);
		timetableView.setOnClickListener(this);
		orderView.setOnClickListener(this);
		courseView.setOnClickListener(this);
		auditionView.setOnClickListener(this);
		shareView.setOnClickListener(this);

	}

	/**
	 * Picks the entry point of the load chain. A signed-in user starts at the collections query,
	 * numbered 0. Anyone else starts at the classes query, numbered 1, and so skips the
	 * collections step.
	 */
	private void requestLessonData() {
		if (StoreUtils.isLoggedIn(instance)) {
			new QueryCollectionsTask(instance, this, lessonInfo, 0)
					.queryCollections();
		} else {
			new QueryClassesTask(instance, this, lessonInfo.mLessonId,
					lessonInfo.mSchoolId, 1).queryClasses(classInfos);
		}
	}

	/**
	 * Called by UpdateLessonActivity after a save. Only the header is redrawn, through the
	 * handler, so the introduction, class and comment sections keep their earlier data.
	 */
	public void refreshLesson(LessonInfo lessonInfo) {
		this.lessonInfo = lessonInfo;
		hasUpdateLessonMessage = true; // the lesson list gets the edited lesson on the way back
		handler.sendEmptyMessage(0);
	}

	/**
	 * The loaded flag is set first so that a state save after this point keeps the data. Each
	 * update method builds its adapter on its first call and only notifies the adapter after that.
	 */
	private void refreshUI() {
		isLoaded = true;
		bindHeader();
		updateTeacherIntro();
		updateClassList();
		updateCommentsVisibility();
		updateLessonIntro();
	}

	/**
	 * lessonInfo.mTeacherInfo must be non-null here for the avatar line.
	 */
	private void bindHeader() {
		nameText.setText(lessonInfo.mLessonName);
		typeText.setText(lessonInfo.mTypeName);
		ImageLoader
				.getInstance()
				.displayImage(lessonInfo.mFaceImgPath, coverImg);
		ImageLoader
				.getInstance()
				.displayImage(lessonInfo.mTeacherInfo.mFaceimg, userImg);
	}

	private void updateCommentsVisibility() {
		if (lessonCommentInfos.size() <= 0)
			commentsView.setVisibility(View.GONE);
		else
			commentsView.setVisibility(View.VISIBLE);
	}

	/**
	 * When there are no classes, the hint text is shown in place of the list; a null list is
	 * treated the same as an empty one.
	 */
	private void updateClassList() {
		if (classInfos == null || classInfos.size() == 0) {
			classRecycler.setVisibility(View.GONE);
			classHintText.setVisibility(View.VISIBLE);
		} else {
			classRecycler.setVisibility(View.VISIBLE);
			classHintText.setVisibility(View.GONE);
		}
		// The adapter is built once, from the classInfos object held at that moment; later calls
		// only ask it to redraw and never hand it classInfos again.
		if (classAdapter != null) {
			classAdapter.notifyDataSetChanged();
		} else {
			classAdapter = new ClassListAdapter(this, classInfos,
					lessonInfo.mFaceImgPath);
			classRecycler.setAdapter(classAdapter);
			classLayoutManager = new FullyLinearLayoutManager(this,
					FullyLinearLayoutManager.VERTICAL, false) {
				@Override
				public boolean canScrollVertically() {
					return false;
				}
			};
			classRecycler.setLayoutManager(classLayoutManager);
		}
	}

	/**
	 * A null or empty teacher introduction list hides the whole teacher section, but the adapter
	 * is still created with that list.
	 */
	private void updateTeacherIntro() {
		if (lessonInfo.mTeacherInfo.mIntroduceInfos == null
				|| lessonInfo.mTeacherInfo.mIntroduceInfos.size() == 0) {
			teacherIntroView.setVisibility(View.GONE);
		} else {
			teacherIntroView.setVisibility(View.VISIBLE);
		}
		if (teacherIntroAdapter != null) {
			teacherIntroAdapter.notifyDataSetChanged();
		} else {
			teacherIntroAdapter = new IntroducePreviewAdapter(instance,
					teacherRecycler, lessonInfo.mTeacherInfo.mIntroduceInfos);
			teacherRecycler.setAdapter(teacherIntroAdapter);
			teacherLayoutManager = new FullyLinearLayoutManager(this,
					FullyLinearLayoutManager.VERTICAL, false) {
				@Override
				public boolean canScrollVertically() {
					return false;
				}
			};
			teacherRecycler.setLayoutManager(teacherLayoutManager);
		}
	}

	private void updateLessonIntro() {
		if (lessonInfo.mIntroduceInfos == null
				|| lessonInfo.mIntroduceInfos.size() == 0) {
			lessonIntroView.setVisibility(View.GONE);
		} else {
			lessonIntroView.setVisibility(View.VISIBLE);
		}
		if (lessonIntroAdapter != null) {
			lessonIntroAdapter.notifyDataSetChanged();
		} else {
			lessonIntroAdapter = new com.norrorix.education.store.adapter.introduce.IntroduceAdapter(
					instance, null, lessonInfo.mIntroduceInfos, 0);
			lessonRecycler.setAdapter(lessonIntroAdapter);
			lessonLayoutManager = new FullyLinearLayoutManager(this,
					FullyLinearLayoutManager.VERTICAL, false) {
				@Override
				public boolean canScrollVertically() {
					return false;
				}
			};
			lessonRecycler.setLayoutManager(lessonLayoutManager);
		}
	}

	@Override
	public void onClick(View v) {
		if (StoreUtils.isFastDoubleClick())
			return;
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		// The more link and the teacher row open the same teacher page, passing the school id
		// taken from schoolInfo.
		case R.id.more_view:
		case R.id.teacher_view:
			TeacherHomepagerActivity.start(instance, lessonInfo.mTeacherInfo,
					schoolInfo.mSchoolId);
			break;
		case R.id.introduce_text:
			GraphicPresentationActivity.start(instance, 1,
					lessonInfo.mIntroduceInfos);
			break;
		case R.id.allcomments_text:
			LessonCommentsActivity.start(instance, lessonInfo);
			break;
		case R.id.classmanager_view:
			ClassManagerActivity.start(instance, lessonInfo);
			break;
		case R.id.course_view:
			CourseWareManageActivity.start(instance, lessonInfo);
			break;
		case R.id.discount_view:
			CouponsActivity.start(instance, 1, schoolInfo.mSchoolId,
					String.valueOf(lessonInfo.mLessonId), "");
			break;
		case R.id.order_view:
			OrderLessonListActivity.start(instance, lessonInfo.mLessonId);
			break;
		case R.id.update_text:
			UpdateLessonActivity.start(instance, lessonInfo);
			break;
		case R.id.share_view:
			// The thread gets this screen as its listener, and showSharePopup is the listener
			// method that opens the popup with the link.
			new LessonShareUrlThread(instance, this,
					String.valueOf(lessonInfo.mSchoolId),
					String.valueOf(lessonInfo.mLessonId)).request();
			break;
		case R.id.audition_view:
			// The audition entry shows a hint message only and opens no screen.
			StoreUtils.showToastResId(instance, R.string.jm_hint46_str);
			break;
		}
	}

	@Override
	public void twoIntFilter(int type, int response) {
		switch (type) {
		case 0:
			new QueryClassesTask(instance, this, lessonInfo.mLessonId,
					lessonInfo.mSchoolId, 1).queryClasses(classInfos);
			break;
		case 1:
			new QueryLessonTeacherThread(instance, this, lessonInfo, 2)
					.loadTeacher();
			break;
		case 2:
			new QueryLessonsTask(instance, this, lessonInfo, 3).queryLessons(
					lessonInfos, schoolInfo);
			break;
		case 3:
			new QueryCommentsTask(instance, this, lessonInfo, 4)
					.queryComments(lessonCommentInfos);
			break;
		case 4:
			refreshUI();
			break;
		}
	}

	/**
	 * The title and imageUrl arguments are not used. The popup takes the lesson name and cover path
	 * instead.
	 */
	@Override
	public void showSharePopup(String title, String content, String shareUrl,
			String imageUrl) {
		// A new popup is created on each call and anchored to the bottom of the root layout.
		sharePopup = new SharePopup(instance, lessonInfo.mLessonName, content,
				shareUrl, lessonInfo.mFaceImgPath);
		sharePopup.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onBackPressed() {
		// The edited lesson is sent back only when an edit was saved here and the lesson list
		// screen is still alive; in every case the screen then closes with the right-side
		// transition.
		if (hasUpdateLessonMessage && LessonManagerActivity.getInstance() != null) {
			LessonManagerActivity.getInstance().sendLessonUpdate(lessonInfo);
		}
		StoreUtils.finishWithRightTransition(this);
	}

	/**
	 * Every message, whatever its what value, only rebinds the header from the current lessonInfo;
	 * refreshLesson posts here so that the redraw runs later on this activity's looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			bindHeader();
		}
	};
}
