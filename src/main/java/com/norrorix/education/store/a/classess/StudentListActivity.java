/*
 * Shows the students enrolled in one class, received as a serialized ClassInfo extra, as a
 * vertical RecyclerView list fetched from the server with a "load more" footer. loadData builds
 * the request and guards against overlapping requests with isLoading. Its callback drives the
 * loading, reload and footer views, parses the reply into the shared students list and hands off
 * to showList. showList creates the adapter once and afterwards only refreshes it. The list, the
 * loaded flag and the scroll index are saved with the instance state and restored on recreation,
 * which skips a second request.
 */
package com.norrorix.education.store.a.classess;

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
import com.norrorix.education.store.adapter.classes.StudentListAdapter;
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.bean.StudentInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.parser.JsonParser;
import com.norrorix.education.store.utils.recyclerview.ExStaggeredGridLayoutManager;
import com.norrorix.education.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.education.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;

import okhttp3.Call;
import okhttp3.Request;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentListActivity extends BaseActivity implements View.OnClickListener,FilterListener,RecyclerScrollListener.ScrollCallback {
    /**
     * Set in getIntentData and cleared in onDestroy; the network callbacks check it for null and
     * for isFinishing so they stop touching views once the activity is gone.
     */
    public static StudentListActivity instance;
    public static final String uniqueTag = StudentListActivity.class.getSimpleName() + System.currentTimeMillis();//唯一标识

    private View loadMoreView;
    private TextView titleText,hintText,loadMoreText;
    private RecyclerView recyclerView;
    private WrapperAdapter adapter;
    private android.support.v7.widget.RecyclerView.LayoutManager layoutManager;
    private RelativeLayout loadView,loadingView,backView;
    private AnimationDrawable loadAnimation,loadMoreAnimation;//加载动画
    private LinearLayout reloadView;

    private LayoutInflater inflater;
    /**
     * loadResult holds the parser's last result, or -1 after a failed or unparseable reply; a
     * negative value counts as failure on the first load and is passed to
     * StoreUtils.setFooterVisibility. currentIndex is the list position restored on recreation,
     * and -1 means no scroll.
     */
    private int headerHeight, loadResult,currentIndex;
    private ClassInfo classInfo = new ClassInfo();
    /**
     * The adapter keeps this list, so it is filled in place by the parser; it is only reassigned
     * during restore, before any adapter exists.
     */
    private ArrayList<StudentInfo> students = new ArrayList<>();
    /**
     * isLoading blocks a second request while one is in flight; isLoaded becomes true after the
     * first successful load and switches the UI from the full-screen loader to the footer spinner.
     */
    private boolean isLoading = false, isLoaded = false;

    private final int firstFlag = 0,secondFlag = 1;

    /**
     * The extra key "mClassInfo" must match the one read back in getIntentData.
     */
    public static void start(Context context, ClassInfo classInfo) {
        Intent intent = new Intent(context, StudentListActivity.class);
        intent.putExtra("mClassInfo", classInfo);
        context.startActivity(intent);
        StoreUtils.animateLeftIn(context);
    }

    @Override
    protected int layoutView() {
        return R.layout.activity_normal_recyclerview_with_header_white;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation onRestoreInstanceState restores the list, or requests it again if the
        // first load had not succeeded.
        if (savedInstanceState == null) {
            loadData();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys written here must match the ones read in onRestoreInstanceState, including the
        // spelling "mCurrentIdex".
        outState.putBoolean("mIsLoaded", isLoaded);
        outState.putSerializable("mUserInfos", students);
        outState.putInt("mCurrentIdex", currentIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        isLoaded = savedInstanceState.getBoolean("mIsLoaded", false);
        if (isLoaded) {
            currentIndex = savedInstanceState.getInt("mCurrentIdex", 0);
            // The restored list replaces the field before showList creates the adapter, so the
            // adapter is bound to the restored data.
            students = (ArrayList<StudentInfo>) savedInstanceState.getSerializable("mUserInfos");
            showList();
        } else {
            loadData();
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
        StoreUtils.hideSoftInput(this);
    }

    @Override
    public void getIntentData() {
        instance = this;
        // classInfo supplies the rid, lesson id and class id for every request, so it must not be
        // null by the time loadData runs.
        classInfo = (ClassInfo) getIntent().getSerializableExtra("mClassInfo");
        inflater = LayoutInflater.from(this);
        // 60 dp converted to pixels, passed on to StoreUtils.setFooterVisibility each time the
        // list is shown.
        headerHeight = StoreUtils.dpToPx(this, 60.0F);
    }

    @Override
    public void initUI() {
        backView = (RelativeLayout) findViewById(R.id.back_view);
        titleText = (TextView) findViewById(R.id.title_text);
        hintText = (TextView) findViewById(R.id.hint_text);
        hintText.setText("近期暂无学员报名！");
        titleText.setText(R.string.jm_student_list_str);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Inflated without a parent; it is passed to RecyclerViewUtils.setFooterView in showList.
        loadMoreView = inflater.inflate(R.layout.layout_load_more, null);
        loadMoreText = (TextView) loadMoreView.findViewById(R.id.loadmore_text);
        loadingView = (RelativeLayout) loadMoreView.findViewById(R.id.loading_view);
        loadMoreAnimation = (AnimationDrawable) ((ImageView) loadMoreView.findViewById(R.id.load_img)).getDrawable();

        loadView = (RelativeLayout) findViewById(R.id.load_view);
        loadAnimation = (AnimationDrawable) ((ImageView) findViewById(R.id.load_img)).getDrawable();
        reloadView = (LinearLayout) findViewById(R.id.reload_view);
    }

    @Override
    public void addEventListener() {
        // Scrolling to the end calls onLoadMore, and scroll-state changes call
        // onScrollStateChanged.
        recyclerView.addOnScrollListener(new RecyclerScrollListener(this));
        reloadView.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    /**
     * Fetches one page of the class's students; it runs from onCreate, from a restore without
     * data, from the reload view and from onLoadMore.
     */
    public void loadData() {
        if (!isLoading) {
            isLoading = true;
            // Relies on instance already being set by getIntentData, because the base parameters
            // are built from it.
            HashMap<String,String> params = StoreUtils.buildBaseParams(instance);
            params.put("c","ClassUser");
            params.put("a","QueryClassUserList");
            params.put("rid",String.valueOf(classInfo.mRid));
            params.put("lessonid",String.valueOf(classInfo.mLessonId));
            params.put("classid",String.valueOf(classInfo.mClassId));
            params.put("pagesize",String.valueOf(1000));
            if (!isLoaded || students.size() == 0) {
                params.put("pageno", "1");
            } else {
                // Worked example: with 20 students, 20 % 10 is 0, so the page number is 20/10+1 =
                // 3; with 25 students it is 25/10+2 = 4.
                int pageNo = students.size() % 10 == 0 ? students.size() / 10 + 1 : students.size() / 10 + 2;
                params.put("pageno", String.valueOf(pageNo));
            }
            HttpClient.post()
                    .url("http://edu.example:8081/indexapp.php")
                    .params(params)
                    .build()
                    .execute(new HttpCallback() {
                        @Override
                        public void onResponse(Object response) {
                            parseResponse((String) response);
                        }

                        @Override
                        public void onBefore(Request request) {
                            // Before the first success the full-screen loader replaces the reload
                            // view; after that only the footer swaps its text for a spinner.
                            if (!isLoaded) {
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
                        public void onAfter() {
                            // Runs whatever the outcome, so the request flag and both animations
                            // are reset here.
                            isLoading = false;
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
                            isLoading = false;
                            // On a failed first load the reload view is the only way left to
                            // retry.
                            if (instance != null && !instance.isFinishing()) {
                                if (!isLoaded) {
                                    reloadView.setVisibility(View.VISIBLE);
                                }
                                StoreUtils.showToast(instance, e.toString());
                            }
                        }

                        public void parseResponse(String response) {
                            try {
                                if (instance != null && !instance.isFinishing()) {
                                    JSONObject info = new JSONObject(response);
                                    // A reply only counts as successful when "success" is true and
                                    // "code" is 200.
                                    if (info.getBoolean("success") && info.getInt("code") == 200) {
                                        JSONArray itemJsons = info.getJSONArray("list");
                                        String imgPrefix = info.getString("imgprefix");
                                        loadResult = JsonParser.getInstance().parseStudentInfos(instance, itemJsons, students, imgPrefix);
                                        // A negative result on the first load shows the reload
                                        // view and returns without showList, leaving isLoaded
                                        // false so a retry asks for page 1 again.
                                        if (!isLoaded) {
                                            if (loadResult < 0) {
                                                reloadView.setVisibility(View.VISIBLE);
                                                return;
                                            }
                                            isLoaded = true;
                                        }
                                        showList();
                                    } else {
                                        if (!isLoaded) {
                                        }
                                        // Marking the result as -1 makes showList pass a failure
                                        // value to the footer logic while keeping whatever rows
                                        // are already shown.
                                        loadResult = -1;
                                        showList();
                                        StoreUtils.showToast(instance, info.getString("msg"));
                                    }
                                }
                            } catch (JSONException e) {
                                if (!isLoaded) {
                                }
                                loadResult = -1;
                                showList();
                                StoreUtils.showToast(StudentListActivity.this, e.toString());
                            }
                        }
                    });
        }
    }

    /**
     * Builds the adapter, layout manager and footer only on the first call; later calls just
     * notify the adapter of the changed list.
     */
    private void showList() {
        StoreUtils.setFooterVisibility(loadMoreView, loadResult, headerHeight);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            // WrapperAdapter wraps the student adapter so RecyclerViewUtils can attach
            // loadMoreView as a footer below the rows.
            adapter = new WrapperAdapter(new StudentListAdapter(this,students));
            recyclerView.setAdapter(adapter);
            layoutManager = new LinearLayoutManager(this);
            // The scroll position is set before the layout manager is attached, so a restored list
            // opens at the saved index.
            if (currentIndex != -1) {
                layoutManager.scrollToPosition(currentIndex);
            }
            recyclerView.setLayoutManager(layoutManager);
            RecyclerViewUtils.setFooterView(recyclerView, loadMoreView);

            // The empty hint is chosen from the list size at the moment the adapter is first
            // created.
            if (students.size() < 1){
                recyclerView.setVisibility(View.GONE);
                hintText.setVisibility(View.VISIBLE);
            }
            else{
                recyclerView.setVisibility(View.VISIBLE);
                hintText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Footer visibility, as set by setFooterVisibility, decides whether another page is
        // requested.
        if (loadMoreView.getVisibility() == View.VISIBLE) {
            loadData();
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Only updates currentIndex when the layout manager is an ExStaggeredGridLayoutManager; it
        // then takes the smaller of the first visible positions in the first two spans.
        if (recyclerView.getLayoutManager() instanceof ExStaggeredGridLayoutManager) {
            ExStaggeredGridLayoutManager staggeredGridLayoutManager = (ExStaggeredGridLayoutManager) recyclerView.getLayoutManager();
            int[] firstPositions = staggeredGridLayoutManager.findFirstVisibleItemPositions(null);
            currentIndex = Math.min(firstPositions[0], firstPositions[1]);
        }
    }

    @Override
    public void onClick(View view) {
        // Taps that StoreUtils.isFastDoubleClick reports as too quick are dropped, so repeated
        // taps do not start duplicate requests.
        if (StoreUtils.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.back_view:onBackPressed(); break;
            case R.id.reload_view:loadData();break;
            default:
                break;
        }
    }

    @Override
    public void twoIntFilter(int firstPos, int secondPos) {
        switch (firstPos) {
            case firstFlag:

                break;
            case secondFlag:

                break;
        }
    }

    @Override
    public void onBackPressed() {
        StoreUtils.finishWithRightTransition(this);
    }
}
