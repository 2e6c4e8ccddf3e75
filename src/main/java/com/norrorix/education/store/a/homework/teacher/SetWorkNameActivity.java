/*
 * Collects a title and difficulty level for a new homework for one class and lesson, then moves on
 * to TeacherCreateWorkTopicActivity. The WorkClassInfo passed to start is read in getIntentData
 * and shown by bindInfo. The level is picked in a WorkLevelPopup, which reports back through
 * twoIntFilter into setWorkLevel. submit proceeds only once a level has been chosen, copying the
 * class, lesson and rid ids plus the title and level into a fresh WorkInfo. The screen also
 * answers update and user-info callbacks by showing an update dialog or asking MainActivity to
 * refresh.
 */
package com.norrorix.education.store.a.homework.teacher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.bean.UserInfo;
import com.norrorix.education.store.bean.WorkClassInfo;
import com.norrorix.education.store.bean.WorkInfo;
import com.norrorix.education.store.dialog.impl.ApkUpdateHelper;
import com.norrorix.education.store.thread.request2.AppUpdateChecker;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.CodeListener;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.filter.IntFilterCallback;
import com.norrorix.education.store.view.popup.WorkLevelPopup;

/**
 * 描述：设置作业名称
 */
public class SetWorkNameActivity extends BaseActivity implements View.OnClickListener, AppUpdateChecker.UpdateCallback, FilterListener, IntFilterCallback, CodeListener {

    /**
     * Set to this screen in getIntentData and cleared in onDestroy. Toasts, Glide and the popup
     * all receive it as their context.
     */
    public Activity activity;
    private RelativeLayout mainLayout, backView;
    private TextView titleText, classNameText, lessonNameText, studentNameText, bottomView, workLevelText;
    private ImageView headImg, controlImg;
    private EditText workNameEdit;
    // 作业等级选择
    private WorkLevelPopup levelPopup = null;
    // 班级信息
    private WorkClassInfo workClassInfo = new WorkClassInfo();
    /**
     * -1 means no level has been chosen yet; submit refuses any value below 0.
     */
    private int workLevel = -1;
    /**
     * As a final int with a constant initializer it is a compile-time constant, which lets
     * twoIntFilter use it as a switch case. It tags the popup so that the popup's callback can be
     * matched.
     */
    private final int levelPopupType = 0;

    /**
     * The class info travels as a serializable extra under "mWorkClassInfo", the key getIntentData
     * reads back.
     */
    public static void start(Context context, WorkClassInfo workClassInfo) {
        Intent starter = new Intent(context, SetWorkNameActivity.class);
        starter.putExtra("mWorkClassInfo", workClassInfo);
        context.startActivity(starter);
        StoreUtils.animateLeftIn(context);
    }

    @Override
    protected int layoutView() {
        return R.layout.activity_set_work_name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindInfo reads the views, workClassInfo and activity, so all of them must already be set
        // when super.onCreate returns.
        bindInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activity = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void getIntentData() {
        activity = this;
        Intent intent = getIntent();
        workClassInfo = (WorkClassInfo) intent.getSerializableExtra("mWorkClassInfo");
    }

    @Override
    public void initUI() {
        mainLayout = (RelativeLayout) findViewById(R.id.main_rela);
        backView = (RelativeLayout) findViewById(R.id.back_view);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.jm_hint88_str);
        classNameText = (TextView) findViewById(R.id.classname_text);
        lessonNameText = (TextView) findViewById(R.id.lessonname_text);
        studentNameText = (TextView) findViewById(R.id.studentname_text);
        bottomView = (TextView) findViewById(R.id.bottom_view);
        workNameEdit = (EditText) findViewById(R.id.workname_edit);
        workLevelText = (TextView) findViewById(R.id.worklevel_text);
        headImg = (ImageView) findViewById(R.id.head_img);
        controlImg = (ImageView) findViewById(R.id.control_img);
        controlImg.setVisibility(View.INVISIBLE);
    }

    @Override
    public void addEventListener() {
        backView.setOnClickListener(this);
        bottomView.setOnClickListener(this);
        workLevelText.setOnClickListener(this);
    }

