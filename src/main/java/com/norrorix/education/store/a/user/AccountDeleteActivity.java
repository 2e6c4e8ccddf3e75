/*
 * Shows a screen with one button that files an account-deletion request through FeedbackSubmitter
 * and reports the outcome through a LoginCallback. addEventListener needs initUI to have bound
 * headView and deleteButton first, or the setOnClickListener calls hit null fields. On success a
 * dialog shows the request-accepted notice, and on failure a toast shows the reason.
 */
package com.norrorix.education.store.a.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.norrorix.education.store.LoginCallback;
import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.thread.feedback.FeedbackSubmitter;
import com.norrorix.education.store.utils.StoreUtils;

public class AccountDeleteActivity extends BaseActivity {

    private RelativeLayout headView;
    private Button deleteButton;
    Context context;
    /**
     * Handles any message the same way, whatever its what value, by calling requestRefresh(true,
     * true, 0) on MainActivity.getInstance().
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            MainActivity.getInstance().requestRefresh(true, true, 0);
        }
    };

    /**
     * Starts the activity, then applies StoreUtils.animateLeftIn to the calling activity.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AccountDeleteActivity.class));
        StoreUtils.animateLeftIn(activity);
    }

    @Override
    protected int layoutView() {
        return R.layout.accountdeletelayout1;
    }

    @Override
    protected void getIntentData() {
    }

    private void findViews() {
        deleteButton = (Button) findViewById(R.id.btn);
        headView = (RelativeLayout) findViewById(R.id.head_view);
    }

    @Override
    protected void initUI() {
        context = this;
        findViews();
    }

    @Override
    protected void addEventListener() {
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fixed text 注销账号 (account deletion) is passed where the feedback text goes,
                // and the callback receives the outcome.
                new FeedbackSubmitter(context, "注销账号", new LoginCallback() {
                    @Override
                    public void onSuccess(String content) {
                        // The notice tells the user the request was submitted and will be handled
                        // within three working days.
                        StoreUtils.showLoadingDialog(context, "您要注销账号的请求已经提交成功，我们会在3个工作日内处理，如果有问题请联系微信xingxue_helper，谢谢。");
                    }

                    @Override
                    public void onFailure(String failedInfo) {
                        // failedInfo is appended straight after the fixed prefix, with no
                        // separator.
                        StoreUtils.showToast(context, "注销账号失败" + failedInfo);
                    }
                });
            }
        });
    }


}
