/*
 * Collects free-text feedback, submits it through FeedbackTask and reports the outcome with
 * toasts. The text is trimmed and checked for emptiness before any task is created, so blank input
 * never reaches FeedbackTask. The callback clears the input only on success, which leaves the text
 * in place after a failure for another try. The views are bound in initUI and used in
 * addEventListener, so initUI must run first.
 */
package com.norrorix.education.store.a.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.norrorix.education.store.LoginCallback;
import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.thread.feedback2.FeedbackTask;
import com.norrorix.education.store.utils.StoreUtils;

public class FeedbackActivity extends BaseActivity {

    private EditText feedbackEdit;
    private Button submitButton;
    private RelativeLayout backView;
    Context context;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, FeedbackActivity.class));
        StoreUtils.animateLeftIn(activity);
    }

    private void findViews() {
        feedbackEdit = (EditText) findViewById(R.id.et);
        submitButton = (Button) findViewById(R.id.btn);
        backView = (RelativeLayout) findViewById(R.id.back_view);
    }

    @Override
    protected int layoutView() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void getIntentData() {
    }

    @Override
    protected void initUI() {
        context = this;
        findViews();
    }

    @Override
    protected void addEventListener() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means that input made only of spaces, for example three blanks,
                // becomes an empty string of length 0 and takes the empty branch below.
                String content = feedbackEdit.getText().toString().trim();
                if (content == null || content.length() <= 0) {
                    StoreUtils.showToast(context, "请填写反馈意见");
                } else {
                    // Inside onSuccess, the callback parameter also named content shadows the
                    // submitted text, and onSuccess does not read it.
                    new FeedbackTask(context, content, new LoginCallback() {
                        @Override
                        public void onSuccess(String content) {
                            StoreUtils.showToast(context, "提交反馈成功");
                            // Because the field is cleared after success, a second tap on submit
                            // hits the empty check instead of sending the same text again.
                            feedbackEdit.setText("");
                        }

                        @Override
                        public void onFailure(String failedInfo) {
                            StoreUtils.showToast(context, "提交反馈失败" + failedInfo);
                        }
                    });
                }
            }
        });
    }


}
