/*
 * Shows a class's lesson catalogue as a paged list. The ClassInfo from the fragment arguments
 * supplies the class and rid ids, and getData requests ten rows per page, parsing them into
 * mClassInfo.mContentInfos, which the list adapter reads directly. Setup runs getIntentData,
 * initUI and addEventListener in that order, and lazyLoad either starts the first request or
 * rebuilds the list from saved state. Later pages load when the scroll listener calls onLoadMore
 * while the footer is visible. mIsLoaded separates the first load (full-screen spinner, reload
 * image) from footer-based loads, and mIsLoadFlags blocks overlapping requests.
 */
package com.norrorix.education.store.fragment.signup;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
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
import com.norrorix.education.store.adapter.classess.ClassContentAdapter;
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.json.JsonDataUtil;
import com.norrorix.education.store.utils.okhttp.OkHttpUtils;
import com.norrorix.education.store.utils.okhttp.callback.StringCallback;
import com.norrorix.education.store.utils.recyclerview.ExStaggeredGridLayoutManager;
import com.norrorix.education.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;
import com.norrorix.education.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.education.store.view.BaseFragment;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课时内容
 */
public class SignupClassContentFragment extends BaseFragment implements RecyclerScrollListener.ScrollCallback,View.OnClickListener {
    private static final String FragmentTAG = "tag.HomePagerFragment";
    /**
     * Replaced in getIntentData by the arguments' ClassInfo, or in lazyLoad by the saved copy; its
     * mContentInfos list is shared with the adapter, so parsed rows appear after
     * notifyDataSetChanged.
     */
    private ClassInfo mClassInfo = new ClassInfo();
    private View mView;
    private RelativeLayout mLoad_View,mSearch_View;
    private ImageView mReload_Img;
    private RecyclerView mRecycler_View;
    private WrapperAdapter mAdapter;
    private RecyclerView.LayoutManager mManager;
    private int mCurrentIndex = 0;
    private AnimationDrawable mAnimationDrawable,mFooterAnimationDrawable;
    private TextView mLoadMore_Text;
    /**
     * mFooterLen holds the parser's last return value, or -1 after a parse error, and decides
     * footer visibility together with mFooterHeight.
     */
    private int mCurrentIdex,mFooterLen,mFooterHeight;
    //上拉加载更多
    private LinearLayout mCoins_View;
    private RelativeLayout mLoadIng_View;
    private View mFooter_View;
    private RecyclerScrollListener mScrollListener;
    private LayoutInflater mInflater;
    private ViewPager mViewPager;
    /**
     * Set when a request starts and cleared in onAfter, so a getData call during a request returns
     * at once.
     */
    private boolean mIsLoadFlags;//正在加载数据

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation; when reused it is first detached from
        // its old parent, since a view that already has a parent cannot be added to another.
        if (mView == null)
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_normal_recyclerview_without_header, container, false);
        else {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }
        return mView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initUI needs mInflater from getIntentData, and addEventListener needs the
        // RecyclerView found by initUI.
        getIntentData();
        initUI();
        addEventListener();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the class info with its loaded rows lets lazyLoad redraw after re-creation
        // without a new request.
        outState.putInt("mCurrentIndex",mCurrentIndex);
        outState.putInt("mFooterLen",mFooterLen);
        outState.putSerializable("mClassInfo",mClassInfo);
    }

    @Override
    protected void lazyLoad() {
        // Runs only when the base class reports the fragment visible and prepared and the activity
        // is still alive.
        if (!mIsVisible || getActivity() == null ||getActivity().isFinishing() || !mIsPrepared) {
            return;
        }
        // Rows already present, from an earlier load or from the arguments, mean nothing is
        // fetched again.
        if (mClassInfo != null && mClassInfo.mContentInfos.size() > 0)
            return;

        if (mSavedInstanceState == null)
            getData();
        else{
            mCurrentIndex = mSavedInstanceState.getInt("mCurrentIndex");
            mClassInfo = (ClassInfo) mSavedInstanceState.getSerializable("mClassInfo");
            mFooterLen = mSavedInstanceState.getInt("mFooterLen");
            // A restored non-empty list counts as the first load done, so later requests use the
            // footer spinner and the next page number.
            mIsLoaded = mClassInfo.mContentInfos.size() > 0;
            showUI();
        }
    }

    @Override
    public void getIntentData() {
        mClassInfo = (ClassInfo) getArguments().getSerializable("mClassInfo");
        mInflater = LayoutInflater.from(getContext());
        // 60dp converted to pixels, later passed to Util.isShowFooterView.
        mFooterHeight = Util.dip2px(getContext(), 60.0F);
    }

    @Override
    public void initUI() {
        mRecycler_View = (RecyclerView) mView.findViewById(R.id.recycler_view);
        mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
        mSearch_View = (RelativeLayout) mView.findViewById(R.id.search_view);
        ImageView load_img = (ImageView) mView.findViewById(R.id.load_img);
        mAnimationDrawable = (AnimationDrawable) load_img.getDrawable();
        mReload_Img = (ImageView) mView.findViewById(R.id.reload_img);

        // The footer is inflated once and kept, so the same view object stays attached through the
        // wrapper adapter after re-creation.
        if (mFooter_View == null)
            mFooter_View = mInflater.inflate(R.layout.layout_load_more, null);   //加载foot_view布局
        mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
        mLoadIng_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_view);
        ImageView footer_load_img = (ImageView) mFooter_View.findViewById(R.id.load_img);
        mFooterAnimationDrawable = (AnimationDrawable) footer_load_img.getDrawable();
    }

    @Override
    public void addEventListener() {
        // Removing the previous listener keeps repeated calls from stacking scroll callbacks on
        // the same RecyclerView.
        if (mScrollListener != null)
            mRecycler_View.removeOnScrollListener(mScrollListener);
        mScrollListener = new RecyclerScrollListener(this);
        mRecycler_View.addOnScrollListener(mScrollListener);
    }

    private void showUI() {
        // Footer visibility is refreshed from mFooterLen on every redraw; onLoadMore only fetches
        // while the footer is visible.
        Util.isShowFooterView(mFooter_View,mFooterLen,mFooterHeight);
        // After the first build only a notify is needed, because the adapter holds mContentInfos
        // itself; the first build wraps it, sets a vertical linear layout and attaches the footer.
        if (mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }else {
            mAdapter = new WrapperAdapter(new ClassContentAdapter(getContext(), mClassInfo.mContentInfos));
            mRecycler_View.setAdapter(mAdapter);

            mManager = new LinearLayoutManager(getContext());
            mRecycler_View.setLayoutManager(mManager);
            RecyclerViewUtils.setFooterView(mRecycler_View, mFooter_View);
        }
    }

    private void getData(){
        if (mIsLoadFlags)
            return;
        mIsLoadFlags = true;
        HashMap<String, String> params = Util.getMap(getContext());
        params.put("c","ClassCatalog");
        params.put("a", "QueryClassCatalogs");
        params.put("classid", String.valueOf(mClassInfo.mClassId));
        params.put("rid", String.valueOf(mClassInfo.mRid));
        params.put("pagesize", String.valueOf(10));
        // A first load or an empty list asks for page 1; otherwise the page follows from the rows
        // held, at ten per page, so 20 rows gives page 3.
        if (!mIsLoaded || mClassInfo.mContentInfos.size() == 0){
            params.put("pageno", "1");
        }else{
            params.put("pageno", String.valueOf(mClassInfo.mContentInfos.size()%10 == 0?(mClassInfo.mContentInfos.size()/10 + 1):(mClassInfo.mContentInfos.size()/10 + 2)));
        }
        OkHttpUtils.get().url("http://edu.app.example:8081/indexapp.php").params(params).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request) {
                // A first load covers the screen with the loading view and hides the reload image;
                // later loads swap the footer text for its spinner.
                if (!mIsLoaded){
                    mLoad_View.setVisibility(View.VISIBLE);
                    mReload_Img.setVisibility(View.GONE);
                    if (!mAnimationDrawable.isRunning())
                        mAnimationDrawable.start();
                }else{
                    mLoadMore_Text.setVisibility(View.GONE);
                    mLoadIng_View.setVisibility(View.VISIBLE);
                    if (!mFooterAnimationDrawable.isRunning())
                        mFooterAnimationDrawable.start();
                }
            }
            @Override
            public void onAfter() {
                // Resets the busy flag and both spinners whatever the outcome, so the next scroll
                // can load again.
                mIsLoadFlags = false;
                mLoad_View.setVisibility(View.GONE);
                mLoadMore_Text.setVisibility(View.VISIBLE);
                mLoadIng_View.setVisibility(View.GONE);
                if (mAnimationDrawable.isRunning())
                    mAnimationDrawable.stop();
                if (mFooterAnimationDrawable.isRunning())
                    mFooterAnimationDrawable.stop();
            }
            @Override
            public void onError(Call call, Exception e) {
                // No toast once the fragment is detached or the activity is closing.
                if (getContext() == null)
                    return;
                if (((Activity)getContext()).isFinishing())
                    return;
                // The reload image only appears when nothing has loaded yet; later failures just
                // toast.
                if (!mIsLoaded){
                    mReload_Img.setVisibility(View.VISIBLE);
                }
                Util.toastMessage(getContext(), e.toString());
            }

            @Override
            public void onResponse(String response) {
                try {
                    if (getContext() == null)
                        return;
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply counts as good only when success is true and code is 200; otherwise
                    // the server's msg is shown.
                    if (!jsonObject.getBoolean("success") || jsonObject.getInt("code") != 200) {
                        if (!mIsLoaded){
                            mReload_Img.setVisibility(View.VISIBLE);
                        }
                        Util.toastMessage(getContext(), jsonObject.getString("msg"));
                        return;
                    }
                    JSONArray contentList = jsonObject.getJSONArray("list");
                    // The parser fills mClassInfo.mContentInfos from list, and its return value
                    // becomes mFooterLen for the footer check.
                    mFooterLen = JsonDataUtil.getIntance().jsonClassContentsData(getContext(), contentList,mClassInfo.mContentInfos);
                    if (!mIsLoaded){
                        // On the first load a negative result shows the reload image and leaves
                        // mIsLoaded false, so the next try starts again at page 1.
                        if (mFooterLen < 0){
                            mReload_Img.setVisibility(View.VISIBLE);
                            return;
                        }
                        mIsLoaded = true;
                    }
                    showUI();
                } catch (JSONException e) {
                    if (!mIsLoaded){
                        mReload_Img.setVisibility(View.VISIBLE);
                    }
                    // A parse error sets mFooterLen to -1, which the next footer check uses.
                    mFooterLen = -1;
                    Util.toastMessage(getContext(), e.toString());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Taps in quick succession are ignored.
        if (Util.isFastDoubleClick())
            return;
        switch (v.getId()) {
            case R.id.search_view:
                UserSearchActivity.start(getContext());
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // Paging is driven by the footer: fetch only while it is shown.
        if (mFooter_View.getVisibility() == View.VISIBLE)
            getData();
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Only an ExStaggeredGridLayoutManager updates mCurrentIdex, taking the smaller of the
        // first two column positions; the LinearLayoutManager set in showUI leaves it unchanged.
        RecyclerView.LayoutManager mManager = recyclerView.getLayoutManager();
        if (mManager instanceof ExStaggeredGridLayoutManager) {
            int firstPositions[] = ((ExStaggeredGridLayoutManager)mManager).findFirstVisibleItemPositions(null);
            mCurrentIdex = Math.min(firstPositions[0], firstPositions[1]);
        }
    }

    @Override
    public CharSequence getTitle(Resources resources) {
        return "HomePagerFragment";
    }

    @Override
    public String getSelfTag() {
        return FragmentTAG;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
