/*
 * Shows one class's lesson catalog as a paged list, with a header that holds the lesson cover, the
 * names and the class-hour totals, and lets the user rename a catalog entry through an edit box.
 * Loading runs as a chain of callbacks: the lesson query leads to the class query, which leads to
 * the class-hour query, which arrives at twoIntFilter, which fills the header and requests page
 * one. Each page is posted over HTTP and parsed into timeTableInfos, the list the adapter
 * displays. Clicks and edits are posted to mHandler as message codes, and the loaded rows and the
 * scroll index are kept across recreation through the saved instance state.
 */
package com.norrorix.education.store.a.timetable;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import okhttp3.Call;
import okhttp3.Request;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.adapter.timetable.TimetableAdapter;
import com.norrorix.education.store.bean.ClassHourInfo;
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.bean.TimeTableInfo;
import com.norrorix.education.store.bean.UserInfo;
import com.norrorix.education.store.database.UserDao;
import com.norrorix.education.store.thread.classes.CatalogUpdateTask;
import com.norrorix.education.store.thread.classes.QueryClassRequest;
import com.norrorix.education.store.thread.classhour.QueryClassHourTask;
import com.norrorix.education.store.thread.lesson.QueryOneLessonTask;
import com.norrorix.education.store.utils.DateUtil;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.CatalogCallback;
import com.norrorix.education.store.utils.filter.ClassInfoCallback2;
import com.norrorix.education.store.utils.filter.CodeListener;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.filter.LessonUpdateCallback;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.parser.JsonParser;
import com.norrorix.education.store.utils.recyclerview.ExStaggeredGridLayoutManager;
import com.norrorix.education.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.education.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;


import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程课表
 */
public class TimetablesActivity extends BaseActivity implements View.OnClickListener, FilterListener, ClassInfoCallback2, CodeListener, CatalogCallback, LessonUpdateCallback, RecyclerScrollListener.ScrollCallback {
    /**
     * Built once when the class is initialized, so it combines the simple class name with that
     * moment's clock reading and stays the same for every instance in the process.
     */
    public static final String sessionTag = TimetablesActivity.class.getSimpleName() + System.currentTimeMillis();

