/*
 * Shows the comments of one lesson in a paged list. start passes a LessonInfo through the intent
 * and getIntentData reads it back. loadComments posts a query for ten comments per page, the JSON
 * reply is parsed into the shared comments list, and refreshView shows it. The first request uses
 * a full-screen loading view and a reload view, while later pages, started by onLoadMore when the
 * footer is visible, use a spinner inside that footer. isLoading lets one request run at a time,
 * isLoaded switches between the first-load and load-more paths, and after a successful load the
 * list and scroll index survive recreation through the instance state.
 */
package com.norrorix.education.store.a.comment;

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
import com.norrorix.education.store.adapter.comment.CommentRecyclerAdapter;
import com.norrorix.education.store.bean.CommentInfo;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.parser.JsonParser;
import com.norrorix.education.store.utils.recyclerview.ExStaggeredGridLayoutManager;
import com.norrorix.education.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.education.store.utils.recyclerview.RecyclerScrollListener.ScrollCallback;
import com.norrorix.education.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;


import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评语列表
 */
public class LessonCommentsActivity extends BaseActivity implements View.OnClickListener, ScrollCallback {
    /**
     * Set in getIntentData and cleared in onDestroy; the response handlers check it for null or
     * finishing before touching views, so replies that arrive after the screen closes are dropped.
     */
    public static LessonCommentsActivity instance;
    public static final String uniqueTag = LessonCommentsActivity.class.getSimpleName() + System.currentTimeMillis();
    private RelativeLayout backView;
    private TextView titleText;
    private TextView shelvesText;
    private TextView modeText;
    private TextView loadMoreText;
    private RecyclerView recyclerView;
    private RelativeLayout loadView;
    private TextView bottomView;
    private LinearLayout reloadView;
    private AnimationDrawable loadingAnim, loadMoreAnim;
    private RelativeLayout loadingView;

    private View loadMoreView;
    private WrapperAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    private LayoutInflater layoutInflater;
    /**
     * Sixty dp converted to pixels in getIntentData, passed with resultCount whenever the footer
     * visibility is set.
     */
    private int headerHeightPx;
    /**
     * Holds the count the parser returned for the last page, or -1 after a failed or rejected
     * reply; refreshView hands it to the footer logic.
     */
    private int resultCount;//每次读取的结果个数

    private LessonInfo lessonInfo;// 课程信息数据
    private ArrayList<CommentInfo> comments;//评语数据集合
    /**
     * Position the list scrolls to when refreshView first creates the adapter; it is saved and
     * restored with the instance state.
     */
    private int currentIndex;//当前索引位置
    private boolean isLoading;//是否正在加载数据
    /**
     * Becomes true only after the first page parses with a non-negative count; it chooses both the
     * first-load or load-more UI and the page number requested.
     */
    private boolean isLoaded;//是否已经加载成功

    public LessonCommentsActivity() {
        lessonInfo = new LessonInfo();
        comments = new ArrayList<>();
        isLoading = false;
        isLoaded = false;
    }

    /**
     * Puts the lesson in as a Serializable extra under the key getIntentData reads, then applies
     * the left-in transition.
     */
    public static void start(Context context, LessonInfo lessonInfo) {
        Intent intent = new Intent(context, LessonCommentsActivity.class);
        intent.putExtra("mLessonInfo", lessonInfo);
        context.startActivity(intent);
        StoreUtils.animateLeftIn(context);
    }

