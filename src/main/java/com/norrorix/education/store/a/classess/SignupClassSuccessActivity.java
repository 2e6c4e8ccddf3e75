/*
 * Confirms a completed class signup. It reads a ClassInfo and a from-type from the intent, and the
 * logged-in user from UserDao, then fills in class, price, order and contact details. onCreate
 * binds views and listeners directly, then queues showUI and getTeacherInfo on mHandler, so they
 * run one after the other on the main thread. mTeacherInfo is passed to the contact query thread
 * and read by the teacher popup and the phone calls. The title-bar back view is hidden; the
 * hardware back key returns to MainActivity with CLEAR_TOP and then closes this screen.
 */
package com.norrorix.education.store.a.classess;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseFragmentActivity;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.a.timetable.StudentTimetablesActivity;
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.bean.TeacherInfo;
import com.norrorix.education.store.bean.UserInfo;
import com.norrorix.education.store.db.UserDao;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.filter.NoValueFilter;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.thread.teacher.QueryTeacherContactInfoThread;
import com.norrorix.education.store.view.popup.TeacherInfoPopupWindow;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SignupClassSuccessActivity extends BaseFragmentActivity implements FilterListener, View.OnClickListener, NoValueFilter {

    /**
     * Set to the newest instance in getIntentData, and used as the Context for the query thread,
     * the popup, the calls and navigation.
     */
    public static SignupClassSuccessActivity mInstance;

    private UserInfo mUserInfo = new UserInfo();

    private ClassInfo mClassInfo = new ClassInfo();

    private TeacherInfo mTeacherInfo = new TeacherInfo();

    private RelativeLayout mBack_View;

    private TextView mTitle_Text;

    private TextView mHomepager_Text;

    private TextView mTimetable_Text;

    private ImageView mCover_Img;
    
    private ImageView mSchoolCover_Img;

    private TextView mSchool_Text;

    private TextView mLesson_Text;
    
    private TextView mClass_Text;

    private TextView mDate_Text;

    private TextView mTime_Text;

    private TextView mAudition_Text;

    private TextView mActualPrice_Text;

    private TextView mOldPrice_Text;

    private TextView mName_Text;

    private TextView mPhone_Text;

    private LinearLayout mContact_View;

    private LinearLayout mOrder_View;

    private TextView mOrderNumber_Text;

    private TextView mPayment_Text;

    private TextView mPayTime_Text;

    private TextView mPrice_Text;

    /**
     * 0 shows the paid-order block, with the order number, Alipay as the payment method and the
     * pay time; any other value hides it. The intent default is 1, so the block shows only when a
     * caller passes 0.
     */
    private int mFromType = 0;

    /**
     * The what codes handled by mHandler below.
     */
    private final int mHandlerType_ShowUI = 1;

    private final int mHandlerType_GetTeacherInfo = 2;

    private final int mHandlerType_ShowTeacherInfo = 3;

    /**
     * Built with this activity as its listener, so clicks on its menu_cancel_btn and phone_btn
     * arrive in onClick even though addEventListener never binds those ids. A new window replaces
     * the field each time it is shown.
     */
    private TeacherInfoPopupWindow mWindow;

    /**
     * The extra keys must match the ones getIntentData reads.
     */
    public static void goStart(Context mContext, ClassInfo pClassInfo, int pFromType) {
        Intent mIntent = new Intent(mContext, SignupClassSuccessActivity.class);
        mIntent.putExtra("mClassInfo", pClassInfo);
        mIntent.putExtra("mFromType", pFromType);
        mContext.startActivity(mIntent);
        Util.openActivity(mContext);
    }

    public static SignupClassSuccessActivity getmInstance() {
        return mInstance;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_class_success);
        getIntentData();
        initUI();
        addEventListener();
        // Posted rather than called directly, so both steps run after onCreate returns and in
        // the order sent.
        mHandler.sendEmptyMessage(mHandlerType_ShowUI);
        mHandler.sendEmptyMessage(mHandlerType_GetTeacherInfo);
    }

    protected void onResume() {
        super.onResume();
    }

    private void getIntentData() {
        mInstance = this;
        // The user row is looked up by the current login uid. It supplies the name and phone shown
        // in showUI.
        mUserInfo = UserDao.getInstan(SignupClassSuccessActivity.this).getUserByUserId(
                Util.getLoginUid(SignupClassSuccessActivity.this));
        mClassInfo = (ClassInfo) getIntent().getSerializableExtra("mClassInfo");
        mFromType = getIntent().getIntExtra("mFromType", 1);
    }

    private void initUI() {
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mTitle_Text = (TextView) findViewById(R.id.title_text);
        mTitle_Text.setText(R.string.jm_orders_complete_str);
        // Hidden, so leaving this screen goes through onBackPressed or the two navigation texts.
        mBack_View.setVisibility(View.GONE);
        mHomepager_Text = (TextView) findViewById(R.id.homepager_text);
        mTimetable_Text = (TextView) findViewById(R.id.timetable_text);
        mSchoolCover_Img = (ImageView) findViewById(R.id.schoolcover_img);
        mCover_Img = (ImageView) findViewById(R.id.cover_img);
        mSchool_Text = (TextView) findViewById(R.id.school_text);
        mLesson_Text = (TextView) findViewById(R.id.lesson_text);
        mClass_Text = (TextView) findViewById(R.id.class_text);
        mDate_Text = (TextView) findViewById(R.id.date_text);
        mTime_Text = (TextView) findViewById(R.id.time_text);
        mAudition_Text = (TextView) findViewById(R.id.audition_text);
        mActualPrice_Text = (TextView) findViewById(R.id.actualprice_text);
        mOldPrice_Text = (TextView) findViewById(R.id.oldprice_text);
        mName_Text = (TextView) findViewById(R.id.name_text);
        mPhone_Text = (TextView) findViewById(R.id.phone_text);
        mContact_View = (LinearLayout) findViewById(R.id.contact_view);
        mOrder_View = (LinearLayout) findViewById(R.id.order_view);
        mOrderNumber_Text = (TextView) findViewById(R.id.ordernumber_text);
        mPayment_Text = (TextView) findViewById(R.id.payment_text);
        mPayTime_Text = (TextView) findViewById(R.id.paytime_text);
        mPrice_Text = (TextView) findViewById(R.id.price_text);
    }

    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mHomepager_Text.setOnClickListener(this);
        mTimetable_Text.setOnClickListener(this);
        mContact_View.setOnClickListener(this);
    }

    /**
     * The price texts depend on mDemoClass. A demo class shows "免费" in green and its full total
     * struck through. Any other class shows the actual price in red, hides the audition label, and
     * shows the struck total only when mDiscount parses above 0.
     */
    private void showUI() {
        ImageLoader.getInstance().displayImage(mClassInfo.mLessonFaceImg, mCover_Img);
        ImageLoader.getInstance().displayImage(mClassInfo.mRoomFaceimg, mSchoolCover_Img);
        mSchool_Text.setText(mClassInfo.mRoomName);
        mLesson_Text.setText(mClassInfo.mLessonName);
        mClass_Text.setText(mClassInfo.mClassName);
        mDate_Text.setText("开课日期：" + mClassInfo.mStartDate);
        mTime_Text.setText("共" + mClassInfo.mTotalNumber + "课；" + mClassInfo.mClassPeriodName);
        mName_Text.setText(mUserInfo.mName);
        mPhone_Text.setText(mUserInfo.mPhone);
        mPrice_Text.setText("" + mClassInfo.mPayoney);
        if (mFromType == 0) {
            mOrder_View.setVisibility(View.VISIBLE);
            mOrderNumber_Text.setText(mClassInfo.out_trade_no);
            mPayment_Text.setText("支付宝支付");
            mPayTime_Text.setText(mClassInfo.mAddTime);
        } else {
            mOrder_View.setVisibility(View.GONE);
        }
        // The strike-through flag is set on the old-price paint before either branch, so any total
        // written there shows crossed out.
        mOldPrice_Text.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        mOldPrice_Text.getPaint().setAntiAlias(true);// 抗锯齿.
        if (mClassInfo.mDemoClass == 1) {
        	mActualPrice_Text.setText("免费");
        	mPrice_Text.setText(mClassInfo.mActualPrice);
        	mActualPrice_Text.setTextColor(ContextCompat.getColor(SignupClassSuccessActivity.this, R.color.color_tv_dark_green));
            mOldPrice_Text.setText("¥" + mClassInfo.mTotalPrice);
        } else {
            mPrice_Text.setText("" + mClassInfo.mActualPrice);
            mAudition_Text.setVisibility(View.GONE);
            mActualPrice_Text.setText("¥" + mClassInfo.mActualPrice);
            mActualPrice_Text.setTextColor(ContextCompat.getColor(SignupClassSuccessActivity.this, R.color.color_tv_red));
            if (Double.valueOf(mClassInfo.mDiscount) > 0.00) {
                mOldPrice_Text.setText("¥" + mClassInfo.mTotalPrice);
            }
        }
    }

    /**
     * Queries the teacher contact by mLessonId and mRid, passing mTeacherInfo to start. The popup
     * and calls later read that same object.
     */
    private void getTeacherInfo() {
        new QueryTeacherContactInfoThread(mInstance, this, mClassInfo.mLessonId, mClassInfo.mRid, 0, 0)
                .start(mTeacherInfo);
    }

    public void onClick(View v) {
        if (Util.isFastDoubleClick() == false) {
            switch (v.getId()) {
                case R.id.back_view:
                    onBackPressed();
                    break;
                case R.id.homepager_text:
                    GoMainActivity();
                    break;
                case R.id.timetable_text:
                    StudentTimetablesActivity.goStart(mInstance);
                    break;
                case R.id.contact_view:
                    mHandler.sendEmptyMessage(mHandlerType_ShowTeacherInfo);
                    break;
                case R.id.menu_cancel_btn:
                    if (mWindow != null) {
                        mWindow.dismiss();
                    }
                    break;
                case R.id.phone_btn:
                    // Without the CALL_PHONE permission this only requests it with request code 2
                    // and places no call. With the permission it dials mTeacherInfo.mPhone.
                    if (!hasPermission(Manifest.permission.CALL_PHONE)) {
                        requestPermission(2, Manifest.permission.CALL_PHONE);
                    } else {
                        Util.callPhone(mInstance, mTeacherInfo.mPhone);
                    }
                    break;
            }
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP makes Android drop any activities above an existing MainActivity in
     * the task, so returning home does not leave the signup screens stacked.
     */
    private void GoMainActivity() {
        Intent mIntent = new Intent(mInstance, MainActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mIntent);
        Util.openActivity(mInstance);
    }

    /**
     * Left empty; nothing here uses paging values.
     */
    public void twoIntFilter(int pIndex, int pAllPage) {
    
    }

    /**
     * Builds and shows the same teacher popup as showTeacherInfo.
     */
    public void noValueFilter() {
        mWindow = new TeacherInfoPopupWindow(mInstance, this, mTeacherInfo);
        mWindow.show();
    }

    /**
     * Dials the teacher's number with Util.callPhone.
     */
    public void doYourNeedDo() {
        Util.callPhone(mInstance, mTeacherInfo.mPhone);
    }

    /**
     * Places an ACTION_CALL to "tel:" plus the teacher's phone, but only on API 23 or later and
     * only when CALL_PHONE is already granted; in every other case it does nothing.
     */
    public void callPshone() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkPermission = mInstance.checkSelfPermission("android.permission.CALL_PHONE");
            if (checkPermission == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:" + mTeacherInfo.mPhone);
                intent.setData(data);
                startActivity(intent);
            }
        }
    }

    /**
     * Created without a Looper while the activity is being built, so messages are handled on the
     * main thread in the order they were sent.
     */
    private Handler mHandler = new Handler() {

    	public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case mHandlerType_ShowUI:
                    showUI();
                    break;
                case mHandlerType_GetTeacherInfo:
                    getTeacherInfo();
                    break;
                case mHandlerType_ShowTeacherInfo:
                    showTeacherInfo();
                    break;
            }
        };
    };

    /**
     * A new popup is built each time, so it shows whatever mTeacherInfo holds at that moment.
     */
    private void showTeacherInfo() {
        mWindow = new TeacherInfoPopupWindow(mInstance, this, mTeacherInfo);
        mWindow.show();
    }

    /**
     * Going back opens MainActivity first and then closes this screen.
     */
    public void onBackPressed() {
        GoMainActivity();
        Util.closeActivity(this);
    }
}
