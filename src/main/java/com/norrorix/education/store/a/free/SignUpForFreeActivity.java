/*
 * Runs a free sign-up form that collects a name, a grade and a subject, plus a phone number and
 * SMS code when no user is logged in. onCreate starts a subject load, and its onSuccess callback
 * chains a grade load keyed on the first subject. Both lists feed bottom popups, whose picks come
 * back through twoIntFilter. Clicks are routed by onViewClicked, partly through the main-thread
 * handler. Submitting either enrolls at once with the stored user's phone, or logs in by code and
 * enrolls from onLoginSuccess, where onEnrollSuccess closes the shared wait dialog.
 */
package com.norrorix.education.store.a.free;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.bean.TypeInfo;
import com.norrorix.education.store.bean.UserInfo;
import com.norrorix.education.store.dialog.WaitDialog;
import com.norrorix.education.store.database.UserDao;
import com.norrorix.education.store.dialog.enrollsuccess.EnrollSuccessDialog;
import com.norrorix.education.store.thread.enroll.EnrollTask;
import com.norrorix.education.store.thread.login.LoginByCodeThread;
import com.norrorix.education.store.thread.request2.SmsCodeSender;
import com.norrorix.education.store.thread.lesson2.GradeLoadTask;
import com.norrorix.education.store.thread.lesson2.TypeLoadTask;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.AccountSaveListener;
import com.norrorix.education.store.utils.filter.CodeListener;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.filter.IntFilterCallback;
import com.norrorix.education.store.utils.timer.SmsCountDownTimer;
import com.norrorix.education.store.view.popup.TypePopupWindow;

import java.util.ArrayList;

/**
 * Free sign-up form. A logged-in user enrolls directly. Otherwise the user logs in with an SMS
 * code first, and enrollment runs from onLoginSuccess.
 */
public class SignUpForFreeActivity extends BaseActivity implements FilterListener, IntFilterCallback, AccountSaveListener, CodeListener {

    /**
     * Static reference set in getIntentData and cleared in onDestroy. The handler and many calls
     * here use it as their context, so it points at whichever screen last ran getIntentData.
     */
    public static SignUpForFreeActivity instance;

    /**
     * Created anew on each submit and handed to LoginByCodeThread or EnrollTask; onEnrollSuccess
     * dismisses whichever one was created last.
     */
    private WaitDialog loadingDialog;

    /**
     * Replaced by the stored user in initUI when logged in, or by the login result in
     * onLoginSuccess. Until then it is a blank instance passed to the login thread.
     */
    private UserInfo userInfo = new UserInfo();
    /**
     * Filled in place by the load tasks. The popups show these lists, and twoIntFilter reads the
     * chosen entry by index.
     */
    private ArrayList<TypeInfo> gradeList = new ArrayList<>(), subjectList = new ArrayList<>();

    private SmsCountDownTimer smsCountDown;

    @BindView(R.id.main)
    RelativeLayout mMain;
    @BindView(R.id.back_view)
    RelativeLayout mBack_View;//返回
    @BindView(R.id.title_text)
    TextView mTitle_Text;
    @BindView(R.id.hint_img)
    ImageView mHint_Img;//图片
    @BindView(R.id.name_edit)
    EditText mName_Edit;//姓名
    @BindView(R.id.grade_text)
    TextView mGrade_Text;//年级
    @BindView(R.id.grade_img)
    ImageView mGrade_Img;//箭头
    @BindView(R.id.grade_view)
    RelativeLayout mGrade_View;
    @BindView(R.id.subject_text)
    TextView mSubject_Text;//科目
    @BindView(R.id.subject_img)
    ImageView mSubject_Img;//箭头
    @BindView(R.id.subject_view)
    RelativeLayout mSubject_View;
    @BindView(R.id.signup_text)
    TextView mSignup_Text;//报名
    @BindView(R.id.phone_edit)
    EditText mPhone_Edit;
    @BindView(R.id.getsms_text)
    TextView mGetsms_Text;
    @BindView(R.id.msg_edit)
    EditText mMsg_Edit;
    @BindView(R.id.nologin_view)
    LinearLayout mNoLogin_View;

    private LinearLayout.LayoutParams layoutParams;
    private int screenWidth = 0, imageHeight = 0;

