/*
 * Searches courses or schools by keyword and shows the results in a paged list with a hint header
 * and a load-more footer. The type buttons only change searchType and the icons. A search clears
 * both lists, advances searchSeq and calls loadData, which posts one request for the next page of
 * ten. Every callback from a request whose sequence is stale returns at once; otherwise
 * parseResponse fills lessons or schools and calls showResults. showResults either refreshes the
 * current adapter or builds a new one for the other type, then posts MSG_HINT to rewrite the
 * header text. Scrolling to the end loads the next page while the footer is visible.
 */
package com.norrorix.education.store.a.user;

import okhttp3.Call;
import okhttp3.Request;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.adapter.homepage.LessonAdapter;
import com.norrorix.education.store.adapter.homepage.SchoolAdapter;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.bean.SchoolInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.parser.JsonParser;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.recyclerview.ExStaggeredGridLayoutManager;
import com.norrorix.education.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.education.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;


import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSearchActivity extends BaseActivity implements View.OnClickListener, RecyclerScrollListener.ScrollCallback {
    /**
     * The class name is joined with the time the class was initialised, so the value differs on
     * each process start.
     */
    public final static String SEARCH_KEY = UserSearchActivity.class.getSimpleName() + System.currentTimeMillis();

    /**
     * Assigned in getIntentData and nulled in onDestroy; the response and error callbacks check it
     * before touching the UI.
     */
    private Activity activity;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private LinearLayout lessonView, schoolView, reloadView;
    private EditText searchEdit;
    private ImageView lessonImg, schoolImg;
    private TextView loadMoreText;
    private RelativeLayout backView, loadingView, loadView;
    private WrapperAdapter adapter;
    private LayoutInflater inflater;
    private View loadMoreView,headerView;
    private AnimationDrawable loadAnim,loadMoreAnim;
    private ArrayList<LessonInfo> lessons = new ArrayList<>(); // 课程列表
    private ArrayList<SchoolInfo> schools = new ArrayList<>(); // 学校列表
    /**
     * isLoading lets only one request run at a time; isLoaded turns true after the first page
     * parses successfully and decides whether later errors show the reload view.
     */
    private boolean isLoading = false, isLoaded = false; //是否在加载，是否已经加载成功
    /**
     * Updated only in onScrollStateChanged and saved and restored with the instance state.
     */
    private int currentIndex; // 当前页面index
    /**
     * Type of the list currently installed in the adapter; searchType is the type the user has
     * selected, and the two can differ until the next search result arrives.
     */
    private int currentType = 0; // 当前类型,0:课程,1:学校
    private int loadResult; // 数据加载结果
    private int searchType; // 0:课程,1:学校
    private int loadMoreHeight;
    /**
     * Compared with the copy each request captures, so results from a superseded query are
     * discarded.
     */
    private int searchSeq; // 当前查询序号，旧请求的回调据此忽略
    private final int TYPE_LESSON = 0; // 课程
    private final int TYPE_SCHOOL = 1; // 学校
    /**
     * These codes share the handler switch with TYPE_LESSON (0), TYPE_SCHOOL (1) and -999, so all
     * five values must stay distinct.
     */
    private final int MSG_SEARCH = 2; // 查询
    private final int MSG_HINT = 3; // 修改搜索提示文案
    private TextView hintText,searchText;

    public static void start(Context context) {
        context.startActivity(new Intent(context, UserSearchActivity.class));
        StoreUtils.animateLeftIn(context);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -999: // 重新加载数据
                    // Retries the first page for the selected type without advancing searchSeq.
                    loadData(searchType, true);
                    break;
                case MSG_SEARCH: // 开始查询
                    // Emptying both lists makes the page computation in loadData start again at
                    // page 1.
                    lessons.clear();
                    schools.clear();
                    if (adapter != null) adapter.notifyDataSetChanged();
                    StoreUtils.hideSoftInputIfFocused(activity);
                    // Advancing the sequence makes the old request's onAfter return early, so
                    // isLoading is reset here; otherwise it would stay true and block every later
                    // load.
                    searchSeq++;
                    isLoading = false;
                    loadData(searchType, true);
                    break;
                case TYPE_LESSON: // 课程
                    // Selecting a type only records it and swaps the icons; nothing loads until
                    // the next search.
                    searchType = TYPE_LESSON;
                    lessonImg.setImageResource(R.mipmap.ic_classtype_yes);
                    schoolImg.setImageResource(R.mipmap.ic_classtype_no);
                    break;
                case TYPE_SCHOOL: // 学校
                    searchType = TYPE_SCHOOL;
                    lessonImg.setImageResource(R.mipmap.ic_classtype_no);
                    schoolImg.setImageResource(R.mipmap.ic_classtype_yes);
                    break;
                case MSG_HINT: // 改变搜索提示文案
                {
                    // The hint uses currentType and the edit box's current text, which may have
                    // changed since the request was sent.
                    if (currentType == TYPE_LESSON)
                        hintText.setText(lessons.size() > 0 ? "已找到与“" + searchEdit.getText().toString()+"”相关的课程":"很抱歉！未找到与“" + searchEdit.getText().toString()+"”相关的课程");
                    else
                        hintText.setText(schools.size() > 0 ? "已找到与“" + searchEdit.getText().toString()+"”相关的网校":"很抱歉！未找到与“" + searchEdit.getText().toString()+"”相关的网校");
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected int layoutView() {
        return R.layout.activity_user_search;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only the lesson list is saved; after a restore the school list is empty.
        savedInstanceState.putBoolean("mIsLoaded", isLoaded);
        savedInstanceState.putSerializable("mLessonInfos", lessons);
        savedInstanceState.putInt("mCurrentIdex", currentIndex);
        savedInstanceState.putInt("mCurrent_Type", currentType);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        isLoaded = savedInstanceState.getBoolean("mIsLoaded", false);
        // The adapter is null in a recreated activity, so showResults builds a new adapter over
        // the restored list.
        if (isLoaded) {
            currentIndex = savedInstanceState.getInt("mCurrentIdex", 0);
            currentType = savedInstanceState.getInt("mCurrent_Type", 0);
            lessons = (ArrayList<LessonInfo>) savedInstanceState.getSerializable("mLessonInfos");
            showResults(currentType);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StoreUtils.hideSoftInputIfFocused(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.activity = null;

    }

    @Override
    public void getIntentData() {
        this.activity = this;
        this.inflater = LayoutInflater.from(this);
        // 60 dp converted to pixels, used by setFooterVisibility as the footer height.
        this.loadMoreHeight = StoreUtils.dpToPx(this,60f);
    }

    @Override
    public void initUI() {
        backView = findViewById(R.id.back_view);

        recyclerView = findViewById(R.id.recycler_view);

        // Inflated without a parent; it is attached as the list header each time showResults
        // installs a new adapter.
        headerView = this.inflater.inflate(R.layout.header_user_search_activity,null);
        hintText = headerView.findViewById(R.id.hint_text);



        loadMoreView = this.inflater.inflate(R.layout.layout_load_more, null);
        loadMoreText = loadMoreView.findViewById(R.id.loadmore_text);
        loadingView = loadMoreView.findViewById(R.id.loading_view);
        // Both casts require the load images in the layouts to hold AnimationDrawables, or a
        // ClassCastException is thrown here.
        loadMoreAnim = (AnimationDrawable) ((ImageView) loadMoreView.findViewById(R.id.load_img)).getDrawable();

        loadView = (RelativeLayout)findViewById(R.id.load_view);
        loadAnim = (AnimationDrawable) ((ImageView) findViewById(R.id.load_img)).getDrawable();

        reloadView = findViewById(R.id.reload_view);

        lessonImg = findViewById(R.id.lesson_img);
        schoolImg = findViewById(R.id.school_img);
        lessonView = findViewById(R.id.lesson_view);
        schoolView = findViewById(R.id.school_view);

        searchEdit = findViewById(R.id.message_edit);
        searchText = findViewById(R.id.search_text);


    }

    @Override
    public void addEventListener() {
        // The listener reports back through onLoadMore and onScrollStateChanged.
        recyclerView.addOnScrollListener(new RecyclerScrollListener(this));
        reloadView.setOnClickListener(this);
        backView.setOnClickListener(this);
        lessonView.setOnClickListener(this);
        schoolView.setOnClickListener(this);
        searchText.setOnClickListener(this);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() { // 支持软键盘
            @Override
            public boolean onEditorAction(TextView trview, int actionId, KeyEvent event) {
                // The search runs on the keyboard send action or on Enter, and the event is
                // consumed.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    handler.sendEmptyMessage(MSG_SEARCH);
                    return true;
                }
                return false;
            }
        });
    }

    /*
     * Function:根据searchType加载课程或学校列表
     * */
    private void loadData(final int searchType, final boolean isFirst) {
        // Only one request runs at a time, except that a new search supersedes a pending one; the
        // flag is cleared in onAfter on success and on error.
        if(isLoading) return;
        isLoading = true;
        // Captures the sequence for this request so every callback can tell whether a newer search
        // has replaced it.
        final int seq = searchSeq;
        HashMap<String, String> mHashMap =  StoreUtils.buildBaseParams(activity);
        // Pages hold 10 items, matching the divisor in the pageno formulas below.
        mHashMap.put("pagesize", String.valueOf(10));
        // pageno comes from the list size: 0 gives page 1, 20 gives 20/10+1 = 3, and 25, not a
        // multiple of 10, gives 25/10+2 = 4.
        if (searchType == TYPE_LESSON) { // 搜索课堂
            mHashMap.put("c", "Lesson");
            mHashMap.put("a", "QueryLessonCanOrder");
            mHashMap.put("lessonname", searchEdit.getText().toString());
            mHashMap.put("count", "1");
            // 当前条数不为0或是第一页从第1页开始加载
            mHashMap.put("pageno", String.valueOf(lessons.size() % 10 == 0 ? lessons.size() / 10 + 1 : (lessons.size() / 10) + 2));
        } else { // 搜索学校
            mHashMap.put("c", "room");
            mHashMap.put("a", "QueryHomeRoomInfo");
            mHashMap.put("roomname", searchEdit.getText().toString());
            // Uses the same page formula as the lesson branch, applied to the school list.
            mHashMap.put("pageno", String.valueOf(schools.size() % 10 == 0 ? schools.size() / 10 + 1 : (schools.size() / 10) + 2));
        }

        HttpClient.post()
                .url("http://edu.example:8081/indexapp.php")
                .params(mHashMap)
                .build()
                .execute(new HttpCallback() {
                    @Override
                    public void onResponse(Object response) {
                        // A stale response is dropped before parsing, so it cannot add items to
                        // the lists of a newer search.
                        if (seq != searchSeq) return;
                        parseResponse((String)response);
                    }

                    @Override
                    public void onBefore(Request request) {
                        // The first page shows the full-screen loader and hides the reload view;
                        // later pages show the spinner in the footer instead.
                        if (isFirst) { // 是否第一次加载数据
                            loadView.setVisibility(View.VISIBLE);
                            reloadView.setVisibility(View.GONE);
                            if (!loadAnim.isRunning()) loadAnim.start();
                        } else {     // 上拉加载更多
                            loadMoreText.setVisibility(View.GONE);
                            loadingView.setVisibility(View.VISIBLE);
                            if (!loadMoreAnim.isRunning()) loadMoreAnim.start();
                        }
                    }

                    @Override
                    public void onAfter() {
                        if (seq != searchSeq) return;
                        // Only the current request reaches this line, and this is where isLoading
                        // is cleared after both success and error.
                        isLoading = false;
                        loadView.setVisibility(View.GONE);
                        loadMoreText.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                        if (loadAnim.isRunning()) loadAnim.stop();
                        if (loadMoreAnim.isRunning()) loadMoreAnim.stop();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        if (seq != searchSeq) return;
                        if (activity != null && !activity.isFinishing()) {
                            // The reload view appears only when nothing has loaded yet; with
                            // results already shown, the error only produces a toast.
                            if(!isLoaded) reloadView.setVisibility(View.VISIBLE);
                            StoreUtils.showToast(activity, e.toString());
                        }
                    }

                    public void parseResponse(String result){
                        try {
                            if (activity == null || activity.isFinishing()) return;
                            JSONObject object = new JSONObject(result);
                            // A missing success, code, list or imgprefix key throws JSONException,
                            // which is handled as a failure in the catch below.
                            boolean success = object.getBoolean("success");
                            int code = object.getInt("code");
                            if (success && code == 200) {
                                JSONArray mDataJSONArray = object.getJSONArray("list");
                                String imgPrefix = object.getString("imgprefix");
                                // The parser writes into the shared list for the type that was
                                // sent; a negative result on the first page shows the reload view
                                // and skips showResults.
                                if (searchType == TYPE_LESSON)
                                    loadResult = JsonParser.getInstance().parseLessons(activity, mDataJSONArray, lessons, imgPrefix,0);
                                else loadResult = JsonParser.getInstance().parseSchools(activity, mDataJSONArray, schools, imgPrefix);
                                if(isFirst){
                                    if (loadResult < 0){
                                        reloadView.setVisibility(View.VISIBLE);
                                        return;
                                    } else isLoaded = true;
                                }

                                showResults(searchType);
                            } else {
                                // With loadResult set to -1, the call to showResults below updates
                                // the footer through setFooterVisibility.
                                if(isFirst) reloadView.setVisibility(View.VISIBLE);
                                loadResult = -1;
                                showResults(searchType);
                                StoreUtils.showToast(activity, object.getString("msg"));
                            }
                        } catch (JSONException e) {
                            if (isFirst) reloadView.setVisibility(View.VISIBLE);
                            loadResult = -1;
                            showResults(searchType);
                            StoreUtils.showToast(UserSearchActivity.this, e.toString());
                        }
                    }
                });

    }

    /*
     * Function:更新UI
     * */
    private void showResults(int searchType) {
        // The footer's visibility comes from loadResult, and onLoadMore only loads while the
        // footer is visible, so this line controls whether paging continues.
        StoreUtils.setFooterVisibility(loadMoreView, loadResult,loadMoreHeight);
        // When the type matches and an adapter exists, the list is refreshed in place; otherwise a
        // new adapter is built over the live list object, and the layout manager, header and
        // footer are reattached.
        if (searchType == this.currentType && adapter != null) { // 该类型已显示过，直接刷新
            adapter.notifyDataSetChanged();
            this.currentType = searchType;
            handler.sendEmptyMessage(MSG_HINT);
        } else { // 类型切换
            if (searchType == TYPE_LESSON) { // 课堂
                adapter = new WrapperAdapter(new LessonAdapter(this, lessons));
            } else { // 学校
                adapter = new WrapperAdapter(new SchoolAdapter(this, schools));
            }
            recyclerView.setAdapter(adapter);
            layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            RecyclerViewUtils.setHeaderView(recyclerView, headerView);
            RecyclerViewUtils.setFooterView(recyclerView, loadMoreView);
            this.currentType = searchType;
            handler.sendEmptyMessage(MSG_HINT);
        }
    }

    @Override
    public void onLoadMore() {
        // Loads the next page of currentType, the type on screen, rather than searchType.
        if (loadMoreView.getVisibility() == View.VISIBLE) {
            loadData(this.currentType, false);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof ExStaggeredGridLayoutManager) {
            // Takes the smaller first-visible position of the first two spans, so this needs a
            // grid with at least two spans.
            int[] lastPositions = ((ExStaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
            currentIndex = Math.min(lastPositions[0], lastPositions[1]);
        }
    }

    @Override
    public void onClick(View v) {
        if (StoreUtils.isFastDoubleClick()) return;
        switch (v.getId()) {
            case R.id.back_view: // 返回
                onBackPressed();
                break;
            case R.id.lesson_view: // 课堂
                handler.sendEmptyMessage(TYPE_LESSON);
                break;
            case R.id.school_view: // 学校
                handler.sendEmptyMessage(TYPE_SCHOOL);
                break;
            case R.id.search_text: // 查询点击事件
                handler.sendEmptyMessage(MSG_SEARCH);
                break;
            case R.id.reload_view: // 重新加载
                // -999 is handled in the handler as a first-page retry.
                handler.sendEmptyMessage(-999);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        StoreUtils.finishWithRightTransition(this);
    }
}
