/*
 * Shows the current school's lesson list in a RecyclerView and fetches it from the server 10 items
 * per page. getDatas sends the request and parses the reply into mLessonInfos. showUI then redraws
 * the list and sets the load-more footer from the count the parser returned. Scrolling to the
 * footer calls onLoadMore, which asks for the next page, and mIsLoaded switches the UI between the
 * full-screen first load and footer paging. A static reference to the live instance lets addLesson
 * append lessons locally, and two labels open a type popup whose icons rotate in and out.
 */
package com.norrorix.education.store.a.classess;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.adapter.classess.LessonManagerAdapter;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.json.JsonDataUtil;
import com.norrorix.education.store.utils.okhttp.OkHttpUtils;
import com.norrorix.education.store.utils.okhttp.callback.StringCallback;
import com.norrorix.education.store.utils.recyclerview.ExStaggeredGridLayoutManager;
import com.norrorix.education.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;
import com.norrorix.education.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.education.store.view.popup.LessonManagerChooseTypePopupWindow;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonManagerActivity extends Activity implements RecyclerScrollListener.ScrollCallback, View.OnClickListener, FilterListener {

    /**
     * Popup types passed to showWindow and startAnimation; mModeType is also the type argument
     * handed to jsonLessonData when parsing.
     */
    public static final int mModeType = 0;
    public static final int mShelvesType = 1;
    /**
     * Built from the simple class name plus the clock time when the class is initialised, so the
     * value differs between process runs.
     */
    public static final String mTAG = LessonManagerActivity.class.getSimpleName() + System.currentTimeMillis();

    /**
     * 获取当前实例
     */
    public static LessonManagerActivity mIntance;

    /**
     * 教案管理的集合
     */
    private ArrayList<LessonInfo> mLessonInfos = new ArrayList();

    /**
     * 屏幕可见item第一个
     */
    private int mCurrentIdex;

    private boolean mIsIn = false;
    /**
     * 设置脚布局的高度
     */
    private int mFooterHeight;
    /**
     * 是否在加载中
     */
    private boolean mIsLoadFlags = false;
    /**
     * 是否加载过
     */
    private boolean mIsLoaded = false;
    /**
     * 本地添加的教案数量
     */
    private int mAddedCount = 0;
    /**
     * 脚布局的长度
     */
    private int mFooterLen;
    /**
     * 学馆ID
     */
    private String mSchoolId = "";

    /**
     * Created once by the first showUI call and reused afterwards, so non-null means the
     * RecyclerView, layout manager and footer are already set up.
     */
    private WrapperAdapter mAdapter;
    private TextView mTitle_Text;
    private TextView mShelves_Text;
    private TextView mMode_Text;
    private RecyclerView mRecycler_View;
    /**
     * 脚布局
     */
    private View mFooter_View;
    private LayoutInflater mInflater;

    //脚布局中的加载更多以及加载中的View

    private TextView mLoadMore_Text;
    private RelativeLayout mLoadIng_View;
    /**
     * Footer spinner, run while a later page loads; mAnimationDrawable is the full-screen spinner
     * used only before the first successful load.
     */
    private AnimationDrawable mFooterAnimationDrawable;

    //首次加载时显示的View
    private RelativeLayout mLoad_View;
    private AnimationDrawable mAnimationDrawable;

    /**
     * Created together with mAdapter in showUI, not in initUI.
     */
    private RecyclerView.LayoutManager mManager;
    private RelativeLayout mBack_View;

    /**
     * 重新加载按钮
     */
    private ImageView mReload_Img;

    /**
     * 模式弹出窗
     */
    private LessonManagerChooseTypePopupWindow mMode_Popupwindow;

    /**
     * 添加教案
     */
    private TextView mBottom_View;
    /**
     * 指引图片切换上架下架
     */
    private ImageView mShelves_Img;
    /**
     * 模式图片
     */
    private ImageView mMode_Img;
    /**
     * 动画效果
     */
    private Animation mAnimation;

    /**
     * 启动教案管理页面
     * @param mContext  上下文
     */
    public static void goStart(Context mContext) {
        mContext.startActivity(new Intent(mContext, LessonManagerActivity.class));
        Util.openActivity(mContext);
    }

    /**
     * 获取当前LessonManagerActivity对象
     */
    public static LessonManagerActivity getmIntance() {
        // Null before onCreate has run getIntentData and again after onDestroy.
        return mIntance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_manager);
        // Must run before initUI, which inflates the footer with the mInflater set here.
        getIntentData();
        initUI();
        addEventListener();
        // A fresh start fetches page 1. A recreated activity whose first load had finished instead
        // gets its list back in onRestoreInstanceState.
        if (null == savedInstanceState || !savedInstanceState.getBoolean("mIsLoaded", false)) {
            getDatas();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The flag lets the recreated activity skip the first fetch in onCreate; the whole list is
        // written as one Serializable value, so every LessonInfo in it must be serializable.
        outState.putBoolean("mIsLoaded", mIsLoaded);
        outState.putSerializable("mLessonInfos", mLessonInfos);
        outState.putInt("mCurrentIdex", mCurrentIdex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this after onCreate, so the views that showUI uses already exist; a saved
        // flag of false leaves the fetch started in onCreate as the only load.
        mIsLoaded = savedInstanceState.getBoolean("mIsLoaded", false);
        if (mIsLoaded) {
            mCurrentIdex = savedInstanceState.getInt("mCurrentIdex", 0);
            mLessonInfos = (ArrayList<LessonInfo>) savedInstanceState.getSerializable("mLessonInfos");
            showUI();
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
        // Clearing the static reference makes request callbacks that finish later return early
        // instead of touching this destroyed activity.
        mIntance = null;
    }

    /**
     * 初始化基础数据
     */
    private void getIntentData() {
        // Also serves as the Context for request parameters, toasts and animations.
        mIntance = this;
        mSchoolId = Util.getCurrentSchoolId(this);
        mInflater = LayoutInflater.from(this);
        // 60 dp in pixels, passed with mFooterLen to Util.isShowFooterView on every showUI call.
        mFooterHeight = Util.dip2px(this, 60.0f);
    }

    /**
     * 初始化控件
     */
    private void initUI() {
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mBottom_View = (TextView) findViewById(R.id.bottom_view);
        mTitle_Text = (TextView) findViewById(R.id.title_text);
        mShelves_Text = (TextView) findViewById(R.id.shelves_text);
        mMode_Text = (TextView) findViewById(R.id.mode_text);
        mTitle_Text.setText(R.string.jm_lesson_control);
        mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
        // Inflated without a parent because it is attached later through
        // RecyclerViewUtils.setFooterView.
        mFooter_View = mInflater.inflate(R.layout.layout_load_more, null);
        mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
        mLoadIng_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_view);
        // The cast requires the image's drawable to be an AnimationDrawable, or a
        // ClassCastException ends onCreate.
        mFooterAnimationDrawable = (AnimationDrawable) ((ImageView) mFooter_View.findViewById(R.id.load_img)).getDrawable();
        mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
        mAnimationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.load_img)).getDrawable();
        mReload_Img = (ImageView) findViewById(R.id.reload_img);
        mShelves_Img = (ImageView) findViewById(R.id.shelves_img);
        mMode_Img = (ImageView) findViewById(R.id.mode_img);
    }

    public void addEventListener() {
        // This activity receives the scroll callbacks, onLoadMore and onScrollStateChanged, from
        // the listener.
        mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));
        mReload_Img.setOnClickListener(this);
        mBottom_View.setOnClickListener(this);
        mShelves_Text.setOnClickListener(this);
        mBack_View.setOnClickListener(this);
        mMode_Text.setOnClickListener(this);
    }

    /**
     * 添加教案
     *
     * @param mLessonItem
     */
    public void addLesson(LessonInfo mLessonItem) {
        // The new lesson is only added to the local list and redrawn, with no request, and it
        // is counted so the next page number leaves it out.
        if (mLessonInfos != null) {
            mLessonInfos.add(mLessonItem);
            mAddedCount++;
            showUI();
        }
    }

    /**
     * 获取网络数据
     */
    private void getDatas() {
        // Stops a second request while one is in flight, for example repeated onLoadMore calls
        // during a scroll; onAfter clears the flag again.
        if (mIsLoadFlags) {
            return;
        }
        mIsLoadFlags = true;
        // The base parameters come from Util.getMap, and the lesson query, school id and page size
        // are added on top.
        HashMap<String, String> mMap = Util.getMap(mIntance);
        mMap.put("c", "Lesson");
        mMap.put("a", "QueryLesson");
        mMap.put("queryrid", mSchoolId);
        //查询每一页显示的条数
        mMap.put("pagesize", String.valueOf(10));
        if (mIsLoaded && mLessonInfos.size() != 0) {
            // The next page number comes from how many items are already held, with 10 per page,
            // so 20 items ask for page 3. Items added through addLesson are left out of this.
            int mServerSize = mLessonInfos.size() - mAddedCount;
            // A partial last page rounds past itself, so 25 server items give 25 % 10 = 5, which
            // is not 0, and ask for page 25 / 10 + 2 = 4.
            mMap.put("pageno", String.valueOf(mServerSize % 10 == 0 ? mServerSize / 10 + 1 : mServerSize / 10 + 2));
        } else {
            mMap.put("pageno", "1");
        }

        OkHttpUtils.get().url("http://lessons.example:8081/indexapp.php").params(mMap).build()
                .execute(new StringCallback() {

                    @Override
                    public void onBefore(Request request) {
                        // Before the first successful load the full-screen loader is shown and any
                        // earlier reload button hidden; afterwards only the footer switches from
                        // its text to its spinner.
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
                        // Resets both loaders whichever one onBefore started, and releases the
                        // guard so the next getDatas can run.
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
                        // The request may end after the activity was destroyed or while it is
                        // finishing, and then the result is dropped.
                        if (null == mIntance || mIntance.isFinishing()) {
                            return;
                        }
                        // Only the first load offers a retry button; failures while paging only
                        // show the toast.
                        if (!mIsLoaded) {
                            mReload_Img.setVisibility(View.VISIBLE);
                        }
                        Util.toastMessage(mIntance, e.toString());
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            if (null == mIntance || mIntance.isFinishing()) {
                                return;
                            }
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            int code = jsonObject.getInt("code");
                            if (success && code == 200) {
                                JSONArray lessonArray = jsonObject.getJSONArray("list");
                                //图片前缀
                                String imgprefix = jsonObject.getString("imgprefix");
                                // The parser appends the page to mLessonInfos and returns a value
                                // kept as mFooterLen; a negative value on the first load shows the
                                // reload button and returns without setting mIsLoaded or calling
                                // showUI.
                                mFooterLen = JsonDataUtil.getIntance().jsonLessonData(mIntance, lessonArray, mLessonInfos, imgprefix, mModeType);
                                if (!mIsLoaded) {
                                    if (mFooterLen < 0) {
                                        mReload_Img.setVisibility(View.VISIBLE);
                                        return;
                                    }
                                    // Set only here, after a first page parsed without a negative
                                    // result; later requests use the footer spinner and a computed
                                    // page number.
                                    mIsLoaded = true;
                                }
                            } else {
                                if (!mIsLoaded) {
                                    mReload_Img.setVisibility(View.VISIBLE);
                                }
                                // Server refusals and JSON errors both pass -1 to
                                // Util.isShowFooterView through showUI, the same value the parser
                                // uses for failure.
                                mFooterLen = -1;
                                showUI();
                                Util.toastMessage(mIntance, jsonObject.getString("msg"));
                                return;
                            }
                        } catch (JSONException e) {
                            if (!mIsLoaded) {
                                mReload_Img.setVisibility(View.VISIBLE);
                            }
                            mFooterLen = -1;
                            showUI();
                            Util.toastMessage(LessonManagerActivity.this, e.toString());
                            return;
                        }
                        showUI();
                    }
                });
    }

    /**
     * 显示内存数据
     */
    private void showUI() {
        //显示脚布局
        Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);

        // Later calls, after paging, addLesson or a restore within the same instance, only refresh
        // the existing adapter.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            // The lesson adapter is wrapped so RecyclerViewUtils can add the footer as an extra
            // row after the lessons.
            mAdapter = new WrapperAdapter(new LessonManagerAdapter(this, mRecycler_View, mLessonInfos));
            mRecycler_View.setAdapter(mAdapter);
            //线性排列
            mManager = new LinearLayoutManager(this);

            //记忆上次位置
            if (mCurrentIdex != -1) {
                // Set before the manager is attached, so the saved first-visible position, 0 by
                // default, is applied on the first layout.
                mManager.scrollToPosition(mCurrentIdex);
            }
            mRecycler_View.setLayoutManager(mManager);
            //添加脚布局
            RecyclerViewUtils.setFooterView(mRecycler_View, mFooter_View);
        }
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // Paging stops once showUI has hidden the footer, and getDatas still rejects a call while
        // a request is running.
        if (mFooter_View.getVisibility() == View.VISIBLE) {
            getDatas();
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof ExStaggeredGridLayoutManager) {
            int[] positions = ((ExStaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
            // Only an ExStaggeredGridLayoutManager updates the saved position, taking the smaller
            // first-visible index of the first two spans; positions needs at least two entries.
            mCurrentIdex = Math.min(positions[0], positions[1]);
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores a tap that follows the previous one too closely, so a double tap cannot open two
        // screens or send two reloads.
        if (Util.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.bottom_view:
                CreateNewLessonActivity.goStart(this);
                break;
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.shelves_text:
                showWindow(mShelvesType, mShelves_Text);
                break;
            case R.id.mode_text:
                showWindow(mModeType, mMode_Text);
                break;
            case R.id.reload_img:
                getDatas();
                break;
        }
    }

    /**
     * 模式弹出窗
     */
    private void showWindow(int type, TextView view) {
        // Tapping either label while a popup is open only closes it, whichever type the open popup
        // has.
        if (mMode_Popupwindow != null && mMode_Popupwindow.isShowing()) {
            mMode_Popupwindow.dismiss();
            return;
        }
        // A new popup is built on every opening, with the width of the tapped label and the type
        // that fills it.
        mMode_Popupwindow = new LessonManagerChooseTypePopupWindow(mIntance, this, view.getWidth(), type);
        //设置显示的位置
        mMode_Popupwindow.showAsDropDown(view, 0, 0);
        //每次弹出的时候,设定小图标的挂载动画
        startAnimation(0, type);
    }

    /**
     * 图片的挂载动画
     *
     * @param mFlags 0:展开;1:关闭;
     */
    private void startAnimation(int mFlags, int type) {
        // 0 loads the rotate-in animation; any other flag loads rotate-out.
        if (mFlags == 0) {
            mAnimation = AnimationUtils.loadAnimation(mIntance, R.anim.layout_rotate_in);
        } else {
            mAnimation = AnimationUtils.loadAnimation(mIntance, R.anim.layout_rotate_out);
        }
        // The type decides which icon turns, the shelves icon for mShelvesType and the mode icon
        // otherwise.
        if (type == mShelvesType) {
            //上下架图片
            mShelves_Img.startAnimation(mAnimation);
        } else {
            mMode_Img.startAnimation(mAnimation);
        }
    }

    @Override
    public void twoIntFilter(int type, int data) {
        //popwindow收起动画
        startAnimation(1, data);
        // The icon to rotate back is chosen by data, not type, because startAnimation compares its
        // second argument with mShelvesType.
        if (type == mShelvesType) {
            return;
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses, including the back_view tap, close through Util.closeActivity, the
        // counterpart of Util.openActivity in goStart.
        Util.closeActivity(this);
    }
}
