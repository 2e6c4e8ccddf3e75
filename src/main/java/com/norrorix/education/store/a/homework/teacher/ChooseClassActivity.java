/*
 * Lists the school's classes page by page and lets a teacher pick one before going on to name the
 * homework. loadClasses posts a paged query. Its callbacks show a full-screen loader before the
 * first successful page and a footer loader after it, feed parsed rows into classInfos and call
 * updateView. updateView builds the adapter once and afterwards only refreshes it. The loaded
 * flag, classInfos and currentIndex are shared by the load, selection and save/restore paths.
 * twoIntFilter moves the single selection, and the bottom button forwards the chosen class to
 * SetWorkNameActivity.
 */
package com.norrorix.education.store.a.homework.teacher;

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
import com.norrorix.education.store.adapter.homework.choose.ChooseClassAdapter;
import com.norrorix.education.store.bean.WorkClassInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.parser.JsonParser;
import com.norrorix.education.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.education.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;


import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseClassActivity extends BaseActivity implements View.OnClickListener,
        FilterListener, RecyclerScrollListener.ScrollCallback {
    /**
     * Set in getIntentData and cleared unconditionally in onDestroy; the error and response
     * callbacks test it so they drop results that arrive after the screen is gone.
     */
    public static ChooseClassActivity instance;
    public static final String UNIQUE_TAG = ChooseClassActivity.class.getSimpleName() + System.currentTimeMillis();
    /**
     * Type codes received by twoIntFilter; only clickType changes the selection, and longClickType
     * is accepted but ignored.
     */
    private final int clickType = 0;//点击状态
    private final int longClickType = 1;//长按状态

    private RelativeLayout backView;
    private TextView titleText;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private WrapperAdapter adapter;
    private LayoutInflater layoutInflater;
    private TextView bottomText;
    private View loadMoreView;
    private TextView loadMoreText;
    private RelativeLayout loadingView;//加载更多布局
    private RelativeLayout loadView;//加载布局
    private AnimationDrawable loadAnimation;//加载动画
    private AnimationDrawable loadMoreAnimation;//加载更多动画
    /**
     * Result code of the last page parse, or -1 after a rejected or malformed response; updateView
     * hands it with the footer view to StoreUtils.setFooterVisibility.
     */
    private int loadResult;
    private int footerHeight;
    private LinearLayout reloadView;

    private ArrayList<WorkClassInfo> classInfos = new ArrayList<>();

    /**
     * loading blocks overlapping requests until onAfter clears it. loaded turns true only when the
     * first page parses to a non-negative result, and it stays true after that.
     */
    private boolean loading = false;
    private boolean loaded = false;//是否加载好数据
    /**
     * Position of the chosen row in classInfos, -1 while nothing is chosen. Restore, onClick and
     * the clearing of the old row all check it against the list size before use.
     */
    private int currentIndex = -1;

    public static void start(Context context) {
        Intent intent = new Intent(context, ChooseClassActivity.class);
        context.startActivity(intent);
        StoreUtils.animateLeftIn(context);
    }

    @Override
    protected int layoutView() {
        return R.layout.activity_normal_recyclerview_with_header_bottom2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetches on a fresh start or when nothing had been loaded yet. Otherwise
        // onRestoreInstanceState refills the list instead.
        if (savedInstanceState == null || !savedInstanceState.getBoolean("mIsLoaded", false)) {
            loadClasses();
        }
    }

    /**
     * The list itself is saved, not just a position, so a restore can redraw without a new
     * request. onCreate reads the same mIsLoaded key to decide whether to fetch.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("mIsLoaded", loaded);
        outState.putSerializable("mWorkClassInfos", classInfos);
        outState.putInt("mCurrentIdex", currentIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        loaded = savedInstanceState.getBoolean("mIsLoaded", false);
        if (loaded) {
            currentIndex = savedInstanceState.getInt("mCurrentIdex", 0);
            classInfos = (ArrayList<WorkClassInfo>) savedInstanceState.getSerializable("mWorkClassInfos");
            // Re-marks the chosen row on the restored list before rebuilding the view; an
            // out-of-range index leaves the rows as restored.
            if (currentIndex >= 0 && currentIndex < classInfos.size()) {
                classInfos.get(currentIndex).mIsChooseed = true;
            }
            updateView();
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
        instance = this;
        layoutInflater = LayoutInflater.from(this);
        // 60 dp converted to pixels, passed to setFooterVisibility together with loadResult.
        footerHeight = StoreUtils.dpToPx(ChooseClassActivity.this, 60);
    }

    @Override
    public void initUI() {
        backView = (RelativeLayout) this.findViewById(R.id.back_view);
        titleText = (TextView) this.findViewById(R.id.title_text);
        bottomText = (TextView) this.findViewById(R.id.bottom_view);
        titleText.setText(R.string.jm_select_class_str);
        recyclerView = (RecyclerView) this.findViewById(R.id.recycler_view);
        //加载更多
        loadMoreView = layoutInflater.inflate(R.layout.layout_load_more, null);
        // The footer view is inflated without a parent; updateView attaches it to the RecyclerView
        // when it first creates the adapter.
        loadMoreText = (TextView) loadMoreView.findViewById(R.id.loadmore_text);
        loadingView = (RelativeLayout) loadMoreView.findViewById(R.id.loading_view);
        ImageView loadMoreImage = (ImageView) loadMoreView.findViewById(R.id.load_img);
        loadMoreAnimation = (AnimationDrawable) loadMoreImage.getDrawable();
        //全局加载
        this.loadView = (RelativeLayout) this.findViewById(R.id.load_view);
        ImageView loadImage = (ImageView) this.findViewById(R.id.load_img);
        loadAnimation = (AnimationDrawable) loadImage.getDrawable();
        reloadView = (LinearLayout) this.findViewById(R.id.reload_view);
    }

    @Override
    public void addEventListener() {
        recyclerView.addOnScrollListener(new RecyclerScrollListener(this));
        backView.setOnClickListener(this);
        bottomText.setOnClickListener(this);
    }

    public void loadClasses() {
        // A call made while a request is in flight returns at once, so repeated load-more triggers
        // from scrolling don't stack up requests.
        if (loading) return;
        loading = true;
        HashMap<String, String> params = StoreUtils.buildBaseParams(instance);
        params.put("c", "HomeWork");
        params.put("a", "QueryClassForHomeWork");
        params.put("rid", StoreUtils.getSchoolId(instance));
        params.put("pagesize", String.valueOf(10));
        // The page number is derived from the list size only once data is marked loaded.
        // Otherwise page 1 is requested.
        if (loaded && classInfos.size() != 0) {
            params.put("pageno", String.valueOf(StoreUtils.getPageCount(classInfos.size())));
        } else {
            params.put("pageno", "1");
        }
        HttpClient.post().url("http://api.lessons.example:8081/indexapp.php").params(params).build().execute(new HttpCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onBefore(Request request) {
                // Before the first successful page the whole screen shows the spinner and hides
                // the reload prompt; afterwards only the footer swaps its text for a spinner.
                if (!loaded) {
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
                // Clears the loading guard so loadClasses accepts the next call, and hides and
                // stops both loaders, whichever one was showing.
                loading = false;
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
                if (instance == null || instance.isFinishing()) return;
                // The reload prompt appears only while nothing has loaded; a failure on a later
                // page leaves the list in place and just toasts the exception text.
                if (!loaded) {
                    reloadView.setVisibility(View.VISIBLE);
                }
                StoreUtils.showToast(instance, e.toString());
            }

            public void handleResponse(String response) {
                try {
                    if (instance == null || instance.isFinishing()) return;
                    JSONObject jsonObject = new JSONObject(response);
                    // A page counts only when success is true and code is 200; any other response
                    // is handled like a parse failure, with loadResult set to -1.
                    if (jsonObject.getBoolean("success") && jsonObject.getInt("code") == 200) {
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        String imgPrefix = jsonObject.getString("imgprefix");//图片前缀
                        // parseWorkClasses receives the same classInfos list the adapter is built
                        // on, plus the image prefix from this response, and its return value
                        // becomes loadResult.
                        loadResult = JsonParser.getInstance().parseWorkClasses(instance, jsonArray, classInfos, imgPrefix);
                        if (!loaded) {
                            // A negative result on the first page shows the reload prompt and
                            // returns before updateView. No adapter is created, loaded stays
                            // false, and the next loadClasses call asks for page 1 again.
                            if (loadResult < 0) {
                                reloadView.setVisibility(View.VISIBLE);
                                return;
                            } else {
                                loaded = true;
                            }
                        }
                        //更新页面
                        updateView();
                    } else {
                        if (!loaded) {
                            reloadView.setVisibility(View.VISIBLE);
                        }
                        loadResult = -1;
                        updateView();
                    }
                } catch (JSONException e) {
                    // Malformed JSON takes the same path as a rejected response, and also shows a
                    // toast with the exception.
                    if (!loaded) {
                        reloadView.setVisibility(View.VISIBLE);
                    }
                    loadResult = -1;
                    updateView();
                    StoreUtils.showToast(ChooseClassActivity.this, e.toString());
                }
            }
        });
    }

    private void updateView() {
        StoreUtils.setFooterVisibility(loadMoreView, loadResult, footerHeight);

        // The first call builds the adapter with clickType and this activity as its
        // FilterListener, sets the layout manager and attaches the footer. Later calls only
        // refresh the existing rows.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new WrapperAdapter(new ChooseClassAdapter(
                    ChooseClassActivity.this,
                    clickType, ChooseClassActivity.this, classInfos));
            recyclerView.setAdapter(adapter);
            layoutManager = new LinearLayoutManager(ChooseClassActivity.this);
            recyclerView.setLayoutManager(layoutManager);
            RecyclerViewUtils.setFooterView(recyclerView, loadMoreView);
        }
    }

    @Override
    public void onLoadMore() {
        // Reaching the end of the list fetches more only while the footer is visible, and that
        // visibility is set from loadResult in updateView.
        if (loadMoreView.getVisibility() == View.VISIBLE) {
            loadClasses();
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    }

    @Override
    public void onClick(View v) {
        if (StoreUtils.isFastDoubleClick()) return;
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.bottom_view:
                // Without a valid selection the user gets a prompt instead of navigation.
                if (currentIndex >= 0 && currentIndex < classInfos.size()) {
                    SetWorkNameActivity.start(instance, classInfos.get(currentIndex));
                } else {
                    StoreUtils.showToast(instance, "请先选择班级！");
                }
                break;
        }
    }

    @Override
    public void twoIntFilter(int type, int position) {
        switch (type) {
            case clickType:
                // Tapping the chosen row again does nothing, so a choice can be moved but never
                // cleared. Example: with row 2 chosen, tapping row 5 clears row 2's flag, sets
                // currentIndex to 5 and flags row 5, then refreshes the whole list once.
                if (currentIndex != position) {
                    if (currentIndex >= 0 && currentIndex < classInfos.size()) {
                        classInfos.get(currentIndex).mIsChooseed = false;
                    }
                    currentIndex = position;
                    classInfos.get(currentIndex).mIsChooseed = true;
                    adapter.notifyDataSetChanged();
                }
                break;
            case longClickType:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        StoreUtils.finishWithRightTransition(this);
    }
}
