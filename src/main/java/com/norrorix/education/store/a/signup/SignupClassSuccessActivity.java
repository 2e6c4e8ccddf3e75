/*
 * Shows the confirmation screen after a class signup, filled from a ClassInfo passed in the
 * launching Intent and from the logged-in user loaded through UserDao. start packs the class and a
 * signup type into the Intent, and getIntentData reads them back. onCreate queues two Handler
 * messages, so bindData fills the views and then requestSignup asks TeacherContactInfoTask for the
 * teacher's contact, passing the shared teacherInfo object. Clicks and the task's onFilterResult
 * callback open a TeacherInfoDialog over that same teacherInfo. The static instance points at this
 * screen from getIntentData until onDestroy.
 */
package com.norrorix.education.store.a.signup;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.a.timetable.TimetablesActivity;
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.bean.TeacherInfo;
import com.norrorix.education.store.bean.UserInfo;
import com.norrorix.education.store.database.UserDao;
import com.norrorix.education.store.thread.teacher.TeacherContactInfoTask;
import com.norrorix.education.store.utils.AppConfig;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.AccountSaveListener;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.view.popup.TeacherInfoDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SignupClassSuccessActivity extends BaseActivity implements View.OnClickListener, FilterListener, AccountSaveListener {

    /**
     * Set in getIntentData and cleared in onDestroy. The methods below pass it as the Context, so
     * it is null outside that window.
     */
    public static SignupClassSuccessActivity instance;
    private RelativeLayout backView;
    private TextView titleText;
    private ImageView coverImg;
    private TextView phoneText;
    private TextView schoolText;
    private TextView classText;
    private TextView dateText;
    private TextView lessonText;
    private TextView timeText;
    private TextView nameText;
    private TextView auditionText;
    private TextView priceText;
    private TextView actualPriceText;
    private TextView oldPriceText;
    private TeacherInfoDialog popup;
    private TextView homepagerText;
    private TextView timetableText;
    private TextView orderNumberText;
    private TextView paymentText;
    private TextView payTimeText;
    /**
     * Message codes dispatched by handler; they only need to differ from one another within this
     * class.
     */
    private final int MSG_BIND_DATA = 1;
    private final int MSG_REQUEST_SIGNUP = 2;
    private final int MSG_SHOW_POPUP = 3;

    /**
     * userInfo and classInfo are replaced in getIntentData. teacherInfo stays the same object and
     * is handed both to the contact task and to each TeacherInfoDialog.
     */
    private UserInfo userInfo = new UserInfo();
    private ClassInfo classInfo = new ClassInfo();
    private TeacherInfo teacherInfo = new TeacherInfo();

    private int fromType = 0;//0:正式报名，其他：体验报名

    private LinearLayout orderView;
    private LinearLayout contactView;
    private LinearLayout phoneView;
    private ImageView schoolCoverImg;



    /**
     * Created on the main thread, so its messages run there and bindData and showPopup can touch
     * views. Codes not listed below are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_BIND_DATA://绑定数据
                    bindData();
                    break;
                case MSG_REQUEST_SIGNUP:
                    requestSignup();
                    break;
                case MSG_SHOW_POPUP://显示商家联系老师的弹出框
                    showPopup();
                    break;
            }
        }
    };

    /**
     * Callers pass 0 for a formal signup and any other value for a trial. The left-in animation is
     * applied right after startActivity.
     */
    public static void start(Context context, ClassInfo classInfo, int fromType) {
        Intent intent = new Intent(context, SignupClassSuccessActivity.class);
        intent.putExtra("mClassInfo", classInfo);
        intent.putExtra("mFromType", fromType);
        context.startActivity(intent);
        StoreUtils.animateLeftIn(context);
    }

    @Override
    protected int layoutView() {
        return R.layout.activity_signup_class_success;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both messages are queued, so they run after onCreate returns. They run in order: data
        // is bound before the teacher contact request goes out.
        handler.sendEmptyMessage(MSG_BIND_DATA);
        handler.sendEmptyMessage(MSG_REQUEST_SIGNUP);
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
    public void getIntentData() {
        instance = this;
        // Loads the stored row for the logged-in uid; bindData reads mName and mPhone from it.
        userInfo = UserDao.getInstance(instance).findUser(StoreUtils.getLoginUid(instance));
        classInfo = (ClassInfo) getIntent().getSerializableExtra("mClassInfo");
        // Defaults to 1 when the extra is absent, which gives the trial layout in bindData.
        fromType = getIntent().getIntExtra("mFromType", 1);
    }

    @Override
    public void initUI() {
        backView = (RelativeLayout) findViewById(R.id.back_view);
        titleText = (TextView) findViewById(R.id.title_text);
        phoneView = (LinearLayout) findViewById(R.id.phone_view);
        titleText.setText(R.string.jm_orders_complete_str);
        // The title-bar back control is hidden; the home and timetable links are the on-screen
        // ways onward.
        backView.setVisibility(View.GONE);

        homepagerText = (TextView) findViewById(R.id.homepager_text);
        timetableText = (TextView) findViewById(R.id.timetable_text);
        schoolCoverImg = (ImageView) findViewById(R.id.schoolcover_img);
        coverImg = (ImageView) findViewById(R.id.cover_img);
        schoolText = (TextView) findViewById(R.id.school_text);
        lessonText = (TextView) findViewById(R.id.lesson_text);
        classText = (TextView) findViewById(R.id.class_text);
        dateText = (TextView) findViewById(R.id.date_text);
        timeText = (TextView) findViewById(R.id.time_text);
        auditionText = (TextView) findViewById(R.id.audition_text);
        actualPriceText = (TextView) findViewById(R.id.actualprice_text);
        oldPriceText = (TextView) findViewById(R.id.oldprice_text);
        nameText = (TextView) findViewById(R.id.name_text);
        phoneText = (TextView) findViewById(R.id.phone_text);
        contactView = (LinearLayout) findViewById(R.id.contact_view);
        orderView = (LinearLayout) findViewById(R.id.order_view);
        orderNumberText = (TextView) findViewById(R.id.ordernumber_text);
        paymentText = (TextView) findViewById(R.id.payment_text);
        payTimeText = (TextView) findViewById(R.id.paytime_text);
        priceText = (TextView) findViewById(R.id.price_text);
    }

    @Override
    public void addEventListener() {
        homepagerText.setOnClickListener(this);
        timetableText.setOnClickListener(this);
        contactView.setOnClickListener(this);
        phoneView.setOnClickListener(this);
    }

    /**
     * 绑定数据
     */
    private void bindData() {
        // Fills the views from classInfo and userInfo. fromType picks the formal or trial block,
        // and mDemoClass picks the price presentation.
        ImageLoader.getInstance().displayImage(classInfo.mLessonFaceImg, coverImg);
        ImageLoader.getInstance().displayImage(classInfo.mRoomFaceimg, schoolCoverImg);
        schoolText.setText(classInfo.mRoomName);//校区
        lessonText.setText(classInfo.mLessonName);//课程
        classText.setText(classInfo.mClassName);//班级
        dateText.setText("开课日期：" + classInfo.mStartDate);
        timeText.setText("共" + classInfo.mTotalNumber + "课；");

        nameText.setText(userInfo.mName);
        phoneText.setText(userInfo.mPhone);
        priceText.setText("" + classInfo.mPayoney);
        View tv_hint = findViewById(R.id.hint_text);
        View phone_view = findViewById(R.id.phone_view);
        View rl_shitingke = findViewById(R.id.rl_shitingke);//试听课
        // Formal signup shows the hint, the call row and the order block with the trade number, a
        // fixed payment label and mAddTime.
        if (fromType == 0) {//正式报名

            tv_hint.setVisibility(View.VISIBLE);
            phone_view.setVisibility(View.VISIBLE);
            rl_shitingke.setVisibility(View.GONE);
            orderView.setVisibility(View.VISIBLE);
            orderNumberText.setText(classInfo.out_trade_no);
            paymentText.setText("支付宝支付");
            payTimeText.setText(classInfo.mAddTime);

        } else {//体验报名
            // Trial signup hides those blocks and shows the trial row instead.
            tv_hint.setVisibility(View.GONE);
            phone_view.setVisibility(View.GONE);
            orderView.setVisibility(View.GONE);
            rl_shitingke.setVisibility(View.VISIBLE);
            TextView tv_lianxilaoshi = (TextView) findViewById(R.id.tv_lianxilaoshi);
            // The contact-teacher listener is attached only in this branch, that is only when
            // fromType is not 0. It queues MSG_SHOW_POPUP rather than opening the dialog directly.
            tv_lianxilaoshi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.sendEmptyMessage(MSG_SHOW_POPUP);
                }
            });

        }
        // The strike-through flag is set on every bind, whether or not old-price text is assigned
        // below.
        oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中间删除线
        oldPriceText.getPaint().setAntiAlias(true);//抗锯齿
        // Demo class: "免费" is shown in green and mTotalPrice becomes the struck-out old price.
        // Otherwise the actual price is shown in red and the audition label is hidden.
        if (classInfo.mDemoClass == 1) {// 0：正常   1:试听课
            actualPriceText.setText("免费");
            priceText.setText(classInfo.mActualPrice);
            actualPriceText.setTextColor(ContextCompat.getColor(SignupClassSuccessActivity.this, R.color.color_tv_dark_green));
            oldPriceText.setText("¥" + classInfo.mTotalPrice);
        } else {
            priceText.setText("" + classInfo.mActualPrice);
            auditionText.setVisibility(View.GONE);//隐藏试听
            actualPriceText.setText("¥" + classInfo.mActualPrice);
            actualPriceText.setTextColor(ContextCompat.getColor(SignupClassSuccessActivity.this, R.color.color_tv_red));
            // mDiscount must parse as a number, or Double.valueOf throws NumberFormatException.
            // For example, "0.5" sets the old price to ¥ plus mTotalPrice, while "0" leaves the
            // text the layout had.
            if (Double.valueOf(classInfo.mDiscount) > 0) {
                oldPriceText.setText("¥" + classInfo.mTotalPrice);
            }
        }
        // This flag overrides both branches: when it is false the old price is hidden even for
        // demo or discounted classes.
        if (AppConfig.showOldPrice) {
            oldPriceText.setVisibility(View.VISIBLE);
        } else {
            oldPriceText.setVisibility(View.GONE);
        }

    }


    /**
     * 获取老师联系方式
     */
    private void requestSignup() {
        // Passes this activity as the listener, along with the lesson id, room id, two zeros and
        // the demo flag. queryContact receives the shared teacherInfo that the dialogs display.
        TeacherContactInfoTask task = new TeacherContactInfoTask(instance, this, classInfo.mLessonId, classInfo.mRid, 0, 0, classInfo.mDemoClass);
        task.queryContact(teacherInfo);
    }

    @Override
    public void onClick(View v) {
        // Drops taps that StoreUtils.isFastDoubleClick reports as coming too soon after the
        // previous one.
        if (StoreUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.phone_view:
                // With CALL_PHONE granted it dials the fixed number. Otherwise it requests the
                // permission with request code 2 and places no call on this tap.
                if (hasPermission(Manifest.permission.CALL_PHONE)) {
                    StoreUtils.callPhone(instance, "13800000000");
                } else {
                    requestPermission(2, Manifest.permission.CALL_PHONE);
                }
                break;
            case R.id.homepager_text://跳转到首页
                MainActivity.getInstance().start(instance, 0, 0);
                break;
            case R.id.timetable_text://跳转到课表界面
                TimetablesActivity.start(instance, classInfo.mRid, classInfo.mLessonId, classInfo.mClassId, 1);
                break;
            case R.id.contact_view:
                handler.sendEmptyMessage(MSG_SHOW_POPUP);
                break;

            case R.id.menu_cancel_btn://取消拨打
                // popup stays null until showPopup or onFilterResult has built a dialog, hence the
                // check.
                if (popup != null) {
                    popup.dismiss();
                }
                break;
            case R.id.phone_btn:
                if (hasPermission(Manifest.permission.CALL_PHONE)) {
                    // Dials teacherInfo.mPhone, the number held in the object shown by the dialog,
                    // under the same permission rule as phone_view.
                    StoreUtils.callPhone(instance, teacherInfo.mPhone);
                } else {
                    requestPermission(2, Manifest.permission.CALL_PHONE);
                }
                break;
        }
    }


    @Override
    public void twoIntFilter(int i, int i1) {

    }

    @Override
    public void onFilterResult() {
        // Opens the teacher dialog straight away rather than through the handler, with the same
        // arguments as showPopup.
        popup = new TeacherInfoDialog(instance, teacherInfo, classInfo.mDemoClass);
        popup.show();
    }

    @Override
    public void doYourNeedDo() {
        // AccountSaveListener callback: dials the teacher number currently held in teacherInfo.
        StoreUtils.callPhone(instance, teacherInfo.mPhone);
    }


    /**
     * 显示联系老师的弹出框
     */
    private void showPopup() {
        // Each call builds a new dialog and overwrites popup, so the cancel branch in onClick
        // reaches only the latest one.
        popup = new TeacherInfoDialog(instance, teacherInfo, classInfo.mDemoClass);
        popup.show();
    }
}
