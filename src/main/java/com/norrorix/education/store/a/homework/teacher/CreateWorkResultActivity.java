/*
 * Shows the outcome of publishing a homework and offers the next step. The result flag and
 * fromType, both read from the intent, choose the title, hint text, icon and button style in
 * showResult. A failed publish can be retried through AddHomeWorkTask, which reports back via
 * onResult and redraws the same screen. After success, the main button sends teachers to work
 * management and students to the main screen. The share case sends a mini-program share built from
 * the WorkInfo ids.
 */
package com.norrorix.education.store.a.homework.teacher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.bean.WorkInfo;
import com.norrorix.education.store.dialog.homework.ShareDialog;
import com.norrorix.education.store.thread.homework.AddHomeWorkTask;
import com.norrorix.education.store.thread.share.WxShareHelper;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.BoolResultCallback;

public class CreateWorkResultActivity extends BaseActivity implements View.OnClickListener, BoolResultCallback {

    /**
     * Set in getIntentData and nulled in onDestroy; used as the context for the share dialog,
     * navigation and the retry task.
     */
    public Activity activity;
    private RelativeLayout backView;
    private TextView titleText;
    private TextView controlText;
    private TextView hintTitle;
    private TextView hintResultText;
    private TextView answerText;
    private ImageView hintImage;
    private RelativeLayout cancelView;
    /**
     * True after a successful publish; onResult overwrites it with the outcome of a retry.
     */
    private boolean result;
    private ShareDialog shareHelper;
    /**
     * Values below 3 take the teacher branches in onClick and 3 or above the student ones;
     * showResult styles 0 to 4 separately.
     */
    private int fromType;
    private WorkInfo workInfo = new WorkInfo();

    public static void start(Context context, boolean result, int fromType, WorkInfo workInfo) {
        Intent intent = new Intent(context, CreateWorkResultActivity.class);
        intent.putExtra("mResult", result);
        intent.putExtra("mFromType", fromType);
        intent.putExtra("mWorkInfo", workInfo);
        context.startActivity(intent);
        StoreUtils.animateLeftIn(context);
    }

