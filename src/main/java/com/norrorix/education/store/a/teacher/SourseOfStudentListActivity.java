/*
 * Shows a paged list of student sources for the current school and appends each fetched page to
 * one shared list. loadData posts the query and uses isLoading to block overlapping requests. Its
 * callback parses the reply into studentInfos, and showList then builds or refreshes the adapter.
 * isLoaded moves progress and failure display from the full-screen load and reload views to the
 * footer spinner once a first page is in. The list, that flag and the scroll index go into the
 * saved bundle, so a recreated screen rebuilds the list without fetching again.
 */
package com.norrorix.education.store.a.teacher;

import okhttp3.Call;
import okhttp3.Request;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.adapter.list2.StudentSourceAdapter;
import com.norrorix.education.store.bean.SourseStudentInfo;
import com.norrorix.education.store.utils.filter.FilterListener;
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

/**
 * 学生来源
 */
public class SourseOfStudentListActivity extends BaseActivity implements View.OnClickListener, FilterListener, RecyclerScrollListener.ScrollCallback {
    //============================= 属性 =============================
    public final static String TAG = SourseOfStudentListActivity.class.getSimpleName() + System.currentTimeMillis();

    /**
     * Static handle to the live screen, set in getIntentData and cleared in onDestroy; the request
     * callbacks check it for null so replies that arrive after the screen is gone are dropped.
     */
    public static SourseOfStudentListActivity instance;///< 实例

    private RelativeLayout backView;///< 返回
    private TextView titleText;///< 标题
    private RecyclerView recyclerView;///< 列表

    /**
     * Footer row inflated in initUI and attached to the list in showList; onLoadMore fetches
     * another page only while it is visible.
     */
    private View loadMoreView;///< 加载view
    private TextView loadMoreText;///< 查看更多
    private RelativeLayout loadingView;///< 加载中

    private RelativeLayout loadView;///< 加载
    private LinearLayout reloadView;///< 重新加载

    private AnimationDrawable loadMoreAnimation;///< 加载动画
    private AnimationDrawable loadAnimation;///< 加载动画

    private WrapperAdapter adapter;///< 适配器
    private RecyclerView.LayoutManager layoutManager;///< 布局管理器
    private LayoutInflater inflater;///< 填充器

    /**
     * The adapter built in showList holds this same list object, so pages parsed into it appear
     * after notifyDataSetChanged; replacing the object once the adapter exists would leave the
     * adapter on the old list.
     */
    private ArrayList<SourseStudentInfo> studentInfos = new ArrayList<>();///< 学生列表

    /**
     * First visible position, saved across recreation and scrolled to when the adapter is first
     * built; it stays 0 unless onScrollStateChanged records a value.
     */
    private int currentIndex;///< 当前索引
    private int sixtyDpPx;///< 60dp大小
    /**
     * Count returned by the last page parse, or -1 after a failed reply; showList hands it to
     * StoreUtils.setFooterVisibility.
     */
    private int newItemCount;///< 新项的个数

    /**
     * True while a request is in flight so repeat calls to loadData do nothing; reset in onAfter
     * and onError.
     */
    private boolean isLoading = false;///< 正在加载
    /**
     * Becomes true once a first page parses with a non-negative count, and also selects the page
     * number in loadData.
     */
    private boolean isLoaded = false;///< 已加载

