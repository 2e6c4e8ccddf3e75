/*
 * Shows a home screen with a rotating image banner, a header list that does not scroll on its own,
 * and a paged lesson list with a load-more footer below it. onActivityCreated builds the views and
 * listeners, then lazyLoad either restores saved lists or calls getData. getData fetches the
 * banner images and passes control to twoIntFilter: its mode-0 cases start one loader per list
 * type, and its mode-1 path calls showUI. The mType_GoodLesson case calls getDatas, which fetches
 * a page of lessons and redraws. mIsLoadFlags stops a second request while one is pending, and
 * onResume and onPause start and stop a two-second banner timer.
 */
package com.norrorix.education.store.fragment;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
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
import com.norrorix.education.store.a.user.UserSearchActivity;
import com.norrorix.education.store.a.user.UserSetActivity;
import com.norrorix.education.store.adapter.homepager.HomePagerViewPagerAdapter;
import com.norrorix.education.store.adapter.homepager.HomepagerAdapter;
import com.norrorix.education.store.adapter.homepager.HomepagerLessonAdapter;
import com.norrorix.education.store.bean.HomepagerImageInfo;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.bean.LessonTypeInfo;
import com.norrorix.education.store.bean.TeacherInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.json.JsonDataUtil;
import com.norrorix.education.store.utils.okhttp.OkHttpUtils;
import com.norrorix.education.store.utils.okhttp.callback.StringCallback;
import com.norrorix.education.store.utils.recyclerview.ExStaggeredGridLayoutManager;
import com.norrorix.education.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;
import com.norrorix.education.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.education.store.utils.thread.homepager.GetHomeTypesThread;
import com.norrorix.education.store.utils.thread.homepager.QueryLessonCanOrderThread;
import com.norrorix.education.store.utils.thread.teacher.QueryRecommendTeachersThread;
import com.norrorix.education.store.view.BaseFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomePagerFragment extends BaseFragment implements RecyclerScrollListener.ScrollCallback, View.OnClickListener, FilterListener
{
    /**
     * Returned by getSelfTag. It is built from the simple class name, so renaming the class
     * changes the tag.
     */
    private static final String FragmentTAG = "tag." + HomePagerFragment.class.getSimpleName();

    /**
     * mView is cached across onCreateView calls. mHeader_View and mHeader_View2 become header rows
     * of the two RecyclerViews, and mFooter_View is the load-more row.
     */
    private View mView, mHeader_View, mHeader_View2, mFooter_View;

    private RecyclerScrollListener mScrollListener;

    private WrapperAdapter mAdapter, mAdapterHeader;

    private RecyclerView.LayoutManager mManager, mManagerHeader;

    private RecyclerView mRecycler_View, mRecycler_Header;

    private LinearLayout mCoins_View;

    private RelativeLayout mLoad_View, mSet_View, mSearch_View, mLoadIng_View;

    private AnimationDrawable mAnimationDrawable, mFooterAnimationDrawable;

    private TextView mLoadMore_Text;

    private ImageView mReload_Img;

    /**
     * mFooterLen holds the item count returned for the last lesson page, or -1 after a failed
     * request. showUI passes it, with mFooterHeight in pixels, to Util.isShowFooterView.
     * onLoadMore pages only while that footer is visible.
     */
    private int mFooterLen, mFooterHeight;

    /**
     * The six data lists are filled by the network callbacks and loader threads, and are saved in
     * onSaveInstanceState so lazyLoad can restore them without a request.
     */
    private ArrayList<HomepagerImageInfo> mImageInfos = new ArrayList<>();

    private ArrayList<LessonInfo> mTryLessonInfos = new ArrayList<>();

    private ArrayList<LessonInfo> mGoodLessonInfos = new ArrayList<>();

    private ArrayList<LessonTypeInfo> mTypeInfos = new ArrayList<>();

    private ArrayList<TeacherInfo> mGoodTeacherInfos = new ArrayList<>();

    private ArrayList<LessonInfo> mBetterLessonInfos = new ArrayList<>();

    private LayoutInflater mInflater;

    private ViewPager mViewPager;

    private HomePagerViewPagerAdapter mPagerAdapter;

    /**
     * mViewPagers holds one banner page per image, and mViews holds the matching indicator dot.
     * Both share the index order of mImageInfos, which onPageSelected relies on.
     */
    private ArrayList<View> mViewPagers = new ArrayList<>();

    private ArrayList<View> mViews = new ArrayList<>();

    /**
     * Set while a getData or getDatas request is in flight and cleared in its onAfter. Both
     * methods return at once while it is set.
     */
    private boolean mIsLoadFlags;

//    顶部图地址
    public static final int mType_TopImg = 0;

//     课程类型
    public static final int mType_TopType = 1;

//     试听课程
    public static final int mType_TryLesson = 2;

    /**
     * In twoIntFilter this type starts the lesson loader that fills mGoodLessonInfos.
     */
    public static final int mType_GoodSchool = 3;

    //    热门课程
    public static final int mType_GoodLesson = 4;

    /**
     * mCurrentIndex is saved and restored with the lists. It is reset to 0 whenever data is
     * fetched fresh.
     */
    private int mCurrentIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated layout is kept in a field, so a recreated view hierarchy reuses the same
        // widgets and data instead of inflating again.
        if (mView == null)
        {
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_homepager, container, false);
        } else
        {
            // A View can have only one parent. Adding the cached view to a new container while it
            // is still attached to the old one would throw an IllegalStateException, so it is
            // detached first.
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null)
            {
                parent.removeView(mView);
            }
        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // This order is required. initUI needs mInflater from getIntentData, addEventListener
        // needs the widgets from initUI, and lazyLoad needs both.
        getIntentData();
        initUI();
        addEventListener();
        lazyLoad();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Everything that showUI and showViewpager draw from is stored here, so a restored
        // fragment can redraw without network calls.
        outState.putInt("mCurrentIndex", mCurrentIndex);
        outState.putSerializable("mImageInfos", mImageInfos);
        outState.putSerializable("mTryLessonInfos", mTryLessonInfos);
        outState.putSerializable("mGoodLessonInfos", mGoodLessonInfos);
        outState.putSerializable("mTypeInfos", mTypeInfos);
        outState.putSerializable("mGoodTeacherInfos", mGoodTeacherInfos);
        outState.putSerializable("mBetterLessonInfos", mBetterLessonInfos);
        outState.putInt("mFooterLen", mFooterLen);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void lazyLoad()
    {
        // Nothing loads unless the fragment is visible, prepared and attached to an activity that
        // is not finishing. The call is simply dropped, not queued.
        if (!mIsVisible || getActivity() == null || getActivity().isFinishing() || !mIsPrepared)
        {
            return;
        }
        // With no saved state the page fetches from scratch. Otherwise the lists and footer count
        // are read back and drawn directly.
        if (mSavedInstanceState == null)
        {
            mCurrentIndex = 0;
            getData();
        } else
        {
            mCurrentIndex = mSavedInstanceState.getInt("mCurrentIndex");
            mImageInfos = (ArrayList<HomepagerImageInfo>) mSavedInstanceState.getSerializable("mImageInfos");
            mTryLessonInfos = (ArrayList<LessonInfo>) mSavedInstanceState.getSerializable("mTryLessonInfos");
            mGoodLessonInfos = (ArrayList<LessonInfo>) mSavedInstanceState.getSerializable("mGoodLessonInfos");
            mTypeInfos = (ArrayList<LessonTypeInfo>) mSavedInstanceState.getSerializable("mTypeInfos");
            mGoodTeacherInfos = (ArrayList<TeacherInfo>) mSavedInstanceState.getSerializable("mGoodTeacherInfos");
            mBetterLessonInfos = (ArrayList<LessonInfo>) mSavedInstanceState.getSerializable("mBetterLessonInfos");
            mFooterLen = mSavedInstanceState.getInt("mFooterLen");
            showUI();
        }
    }

    @Override
    public void getIntentData()
    {
        mInflater = LayoutInflater.from(getContext());
        // The 60dp footer height is converted to pixels once here, for isShowFooterView in showUI.
        mFooterHeight = Util.dip2px(getActivity(), 60);
    }

    @Override
    public void initUI()
    {
        // Both headers are inflated without a parent because RecyclerViewUtils later attaches them
        // as header rows.
        mHeader_View = mInflater.inflate(R.layout.header_fragment_homepager, null);
        mHeader_View2 = mInflater.inflate(R.layout.header_fragment_homepager_header, null);
        mViewPager = (ViewPager) mHeader_View2.findViewById(R.id.viewPager);
        mCoins_View = (LinearLayout) mHeader_View2.findViewById(R.id.coins_view);
        mRecycler_Header = (RecyclerView) mHeader_View.findViewById(R.id.recycler_header);
        mSet_View = (RelativeLayout) mView.findViewById(R.id.set_view);
        mRecycler_View = (RecyclerView) mView.findViewById(R.id.recycler_view);
        mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
        mSearch_View = (RelativeLayout) mView.findViewById(R.id.search_view);
        mAnimationDrawable = (AnimationDrawable) ((ImageView) mView.findViewById(R.id.load_img)).getDrawable();
        mReload_Img = (ImageView) mView.findViewById(R.id.reload_img);
        // The footer is inflated only once and kept, so repeated initUI calls rebind to the same
        // footer instance that was already added to the list.
        if (mFooter_View == null)
        {
            mFooter_View = mInflater.inflate(R.layout.layout_load_more, null);
        }
        mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
        mLoadIng_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_view);
        mFooterAnimationDrawable = (AnimationDrawable) ((ImageView) mFooter_View.findViewById(R.id.load_img)).getDrawable();
    }

    private void showHeaderUI()
    {
        if (mAdapterHeader != null)
        {
            mAdapterHeader.notifyDataSetChanged();
            return;
        }
        mAdapterHeader = new WrapperAdapter(new HomepagerAdapter(getContext(), this, mTypeInfos, mTryLessonInfos, mGoodTeacherInfos, mGoodLessonInfos));
        mRecycler_Header.setAdapter(mAdapterHeader);
        // Vertical scrolling is turned off and nested scrolling is disabled below, so drags on
        // this header list are left to the outer mRecycler_View that hosts it as a header.
        mManagerHeader = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false)
        {
            @Override
            public boolean canScrollVertically()
            {
                return false;
            }
        };
        mRecycler_Header.setLayoutManager(mManagerHeader);
        mRecycler_Header.setNestedScrollingEnabled(false);
        // The banner layout becomes the first row of the header list. The banner pages are built
        // right after, from the mImageInfos already loaded.
        RecyclerViewUtils.setHeaderView(mRecycler_Header, mHeader_View2);
        showViewpager();
    }

    private void showUI()
    {
        // Footer visibility is updated before the early return, so every showUI call refreshes it,
        // including the ones that only notify the adapter.
        Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);
        if (mAdapter != null)
        {
            mAdapter.notifyDataSetChanged();
            return;
        }
        // On the first call both adapters are built. The lesson list gets the header list as its
        // header and the footer as its last row, then showHeaderUI builds the header list and
        // banner.
        mAdapter = new WrapperAdapter(new HomepagerLessonAdapter(getContext(), mBetterLessonInfos));
        mRecycler_View.setAdapter(mAdapter);
        mManager = new LinearLayoutManager(getContext());
        mRecycler_View.setLayoutManager(mManager);
        RecyclerViewUtils.setHeaderView(mRecycler_View, mHeader_View);
        RecyclerViewUtils.setFooterView(mRecycler_View, mFooter_View);
        showHeaderUI();
    }

    private void showViewpager()
    {
        // One banner page and one indicator dot are inflated for each image. The image at mFaceImg
        // is loaded through ImageLoader, and each dot is added to the coins row in the same order.
        for (int i = 0; i < mImageInfos.size(); i++)
        {
            View pagerItem = mInflater.inflate(R.layout.item_homepager_viewpager_image, null);
            View coinItem = mInflater.inflate(R.layout.item_homepager_viewpager_view, null);
            ImageView coverImg = (ImageView) pagerItem.findViewById(R.id.cover_img);
            ImageLoader.getInstance().displayImage(mImageInfos.get(i).mFaceImg, coverImg);
            View coinView = (View) coinItem.findViewById(R.id.id_view);
            mViewPagers.add(pagerItem);
            mViews.add(coinView);
            mCoins_View.addView(coinItem);
        }
        mPagerAdapter = new HomePagerViewPagerAdapter(getContext(), mViewPagers, mImageInfos);
        mViewPager.setAdapter(mPagerAdapter);
    }

    private void getData()
    {
        // This guard ignores calls while an earlier request is still pending.
        if (mIsLoadFlags)
        {
            return;
        }
        mIsLoadFlags = true;

        HashMap<String, String> map = Util.getMap(getContext());
        map.put("c", "room");
        map.put("a", "GetHomeTitleImages");
        OkHttpUtils.get().url("http://api.school.example:8081/indexapp.php").params(map).build().execute(new StringCallback()
        {
            @Override
            public void onBefore(Request request)
            {
                // The full-screen loader appears only before the first successful load. Later
                // refreshes leave the current content on screen.
                if (!mIsLoaded)
                {
                    mLoad_View.setVisibility(View.VISIBLE);
                    mReload_Img.setVisibility(View.GONE);
                    if (!mAnimationDrawable.isRunning())
                    {
                        mAnimationDrawable.start();
                    }
                }
            }

            @Override
            public void onAfter()
            {
                // Only the busy flag is cleared here. The full-screen loader keeps spinning until
                // getDatas's onAfter hides it at the end of the chain.
                mIsLoadFlags = false;
            }

            @Override
            public void onError(Call call, Exception e)
            {
                // getContext is null once the fragment is detached, so late errors are dropped
                // instead of touching views or showing a toast.
                if (getContext() != null)
                {
                    if (!mIsLoaded)
                    {
                        mReload_Img.setVisibility(View.VISIBLE);
                    }
                    Util.toastMessage(getContext(), e.toString());
                }
            }

            @Override
            public void onResponse(String response)
            {
                try
                {
                    if (getContext() == null)
                    {
                        return;
                    }
                    JSONObject jsonObj = new JSONObject(response);
                    if (jsonObj.getBoolean("success") && jsonObj.getInt("code") == 200)
                    {
                        JSONArray jsonArray = jsonObj.getJSONArray("list");
                        String imgPrefix = jsonObj.getString("imgprefix");
                        // The banner entries are parsed into mImageInfos, using imgprefix from the
                        // response.
                        JsonDataUtil.getIntance().jsonHomePagerImgData(getContext(), jsonArray, mImageInfos, imgPrefix);
                        if (!mIsLoaded)
                        {
                            // A negative mFooterLen means an earlier request failed. Before the
                            // first successful load, this shows the reload image and stops before
                            // twoIntFilter starts the loaders, leaving mIsLoaded false.
                            if (mFooterLen < 0)
                            {
                                mReload_Img.setVisibility(View.VISIBLE);
                                return;
                            }
                            mIsLoaded = true;
                        }
                        // Mode 0 with mType_TopImg starts the first loader, GetHomeTypesThread.
                        twoIntFilter(0, HomePagerFragment.mType_TopImg);
                    } else
                    {
                        if (!mIsLoaded)
                        {
                            mReload_Img.setVisibility(View.VISIBLE);
                        }
                        Util.toastMessage(getContext(), jsonObj.getString("msg"));
                    }
                } catch (JSONException e)
                {
                    if (!mIsLoaded)
                    {
                        mReload_Img.setVisibility(View.VISIBLE);
                    }
                    // Recording -1 makes the first-load check above stop a later successful banner
                    // response before the chain.
                    mFooterLen = -1;
                    Util.toastMessage(getContext(), e.toString());
                }
            }
        });
    }

    private void getDatas()
    {
        if (mIsLoadFlags)
        {
            return;
        }
        mIsLoadFlags = true;

        HashMap<String, String> map = Util.getMap(getActivity());
        map.put("c", "Lesson");
        map.put("a", "QueryLessonCanOrder");
        map.put("pagesize", String.valueOf(10));
        // The page number is derived from the lessons already held, at ten per page. With 0 items
        // it requests page 1; with 20 items, 20 % 10 is 0, so it requests 20 / 10 + 1 = 3.
        map.put("pageno", String.valueOf(mBetterLessonInfos.size() % 10 == 0 ? mBetterLessonInfos.size() / 10 + 1 : mBetterLessonInfos.size() / 10 + 2));
        OkHttpUtils.get().url("http://api.school.example:8081/indexapp.php").params(map).build().execute(new StringCallback()
        {
            @Override
            public void onBefore(Request request)
            {
                // The footer spinner is used only when lessons are already shown. The first page
                // relies on the full-screen loader that getData started.
                if (mBetterLessonInfos.size() > 0)
                {
                    mLoadMore_Text.setVisibility(View.GONE);
                    mLoadIng_View.setVisibility(View.VISIBLE);
                    if (!mFooterAnimationDrawable.isRunning())
                    {
                        mFooterAnimationDrawable.start();
                    }
                }
            }

            @Override
            public void onAfter()
            {
                mIsLoadFlags = false;
                // Both loaders are hidden whatever the outcome. This is also where the full-screen
                // loader started in getData ends.
                mLoad_View.setVisibility(View.GONE);
                mLoadMore_Text.setVisibility(View.VISIBLE);
                mLoadIng_View.setVisibility(View.GONE);
                if (mAnimationDrawable.isRunning())
                {
                    mAnimationDrawable.stop();
                }
                if (mFooterAnimationDrawable.isRunning())
                {
                    mFooterAnimationDrawable.stop();
                }
            }

            @Override
            public void onError(Call call, Exception e)
            {
                // Callbacks are ignored when the activity is gone or finishing, so no toast is
                // shown on a dead window.
                if (getActivity() != null && !getActivity().isFinishing())
                {
                    if (!mIsLoaded)
                    {
                        mReload_Img.setVisibility(View.VISIBLE);
                    }
                    Util.toastMessage(getActivity(), e.toString());
                }
            }

            @Override
            public void onResponse(String response)
            {
                try
                {
                    if (getActivity() == null || getActivity().isFinishing())
                    {
                        return;
                    }
                    JSONObject jsonObj = new JSONObject(response);
                    if (jsonObj.getBoolean("success") && jsonObj.getInt("code") == 200)
                    {
                        JSONArray jsonArray = jsonObj.getJSONArray("list");
                        String imgPrefix = jsonObj.getString("imgprefix");
                        // The count returned here drives footer visibility through showUI.
                        // onLoadMore only pages while the footer is visible.
                        mFooterLen = JsonDataUtil.getIntance().jsonLessonData(getActivity(), jsonArray, mBetterLessonInfos, imgPrefix, 0);
                        // Setting mIsLoaded switches the other callbacks to stop showing the
                        // full-screen loader and the reload image.
                        mIsLoaded = true;
                        showUI();
                    } else
                    {
                        if (!mIsLoaded)
                        {
                            mReload_Img.setVisibility(View.VISIBLE);
                        }
                        // The -1 reaches isShowFooterView through showUI. It also makes getData's
                        // first-load check stop before twoIntFilter.
                        mFooterLen = -1;
                        showUI();
                        Util.toastMessage(getActivity(), jsonObj.getString("msg"));
                    }
                } catch (JSONException e)
                {
                    if (!mIsLoaded)
                    {
                        mReload_Img.setVisibility(View.VISIBLE);
                    }
                    mFooterLen = -1;
                    showUI();
                    Util.toastMessage(getActivity(), e.toString());
                }
            }
        });
    }

    @Override
    public void addEventListener()
    {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageSelected(int position)
            {
                // mViews is indexed by ViewPager position, so there must be one dot per banner
                // page. The previously selected dot is reset before the new one is highlighted.
                mViews.get(oldPosition).setBackgroundResource(R.drawable.bg_homepager_normal);
                mViews.get(position).setBackgroundResource(R.drawable.bg_homepager_selected);
                oldPosition = position;
                // Copying the position into currentItem makes the timer continue from the page the
                // user swiped to, instead of jumping back.
                currentItem = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });
        mSearch_View.setOnClickListener(this);
        mSet_View.setOnClickListener(this);
        // initUI and addEventListener run on every onActivityCreated. The old scroll listener is
        // removed first so loads are not triggered twice per scroll.
        if (mScrollListener != null)
        {
            mRecycler_View.removeOnScrollListener(mScrollListener);
        }
        mScrollListener = new RecyclerScrollListener(this);
        mRecycler_View.addOnScrollListener(mScrollListener);
    }

    @Override
    public void onClick(View v)
    {
        // Rapid repeated taps are ignored, so at most one settings or search screen is opened per
        // burst.
        if (Util.isFastDoubleClick())
        {
            return;
        }
        switch (v.getId())
        {
            case R.id.set_view:
                UserSetActivity.start(getContext());
                break;

            case R.id.search_view:
                UserSearchActivity.start(getContext());
                break;
        }
    }

    @Override
    public void twoIntFilter(int mode, int type)
    {
        // Mode 1 only redraws from the lists already held, whatever type is passed.
        if (mode == 1)
        {
            showUI();
            return;
        }
        // Mode 0 picks the next loader by type. Each loader thread gets this fragment as its
        // listener and the list it should fill.
        switch (type)
        {
            case mType_TopImg:
                new GetHomeTypesThread(getContext(), this, 0, GetHomeTypesThread.mList_Type).start(mTypeInfos);
                break;

            case mType_TopType:
                new QueryLessonCanOrderThread(getContext(), this, 1, 0, 0).start(mTryLessonInfos);
                break;

            case mType_TryLesson:
                new QueryRecommendTeachersThread(getContext(), this, 0).start(mGoodTeacherInfos);
                break;

            case mType_GoodSchool:
                new QueryLessonCanOrderThread(getContext(), this, 0, 0, 0).start(mGoodLessonInfos);
                break;

            case mType_GoodLesson:
                // This step pages lessons through getDatas and its mIsLoadFlags guard, not through
                // a loader thread.
                getDatas();
                break;
        }
    }

    @Override
    public CharSequence getTitle(Resources resources)
    {
        return HomePagerFragment.class.getSimpleName();
    }

    @Override
    public String getSelfTag()
    {
        return FragmentTAG;
    }

    @Override
    public void onLoadMore()
    {
        // A visible footer means another page may exist. Once showUI hides the footer, scrolling
        // to the end does not request more.
        if (mFooter_View.getVisibility() == View.VISIBLE)
        {
            getDatas();
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView view, int newState)
    {
        // This branch applies only to an ExStaggeredGridLayoutManager. It stores the smaller of
        // the first visible positions in the first two spans, so it needs at least two spans.
        RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
        if (layoutManager instanceof ExStaggeredGridLayoutManager)
        {
            int[] firstVisibleItems = ((ExStaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
            mCurrentIndex = Math.min(firstVisibleItems[0], firstVisibleItems[1]);
        }
    }

    private int currentItem;

    private ScheduledExecutorService scheduledExecutorService;

    /**
     * The Handler is bound to the Looper of the thread that creates the fragment. ViewPagerTask
     * runs on the executor thread and only posts a message, so setCurrentItem runs on the
     * Handler's thread.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            mViewPager.setCurrentItem(currentItem);
        }
    };

    /**
     * mIsStart records whether a rotation executor is running, so onResume does not schedule a
     * second one.
     */
    private boolean mIsStart = false;

    /**
     * oldPosition is the page whose dot is currently highlighted; onPageSelected resets it before
     * moving on.
     */
    private int oldPosition = 0;


    @Override
    public void onResume()
    {
        super.onResume();
        // The rotation task is scheduled on each resume and stopped on pause. It first runs after
        // 2 s, then 2 s after each run ends.
        if (!mIsStart)
        {
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 2, 2, TimeUnit.SECONDS);
            mIsStart = true;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // shutdownNow stops the rotation and interrupts a running task. A shut-down executor
        // cannot be reused, so onResume creates a new one.
        if (scheduledExecutorService != null)
        {
            scheduledExecutorService.shutdownNow();
        }
        mIsStart = false;
    }

    private class ViewPagerTask implements Runnable
    {
        public void run()
        {
            // No images yet: skip this tick so the scheduled task keeps running
            if (mImageInfos.size() == 0)
            {
                return;
            }
            // The index wraps around the image count. With 3 images, a current item of 2 gives (2
            // + 1) % 3 = 0, the first page.
            currentItem = (currentItem + 1) % mImageInfos.size();
            // An empty message is enough because handleMessage reads currentItem directly.
            handler.obtainMessage().sendToTarget();
        }
    }
}
