/*
 * Shows a paged list of timetable entries from the school server, with two tabs that switch the
 * query between class type 0 and 1. Every fetch goes through the handler's MSG_RELOAD message,
 * which empties the list, bumps requestSeq and calls loadTimeTables(true). The HTTP callbacks
 * compare their captured sequence number with requestSeq, so a reply to an earlier request cannot
 * overwrite the views of a newer one. parseResponse appends rows to the shared timeTables list,
 * and showList binds that list to a WrapperAdapter that is built only once. onActivityCreated must
 * set up the views before any reload runs, because the callbacks and helpers use those fields
 * without null checks.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.adapter.timetable.TimetableAdapter2;
import com.norrorix.education.store.bean.TimeTableInfo;
import com.norrorix.education.store.fragment.LazyFragment;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.parser.JsonParser;
import com.norrorix.education.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;


import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements FilterListener with an empty twoIntFilter; onClick handles the two type tabs and the
 * audition no-data link.
 */
public class TimeTableFragment extends LazyFragment implements View.OnClickListener, FilterListener{
    /**
     * Set in initContext and cleared in onDestroy(), so it is null before the views are set up and after
     * onDestroy() has run.
     */
    private static TimeTableFragment sInstance = null;

    /**
     * The same list object is handed to TimetableAdapter2 and to the parser. It is only ever
     * cleared in place and never reassigned.
     */
    private ArrayList<TimeTableInfo> timeTables = new ArrayList<>();  //课表数据集合
    private WrapperAdapter adapter;
    private LayoutInflater inflater;  //创建view

    private View rootView; //整View
    private RecyclerView recyclerView;  //列表view
    private View loadMoreView;  //上拉加载view
    private RelativeLayout loadView;  //加载中view
    private RelativeLayout loadingView;  //加载更多中view
    private RelativeLayout reloadView; //无数据view
    private TextView loadMoreText;  //上拉加载
    private RecyclerView.LayoutManager layoutManager;  //管理器
    /**
     * Passed with itemCount to StoreUtils.setFooterVisibility each time the footer state is
     * refreshed.
     */
    private int loadMoreHeight;  //上拉加载view高度
    private AnimationDrawable loadAnim;  //加载动画
    private AnimationDrawable loadMoreAnim;  //加载更多动画
    private boolean needRefresh = false;  //需要刷新
    /**
     * Number of rows reported by the last parse. It is reset to 0 on each reload and drives the
     * footer. A zero after a refresh selects the no-data view.
     */
    private int itemCount;
    /**
     * Read only in showList when the adapter is first built; no scroll is requested when it equals
     * -1.
     */
    private int lastScrollPosition;  //最后index
    /**
     * Incremented once per MSG_RELOAD, and each loadTimeTables call captures the value it sees.
     * For example, with a reload at 3 followed by one at 4, callbacks from the first request
     * compare 3 with 4 and return without touching the views.
     */
    private int requestSeq = 0;  //当前请求序号

    private TextView typeText; //class type提示text
    private TextView auditionText; //试听课 text
    private TextView chargingText; //正式课 text
    private TextView noValueFormalText; //正式课无数据text
    private TextView noValueAuditionText; //试听课无数据text
    private Activity activity;

    /**
     * These values are sent as the democlass parameter and compared in switchType and
     * showLoadError.
     */
    public final int TYPE_CHARGING = 0;  //正式课
    public final int TYPE_AUDITION = 1;     //试听课

    private final int MSG_RELOAD = 2;  //重新加载

    /**
     * Starts at TYPE_CHARGING and is changed only through switchType, which then sends a reload
     * for the new type.
     */
    private int classType = TYPE_CHARGING;

