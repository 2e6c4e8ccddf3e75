/*
 * Shows a read-only preview of the rows passed in the intent, the same IntroduceInfo list the
 * editor holds. getIntentData reads the list, and onCreate wraps it in an IntroducePreviewAdapter
 * inside a WrapperAdapter. The screen closes through the back view or the back key with the
 * right-slide transition. It is started without a request code, so nothing is returned to the
 * caller.
 */
package com.norrorix.education.store.a.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.adapter.list2.IntroducePreviewAdapter;
import com.norrorix.education.store.bean.IntroduceInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;

import java.util.ArrayList;

/**
 * 图文介绍——预览
 */
public class PreviewIntroduceActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backView;
    private TextView titleText;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private WrapperAdapter adapter;
    private ArrayList<IntroduceInfo> introduceInfos = new ArrayList<>();
    /**
     * -1 means no position to restore; any other value is scrolled to when the list is first
     * built.
     */
    private int scrollPosition = -1;
    public static PreviewIntroduceActivity instance;

    /**
     * Uses startActivity rather than startActivityForResult, since the preview changes nothing.
     */
    public static void start(Activity activity, ArrayList<IntroduceInfo> introduceInfos) {
        Intent intent = new Intent(activity, PreviewIntroduceActivity.class);
        intent.putExtra("mIntroduceInfos", introduceInfos);
        activity.startActivity(intent);
        StoreUtils.animateLeftIn(activity);
    }

    @Override
    protected int layoutView() {
        return R.layout.activity_graphic_presentation_preview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupRecyclerView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        StoreUtils.hideSoftInput(this);
    }

    @Override
    public void getIntentData() {
        instance = this;
        introduceInfos = (ArrayList<IntroduceInfo>) getIntent().getSerializableExtra("mIntroduceInfos");
    }

    @Override
    public void initUI() {
        backView = (RelativeLayout) findViewById(R.id.back_view);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.jm_graphic_presentation_str);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    }

    @Override
    public void addEventListener() {
        backView.setOnClickListener(this);
    }

    /**
     * 设置项
     */
    private void setupRecyclerView() {
        // A later call only refreshes the existing adapter. The first call creates the adapter and
        // layout manager, and applies scrollPosition before the manager is attached.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            // The preview adapter is given null where the editor's adapter is given the activity
            // itself.
            adapter = new WrapperAdapter(new IntroducePreviewAdapter(this, null, introduceInfos));
            recyclerView.setAdapter(adapter);
            layoutManager = new LinearLayoutManager(this);
            if (scrollPosition != -1) {
                layoutManager.scrollToPosition(scrollPosition);
            }
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps reported as a fast double click are ignored.
        if (!StoreUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.back_view:
                    onBackPressed();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        StoreUtils.finishWithRightTransition(this);
    }
}
