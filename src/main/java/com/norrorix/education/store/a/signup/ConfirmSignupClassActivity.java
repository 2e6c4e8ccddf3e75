/*
 * Shows a confirmation screen for signing up to a class. The user can pick a start date and a
 * coupon, and the screen works out the amount due and submits either a paid order through Alipay
 * or a free order. The class, lesson and school records arrive as intent extras, and coupons are
 * fetched from the server when the activity is created. Almost every UI step is posted as a
 * message to uiHandler, so it runs on the main thread after the current callback returns. The
 * fields couponIndex, dateIndex, payAmount and totalPay link the steps: bindViews sets payAmount,
 * calculatePrice derives totalPay, and submitOrder and oneIntOneString read the indices and
 * totalPay to build the order.
 */
package com.norrorix.education.store.a.signup;

import com.nostra13.universalimageloader.core.ImageLoader;
import okhttp3.Call;
import okhttp3.Request;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;


import com.alipay.sdk.app.PayTask;
import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.a.user.WebUrlActivity;
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.bean.CouponInfo;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.bean.SchoolInfo;
import com.norrorix.education.store.bean.UserInfo;
import com.norrorix.education.store.database.UserDao;
import com.norrorix.education.store.thread.order.ClassOrderTask;
import com.norrorix.education.store.thread.order.AlipayOrderTask;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.filter.CatalogCallback;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.parser.JsonParser;
import com.norrorix.education.store.utils.pay.PayResult;
import com.norrorix.education.store.view.popup.ChooseCouponPopupWindow;
import com.norrorix.education.store.view.popup.ChooseStartDatePopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every tappable view, and through its two callback interfaces
 * receives order results in oneIntOneString and popup selections in twoIntFilter.
 */
