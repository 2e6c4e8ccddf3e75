/*
 * Shows a paged list of orders, either for one lesson or for all lessons when no lesson id was
 * passed, with a header showing the record count and total income. requestOrders posts a query for
 * the next page of ten and its callback parses the reply into the shared orderInfos list, then
 * refreshView builds the adapter once and only notifies it afterwards. The loading flag stops
 * overlapping requests, and loaded switches between the full-screen first-load state and the
 * footer "load more" state. The list, counts and scroll index are kept across recreation through
 * the saved-instance Bundle.
 */
package com.norrorix.education.store.a.teacher;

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
import com.norrorix.education.store.a.classess.CreateNewLessonActivity;
import com.norrorix.education.store.adapter.list2.OrderAdapter;
import com.norrorix.education.store.bean.OrderInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.parser.JsonParser;
import com.norrorix.education.store.utils.recyclerview.ExStaggeredGridLayoutManager;
import com.norrorix.education.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.education.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;


import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderLessonListActivity extends BaseActivity implements View.OnClickListener,
        RecyclerScrollListener.ScrollCallback {
    /**
     * Built once when the class loads, from the simple class name plus the current time in
     * milliseconds.
     */
    public static final String sessionTag = OrderLessonListActivity.class.getSimpleName()+System.currentTimeMillis();
    /**
     * Static handle set in getIntentData and cleared in onDestroy; the HTTP callbacks check it so
     * that a finished activity is not touched.
     */
    public static OrderLessonListActivity instance;
    private RelativeLayout loadView, backView,loadingView;
    private View loadMoreView;
    private RecyclerView recyclerView;
    private LinearLayout reloadView;
    private TextView titleText, loadMoreText,orderCountText,orderMoneyText;

    private AnimationDrawable loadImageAnimation, loadMoreAnimation;

    //当前要显示的在RecyclerView的第几个位置
    private int currentIndex;

    private RecyclerView.LayoutManager layoutManager;
    private ArrayList<OrderInfo> orderInfos = new ArrayList<>();
    private WrapperAdapter orderAdapter;

    /**
     * loadResult holds the parser's result, or -1 after a failed reply, and decides the footer
     * state in refreshView; loadMoreHeight is 60dp in pixels.
     */
    private int loadResult,lessonId,loadMoreHeight,recordCount;
    private LayoutInflater inflater;

    private String rid = "",totalIncome="";

    private boolean selected = false, loading = false, loaded = false;

    /**
     * The lesson id travels under the "mLessonId" extra, which getIntentData reads with a default
     * of 0, and 0 means all orders.
     */
    public static void start(Context context, int lessonId) {
        Intent intent = new Intent(context, OrderLessonListActivity.class);
        intent.putExtra("mLessonId", lessonId);
        context.startActivity(intent);
        StoreUtils.animateLeftIn(context);
    }

    public OrderLessonListActivity() {
    }

    @Override
    protected int layoutView() {
        return R.layout.activity_nrrmal_recyclerview_with_header_f2f2f2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved Bundle means onRestoreInstanceState will either restore the list or request it,
        // so requesting here as well would send a second query.
        if (savedInstanceState == null)
            requestOrders();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("mIsLoaded", loaded);
        outState.putSerializable("mOrderInfos", orderInfos);
        // The keys here, including the spelling "mCurrentIdex", must match those read in
        // onRestoreInstanceState, or the values silently fall back to defaults.
        outState.putInt("mCurrentIdex", currentIndex);
        outState.putInt("mRecordCount", recordCount);
        outState.putString("mTotalIncome", totalIncome);
        outState.putInt("mLoadResult", loadResult);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        loaded = savedInstanceState.getBoolean("mIsLoaded", false);
        // Only a completed first load is worth restoring; otherwise the data is fetched again from
        // page one.
        if (loaded) {
            currentIndex = savedInstanceState.getInt("mCurrentIdex", 0);
            recordCount = savedInstanceState.getInt("mRecordCount", 0);
            totalIncome = savedInstanceState.getString("mTotalIncome", "");
            loadResult = savedInstanceState.getInt("mLoadResult", 0);
            orderInfos = (ArrayList<OrderInfo>) savedInstanceState.getSerializable("mOrderInfos");
            refreshView();
        } else {
            requestOrders();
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
        instance = this;
        rid = StoreUtils.getSchoolId(this);
        inflater = LayoutInflater.from(this);
        loadMoreHeight = StoreUtils.dpToPx(this, 60.0F);

        lessonId = getIntent().getIntExtra("mLessonId",0);
    }

    @Override
    public void initUI() {
        backView = (RelativeLayout) findViewById(R.id.back_view);

        titleText = (TextView) findViewById(R.id.title_text);
        // A lesson id of 0 gives the order-query title, and any other id gives the sign-up title.
        titleText.setText(lessonId  == 0 ? R.string.jm_order_query_str:R.string.jm_sign_select_str);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        orderCountText = (TextView) findViewById(R.id.ordercount_text);
        orderMoneyText = (TextView) findViewById(R.id.ordermoney_text);

        //创建加载更多的View
        loadMoreView = inflater.inflate(R.layout.layout_load_more, null);
        loadMoreText = (TextView) loadMoreView.findViewById(R.id.loadmore_text);
        loadingView = (RelativeLayout) loadMoreView.findViewById(R.id.loading_view);

        //设置头部加载动画动画
        ImageView loadMoreImage = (ImageView) loadMoreView.findViewById(R.id.load_img);
        loadMoreAnimation = (AnimationDrawable) loadMoreImage.getDrawable();

        loadView = (RelativeLayout) findViewById(R.id.load_view);
        ImageView loadImage = (ImageView) findViewById(R.id.load_img);
        loadImageAnimation = (AnimationDrawable) loadImage.getDrawable();
        reloadView = (LinearLayout) findViewById(R.id.reload_view);
    }

    @Override
    public void addEventListener() {
        recyclerView.addOnScrollListener(new RecyclerScrollListener(this));
        reloadView.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    private void requestOrders() {
        // Drops the call while a request is in flight; onAfter clears the flag, so a scroll or
        // reload tap during loading does nothing.
        if (!loading) {
            loading = true;

            HashMap<String, String> params = StoreUtils.buildBaseParams(instance);
            params.put("c","ClassUser");
            params.put("a","QueryClassUser");
            params.put("rid",rid);

            if (lessonId !=0 )
                params.put("lessonid",String.valueOf(lessonId));

            params.put("count","1");
            params.put("sum","1");

            params.put("pagesize",String.valueOf(10));
            // Before the first successful load, or with an empty list, paging restarts at page
            // one.
            if (!loaded || orderInfos.size() == 0) {
                params.put("pageno", "1");
            } else {
                int everyPagePragmaSize = 10;
                // With whole pages already held the next page is size/10+1, so 20 orders ask for
                // page 3.
                int pageno = orderInfos.size() % everyPagePragmaSize == 0 ? orderInfos.size() / everyPagePragmaSize + 1
                        : orderInfos.size() / everyPagePragmaSize + 2;
                params.put("pageno", String.valueOf(pageno));
            }
            HttpClient.post().url("http://edu.school.example:8081/indexapp.php").params(params).build().execute(new HttpCallback() {
                @Override
                public void onBefore(Request request) {
                    // The first load uses the full-screen loader and hides the reload button;
                    // later pages show the spinner in the footer instead.
                    if (!loaded) {
                        loadView.setVisibility(View.VISIBLE);
                        reloadView.setVisibility(View.GONE);
                        if (!loadImageAnimation.isRunning())
                            loadImageAnimation.start();
                    } else {
                        loadMoreText.setVisibility(View.GONE);
                        loadingView.setVisibility(View.VISIBLE);
                        if (!loadMoreAnimation.isRunning())
                            loadMoreAnimation.start();
                    }
                }

                @Override
                public void onAfter() {
                    // Runs after both success and error, so it resets the guard flag and hides
                    // both loaders whichever state was shown.
                    loading = false;
                    loadView.setVisibility(View.GONE);
                    loadMoreText.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);

                    if (loadImageAnimation.isRunning())
                        loadImageAnimation.stop();
                    if (loadMoreAnimation.isRunning())
                        loadMoreAnimation.stop();
                }

                @Override
                public void onResponse(Object response) {
                    handleResponse((String) response);
                }

                @Override
                public void onError(Call call, Exception e) {
                    // Skips all UI work once the activity has been destroyed (instance is null) or
                    // is finishing.
                    if (instance != null && !instance.isFinishing()) {
                        // Only a failed first load offers the reload button; a failed later page
                        // keeps the list already shown.
                        if (!loaded) {
                            reloadView.setVisibility(View.VISIBLE);
                        }
                        StoreUtils.showToast(instance, e.toString());
                    }
                }

                private void handleResponse(String response) {
                    try {
                        if (instance != null && !instance.isFinishing()) {
                            JSONObject dataObject = new JSONObject(response);

                            // Income and record count are read before the success flag is checked,
                            // so they are overwritten even by a failed reply; optDouble and optInt
                            // give NaN and 0 when the keys are missing.
                            totalIncome = StoreUtils.formatTwoDecimals(dataObject.optDouble("sumprice"));
                            recordCount = dataObject.optInt("recordcount");

                            // getBoolean, getInt and getJSONArray throw JSONException when a key
                            // is missing, which leads to the catch branch below.
                            boolean success = dataObject.getBoolean("success");
                            if (success && dataObject.getInt("code") == 200) {
                                JSONArray array = dataObject.getJSONArray("list");
                                String default_header_img = dataObject.getString("imgprefix");
                                // The shared orderInfos list is passed to the parser together with
                                // the image prefix from the reply, and its result becomes
                                // loadResult.
                                loadResult = JsonParser.getInstance().parseOrders(instance, array, orderInfos, default_header_img,
                                        0);
                                if (!loaded) {
                                    // A negative result on the first load returns before
                                    // refreshView, so no adapter is built and only the reload
                                    // button shows.
                                    if (loadResult < 0) {
                                        reloadView.setVisibility(View.VISIBLE);
                                        return;
                                    }
                                    loaded = true;
                                }
                                refreshView();
                            } else {
                                if (!loaded)
                                    reloadView.setVisibility(View.VISIBLE);
                                // Marking the result as -1 lets refreshView set the footer for a
                                // failed load before the server message is shown.
                                loadResult = -1;
                                refreshView();
                                StoreUtils.showToast(instance, dataObject.getString("msg"));
                            }
                        }
                    } catch (JSONException e) {
                        if (!loaded)
                            reloadView.setVisibility(View.VISIBLE);
                        // A malformed reply is handled like a failed one: the footer state is set
                        // from -1 and the parse error is shown as a toast.
                        loadResult = -1;
                        refreshView();
                        StoreUtils.showToast(OrderLessonListActivity.this, e.toString());
                    }
                }
            });
        }
    }

    private void refreshView() {
        // Footer visibility comes from loadResult and the 60dp height, and onLoadMore only pages
        // while the footer is visible.
        StoreUtils.setFooterVisibility(loadMoreView, loadResult, loadMoreHeight);
        if (orderAdapter != null) {
            orderAdapter.notifyDataSetChanged();
        } else {
            // The count and income texts are written only when the adapter is first built; later
            // pages just notify it.
            if (lessonId == 0)
                orderCountText.setText("共"+recordCount+"个订单");
            else
                orderCountText.setText("共"+recordCount+"人报名");

            orderMoneyText.setText("共收入¥"+totalIncome);

            // The wrapper adapter holds the same orderInfos list that the parser fills, so
            // notifyDataSetChanged is enough to show new pages.
            orderAdapter = new WrapperAdapter(new OrderAdapter(this, orderInfos));
            recyclerView.setAdapter(orderAdapter);
            layoutManager = new LinearLayoutManager(this);
            // A restored currentIndex is applied before the layout manager is attached, so the
            // list opens at the saved position; -1 skips this.
            if (currentIndex != -1)
                layoutManager.scrollToPosition(currentIndex);
            recyclerView.setLayoutManager(layoutManager);
            //添加FooterView
            RecyclerViewUtils.setFooterView(recyclerView, loadMoreView);
        }
    }

    @Override
    public void onLoadMore() {
        // A hidden footer means refreshView has marked the list as having no more to load, so
        // scrolling to the end sends no request.
        if (loadMoreView.getVisibility() == View.VISIBLE)
            requestOrders();
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only a staggered-grid manager updates currentIndex, taking the smaller first-visible
        // position of its first two spans.
        if (layoutManager instanceof ExStaggeredGridLayoutManager) {
            int[] lastPositions = ((ExStaggeredGridLayoutManager) layoutManager)
                    .findFirstVisibleItemPositions(null);
            currentIndex = Math.min(lastPositions[0], lastPositions[1]);
        }
    }

    @Override
    public void onClick(View view) {
        // Taps that come too quickly after the last one are ignored, so the reload button cannot
        // fire twice in a row.
        if (StoreUtils.isFastDoubleClick())
            return;
        switch (view.getId()) {
            case R.id.bottom_view:
                CreateNewLessonActivity.goStart(this);
                break;
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.reload_view:
                requestOrders();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes with the right-side transition instead of the default back handling.
        StoreUtils.finishWithRightTransition(this);
    }
}
