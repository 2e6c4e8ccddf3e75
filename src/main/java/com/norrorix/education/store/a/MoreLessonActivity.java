/*
 * Shows a paged list of orderable lessons, narrowed by a row of type tabs and by a side drawer of
 * finer filters. onCreate loads the lesson types, and case 0 of twoIntFilter starts a chain that
 * fills the drawer's filter lists and ends in initTabs. Choosing a tab sets isAll, mainType and
 * level and posts handler message 1, which clears the list and fetches page one from the server.
 * Message 3 copies the drawer adapter's choices back into the same fields before a tab is
 * reselected. Reaching the footer fetches the next page into the shared lessonList that the list
 * adapter renders.
 */
package com.norrorix.education.store.a;

import okhttp3.Call;
import okhttp3.Request;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;


import com.norrorix.education.store.R;
import com.norrorix.education.store.adapter.lesson.LessonItemAdapter;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.bean.LessonTypeInfo;
import com.norrorix.education.store.thread.filter.FilterTypeTask;
import com.norrorix.education.store.thread.types.LessonTypeTask;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.parser.JsonParser;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.recyclerview.ExStaggeredGridLayoutManager;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;
import com.norrorix.education.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.education.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.education.store.adapter.screen.ScreenAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, drawer, filter-callback and scroll-callback listener, so UI
 * events land in the methods below, and most of them act by posting a message to handler.
 */
public class MoreLessonActivity extends BaseActivity implements DrawerLayout.DrawerListener, View.OnClickListener, FilterListener, RecyclerScrollListener.ScrollCallback {
    /**
     * Set in getIntentData and cleared in onDestroy; the network callbacks test it for null so
     * that a response arriving after the activity is gone does no UI work.
     */
    public static MoreLessonActivity instance;
    private DrawerLayout drawerLayout;
    private TextView titleText, searchText, loadMoreText;
    private RelativeLayout backView, endView, loadingView, loadView;
    private LinearLayout chooseView;
    private TabLayout tabLayout;
    private RecyclerView recyclerView, screenRecyclerView;
    private View loadMoreView;
    private ImageView reloadImage;
    /**
     * isAll is 0 while the all tab applies and 1 for a single type; level, mainType, subType and
     * thirdType are sent to the server only when above 0. loadedCount holds what the last response
     * parsed, and scrollPosition, unless -1, is the row scrolled to when the list adapter is first
     * made.
     */
    private int loadMoreHeight, loadedCount, scrollPosition, isAll, mainType, level, subType, thirdType;
    private LayoutInflater inflater;
    private WrapperAdapter lessonAdapter;
    private LinearLayoutManager lessonLayoutManager, screenLayoutManager;
    private ArrayList<LessonTypeInfo> lessonTypes = new ArrayList<>();
    private ArrayList<LessonInfo> lessonList = new ArrayList<>();
    /**
     * These lists are filled in place and handed to ScreenAdapter once, so reassigning a field
     * here would leave the adapter holding the old list.
     */
    private ArrayList<LessonTypeInfo> filterTypes = new ArrayList<>(), levelTypes = new ArrayList<>(), subTypes = new ArrayList<>(), thirdTypes = new ArrayList<>(),
            fourthTypes = new ArrayList<>();
    private ScreenAdapter screenAdapter;
    /**
     * -1 matches the all entry built in loadFilterTypes, and requestLessons leaves democlass out
     * of the request for it.
     */
    private int demoClass = -1;
    private final int stateFirst = 0, stateSecond = 1, stateThird = 2, stateFourth = 3;
    private AnimationDrawable loadAnimation, loadMoreAnimation;

    /**
     * The extra keys must match those read in getIntentData; an extra that is missing falls back
     * to 0 there, or to -1 for the demo class.
     */
    public static void start(Context context, int isAll, int isDemoClass, int mainType, int level, int subType) {
        Intent _Intent = new Intent(context, MoreLessonActivity.class);
        _Intent.putExtra("mType_IsAll", isAll);
        _Intent.putExtra("mType_IsDemoClass", isDemoClass);
        _Intent.putExtra("mType_MainType", mainType);
        _Intent.putExtra("mType_Level", level);
        _Intent.putExtra("mType_SubType", subType);
        context.startActivity(_Intent);
        StoreUtils.animateLeftIn(context);
    }