    private void bindInfo(){
        // Mode name and class name are joined with an underscore; for example, mode A and class 3
        // give "班级：A_3".
        classNameText.setText("班级：" + workClassInfo.mClassModeName+"_"+workClassInfo.mClassName);
        lessonNameText.setText("课程：" + workClassInfo.mLessonName);
        studentNameText.setText("学生：" + StoreUtils.joinStudentNames(workClassInfo.mStudentInfos));

        // The lesson cover image is loaded into the head image with Glide, using activity as the
        // context.
        Glide.with(activity).load(workClassInfo.mLessonFaceImg).into(headImg);
    }

    @Override
    public void onClick(View v) {
        if (!StoreUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.back_view:
                    onBackPressed();
                    break;
                case R.id.bottom_view:
                    // The name is checked without trimming, so a name of only spaces passes and is
                    // submitted as typed.
                    if (workNameEdit.getText().toString().isEmpty()) {
                        StoreUtils.showToastResId(activity, R.string.jm_please_set_class_name_str);
                    } else {
                        submit();
                    }
                    break;
                case R.id.worklevel_text:
                    // A new popup is built on each tap and is passed the current level, which is
                    // -1 if none has been chosen. It is anchored at the bottom of the main layout.
                    levelPopup = new WorkLevelPopup(activity, this, levelPopupType, workLevel);
                    levelPopup.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
                    break;
            }
        }
    }

    private void submit(){
        if(workLevel<0){
            StoreUtils.showToastResId(activity, R.string.jm_please_choose_work_level_str);
        }else{
            WorkInfo workInfo = new WorkInfo();
            workInfo.mWorkTitle = workNameEdit.getText().toString();
            // Only the ids, title and level are copied; the names and the student list stay in
            // workClassInfo.
            workInfo.mClassId = workClassInfo.mClassId;
            workInfo.mLessonId = workClassInfo.mLessonId;
            workInfo.mRid = workClassInfo.mRid;
            workInfo.mWorkLevel = workLevel;
            // 跳转到布置题目
            TeacherCreateWorkTopicActivity.start(activity, workInfo, true);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (StoreUtils.isLoggedIn(activity)) {

            }
        }
    };

    @Override
    public void onBackPressed() {
        StoreUtils.finishWithRightTransition(this);
    }

    @Override
    public void showUpdate(String updateVersion, String remark,
                           long downSize, String apkUrl) {
        ApkUpdateHelper apkUpdateHelper = new ApkUpdateHelper();
        // Delegates the dialog to a new ApkUpdateHelper, with this screen as its host and the
        // values exactly as received.
        apkUpdateHelper.showUpdateDialog(this, updateVersion, remark, downSize, apkUrl);
    }

    @Override
    public void onUserInfoChanged(UserInfo userInfo) {
        refreshMain(3);
    }

    /**
     * Does nothing when MainActivity has no live instance; otherwise it forwards the given type
     * with the flags false and true.
     */
    private void refreshMain(int type) {
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().requestRefresh(false, true, type);
        }
    }

    @Override
    public void onIndexChanged(int index) {

    }

    @Override
    public void twoIntFilter(int type, int levelIndex) {
        // Only results tagged with levelPopupType, which is 0, are handled; any other type is
        // ignored.
        switch (type) {
            case levelPopupType:
                setWorkLevel(levelIndex);
                break;
        }
    }

    /**
     * The index is stored whatever its value, but the label changes only for the three WorkInfo
     * level constants. Any other index leaves the old text in place, yet still lets submit proceed
     * if it is 0 or more.
     */
    private void setWorkLevel(int workLevelIndex){
        this.workLevel = workLevelIndex;
        switch (workLevelIndex){
            case WorkInfo.mWork_Level_Low:
                workLevelText.setText(R.string.jm_work_level_low_str);
                break;
            case WorkInfo.mWork_Level_Medium:
                workLevelText.setText(R.string.jm_work_level_midum_str);
                break;
            case WorkInfo.mWork_Level_Higher:
                workLevelText.setText(R.string.jm_work_level_higher_str);
                break;
        }
    }
}
