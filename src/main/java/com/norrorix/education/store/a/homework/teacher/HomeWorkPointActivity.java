/*
 * Lets a teacher score each student's homework content and submit the scores. A WorkInfo arrives
 * through the start intent. A QueryHomeWorkContentTask fills its content list through
 * onContentLoaded, and refreshList shows that list in a RecyclerView. The bottom button turns the
 * list into a JSON array and hands it to an UpdateHomeWorkPointTask, whose result comes back
 * through onResult. The static instance is set in getIntentData, cleared in onDestroy, and passed
 * to both tasks.
 */
package com.norrorix.education.store.a.homework.teacher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.adapter.homework.choose.HomeworkPointAdapter;
import com.norrorix.education.store.bean.WorkContentInfo;
import com.norrorix.education.store.bean.WorkInfo;
import com.norrorix.education.store.thread.homework.QueryHomeWorkContentTask;
import com.norrorix.education.store.thread.homework.UpdateHomeWorkPointTask;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.BoolResultCallback;
import com.norrorix.education.store.utils.filter.WorkContentCallback;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：作业评价
 */
public class HomeWorkPointActivity extends BaseActivity implements View.OnClickListener, WorkContentCallback, BoolResultCallback {
    /**
     * Static reference to the live screen. It is null before getIntentData runs and after
     * onDestroy, so a task given it at those times receives null.
     */
    public static HomeWorkPointActivity instance;
    /**
     * Built once when the class is initialized, so the time suffix is the load time and is shared
     * by every instance in one process.
     */
    public static final String UNIQUE_TAG = HomeWorkPointActivity.class.getSimpleName() + System.currentTimeMillis();
    private RelativeLayout backView;
    private TextView titleText, bottomView;
    private RecyclerView recyclerView;
    private WorkInfo workInfo = new WorkInfo();
    private WrapperAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Becomes true only in onContentLoaded. It is saved across recreation so that the content
     * query is not repeated once data is present.
     */
    private boolean isLoaded = false;

    /**
     * The WorkInfo travels as a serializable extra under "mWorkInfo", the same key that
     * getIntentData and the saved state use.
     */
    public static void start(Context context, WorkInfo workInfo) {
        Intent starter = new Intent(context, HomeWorkPointActivity.class);
        starter.putExtra("mWorkInfo", workInfo);
        context.startActivity(starter);
        StoreUtils.animateLeftIn(context);
    }

    @Override
    protected int layoutView() {
        return R.layout.activity_homework_point;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content query runs on a fresh start, or on recreation before it had loaded. Otherwise
        // onRestoreInstanceState restores the list instead.
        if (savedInstanceState == null || !savedInstanceState.getBoolean("mIsLoaded", false)) {
            QueryHomeWorkContentTask queryHomeWorkContentTask = new QueryHomeWorkContentTask(instance, this, workInfo);
            queryHomeWorkContentTask.queryContent();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("mIsLoaded", isLoaded);
        outState.putSerializable("mWorkInfo", workInfo);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // When content had not loaded yet, workInfo keeps the value read from the intent, and
        // onCreate has already started a new query.
        isLoaded = savedInstanceState.getBoolean("mIsLoaded", false);
        if (isLoaded) {
            workInfo = (WorkInfo) savedInstanceState.getSerializable("mWorkInfo");
            refreshList();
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
        Intent intent = getIntent();
        workInfo = (WorkInfo) intent.getSerializableExtra("mWorkInfo");
    }

    @Override
    public void initUI() {
        backView = (RelativeLayout) findViewById(R.id.back_view);
        bottomView = (TextView) findViewById(R.id.bottom_view);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.jm_point_str);
        bottomView.setText(R.string.jm_sure_finished_str);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    }

    @Override
    public void addEventListener() {
        bottomView.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    /**
     * The adapter is built on the first call, around the list object workInfo holds at that
     * moment; later calls only notify that adapter. After recreation the adapter field starts
     * null, so restored data gets a new adapter.
     */
    private void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new WrapperAdapter(new HomeworkPointAdapter(this, workInfo.mList_Content));
            recyclerView.setAdapter(adapter);
            layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored whenever StoreUtils reports a fast double click.
        if (!StoreUtils.isFastDoubleClick()) {
            switch (view.getId()) {
                case R.id.bottom_view:
                    submitPoints();
                    break;
                case R.id.back_view:
                    onBackPressed();
                    break;
            }
        }
    }

    /**
     * Each content entry becomes an object holding its user id and its point multiplied by 20; for
     * example, a point of 4 is sent as 80. An empty list is sent as "[]".
     */
    private void submitPoints(){
        try{
            JSONArray array = new JSONArray();
            for(int i=0; i<workInfo.mList_Content.size(); i++){
                JSONObject json = new JSONObject();
                json.put("uid", workInfo.mList_Content.get(i).mUserId);
                json.put("point", workInfo.mList_Content.get(i).mPoint*20);
                array.put(json);
            }
            UpdateHomeWorkPointTask pointTask = new UpdateHomeWorkPointTask(instance, this, workInfo, array.toString());
            pointTask.updatePoint();
        }catch (Exception e){}
    }

    @Override
    public void onContentLoaded(ArrayList<WorkContentInfo> mList_Content) {
        // The loaded list replaces the one in workInfo, so onSaveInstanceState later stores the
        // loaded data.
        workInfo.mList_Content = mList_Content;
        isLoaded = true;
        refreshList();
    }

    @Override
    public void onResult(boolean isClosed) {
        // The same toast is shown for both values of isClosed.
        StoreUtils.showToast(instance, "此课已完结");
    }

    @Override
    public void onBackPressed() {
        // Both the system back key and the title bar back view end here, closing the screen with
        // the right-side transition.
        StoreUtils.finishWithRightTransition(this);
    }
}
