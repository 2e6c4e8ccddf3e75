/*
 * Lists a class's timetable records for either the student's own history or the teacher's, chosen
 * by fromType, in a RecyclerView with a lesson header and a load-more footer. loadData posts a
 * paged request of 10 items per page, and its callback appends parsed items into timeTableInfos,
 * which setupAdapter wraps once and refreshes afterwards. isLoading keeps one request in flight,
 * isLoaded marks that the first page succeeded, and newItemCount from the last parse drives the
 * footer's visibility, which in turn gates onLoadMore. The list, loaded flag, scroll position and
 * fromType are saved across recreation, so a restored activity can show the list without a new
 * request.
 */
package com.norrorix.education.store.a.timetable;

import com.nostra13.universalimageloader.core.ImageLoader;
import okhttp3.Call;
import okhttp3.Request;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;


import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.bean.TimeTableInfo;
import com.norrorix.education.store.bean.UserInfo;
import com.norrorix.education.store.database.UserDao;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.parser.JsonParser;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.recyclerview.ExStaggeredGridLayoutManager;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;
import com.norrorix.education.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.education.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.education.store.adapter.timetable.TimetableItemAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimetablesOfClassActivity extends BaseActivity implements View.OnClickListener, FilterListener, RecyclerScrollListener.ScrollCallback {
    /**
     * Passed to setFooterVisibility along with newItemCount; set to 60 dp in getIntentData.
     */
    private int headerHeight;
    private LayoutInflater inflater;
    private ArrayList<TimeTableInfo> timeTableInfos = new ArrayList<>();
    private TextView titleText, classNameText, lessonCountText, nameText;
    private RelativeLayout backView;
    private ImageView coverImg;
    private RecyclerView recyclerView;
    private View headerView, footerView;
    private RelativeLayout loadViewContainer, loadingView;
    private ImageView reloadImg;
    /**
     * Result of the last parse; set to -1 on a failed response or a parse error, and read by
     * setupAdapter for the footer.
     */
    private int newItemCount;
    private AnimationDrawable loadAnimation, loadMoreAnimation;
    private TextView loadMoreText;
    private WrapperAdapter wrapperAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private ClassInfo classInfo = new ClassInfo();
    private UserInfo userInfo = new UserInfo();
    private LessonInfo lessonInfo = new LessonInfo();

    public static final String sessionTag = TimetablesOfClassActivity.class.getSimpleName() + System.currentTimeMillis();
    /**
     * isLoading blocks a second request until onAfter; isLoaded turns true only after a refresh
     * parses with a non-negative count, and it switches page numbering from always 1 to
     * size-based.
     */
    private boolean isLoading = false, isLoaded = false;
    //0：学生本人的班级记录   1：教师的班级记录
    private int fromType;

    public static TimetablesOfClassActivity instance;

    public static void start(Context context, ClassInfo classInfo, LessonInfo lessonInfo, int fromType) {
        Intent intent = new Intent(context, TimetablesOfClassActivity.class);
        intent.putExtra("mClassInfo", classInfo);
        intent.putExtra("mLessonInfo", lessonInfo);
        intent.putExtra("mFromType", fromType);
        context.startActivity(intent);
        StoreUtils.animateLeftIn(context);
    }

    /**
     * Index to scroll to when the adapter is first built; -1 means there is no position to
     * restore.
     */
    private int currentPosition = -1;

    @Override
    protected int layoutView() {
        return R.layout.activity_normal_recyclerview_with_header_margin_left_right_10dp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh start loads here; after recreation, onRestoreInstanceState decides whether
        // saved items are reused or a reload is needed.
        if (savedInstanceState == null) {
            loadData(true);
        }
        // Camera permission is requested with request code 1 whenever it is not yet granted.
        if (!hasPermission(Manifest.permission.CAMERA)) {
            requestPermission(1, Manifest.permission.CAMERA);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("mIsLoaded", isLoaded);
        // The whole item list is saved, so restoring needs no request when the first load had
        // succeeded.
        outState.putSerializable("mTimeTableInfos", timeTableInfos);
        outState.putInt("mCurrentIdex", currentPosition);
        outState.putInt("mFromType", fromType);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        isLoaded = savedInstanceState.getBoolean("mIsLoaded", false);
        // fromType and the position are read only in the loaded case; otherwise the fromType from
        // the intent stays and a refresh load starts.
        if (isLoaded) {
            fromType = savedInstanceState.getInt("mFromType", 0);
            currentPosition = savedInstanceState.getInt("mCurrentIdex", 0);
            // The restored list replaces the field before setupAdapter runs, so the adapter
            // created there wraps this list.
            timeTableInfos = (ArrayList<TimeTableInfo>) savedInstanceState.getSerializable("mTimeTableInfos");
            setupAdapter();
        } else {
            loadData(true);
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
    }

    /**
     * 【用途】：获取Intent传值.
     */
    @Override
    public void getIntentData() {
        instance = this;
        // Looks up the logged-in user, whose record is passed to the timetable parser.
        userInfo = UserDao.getInstance(instance).findUser(StoreUtils.getLoginUid((Context) instance));
        classInfo = (ClassInfo) getIntent().getSerializableExtra("mClassInfo");
        lessonInfo = (LessonInfo) getIntent().getSerializableExtra("mLessonInfo");
        fromType = getIntent().getIntExtra("mFromType", 0);
        inflater = LayoutInflater.from(this);
        headerHeight = StoreUtils.dpToPx(this, 60.0f);
    }

    @Override
    public void initUI() {
        backView = (RelativeLayout) findViewById(R.id.back_view);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.jm_timetable_str);
        headerView = inflater.inflate(R.layout.header_timetables_of_class, null);
        coverImg = (ImageView) headerView.findViewById(R.id.cover_img);
        nameText = (TextView) headerView.findViewById(R.id.name_text);
        classNameText = (TextView) headerView.findViewById(R.id.classname_text);
        lessonCountText = (TextView) headerView.findViewById(R.id.lessoncount_text);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        footerView = inflater.inflate(R.layout.layout_load_more, null);
        loadMoreText = (TextView) footerView.findViewById(R.id.loadmore_text);
        loadingView = (RelativeLayout) footerView.findViewById(R.id.loading_view);
        ImageView loadMoreImg = (ImageView) footerView.findViewById(R.id.load_img);
        loadMoreAnimation = (AnimationDrawable) loadMoreImg.getDrawable();
        loadViewContainer = (RelativeLayout) findViewById(R.id.load_view);
        ImageView loadImg = (ImageView) findViewById(R.id.load_img);
        loadAnimation = (AnimationDrawable) loadImg.getDrawable();
        reloadImg = (ImageView) findViewById(R.id.reload_img);
        ImageLoader.getInstance().displayImage(classInfo.mLessonFaceImg, coverImg);
        // Header text: the lesson name in book-title marks, the class mode and class name joined
        // by a dash, and the total lesson count.
        nameText.setText("《" + lessonInfo.mLessonName + "》");
        classNameText.setText(classInfo.mClassModeName + "-" + classInfo.mClassName);
        lessonCountText.setText("共" + classInfo.mTotalNumber + "课");
    }

    /**
     * 【用途】：设置事件监听.
     */
    @Override
    public void addEventListener() {
        recyclerView.addOnScrollListener(new RecyclerScrollListener(this));
        reloadImg.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    private void loadData(final boolean isRefresh) {
        // A call made while a request is in flight is dropped, not queued.
        if (!isLoading) {
            isLoading = true;
            HashMap<String, String> params = StoreUtils.buildBaseParams(instance);
            params.put("c", "ClassHistory");
            // fromType 1 and 0 pick the teacher and student actions; any other value sends no
            // action parameter.
            if (fromType == 1) {
                params.put("a", "QueryClassTeacherHistory");
            }
            if (fromType == 0) {
                params.put("a", "QueryClassStudentOwnHistory");
            }
            params.put("rid", String.valueOf(classInfo.mRid));
            params.put("lessonid", String.valueOf(classInfo.mLessonId));
            params.put("classid", String.valueOf(classInfo.mClassId));
            params.put("pagesize", String.valueOf(10));
            // Page 1 is requested until a first load has succeeded or while the list is empty;
            // otherwise the page comes from the item count at 10 per page: 20 items gives 20 % 10
            // == 0 and page 3, while 23 items gives 23 / 10 + 2 = 4.
            if (!isLoaded || timeTableInfos.size() == 0) {
                params.put("pageno", "1");
            } else {
                params.put("pageno", String.valueOf(timeTableInfos.size() % 10 == 0 ? timeTableInfos.size() / 10 + 1 : timeTableInfos.size() / 10 + 2));
            }
            HttpClient.post().url("http://api.example:8081/indexapp.php").params(params).build().execute(new HttpCallback() {
                @Override
                public void onResponse(Object response) {
                    // The response body is cast to String and handed to parseResponse below.
                    parseResponse((String) response);
                }

                @Override
                public void onError(Call call, Exception Call) {
                    // Nothing is touched once the activity is finishing or destroyed.
                    if (instance == null || instance.isFinishing()) {
                        return;
                    }
                    // Only a refresh shows the reload button; a failed load-more just shows the
                    // toast.
                    if (isRefresh) {
                        reloadImg.setVisibility(View.VISIBLE);
                    }
                    StoreUtils.showToast(instance, Call.toString());
                }

                @Override
                public void onBefore(Request request) {
                    // A refresh shows the full-screen loading view, while a load-more shows only
                    // the spinner in the footer.
                    if (isRefresh) {
                        loadViewContainer.setVisibility(View.VISIBLE);
                        reloadImg.setVisibility(View.GONE);
                        if (!loadAnimation.isRunning()) {
                            loadAnimation.start();
                        }
                    } else {
                        loadMoreText.setVisibility(View.GONE);
                        loadingView.setVisibility(View.VISIBLE);
                        if (!loadMoreAnimation.isRunning()) {
                            loadMoreAnimation.start();
                        }
                    }
                }

                @Override
                public void onAfter() {
                    isLoading = false;
                    loadViewContainer.setVisibility(View.GONE);
                    loadMoreText.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    if (loadAnimation.isRunning()) {
                        loadAnimation.stop();
                    }
                    if (loadMoreAnimation.isRunning()) {
                        loadMoreAnimation.stop();
                    }
                }

                public void parseResponse(String response) {
                    try {
                        if (instance == null || instance.isFinishing()) {
                            return;
                        }
                        JSONObject jsonObject = new JSONObject(response);
                        // Success requires both the success flag and code 200; otherwise the
                        // server's msg is shown.
                        if (jsonObject.getBoolean("success") && jsonObject.getInt("code") == 200) {
                            JSONArray jsonArray = jsonObject.getJSONArray("list");
                            String resPath = jsonObject.getString("imgprefix");
                            // The parser appends into timeTableInfos and returns a count; a
                            // negative count on refresh shows the reload button and returns with
                            // isLoaded still false and the adapter untouched.
                            newItemCount = JsonParser.getInstance().parseTimeTablesForUser(instance, jsonArray, timeTableInfos, resPath, userInfo, "");
                            if (isRefresh) {
                                if (newItemCount < 0) {
                                    reloadImg.setVisibility(View.VISIBLE);
                                    return;
                                }
                                isLoaded = true;
                            }
                            // Runs for a load-more whatever the count, so the footer follows
                            // newItemCount.
                            setupAdapter();
                        } else {
                            if (isRefresh) {
                                reloadImg.setVisibility(View.VISIBLE);
                            }
                            // Marks the failure in newItemCount; setupAdapter is not called on
                            // this path, so the footer keeps its state until the next update.
                            newItemCount = -1;
                            StoreUtils.showToast(instance, jsonObject.getString("msg"));
                        }
                    } catch (JSONException Call) {
                        if (isRefresh) {
                            reloadImg.setVisibility(View.VISIBLE);
                        }
                        // A parse error sets newItemCount to -1 and still refreshes the adapter,
                        // so the footer reflects the failure.
                        newItemCount = -1;
                        setupAdapter();
                        StoreUtils.showToast(TimetablesOfClassActivity.this, Call.toString());
                    }
                }
            });
        }
    }

    private void setupAdapter() {
        // The footer is updated on every call, before the adapter is created or notified.
        StoreUtils.setFooterVisibility(footerView, newItemCount, headerHeight);
        // The adapter holds the same timeTableInfos list, so later appends only need
        // notifyDataSetChanged.
        if (wrapperAdapter != null) {
            wrapperAdapter.notifyDataSetChanged();
        } else {
            wrapperAdapter = new WrapperAdapter(new TimetableItemAdapter(this, this, timeTableInfos, fromType));
            recyclerView.setAdapter(wrapperAdapter);
            layoutManager = new LinearLayoutManager(this);
            // A restored position is applied to the new layout manager before it is attached.
            if (currentPosition != -1) {
                layoutManager.scrollToPosition(currentPosition);
            }
            recyclerView.setLayoutManager(layoutManager);
            // Header and footer are attached once, when the wrapper is first created.
            RecyclerViewUtils.setFooterView(recyclerView, footerView);
            RecyclerViewUtils.setHeaderView(recyclerView, headerView);
        }
    }

    @Override
    public void onLoadMore() {
        // The footer's visibility, set from newItemCount in setupAdapter, gates the loading of
        // further pages.
        if (footerView.getVisibility() == View.VISIBLE) {
            loadData(false);
        }
    }

    @Override
    public void twoIntFilter(int flag, int num) {
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only an ExStaggeredGridLayoutManager records a position: the smaller of the first two
        // spans' first visible items, which needs at least two spans.
        if (manager instanceof ExStaggeredGridLayoutManager) {
            int[] lastItems = ((ExStaggeredGridLayoutManager) manager).findFirstVisibleItemPositions((int[]) null);
            currentPosition = Math.min(lastItems[0], lastItems[1]);
        }
    }

    @Override
    public void onClick(View v) {
        if (StoreUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.reload_img:
                // The reload button starts a refresh, so loading state and errors use the
                // full-screen views.
                loadData(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        StoreUtils.finishWithRightTransition(this);
    }

}