public class ConfirmSignupClassActivity extends BaseActivity implements View.OnClickListener, CatalogCallback, FilterListener {
    /**
     * Static reference to the live activity, set in getIntentData and cleared in onDestroy. The
     * coupon request and most helper calls use it as their Context, so it must be set before
     * loadCoupons runs.
     */
    @SuppressLint("StaticFieldLeak")
    public static ConfirmSignupClassActivity instance;
    private ChooseStartDatePopupWindow datePopup;
    private ChooseCouponPopupWindow couponPopup;
    /**
     * Holds three groups of values: message codes for uiHandler, selector types handed to the
     * popups and returned through twoIntFilter, and order types handed to the order tasks and
     * returned through oneIntOneString. TYPE_* and PAY_* reuse the values 0 and 1, which works
     * only because each group is compared in a different callback.
     */
    private final int TYPE_COUPON = 0, TYPE_DATE = 1, PAY_ALIPAY = 0, PAY_FREE = 1, MSG_LOAD_USER = 0, MSG_BIND_VIEWS = 1, MSG_COUPONS_LOADED = 2, MSG_SHOW_COUPONS = 3, MSG_CALCULATE_PRICE = 4, MSG_SUBMIT_ORDER = 5, MSG_OPEN_SUCCESS = 6, MSG_SHOW_DATES = 7, MSG_REFRESH_START_TIME = 8;
    private RelativeLayout mainLayout, backLayout;
    private TextView titleText, nameText, phoneText, schoolNameText, lessonTitleText, classNameText, signupText, priceText, messageText,
            auditionText, couponText, startTimeText, oldPriceText, actualPriceText;
    private LinearLayout noteLayout, hintLayout, couponLayout, dateLayout, refactorLayout;
    /**
     * Index 0 is treated as no coupon by calculatePrice, submitOrder and oneIntOneString, so
     * selectable coupons start at index 1.
     */
    private ArrayList<CouponInfo> couponList = new ArrayList<>();
    /**
     * Holds the start dates split from the class record, and dateIndex picks one of them, 0 by
     * default.
     */
    private ArrayList<String> startDates = new ArrayList<>();
    private ClassInfo classInfo = new ClassInfo();
    private LessonInfo lessonInfo = new LessonInfo();
    private SchoolInfo schoolInfo = new SchoolInfo();
    private ImageView coverImage, closeImage, headImage;
    private UserInfo userInfo = new UserInfo();
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOAD_USER:
                    loadUserInfo();
                    break;
                case MSG_BIND_VIEWS:
                    bindViews();
                    break;
                case MSG_COUPONS_LOADED:
                    refreshCouponText();
                    break;
                case MSG_SHOW_COUPONS:
                    showCouponDialog();
                    break;
                case MSG_CALCULATE_PRICE:
                    calculatePrice();
                    break;
                case MSG_SUBMIT_ORDER:
                    submitOrder();
                    break;
                case MSG_OPEN_SUCCESS:
                    openSuccessPage(msg.arg1);
                    break;
                case MSG_SHOW_DATES:
                    showDateDialog();
                    break;
                case MSG_REFRESH_START_TIME:
                    refreshStartTime();
                    break;
            }
        }
    };
    /**
     * payAmount is the class price before coupons and is set by bindViews. totalPay is the amount
     * due after the coupon, floored at zero by calculatePrice, and it decides between the paid and
     * free order paths.
     */
    private double totalPay = 0, payAmount;
    private int couponIndex = 0, dateIndex = 0;

    @Override
    protected int layoutView() {
        return R.layout.activity_confirm_signup_class;
    }

    /**
     * Passes the three records as serializable extras under the keys that getIntentData reads
     * back.
     */
    public static void start2(Context context, ClassInfo classInfo, LessonInfo lessonInfo, SchoolInfo schoolInfo) {
        Intent intent = new Intent(context, ConfirmSignupClassActivity.class);
        intent.putExtra("mClassInfo", classInfo);
        intent.putExtra("mLessonInfo", lessonInfo);
        intent.putExtra("mSchoolInfo", schoolInfo);
        context.startActivity(intent);
        StoreUtils.animateLeftIn(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads instance, schoolInfo, lessonInfo and classInfo, so it depends on getIntentData
        // having filled them already.
        loadCoupons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the user on every resume, so name and phone reflect changes made on another
        // screen.
        uiHandler.sendEmptyMessage(MSG_LOAD_USER);
    }

    @Override
    public void getIntentData() {
        instance = this;
        classInfo = (ClassInfo) getIntent().getSerializableExtra("mClassInfo");
        schoolInfo = (SchoolInfo) getIntent().getSerializableExtra("mSchoolInfo");
        lessonInfo = (LessonInfo) getIntent().getSerializableExtra("mLessonInfo");
        // The display string holds dates joined by "、". For example "a、b" yields two entries, and
        // dateIndex 0 selects "a".
        String[] dates = classInfo.mStartDateShow.split("、");
        for (int i = 0; i < dates.length; i++) {
            startDates.add(dates[i]);
        }
    }

    @Override
    public void initUI() {
        mainLayout = (RelativeLayout) findViewById(R.id.main);
        backLayout = (RelativeLayout) findViewById(R.id.back_view);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.jm_confirm_the_lesson_registration_str);
        nameText = (TextView) findViewById(R.id.name_text);
        phoneText = (TextView) findViewById(R.id.phone_text);
        schoolNameText = (TextView) findViewById(R.id.school_name);
        schoolNameText.setText(schoolInfo.mSchoolName);
        classNameText = (TextView) findViewById(R.id.classname_text);
        lessonTitleText = (TextView) findViewById(R.id.lessontitle_text);
        classNameText.setText(classInfo.mClassName);
        lessonTitleText.setText(lessonInfo.mLessonName);
        coverImage = (ImageView) findViewById(R.id.cover_img);
        headImage = (ImageView) findViewById(R.id.head_img);
        closeImage = (ImageView) findViewById(R.id.close_img);
        hintLayout = (LinearLayout) findViewById(R.id.hint_view);
        signupText = (TextView) findViewById(R.id.signup_text);
        noteLayout = (LinearLayout) findViewById(R.id.note_view);
        auditionText = (TextView) findViewById(R.id.audition_text);
        priceText = (TextView) findViewById(R.id.price_text);
        messageText = (TextView) findViewById(R.id.message_text);
        actualPriceText = (TextView) findViewById(R.id.actualprice_text);
        oldPriceText = (TextView) findViewById(R.id.oldprice_text);
        couponLayout = (LinearLayout) findViewById(R.id.coupon_view);
        couponText = (TextView) findViewById(R.id.coupon_text);
        startTimeText = (TextView) findViewById(R.id.starttime_text);
        dateLayout = (LinearLayout) findViewById(R.id.date_view);
        refactorLayout = (LinearLayout) findViewById(R.id.refactor_view);
        // Binding is posted rather than called, so it runs after initUI returns and every view
        // field above is assigned.
        uiHandler.sendEmptyMessage(MSG_BIND_VIEWS);
    }

    @Override
    public void addEventListener() {
        backLayout.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        signupText.setOnClickListener(this);
        noteLayout.setOnClickListener(this);
        refactorLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
    }

    private void loadUserInfo() {
        // Looks up the logged-in user by uid in the local database. The result is dereferenced
        // without a check, so a null here would throw.
        userInfo = UserDao.getInstance(instance).findUser(StoreUtils.getLoginUid(instance));
        nameText.setText("我的姓名： " + userInfo.mName);
        phoneText.setText("手机号： " + userInfo.mPhone);
    }

    private void refreshCouponText() {
        // Shows the coupon count without the index-0 entry, which stands for no coupon. A list of
        // 3 entries reads as 2 usable coupons, and an empty list shows the no-coupon text in
        // black.
        couponText.setText(couponList.size() > 0 ? "有" + (couponList.size() - 1) + "张优惠券可用" : "无优惠券可用");
        couponText.setTextColor(ContextCompat.getColor(instance, couponList.size() > 0 ? R.color.color_tv_blue : R.color.color_tv_black));
    }

    private void bindViews() {
        ImageLoader.getInstance().displayImage(lessonInfo.mFaceImgPath, coverImage);
        ImageLoader.getInstance().displayImage(schoolInfo.mSchoolHeadPath, headImage);
        // Strikes through the original price so it reads as crossed out beside the actual price.
        oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        oldPriceText.getPaint().setAntiAlias(true);
        startTimeText.setText(startDates.get(dateIndex) + "  " + classInfo.mStartTime);
        messageText.setText("共" + classInfo.mTotalNumber + "课");
        // Setting payAmount to 0 makes totalPay 0, so submitOrder takes the free-order path for a
        // demo class whatever coupon is chosen.
        if (classInfo.mDemoClass == 1) { // 免费课
            payAmount = 0;
            actualPriceText.setText("免费");
            priceText.setText(classInfo.mActualPrice);
            actualPriceText.setTextColor(ContextCompat.getColor(this, R.color.color_tv_dark_green));
            oldPriceText.setText("¥" + classInfo.mTotalPrice);
        } else {
            priceText.setText("" + classInfo.mActualPrice);
            auditionText.setVisibility(View.GONE);
            actualPriceText.setText("¥" + classInfo.mActualPrice);
            actualPriceText.setTextColor(ContextCompat.getColor(this, R.color.color_tv_red));
            // Parses the price string. A value that is not a number throws NumberFormatException
            // here.
            payAmount = Double.valueOf(classInfo.mActualPrice);
            if (Double.valueOf(classInfo.mDiscount) > 0) { // 有折扣时显示原价
                oldPriceText.setText("¥" + classInfo.mTotalPrice);
            }
        }
        // Recomputes totalPay now that payAmount is known, and refreshes the coupon label as well.
        uiHandler.sendEmptyMessage(MSG_CALCULATE_PRICE);
    }

    private void showCouponDialog() {
        // Does nothing when no coupons have loaded.
        if (couponList.size() > 0) {
            // Opens at the current couponIndex, and the choice comes back through twoIntFilter
            // with TYPE_COUPON.
            couponPopup = new ChooseCouponPopupWindow(instance, this, TYPE_COUPON, couponIndex, couponList);
            couponPopup.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
        }
    }

    private void showDateDialog() {
        // Opens at the current dateIndex, and the choice comes back through twoIntFilter with
        // TYPE_DATE.
        datePopup = new ChooseStartDatePopupWindow(instance, this, TYPE_DATE, dateIndex, startDates);
        datePopup.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Derives totalPay as payAmount minus the chosen coupon's mDiscountMoney, floored at zero. A
     * price of 100 with a 30 coupon gives 70. A 120 coupon gives -20, which is clamped to 0 and
     * turns the order into a free one.
     */
    private void calculatePrice() {
        if (couponIndex == 0) {
            totalPay = payAmount;
            couponText.setText(couponList.size() > 0 ? "有" + (couponList.size() - 1) + "张优惠券可用" : "无优惠券可用");
            couponText.setTextColor(ContextCompat.getColor(instance, couponList.size() > 0 ? R.color.color_tv_blue : R.color.color_tv_black));
        } else {
            totalPay = payAmount - couponList.get(couponIndex).mDiscountMoney;
            couponText.setText("已选择" + couponList.get(couponIndex).mDiscountMoney + "元优惠券");
        }
        totalPay = totalPay > 0 ? totalPay : 0;
        priceText.setText("" + totalPay);
    }

    private void refreshStartTime() {
        startTimeText.setText(startDates.get(dateIndex) + "  " + classInfo.mStartTime);
    }

    private void submitOrder() {
        // Stops without submitting when the network check fails.
        if (!Util.networkStatusOK(instance)) {
            return;
        }
        // A positive amount creates an Alipay order and zero creates a free order. Both pass the
        // chosen coupon's id, or an empty string when index 0 is selected, plus the selected start
        // date.
        if (totalPay > 0) { //生成支付宝支付订单
            new AlipayOrderTask(instance, this, PAY_ALIPAY, classInfo, String.valueOf(lessonInfo.mLessonId), couponIndex > 0 ? couponList.get(couponIndex).mDiscountCodeId : "", startDates.get(dateIndex), "").submit();
        } else { //生成免费订单
            new ClassOrderTask(instance, this, PAY_FREE, classInfo, String.valueOf(lessonInfo.mLessonId), couponIndex > 0 ? couponList.get(couponIndex).mDiscountCodeId : "", startDates.get(dateIndex), "").submit();
        }
    }

    private void loadCoupons() {
        // Queries discount codes for this order, sending the school, lesson and class ids with the
        // request.
        HashMap<String, String> param = StoreUtils.buildBaseParams(instance);
        param.put("pagesize", String.valueOf(10));
        param.put("c", "DiscountCode");
        param.put("a", "QueryOrderClassDiscountCodes");
        param.put("count", "1");
        param.put("rid", schoolInfo.mSchoolId);
        param.put("lessonid", "" + lessonInfo.mLessonId);
        param.put("classid", "" + classInfo.mClassId);
        param.put("flag", "1");
        HttpClient.post().url("http://school.example:8081/indexapp.php").params(param).build().execute(new HttpCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onBefore(Request request) {
            }

            @Override
            public void onAfter() {
            }

            @Override
            public void onError(Call call, Exception e) {
                // Skips the toast once the activity has been destroyed or is finishing.
                if (instance != null && !instance.isFinishing()) {
                    StoreUtils.showToast(instance, e.toString());
                }
            }

            public void handleResponse(String responseString) {
                try {
                    // The response can arrive after the screen was closed, and returning early
                    // avoids touching views that no longer exist.
                    if (instance == null || instance.isFinishing()) {
                        return;
                    }
                    JSONObject response = new JSONObject(responseString);
                    // Only a response with success true and code 200 fills couponList. Any other
                    // answer leaves the list and the label as they were.
                    if (response.getBoolean("success")) {
                        if (response.getInt("code") == 200) {
                            JSONArray list = response.getJSONArray("list");
                            // Appends into couponList, the same list the label and the price read,
                            // then refreshes the label on the main thread.
                            JsonParser.getInstance().parseCoupons(instance, list, couponList, 1);
                            uiHandler.sendEmptyMessage(MSG_COUPONS_LOADED);
                        }
                    }
                } catch (JSONException e) {
                    StoreUtils.showToast(instance, e.toString());
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Ignores the tap entirely when isFastDoubleClick returns true.
        if (StoreUtils.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.close_img:
                // Only hides the hint for this screen instance, and nothing is stored.
                hintLayout.setVisibility(View.GONE);
                break;
            case R.id.date_view:
                uiHandler.sendEmptyMessage(MSG_SHOW_DATES);
                break;
            case R.id.coupon_view:
                uiHandler.sendEmptyMessage(MSG_SHOW_COUPONS);
                break;
            case R.id.note_view:
                WebUrlActivity.start(instance, R.string.jm_notes_to_buy_str, "http://school.example:8081/indexapp.php?c=Room&a=OrderMessage");
                break;
            case R.id.signup_text:
                uiHandler.sendEmptyMessage(MSG_SUBMIT_ORDER);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves with the right-side transition instead of the default back behaviour.
        StoreUtils.finishWithRightTransition(this);
    }

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread. The result map goes
     * back to the main thread through payResultHandler.
     */
    private void requestPayOrder(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(ConfirmSignupClassActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                // payResultHandler never reads what and only uses msg.obj, so this value routes
                // nothing.
                msg.what = 4;
                msg.obj = result;
                payResultHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void oneIntOneString(int type, String content) {
        // Copies school and lesson details into classInfo so the success page receives a single
        // record. Integer.valueOf throws if mSchoolId is not numeric.
        classInfo.mRid = Integer.valueOf(schoolInfo.mSchoolId);
        classInfo.mRoomFaceimg = schoolInfo.mSchoolHeadPath;
        classInfo.mRoomName = schoolInfo.mSchoolName;

        classInfo.mLessonId = lessonInfo.mLessonId;
        classInfo.mLessonFaceImg = lessonInfo.mFaceImgPath;
        classInfo.mLessonName = lessonInfo.mLessonName;

        // type matches the PAY_ALIPAY or PAY_FREE value handed to the order task in submitOrder.
        // content is used as the Alipay order string only on the paid path.
        if (type == PAY_ALIPAY) { //收费课，调用支付宝支付
            classInfo.mDiscount = String.valueOf(couponIndex > 0 ? couponList.get(couponIndex).mDiscountMoney : 0);
            // The cast drops the fraction, so 70.5 becomes 70.
            classInfo.mPayoney = (long) totalPay;
            requestPayOrder(content);
        } else if (type == PAY_FREE) { //免费课，直接进入报名成功页
            // totalPay is 0 whenever submitOrder chose the free task, so mDiscount here is "0.0".
            classInfo.mDiscount = String.valueOf(totalPay);
            classInfo.mPayoney = 0;
            Message msgResult = new Message();
            // arg1 1 marks the free path, and the paid path sends 0 to the same success page.
            msgResult.arg1 = 1;
            msgResult.what = MSG_OPEN_SUCCESS;
            uiHandler.sendMessage(msgResult);
        }
    }

    @Override
    public void twoIntFilter(int type, int filter) {
        // type is the selector id given to the popup, so the same filter index updates either
        // couponIndex or dateIndex.
        if (type == TYPE_COUPON) {
            couponIndex = filter;
            uiHandler.sendEmptyMessage(MSG_CALCULATE_PRICE);
        } else if (type == TYPE_DATE) {
            dateIndex = filter;
            uiHandler.sendEmptyMessage(MSG_REFRESH_START_TIME);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler payResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            PayResult result = new PayResult((Map<String, String>) msg.obj);
            String resultStatus = result.getResultStatus();
            switch (resultStatus) {
                case "9000": {
                    try {
                        // Reads the trade number from the result JSON. If the response object is
                        // missing, rqb is null and the exception is caught, leaving out_trade_no
                        // empty without blocking the success page.
                        JSONObject object = new JSONObject(result.getResult());
                        JSONObject rqb = object.optJSONObject("alipay_trade_app_pay_response");
                        String out_trade_no = rqb.optString("trade_no");
                        classInfo.out_trade_no = out_trade_no;
                    } catch (Exception ex) {
                        classInfo.out_trade_no = "";
                    }
                    StoreUtils.showToast(ConfirmSignupClassActivity.this, "支付成功");
                    Message msgResult = new Message();
                    msgResult.arg1 = 0;
                    msgResult.what = MSG_OPEN_SUCCESS;
                    uiHandler.sendMessage(msgResult);
                    break;
                }
                case "8000":
                    StoreUtils.showToast(ConfirmSignupClassActivity.this, "正在处理中");
                    break;
                case "4000":
                    StoreUtils.showToast(ConfirmSignupClassActivity.this, "订单支付失败");
                    break;
                case "5000":
                    StoreUtils.showToast(ConfirmSignupClassActivity.this, "重复请求");
                    break;
                case "6001":
                    StoreUtils.showToast(ConfirmSignupClassActivity.this, "已取消支付");
                    break;
                case "6002":
                    StoreUtils.showToast(ConfirmSignupClassActivity.this, "网络连接出错");
                    break;
                case "6004":
                    StoreUtils.showToast(ConfirmSignupClassActivity.this, "正在处理中");
                    break;
                default:
                    StoreUtils.showToast(ConfirmSignupClassActivity.this, "支付失败");
                    break;
            }
        }
    };

    /**
     * type is 0 after a paid order and 1 after a free one, and is passed straight to the success
     * page.
     */
    private void openSuccessPage(int type) {
        SignupClassSuccessActivity.start(instance, classInfo, type);
    }
}
