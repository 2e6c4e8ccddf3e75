/*
 * Lets the logged-in user set a new password after proving control of their phone with an SMS
 * code. getIntentData loads the stored user for the saved login uid and publishes this activity as
 * the static instance. initUI shows that user's phone and starts the resend countdown. Clicks are
 * posted to a Handler, which hides the keyboard and then either requests a new code or submits.
 * Submission logs in by code through LoginByCodeThread. Its onLoginSuccess callback hands the new
 * password to UserInfoUpdater, and onUserInfoUpdated stores the returned user, saves uid and name,
 * dismisses the wait dialog and closes the page.
 */
package com.norrorix.education.store.a.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.bean.UserInfo;
import com.norrorix.education.store.database.UserDao;
import com.norrorix.education.store.dialog.WaitDialog;
import com.norrorix.education.store.thread.login.LoginByCodeThread;
import com.norrorix.education.store.thread.request2.SmsCodeSender;
import com.norrorix.education.store.thread.request2.UserInfoUpdater;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.AccountSaveListener;
import com.norrorix.education.store.utils.filter.CodeListener;
import com.norrorix.education.store.utils.filter.IntFilterCallback;
import com.norrorix.education.store.utils.filter.OnEditResultListener;
import com.norrorix.education.store.utils.timer.SmsCountDownTimer;

public class UserChangePasswordActivity extends BaseActivity implements View.OnClickListener, OnEditResultListener,IntFilterCallback, AccountSaveListener, CodeListener {
    /**
     * Set in getIntentData and cleared in onDestroy; it serves as the Context for utilities,
     * threads and the DAO, so it is null before getIntentData runs and after destruction.
     */
    public static UserChangePasswordActivity instance = null;
    private LinearLayout getSmsView; // 验证码view

    private EditText passwordEdit, smsEdit;
    private TextView titleText, actionText, getSmsText, typeText; // 获得验证码文案textview