    @Override
    protected int layoutView() {
        return R.layout.activity_normal_recyclerview_with_header_bottom;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation after a successful load the list comes from onRestoreInstanceState instead
        // of a new request.
        if (savedInstanceState == null || !savedInstanceState.getBoolean("mIsLoaded", false)) {
            loadComments();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate and onRestoreInstanceState; the whole
        // list is stored, so a recreated screen needs no network call.
        outState.putBoolean("mIsLoaded", isLoaded);
        outState.putSerializable("mCommentInfos", comments);
        outState.putInt("mCurrentIdex", currentIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        isLoaded = savedInstanceState.getBoolean("mIsLoaded", false);
        // Only a saved successful load restores the list; otherwise onCreate has already started a
        // fresh request.
        if (isLoaded) {
            currentIndex = savedInstanceState.getInt("mCurrentIdex", 0);
            comments = (ArrayList<CommentInfo>) savedInstanceState.getSerializable("mCommentInfos");
            // refreshView builds the adapter here around the restored list and scrolls to the
            // saved index.
            refreshView();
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
    }

    @Override
    public void getIntentData() {
        // loadComments reads instance, lessonInfo and the views set here and in initUI, so these
        // must be in place before it runs.
        instance = this;
        lessonInfo = (LessonInfo) getIntent().getSerializableExtra("mLessonInfo");
        layoutInflater = LayoutInflater.from(this);
        headerHeightPx = StoreUtils.dpToPx(this, 60);
    }

    @Override
    public void initUI() {
        backView = (RelativeLayout) findViewById(R.id.back_view);
        bottomView = (TextView) findViewById(R.id.bottom_view);
        bottomView.setText(R.string.jm_comment_bottom_str);
        titleText = (TextView) findViewById(R.id.title_text);
        shelvesText = (TextView) findViewById(R.id.shelves_text);
        modeText = (TextView) findViewById(R.id.mode_text);
        titleText.setText(R.string.jm_all_conment_str);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Inflated without a parent and attached as the list footer by
        // RecyclerViewUtils.setFooterView on the first refreshView; its own text and spinner give
        // the load-more feedback.
        loadMoreView = layoutInflater.inflate(R.layout.layout_load_more, null);
        loadMoreText = (TextView) loadMoreView.findViewById(R.id.loadmore_text);
        loadingView = (RelativeLayout) loadMoreView.findViewById(R.id.loading_view);
        loadMoreAnim = (AnimationDrawable) ((ImageView) loadMoreView.findViewById(R.id.load_img)).getDrawable();
        loadView = (RelativeLayout) findViewById(R.id.load_view);
        loadingAnim = (AnimationDrawable) ((ImageView) findViewById(R.id.load_img)).getDrawable();
        reloadView = (LinearLayout) findViewById(R.id.reload_view);
    }

    @Override
    public void addEventListener() {
        recyclerView.addOnScrollListener(new RecyclerScrollListener(this));
        reloadView.setOnClickListener(this);
        bottomView.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    /**
     * 加载评语数据集合
     */
    private void loadComments() {
        // A call made while a request is still running does nothing; onAfter clears the flag.
        if (!isLoading) {
            isLoading = true;
            HashMap<String, String> params = StoreUtils.buildBaseParams(instance);
            params.put("c", "Comment");
            params.put("a", "QueryLessonComments");
            params.put("parentid", String.valueOf(0));
            params.put("rid", String.valueOf(lessonInfo.mSchoolId));
            params.put("lessonid", String.valueOf(lessonInfo.mLessonId));
            params.put("pagesize", String.valueOf(10));//设置每页显示数据
            // Later page numbers come from how many comments are held. With 20 loaded, 20 % 10 is
            // 0, so page 20 / 10 + 1 = 3 is requested.
            if (isLoaded && comments.size() != 0) {
                params.put("pageno", String.valueOf(comments.size() % 10 == 0 ? (comments.size() / 10 + 1) : (comments.size() / 10) + 2));
            } else {
                params.put("pageno", "1");
            }
            HttpClient.post().url("http://server.example:8081/indexapp.php").params(params).build().execute(new HttpCallback() {
                @Override
                public void onResponse(Object response) {
                    handleResponse((String) response);
                }

                @Override
                public void onBefore(Request request) {
                    // Before the first success the full-screen loader is shown and the reload view
                    // hidden; after it, only the footer swaps its text for the spinner.
                    if (!isLoaded) {
                        loadView.setVisibility(View.VISIBLE);
                        reloadView.setVisibility(View.GONE);
                        if (!loadingAnim.isRunning()) {
                            loadingAnim.start();
                        }
                    } else {
                        loadMoreText.setVisibility(View.GONE);
                        loadingView.setVisibility(View.VISIBLE);
                        if (!loadMoreAnim.isRunning()) {
                            loadMoreAnim.start();
                        }
                    }
                }

                @Override
                public void onAfter() {
                    // Runs after either outcome, so it resets both loading states and frees the
                    // guard for the next call.
                    isLoading = false;
                    loadView.setVisibility(View.GONE);
                    loadMoreText.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    if (loadingAnim.isRunning()) {
                        loadingAnim.stop();
                    }
                    if (loadMoreAnim.isRunning()) {
                        loadMoreAnim.stop();
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    if (instance != null && !instance.isFinishing()) {
                        // The reload view is offered only before the first success; when a later
                        // page fails the list stays and only the toast appears.
                        if (!isLoaded) {
                            reloadView.setVisibility(View.VISIBLE);
                        }
                        StoreUtils.showToast(instance, e.toString());
                    }
                }

                public void handleResponse(String response) {
                    try {
                        // Drops the reply if the activity is gone, since the views below would
                        // belong to a closed screen.
                        if (instance == null || instance.isFinishing()) {
                            return;
                        }
                        JSONObject resultObject = new JSONObject(response);
                        String imgPrefix=resultObject.optString("imgprefix");
                        // A reply counts as good only when success is true and code is 200;
                        // getBoolean and getInt throw if either key is missing, which lands in the
                        // JSONException branch.
                        if (resultObject.getBoolean("success") && resultObject.getInt("code") == 200) {
                            JSONArray jsonArray = resultObject.getJSONArray("list");
                            // The parser gets the same comments list the adapter was built with,
                            // plus the image prefix from the reply, and returns the count used for
                            // the footer.
                            resultCount = JsonParser.getInstance().parseComments(instance, jsonArray, comments,imgPrefix);
                            if (!isLoaded) {
                                // A negative count on the first page leaves isLoaded false and
                                // shows the reload view, so a tap retries from page 1.
                                if (resultCount < 0) {
                                    reloadView.setVisibility(View.VISIBLE);
                                    return;
                                }
                                isLoaded = true;
                            }
                            refreshView();
                        } else {
                            if (!isLoaded) {
                                reloadView.setVisibility(View.VISIBLE);
                            }
                            // -1 marks the failure for the footer logic in refreshView.
                            resultCount = -1;
                            refreshView();
                            StoreUtils.showToast(instance, resultObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        if (!isLoaded) {
                            reloadView.setVisibility(View.VISIBLE);
                        }
                        resultCount = -1;
                        refreshView();
                        StoreUtils.showToast(LessonCommentsActivity.this, e.toString());
                    }
                }
            });
        }
    }

    //刷新视图
    private void refreshView() {
        //设置下拉加载更多视图显示与消失
        StoreUtils.setFooterVisibility(loadMoreView, resultCount, headerHeightPx);
        // The adapter is created once; later calls only notify it, so it keeps showing the list
        // object it was built with.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter=new WrapperAdapter(new CommentRecyclerAdapter(this,comments));
            recyclerView.setAdapter(adapter);
            layoutManager = new LinearLayoutManager(this);
            // -1 skips the initial scroll; otherwise the saved index is applied before the layout
            // manager is attached.
            if (currentIndex != -1) {
                layoutManager.scrollToPosition(currentIndex);
            }
            recyclerView.setLayoutManager(layoutManager);
            RecyclerViewUtils.setFooterView(recyclerView, loadMoreView);
        }
    }

    @Override
    public void onLoadMore() {
        // Another page is requested only while the footer is visible, so a hidden footer stops
        // further requests.
        if (loadMoreView.getVisibility() == View.VISIBLE) {
            loadComments();
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof ExStaggeredGridLayoutManager) {
            ExStaggeredGridLayoutManager gridLayoutManager = (ExStaggeredGridLayoutManager) manager;
            int[] firstPositions = gridLayoutManager.findFirstVisibleItemPositions(null);
            currentIndex = Math.min(firstPositions[0], firstPositions[1]);
        }
    }

    @Override
    public void onClick(View view) {
        // Taps that StoreUtils reports as a fast double click are ignored, so one tap opens one
        // screen or starts one request.
        if (!StoreUtils.isFastDoubleClick()) {
            switch (view.getId()) {
                case R.id.bottom_view:
                    // The bottom bar opens the comment form for the same lesson.
                    PublishCommentActivity.start(instance, lessonInfo);
                    break;
                case R.id.back_view:
                    onBackPressed();
                    break;
                case R.id.reload_view:
                    loadComments();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Closing goes through StoreUtils to pair the exit with the right-side transition, the
        // counterpart of animateLeftIn in start.
        StoreUtils.finishWithRightTransition(this);
    }
}