    public static TimeTableFragment getInstance() {
        return sInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and kept when the view is recreated. Before it is reused
        // it is detached from its old parent, because a View can have only one parent and adding
        // an attached view to a new container throws.
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_class_change_time, container, false);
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
        // savedState belongs to LazyFragment and is only overwritten when a saved bundle exists.
        if (savedInstanceState != null ) { savedState = savedInstanceState; }
        // The order matters: initViews uses the inflater set by initContext, initListeners needs
        // the views found by initViews, and loadData may start a request whose callbacks use all
        // of these fields.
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
        // Reloads only when the fragment is visible, its activity exists and is not finishing, and
        // the view has been created. The reload is posted to the handler rather than run directly,
        // so the list reset and sequence bump happen in handleMessage.
        if (!mIsVisibleToUser || getActivity() == null  || getActivity().isFinishing() || !mViewCreated) { return; }
        //刷新的时候需要重新加载数据
        handler.sendEmptyMessage(MSG_RELOAD);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        // markNeedRefresh only sets the flag, and the reload happens on the next resume. Clearing
        // the flag afterwards stops later resumes from reloading again.
        if (needRefresh) {  //需要刷新
            handler.sendEmptyMessage(MSG_RELOAD);
            needRefresh = false;
        }
    }

    /**
     * 刷新
     */
    public void markNeedRefresh() { needRefresh = true; }

    /**
     * 初始化
     */
    public void initContext() {
        activity = getActivity();
        sInstance = this;
        inflater = LayoutInflater.from(activity);
        // 60 dp converted to pixels for the height of the load-more footer.
        loadMoreHeight = StoreUtils.dpToPx(activity, 60.0F); //load more view
    }

    /**
     * 控件实例化
     */
    public void initViews() {
        typeText = (TextView)rootView.findViewById(R.id.type_text);
        auditionText = (TextView)rootView.findViewById(R.id.audition_text);
        chargingText = (TextView)rootView.findViewById(R.id.charging_text);
        noValueFormalText = (TextView)rootView.findViewById(R.id.no_value_fromal);
        noValueAuditionText = (TextView)rootView.findViewById(R.id.no_value_audition);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view); //列表

        //load more view
        if (loadMoreView == null) { loadMoreView = inflater.inflate(R.layout.layout_load_more, null); }
        // The footer is inflated only while the field is null, so a rebuilt view reuses the same
        // footer instance and its children are looked up again here.
        loadMoreText = (TextView)loadMoreView.findViewById(R.id.loadmore_text);
        loadingView = (RelativeLayout) loadMoreView.findViewById(R.id.loading_view);
        ImageView loadMoreImg = (ImageView) loadMoreView.findViewById(R.id.load_img);
        // The footer's load_img and the page's load_img share an id but live in different view
        // trees, so the two lookups return different images. Each drawable must be an
        // AnimationDrawable or the cast throws.
        loadMoreAnim = (AnimationDrawable) loadMoreImg.getDrawable();

        //loading view
        loadView = (RelativeLayout) rootView.findViewById(R.id.load_view);
        ImageView loadImg = (ImageView) rootView.findViewById(R.id.load_img);
        loadAnim = (AnimationDrawable) loadImg.getDrawable();

        //reload view
        reloadView = (RelativeLayout) rootView.findViewById(R.id.reload_view);
    }


    /**
     * 设置监听
     */
    public void initListeners() {
        chargingText.setOnClickListener(this);
        auditionText.setOnClickListener(this);
        noValueAuditionText.setOnClickListener(this);
    }

    /**
     * 加载课程表列表
     * @param refresh - 是否刷新
     */
    private void loadTimeTables(final boolean refresh) {
        // Every callback except onBefore compares this captured value with requestSeq before it
        // changes any view.
        final int seq = requestSeq;
        HashMap<String, String> params = StoreUtils.buildBaseParams(activity);  //公共参数
        params.put("c", "Lesson");
        params.put("a", "QueryModifyClassCatalog");
        params.put("democlass", String.valueOf(classType));
        params.put("rid", String.valueOf(StoreUtils.getSchoolId(activity)));
        // The page number is derived from how many rows are already held. After a reload the list
        // is empty, so this is the value for size 0.
        params.put("pageno", String.valueOf(StoreUtils.getPageCount(timeTables.size()))); //当前页
        params.put("pagesize", String.valueOf(10)); //分页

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
                // A refresh shows the full-page loading view. A non-refresh request shows the
                // spinner inside the list footer instead.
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
                // Errors that arrive after the activity has gone or after a newer reload are
                // ignored. Only a refresh swaps to the no-data view, but the exception text is
                // shown as a toast either way.
                if (activity == null || activity.isFinishing() || seq != requestSeq) { return; }
                if (refresh) { showLoadError(); } //加载失败
                StoreUtils.showToast(activity, e.toString());
            }

            public void parseResponse(String response) {
                if (activity == null || activity.isFinishing() || seq != requestSeq) { return; }
                try {
                    JSONObject json = new JSONObject(response);
                    // Rows are parsed only when success is true and code is 200; any other reply
                    // hides the list and shows the no-data view. getString and getJSONArray throw
                    // JSONException when imgprefix or list is absent, which lands in the catch
                    // below with no view change. date is read with optString and may be absent.
                    if (json.getBoolean("success") && (json.getInt("code") == 200)) {
                        String imgPrefix = json.getString("imgprefix");
                        JSONArray jsonArray = json.getJSONArray("list");
                        String todayDate = json.optString("date");

                        // The parser appends into timeTables and returns a count, which is kept in
                        // itemCount for the empty check and the footer.
                        itemCount = JsonParser.getInstance().parseTimeTables(activity, jsonArray, timeTables, imgPrefix, todayDate);

                        // For example, a refresh that parses 0 rows shows the no-data text for the
                        // current type, while one that parses 10 rows hides it and shows the list.
                        if (refresh && itemCount == 0) {  //显示加载失败的
                            showLoadError();
                        } else {  //显示数据list
                            hideLoadError(); //无数据的
                            showList();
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
                // A stale request must not hide the loading indicators, because the newer
                // request's onBefore may already have shown them.
                if (seq != requestSeq) { return; }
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

    private void showList() {
        // The footer is sized from the count of the last parse, so it follows the newest page.
        if (recyclerView.getVisibility() != View.VISIBLE) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        StoreUtils.setFooterVisibility(loadMoreView, itemCount, loadMoreHeight);
        // The adapter is built on the first successful parse and only notified after that.
        // TimetableAdapter2 receives classType only here, at construction.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            TimetableAdapter2 timeTableAdapter = new TimetableAdapter2(activity, this, timeTables, classType);
            adapter = new WrapperAdapter(timeTableAdapter);
            recyclerView.setAdapter(adapter);

            // The layout manager is created only with the first adapter. The saved scroll position
            // is requested before the manager is attached to the RecyclerView.
            layoutManager = new LinearLayoutManager(activity);
            if (lastScrollPosition != -1) {
                layoutManager.scrollToPosition(lastScrollPosition);
            }
            recyclerView.setLayoutManager(layoutManager);
            // The load-more footer is attached once, when the wrapping adapter is first installed.
            RecyclerViewUtils.setFooterView(recyclerView, loadMoreView);
        }
    }

    /**
     * 转换课程类型
     * @param type - 类程类型，正式课和试听课
     */
    private void switchType(int type) {
        // Tapping the tab that is already selected does nothing, so no duplicate reload is sent.
        if (classType != type) {  //切换类型
            classType = type;

            // Both tabs are first reset to the grey style, and then only the selected tab gets the
            // highlighted background and white text, so exactly one tab is highlighted.
            auditionText.setBackgroundResource(R.drawable.bg_corners_10px_solid_f8f8f8_right);
            chargingText.setBackgroundResource(R.drawable.bg_corners_10px_solid_f8f8f8_left);
            auditionText.setTextColor(activity.getResources().getColor(R.color.color_tv_gray_888));
            chargingText.setTextColor(activity.getResources().getColor(R.color.color_tv_gray_888));

            if (classType == TYPE_AUDITION) {  //试听课
                typeText.setText(R.string.jm_hint64_str);
                auditionText.setBackgroundResource(R.drawable.bg_corners_10px_solid_ff6700_right);
                auditionText.setTextColor(activity.getResources().getColor(R.color.color_white));
            } else {
                typeText.setText(R.string.jm_hint65_str);
                chargingText.setBackgroundResource(R.drawable.bg_corners_10px_solid_ff6700_left);
                chargingText.setTextColor(activity.getResources().getColor(R.color.color_white));
            }

            // The reload drops the rows of the old type and fetches the new type starting from an
            // empty list.
            handler.sendEmptyMessage(MSG_RELOAD);
        }
    }


    /**
     * 显示加载失败
     */
    private void showLoadError() {
        // Both no-data texts are hidden before one is shown, so only the text for the current
        // classType is visible. Only noValueAuditionText has a click listener.
        reloadView.setVisibility(View.VISIBLE);
        noValueAuditionText.setVisibility(View.GONE);
        noValueFormalText.setVisibility(View.GONE);

        if (classType == TYPE_AUDITION) {
            noValueAuditionText.setVisibility(View.VISIBLE);
        } else {
            noValueFormalText.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 隐藏load error view
     */
    private void hideLoadError() {
        reloadView.setVisibility(View.GONE);
        noValueAuditionText.setVisibility(View.GONE);
        noValueFormalText.setVisibility(View.GONE);
    }


    /**
     * Handler() with no Looper argument binds to the looper of the thread that constructs the
     * fragment, and each MSG_RELOAD runs there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_RELOAD:
                    // The count and list are emptied and requestSeq is advanced before the new
                    // request starts. This makes any reply still in flight be ignored, and an
                    // existing adapter shows an empty list straight away.
                    itemCount = 0;
                    timeTables.clear();
                    requestSeq++;
                    if (adapter != null) {
                        StoreUtils.setFooterVisibility(loadMoreView, itemCount, loadMoreHeight); //加载更多
                        adapter.notifyDataSetChanged();  //刷新
                    }
                    loadTimeTables(true);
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
            case R.id.charging_text: //正式课
                switchType(TYPE_CHARGING);
                break;
            case R.id.audition_text: //试听课
                switchType(TYPE_AUDITION);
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

    //清除实例引用
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Callers of getInstance therefore have to handle a null result.
        sInstance = null;
    }

}