    private RelativeLayout backView;
    private SmsCountDownTimer countDownTimer;
    /**
     * The empty object is replaced by the stored record in getIntentData, and later by the users
     * delivered to onLoginSuccess and onUserInfoUpdated.
     */
    private UserInfo userInfo = new UserInfo();
    private WaitDialog loadingDialog;
    /**
     * Holds the text last read from smsEdit on submit; the integer passed to onSuccess is not
     * stored here.
     */
    private String smsCode = "";
    /**
     * The three message codes share the handler switch, so their values must stay distinct.
     */
    private final int MSG_GET_SMS = 0;
    private final int MSG_SUBMIT = 1;
    private final int MSG_COUNTDOWN = 2;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GET_SMS: {
                    StoreUtils.hideSoftInputIfFocused(instance);
                    requestSmsCode();
                    break;
                }
                case MSG_SUBMIT: {
                    StoreUtils.hideSoftInputIfFocused(instance);
                    submitPasswordChange();
                    break;
                }
                case MSG_COUNTDOWN: {
                    startCountDown();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Opens the page for a result under requestCode and then plays the slide-in transition on the
     * caller.
     */
    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, UserChangePasswordActivity.class), requestCode);
        StoreUtils.animateLeftIn(activity);
    }

    @Override
    protected int layoutView() {
        return R.layout.activity_change_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard when the page leaves the foreground so it does not stay open
        // over the next screen.
        StoreUtils.hideSoftInputIfFocused(instance);
    }

    @Override
    public void getIntentData() {
        // instance must be assigned before the DAO lookup, which uses it as its Context; initUI
        // dereferences userInfo, so it depends on this lookup having run.
        instance = this;

        userInfo = UserDao.getInstance(instance).findUser(StoreUtils.getLoginUid(instance));
    }

    @SuppressLint({"SetTextI18n", "StringFormatInvalid"})
    @Override
    public void initUI() {
        backView = findViewById(R.id.back_view);
        titleText = findViewById(R.id.title_text);
        typeText = findViewById(R.id.type_text);
        actionText = findViewById(R.id.action_text);

        getSmsText = findViewById(R.id.getsms_text);
        passwordEdit = findViewById(R.id.password_edit);
        smsEdit = findViewById(R.id.sms_edit);
        getSmsView = findViewById(R.id.getsms_view);

        titleText.setText(R.string.jm_update_password_str);
        typeText.setText("已向"+userInfo.mPhone+"发送验证码");
        actionText.setText(R.string.jm_sure_to_update_str);
        // Starts the 60-second countdown as soon as the page is shown, with no code request made
        // at this point.
        handler.sendEmptyMessage(MSG_COUNTDOWN);

    }

    @Override
    public void addEventListener() {
        backView.setOnClickListener(this);
        actionText.setOnClickListener(this);
        getSmsView.setOnClickListener(this);
    }

    /*
     * Function::获取验证码
     * */
    private void requestSmsCode() {
        // The send is fired with this activity as listener, and the countdown restarts at once
        // without waiting for the send to succeed.
        new SmsCodeSender(instance, this, userInfo.mPhone, 11111).sendSmsCode();
        handler.sendEmptyMessage(MSG_COUNTDOWN);
    }

    private void submitPasswordChange() {
        // Validation stops at the first empty field (code first, then password), so at most one
        // toast is shown per tap.
        smsCode = smsEdit.getText().toString();
        if (StoreUtils.isBlank(smsCode)) {
            StoreUtils.showToastResId(instance, R.string.jm_please_enter_identifying_code); // 验证码为空
        } else if (StoreUtils.isBlank(passwordEdit.getText().toString())) {
            StoreUtils.showToastResId(instance, R.string.jm_please_enter_new_password_code); // 密码为空
        } else {
            // This dialog is handed on to UserInfoUpdater in onLoginSuccess and closed in
            // onUserInfoUpdated, so both callbacks depend on this step running first.
            loadingDialog = new WaitDialog(instance);
            new LoginByCodeThread(instance, this, userInfo.mPhone, smsCode, this.userInfo, loadingDialog).loginByCode();
        }

    }

    /*
     * Function::开启获取验证码倒计时
     * */
    private void startCountDown() {
        // 60000 ms total with a 1000 ms tick gives 60 ticks; each call builds a new timer and
        // replaces the field's reference.
        countDownTimer = new SmsCountDownTimer(1000 * 60, 1000, getSmsText, getSmsView, instance);
        countDownTimer.start();
    }

    @Override
    public void onClick(View v) {
        // Taps arriving in quick succession are dropped before any message is posted.
        if (StoreUtils.isFastDoubleClick()) return;

        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.getsms_view: // 重发验证码
            {
                handler.sendEmptyMessage(MSG_GET_SMS);
                break;
            }
            case R.id.action_text: // 完成
            {
                handler.sendEmptyMessage(MSG_SUBMIT);
                break;
            }
        }

    }

    @Override
    public void onBackPressed() {
        StoreUtils.finishWithRightTransition(this);
    }

    @Override
    public void finishPage() {
        // Callback from the listener interfaces; it closes the page with the same right-hand
        // transition as the back button.
        StoreUtils.finishWithRightTransition(this);
    }

    @Override
    public void onSuccess(int smsCode) {

    }

    @Override
    public void onLoginSuccess(UserInfo userInfo) {
        // The new password is read from the edit box at this moment, and the same loadingDialog
        // created on submit is passed on to the updater.
        this.userInfo = userInfo;
        new UserInfoUpdater(instance,this,this.userInfo,passwordEdit.getText().toString(),userInfo.mUserId,loadingDialog).updateUser();
    }


    @Override
    public void onUserInfoUpdated(UserInfo userInfo) {
        this.userInfo = userInfo;
        // The returned user is saved first, and its uid is then stored as the login uid, so later
        // getLoginUid lookups find this record before the page closes.
        UserDao.getInstance(instance).saveUser(userInfo);
        StoreUtils.saveLoginUid(instance,userInfo.mUserId);
        StoreUtils.setLoginUserName(instance,userInfo.mName);
        StoreUtils.dismissWaitDialog(loadingDialog);
        StoreUtils.finishWithRightTransition(instance);
    }
}