    @Override
    protected int layoutView() {
        return R.layout.activity_more;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // lessonTypes, filled by the load below, is indexed by tab position minus one in initTabs,
        // selectTab and onTabSelected, since tab 0 is the all tab.
        super.onCreate(savedInstanceState);
        // instance must already be set here, since it is passed to the task.
        new LessonTypeTask(instance, this, 0, LessonTypeTask.listKey).loadLessonTypes(lessonTypes);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so that HTTP callbacks arriving late see null and skip their UI work.
        instance = null;
    }

    @Override
    public void getIntentData() {
        // Set first, because the inflater, dpToPx, the adapters and the tasks all take instance as
        // their context.
        instance = MoreLessonActivity.this;
        inflater = LayoutInflater.from(instance);
        // Full height of the load-more footer, handed to setFooterVisibility together with
        // loadedCount.
        loadMoreHeight = StoreUtils.dpToPx(instance, 60.0F);
        isAll = getIntent().getIntExtra("mType_IsAll", 0);
        demoClass = getIntent().getIntExtra("mType_IsDemoClass", -1);
        mainType = getIntent().getIntExtra("mType_MainType", 0);
        level = getIntent().getIntExtra("mType_Level", 0);
        subType = getIntent().getIntExtra("mType_SubType", 0);
    }

