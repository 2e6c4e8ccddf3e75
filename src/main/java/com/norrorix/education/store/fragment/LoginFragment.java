/*
 * Runs a phone login screen with two modes, SMS code and password. The current mode is not stored
 * in a field: it is read from whether hintText is visible, and togglePasswordMode flips that
 * visibility together with the input's hint, input type and masking. Clicks are debounced and
 * turned into handler messages, and the handler hides the keyboard before sending a code or
 * logging in. Results come back through onLoginSuccess, which either opens profile completion or
 * saves the session and asks MainActivity to refresh.
 */
package com.norrorix.education.store.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.a.user.UserPerfectActivity;
import com.norrorix.education.store.bean.UserInfo;
import com.norrorix.education.store.database.UserDao;
import com.norrorix.education.store.dialog.WaitDialog;
import com.norrorix.education.store.thread.login.LoginByCodeThread;
import com.norrorix.education.store.thread.login.LoginThread;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.CodeListener;
import com.norrorix.education.store.utils.filter.IntFilterCallback;
import com.norrorix.education.store.thread.request2.SmsCodeSender;
import com.norrorix.education.store.utils.timer.SmsCountDownTimer;

public class LoginFragment extends LazyFragment implements View.OnClickListener, IntFilterCallback, CodeListener {

    /**
     * Captured in initArguments and then used for toasts, threads and dialogs; it is null until
     * onActivityCreated has run.
     */
    private Activity activity;
    /**
     * Written to the saved instance state, and replaced by the logged-in user when login succeeds.
     */
    private UserInfo userInfo = new UserInfo();
    String tag = "trh" + getClass().getSimpleName();
    private View rootView;
    private boolean needsLoad = true;
    private TextView typeText;
    private TextView actionText;
    private TextView getSmsText;
    private TextView hintText;
    private EditText phoneEdit;
    private EditText smsEdit;
    private SmsCountDownTimer countDownTimer;
    private LinearLayout smsView;
    private View noneView;
    private WaitDialog loadingDialog;

    /**
     * The last values read from the two inputs. password is kept so onLoginSuccess can store it
     * after a password-mode login.
     */
    private String phone = "";
    private String password = "";
    /**
     * Message codes for handler; each of the three click cases posts exactly one of them.
     */
    private final int MSG_SEND_SMS = 0;
    private final int MSG_LOGIN = 1;
    private final int MSG_SWITCH_MODE = 2;
    /**
     * Read from the "mFromType" argument. 0 hides noneView. 1 makes a successful login call
     * requestRefresh(false, true, 3) and then go back. Any other value keeps noneView visible and
     * refreshes like 0.
     */
    private int fromType = 0;

    /**
     * Dispatches the three click actions. The soft keyboard is hidden before sending a code or
     * logging in, but not when switching modes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SEND_SMS:
                    StoreUtils.hideSoftInputIfFocused(activity);
                    sendSmsCode();
                    break;
                case MSG_LOGIN:
                    StoreUtils.hideSoftInputIfFocused(activity);
                    login();
                    break;
                case MSG_SWITCH_MODE:
                    togglePasswordMode();
                    break;
            }
        }
    };

    public LoginFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same reuse rule as the other fragments: inflate once, and detach the cached view from
        // any old parent before returning it.
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_logins, container, false);
        } else {
            final ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A non-null bundle is stored in the base class's savedState; a null one leaves savedState
        // as it was.
        if (savedInstanceState != null) {
            savedState = savedInstanceState;
        }
        initArguments();
        initViews();
        bindListeners();
        loadData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the keys mUserInfo and mIsLoaded; putSerializable requires UserInfo to stay
        // Serializable.
        outState.putSerializable("mUserInfo", userInfo);
        outState.putBoolean("mIsLoaded", sLoaded);
    }

    @Override
    protected void loadData() {
        if (mIsVisibleToUser && getActivity() != null && !getActivity().isFinishing() && !mViewCreated) {
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void initArguments() {
        activity = getActivity();
        // Requires that the fragment was given an arguments bundle. A missing mFromType key
        // defaults to 0.
        fromType = getArguments().getInt("mFromType", 0);
    }

    public void initViews() {
        noneView = rootView.findViewById(R.id.none_view);
        typeText = rootView.findViewById(R.id.type_text);
        actionText = rootView.findViewById(R.id.action_text);
        getSmsText = rootView.findViewById(R.id.getsms_text);
        hintText = rootView.findViewById(R.id.hint_text);
        phoneEdit = rootView.findViewById(R.id.phone_edit);
        smsEdit = rootView.findViewById(R.id.sms_edit);
        smsView = rootView.findViewById(R.id.getsms_view);
        if (fromType == 0) {
            noneView.setVisibility(View.GONE);
        }
    }

    /**
     * All three views route to this fragment's own onClick.
     */
    public void bindListeners() {
        smsView.setOnClickListener(this);
        actionText.setOnClickListener(this);
        typeText.setOnClickListener(this);
    }


