/*
 * Shows a paged list of orderable lessons for the id passed in the arguments, loading ten items
 * per request. lazyLoad either restores a saved list or calls getDatas, and onLoadMore calls
 * getDatas again when the visible footer reaches the end of the list. getDatas builds the query
 * parameters, shows the full-screen loader for the first page or the footer spinner for later
 * pages, and on a code 200 reply appends the parsed lessons to mLessonInfos before showUI
 * refreshes the adapter. The flags mIsLoaded and mIsLoadFlags are shared by the request callbacks,
 * the paging logic and the scroll callback, and onSaveInstanceState keeps the list so it can be
 * restored without a new request.
 */
package com.norrorix.education.store.fragment.school;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.adapter.homepager.HomepagerLessonAdapter;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.json.JsonDataUtil;
import com.norrorix.education.store.utils.okhttp.OkHttpUtils;
import com.norrorix.education.store.utils.okhttp.callback.StringCallback;
import com.norrorix.education.store.utils.recyclerview.ExStaggeredGridLayoutManager;
import com.norrorix.education.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;
import com.norrorix.education.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.education.store.view.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolHomepagerFragment extends BaseFragment implements RecyclerScrollListener.ScrollCallback {

    private final String mTAG = SchoolHomepagerFragment.class.getSimpleName() + System.currentTimeMillis();
    private static final String FragmentTAG = "tag.GroupZoneFragment";
    private RecyclerView mRecycler_View;
    private WrapperAdapter mAdapter;
    private RecyclerView.LayoutManager mManager;
    private ArrayList<LessonInfo> mLessonInfos = new ArrayList<LessonInfo>();
    /**
     * Region id sent as the "rid" query value; getIntentData sets it to "0" when the argument is
     * missing.
     */
    private String mRid = "";
    private int mFooterLen, mFooterHeight;

    private View mFooter_View;
    private TextView mLoadMore_Text;
    private RelativeLayout mLoadIng_View;
    private AnimationDrawable mFooterAnimationDrawable;

    private RelativeLayout mLoad_View;
    private AnimationDrawable mAnimationDrawable;
    private ImageView mReload_Img;

    private LayoutInflater mInflater;
    /**
     * Becomes true after the first successful page; it decides the page number and which loader
     * getDatas shows.
     */
    private boolean mIsLoaded = false;
    /**
     * True while a load-more request is in flight, so onLoadMore cannot start a second one;
     * onAfter clears it.
     */
    private boolean mIsLoadFlags = false;
    private RecyclerScrollListener mScrollListener;
    private View mView;
    private Bundle mSavedInstanceState;
    /**
     * Starts at 0, so the first showUI scrolls to the top unless a scroll callback has changed it.
     */
    private int mCurrentIdex;
    /**
     * 所有数据
     */
    public static final int mAll = 1;

    @Override
    public CharSequence getTitle(Resources resources) {
        return "SchoolHomepagerFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated once and reused; a reused view is detached from its old parent
        // because a View can have only one parent.
        if (mView == null) {
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_normal_recyclerview_without_header, null);
        } else {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }
        return mView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same keys as those read in lazyLoad's restore branch.
        outState.putSerializable("mLessonInfos", mLessonInfos);
        outState.putBoolean("isLoaded", mIsLoaded);
        outState.putInt("mFooterLen", mFooterLen);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getIntentData();
        initUI();
        addEventListener();
        mSavedInstanceState = savedInstanceState;
    }

    @Override
    protected void lazyLoad() {
        if (!mIsVisible || getActivity() == null || getActivity().isFinishing() || !mIsPrepared) {
            return;
        }
        if (mLessonInfos == null || mLessonInfos.size() <= 0) {
            // Without saved state, or when nothing had loaded before the state was saved, the
            // first page is requested. Otherwise the list is restored and no request is made.
            if (mSavedInstanceState == null || !mSavedInstanceState.getBoolean("isLoaded")) {
                getDatas();
            } else {
                mIsLoaded = mSavedInstanceState.getBoolean("isLoaded");
                mLessonInfos = (ArrayList<LessonInfo>) mSavedInstanceState.getSerializable("mLessonInfos");
                mFooterLen = mSavedInstanceState.getInt("mFooterLen");
                showUI();
            }
        }
    }

    @Override
    public String getSelfTag() {
        return FragmentTAG;
    }

    @Override
    public void getIntentData() {
        mInflater = LayoutInflater.from(getActivity());
        mFooterHeight = Util.dip2px(getActivity(), 60);
        // getArguments() must not be null here, or this line throws.
        mRid = getArguments().getString("mRid", "0");
    }

    @Override
    public void initUI() {
        mRecycler_View = (RecyclerView) mView.findViewById(R.id.recycler_view);
        // The footer is inflated only once, so a second onActivityCreated on the reused view keeps
        // the footer already set on the list.
        if (mFooter_View == null) {
            mFooter_View = mInflater.inflate(R.layout.layout_load_more, null);
        }
        mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
        mLoadIng_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_view);
        mFooterAnimationDrawable = (AnimationDrawable) ((ImageView) mFooter_View.findViewById(R.id.load_img)).getDrawable();

        mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
        mAnimationDrawable = (AnimationDrawable) ((ImageView) mView.findViewById(R.id.load_img)).getDrawable();
        mReload_Img = (ImageView) mView.findViewById(R.id.reload_img);
    }

    @Override
    public void addEventListener() {
        // Removes the listener added by an earlier onActivityCreated, so the reused RecyclerView
        // does not send each scroll event to two callbacks.
        if (mScrollListener != null) {
            mRecycler_View.removeOnScrollListener(mScrollListener);
        }
        mScrollListener = new RecyclerScrollListener(this);
        mRecycler_View.addOnScrollListener(mScrollListener);
    }

    private void getDatas() {
        // Starts from the shared parameter map from Util.getMap and adds the lesson query, region,
        // page number and page size of 10.
        HashMap<String, String> map = Util.getMap(getContext());
        map.put("c", "Lesson");
        map.put("a", "QueryLessonCanOrder");
        map.put("rid", mRid);
        String num = "1";
        if (mIsLoaded && mLessonInfos.size() != 0) {
            // For 20 items 20 % 10 is 0, so page 20/10+1 = 3 is requested; for 23 items the other
            // branch gives 23/10+2 = 4.
            map.put("pageno", String.valueOf(mLessonInfos.size() % 10 == 0 ? (mLessonInfos.size() / 10 + 1) : (mLessonInfos.size() / 10 + 2)));
        } else {
            map.put("pageno", num);
        }
        map.put("pagesize", String.valueOf(10));
        OkHttpUtils.get()
                .url("http://lessons.example:8081/indexapp.php")
                .params(map)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                        // Before the first page the whole load view covers the list and the reload
                        // image is hidden; later pages only swap the footer text for its spinner.
                        if (!mIsLoaded) {
                            mLoad_View.setVisibility(View.VISIBLE);
                            mReload_Img.setVisibility(View.GONE);
                            if (!mAnimationDrawable.isRunning())
                                mAnimationDrawable.start();
                        } else {
                            mLoadMore_Text.setVisibility(View.GONE);
                            mLoadIng_View.setVisibility(View.VISIBLE);
                            if (!mFooterAnimationDrawable.isRunning())
                                mFooterAnimationDrawable.start();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // The reply can arrive after the fragment has left its activity, when
                        // getActivity() returns null, so nothing is touched then.
                        if (getActivity() == null || getActivity().isFinishing())
                            return;
                        // The reload image is shown only when no page has loaded yet.
                        if (!mIsLoaded)
                            mReload_Img.setVisibility(View.VISIBLE);
                        Util.toastMessage(getActivity(), e.toString());
                    }

                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null || getActivity().isFinishing())
                            return;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Both "success" and code 200 are needed to use the list; any other
                            // reply only shows its "msg" text.
                            if (jsonObject.getBoolean("success")) {
                                int code = jsonObject.getInt("code");
                                switch (code) {
                                    case 200://请求成功
                                        String imgPrefix = jsonObject.getString("imgprefix");
                                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                                        // The parser appends into mLessonInfos, the list the
                                        // adapter already holds, and its return value becomes the
                                        // footer length that showUI passes to
                                        // Util.isShowFooterView.
                                        mFooterLen = JsonDataUtil.getIntance().jsonLessonData(getActivity(), jsonArray, mLessonInfos, imgPrefix, 0);
                                        mIsLoaded = true;
                                        showUI();
                                        break;
                                    default:
                                        Util.toastMessage(getActivity(), jsonObject.getString("msg"));
                                        break;
                                }
                            } else {
                                Util.toastMessage(getActivity(), jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            Util.toastMessage(getActivity(), e.toString());
                        }
                    }

                    @Override
                    public void onAfter() {
                        // Clearing mIsLoadFlags here is what lets onLoadMore start the next page,
                        // and both loaders and their animations are reset to the idle state.
                        mIsLoadFlags = false;
                        mLoad_View.setVisibility(View.GONE);
                        mLoadMore_Text.setVisibility(View.VISIBLE);
                        mLoadIng_View.setVisibility(View.GONE);
                        if (mAnimationDrawable.isRunning()) {
                            mAnimationDrawable.stop();
                        }
                        if (mFooterAnimationDrawable.isRunning()) {
                            mFooterAnimationDrawable.stop();
                        }
                    }
                });
    }

    private void showUI() {
        Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);
        // Later pages reuse the adapter, which wraps the same list the parser appended to, so a
        // refresh is enough.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = new WrapperAdapter(new HomepagerLessonAdapter(getActivity(), mLessonInfos));
            mRecycler_View.setAdapter(mAdapter);
            mManager = new LinearLayoutManager(getActivity());
            // Restores the position kept by onScrollStateChanged; -1 skips the scroll.
            if (mCurrentIdex != -1) {
                mManager.scrollToPosition(mCurrentIdex);
            }
            mRecycler_View.setLayoutManager(mManager);
            RecyclerViewUtils.setFooterView(mRecycler_View, mFooter_View);
        }
    }

    @Override
    public void onLoadMore() {
        // A page is requested only while the footer is visible and no load-more request is
        // running.
        if (mFooter_View.getVisibility() == View.VISIBLE && !mIsLoadFlags) {
            mIsLoadFlags = true;
            getDatas();
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof ExStaggeredGridLayoutManager) {
            ExStaggeredGridLayoutManager manager = (ExStaggeredGridLayoutManager) layoutManager;
            int[] firstVisibleItemPositions = manager.findFirstVisibleItemPositions(null);
            // Keeps the smaller first visible position of the first two spans, e.g. {6, 5} gives
            // 5; this needs at least two spans.
            mCurrentIdex = Math.min(firstVisibleItemPositions[0], firstVisibleItemPositions[1]);
        }
    }

}