    @Override
    public void initUI() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        titleText = (TextView) findViewById(R.id.title_text);
        backView = (RelativeLayout) findViewById(R.id.back_view);
        endView = (RelativeLayout) findViewById(R.id.end_view);
        chooseView = (LinearLayout) findViewById(R.id.choose_view);
        searchText = (TextView) findViewById(R.id.search_text);
        titleText.setText(R.string.jm_more_str);
        tabLayout = (TabLayout) findViewById(R.id.tab_view);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        screenRecyclerView = (RecyclerView) findViewById(R.id.recycler_screen);
        // Inflated with no parent, because showLessonList attaches it to the list as a footer
        // through RecyclerViewUtils.
        loadMoreView = inflater.inflate(R.layout.layout_load_more, null);
        loadMoreText = (TextView) loadMoreView.findViewById(R.id.loadmore_text);
        loadingView = (RelativeLayout) loadMoreView.findViewById(R.id.loading_view);
        // The footer image and the full-screen image must both hold AnimationDrawables in their
        // layouts, or these casts throw.
        loadMoreAnimation = (AnimationDrawable) ((ImageView) loadMoreView.findViewById(R.id.load_img)).getDrawable();
        loadView = (RelativeLayout) findViewById(R.id.load_view);
        loadAnimation = (AnimationDrawable) ((ImageView) findViewById(R.id.load_img)).getDrawable();
        reloadImage = (ImageView) findViewById(R.id.reload_img);
    }

    @Override
    public void addEventListener() {
        backView.setOnClickListener(this);
        chooseView.setOnClickListener(this);
        searchText.setOnClickListener(this);
        drawerLayout.setDrawerListener(this);//设置mDrawerListener
        recyclerView.addOnScrollListener(new RecyclerScrollListener(this));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The flag lets selectTab change the tab without this listener starting a second
                // load, since selectTabIndex posts message 1 itself.
                if (ignoreTabSelect) {
                    ignoreTabSelect = false;
                } else {
                    int selectPosition = tab.getPosition();
                    // Picking a tab by hand drops the drawer's finer choices and keeps only what
                    // the tab implies.
                    subType = 0;
                    thirdType = 0;
                    demoClass = -1;
                    if (selectPosition == 0) {//全部
                        isAll = 0;
                        level = 0;
                        mainType = 0;
                    } else {//某一个
                        isAll = 1;
                        // Tab i shows lessonTypes[i - 1]; a level of 0 or below is stored as 0, so
                        // it is left out of the request.
                        mainType = lessonTypes.get(selectPosition - 1).mMainType;
                        if (lessonTypes.get(selectPosition - 1).mLevel > 0) {
                            level = lessonTypes.get(selectPosition - 1).mLevel;
                        } else {
                            level = 0;
                        }
                    }
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // selectTab on the tab already shown comes here instead; the flag is consumed
                // all the same, so the user's next tab is handled.
                ignoreTabSelect = false;
            }
        });
    }

    /**
     * Builds tab 0 as the all tab plus one tab per lesson type, so three types give four tabs,
     * then posts message 0 so that the tab matching the current filter is chosen once the tabs
     * exist.
     */
    private void initTabs() {
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        for (int i = 0; i < lessonTypes.size() + 1; i++) {
            if (i == 0) {
                tabLayout.addTab(tabLayout.newTab().setText("全部"));
            } else {
                tabLayout.addTab(tabLayout.newTab().setText(lessonTypes.get(i - 1).mTypeName));
            }
        }
        adjustTabPadding(tabLayout);
        handler.sendEmptyMessage(0);
    }

    /**
     * The drawer's open state is read from endView's visibility.
     */
    private void toggleDrawer() {
        if (endView.getVisibility() == View.VISIBLE) {
            drawerLayout.closeDrawer(endView);
        } else {
            drawerLayout.openDrawer(endView);
        }
    }

    /**
     * The list adapter is created on the first successful response only; later responses just
     * refresh it, because it wraps the same lessonList that the parser fills.
     */
    private void showLessonList() {
        StoreUtils.setFooterVisibility(loadMoreView, loadedCount, loadMoreHeight);
        if (lessonAdapter != null) {
            lessonAdapter.notifyDataSetChanged();
        } else {
            lessonAdapter = new WrapperAdapter(new LessonItemAdapter(instance, lessonList));
            recyclerView.setAdapter(lessonAdapter);
            lessonLayoutManager = new LinearLayoutManager(instance);
            // Applied only while the layout manager is first built; later pages keep the user's
            // scroll.
            if (scrollPosition != -1) {
                lessonLayoutManager.scrollToPosition(scrollPosition);
            }
            recyclerView.setLayoutManager(lessonLayoutManager);
            RecyclerViewUtils.setFooterView(recyclerView, loadMoreView);
        }
    }

    /**
     * The first selection argument is 0 under the all tab and mainType otherwise. After the first
     * call, the adapter only gets the new selection, since it already holds the five shared lists.
     */
    private void showScreenList() {
        if (screenAdapter != null) {
            screenAdapter.setSelection(isAll == 0 ? 0 : mainType, demoClass, mainType, subType, thirdType);
            screenAdapter.notifyDataSetChanged();
        } else {
            screenAdapter = new ScreenAdapter(instance, isAll == 0 ? 0 : mainType, demoClass, mainType, subType, thirdType, filterTypes, levelTypes, subTypes, thirdTypes, fourthTypes);
            screenRecyclerView.setAdapter(screenAdapter);
            screenLayoutManager = new LinearLayoutManager(instance);
            screenRecyclerView.setLayoutManager(screenLayoutManager);
        }
    }

    /**
     * Chooses the tab that matches isAll, level and mainType, with level taking priority over
     * mainType. The flag is set first so that onTabSelected does not load as well. stateType 0
     * marks the first call from initTabs, and 1 a reselect after the drawer filters are applied.
     */
    private void selectTab(int stateType) {
        ignoreTabSelect = true;
        if (isAll == 0) {//全部
            selectTabIndex(0, stateType);
        } else {//某一个
            for (int i = 0; i < lessonTypes.size(); i++) {
                // With a level, the match is on mLevel: for types at levels 1, 2 and 3 and a level
                // of 2, i is 1 and tab 2 is chosen.
                if (level > 0) {//有level
                    if (level == lessonTypes.get(i).mLevel) {
                        selectTabIndex(i + 1, stateType);
                        break;
                    }
                } else {//没有level
                    // A mainType of 7 with no level maps to the all tab.
                    if (mainType == 7) {
                        selectTabIndex(0, stateType);
                        break;
                    } else {
                        if (mainType == lessonTypes.get(i).mMainType) {
                            selectTabIndex(i + 1, stateType);
                            break;
                        }
                    }
                }
                // This is checked after the match, so a match at the last index still breaks
                // first. With levels 1, 2 and 3 and a level of 5, nothing matches and tab 3, the
                // last one, is chosen. With an empty lessonTypes the loop never runs, so no tab is
                // chosen and nothing loads.
                if (i == lessonTypes.size() - 1) {//没有匹配项时选中最后一个tab
                    selectTabIndex(lessonTypes.size(), stateType);
                }
            }
        }
    }

    /**
     * Starts true, so the onTabSelected that TabLayout fires when initTabs adds the first tab is
     * swallowed instead of loading.
     */
    private boolean ignoreTabSelect = true;

    /**
     * On the first call for tab 0, that tab is already selected, so select() goes to
     * onTabReselected and the flag is cleared in advance. Every call posts message 1, so each
     * selection made here reloads from page one.
     */
    private void selectTabIndex(int index, int stateType) {
        if (stateType == 0 && index == 0) {
            ignoreTabSelect = false;
        }
        // index runs from 0 to lessonTypes.size(), and all of these exist because initTabs made
        // size + 1 tabs.
        tabLayout.getTabAt(index).select();
        handler.sendEmptyMessage(1);
    }

    /**
     * isFirst picks the full-screen loader and the reload image over the footer spinner. The page
     * number comes from how many lessons are already held.
     */
    private void requestLessons(final boolean isFirst) {
        HashMap<String, String> params = StoreUtils.buildBaseParams(instance);
        params.put("c", "Lesson");
        params.put("a", "QueryLessonCanOrder");
        // Ten lessons per page: a list holding a whole number of pages asks for the page after
        // them, so 0 lessons ask for page 1 and 20 ask for page 3.
        int pageNo = lessonList.size() % 10 == 0 ? ((lessonList.size() / 10) + 1) : ((lessonList.size() / 10) + 2);
        params.put("pageno", String.valueOf(pageNo));
        params.put("pagesize", String.valueOf(10));
        // Only positive filters are sent, so 0 in any of them means that filter is unused.
        if (level > 0) {
            params.put("level", String.valueOf(level));
        }
        if (mainType > 0) {
            params.put("maintype", String.valueOf(mainType));
        }
        if (subType > 0) {
            params.put("subtype", String.valueOf(subType));
        }
        if (thirdType > 0) {
            params.put("thirdtype", String.valueOf(thirdType));
        }
        if (demoClass > -1) {
            params.put("democlass", String.valueOf(demoClass));
        }
        HttpClient.get().url("http://api.example:8081/indexapp.php").params(params).build().execute(new HttpCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                // The response may arrive after the activity has finished or been destroyed; then
                // it is dropped.
                if (instance != null && !instance.isFinishing()) {
                    try {
                        JSONObject _JSONObject = new JSONObject(response);
                        // The success flag and code 200 are both required; otherwise the server's
                        // msg is shown and the list stays as it was.
                        if (_JSONObject.getBoolean("success") && _JSONObject.getInt("code") == 200) {
                            String imgPrefix = _JSONObject.getString("imgprefix");
                            JSONArray _JSONArray = _JSONObject.getJSONArray("list");
                            // parseLessons gets lessonList to fill, and its result is kept in
                            // loadedCount. setFooterVisibility uses that count for the footer, and
                            // onLoadMore fetches only while the footer is visible.
                            loadedCount = JsonParser.getInstance().parseLessons(instance, _JSONArray, lessonList, imgPrefix, 0);
                            showLessonList();
                        } else {
                            StoreUtils.showToast(instance, _JSONObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is reported as a toast, and the list is left unchanged.
                        StoreUtils.showToast(instance, e.toString());
                    }
                }
            }

            @Override
            public void onBefore(Request request) {
                // A first load covers the screen and hides any earlier reload image; a page load
                // swaps the footer text for its spinner.
                if (isFirst) {
                    loadView.setVisibility(View.VISIBLE);
                    reloadImage.setVisibility(View.GONE);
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
                // Both indicators are reset whichever one was started, so this covers success and
                // failure alike.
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
                if (instance != null && !instance.isFinishing()) {
                    // Only a failed first load shows the reload image; a failed page load just
                    // shows a toast and keeps the footer.
                    if (isFirst) {
                        reloadImage.setVisibility(View.VISIBLE);
                    }
                    StoreUtils.showToast(instance, e.toString());
                }
            }
        });
    }

    /**
     * Messages: 0 selects the initial tab, 1 reloads from page one, 2 refreshes the drawer list,
     * and 3 applies the drawer's choices. Posting them defers each step until the current callback
     * has returned.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    selectTab(0);
                    break;
                // Resetting the list makes requestLessons ask for page 1. The footer and the
                // adapter are updated only if the adapter already exists.
                case 1:
                    loadedCount = 0;
                    lessonList.clear();
                    if (lessonAdapter != null) {
                        StoreUtils.setFooterVisibility(loadMoreView, loadedCount, loadMoreHeight);
                        lessonAdapter.notifyDataSetChanged();
                    }
                    requestLessons(true);
                    break;
                case 2:
                    showScreenList();
                    break;
                case 3:
                    // The drawer's choices overwrite these fields while isAll and mainType are
                    // kept; selectTab(1) then picks the matching tab, and selectTabIndex posts
                    // message 1 for a single reload.
                    demoClass = screenAdapter.getDemoClass();
                    thirdType = screenAdapter.getThirdType();
                    subType = screenAdapter.getSubType();
                    level = screenAdapter.getLevel();
                    drawerLayout.closeDrawers();
                    MoreLessonActivity.this.selectTab(1);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // A second click that comes too soon after the last is dropped, so one tap cannot post two
        // loads or toggle the drawer twice.
        if (StoreUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.choose_view:
                toggleDrawer();
                break;
            // This view applies the drawer filters through message 3 rather than opening a search.
            case R.id.search_text:
                handler.sendEmptyMessage(3);
                break;
        }
    }

    @Override
    public void onLoadMore() {
        if (loadMoreView.getVisibility() == View.VISIBLE) {
            requestLessons(false);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        RecyclerView.LayoutManager _LayoutManager = recyclerView.getLayoutManager();//获得布局管理器
        if (_LayoutManager instanceof ExStaggeredGridLayoutManager) {
            int[] firstVisibleItems = ((ExStaggeredGridLayoutManager) _LayoutManager).findFirstVisibleItemPositions(null);
            scrollPosition = Math.min(firstVisibleItems[0], firstVisibleItems[1]);
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onBackPressed() {
        // The screen closes with a right-hand transition that mirrors the left-in animation used
        // by start.
        StoreUtils.finishWithRightTransition(this);
    }

    @Override
    public void twoIntFilter(int param1, int param2) {
        switch (param1) {
            case 0:
                loadFilterTypes();
                break;
            case 1:
                new FilterTypeTask(instance, this, 2).load(levelTypes);
                break;
            case 2:
                new FilterTypeTask(instance, this, 3).load(subTypes);
                break;
            case 3:
                new FilterTypeTask(instance, this, 4).load(thirdTypes);
                break;
            case 4:
                new FilterTypeTask(instance, this, 5).load(fourthTypes);
                break;
            case 5:
                // Tabs are built only after all the drawer lists are filled, so the drawer is
                // ready before the first load.
                MoreLessonActivity.this.initTabs();
                break;
        }
    }

    /**
     * Runs after the tab views are laid out, sizing each tab to its text with 10dp margins on both
     * sides. The tab's text view is reached through its mTextView field by reflection. If that
     * fails, the exception ends the loop and the remaining tabs keep their default size.
     */
    public void adjustTabPadding(final TabLayout tabLayout) {
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    LinearLayout _LinearLayout = (LinearLayout) tabLayout.getChildAt(0);
                    int dp10 = StoreUtils.dpToPx(tabLayout.getContext(), 10.0F);
                    for (int i = 0; i < _LinearLayout.getChildCount(); i++) {
                        //设置两个tab间的距离
                        View _View = _LinearLayout.getChildAt(i);
                        Field _Field = _View.getClass().getDeclaredField("mTextView");
                        _Field.setAccessible(true);
                        TextView _TextView = (TextView) _Field.get(_View);
                        _View.setPadding(0, 0, 0, 0);
                        //将tab宽度设为文字宽度
                        int width = _TextView.getWidth();
                        // A tab that has not been laid out yet reports width 0; measure(0, 0)
                        // passes UNSPECIFIED specs, which give the text's natural width.
                        if (width == 0) {
                            _TextView.measure(0, 0);
                            width = _TextView.getMeasuredWidth();
                        }
                        LinearLayout.LayoutParams _LayoutParams = (LinearLayout.LayoutParams) _View.getLayoutParams();
                        _LayoutParams.width = width;
                        _LayoutParams.leftMargin = dp10;
                        _LayoutParams.rightMargin = dp10;
                        _View.setLayoutParams(_LayoutParams);
                        _View.invalidate();
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fills the first drawer group with three fixed entries whose mType values, -1, 0 and 1, match
     * the values demoClass takes, with -1 sending no democlass. It then starts step 1 of the chain
     * directly.
     */
    private void loadFilterTypes() {
        filterTypes.clear();
        for (int i = 0; i < 3; i++) {
            LessonTypeInfo _LessonTypeInfo = new LessonTypeInfo();
            if (i == 0) {
                _LessonTypeInfo.mType = -1;
                _LessonTypeInfo.mTypeName = "全部";
            } else if (i == 1) {
                _LessonTypeInfo.mType = 0;
                _LessonTypeInfo.mTypeName = "试听";
            } else {
                _LessonTypeInfo.mType = 1;
                _LessonTypeInfo.mTypeName = "精选";
            }
            filterTypes.add(_LessonTypeInfo);
        }
        twoIntFilter(1, 0);
    }
}