    /**
     * These codes are dispatched by mHandler; msgLoadInfo is instead handed to QueryClassHourTask
     * and comes back as the type in twoIntFilter, and the reload button posts the literal -999.
     */
    private final int msgEditCatalog = 1;
    private final int msgSubmit = 2;
    private final int msgCancel = 3;
    private final int msgRefreshList = 4;
    private final int msgLoadInfo = 5;
    /**
     * Set in getIntentData and cleared in onDestroy; the HTTP callbacks test it for null so they
     * skip view work once the activity is gone.
     */
    public static TimetablesActivity instance;
    private AnimationDrawable mRotateLoading;
    private AnimationDrawable mRotateLoadingOther;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private WrapperAdapter adapter;
    /**
     * The same list object is passed to TimetableAdapter, so changes made by the parser or by
     * oneIntOneString appear after notifyDataSetChanged without the list being handed over again.
     */
    private ArrayList<TimeTableInfo> timeTableInfos = new ArrayList<>();
    private RelativeLayout loadView;
    private LinearLayout reloadView;
    /**
     * Blocks overlapping page requests; it is set when a request starts and cleared only in
     * onAfter, so a second scroll or reload tap during a request is dropped.
     */
    private boolean isLoading = false;
    private RelativeLayout backView;
    private TextView titleText;
    private TextView loadMoreText;
    private RelativeLayout loadingView;
    private View headerView;
    private TextView nameText;
    private TextView classNameText;
    private TextView estimatedText;
    private TextView hourText;
    private ImageView coverImg;
    private LinearLayout enterView;
    private EditText insertEdit;
    private TextView sureBtn;
    private View loadMoreView;
    private LayoutInflater layoutInflater;
    private LinearLayout hourView;
    /**
     * A value of -1 means there is no scroll position to restore, and refreshView skips
     * scrollToPosition in that case.
     */
    private static final int tmpPosition = -1;
    private static final int tmpCount = 0;
    private boolean mIsLoaded = false;
    private int mCurrentIdex = tmpPosition;
    /**
     * Holds the parser's result for the last page; -1 marks a failed page, and setFooterVisibility
     * uses the value to decide whether the load-more footer shows.
     */
    private int mCount = tmpCount;
    /**
     * 60dp converted to pixels in getIntentData, passed to setFooterVisibility with the footer.
     */
    private int mMoreHeight;
    /**
     * Taken from the response's recordcount, but it reaches TimetableAdapter only when the adapter
     * is first created in refreshView.
     */
    private int mRecordCount;
    /**
     * Sent as the isstudent parameter and given to the adapter; it falls back to 1 when the intent
     * lacks the extra.
     */
    private int mFromType;
    private int mClickedPosition;
    private String mRid = " ";
    private String mLessonID = "";
    private String mClassId = "";
    private ClassInfo classInfo = new ClassInfo();
    private ClassHourInfo classHourInfo = new ClassHourInfo();
    private UserInfo userInfo = new UserInfo();
    private LessonInfo lessonInfo = new LessonInfo();
    private String mCatalogName = "";
    /**
     * Created on the main thread, so every posted action runs there, after the click or callback
     * that posted it has returned.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgEditCatalog:
                    handleAction(View.VISIBLE, mCatalogName, msg.what);
                    break;
                case msgRefreshList:
                    refreshView();
                    break;
                case msgSubmit:
                    // The keyboard is hidden before the edit row collapses, both on submit and on
                    // cancel.
                    StoreUtils.hideSoftInput(instance);
                    handleAction(View.GONE, "", msgSubmit);
                    break;
                case msgCancel:
                    StoreUtils.hideSoftInput(instance);
                    handleAction(View.GONE, "", msgCancel);
                    break;
                // Posted by the reload view; it retries page one with the full-screen loader.
                case -999:
                    loadTimetables(true);
                    break;

            }

        }
    };

    public static TimetablesActivity getInstance() {
        return instance;
    }

    /**
     * The three ids are stored as strings because getIntentData reads them back with
     * getStringExtra; isStudent stays an int and becomes mFromType.
     */
    public static void start(Context context, int rid, int lessonID, int classId, int isStudent) {
        Intent intent = new Intent(context, TimetablesActivity.class);
        intent.putExtra("mRid", rid + "");
        intent.putExtra("mLessonId", lessonID + "");
        intent.putExtra("mClassId", classId + "");
        intent.putExtra("mFromType", isStudent);
        context.startActivity(intent);
        StoreUtils.animateLeftIn(context);
    }


    @Override
    public void onClick(View view) {
        // Taps that StoreUtils counts as a fast double click are dropped before any message is
        // posted.
        if (StoreUtils.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.sure_btn:
                mHandler.sendEmptyMessage(msgSubmit);
                break;
            case R.id.reload_view:
                mHandler.sendEmptyMessage(-999);
                break;
            case R.id.back_view:
                onBackPressed();
                break;
        }
    }