    @Override
    protected int layoutView() {
        return R.layout.activity_homework_create_result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated screen draws itself in onRestoreInstanceState instead, from the saved result
        // and WorkInfo.
        if (savedInstanceState == null) {
            showResult();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mWorkInfo", workInfo);
        outState.putBoolean("mResult", result);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        result = savedInstanceState.getBoolean("mResult");
        workInfo = (WorkInfo) savedInstanceState.getSerializable("mWorkInfo");
        showResult();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activity = null;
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
        activity = this;
        result = this.getIntent().getBooleanExtra("mResult", false);
        fromType = getIntent().getIntExtra("mFromType", 0);
        workInfo = (WorkInfo) this.getIntent().getSerializableExtra("mWorkInfo");
    }

    @Override
    public void initUI() {
        backView = (RelativeLayout) this.findViewById(R.id.back_view);
        cancelView = (RelativeLayout) this.findViewById(R.id.cancel_view);
        // The back arrow stays hidden and onBackPressed is empty, so the user moves on only
        // through the screen's buttons.
        backView.setVisibility(View.GONE);
        titleText = (TextView) this.findViewById(R.id.title_text);
        controlText = (TextView) this.findViewById(R.id.control_text);
        hintTitle = (TextView) this.findViewById(R.id.hint_title);
        hintResultText = (TextView) this.findViewById(R.id.hintresult_text);
        answerText = (TextView) this.findViewById(R.id.answer_text);
        hintImage = (ImageView) this.findViewById(R.id.hint_img);
    }

    @Override
    public void addEventListener() {
        cancelView.setOnClickListener(this);
        controlText.setOnClickListener(this);
        answerText.setOnClickListener(this);
    }

    /**
     * On success the cancel button is hidden and fromType selects the look. Cases 0 and 1 use hint
     * 90 and case 2 uses hint 93, all blue with a filled button and a share helper. Case 3 uses
     * hint 92 in yellow with an outlined orange button and reveals answerText. Case 4 matches 3
     * but uses hint 94 and keeps the answer link hidden. Any other fromType gets only the success
     * title and button text. Failure shows the error icon, the retry label and the cancel button.
     */
    private void showResult() {
        if (result) {
            titleText.setText(R.string.jm_send_success_str);
            hintTitle.setText(R.string.jm_send_success_str);
            controlText.setText(R.string.jm_back_to_workmanage_str);
            cancelView.setVisibility(View.GONE);
            switch (fromType) {
                case 0:
                case 1:
                    hintResultText.setText(R.string.jm_hint90_str);
                    hintImage.setImageResource(R.mipmap.ic_work_success_blue);
                    controlText.setBackgroundResource(R.drawable.bg_corners_10px_solid_3399ff);
                    controlText.setTextColor(getResources().getColor(R.color.color_white));
                    initShareHelper();
                    break;
                case 2:
                    hintResultText.setText(R.string.jm_hint93_str);
                    hintImage.setImageResource(R.mipmap.ic_work_success_blue);
                    controlText.setBackgroundResource(R.drawable.bg_corners_10px_solid_3399ff);
                    controlText.setTextColor(getResources().getColor(R.color.color_white));
                    initShareHelper();
                    break;
                case 3:
                    hintResultText.setText(R.string.jm_hint92_str);
                    hintImage.setImageResource(R.mipmap.ic_work_success_yellow);
                    controlText.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffff_stroke_ff6700);
                    controlText.setTextColor(getResources().getColor(R.color.color_tv_ff6700));
                    answerText.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    hintResultText.setText(R.string.jm_hint94_str);
                    hintImage.setImageResource(R.mipmap.ic_work_success_yellow);
                    controlText.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffff_stroke_ff6700);
                    controlText.setTextColor(getResources().getColor(R.color.color_tv_ff6700));
                    break;
            }
        } else {
            titleText.setText(R.string.jm_send_faild_str);
            hintTitle.setText(R.string.jm_send_faild_str);
            hintResultText.setText(R.string.jm_hint89_str);
            controlText.setText(R.string.jm_try_again_str);
            hintImage.setImageResource(R.mipmap.ic_work_error_blue);
            cancelView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 分享助手
     */
    private void initShareHelper() {
        //老师
        if (fromType < 3) {
            shareHelper = new ShareDialog(activity, this, true);
        } else {
            //学生
            shareHelper = new ShareDialog(activity, this, false);
        }
    }

    @Override
    public void onClick(View v) {
        if (StoreUtils.isFastDoubleClick()) return;
        switch (v.getId()) {
            case R.id.cancel_view:
                // Leaves the failure screen for work management with the same arguments as the
                // teacher's success path.
                TeacherWorkManagerActivity.start(activity, 1, 1);
                break;
            case R.id.control_text:
                //发布成功
                if (result) {
                    //老师端
                    if (fromType < 3) {
                        TeacherWorkManagerActivity.start(activity, 1, 1);
                    } else {
                        //学生端
                        MainActivity.getInstance().start(activity, 2, 2);
                    }
                } else {
                    //发布失败，重新发布
                    AddHomeWorkTask addHomeworkTask = new AddHomeWorkTask(activity, this, workInfo, workInfo.mClassId);
                    // addHomeWork reports back through onResult because this screen was passed in
                    // as the callback; the same WorkInfo and its mClassId are sent again
                    // unchanged.
                    addHomeworkTask.addHomeWork();
                }
                break;
            case R.id.share_text:
                // One query string of class, rid, lesson and work ids is appended both to the web
                // page URL and to the mini-program path; for example, ids 7, 3, 12 and 40 give
                // ?classid=7&rid=3&lessonid=12&classworkid=40.
                String parms = "?classid="+workInfo.mClassId
                        +"&rid="+workInfo.mRid
                        +"&lessonid="+workInfo.mLessonId
                        +"&classworkid="+workInfo.mId;
                String webPageUrl = "https://www.lessons.example/wxjump.html"+parms;
                String userName ="YOUR_MINI_PROGRAM_ID";
                String path = "/pages/workedit/workedit"+parms;
                WxShareHelper.getInstance().shareMiniProgram(activity,null,workInfo.mWorkTitle,
                        "作业在线学，提分冲刺趁现在",webPageUrl,userName,path);
                // The dialog is dismissed after sharing; it is null unless showResult went through
                // one of the 0 to 2 success cases.
                if (shareHelper !=null){
                    shareHelper.dismissDialog();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Does not call super, so pressing back neither finishes the screen nor plays the exit
     * transition.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Called by the retry task: stores its outcome and redraws, so a successful retry switches the
     * failure layout to the success one for the current fromType.
     */
    @Override
    public void onResult(boolean result) {
        this.result = result;
        showResult();
    }
}
