/*
 * Splash screen that runs full screen, sets the storage parent path, and after a two-second delay
 * opens MainActivity and finishes. On each resume it reads the "isFirst" preference; on a first
 * run it builds an AgreementDialog whose confirm stores false and starts the delay and whose
 * cancel keeps true and finishes, otherwise the delay starts at once. The delay is a message with
 * what 100 on the handler; onPause and onStop remove pending messages, so leaving the screen
 * cancels the launch and the next onResume posts it again. A skip button opens MainActivity
 * without waiting.
 */
package com.norrorix.education.store.a;

import com.nostra13.universalimageloader.core.ImageLoader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;

import com.norrorix.education.store.R;
import com.norrorix.education.store.dialog.AgreementDialog;
import com.norrorix.education.store.utils.PathUtils;
import com.norrorix.education.store.utils.PreferenceUtils;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.view.text.CircleTextProgressbar;

import java.io.File;
import java.util.Timer;

/**
 * @Description: 启动页
 */
public class StartActivity extends Activity implements View.OnClickListener{

    private CircleTextProgressbar skipProgress;
    private Timer countdownTimer;
    private int countdownSeconds = 5;
    private AlphaAnimation alphaAnimation;
    Context context;
    boolean isFirst = true;
    String logTag = "trh" + getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 已有任务被带到前台时不再重复启动
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Returning here skips every step below, including setContentView and initStorage.
            finish();
            return;
        }
        context = this;
        setContentView(R.layout.activity_start);
        initSdk();
        initSkipView();
        initStorage();
    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The default is true, so a missing value counts as a first launch; the dialog path
        // repeats on every resume until the user confirms.
        isFirst = PreferenceUtils.getInstance().getBoolean2(context,"isFirst",true);
        Log.i(logTag,"onResume: isFirst:"+isFirst);
        if(isFirst){
            new AgreementDialog(context, new AgreementDialog.AgreementCallback() {
                @Override
                public void onConfirm() {
                    PreferenceUtils.getInstance().putBoolean(context,"isFirst",false);
                    // The launch is scheduled only after confirming, so the splash waits for the
                    // dialog to be answered.
                    handler.sendEmptyMessageDelayed(100,2000);
                }

                @Override
                public void onCancel() {
                    PreferenceUtils.getInstance().putBoolean(context,"isFirst",true);
                    finish();
                }
            });
        }else{
            handler.sendEmptyMessageDelayed(100,2000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropping every pending message and callback means no launch fires while paused; onResume
        // schedules a fresh one.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Created while the activity is constructed on the main thread, so its messages are handled on
     * the main looper.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 100 triggers the launch; clearing the queue first keeps a second queued
            // message from starting MainActivity again.
            if(msg.what == 100){
                removeCallbacksAndMessages(null);
                Intent intent = new Intent();
                intent.setClass(StartActivity.this,MainActivity.class);
                StartActivity.this.startActivity(intent);
                StoreUtils.animateLeftIn(StartActivity.this);
                StartActivity.this.finish();
            }
        }
    };

    private void initSdk() {
        ImageLoader.getInstance().clearMemoryCache();
    }

    private void initSkipView() {
        skipProgress = (CircleTextProgressbar) findViewById(R.id.skip_text);
        skipProgress.setOutLineColor(Color.WHITE);
        skipProgress.setInCircleColor(Color.WHITE);
        skipProgress.setProgressLineWidth(2);
        alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(400);
        skipProgress.setOnClickListener(this);
    }

    /**
     * Sets the storage path again, cancels countdownTimer if it is set, then opens MainActivity;
     * finishing brings onPause and onStop, which clear any still-pending message 100.
     */
    private Runnable skipRunnable = new Runnable() {
        public void run() {
            initStorage();
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }
            Intent intent = new Intent();
            intent.setClass(StartActivity.this, MainActivity.class);
            StartActivity.this.startActivity(intent);
            StoreUtils.animateLeftIn(StartActivity.this);
            finish();
        }
    };

    private void initStorage() {
        // Uses the external storage root when it is mounted and the system root directory
        // otherwise, each with a trailing separator.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            PathUtils.setParentPath(this, Environment.getExternalStorageDirectory().toString() + File.separator);
        } else {
            PathUtils.setParentPath(this, Environment.getRootDirectory().toString() + File.separator);
        }
        // Sets MainActivity_NeedRefreshPosition to true on every call: once from onCreate and
        // again when skipping.
        PreferenceUtils.getInstance().putBoolean(this, "MainActivity_NeedRefreshPosition", true);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        // Repeat taps flagged by isFastDoubleClick are ignored before skipRunnable is posted.
        if(StoreUtils.isFastDoubleClick()){ return; }
        switch (v.getId()) {
            case R.id.skip_text:
                handler.post(skipRunnable);
                break;
        }
    }
}