    /**
     * Captured when an SMS code is requested, so login and the enrollment that follows use that
     * number even if the phone field is edited afterwards.
     */
    private String phone = "";
    /**
     * The value -1 means nothing has been picked yet; submitSignUp refuses to go on until
     * twoIntFilter has set both.
     */
    private int gradeIndex = -1, subjectIndex = -1;

    /**
     * handler 消息类型
     */
    private final int MSG_GET_SMS = 1;
    /**
     * MSG_GRADE and MSG_SUBJECT also serve as the type ids given to the popups and to
     * GradeLoadTask, which lets twoIntFilter tell which list a selection came from.
     */
    private final int MSG_GRADE = 2;
    private final int MSG_SUBJECT = 3;

    /**
     * Created during field initialisation, so it posts to the activity's main thread. Popups and
     * the SMS request start from a queued message rather than inside the click callback itself.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_GET_SMS:
                    StoreUtils.hideSoftInputIfFocused(instance);
                    requestSmsCode();
                    break;
                case MSG_GRADE:
                    showPopup(MSG_GRADE, gradeList);
                    break;
                case MSG_SUBJECT:
                    showPopup(MSG_SUBJECT, subjectList);
                    break;
            }
        }
    };

    /**
     * Launches the form with no extras, so all of its state comes from the login storage and the
     * load tasks.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SignUpForFreeActivity.class);
        StoreUtils.animateLeftIn(context);
        context.startActivity(intent);
    }

    @Override
    protected int layoutView() {
        return R.layout.activity_signup_for_free;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only subjects are loaded here. Grades are requested from onSuccess, keyed on the
        // first subject.
        new TypeLoadTask(this, this, 7, 3).load(subjectList);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public void getIntentData() {
        instance = this;

        screenWidth = StoreUtils.getScreenWidth(instance);
        // The banner height is two fifths of the screen width: a 1080 px wide screen gives 1080 *
        // 2 / 5 = 432 px, and integer division truncates any remainder.
        imageHeight = screenWidth * 2 / 5;
        layoutParams = new LinearLayout.LayoutParams(screenWidth, imageHeight);
    }

    @Override
    public void initUI() {
        mTitle_Text.setText(R.string.jm_sign_up_for_free_str);

        // A logged-in user skips the phone and code inputs, and the stored record supplies the
        // phone used at enrollment.
        if (StoreUtils.isLoggedIn(instance)) {
            userInfo = UserDao.getInstance(instance).findUser(StoreUtils.getLoginUid(instance));

            mNoLogin_View.setVisibility(View.GONE);//输入框隐藏
        } else {
            mNoLogin_View.setVisibility(View.VISIBLE);//输入框显示
        }
    }

    @Override
    protected void addEventListener() {

    }

    /**
     * 提交报名
     */
    private void submitSignUp() {
        // Checks run in order: name, then grade and subject, then phone and code. The first
        // failure shows one toast and stops.
        if (mName_Edit.getText().toString().isEmpty()) {
            StoreUtils.showToastResId(this, R.string.jm_please_enter_your_name_str);
            return;
        }

        if (subjectIndex < 0 || gradeIndex < 0) {
            StoreUtils.showToastResId(this, R.string.jm_please_choose_grade_or_subject_str);
            return;
        }

        // Whether the login inputs are visible, which initUI decides, selects the path that runs.
        if (mNoLogin_View.getVisibility() == View.VISIBLE) {//手机登录
            if (mPhone_Edit.getText().toString().isEmpty()) {
                StoreUtils.showToastResId(this, R.string.jm_please_enter_phone_number);
                return;
            }
            if (mMsg_Edit.getText().toString().isEmpty()) {
                StoreUtils.showToastResId(this, R.string.jm_please_enter_identifying_code);
                return;
            }
            // Enrollment for this path happens in onLoginSuccess, which reuses this
            // loadingDialog.
            loadingDialog = new WaitDialog(instance);
            // Uses the phone captured by requestSmsCode, not the current field text; if no code
            // was requested, phone is still empty.
            new LoginByCodeThread(instance, instance, phone, mMsg_Edit.getText().toString(), userInfo, loadingDialog).loginByCode();//验证码登录

        } else {
            loadingDialog = new WaitDialog(instance);
            // Enrollment sends the grade and subject as their displayed names, not their indices.
            new EnrollTask(instance, instance, userInfo.mPhone, mName_Edit.getText().toString(), mGrade_Text.getText().toString(), mSubject_Text.getText().toString(), loadingDialog).enroll();//报名
        }
    }

