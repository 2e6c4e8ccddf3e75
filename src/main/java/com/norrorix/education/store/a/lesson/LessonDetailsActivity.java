/*
 * Shows a lesson's detail page: cover, name, teacher, school, open classes, introductions,
 * comments and more lessons from the same school, plus buttons to collect the lesson, follow the
 * teacher, share it and open a demo. loadLessonData starts a chain of background requests. Each
 * request gets this activity as listener and a step number, and twoIntFilter answers step N by
 * starting the request for the next step. The last step calls showLessonDetails, which fills every
 * section from the shared lessonInfo, schoolInfo and the three lists. Collect and follow clicks
 * send requests tagged MSG_COLLECT or MSG_CONCERN, whose replies refresh only the matching button
 * through the Handler.
 */
package com.norrorix.education.store.a.lesson;

import com.nostra13.universalimageloader.core.ImageLoader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.a.comment.LessonCommentsActivity;
import com.norrorix.education.store.a.school.SchoolHomePagerActivity;
import com.norrorix.education.store.a.teacher.TeacherHomepagerActivity;
import com.norrorix.education.store.a.topic.GraphicPresentationActivity;
import com.norrorix.education.store.a.user.LoginsActivity;
import com.norrorix.education.store.adapter.classes.SignupClassAdapter;
import com.norrorix.education.store.adapter.introduce.HotLessonAdapter;
import com.norrorix.education.store.adapter.introduce.IntroduceAdapter;
import com.norrorix.education.store.adapter.list2.IntroducePreviewAdapter;
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.bean.LessonCommentInfo;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.bean.SchoolInfo;
import com.norrorix.education.store.thread.lesson.QueryClassesTask;
import com.norrorix.education.store.thread.lesson.QueryCollectionsTask;
import com.norrorix.education.store.thread.lesson.QueryCommentsTask;
import com.norrorix.education.store.thread.lesson.QueryLessonTeacherThread;
import com.norrorix.education.store.thread.lesson.QueryLessonsTask;
import com.norrorix.education.store.thread.social.AddCollectionRequest;
import com.norrorix.education.store.thread.social.AddUserConcernRequest;
import com.norrorix.education.store.thread.social.CancelCollectionRequest;
import com.norrorix.education.store.thread.social.DeleteUserConcernRequest;
import com.norrorix.education.store.thread.social.QueryConcernTeacherRequest;
import com.norrorix.education.store.thread.shareurl.LessonShareUrlThread;
import com.norrorix.education.store.utils.filter.ActionResultListener;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.manager.FullyGridLayoutManager;
import com.norrorix.education.store.utils.manager.FullyLinearLayoutManager;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.parser.JsonParser;
import com.norrorix.education.store.view.imageview.CircleImageView;
import com.norrorix.education.store.view.popup.SharePopup;

import java.util.ArrayList;

/**
 * Serves as the click listener for its own views, and as the FilterListener and
 * ActionResultListener that the request objects report to, so every reply comes back through
 * twoIntFilter or showSharePopup.
 */
public class LessonDetailsActivity extends BaseActivity implements View.OnClickListener, FilterListener, ActionResultListener {

    private RecyclerView recyclerTeacher,recyclerLesson,recyclerHot;
    private ImageView coverImg,schoolImg,collectImg,attentionImg;
    private TextView lessonNameText,classCountText,comingCountText,teacherNameText,schoolNameText,allCommentsText,collectText,attentionText;
    private LinearLayout.LayoutParams layoutParams;
    private SharePopup sharePopup;
    /**
     * Saved and restored across recreation; currentIndex is restored only when the page had
     * already been drawn.
     */
    private int currentIndex,roomId,lessonId;
    private Activity activity;
    private RelativeLayout rootView,backView,itemView;
    private LinearLayout askView,schoolView,collectView,teacherView,shareView,attentionView,demoView;
    private CircleImageView userImg;
    private View classesView,teacherIntroView,lessonIntroView,hotView,commentView;
    private SignupClassAdapter classAdapter;
    private IntroducePreviewAdapter teacherAdapter;
    private IntroduceAdapter lessonAdapter;
    private HotLessonAdapter hotAdapter;
    private FullyLinearLayoutManager classLayoutManager,teacherLayoutManager,lessonLayoutManager;
    private GridLayoutManager hotLayoutManager;
    private LessonInfo lessonInfo;
    private SchoolInfo schoolInfo;
    private RecyclerView recyclerView;
    /**
     * These lists are created once and never reassigned. The query tasks fill them in place, and
     * the adapters built on first draw keep using the same objects.
     */
    private ArrayList<LessonInfo> hotLessons = new ArrayList<>();
    private ArrayList<LessonCommentInfo> comments = new ArrayList<>();
    private ArrayList<ClassInfo> classes = new ArrayList<>();

