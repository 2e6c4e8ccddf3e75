/*
 * Shows a paged list of homework from the school server, filtered by a completion flag chosen with
 * two tabs (0 unfinished, 1 finished). Reloads go through the handler's MSG_RELOAD message, which
 * empties the works list and calls loadWorks(true). onResume, a tab change and a tap on the reload
 * view each send that message. A RecyclerScrollListener calls back into onLoadMore, which fetches
 * the next page with loadWorks(false) while the footer is visible. Parsed rows are appended to the
 * shared works list, and showList either notifies the WrapperAdapter or rebuilds it around that
 * list.
 */
package com.norrorix.education.store.fragment.calendar;

import okhttp3.Call;
import okhttp3.Request;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.adapter.homework.manager.WorkManagerAdapter;
import com.norrorix.education.store.bean.WorkInfo;
import com.norrorix.education.store.fragment.LazyFragment;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.parser.JsonParser;
import com.norrorix.education.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.education.store.utils.recyclerview.RecyclerScrollListener.ScrollCallback;
import com.norrorix.education.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;


import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业管理
 */
public class WorkListFragment extends LazyFragment implements View.OnClickListener, FilterListener,
        ScrollCallback {
    /**
     * Set in initContext and cleared in onDestroy().
     */
    private static WorkListFragment sInstance = null;

    /**
     * The same list object is passed to WorkManagerAdapter and to parseWorks. It is only cleared
     * in place and never reassigned.
     */
    private ArrayList<WorkInfo> works = new ArrayList<>(); //作业数据
    private WrapperAdapter adapter;
    private LayoutInflater inflater;  //创建view
    private View rootView; //整View

    private RecyclerView recyclerView;  //列表view
    private View loadMoreView;  //上拉加载view
    private RelativeLayout loadView;  //加载中view
    private RelativeLayout loadingView;  //加载更多中view
    /**
     * Shown for errors and for refreshes with no rows. Tapping it sends MSG_RELOAD.
     */
    private LinearLayout reloadView; //无数据view
    private TextView loadMoreText;  //上拉加载
    private RecyclerView.LayoutManager layoutManager;  //管理器
    private int loadMoreHeight;  //上拉加载view高度
    private AnimationDrawable loadAnim;  //加载动画
    private AnimationDrawable loadMoreAnim;  //加载更多动画
    private boolean needRefresh = false;  //需要刷新
    /**
     * Number of rows from the last parse. It sets footer visibility through setFooterVisibility,
     * and that visibility in turn decides whether onLoadMore fetches.
     */
    private int itemCount;
    private int lastScrollPosition;  //最后index

    private TextView typeText; //作业类型提示text
    private TextView unfinishedText; //未完成 text
    private TextView finishedText; //已完成 text
    private Activity activity;

    private final int MSG_RELOAD = 2;  //重新加載

    /**
     * 0 selects unfinished work and 1 finished work. It is sent as iscomplete and passed to each
     * newly built adapter.
     */
    private int workType = 0;

    /**
     * Kept so that a later initListeners call can remove the previous listener before adding a new
     * one.
     */
    private RecyclerScrollListener scrollListener;  //滑动监听

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and reused. It is detached from any old parent first,
        // because a View can have only one parent.
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_student_work_manager, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    //初始化并加载数据
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null ) { savedState = savedInstanceState; }
        // initViews needs the inflater from initContext, and initListeners needs the recycler view
        // and tabs found by initViews.
        initContext();
        initViews();
        initListeners();
        loadData();
    }

    //保存加载状态
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores LazyFragment's sLoaded flag under the key mIsLoaded.
        outState.putBoolean("mIsLoaded", sLoaded);
    }

    @Override
    protected void loadData() {
        // Nothing is loaded here whether or not the guard passes. Lists are fetched from onResume(), from
        // tab taps and from the reload view.
        if (!mIsVisibleToUser || getActivity() == null || getActivity().isFinishing() || mViewCreated) { return; }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    //每次显示时重新加载
    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time onResume() runs, so the list restarts from page 1 each time.
        handler.sendEmptyMessage(MSG_RELOAD);
    }

    /**
     * 初始化
     */
    public void initContext() {
        activity = getActivity();
        sInstance = this;
        inflater = LayoutInflater.from(activity);
        loadMoreHeight = StoreUtils.dpToPx(activity, 60.0F); //load more view
    }

    /**
     * 控件实例化
     */
    public void initViews() {
        typeText = (TextView)rootView.findViewById(R.id.type_text);
        unfinishedText = (TextView)rootView.findViewById(R.id.unfinished_text);
        finishedText = (TextView)rootView.findViewById(R.id.finished_text);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view); //列表

        //load more view
        loadMoreView = inflater.inflate(R.layout.layout_load_more, null);
        loadMoreText = (TextView)loadMoreView.findViewById(R.id.loadmore_text);
        loadingView = (RelativeLayout) loadMoreView.findViewById(R.id.loading_view);
        ImageView loadMoreImg = (ImageView) loadMoreView.findViewById(R.id.load_img);
        // Both load_img lookups search different view trees, and each drawable must be an
        // AnimationDrawable or the cast throws.
        loadMoreAnim = (AnimationDrawable) loadMoreImg.getDrawable();

        //loading view
        loadView = (RelativeLayout) rootView.findViewById(R.id.load_view);
        ImageView loadImg = (ImageView) rootView.findViewById(R.id.load_img);
        loadAnim = (AnimationDrawable) loadImg.getDrawable();

        //reload view
        reloadView = (LinearLayout) rootView.findViewById(R.id.reload_view);
    }

    /**
     * 设置监听
     */
    public void initListeners() {
        // Removing the old listener first keeps repeated calls from stacking scroll listeners on
        // the same RecyclerView.
        if (scrollListener != null) { recyclerView.removeOnScrollListener(scrollListener); }
        scrollListener = new RecyclerScrollListener(this);
        recyclerView.addOnScrollListener(scrollListener); //滑动加载更多列表

        unfinishedText.setOnClickListener(this);
        finishedText.setOnClickListener(this);
        reloadView.setOnClickListener(this);
    }

    /**
     * 加载作业列表
     * @param refresh - 是否刷新
     */
    private void loadWorks(final boolean refresh) {
        // A refresh empties the list and rebuilds the adapter before the request is sent, so the
        // old rows disappear while loading.
        if (refresh) {
            works.clear();
            showList(refresh);
        }

        HashMap<String, String> params = StoreUtils.buildBaseParams(activity);  //公共参数
        params.put("c", "HomeWork");
        params.put("a", "QueryHomeWork");
        params.put("isstudent", "1"); //是否是学生
        params.put("iscomplete", String.valueOf(workType)); //完成状态，0未完成，1已完成
        params.put("rid", StoreUtils.getSchoolId(activity));
        params.put("pagesize", String.valueOf(10));
        // pageno is 1 on a refresh or while nothing is held yet. Otherwise it is derived from the
        // current row count, so a next-page call after 10 rows asks for getPageCount(10).
        if (!refresh && works.size() != 0) {
            params.put("pageno", String.valueOf(StoreUtils.getPageCount(works.size())));
        } else {
            params.put("pageno", "1");
        }

        HttpClient.post()
                .url("http://school.example:8081/indexapp.php")
                .params(params)
                .build()
                .execute(new HttpCallback() {
            @Override
            public void onResponse(Object response) {
                parseResponse((String)response);
            }

            @Override
            public void onBefore(Request request) {
                // A refresh shows the full-page loading view, and a next-page request shows the
                // footer spinner instead.
                if (refresh) { //刷新
                    loadView.setVisibility(View.VISIBLE); //loading view
                    if(!loadAnim.isRunning()) { loadAnim.start(); } //load animation start
                } else {
                    loadMoreText.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    if (!loadMoreAnim.isRunning()) {
                        loadMoreAnim.start();
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // Only a refresh switches to the reload view. A failed next-page fetch just shows
                // the exception text as a toast.
                if (activity == null || activity.isFinishing()) { return; }
                if (refresh) { showLoadError(); } //加载失败
                StoreUtils.showToast(activity, e.toString());
            }

            public void parseResponse(String response) {
                if (activity == null || activity.isFinishing()) { return; }
                try {
                    JSONObject json = new JSONObject(response);
                    // Rows are parsed only when success is true and code is 200. imgprefix uses
                    // optString, so a missing key does not stop parsing, but a missing list throws
                    // JSONException and ends in the catch with no view change.
                    if (json.getBoolean("success") && (json.getInt("code") == 200)) {
                        JSONArray jsonArray = json.getJSONArray("list");
                        String imgPrefix = json.optString("imgprefix");

                        itemCount =JsonParser.getInstance().parseWorks(activity, jsonArray, works, imgPrefix);

                        // For example, a refresh that parses 0 rows shows the reload view, while a
                        // next page that parses 0 rows still goes through showList, which updates
                        // the footer from the zero count.
                        if (refresh && itemCount == 0) {  //显示加载失败的
                            showLoadError();
                        } else {  //显示数据list
                            hideLoadError(); //无数据的
                            // After a refresh showList rebuilds the adapter; after a next page it
                            // only notifies the adapter.
                            showList(refresh);
                        }
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        showLoadError();
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onAfter() {
                // Runs without any check, resetting both the full-page loading view and the footer
                // spinner, whichever one onBefore started.
                loadView.setVisibility(View.GONE); //loading view
                loadMoreText.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                if (loadAnim.isRunning()) {
                    loadAnim.stop();
                }
                if (loadMoreAnim.isRunning()) {
                    loadMoreAnim.stop();
                }
            }
        });
    }

    /**
     * 显示数据集合
     * @param refresh - 是否刷新，刷新时重建adapter
     */
    private void showList(boolean refresh) {
        if (recyclerView.getVisibility() != View.VISIBLE) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        StoreUtils.setFooterVisibility(loadMoreView, itemCount, loadMoreHeight);

        // Rebuilding on refresh hands the adapter the current workType, so a tab switch reaches
        // the new adapter. One reload therefore builds the adapter twice: once around the empty
        // list in loadWorks, and again here after the reply.
        if (!refresh && adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            WorkManagerAdapter workManagerAdapter = new WorkManagerAdapter(activity, workType, this, works);
            adapter = new WrapperAdapter(workManagerAdapter);
            recyclerView.setAdapter(adapter);

            // A new layout manager accompanies each new adapter, and the saved position is
            // requested before it is attached.
            layoutManager = new LinearLayoutManager(activity);
            if (lastScrollPosition != -1) {
                layoutManager.scrollToPosition(lastScrollPosition);
            }
            recyclerView.setLayoutManager(layoutManager);
            // The current footer is attached to each new adapter.
            RecyclerViewUtils.setFooterView(recyclerView, loadMoreView);
        }
    }

    /**
     * 转换作业类型
     * @param type - 作业完成状态，0未完成，1已完成
     */
    private void switchType(int type) {

        // Tapping the tab that is already selected does nothing, so no duplicate reload is sent.
        if (workType != type) {  //切换类型
            workType = type;

            // Both tabs are reset to grey before only the selected one is highlighted, so exactly
            // one stands out.
            unfinishedText.setBackgroundResource(R.drawable.bg_corners_10px_solid_f8f8f8_left);
            finishedText.setBackgroundResource(R.drawable.bg_corners_10px_solid_f8f8f8_right);
            unfinishedText.setTextColor(activity.getResources().getColor(R.color.color_tv_gray_888));
            finishedText.setTextColor(activity.getResources().getColor(R.color.color_tv_gray_888));

            if (workType == 0) {  //未完成
                unfinishedText.setBackgroundResource(R.drawable.bg_corners_10px_solid_ff6700_left);
                unfinishedText.setTextColor(activity.getResources().getColor(R.color.color_white));
            } else { //已完成
                finishedText.setBackgroundResource(R.drawable.bg_corners_10px_solid_ff6700_right);
                finishedText.setTextColor(activity.getResources().getColor(R.color.color_white));
            }
            // The reload drops the rows of the previous status before fetching the new one.
            handler.sendEmptyMessage(MSG_RELOAD);
        }
    }

    /**
     * 显示加载失败
     */
    private void showLoadError() {
        // Only the reload view is toggled. recyclerView visibility is changed separately, in
        // parseResponse and showList.
        reloadView.setVisibility(View.VISIBLE);
    }


    /**
     * 隐藏load error view
     */
    private void hideLoadError() {
        reloadView.setVisibility(View.GONE);
    }


    /**
     * Handler() with no Looper argument binds to the looper of the constructing thread, and
     * reloads run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_RELOAD:
                    // The old rows are cleared and the adapter notified right away;
                    // loadWorks(true) then clears the list again and rebuilds the adapter.
                    itemCount = 0;
                    works.clear();
                    if (adapter != null) {
                        StoreUtils.setFooterVisibility(loadMoreView, itemCount, loadMoreHeight); //加载更多
                        adapter.notifyDataSetChanged();  //刷新
                    }
                    loadWorks(true);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before the view id is checked.
        if (StoreUtils.isFastDoubleClick()) { return; }
        switch (v.getId()) {
            case R.id.unfinished_text: //未完成
                switchType(0);
                break;
            case R.id.finished_text:
                switchType(1);
                break;
            case R.id.reload_view:
                handler.sendEmptyMessage(MSG_RELOAD);
                break;
            case R.id.no_value_audition: //去开课
                MainActivity.getInstance().openSchoolCreation();
                break;
        }
    }

    /**
     * Required by FilterListener; this fragment ignores both positions.
     */
    @Override
    public void twoIntFilter(int postion1, int postion2) { }

    @Override
    public void onLoadMore() {
        // Fetches the next page only while the footer is shown. Its visibility was last set by
        // setFooterVisibility from itemCount.
        if (loadMoreView.getVisibility() == View.VISIBLE) {  //加载更多
            loadWorks(false);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView view, int newState) { }

    //清除实例引用
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Callers that read sInstance afterwards see null.
        sInstance = null;
    }
}