    /**
     * 获取验证码
     */
    private void requestSmsCode() {
        phone = mPhone_Edit.getText().toString();// 账号
        // An invalid number shows a toast and starts neither the request nor the countdown.
        if (!StoreUtils.isValidPhone(phone)) {
            StoreUtils.showToastResId(instance, R.string.jm_please_enter_right_phone_number);
            return;
        }
        new SmsCodeSender(instance, this,phone, 11111).sendSmsCode();
        // The countdown runs for 60 s in 1 s ticks on the get-code text. Each tap that passes
        // validation sends a new request and starts a new timer, replacing the reference to the
        // previous one.
        smsCountDown = new SmsCountDownTimer(instance, 60 * 1000, 1000, mGetsms_Text, mGetsms_Text,
                R.drawable.bg_rectangle_10px_solid_fff_stroke_e4e4e4_btn,
                R.drawable.bg_rectangle_10px_solid_ccc_btn, R.color.color_tv_blue, R.color.color_white);
        smsCountDown.start();
    }

    /**
     * 显示弹窗
     * @param typeId  类型 ID
     * @param typeInfos list
     */
    private void showPopup(int typeId, ArrayList<TypeInfo> typeInfos) {
        // typeId is handed to the popup, which reports the pick back through twoIntFilter with the
        // same id.
        TypePopupWindow popupWindow = new TypePopupWindow(instance, this, typeId, typeInfos);
        popupWindow.showAtLocation(mMain, Gravity.BOTTOM, 0, 0);
    }

    @OnClick({R.id.back_view, R.id.grade_view, R.id.subject_view, R.id.signup_text, R.id.getsms_text})
    public void onViewClicked(View view) {
        // Rapid repeated taps are dropped before any action runs.
        if (StoreUtils.isFastDoubleClick())
            return;
        switch (view.getId()) {
            case R.id.back_view:// 返回
                onBackPressed();
                break;
            case R.id.grade_view:// 年级
                handler.sendEmptyMessage(MSG_GRADE);
                break;
            case R.id.subject_view:// 科目
                handler.sendEmptyMessage(MSG_SUBJECT);
                break;
            case R.id.getsms_text:// 获取验证码
                handler.sendEmptyMessage(MSG_GET_SMS);
                break;
            case R.id.signup_text:// 报名
                submitSignUp();
                break;
        }
    }

    @Override
    public void twoIntFilter(int typeId, int selIndex) {
        switch (typeId) {
            case MSG_GRADE:
                gradeIndex = selIndex;
                mGrade_Text.setText(gradeList.get(gradeIndex).mTypeName);
                break;
            case MSG_SUBJECT:
                subjectIndex = selIndex;
                mSubject_Text.setText(subjectList.get(subjectIndex).mTypeName);
                break;
        }
    }

    @Override
    public void onSuccess(int typeId) {
        // Loads the grade list for the first subject's mThirdTypeId and tags it with MSG_GRADE;
        // any other type id does nothing.
        if (typeId == 3)
            new GradeLoadTask(instance, instance, subjectList.get(0).mThirdTypeId, MSG_GRADE).load(gradeList);
    }

    @Override
    public void onLoginSuccess(UserInfo userInfo) {
        // Saves the account, records it as the logged-in user and refreshes the main screen before
        // enrolling, so the login holds even if the enrollment later fails.
        this.userInfo = userInfo;
        UserDao.getInstance(instance).saveUser(userInfo);
        StoreUtils.saveLoginUid(instance, userInfo.mUserId);
        StoreUtils.setLoginUserName(instance, userInfo.mName);
        MainActivity.getInstance().requestRefresh(true, true, 0);
        // Reuses the wait dialog created in submitSignUp, so that onEnrollSuccess can dismiss it.
        new EnrollTask(instance, instance, phone, mName_Edit.getText().toString(), mGrade_Text.getText().toString(),
                mSubject_Text.getText().toString(), loadingDialog).enroll();
    }

    @Override
    public void onEnrollSuccess() {
        StoreUtils.dismissWaitDialog(loadingDialog);
        new EnrollSuccessDialog(instance);
    }

    @Override
    public void onBackPressed() {
        // Both the back view and the system back key end here: the keyboard is hidden, then the
        // screen finishes with the right-side transition instead of the default back behaviour.
        StoreUtils.hideSoftInputFromDecor(instance);
        StoreUtils.finishWithRightTransition(this);
    }
}
