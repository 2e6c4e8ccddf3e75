/*
 * Lets the user pick labels for a teacher and returns the choice to the caller as one ';'-joined
 * string. The caller's label groups and current label string come in through the intent.
 * splitLabels turns that string into the selectedLabels list, and TeacherLabelAdapter shows and
 * edits that list. On recreation, the saved labelTypes, selectedLabels and labelsText are restored
 * instead of splitting again. Save joins the selection and sets it as RESULT_OK under "mLabel"
 * before closing.
 */
package com.norrorix.education.store.a.teacher;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.adapter.list2.label.TeacherLabelAdapter;
import com.norrorix.education.store.bean.LabelTypeInfo;
import com.norrorix.education.store.bean.TeacherInfo;
import com.norrorix.education.store.dialog.WaitDialog;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;

import java.util.ArrayList;

/**
 * 选择老师的标签
 */
public class TeacherLabelActivity extends BaseActivity implements FilterListener {
    /**
     * Set in getIntentData and cleared in onDestroy; it is used as the context for the adapter,
     * layout manager, toasts and dialog.
     */
    public static TeacherLabelActivity instance = null;
    private final int defaultType = 0;
    private WrapperAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private ArrayList<LabelTypeInfo> labelTypes = new ArrayList<>();
    /**
     * Shared with the adapter, which adds and removes labels in this same list; saveLabels reads
     * it.
     */
    private ArrayList<String> selectedLabels = new ArrayList<>();
    private WaitDialog progressDialog;
    /**
     * The ';'-separated label string from the intent, for example "math;art".
     */
    private String labelsText = "";
    private String resultLabels = "";
    @BindView(R.id.back_view)
    RelativeLayout mBack_View;
    @BindView(R.id.title_text)
    TextView mTitle_Text;
    @BindView(R.id.operate_text)
    TextView mOperate_Text;
    @BindView(R.id.operate_view)
    RelativeLayout mOperate_View;
    @BindView(R.id.recycler_view)
    RecyclerView mRecycler_View;

    /**
     * The chosen labels come back in onActivityResult for requestCode as a String extra "mLabel",
     * only when the user saves.
     */
    public static void start(Activity activity, TeacherInfo teacherInfo, ArrayList<LabelTypeInfo> labelsTypeInfos, String label,
                             int requestCode) {
        Intent intent = new Intent(activity, TeacherLabelActivity.class);
        intent.putExtra("mTeacherInfo", teacherInfo);
        intent.putExtra("mLabelTypeInfos", labelsTypeInfos);
        intent.putExtra("mLabel", label);
        activity.startActivityForResult(intent, requestCode);
        StoreUtils.animateLeftIn(activity);
    }

    @Override
    protected int layoutView() {
        return R.layout.activity_normal_recyclerview_with_header;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh start splits the intent string; on recreation onRestoreInstanceState
        // supplies the lists instead.
        if (savedInstanceState == null) {
            splitLabels();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mLabelTypeInfos", labelTypes);
        outState.putSerializable("mLabels", selectedLabels);
        outState.putString("mLabel", labelsText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Replaces both lists with the saved copies before the first refreshLabelList, so the
        // adapter is built on the restored lists.
        selectedLabels = (ArrayList<String>) savedInstanceState.getSerializable("mLabels");
        labelsText = savedInstanceState.getString("mLabel");
        labelTypes = (ArrayList<LabelTypeInfo>) savedInstanceState.getSerializable("mLabelTypeInfos");
        refreshLabelList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TeacherLabelActivity.instance = null;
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
    public void getIntentData() {
        TeacherLabelActivity.instance = this;
        labelTypes = (ArrayList<LabelTypeInfo>) getIntent().getSerializableExtra("mLabelTypeInfos");
        // Must not be null, since splitLabels calls split on it.
        labelsText = getIntent().getStringExtra("mLabel");
    }

    private void splitLabels() {
        // Runs through the text piece by piece and skips empty pieces. For example, "math;;art;"
        // splits into "math", "", "art" (Java drops the trailing empty piece), which gives the
        // list [math, art].
        selectedLabels.clear();
        String[] arrayStr = labelsText.split(";");
        for (int i = 0; i < arrayStr.length; i++) {
            if (arrayStr[i] == null || arrayStr[i].isEmpty()) {
                continue;
            }
            selectedLabels.add(arrayStr[i]);
        }
        refreshLabelList();
    }

    @Override
    public void initUI() {
        mTitle_Text.setText(R.string.jm_select_label_str);
    }

    @Override
    public void addEventListener() {
        // Only shows and styles the save button; the click handlers are attached by the view
        // binding through @OnClick.
        mOperate_View.setVisibility(View.VISIBLE);
        mOperate_Text.setTextColor(ContextCompat.getColor(instance, R.color.color_tv_blue));
        mOperate_Text.setText(R.string.jm_save_str);
    }

    private void refreshLabelList() {
        // Later calls only notify, because the adapter already reads the shared lists.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new WrapperAdapter(new TeacherLabelAdapter(instance, labelTypes, selectedLabels));
            mRecycler_View.setAdapter(adapter);
            layoutManager = new LinearLayoutManager(instance);
            mRecycler_View.setLayoutManager(layoutManager);
        }
    }

    private void saveLabels() {
        // An empty selection shows a toast and neither sets a result nor closes the page.
        if (selectedLabels.size() <= 0) {
            StoreUtils.showToastResId(instance, R.string.jm_please_choose_label_str);
        } else {
            // Reset so that a second save does not add onto the previous result.
            resultLabels = "";
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    progressDialog = new WaitDialog(TeacherLabelActivity.instance);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("正在处理数据····");
                }

                @Override
                protected Void doInBackground(Void... params) {
                    for (int i = 0; i < selectedLabels.size(); i++) {
                        // Adds a ';' after every label except the last, so [math, art] becomes
                        // "math;art".
                        resultLabels += selectedLabels.get(i) + ((i == selectedLabels.size() - 1) ? "" : ";");
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result1) {
                    Intent localIntent = new Intent();
                    localIntent.putExtra("mLabel", resultLabels);
                    // Sets the result before closing so the caller receives it.
                    setResult(RESULT_OK, localIntent);
                    TeacherLabelActivity.this.onBackPressed();
                }
            }.execute();
        }
    }

    @OnClick({R.id.back_view, R.id.operate_view})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.operate_view:
                saveLabels();
                break;
        }
    }

    @Override
    public void twoIntFilter(int type, int value) {
    }

    @Override
    public void onBackPressed() {
        // Finishes through the right-slide transition; both the back view and a successful save
        // exit this way.
        StoreUtils.finishWithRightTransition(instance);
    }
}
