/*
 * Shows a paged list of recommended teachers in a RecyclerView, fetching pages of ten over HTTP
 * and showing a load-more footer below the rows. onActivityCreated binds the views, attaches the
 * scroll listener and calls lazyLoad, which first restores fields from a saved bundle if one was
 * given, then either fetches the first page or redraws the rows it already holds. getDatas derives
 * the page number from the list size and adds the column type taken from the position argument.
 * Its callbacks drive a full-screen loader on the first load and the footer spinner afterwards,
 * then hand parsed rows to showUI.
 */
package com.norrorix.education.store.fragment.teacher;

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
import com.norrorix.education.store.adapter.teacher.MoreTeachersAdapter;
import com.norrorix.education.store.bean.TeacherInfo;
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

/**
 * 更多老师
 */
public class MoreTeachersFragment extends BaseFragment implements RecyclerScrollListener.ScrollCallback {

    private final static String FragmentTAG = "tag.MoreTeachersFragment";

    private View mView;//总View
    private RecyclerView mRecycler_View;//列表界面

    private AnimationDrawable mAnimationDrawable;

    private RelativeLayout mLoad_View;//加载界面

    private ImageView mReload_Img;//重试

    private AnimationDrawable mFooterAnimationDrawable;
    private RelativeLayout mLoadIng_View;//正在加载

    private TextView mLoadMore_Text;//加载更多

    private ArrayList<TeacherInfo> mDatas = new ArrayList<>();

    /**
     * mFooterLen is the count returned by the JSON parser and mFooterHeight is 60dp in pixels;
     * both are handed to Util.isShowFooterView, whose choice of footer visibility also gates
     * paging in onLoadMore.
     */
    private int mFooterLen, mFooterHeight;
    private WrapperAdapter mAdapter;
    private View mFooter_View;
    private RecyclerScrollListener mScrollListener;

    private LayoutInflater mInflater;

    /**
     * mIsLoaded chooses between the full-screen loader (false) and the footer spinner (true) in
     * the request callbacks; mIsLoadFlags is set while a request is pending so getDatas drops
     * further calls.
     */
    private boolean mIsLoaded = false;// 数据加载完成
    private boolean mIsLoadFlags = false;// 是否正在加载
    private RecyclerView.LayoutManager mManager;
    /**
     * Scroll target applied once, when showUI first creates the layout manager; it starts at 0.
     */
    private int mCurrentIndex = 0;//当前位置