    /**
     * Set to true by showLessonDetails and saved in the state bundle, so a recreated activity
     * knows it can redraw at once.
     */
    private boolean loaded = false;

    /**
     * Gives lessonInfo and schoolInfo default objects so they are non-null before getIntentData
     * replaces lessonInfo with the one passed in the Intent.
     */
    public LessonDetailsActivity() {
        lessonInfo = new LessonInfo();
        schoolInfo = new SchoolInfo();
    }

    /**
     * The step numbers 0 to 5 used by the loading chain must not equal these two values, because
     * twoIntFilter handles all of them in one switch.
     */
    private final int MSG_COLLECT = 6;
    private final int MSG_CONCERN = 7;
    /**
     * Created with the no-argument constructor while the activity is being built on the main
     * thread, so the collect and follow button refreshes run on the main thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_COLLECT:
                    updateCollectState();
                    break;
                case MSG_CONCERN:
                    updateConcernState();
                    break;
            }
        }
    };


    /**
     * The extra key "mLessonInfo" must match the key read in getIntentData. The slide-in animation
     * is applied after startActivity.
     */
    public static void start(Context context, LessonInfo lessonInfo) {
        Intent intent = new Intent(context, LessonDetailsActivity.class);
        intent.putExtra("mLessonInfo", lessonInfo);
        context.startActivity(intent);
        StoreUtils.animateLeftIn(context);
    }

    @Override
    protected int layoutView() {
        return R.layout.activity_lesson_details;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Data is fetched here only on a fresh start. After recreation, onRestoreInstanceState
        // redraws from the saved flag and fetches the data again.
        if (savedInstanceState == null) {
            loadLessonData();
        }
    }



