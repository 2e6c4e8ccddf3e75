/*
 * Shows lesson categories as tabs above a two-column staggered grid of lessons that the server
 * returns ten per page. The category list comes from LessonTypeTask, and twoIntFilter answers
 * MSG_TABS by building the tabs in setupTabs. setupTabs then posts MSG_FILTER, which selects the
 * tab that matches the current filter. The selection posts MSG_RELOAD, which clears the list and
 * requests page one. The filter fields come from the arguments, saved state, setFilter or a tab
 * tap, and requestLessons reads them for its query. Scrolling to the end fetches the next page
 * while the footer is visible, and isFirstTabSelect makes sure each selection made from code leads
 * to just one reload.
 */
package com.norrorix.education.store.fragment;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import okhttp3.Call;
import okhttp3.Request;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.a.user.UserSearchActivity;
import com.norrorix.education.store.adapter.homepage.GoodLessonAdapter;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.bean.LessonTypeInfo;
import com.norrorix.education.store.thread.types.LessonTypeTask;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.parser.JsonParser;
import com.norrorix.education.store.utils.recyclerview.ExStaggeredGridLayoutManager;
import com.norrorix.education.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.education.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.education.store.utils.recyclerview.SpanSizeLookup;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;
import com.norrorix.education.store.utils.recyclerview.decoration.DividerItemDecoration;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonTypeFragment extends LazyFragment implements View.OnClickListener, FilterListener,
        RecyclerScrollListener.ScrollCallback {

    /**
     * Set in initArgs; the request callbacks check it for null or finishing before they touch any
     * view.
     */
    public static Activity sActivity;

    /**
     * Kept across onCreateView calls, so the layout is inflated once and the same view hierarchy
     * is reused.
     */
    private View rootView;
    private LinearLayout reloadView;

    private ImageView searchView;
    private ImageView typeTextView;

    private TabLayout tabLayout;

    private RecyclerView recyclerView;
    private LayoutInflater inflater;
    private WrapperAdapter lessonAdapter;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Footer row of the grid; setFooterVisibility shows or hides it from resultCount, and
     * onLoadMore requests a page only while it is visible.
     */
    private View loadMoreView;
    private RelativeLayout loadingView;
    private TextView loadMoreText;
    private AnimationDrawable loadMoreAnimation;
    /**
     * Smaller of the two columns' first visible positions, recorded on each scroll-state change
     * and used to restore the scroll position when a new layout manager is created.
     */
    private int firstVisiblePosition;
    /**
     * 60dp converted to pixels in initArgs, handed to setFooterVisibility together with
     * resultCount.
     */
    private int loadMoreHeight;
    /**
     * Count returned by parseLessons for the latest page; a reload sets it back to 0 so the footer
     * is hidden until results arrive.
     */
    private int resultCount;

    private RelativeLayout loadView;
    private AnimationDrawable loadAnimation;

    /**
     * Current filter: isAll 0 means the leading tab, and mainType, level, subType and thirdType
     * are sent to the server only when above zero.
     */
    private int isAll;
    private int mainType;
    private int level;
    private int subType;
    private int thirdType;

    /**
     * One entry per tab after the first, so tab i shows typeInfos[i - 1].
     */
    private ArrayList<LessonTypeInfo> typeInfos = new ArrayList<>();
    /**
     * Shared with GoodLessonAdapter; requestLessons also derives the page number from its size.
     */
    private ArrayList<LessonInfo> lessonInfos = new ArrayList<>();

    private RecyclerScrollListener scrollListener;

    /**
     * MSG_TABS goes to LessonTypeTask and comes back through twoIntFilter, not through the
     * handler.
     */
    private final int MSG_FILTER = 0;
    private final int MSG_RELOAD = 1;
    private final int MSG_SEARCH = 2;
    private final int MSG_TABS = 3;

    // Skips the tab listener once when a tab is selected from code
    private boolean isFirstTabSelect = true;

    /**
     * MSG_FILTER picks the tab for the current filter; MSG_RELOAD clears the grid and requests the
     * first page.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FILTER:
                    filterLessons(0);
                    break;
                case MSG_RELOAD:
                    // With resultCount 0 the footer is hidden, and with an empty list
                    // requestLessons computes page 0 / 10 + 1 = 1.
                    resultCount = 0;
                    lessonInfos.clear();
                    if (lessonAdapter != null) {
                        StoreUtils.setFooterVisibility(loadMoreView, resultCount, loadMoreHeight);
                        lessonAdapter.notifyDataSetChanged();
                    }
                    requestLessons(true);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        if (null == rootView) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_type, container, false);
        } else {
            // A view can have only one parent, so the kept rootView is detached from its old
            // container before it is returned again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters: initArgs sets the inflater that findViews uses, the views must exist
        // before setListeners, and loadData needs both.
        super.onActivityCreated(savedInstanceState);
        initArgs();
        if (savedInstanceState != null) {
            // Kept so that loadData restores the lists and filter from it instead of fetching them
            // again.
            savedState = savedInstanceState;
        }
        findViews();
        setListeners();
        loadData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys written here are the ones loadData reads back.
        outState.putBoolean("mIsLoaded", sLoaded);
        outState.putSerializable("mTypeInfos", typeInfos);
        outState.putSerializable("mLessonInfos", lessonInfos);
        outState.putInt("mType_IsAll", isAll);
        outState.putInt("mType_MainType", mainType);
        outState.putInt("mType_ThirdType", thirdType);
        outState.putInt("mType_Level", level);
        outState.putInt("mType_SubType", subType);
    }

    @Override
    protected void loadData() {
        // Loads only when the fragment is visible, its activity is still alive and its view has
        // been created.
        if (mIsVisibleToUser && getActivity() != null && !getActivity().isFinishing()) {
            if (mViewCreated) {
                // Restores from saved state or from lessons already in memory; otherwise it starts
                // by fetching the categories.
                if (savedState != null || lessonInfos.size() != 0) {
                    if (savedState != null) {
                        // The restore defaults isAll to 1, while initArgs defaults it to 0 when
                        // the argument is missing.
                        isAll = savedState.getInt("mType_IsAll", 1);
                        mainType = savedState.getInt("mType_MainType", 0);
                        thirdType = savedState.getInt("mType_ThirdType", 0);
                        level = savedState.getInt("mType_Level", 0);
                        subType = savedState.getInt("mType_SubType", 0);
                        typeInfos = (ArrayList<LessonTypeInfo>) savedState.getSerializable("mTypeInfos");
                        lessonInfos = (ArrayList<LessonInfo>) savedState.getSerializable("mLessonInfos");
                    }
                    // Tabs are rebuilt only when the bar is empty; setupTabs also posts
                    // MSG_FILTER, which reloads the lessons.
                    if (tabLayout.getTabCount() == 0) {
                        setupTabs();
                    }
                    showLessons();
                } else {
                    // typeInfos is passed in to receive the categories; twoIntFilter then gets
                    // MSG_TABS and builds the tabs.
                    LessonTypeTask lessonTypeTask = new LessonTypeTask(getContext(), this, MSG_TABS,
                            LessonTypeTask.mainListKey);
                    lessonTypeTask.loadLessonTypes(typeInfos);
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean value) {
        super.onHiddenChanged(value);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void initArgs() {
        sActivity = getActivity();
        isFirstTabSelect = true;
        inflater = LayoutInflater.from(sActivity);
        loadMoreHeight = StoreUtils.dpToPx(sActivity, 60);
        // getArguments() must be non-null here; each value falls back to 0.
        isAll = getArguments().getInt("mType_IsAll", 0);
        mainType = getArguments().getInt("mType_MainType", 0);
        thirdType = getArguments().getInt("mType_ThirdType", 0);
        level = getArguments().getInt("mType_Level", 0);
        subType = getArguments().getInt("mType_SubType", 0);
    }

    public void findViews() {
        searchView = (ImageView) rootView.findViewById(R.id.search_view);
        typeTextView = (ImageView) rootView.findViewById(R.id.type_text);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_view);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // The footer is inflated once and reused across recreated views, but its child references
        // are looked up again every time.
        if (loadMoreView == null) {
            loadMoreView = inflater.inflate(R.layout.layout_load_more, null);
        }
        loadMoreText = (TextView) loadMoreView.findViewById(R.id.loadmore_text);
        loadingView = (RelativeLayout) loadMoreView.findViewById(R.id.loading_view);
        ImageView footerImg = (ImageView) loadMoreView.findViewById(R.id.load_img);
        // Both drawables are cast to AnimationDrawable, so the layouts must supply animation
        // drawables for these images.
        loadMoreAnimation = (AnimationDrawable) footerImg.getDrawable();
        loadView = (RelativeLayout) rootView.findViewById(R.id.load_view);
        ImageView loadImg = (ImageView) rootView.findViewById(R.id.load_img);
        loadAnimation = (AnimationDrawable) loadImg.getDrawable();
        reloadView = (LinearLayout) rootView.findViewById(R.id.reload_view);
    }

    public void setListeners() {
        searchView.setOnClickListener(this);
        typeTextView.setOnClickListener(this);
        reloadView.setOnClickListener(this);
        // Removes the previous scroll listener so that running setListeners again does not produce
        // duplicate onLoadMore calls.
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = new RecyclerScrollListener(this);
        recyclerView.addOnScrollListener(scrollListener);
        // Clears earlier tab listeners so that one selection triggers only one reload.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Returns once without a reload while the flag is set. It is set in initArgs and
                // again by selectTab when it changes the tab, since selectTab sends its own
                // MSG_RELOAD.
                if (isFirstTabSelect) {
                    isFirstTabSelect = false;
                    return;
                }
                // Tab 0 clears the filter; tab n takes the main type and level of typeInfos[n -
                // 1]. For example, tab 2 reads typeInfos[1], and a level of 0 or below is stored
                // as 0.
                int position = tab.getPosition();
                // Tabs carry only a main type and a level, so the finer subType and thirdType
                // filters are dropped.
                subType = 0;
                thirdType = 0;
                if (position == 0) {
                    isAll = 0;
                    level = 0;
                    mainType = 0;
                } else {
                    isAll = 1;
                    mainType = typeInfos.get(position - 1).mMainType;
                    if (typeInfos.get(position - 1).mLevel > 0) {
                        level = typeInfos.get(position - 1).mLevel;
                    } else {
                        level = 0;
                    }
                }
                handler.sendEmptyMessage(MSG_RELOAD);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void setupTabs() {
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // On an empty TabLayout the first tab added is selected automatically, which fires
        // onTabSelected; setting the flag here absorbs that call without a reload.
        tabLayout.removeAllTabs();
        isFirstTabSelect = true;
        // Runs size + 1 times: index 0 is the fixed leading tab, and index i shows the name of
        // typeInfos[i - 1].
        for (int i = 0; i < typeInfos.size() + 1; i++) {
            if (i == 0) {
                tabLayout.addTab(tabLayout.newTab().setText("全部"));
            } else {
                tabLayout.addTab(tabLayout.newTab().setText(typeInfos.get(i - 1).mTypeName));
            }
        }
        tuneTabPadding(tabLayout);
        // Selects the tab that matches the current filter, which in turn reloads the lessons.
        handler.sendEmptyMessage(MSG_FILTER);
    }

    private void showLessons() {
        // A response without success hides the grid, so a later successful load makes it visible
        // again.
        if (recyclerView.getVisibility() != View.VISIBLE) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        StoreUtils.setFooterVisibility(loadMoreView, resultCount, loadMoreHeight);
        if (lessonAdapter != null) {
            lessonAdapter.notifyDataSetChanged();
        } else {
            // The first call wraps GoodLessonAdapter so the footer can be attached, and sets up a
            // two-span vertical staggered grid.
            lessonAdapter = new WrapperAdapter(new GoodLessonAdapter(sActivity, lessonInfos));
            recyclerView.setAdapter(lessonAdapter);
            layoutManager = new ExStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            ((ExStaggeredGridLayoutManager) layoutManager)
                    .setSpanSizeLookup(new SpanSizeLookup(lessonAdapter, 2));
            recyclerView.addItemDecoration(new DividerItemDecoration());
            // The stored position is requested before the layout manager is attached, so the first
            // layout starts there.
            if (firstVisiblePosition != -1) {
                layoutManager.scrollToPosition(firstVisiblePosition);
            }
            recyclerView.setLayoutManager(layoutManager);
            RecyclerViewUtils.setFooterView(recyclerView, loadMoreView);
        }
    }

    private void filterLessons(int type) {
        // With isAll 0 the leading tab is chosen; otherwise the loop picks the first type whose
        // level matches when level > 0, or whose mainType matches. mainType 7 picks the leading
        // tab.
        if (isAll == 0) {
            selectTab(0, type);
        } else {
            for (int i = 0; i < typeInfos.size(); i++) {
                if (level > 0) {
                    if (level == typeInfos.get(i).mLevel) {
                        selectTab(i + 1, type);
                        break;
                    }
                } else if (mainType == 7) {
                    selectTab(0, type);
                    break;
                } else if (mainType == typeInfos.get(i).mMainType) {
                    selectTab(i + 1, type);
                    break;
                }
                // If nothing matched by the last entry, the last tab is chosen. For example, with
                // 3 types and no match, selectTab(3) runs. With an empty typeInfos, no tab is
                // selected and no reload is sent.
                if (i == typeInfos.size() - 1) {
                    selectTab(typeInfos.size(), type);
                    break;
                }
            }
        }
    }

    private void selectTab(int position, int type) {
        // A tab that is already selected gets no onTabSelected, so the flag is set only when the
        // selection moves; otherwise it would swallow the user's next tap.
        isFirstTabSelect = tabLayout.getSelectedTabPosition() != position;
        // getTabAt returns null for a position outside 0..typeInfos.size(), and calling select on
        // it would throw.
        tabLayout.getTabAt(position).select();
        // selectTab sends its own reload, so the suppressed onTabSelected leaves exactly one
        // request per call.
        handler.sendEmptyMessage(MSG_RELOAD);
    }

    private void requestLessons(final boolean isRefresh) {
        HashMap<String, String> params = StoreUtils.buildBaseParams(sActivity);
        params.put("c", "Lesson");
        params.put("a", "QueryLessonCanOrder");
        // Pages hold 10 lessons each
        int pageNo = 0;
        // Page number: a list of 20 gives 20 / 10 + 1 = 3, and a list of 15 gives 15 / 10 + 2 = 3.
        if (lessonInfos.size() % 10 == 0) {
            pageNo = lessonInfos.size() / 10 + 1;
        } else {
            pageNo = lessonInfos.size() / 10 + 2;
        }
        params.put("pageno", String.valueOf(pageNo));
        params.put("pagesize", String.valueOf(10));
        // Only positive filter values become parameters; zero or negative values leave the query
        // unfiltered on that field.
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
        HttpClient.post().url("http://edu.store.example:8081/indexapp.php").params(params).build()
                .execute(new HttpCallback() {

            @Override
            public void onResponse(Object response) {
                parseResponse((String) response);
            }

            @Override
            public void onBefore(Request request) {
                // A refresh shows the full-screen loader and hides the reload view, while a page
                // load shows the spinner in the footer.
                if (isRefresh) {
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
            public void onError(Call call, Exception e) {
                // Skips the UI updates once the activity is gone or finishing.
                if (null == sActivity || sActivity.isFinishing()) {
                    return;
                }
                // Only a failed refresh offers the reload view; a failed page load just shows the
                // toast.
                if (isRefresh) {
                    reloadView.setVisibility(View.VISIBLE);
                }
                StoreUtils.showToast(sActivity, e.toString());
            }

            public void parseResponse(String response) {
                if (null == sActivity || sActivity.isFinishing()) {
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(response);
                    // Both success true and code 200 are required; any other reply hides the grid,
                    // and a missing key throws JSONException, which ends in a toast.
                    if (obj.getBoolean("success") && obj.getInt("code") == 200) {
                        String imgPrefix = obj.getString("imgprefix");
                        JSONArray dataArray = obj.getJSONArray("list");
                        // parseLessons is given lessonInfos, and its returned count becomes
                        // resultCount, which decides whether the footer shows.
                        resultCount = JsonParser.getInstance().parseLessons(sActivity, dataArray,
                                lessonInfos, imgPrefix, 0);
                        showLessons();
                    } else {
                        recyclerView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    StoreUtils.showToast(sActivity, e.toString());
                }
            }

            @Override
            public void onAfter() {
                // Resets both loaders whichever one was started, so the full-screen loader and the
                // footer spinner both end up stopped.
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
        });
    }

    @Override
    public void onClick(View view) {
        // Taps that StoreUtils.isFastDoubleClick reports as a quick repeat are ignored.
        if (!StoreUtils.isFastDoubleClick()) {
            switch (view.getId()) {
                case R.id.type_text:
                    // Hands the current five filter values to MainActivity so it can open the type
                    // setting.
                    MainActivity.getInstance().openTypeSetting(isAll, mainType, level, subType,
                            thirdType);
                    break;
                case R.id.search_view:
                    UserSearchActivity.start(getContext());
                    break;
                case R.id.search_text:
                    handler.sendEmptyMessage(MSG_SEARCH);
                    break;
                case R.id.reload_view:
                    // The category list is emptied before the task fetches it again.
                    if (typeInfos != null) {
                        typeInfos.clear();
                    }
                    LessonTypeTask lessonTypeTask = new LessonTypeTask(getContext(), this, MSG_TABS,
                            LessonTypeTask.mainListKey);
                    lessonTypeTask.loadLessonTypes(typeInfos);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onLoadMore() {
        // The footer is visible only when the last page reported results, so this keeps further
        // pages from being requested after an empty one.
        if (loadMoreView.getVisibility() == View.VISIBLE) {
            requestLessons(false);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // A staggered grid reports one first position per span. With spans at [4, 3] the stored
        // value is 3, and the code reads exactly two spans.
        RecyclerView.LayoutManager firstLayoutManager = recyclerView.getLayoutManager();
        if (firstLayoutManager instanceof ExStaggeredGridLayoutManager) {
            int[] firstPositions = ((ExStaggeredGridLayoutManager) firstLayoutManager).findFirstVisibleItemPositions(
                    null);
            firstVisiblePosition = Math.min(firstPositions[0], firstPositions[1]);
        }
    }

    @Override
    public void twoIntFilter(int msg, int position) {
        switch (msg) {
            case MSG_TABS:
                setupTabs();
                break;
            case -1001:
                reloadView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    // Sizes every tab to its text width, reading the tab view's private mTextView by reflection
    public void tuneTabPadding(final TabLayout tabLayout) {
        // Posted so that it runs after the tabs are laid out, when their text widths may already
        // be known.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
                    final int padding = StoreUtils.dpToPx(tabLayout.getContext(), 10);
                    for (int i = 0; i < tabStrip.getChildCount(); i++) {
                        View tabView = tabStrip.getChildAt(i);
                        // Looks up the field by name on each tab view's class; if it is missing,
                        // the exception is printed and the remaining tabs are left unchanged.
                        Field textViewField = tabView.getClass().getDeclaredField("mTextView");
                        textViewField.setAccessible(true);
                        TextView mTextView = (TextView) textViewField.get(tabView);
                        // Each tab loses its padding, becomes as wide as its text and gets a 10dp
                        // margin on each side. A width of 0 falls back to measuring the text with
                        // unspecified size.
                        tabView.setPadding(0, 0, 0, 0);
                        int width = mTextView.getWidth();
                        if (width == 0) {
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        params.width = width;
                        params.leftMargin = padding;
                        params.rightMargin = padding;
                        tabView.setLayoutParams(params);
                        tabView.invalidate();
                    }
                } catch (NoSuchFieldException e) {
                    ThrowableExtension.printStackTrace(e);
                } catch (IllegalAccessException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        });
    }

    /**
     * Stores all five values and posts MSG_FILTER, which selects the matching tab and reloads even
     * if that tab is already selected.
     */
    public void setFilter(int isAll, int mainType, int level, int subType, int thirdType) {
        this.isAll = isAll;
        this.mainType = mainType;
        this.level = level;
        this.subType = subType;
        this.thirdType = thirdType;
        handler.sendEmptyMessage(MSG_FILTER);
    }
}
