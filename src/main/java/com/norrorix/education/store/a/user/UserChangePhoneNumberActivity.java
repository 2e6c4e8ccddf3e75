/*
 * Lets the user request an SMS code for a new mobile number, then submit that number and the code
 * to change it. Taps are throttled and posted to mHandler as message 0 or 1, which hides the
 * keyboard and then runs getSms or changePhone. getSms checks the typed number, keeps it in
 * mPhone_Str, starts the sending thread and a 60-second countdown on the get-code label.
 * changePhone reuses the kept number with the typed code and starts the change thread, handing it
 * this activity. noValueFilter saves the number to the local user record and returns it to the
 * caller under "mPhone" with RESULT_OK.
 */
package com.norrorix.education.store.a.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.db.UserDao;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.filter.NoValueFilter;
import com.norrorix.education.store.utils.thread.user.ChangePhoneNumberSmsThread;
import com.norrorix.education.store.utils.thread.user.GetPhoneNumberSmsThread;
import com.norrorix.education.store.utils.timecount.TimeCount;

/**
 * 此函数只用于更改手机号码
 */

public class UserChangePhoneNumberActivity extends Activity implements
        OnClickListener, NoValueFilter {

    /**
     * Set to the newest created screen in getIntentData. It is then used as the Context for
     * toasts, threads, the countdown and keyboard hiding.
     */
    public static UserChangePhoneNumberActivity mInstance;
    private RelativeLayout mBack_View;
    private TextView mTitle_Text, mType_Text, mAction_Text, mGetsms_Text;
    private EditText mPhone_Edit, mSms_Edit;

    private TimeCount mTime_Count;

    /**
     * Holds the number from the last validated code request, not the field's current text.
     * changePhone and noValueFilter both read it, so editing the field after requesting a code
     * does not change what is submitted.
     */
    private String mPhone_Str = "";
    private String mSms_Str = "";

    /**
     * Message codes that onClick posts and handleMessage switches on. As final int fields with
     * constant initializers, they are constant expressions, which lets them serve as case labels.
     */
    private final int mGetSms_Type = 0;
    private final int mChangePhone_Type = 1;

    public static UserChangePhoneNumberActivity getInstance() {
        return mInstance;
    }

    /**
     * Uses startActivityForResult, so the caller gets the new number in onActivityResult under
     * requestCode.
     */
    public static void goStart(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, UserChangePhoneNumberActivity.class);
        activity.startActivityForResult(intent, requestCode);
        Util.openActivity(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the activity_logins layout. showUI then replaces its title, label and action
        // texts for changing the number.
        setContentView(R.layout.activity_logins);
        getIntentData();
        initUI();
        addEventListener();
        // Titles are set on every creation, including when recreated from saved state.
        showUI();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground, including when it closes
        // after a successful change.
        Util.hideSoftInputView(mInstance);
    }

    private void getIntentData() {
        mInstance = this;
    }

    private void initUI() {
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mTitle_Text = (TextView) findViewById(R.id.title_text);
        mType_Text = (TextView) findViewById(R.id.type_text);
        mAction_Text = (TextView) findViewById(R.id.action_text);
        mGetsms_Text = (TextView) findViewById(R.id.getsms_text);
        mPhone_Edit = (EditText) findViewById(R.id.phone_edit);
        mSms_Edit = (EditText) findViewById(R.id.sms_edit);
    }

    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mGetsms_Text.setOnClickListener(this);
        mAction_Text.setOnClickListener(this);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case mGetSms_Type:
                    Util.hideSoftInputView(mInstance);
                    getSms();
                    break;
                case mChangePhone_Type:
                    Util.hideSoftInputView(mInstance);
                    changePhone();
                    break;
            }
        }
    };

    private void showUI() {
        mTitle_Text.setText(R.string.jm_change_phone_number_str);
        mType_Text.setText(R.string.jm_hint24_str);
        mAction_Text.setText(R.string.jm_sure_str);
    }

    private void getSms() {
        String phone = mPhone_Edit.getText().toString();
        if (!Util.isMobileNO(phone)) {
            Util.toastMessage(mInstance, R.string.jm_please_enter_right_phone_number);
            return;
        }
        mPhone_Str = phone;
        // 发送短信线程
        new GetPhoneNumberSmsThread(mInstance, mPhone_Str).start();
        // 初始化倒计时对象
        mTime_Count = new TimeCount(60000L, 1000L, mGetsms_Text, mInstance);
        // Each valid request builds a new countdown of 60000 ms ticking every 1000 ms on the
        // get-code label.
        mTime_Count.start();
    }

    // 修改手机号码
    private void changePhone() {
        // Uses mPhone_Str from the last valid getSms call. getSms stores the value only when it
        // passes validation. Before any code request, mPhone_Str is the initial empty string.
        if (!Util.isMobileNO(mPhone_Str)) {
            Util.toastMessage(mInstance, R.string.jm_please_enter_right_phone_number);
            return;
        }
        // The code is only checked for emptiness. With mPhone_Str still empty, tapping confirm
        // shows the phone-number toast even when a code has been typed.
        mSms_Str = mSms_Edit.getText().toString();
        if (Util.isEmptyString(mSms_Str)) {
            Util.toastMessage(mInstance, R.string.jm_please_enter_identifying_code);
            return;
        }
        // 修改手机号码线程
        new ChangePhoneNumberSmsThread(mInstance, this, mPhone_Str, mSms_Str)
                .start();
    }

    @Override
    public void onClick(View v) {
        // Util.isFastDoubleClick drops taps that come too close together, so a double tap does not
        // send two code requests or two change requests.
        if (Util.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.getsms_text:
                mHandler.sendEmptyMessage(mGetSms_Type);
                break;
            case R.id.action_text:
                mHandler.sendEmptyMessage(mChangePhone_Type);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Closes without calling setResult, so the caller gets RESULT_CANCELED and no "mPhone"
        // extra.
        Util.closeActivity(this);
    }

    /**
     * 修改手机成功时执行
     */
    @Override
    public void noValueFilter() {
        // 修改本地数据库手机号
        UserDao.getInstan(mInstance).updatePhoneByUserId(mInstance,
                mPhone_Str);
        // The caller reads the new number from this Intent under the key "mPhone".
        Intent intent = new Intent();
        intent.putExtra("mPhone", mPhone_Str);
        setResult(RESULT_OK, intent);
        Util.closeActivity(this);
    }
}