    /**
     * Built from the class name plus the time the class was loaded, so its value differs each time
     * the process starts.
     */
    public static final String STATE_TAG = LessonDetailsActivity.class.getSimpleName() +System.currentTimeMillis();

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("mIsLoaded", loaded);
        outState.putInt("mCurrentIdex", currentIndex);
        outState.putInt("mRoomId", roomId);
        outState.putInt("mLessonId", lessonId);
    }

    /**
     * Restores the ids and flag. If the page had been drawn before, it redraws right away from
     * lessonInfo. Because the lists start empty in a new instance, counts such as the class total
     * read zero until the reload started on the next line finishes.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        loaded = savedInstanceState.getBoolean("mIsLoaded", false);
        roomId = savedInstanceState.getInt("mRoomId", 0);
        lessonId = savedInstanceState.getInt("mLessonId", 0);
        if (loaded) {
            currentIndex = savedInstanceState.getInt("mCurrentIdex", 0);
            showLessonDetails();
        }
        loadLessonData();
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
        // Cleared here, so any request reply that arrives after destruction gets a null context
        // wherever activity is passed on.
        activity = null;
        StoreUtils.hideSoftInput(this);
    }

    @Override
    public void getIntentData() {
        activity = this;
        // lessonInfo must arrive under "mLessonInfo". The parse call then fills
        // lessonInfo.mIntroduceInfos from the raw mIntroduce text, using mFaceImgPre, before any
        // list is built from it.
        lessonInfo = (LessonInfo) getIntent().getSerializableExtra("mLessonInfo");
        JsonParser.getInstance().parseIntroduces(activity, lessonInfo.mIntroduce, lessonInfo.mIntroduceInfos, lessonInfo.mFaceImgPre);
    }

    @Override
    public void initUI() {
        rootView = (RelativeLayout) findViewById(R.id.view);
        backView = (RelativeLayout) findViewById(R.id.back_view);
        shareView = (LinearLayout) findViewById(R.id.share_view);
        shareView.setVisibility(View.VISIBLE);
        classesView = findViewById(R.id.classes_view);
        teacherIntroView = findViewById(R.id.teacherintro_view);
        lessonIntroView = findViewById(R.id.lessonintro_view);
        hotView = findViewById(R.id.hot_view);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerTeacher = (RecyclerView) findViewById(R.id.recycler_teacher);
        recyclerLesson = (RecyclerView) findViewById(R.id.recycler_lesson);
        recyclerHot = (RecyclerView) findViewById(R.id.recycler_hot);
        teacherView = (LinearLayout) findViewById(R.id.teacher_view);
        teacherNameText = (TextView) findViewById(R.id.name_text);
        userImg = (CircleImageView) findViewById(R.id.user_img);
        demoView = (LinearLayout) findViewById(R.id.demo_view);
        attentionView = (LinearLayout) findViewById(R.id.attention_view);
        attentionImg = (ImageView) findViewById(R.id.attention_img);
        attentionText = (TextView) findViewById(R.id.attention_text);
        coverImg = (ImageView) findViewById(R.id.cover_img);
        itemView = (RelativeLayout) findViewById(R.id.item_view);
        // Sizes the cover area to a 3:2 shape from the screen width, for example 1080 px wide
        // gives 1080 * 2 / 3 = 720 px high.
        int width = StoreUtils.getScreenWidth(activity);
        int height = width * 2 / 3;
        layoutParams = new LinearLayout.LayoutParams(width, height);
        itemView.setLayoutParams(layoutParams);
        askView = (LinearLayout) findViewById(R.id.ask_view);
        schoolView = (LinearLayout) findViewById(R.id.school_view);
        schoolImg = (ImageView) findViewById(R.id.school_img);
        schoolNameText = (TextView) findViewById(R.id.schoolname_text);
        commentView = findViewById(R.id.comment_view);
        allCommentsText = (TextView) findViewById(R.id.allcomments_text);
        collectView = (LinearLayout) findViewById(R.id.collect_view);
        collectImg = (ImageView) findViewById(R.id.collect_img);
        collectText = (TextView) findViewById(R.id.collect_text);
        lessonNameText = (TextView) findViewById(R.id.lessonname_text);
        classCountText = (TextView) findViewById(R.id.classcount_text);
        comingCountText = (TextView) findViewById(R.id.commingcount_text);
        attentionView = (LinearLayout) findViewById(R.id.attention_view);
        attentionText = (TextView) findViewById(R.id.attention_text);
        attentionImg = (ImageView) findViewById(R.id.attention_img);
    }

    @Override
    public void addEventListener() {
        collectView.setOnClickListener(this);
        backView.setOnClickListener(this);
        schoolView.setOnClickListener(this);
        askView.setOnClickListener(this);
        allCommentsText.setOnClickListener(this);
        teacherView.setOnClickListener(this);
        attentionView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        demoView.setOnClickListener(this);
    }

    /**
     * Starts the loading chain. A logged-in user begins at the collection query (step 0), which
     * then moves on to the class query. A guest skips straight to the class query (step 1) because
     * the collect state needs a user.
     */
    private void loadLessonData() {
        if (StoreUtils.isLoggedIn(activity)) {
            new QueryCollectionsTask(activity, this, lessonInfo, 0).queryCollections();
        } else {
            new QueryClassesTask(activity, this, lessonInfo.mLessonId, lessonInfo.mSchoolId, 1).queryClasses(classes);
        }
    }

    /**
     * 显示课堂信息
     */
    private void showLessonDetails() {
        // Marked before any view is filled, so a state save after this point records that the page
        // was shown.
        loaded = true;
        teacherNameText.setText(lessonInfo.mTeacherInfo.mTeacherName);
        lessonNameText.setText(lessonInfo.mLessonName);
        // Uses the size of classes at draw time. The chain reaches this call only after the class
        // query step, so the count reflects what that query added.
        classCountText.setText("已开设" + classes.size() + "个班级");
        comingCountText.setText(lessonInfo.mViewCounts + "人参与");
        // 是否需要显示试听按钮
        if (!lessonInfo.mPlayDemoUrl.isEmpty()) {
            demoView.setVisibility(View.VISIBLE);
        }
        // 设置课堂快照
        Glide.with(this).load(lessonInfo.mFaceImgPath).placeholder(R.mipmap.ic_lesson_normal_background).into(coverImg);
        // 设置老师头像
        Glide.with(this).load(lessonInfo.mTeacherInfo.mFaceimg).into(userImg);
        // 显示课堂的收藏和关注状态
        updateCollectState();
        updateConcernState();
        // 课堂某些信息的显示
        updateTeacherIntro();
        updateClassList();
        updateCommentState();
        updateHotLessons();
        updateLessonIntro();
    }

    /** 更新收藏状态 */
    private void updateCollectState() {
        // Only the value 1 counts as collected. Any other value, including 0, shows the
        // uncollected text, colour and icon.
        if(lessonInfo.mCollect == 1){
            collectText.setText(R.string.jm_collectioned_str);
            collectText.setTextColor(ContextCompat.getColor(activity,R.color.color_tv_blue));
            collectImg.setImageResource(R.mipmap.ic_collect_blue);
        }else{
            collectText.setText(R.string.jm_collection_str);
            collectText.setTextColor(ContextCompat.getColor(activity,R.color.color_white));
            collectImg.setImageResource(R.mipmap.ic_collect_white);
        }
    }


    /** 更新关注状态 */
    private void updateConcernState(){
        // Only 1 counts as followed. In that case the icon is hidden and the text switches to the
        // followed string; any other value shows the follow icon again.
        if(lessonInfo.mTeacherInfo.mIsConcern==1){
            attentionText.setText(R.string.jm_had_attention_str);
            attentionImg.setVisibility(View.GONE);
        }else{
            attentionText.setText(R.string.jm_attention_str);
            attentionImg.setVisibility(View.VISIBLE);
        }
    }

    /** 更新评论状态 */
    private void updateCommentState(){
        // Only toggles the comment section's visibility; the comments list itself is filled by
        // QueryCommentsTask and is not drawn here.
        if(comments.size()<=0){
            commentView.setVisibility(View.GONE);
        }else{
            commentView.setVisibility(View.VISIBLE);
        }
    }

    /** 更新课堂班级显示列表 */
    private void updateClassList(){
        // Hides the whole class section when the query returned no classes, so an empty list
        // leaves no blank header.
        if(classes!=null && classes.size()!=0){
            classesView.setVisibility(View.VISIBLE);
        }else{
            classesView.setVisibility(View.GONE);
        }

        // The adapter is built once on first draw with the classes list. Later calls only notify
        // it, which works because the list object is changed in place and never replaced.
        if(classAdapter!=null){
            classAdapter.notifyDataSetChanged();
        }else{
            classAdapter = new SignupClassAdapter(this,classes,lessonInfo,schoolInfo);
            recyclerView.setAdapter(classAdapter);
            // Vertical scrolling of this inner list is switched off; the same setup is repeated
            // for the teacher and lesson introduction lists below.
            classLayoutManager = new FullyLinearLayoutManager(this,RecyclerView.VERTICAL,false){
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            recyclerView.setLayoutManager(classLayoutManager);
        }
    }

    /**
     * 更新教师介绍
     */
    private void updateTeacherIntro() {

        // A null or empty teacher introduction list hides the section, but the adapter below is
        // still created with that list.
        if (lessonInfo.mTeacherInfo.mIntroduceInfos!=null&&lessonInfo.mTeacherInfo.mIntroduceInfos.size() != 0){
            teacherIntroView.setVisibility(View.VISIBLE);
        } else{
            teacherIntroView.setVisibility(View.GONE);
        }
        if(teacherAdapter!=null){
            teacherAdapter.notifyDataSetChanged();
        }else{
            teacherAdapter = new IntroducePreviewAdapter(activity,recyclerTeacher,lessonInfo.mTeacherInfo.mIntroduceInfos);
            recyclerTeacher.setAdapter(teacherAdapter);

            teacherLayoutManager = new FullyLinearLayoutManager(this,RecyclerView.VERTICAL,false){
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            recyclerTeacher.setLayoutManager(teacherLayoutManager);
        }

    }

    /**
     * 更新课堂介绍
     */
    private void updateLessonIntro() {

        // Uses the introductions parsed in getIntentData, so this section depends on that parse
        // having run before the first draw.
        if (lessonInfo.mIntroduceInfos!=null&&lessonInfo.mIntroduceInfos.size() != 0){
            lessonIntroView.setVisibility(View.VISIBLE);
        } else{
            lessonIntroView.setVisibility(View.GONE);
        }
        if(lessonAdapter!=null){
            lessonAdapter.notifyDataSetChanged();
        }else{
            lessonAdapter = new com.norrorix.education.store.adapter.introduce.IntroduceAdapter(activity,null,lessonInfo.mIntroduceInfos,0);
            recyclerLesson.setAdapter(lessonAdapter);
            lessonLayoutManager = new FullyLinearLayoutManager(this,RecyclerView.VERTICAL,false){
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            recyclerLesson.setLayoutManager(lessonLayoutManager);
        }
    }

    /** 更新更多内容 */
    private void updateHotLessons(){
        // 显示机构信息
        schoolNameText.setText(schoolInfo.mSchoolName);
        ImageLoader.getInstance().displayImage(schoolInfo.mSchoolHeadPath, schoolImg);
        // 更多课堂列表
        if(hotLessons!=null && hotLessons.size()!=0){
            hotView.setVisibility(View.VISIBLE);
        }else{
            hotView.setVisibility(View.GONE);
        }

        if(hotAdapter!=null){
            hotAdapter.notifyDataSetChanged();
        }else{
            hotAdapter = new HotLessonAdapter(activity,recyclerHot,hotLessons);
            recyclerHot.setAdapter(hotAdapter);
            // The more-lessons grid uses two columns.
            hotLayoutManager = new FullyGridLayoutManager(this,2);
            recyclerHot.setLayoutManager(hotLayoutManager);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks arriving too soon after a previous one are dropped before any branch runs, so a
        // quick double tap on collect or follow sends only one request.
        if (StoreUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_view://返回
                onBackPressed();
                break;
            case R.id.collect_view://收藏
                performAction(MSG_COLLECT);
                break;
            case R.id.teacher_view://老师主页
                TeacherHomepagerActivity.start(activity, lessonInfo.mTeacherInfo, schoolInfo.mSchoolId);
                break;
            case R.id.school_view://机构主页
                SchoolHomePagerActivity.start(activity, schoolInfo);
                break;
            case R.id.allcomments_text://全部评论
                LessonCommentsActivity.start(activity, lessonInfo);
                break;
            case R.id.attention_view:
                performAction(MSG_CONCERN);
                break;
            case R.id.share_view:
                // Sends only the ids as strings. The reply comes back through showSharePopup,
                // which shows the share panel.
                new LessonShareUrlThread(activity, this, String.valueOf(lessonInfo.mSchoolId), String.valueOf(lessonInfo.mLessonId)).request();
                break;
            case R.id.introduce_text:
                GraphicPresentationActivity.start(activity, 1, lessonInfo.mIntroduceInfos);
                break;
            case R.id.demo_view://试听文档
                openUrl(lessonInfo.mPlayDemoUrl);
                break;
        }
    }

    /**
     * Opens the URL with whatever app handles ACTION_VIEW for its scheme; startActivity needs such
     * an app to be installed.
     */
    private void openUrl(String url) {
        Intent _intent = new Intent();
        _intent.setAction(Intent.ACTION_VIEW);
        _intent.setData(Uri.parse(url));
        startActivity(_intent);
    }

    /**
     * 处理点击事件
     */
    private void performAction(final int actionType) {
        // Guests are sent to the login page and no request is made. For logged-in users the
        // current state picks the request, so each click toggles the state.
        if (StoreUtils.isLoggedIn(activity)) {
            if (actionType == MSG_CONCERN) {
                // Only 0 counts as not followed and sends an add request; any other value sends a
                // delete. The collect branch below follows the same rule with mCollect.
                if (lessonInfo.mTeacherInfo.mIsConcern==0) {
                    new AddUserConcernRequest(activity, this, lessonInfo.mTeacherInfo.mUserId, actionType).addUserConcern();
                } else {
                    new DeleteUserConcernRequest(activity, this, lessonInfo.mTeacherInfo.mUserId, actionType).deleteUserConcern();
                }
            } else {
                if (lessonInfo.mCollect == 0) {
                    // Both collection requests carry MSG_COLLECT as their tag, so their reply
                    // reaches the MSG_COLLECT case of twoIntFilter.
                    new AddCollectionRequest(activity, this, String.valueOf(lessonInfo.mSchoolId), String.valueOf(lessonInfo.mLessonId), actionType).addCollection();
                } else {
                    new CancelCollectionRequest(activity, this, String.valueOf(lessonInfo.mSchoolId), String.valueOf(lessonInfo.mLessonId), actionType).cancelCollection();
                }
            }
        } else {
            LoginsActivity.start(activity);
        }
    }

    @Override
    public void twoIntFilter(int actionType,int value) {
        switch (actionType) {
            case 0:
                // Stores the collect flag from the collection query, then continues with the class
                // query, the same step a guest starts at.
                lessonInfo.mCollect = value;
                new QueryClassesTask(activity, this, lessonInfo.mLessonId, lessonInfo.mSchoolId, 1).queryClasses(classes);
                break;
            case 1:
                new QueryLessonTeacherThread(activity, this, lessonInfo, 2).loadTeacher();
                break;
            case 2:
                new QueryLessonsTask(activity, this, lessonInfo, 3).queryLessons(hotLessons, schoolInfo);
                break;
            case 3:
                new QueryCommentsTask(activity, this, lessonInfo, 4).queryComments(comments);
                break;
            case 4:
                // Asks for the follow state only for a logged-in user; a guest gets the page drawn
                // right away with the follow flag left as it came in.
                if (StoreUtils.isLoggedIn(activity)) {
                    new QueryConcernTeacherRequest(activity, this, lessonInfo.mTeacherInfo.mUserId, 5).queryConcernTeacher();
                } else {
                    showLessonDetails();
                }
                break;
            case MSG_COLLECT:
                lessonInfo.mCollect = value;
                // The flag is changed here, but the button is redrawn later through the Handler.
                handler.sendEmptyMessage(MSG_COLLECT);
                break;
            case MSG_CONCERN:
                lessonInfo.mTeacherInfo.mIsConcern = value;
                handler.sendEmptyMessage(MSG_CONCERN);
                break;
            case 5:
                // The last step of the logged-in chain: stores the follow flag and then draws the
                // whole page with it.
                lessonInfo.mTeacherInfo.mIsConcern = value;
                showLessonDetails();
                break;
        }
    }

    @Override
    public void showSharePopup(String title, String discribe, String shareWebUrl, String shareImgUrl) {
        // Takes the title and image from the lesson itself; only the description and web URL are
        // taken from the arguments. The panel is anchored to the bottom of rootView.
        sharePopup = new SharePopup(activity, lessonInfo.mLessonName, discribe, shareWebUrl, lessonInfo.mFaceImgPath);
        sharePopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onBackPressed() {
        // Closes the page with the right-side transition, matching the left-in animation used by
        // start.
        StoreUtils.finishWithRightTransition(this);
    }


}