    //============================= 重写 =============================
    @Override
    protected int layoutView() {
        return R.layout.activity_sourse_of_student_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // loadData below uses instance, inflater and the views, so getIntentData and initUI must
        // have run by the time super.onCreate returns.
        super.onCreate(savedInstanceState);

        // A fresh start, or a recreation before the first page loaded, fetches. Otherwise
        // onRestoreInstanceState rebuilds the list from the bundle instead.
        if (savedInstanceState == null || !savedInstanceState.getBoolean("mIsLoaded", false)) {
            loadData();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones read in onCreate and onRestoreInstanceState, including
        // the spelling "mCurrentIdex".
        outState.putBoolean("mIsLoaded", isLoaded);
        outState.putSerializable("mSourseStudentInfos", studentInfos);

        outState.putInt("mCurrentIdex", currentIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The list is restored only if a page had loaded; otherwise onCreate has already started a
        // fresh fetch.
        isLoaded = savedInstanceState.getBoolean("mIsLoaded", false);
        if (isLoaded) {
            currentIndex = savedInstanceState.getInt("mCurrentIdex", 0);

            // The list object is swapped before showList runs; on a recreated screen adapter is
            // still null, so the new adapter is built around this restored list.
            studentInfos = (ArrayList<SourseStudentInfo>) savedInstanceState.getSerializable("mSourseStudentInfos");

            showList();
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

        // With the static handle cleared, any late response or error callback returns early.
        instance = null;

        StoreUtils.hideSoftInput(this);
    }

    @Override
    public void getIntentData() {
        // Set first because loadData passes instance to StoreUtils.buildBaseParams and
        // getSchoolId.
        instance = this;

        inflater = LayoutInflater.from(this);

        // 60dp converted to pixels once and later given to setFooterVisibility along with
        // newItemCount.
        sixtyDpPx = StoreUtils.dpToPx(this, 60.0F);
    }

    @Override
    public void initUI() {
        backView = (RelativeLayout) findViewById(R.id.back_view);

        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.jm_student_list_str);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // Inflated with no parent; showList attaches it as the list footer through
        // RecyclerViewUtils.setFooterView.
        loadMoreView = inflater.inflate(R.layout.layout_load_more, null);
        loadMoreText = (TextView) loadMoreView.findViewById(R.id.loadmore_text);

        loadingView = (RelativeLayout) loadMoreView.findViewById(R.id.loading_view);
        ImageView loadImg = (ImageView) loadMoreView.findViewById(R.id.load_img);
        // Both the footer and the activity layout contain a view with id load_img, so this one is
        // looked up on loadMoreView and the full-screen one on the activity.
        loadMoreAnimation = (AnimationDrawable) loadImg.getDrawable();

        loadView = (RelativeLayout) findViewById(R.id.load_view);

        ImageView loadingImg = (ImageView) findViewById(R.id.load_img);
        loadAnimation = (AnimationDrawable) loadingImg.getDrawable();

        reloadView = (LinearLayout) findViewById(R.id.reload_view);
    }

    @Override
    public void addEventListener() {
        recyclerView.addOnScrollListener(new RecyclerScrollListener(this));
        backView.setOnClickListener(this);
        reloadView.setOnClickListener(this);
    }

    //============================= 普通成员 =============================
    // 启动学生来源界面
    public static void start(Context context) {
        // Opens the screen with the slide-in animation; onBackPressed closes it with
        // finishWithRightTransition.
        context.startActivity(new Intent(context, SourseOfStudentListActivity.class));
        StoreUtils.animateLeftIn(context);
    }

    // 加载数据
    public void loadData() {
        // A second call while a request is pending, such as a scroll and a reload tap together, is
        // ignored.
        if (!isLoading) {
            isLoading = true;

            HashMap<String, String> commonParams = StoreUtils.buildBaseParams(instance);
            commonParams.put("c", "user");
            commonParams.put("a", "QueryStudentSource");
            commonParams.put("rid", String.valueOf(StoreUtils.getSchoolId(instance)));
            // Page number: with 20 items loaded, 20 % 10 is 0, so page 20/10+1 = 3 is requested; a
            // count that is not a multiple of ten gives the integer quotient plus two; the first
            // load always asks for page 1.
            if (isLoaded && studentInfos.size() != 0) {
                commonParams.put("pageno", String.valueOf(studentInfos.size() % 10 == 0 ? studentInfos.size() / 10 + 1 : studentInfos.size() / 10 + 2));
            } else {
                commonParams.put("pageno", "1");
            }

            HttpClient.post()
                    .url("http://api.school-app.example:8081/indexapp.php")
                    .params(commonParams)
                    .build()
                    .execute(new HttpCallback() {
                        @Override
                        public void onResponse(Object response) {
                            handleResponse((String) response);
                        }

                        @Override
                        public void onBefore(Request request) {
                            // Before the first page, progress shows on the full-screen load view
                            // with the reload view hidden; after it, the footer text gives way to
                            // the footer spinner.
                            if (!isLoaded) {
                                loadView.setVisibility(View.VISIBLE);
                                reloadView.setVisibility(View.GONE);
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
                            // Runs whatever the outcome and undoes both branches of onBefore:
                            // hides the load view and footer spinner, restores the footer text and
                            // stops both animations.
                            isLoading = false;
                            loadView.setVisibility(View.GONE);
                            loadMoreText.setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.GONE);

                            if (loadAnimation.isRunning()) {
                                loadAnimation.stop();
                            }

                            if (loadMoreAnimation.isRunning()) {
                                loadMoreAnimation.stop();
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            isLoading = false;

                            // The screen may already be destroyed or finishing when the error
                            // arrives; then nothing is shown.
                            if (instance == null || instance.isFinishing()) {
                                return;
                            }

                            // The reload view appears only when no page has loaded yet; a later
                            // failure keeps the list as it is and just shows a toast.
                            if (!isLoaded) {
                                reloadView.setVisibility(View.VISIBLE);
                            }

                            StoreUtils.showToast(instance, e.toString());
                        }

                        public void handleResponse(String response) {
                            try {
                                if (instance == null || instance.isFinishing()) {
                                    return;
                                }

                                JSONObject jsonObject = new JSONObject(response);
                                // A page counts only when success is true and code is 200; any
                                // other reply sets newItemCount to -1, refreshes the footer and
                                // shows the server's msg.
                                if (jsonObject.getBoolean("success") && jsonObject.getInt("code") == 200) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("list");

                                    // Parsed items are appended to studentInfos, and the returned
                                    // count drives the footer.
                                    newItemCount = JsonParser.getInstance().parseSourseStudents(instance, jsonArray, studentInfos);
                                    if (!isLoaded) {
                                        // On a first load, a negative count returns before
                                        // isLoaded is set and before the list is built, so the
                                        // next loadData still asks for page 1.
                                        if (newItemCount < 0) {
                                            return;
                                        }

                                        isLoaded = true;
                                    }

                                    showList();
                                } else {
                                    if (!isLoaded) {

                                    }

                                    newItemCount = -1;
                                    showList();

                                    StoreUtils.showToast(instance, jsonObject.getString("msg"));
                                }
                            } catch (JSONException e) {
                                if (!isLoaded) {
                                }

                                newItemCount = -1;
                                showList();

                                StoreUtils.showToast(SourseOfStudentListActivity.this, e.toString());
                            }
                        }
                    });
        }
    }

    // 展示列表
    private void showList() {
        // Called on every update so the footer follows the latest newItemCount.
        StoreUtils.setFooterVisibility(loadMoreView, newItemCount, sixtyDpPx);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            // First call only: wraps the adapter so a footer can be added, creates the layout
            // manager, and restores the saved position before attaching it.
            adapter = new WrapperAdapter(new StudentSourceAdapter(this, studentInfos));
            recyclerView.setAdapter(adapter);

            layoutManager = new LinearLayoutManager(this);
            if (currentIndex != -1) {
                layoutManager.scrollToPosition(currentIndex);
            }

            recyclerView.setLayoutManager(layoutManager);

            RecyclerViewUtils.setFooterView(recyclerView, loadMoreView);
        }
    }
    //============================= 监听器 =============================
    @Override
    public void twoIntFilter(int type, int index) {
    }

    @Override
    public void onLoadMore() {
        // The footer's visibility is the gate, so no request is sent while it is hidden.
        if (loadMoreView.getVisibility() == View.VISIBLE) {
            loadData();
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView view, int scrollState) {
        RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
        // A position is recorded only for an ExStaggeredGridLayoutManager, taking the smaller of
        // its first two spans' first visible items.
        if (layoutManager instanceof ExStaggeredGridLayoutManager) {
            int[] index = ((ExStaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);

            currentIndex = Math.min(index[0], index[1]);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps in quick succession are dropped, so one tap on reload starts one request.
        if (StoreUtils.isFastDoubleClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.reload_view:
                loadData();
                break;
        }
    }

    //============================= 系统回调 =============================
    @Override
    public void onBackPressed() {
        StoreUtils.finishWithRightTransition(this);
    }


}