    @Override
    protected int layoutView() {
        return R.layout.activity_normal_recyclerview_with_header_edittext;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The list is stored with putSerializable, so each TimeTableInfo it holds must be
        // serializable at runtime.
        super.onSaveInstanceState(outState);
        outState.putBoolean("mIsLoaded", mIsLoaded);
        outState.putSerializable("mTimeTableInfos", timeTableInfos);
        outState.putInt("mCurrentIdex", mCurrentIdex);
        outState.putInt("mFromType", mFromType);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mIsLoaded = savedInstanceState.getBoolean("mIsLoaded", false);
        // State is restored only when a first page had loaded; refreshView then builds the adapter
        // with the restored list and scrolls to the restored index, and the mCurrentIdex default
        // here is 0 rather than -1.
        if (mIsLoaded) {
            mFromType = savedInstanceState.getInt("mFromType", 0);
            mCurrentIdex = savedInstanceState.getInt("mCurrentIdex", tmpCount);
            timeTableInfos = (ArrayList<TimeTableInfo>) savedInstanceState.getSerializable("mTimeTableInfos");
            refreshView();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This starts the loading chain: lesson, then onLessonLoaded, then class, then
        // onClassLoaded, then class hours, then twoIntFilter(msgLoadInfo), then the first
        // page. After a restore the chain runs again to fill the header, and the first page is
        // loaded only if none was restored. The fields it uses are set only in getIntentData,
        // so that must already have run.
        new QueryOneLessonTask(instance, TimetablesActivity.this, mLessonID, mRid).queryOneLesson();
        // Camera access is requested with request code 1 whenever it has not been granted.
        if (!hasPermission(Manifest.permission.CAMERA)) {
            requestPermission(1, Manifest.permission.CAMERA);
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
        // Nulling the static reference makes pending HTTP callbacks return early and lets the
        // destroyed activity be collected.
        instance = null;
    }

    @Override
    public void getIntentData() {
        instance = this;
        // The stored user is found by the login uid and is later handed to the parser for each
        // page.
        userInfo = UserDao.getInstance(instance).findUser(StoreUtils.getLoginUid(instance));
        mRid = getIntent().getStringExtra("mRid");
        mLessonID = getIntent().getStringExtra("mLessonId");
        mClassId = getIntent().getStringExtra("mClassId");
        mFromType = getIntent().getIntExtra("mFromType", 1);
        layoutInflater = LayoutInflater.from(this);
        mMoreHeight = StoreUtils.dpToPx(this, 60.0F);
    }

    @Override
    public void initUI() {
        backView = (RelativeLayout) findViewById(R.id.back_view);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.jm_lesson_directories_str);
        // The header and the footer are inflated with no parent; refreshView attaches them through
        // RecyclerViewUtils the first time it builds the adapter.
        headerView = layoutInflater.inflate(R.layout.header_timetables_of_class, null);
        hourView = (LinearLayout) headerView.findViewById(R.id.hour_view);
        coverImg = (ImageView) headerView.findViewById(R.id.cover_img);
        nameText = (TextView) headerView.findViewById(R.id.name_text);
        classNameText = (TextView) headerView.findViewById(R.id.classname_text);
        estimatedText = (TextView) headerView.findViewById(R.id.estimated_text);
        hourText = (TextView) headerView.findViewById(R.id.hour_text);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        loadMoreView = layoutInflater.inflate(R.layout.layout_load_more, null);
        loadMoreText = (TextView) loadMoreView.findViewById(R.id.loadmore_text);
        loadingView = (RelativeLayout) loadMoreView.findViewById(R.id.loading_view);
        ImageView loadMoreImg = (ImageView) loadMoreView.findViewById(R.id.load_img);
        mRotateLoadingOther = (AnimationDrawable) loadMoreImg.getDrawable();
        loadView = (RelativeLayout) findViewById(R.id.load_view);
        ImageView loadImg = (ImageView) findViewById(R.id.load_img);
        mRotateLoading = (AnimationDrawable) loadImg.getDrawable();
        reloadView = (LinearLayout) findViewById(R.id.reload_view);
        // This shows whatever cover path lessonInfo holds at this point; refreshClassInfo loads
        // the cover again with Glide once the lesson has arrived.
        ImageLoader.getInstance().displayImage(lessonInfo.mFaceImgPath, coverImg);
        enterView = (LinearLayout) findViewById(R.id.enter_view);
        sureBtn = (TextView) findViewById(R.id.sure_btn);
        insertEdit = (EditText) findViewById(R.id.insert_edit);
    }

    @Override
    public void addEventListener() {
        reloadView.setOnClickListener(this);
        backView.setOnClickListener(this);
        sureBtn.setOnClickListener(this);
        recyclerView.addOnScrollListener(new RecyclerScrollListener(this));
        // Any editor action, whatever its id, submits the edit, and returning true consumes the
        // event.
        insertEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                mHandler.sendEmptyMessage(msgSubmit);
                return true;
            }

        });
    }

    /**
     * Requests one page of ten catalog rows for the loaded class. isFirst picks the full-screen
     * loader over the footer spinner, and only a first-page failure shows the reload view.
     */
    private void loadTimetables(final boolean isFirst) {
        if (!isLoading) {
            isLoading = true;
            HashMap<String, String> params = StoreUtils.buildBaseParams(instance);
            params.put("c", "ClassCatalog");
            params.put("a", "QueryNewClassCatalogs");
            params.put("classid", String.valueOf(classInfo.mClassId));
            params.put("pagesize", String.valueOf(10));
            params.put("isstudent", String.valueOf(mFromType));
            // Once a page has loaded and rows are held, the page number comes from getPageCount of
            // the current row count; otherwise, as on a first load or after a failed one, page 1
            // is asked for.
            if (mIsLoaded && timeTableInfos.size() != 0) {
                params.put("pageno", String.valueOf(StoreUtils.getPageCount(timeTableInfos.size())));
            } else {
                params.put("pageno", "1");
            }
            // The callback methods are expected to run as onBefore, then onResponse or onError,
            // then onAfter, which always resets both loaders and the isLoading flag.
            HttpClient.post().url("http://api.example:8081/indexapp.php").params(params).build().execute(new HttpCallback() {
                @Override
                public void onResponse(Object response) {
                    handleResponse((String) response);
                }

                @Override
                public void onBefore(Request request) {
                    if (isFirst) {
                        loadView.setVisibility(View.VISIBLE);
                        reloadView.setVisibility(View.GONE);
                        if (!mRotateLoading.isRunning()) {
                            mRotateLoading.start();
                        }
                    } else {
                        loadMoreText.setVisibility(View.GONE);
                        loadingView.setVisibility(View.VISIBLE);
                        if (!mRotateLoadingOther.isRunning()) {
                            mRotateLoadingOther.start();
                        }
                    }
                }

                @Override
                public void onAfter() {
                    isLoading = false;
                    loadView.setVisibility(View.GONE);
                    loadMoreText.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    if (mRotateLoading.isRunning()) {
                        mRotateLoading.stop();
                    }
                    if (mRotateLoadingOther.isRunning()) {
                        mRotateLoadingOther.stop();
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    // Once the activity is gone or finishing, nothing is shown.
                    if (instance == null || instance.isFinishing()) {
                        return;
                    }
                    if (isFirst) {
                        reloadView.setVisibility(View.VISIBLE);
                    }
                    StoreUtils.showToast(instance, e.toString());
                }

                // Parsing a failure throws a JSONException, which is caught below so that the
                // failure state is applied anyway.
                public void handleResponse(String response) {
                    try {
                        if (instance == null || instance.isFinishing()) {
                            return;
                        }
                        JSONObject responseObject = new JSONObject(response);
                        // A page is accepted only when success is true and code equals 200; any
                        // other reply is a failure that sets mCount to -1.
                        if (responseObject.getBoolean("success") && responseObject.getInt("code") == 200) {
                            mRecordCount = responseObject.optInt("recordcount");
                            JSONArray jsonArray = responseObject.getJSONArray("list");
                            String imgPrefix = responseObject.getString("imgprefix");
                            String date = responseObject.optString("date");
                            // The parser receives the shared list together with the image prefix,
                            // the user and the date, and its return value becomes mCount.
                            mCount = JsonParser.getInstance().parseTimeTablesForUser(instance, jsonArray, timeTableInfos, imgPrefix, userInfo, date);
                            if (isFirst) {
                                // A negative count on page one shows the reload view and returns
                                // before mIsLoaded is set, so the next attempt again asks for page
                                // 1.
                                if (mCount < 0) {
                                    reloadView.setVisibility(View.VISIBLE);
                                    return;
                                }
                                mIsLoaded = true;
                            }
                            refreshView();
                        } else {
                            if (isFirst) {
                                reloadView.setVisibility(View.VISIBLE);
                            }
                            mCount = -1;
                            // refreshView still runs on failure so that the footer follows mCount
                            // = -1.
                            refreshView();
                        }
                    } catch (JSONException e) {
                        if (isFirst) {
                            reloadView.setVisibility(View.VISIBLE);
                        }
                        mCount = -1;
                        refreshView();
                        StoreUtils.showToast(TimetablesActivity.this, e.toString());
                    }

                }
            });
        }
    }

    @Override
    public void onLoadMore() {
        // The footer's visibility doubles as the flag for further pages, since setFooterVisibility
        // sets it from mCount.
        if (loadMoreView.getVisibility() == View.VISIBLE) {
            loadTimetables(false);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only the staggered grid manager records a position here; it takes the smaller of the
        // first visible items in spans 0 and 1, so that manager must have at least two spans.
        if (layoutManager instanceof ExStaggeredGridLayoutManager) {
            int[] lastPositions = ((ExStaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
            mCurrentIdex = Math.min(lastPositions[0], lastPositions[1]);
        }
    }

    private void refreshClassInfo() {
        Glide.with(instance).load(lessonInfo.mFaceImgPath).into(coverImg);
        nameText.setText("《" + lessonInfo.mLessonName + "》");
        classNameText.setText("班级：" + classInfo.mClassModeName + "-" + classInfo.mClassName);
        // The hour row appears only when mDemoClass is 0; for any other value it is hidden and the
        // hour texts are left as they are.
        if (classInfo.mDemoClass == 0) {
            hourView.setVisibility(View.VISIBLE);
            updateHourText();
        } else {
            hourView.setVisibility(View.GONE);
        }
    }

    private void updateHourText() {
        // The highlight color applies to the finished and total durations and to the remaining
        // count.
        int mRedColor = Color.parseColor("#ff6700");
        String tmpFinished = DateUtil.formatDuration(classHourInfo.mFinishedClassHour);
        String tmpHour = DateUtil.formatDuration(classHourInfo.mClassHour);
        String tmpHourStr = "已上课时：" + tmpFinished + "/总课时：" + tmpHour;
        SpannableString mScRed = new SpannableString(tmpHourStr);
        // The prefix before the finished duration is five characters, so the first span starts at
        // 5; with a four-character duration it covers offsets 5 to 9.
        mScRed.setSpan(new ForegroundColorSpan(mRedColor), 5, 5 + tmpFinished.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The total duration ends the string, so its span runs from the length minus the
        // duration's length to the end.
        mScRed.setSpan(new ForegroundColorSpan(mRedColor), tmpHourStr.length() - tmpHour.length(), tmpHourStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        hourText.setText(mScRed);
        String tmpClassNum = classHourInfo.mClassNums + "次";
        String tmpClassNumStr = "预计剩余课次：" + tmpClassNum;
        SpannableString mScRedNum = new SpannableString(tmpClassNumStr);
        // The prefix is seven characters, so the span covers the count and its trailing 次 through
        // to the end.
        mScRedNum.setSpan(new ForegroundColorSpan(mRedColor), 7, tmpClassNumStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        estimatedText.setText(mScRedNum);
    }

    /**
     * The first call builds the adapter, the linear layout manager, the scroll restore and the
     * header and footer; later calls only notify, so mRecordCount and mFromType stay as they were
     * when the adapter was made.
     */
    private void refreshView() {
        StoreUtils.setFooterVisibility(loadMoreView, mCount, mMoreHeight);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new WrapperAdapter(new TimetableAdapter(this, this, mRecordCount, timeTableInfos, mFromType));
            recyclerView.setAdapter(adapter);
            layoutManager = new LinearLayoutManager(this);
            if (mCurrentIdex != tmpPosition) {
                // The scroll position is set before the manager is attached, so it is applied at
                // the first layout.
                layoutManager.scrollToPosition(mCurrentIdex);
            }
            recyclerView.setLayoutManager(layoutManager);
            RecyclerViewUtils.setFooterView(recyclerView, loadMoreView);
            RecyclerViewUtils.setHeaderView(recyclerView, headerView);
        }
    }

    /**
     * msgEditCatalog fills the box with the current name, moves the cursor to the end and opens
     * the keyboard. Every flag applies the visibility, and msgSubmit also reads the text and
     * starts an update for the clicked row.
     */
    private void handleAction(int visible, String catalog, int flag) {
        if (flag == msgEditCatalog) {
            insertEdit.setText(catalog);
            insertEdit.setFocusable(true);
            insertEdit.setFocusableInTouchMode(true);
            insertEdit.requestFocus();
            insertEdit.setSelection(insertEdit.getText().toString().length());
            StoreUtils.toggleSoftInput2(instance);
        }
        enterView.setVisibility(visible);
        if (flag == msgSubmit) {
            mCatalogName = insertEdit.getText().toString();
            // The row is read by index, so mClickedPosition must still point into timeTableInfos;
            // onItemClick sets it before the row opens.
            new CatalogUpdateTask(instance, TimetablesActivity.this, mClickedPosition, timeTableInfos.get(mClickedPosition), mCatalogName).updateCatalog();
        }
    }

    @Override
    public void onItemClick(int position) {
        // A tap on any row while the edit row is open cancels the edit instead of moving it to
        // another row.
        if (enterView.getVisibility() == View.VISIBLE) {
            mHandler.sendEmptyMessage(msgCancel);
        } else {
            mClickedPosition = position;
            mCatalogName = timeTableInfos.get(mClickedPosition).mCatalogName;
            mHandler.sendEmptyMessage(msgEditCatalog);
        }
    }

    @Override
    public void oneIntOneString(int position, String catalogName) {
        // The new name is written into the shared row, and the list is redrawn through
        // msgRefreshList on the handler.
        timeTableInfos.get(position).mCatalogName = catalogName;
        mHandler.sendEmptyMessage(msgRefreshList);
    }

    @Override
    public void onLessonLoaded(LessonInfo lessonInfo) {
        // The lesson is kept for the header, and the class query starts with the ids from the
        // intent.
        this.lessonInfo = lessonInfo;
        new QueryClassRequest(instance, TimetablesActivity.this, mRid, mLessonID, mClassId).queryClass();
    }

    /**
     * Reached at the end of the loading chain, after the class-hour query that onClassLoaded
     * starts with msgLoadInfo.
     */
    @Override
    public void twoIntFilter(int type, int classHours) {
        switch (type) {
            // Only msgLoadInfo is handled. It fills the header and then loads the first page if
            // none is held yet, and classHours is not used.
            case msgLoadInfo:
                refreshClassInfo();
                if (!mIsLoaded) {
                    loadTimetables(true);
                }
                break;
        }
    }

    @Override
    public void onClassLoaded(ClassInfo classInfo) {
        this.classInfo = classInfo;
        // The query uses the id of the class just loaded and passes the shared classHourInfo
        // object, which updateHourText reads later.
        new QueryClassHourTask(instance, TimetablesActivity.this, classInfo.mClassId, "", msgLoadInfo).loadClassHours(classHourInfo);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with a finish that plays the right-hand transition,
        // so back presses and the back view end the same way.
        StoreUtils.finishWithRightTransition(this);
    }
}
