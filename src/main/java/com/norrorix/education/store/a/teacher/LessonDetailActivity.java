/*
 * Lists the lessons of one class with their times, amounts and enrolment dates. start passes the
 * class id in the Intent, getIntentData reads it, and initUI finds the views and starts the first
 * load. loadData posts the ClassHour / QueryRoomClassDetailSettlement request. Its callback
 * switches between the loading and reload views, and on success parses the body with fastjson into
 * lessons and builds a fresh adapter through bindAdapter. Tapping the reload view runs loadData
 * again.
 */
package com.norrorix.education.store.a.teacher;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.adapter.BaseRecyclerAdapter;
import com.norrorix.education.store.adapter.ClickableViewHolder;
import com.norrorix.education.store.bean.QueryRoomClassDetailSettlement;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;

import okhttp3.Call;
import okhttp3.Request;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LessonDetailActivity extends BaseActivity {

    private final String TAG = "trh" + getClass().getSimpleName();
    private Context context;

    private RecyclerView lessonRecycler;

    private String classId;
    private RelativeLayout loadView;
    private LinearLayout reloadView;
    private AnimationDrawable loadAnimation;
    /**
     * Replaced on each successful load. bindAdapter hands this list to the adapter, and convert
     * also reads its size for numbering.
     */
    private List<QueryRoomClassDetailSettlement.ListBean> lessons;
    private BaseRecyclerAdapter<QueryRoomClassDetailSettlement.ListBean> adapter;

    public static void start(Context context, String classId) {
        Intent intent = new Intent(context, LessonDetailActivity.class);
        intent.putExtra("classId", classId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int layoutView() {
        return R.layout.activity_lesson_detail;
    }

    @Override
    protected void getIntentData() {
        context = this;
        classId = getIntent().getStringExtra("classId");
    }

    @Override
    protected void initUI() {
        lessonRecycler = (RecyclerView) findViewById(R.id.rv_lesson_detail);
        loadView = (RelativeLayout) findViewById(R.id.load_view);
        loadAnimation = (AnimationDrawable) ((ImageView) findViewById(R.id.load_img)).getDrawable();
        reloadView = (LinearLayout) findViewById(R.id.reload_view);

        // Loading starts only after the views are found, because the callbacks use loadView,
        // reloadView and loadAnimation.
        loadData();
    }

    protected void bindAdapter() {
        adapter = new BaseRecyclerAdapter<QueryRoomClassDetailSettlement.ListBean>(lessons, R.layout.item_recycler_class_detail) {
            @Override
            protected void convert(ClickableViewHolder holder, QueryRoomClassDetailSettlement.ListBean bean, int position) {
                // Numbers rows in reverse order: with 3 lessons, position 0 shows 第3课 and position
                // 2 shows 第1课.
                holder.setText2(R.id.tv_lesson_time, "第" + (lessons.size() - position) + "课");
                // This is 11, the length of a date followed by a space. Cutting the end time there
                // keeps only its time part, so "yyyy-MM-dd HH:mm" becomes "HH:mm". An end time
                // shorter than 11 characters makes substring throw.
                int num = "2019-07-08 ".length();
                holder.setText2(R.id.tv_start_end_time, bean.getStarttime() + "-" + bean.getEndtime().substring(num));
                holder.setText2(R.id.tv_money, bean.getAmount());
                holder.setText2(R.id.tv_enrolled_date, bean.getAddtime());
            }
        };
        // A new adapter is set on every successful load, so a reload replaces the previous rows.
        lessonRecycler.setAdapter(adapter);
        lessonRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
    }

    @Override
    protected void addEventListener() {
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

    }

    private void loadData() {
        HashMap<String, String> params = StoreUtils.buildBaseParams(context);
        params.put("c", "ClassHour");
        params.put("a", "QueryRoomClassDetailSettlement");
        params.put("classid", classId);
        // Page 1 with a page size of 500 fetches the list in one call; no later page is requested.
        params.put("count", "1");
        params.put("pageno", "1");
        params.put("pagesize", "500");
        Log.i(TAG, "getDatas: id" + params.get("id"));

        HttpClient.post().url("http://api.example:8081/indexapp.php").params(params).build().execute(new HttpCallback() {
            @Override
            public void onResponse(Object response) {
                parseResponse((String) response);
            }

            @Override
            public void onBefore(Request request) {
                // Shows the loader, hides the reload prompt and starts the frame animation unless
                // it is already running.
                loadView.setVisibility(View.VISIBLE);
                reloadView.setVisibility(View.GONE);
                if (!loadAnimation.isRunning()) {
                    loadAnimation.start();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // Network failure hides the loader, shows the reload view for a retry and toasts
                // the exception text.
                loadView.setVisibility(View.GONE);
                reloadView.setVisibility(View.VISIBLE);
                StoreUtils.showToast(context, "网络异常" + e.toString());
            }

            public void parseResponse(String response) {
                Log.i(TAG, "onResponse: " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    // Requires both success true and code 200. getBoolean and getInt throw
                    // JSONException when a key is missing, which lands in the catch below.
                    if (object.getBoolean("success") && object.getInt("code") == 200) {
                        QueryRoomClassDetailSettlement bean = JSON.parseObject(response, QueryRoomClassDetailSettlement.class);
                        lessons = bean.getList();
                        reloadView.setVisibility(View.GONE);
                        loadView.setVisibility(View.GONE);
                        bindAdapter();//更新子View
                    } else {
                        reloadView.setVisibility(View.VISIBLE);
                        loadView.setVisibility(View.GONE);

                        // Shows the server's msg; a missing msg key also throws JSONException into
                        // the catch.
                        StoreUtils.showToast(context, object.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A parse failure shows the reload view here but leaves the loader as it is;
                    // onAfter hides the loader and stops the animation.
                    reloadView.setVisibility(View.VISIBLE);
                    StoreUtils.showToast(context, "解析异常" + e.toString());
                }
            }

            @Override
            public void onAfter() {
                loadView.setVisibility(View.GONE);
                if (loadAnimation.isRunning()) {
                    loadAnimation.stop();
                }
            }
        });
    }

}
