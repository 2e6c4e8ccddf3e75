/*
 * Shows a list of lessons in a RecyclerView that is filled only from state this fragment saved
 * earlier, never from a request. onActivityCreated looks up the views, attaches a scroll listener
 * and keeps the saved Bundle. lazyLoad runs once the fragment is visible and prepared; if the list
 * is empty it restores the list, the loaded flag and the footer length from that Bundle and calls
 * showUI. showUI builds the adapter, the layout manager and the footer the first time and only
 * refreshes the adapter after that. onSaveInstanceState writes the same three keys that lazyLoad
 * reads back.
 */
package com.norrorix.education.store.fragment.lessons;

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
import com.norrorix.education.store.bean.LessonTypeInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.recyclerview.ExStaggeredGridLayoutManager;
import com.norrorix.education.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;
import com.norrorix.education.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.education.store.view.BaseFragment;

import java.util.ArrayList;

public class LessonsFragment extends BaseFragment implements RecyclerScrollListener.ScrollCallback {

    private static final String FragmentTAG = "tag.LessonsFragment";
    private Bundle mSavedInstanceState;
    private RecyclerView mRecycler_View;
    private WrapperAdapter mAdapter;
    private RecyclerView.LayoutManager mManager;
    /**
     * Backing list handed to HomepagerLessonAdapter in showUI; lazyLoad replaces it with the
     * restored list.
     */
    private ArrayList<LessonInfo> mLessonInfos = new ArrayList<LessonInfo>();
    private LessonTypeInfo mLessonTypeInfo = new LessonTypeInfo();
    private int mMainType;
    private int mDemoClass = -1;
    /**
     * mFooterLen comes from saved state and mFooterHeight is 60dp in pixels; showUI passes both to
     * Util.isShowFooterView.
     */
    private int mFooterLen, mFooterHeight;
    /**
     * Adapter position showUI scrolls to when it first builds the list; -1 skips the scroll.
     */
    private int mCurrentIndex = 0;

    private View mFooter_View;
    private TextView mLoadMore_Text;
    private RelativeLayout mLoadIng_View;
    private AnimationDrawable mFooterAnimationDrawable;

    private RelativeLayout mLoad_View;
    private AnimationDrawable mAnimationDrawable;
    private ImageView mReload_Img;

    private LayoutInflater mInflater;
    private boolean mIsLoaded = false;
    private boolean mIsLoadFlags = false;
    private View mView;

    @Override
    public CharSequence getTitle(Resources resources) {
        return "SchoolHomepagerFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so later calls detach it from its old
        // parent first, because a View already attached to a parent cannot be added to another
        // one.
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
        // These keys must match the ones lazyLoad reads.
        outState.putSerializable("mLessonInfos", mLessonInfos);
        outState.putBoolean("isLoaded", mIsLoaded);
        outState.putInt("mFooterLen", mFooterLen);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getIntentData must run before initUI, which inflates the footer with mInflater;
        // addEventListener needs the RecyclerView that initUI finds.
        getIntentData();
        initUI();
        addEventListener();
        mSavedInstanceState = savedInstanceState;
    }

    @Override
    protected void lazyLoad() {
        // mIsVisible and mIsPrepared are inherited from BaseFragment; nothing is restored until
        // both are set and the activity is alive.
        if (!mIsVisible || getActivity() == null || getActivity().isFinishing() || !mIsPrepared) {
            return;
        }
        // A non-empty list means the data is already shown, so the saved Bundle is not read again.
        if (mLessonInfos == null || mLessonInfos.size() <= 0) {
            if (mSavedInstanceState != null) {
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
        mInflater = LayoutInflater.from(getContext());
        mFooterHeight = Util.dip2px(getActivity(), 60);
        // getArguments() must be non-null and carry "mLessonTypeInfo"; otherwise this line throws.
        mLessonTypeInfo = (LessonTypeInfo) getArguments().getSerializable("mLessonTypeInfo");
    }

    @Override
    public void initUI() {
        mRecycler_View = (RecyclerView) mView.findViewById(R.id.recycler_view);
        // A new footer is inflated on every initUI call.
        mFooter_View = mInflater.inflate(R.layout.layout_load_more, null);
        mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
        mLoadIng_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_view);
        mFooterAnimationDrawable = (AnimationDrawable) ((ImageView) mFooter_View.findViewById(R.id.load_img)).getDrawable();

        mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
        mAnimationDrawable = (AnimationDrawable) ((ImageView) mView.findViewById(R.id.load_img)).getDrawable();
        mReload_Img = (ImageView) mView.findViewById(R.id.reload_img);
    }

    @Override
    public void addEventListener() {
        mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));
    }

    private void showUI() {
        Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            // The adapter is built over the current mLessonInfos, so later calls only need
            // notifyDataSetChanged.
            mAdapter = new WrapperAdapter(new HomepagerLessonAdapter(getActivity(), mLessonInfos));
            mRecycler_View.setAdapter(mAdapter);
            mManager = new LinearLayoutManager(getActivity());
            // With the default index 0 the list opens at the top.
            if (mCurrentIndex != -1) {
                mManager.scrollToPosition(mCurrentIndex);
            }
            mRecycler_View.setLayoutManager(mManager);
            RecyclerViewUtils.setFooterView(mRecycler_View, mFooter_View);
        }
    }

    @Override
    public void onLoadMore() {
        mFooter_View.getVisibility();
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof ExStaggeredGridLayoutManager) {
            ExStaggeredGridLayoutManager manager = (ExStaggeredGridLayoutManager) layoutManager;
            int[] firstVisibleItemPositions = manager.findFirstVisibleItemPositions(null);
            // Takes the smaller first visible position of the first two spans, e.g. {4, 3} gives
            // 3; the manager needs at least two spans.
            mCurrentIndex = Math.min(firstVisibleItemPositions[0], firstVisibleItemPositions[1]);
        }
    }

}