    /**
     * An invalid number only produces a toast. A valid one sends the code and creates a new timer
     * of 60 000 ms with 1000 ms ticks, which is handed getSmsText and smsView.
     */
    private void sendSmsCode() {
        phone = phoneEdit.getText().toString();
        if (!StoreUtils.isValidPhone(phone)) {
            StoreUtils.showToastResId(activity, R.string.jm_please_enter_right_phone_number);
        } else {
            SmsCodeSender thread = new SmsCodeSender(activity, this, phone, 11111);
            thread.sendSmsCode();
            countDownTimer = new SmsCountDownTimer(60 * 1000L, 1000L, getSmsText, smsView, activity);
            countDownTimer.start();
        }
    }

    /**
     * The mode picks the path. With hintText visible, the input is treated as an SMS code and
     * LoginByCodeThread runs with a new WaitDialog; otherwise LoginThread runs with no dialog. A
     * blank input only shows the toast matching the current mode.
     */
    private void login() {
        phone = phoneEdit.getText().toString();
        password = smsEdit.getText().toString();
        if (StoreUtils.isBlank(password)) {
            StoreUtils.showToastResId(activity, hintText.getVisibility() == View.VISIBLE ? R.string.jm_please_enter_identifying_code : R.string.jm_please_enter_password_code);
        } else {
            if (hintText.getVisibility() == View.VISIBLE) {
                loadingDialog = new WaitDialog(activity);
                LoginByCodeThread thread = new LoginByCodeThread(activity, this, phone, password, new UserInfo(), loadingDialog);
                thread.loginByCode();
            } else {
                LoginThread thread = new LoginThread(activity, this, phone, password, new UserInfo());
                thread.login();
            }
        }
    }

    /**
     * A visible hintText means code mode. Switching to password mode makes the hint and the
     * send-code view INVISIBLE, which keeps their layout space, and masks the input. Switching
     * back shows them again, sets numeric input and unmasks it.
     */
    private void togglePasswordMode() {
        if (hintText.getVisibility() == View.VISIBLE) {
            hintText.setVisibility(View.INVISIBLE);
            smsView.setVisibility(View.INVISIBLE);
            smsEdit.setHint(R.string.jm_please_enter_password_code);
            smsEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            smsEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            typeText.setText(R.string.jm_login_by_identifying_str);
        } else {
            hintText.setVisibility(View.VISIBLE);
            smsView.setVisibility(View.VISIBLE);
            smsEdit.setHint(R.string.jm_please_enter_identifying_code);
            smsEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            smsEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            typeText.setText(R.string.jm_login_by_password_str);
        }
    }

    @Override
    public void onClick(View v) {
        // isFastDoubleClick filters repeated taps, so a rapid second tap posts no message.
        if (!StoreUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.getsms_view:
                    handler.sendEmptyMessage(MSG_SEND_SMS);
                    break;
                case R.id.action_text:
                    handler.sendEmptyMessage(MSG_LOGIN);
                    break;
                case R.id.type_text:
                    handler.sendEmptyMessage(MSG_SWITCH_MODE);
                    break;
                default:
            }
        }
    }

    /**
     * Clears both inputs and records the first-login uid in both outcomes. An mPassword of 0 opens
     * UserPerfectActivity without saving the session. Any other value stores the user in UserDao
     * and saves the uid, school id and name before refreshing MainActivity.
     */
    @Override
    public void onLoginSuccess(UserInfo mUserInfo) {
        phoneEdit.setText("");
        smsEdit.setText("");
        StoreUtils.dismissWaitDialog(loadingDialog);
        StoreUtils.setFirstLoginUid(activity, mUserInfo.mUserId);
        userInfo = mUserInfo;
        // mReallyPassword gets the typed text only in password mode. After a code login it is set
        // to an empty string, because the typed value there was an SMS code.
        if (hintText.getVisibility() != View.VISIBLE) {
            userInfo.mReallyPassword = password;
        } else {
            userInfo.mReallyPassword = "";
        }
        if (userInfo.mPassword == 0) {
            UserPerfectActivity.start4(activity, userInfo);
        } else {
            UserDao.getInstance(activity).saveUser(mUserInfo);
            StoreUtils.saveLoginUid(activity, mUserInfo.mUserId);
            StoreUtils.setSchoolId(activity, String.valueOf(mUserInfo.mBindrId));
            StoreUtils.setLoginUserName(activity, mUserInfo.mName);
            if (fromType == 1) {
                MainActivity.getInstance().requestRefresh(false, true, 3);
                getActivity().onBackPressed();
            } else {
                MainActivity.getInstance().requestRefresh(true, true, 0);
            }
        }
    }

    @Override
    public void onSuccess(int code) {
    }
}
