/*
 * Test screen that fetches one page of lesson list data over HTTP with OkHttpUtils and turns each
 * returned list entry into a UserInfo. getDatas builds the request parameters and uses
 * mIsLoadFlags to block overlapping loads. The StringCallback parses the JSON reply, checks
 * success and code, and records the entry count in mFooterLen. mIsLoaded marks that a first
 * successful page has arrived, which changes how the next pageno is chosen.
 */
package com.norrorix.education.store.a;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.norrorix.education.store.R;
import com.norrorix.education.store.adapter.TestAdapter;
import com.norrorix.education.store.bean.SeriesCourseInfo;
import com.norrorix.education.store.bean.UserInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.okhttp.OkHttpUtils;
import com.norrorix.education.store.utils.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LayoutInflater mInflater;
    private ArrayList<UserInfo> mUserList = new ArrayList<>();
    private ArrayList<SeriesCourseInfo> mSeriesCourses = new ArrayList<>();
    private View mHead_View;
    private int mCurrentIdex;
    private int mFooterHeight;
    /**
     * Holds the number of entries in the last reply's list, or -1 after an error reply or a parse
     * failure.
     */
    private int mFooterLen;
    private TestAdapter mAdapter;
    /**
     * True while a request is in flight. It is set in getDatas and cleared in onAfter, so a second
     * call in between returns at once.
     */
    private boolean mIsLoadFlags = false;
    /**
     * Becomes true once a successful reply has been parsed, and is never reset here.
     */
    private boolean mIsLoaded = false;

    public static void goStart(Context mContext) {
        Intent intent = new Intent(mContext, TestActivity.class);
        mContext.startActivity(intent);
        Util.openActivity(mContext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        initUI();
        getDatas();
    }

    private void initUI() {
    }

    private void initRecyclerView() {
    }

    @Override
    public void onRefresh() {
        mSwipeRefreshLayout.setRefreshing(true);
    }

    private void getData() {
    }

    private void getDatas() {
        if (mIsLoadFlags) {
            return;
        }
        mIsLoadFlags = true;
        HashMap<String, String> hashmap = Util.getMap(this);
        hashmap.put("c", "ExQuery");
        hashmap.put("a", "Lesson");
        hashmap.put("queryrid", String.valueOf(2));
        hashmap.put("id", "A210806054H8DD6UBDG");
        hashmap.put("pagesize", String.valueOf(10));
        // Once a first page has loaded and mSeriesCourses is non-empty, pageno is that list's
        // size; for example, 10 held items give pageno 10. Otherwise page 1 is requested.
        if (mIsLoaded && mSeriesCourses.size() != 0) {
            hashmap.put("pageno", String.valueOf(mSeriesCourses.size()));
        } else {
            hashmap.put("pageno", String.valueOf(1));
        }
        hashmap.put("platform", "Android_ED - 1.0");
        hashmap.put("version", "1");
        OkHttpUtils.get()
                .url("http://api.example:8081/indexapp.php")
                .params(hashmap)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                    }

                    @Override
                    public void onAfter() {
                        // Clearing the flag here lets the next getDatas call send a new request.
                        mIsLoadFlags = false;
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        if (TestActivity.this == null) {
                            return;
                        }
                        if (!isFinishing()) {
                            Util.toastMessage(TestActivity.this, e.toString());
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        System.out.print(response);
                        //这里接受到的是一段完整的jason数据，将他解析出来
                        JSONObject result_object;
                        // Drops anything before the first brace, so a reply like xx{...} becomes
                        // {...}. With no brace, indexOf gives -1 and Math.max keeps the whole
                        // string.
                        String string = response.substring(Math.max(0, response.indexOf("{"))).trim();
                        try {
                            if (TestActivity.this == null) {
                                return;
                            }
                            // A reply that arrives while the activity is finishing is ignored, and
                            // no fields are changed.
                            if (isFinishing()) {
                                return;
                            }
                            result_object = new JSONObject(string);
                            //一般情况下获取数据成功这两个参数就是成功的标志，有一个是错误就可以弹出错误信息了
                            boolean result = result_object.getBoolean("success");
                            int code = result_object.getInt("code");
                            // Either flag failing counts as an error: mFooterLen becomes -1 and
                            // the reply's msg is shown.
                            if (!result || code != 200) {
                                mFooterLen = -1;
                                initRecyclerView();
                                Util.toastMessage(TestActivity.this, result_object.getString("msg"));
                                return;
                            }
                            JSONArray item = result_object.getJSONArray("list");
                            mFooterLen = Chuli(item);

                            if (!mIsLoaded) {
                                if (mFooterLen < 0) {
                                    return;
                                } else {
                                    mIsLoaded = true;
                                }
                            }
                            initRecyclerView();

                        } catch (JSONException e) {
                            // A malformed body, or a missing success, code, msg or list key,
                            // throws JSONException and is handled like an error reply.
                            mFooterLen = -1;
                            initRecyclerView();
                            Util.toastMessage(TestActivity.this, e.toString());
                        }
                    }
                });
    }

    private int Chuli(JSONArray item) {

        // Adds one empty UserInfo per entry without reading the entry itself. Because it appends
        // to mUserList, the list grows across calls. It returns the entry count, which is 0 for an
        // empty array.
        for (int i = 0; i < item.length(); i++) {
            UserInfo user = new UserInfo();
            mUserList.add(user);
        }
        return item.length();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