    private int mPosition = -1;//位置
    private int mMain_Type;//栏目类型
    private Bundle mSavedInstanceState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and reused when the fragment's view is recreated, so the
        // list and its adapter survive.
        if (mView == null) {
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_normal_recyclerview_without_header, null);
        } else {
            // A reused view may still be attached to its old container, and Android rejects adding
            // a view that already has a parent, so it is detached first.
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }
        return mView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the rows, the loaded flag, the footer count and the column type; lazyLoad reads
        // the same keys back.
        super.onSaveInstanceState(outState);
        //数据
        outState.putSerializable("mDatas", mDatas);
        //数据加载结果
        outState.putBoolean("isLoaded", mIsLoaded);
        //footerView包含数
        outState.putInt("mFooterLen", mFooterLen);
        //类型
        outState.putInt("mMain_Type", mMain_Type);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getIntentData();
        initUI();
        addEventListener();
        // Stored before lazyLoad runs, because lazyLoad reads the bundle to restore state.
        mSavedInstanceState = savedInstanceState;
        lazyLoad();
    }

    @Override
    protected void lazyLoad() {
        // Loads nothing unless the inherited visible and prepared flags are set and the activity
        // is alive.
        if (!mIsVisible || getActivity() == null || getActivity().isFinishing() || !mIsPrepared) {
            return;
        }
        // Each time lazyLoad passes the guard while a bundle is held, these fields are overwritten
        // from it.
        if (mSavedInstanceState != null) {
            //数据加载结果
            mIsLoaded = mSavedInstanceState.getBoolean("isLoaded");
            //数据
            mDatas = (ArrayList<TeacherInfo>) mSavedInstanceState.getSerializable("mDatas");
            //footerView包含数
            mFooterLen = mSavedInstanceState.getInt("mFooterLen");
            //类型
            mMain_Type = mSavedInstanceState.getInt("mMain_Type");
        }
        // An empty list means nothing has been fetched or restored, so the first page is
        // requested; otherwise the held rows are redrawn without a request.
        if (mDatas.size() == 0) {
            getDatas();
        } else {
            showUI();
        }
    }

    @Override
    public void getIntentData() {
        mInflater = LayoutInflater.from(getContext());
        mFooterHeight = Util.dip2px(getActivity(), 60);
        mPosition = getArguments().getInt("mPosition");
        // Maps the tab position to the column type: 0 gives -1, 1 gives 7, 2 gives 1 and 3 gives
        // 2; any other position leaves the default 0, and getDatas omits maintype for both -1 and
        // 0.
        if (mPosition == 0) {
            mMain_Type = -1;
        } else if (mPosition == 1) {
            mMain_Type = 7;
        } else if (mPosition == 2) {
            mMain_Type = 1;
        } else if (mPosition == 3) {
            mMain_Type = 2;
        }
    }

    @Override
    public void initUI() {
        mRecycler_View = (RecyclerView) mView.findViewById(R.id.recycler_view);
        // The footer is inflated only once and kept, so the same footer view is rebound when
        // initUI runs again.
        if (mFooter_View == null) {
            mFooter_View = mInflater.inflate(R.layout.layout_load_more, null);
        }
        mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
        mLoadIng_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_view);
        ImageView footer_img = (ImageView) mFooter_View.findViewById(R.id.load_img);
        // The casts require both loading images to use an animation-list drawable.
        mFooterAnimationDrawable = (AnimationDrawable) footer_img.getDrawable();
        mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
        ImageView load_img = (ImageView) mView.findViewById(R.id.load_img);
        mAnimationDrawable = (AnimationDrawable) load_img.getDrawable();
        mReload_Img = (ImageView) mView.findViewById(R.id.reload_img);
    }

    @Override
    public void addEventListener() {
        // The old listener is removed first so a repeated onActivityCreated does not leave two
        // listeners firing onLoadMore.
        if (mScrollListener != null) {
            mRecycler_View.removeOnScrollListener(mScrollListener);
        }
        mScrollListener = new RecyclerScrollListener(this);
        mRecycler_View.addOnScrollListener(mScrollListener);
    }

    private void getDatas() {
        // Ignores the call while a request is pending; the flag is cleared in onAfter and onError.
        if (mIsLoadFlags) {
            return;
        }
        mIsLoadFlags = true;
        HashMap<String, String> params = Util.getMap(getContext());
        params.put("c", "teacher");
        params.put("a", "QueryRecommendTeachers");
        int pageno;
        // Pages hold 10 rows and are numbered from 1: with 20 rows the request is for page 3; with
        // 25 rows it is 25 / 10 + 2 = page 4.
        if (mDatas.size() % 10 == 0) {
            pageno = mDatas.size() / 10 + 1;
        } else {
            pageno = mDatas.size() / 10 + 2;
        }
        params.put("pageno", String.valueOf(pageno));
        // Only a positive column type is sent, so the all-teachers tab (-1) requests without a
        // maintype.
        if (mMain_Type > 0) {
            params.put("maintype", String.valueOf(mMain_Type));
        }
        params.put("pagesize", String.valueOf(10));
        OkHttpUtils.get().url("http://api.example:8081/indexapp.php").params(params).build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                        // Before the first successful load the full-screen loader replaces the
                        // retry image; later requests swap the footer's load-more text for its
                        // spinner.
                        if (!mIsLoaded) {
                            mLoad_View.setVisibility(View.VISIBLE);
                            mReload_Img.setVisibility(View.GONE);
                            if (!mAnimationDrawable.isRunning()) {
                                mAnimationDrawable.start();
                            }
                        } else {
                            mLoadMore_Text.setVisibility(View.GONE);
                            mLoadIng_View.setVisibility(View.VISIBLE);
                            if (!mFooterAnimationDrawable.isRunning()) {
                                mFooterAnimationDrawable.start();
                            }
                        }
                    }

                    @Override
                    public void onAfter() {
                        // Resets both the full-screen loader and the footer to their idle state
                        // whichever of them was shown, and clears the pending flag.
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

                    @Override
                    public void onError(Call call, Exception e) {
                        // The pending flag is cleared before the activity check so a later
                        // getDatas call can still proceed; the retry image appears only if nothing
                        // has loaded yet.
                        mIsLoadFlags = false;
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        if (!mIsLoaded) {
                            mReload_Img.setVisibility(View.VISIBLE);
                        }
                        Util.toastMessage(getActivity(), e.toString());
                    }

                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Rows are taken only when both the success flag is true and the code
                            // is 200; otherwise the server's msg is shown as a toast and the list
                            // is left as it was.
                            if (jsonObject.getBoolean("success") && jsonObject.getInt("code") == 200) {
                                String imgUrl = jsonObject.getString("imgprefix");//路径
                                JSONArray jsonArray = jsonObject.getJSONArray("list");//数据数组
                                // The parser receives mDatas together with the image prefix, and
                                // its return value decides whether the footer stays visible.
                                mFooterLen = JsonDataUtil.getIntance().jsonTeacherData(getActivity(), jsonArray, mDatas, imgUrl, 0);
                                mIsLoaded = true;
                                showUI();
                            } else {
                                Util.toastMessage(getActivity(), jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            Util.toastMessage(getActivity(), e.toString());
                        }
                    }
                });
    }

    private void showUI() {
        // The footer is updated before the adapter so each redraw reflects the latest page count.
        Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);
        // After the first call only a refresh is needed; the wrapper and layout manager are
        // created once.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = new WrapperAdapter(new MoreTeachersAdapter(getActivity(), mDatas));
            mRecycler_View.setAdapter(mAdapter);
            mManager = new LinearLayoutManager(getActivity());
            // Restores the last recorded first-visible row, 0 unless the scroll handler has
            // recorded another.
            if (mCurrentIndex != -1) {
                mManager.scrollToPosition(mCurrentIndex);
            }
            mRecycler_View.setLayoutManager(mManager);
            // The footer is attached through the wrapper adapter after adapter and layout manager
            // are set.
            RecyclerViewUtils.setFooterView(mRecycler_View, mFooter_View);
        }
    }

    /**
     * 加载更多数据
     */
    @Override
    public void onLoadMore() {
        // The footer's visibility acts as the has-more-pages flag: while it is hidden, reaching
        // the end of the list fetches nothing.
        if (mFooter_View.getVisibility() == View.VISIBLE) {
            getDatas();
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The first visible row is recorded only when the list uses the staggered manager, taking
        // the smaller of the first two span positions.
        if (layoutManager instanceof ExStaggeredGridLayoutManager) {
            int[] positions = ((ExStaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
            mCurrentIndex = Math.min(positions[0], positions[1]);
        }
    }

    @Override
    public String getSelfTag() {
        return FragmentTAG;
    }

    @Override
    public CharSequence getTitle(Resources resources) {
        return "MoreTeachersFragment";
    }

}
