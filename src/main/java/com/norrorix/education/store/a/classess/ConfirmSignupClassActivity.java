/*
 * Lets a signed-in user confirm sign-up for one class of a lesson at a school, pick a start date
 * and an optional coupon, and then pay or enroll for free. The class, lesson and school arrive as
 * serializable intent extras. A coupon list is fetched over HTTP, and all UI updates go through
 * mHandler as numbered messages. The coupon and date popups report choices back through
 * twoIntFilter. The pay and free-enroll threads report back through oneIntOneString. The final
 * price, with index 0 of the coupon list meaning no coupon, decides whether buyClass takes the
 * paid Alipay path or the free path.
 */
package com.norrorix.education.store.a.classess;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.norrorix.education.store.R;
import com.norrorix.education.store.a.user.UserChangePhoneNumberActivity;
import com.norrorix.education.store.a.user.WebUrlActivity;
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.bean.CouponInfo;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.bean.SchoolInfo;
import com.norrorix.education.store.bean.UserInfo;
import com.norrorix.education.store.db.UserDao;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.pay.PayResult;
import com.norrorix.education.store.utils.filter.CatalogCallback;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.json.JsonDataUtil;
import com.norrorix.education.store.utils.okhttp.OkHttpUtils;
import com.norrorix.education.store.utils.okhttp.callback.StringCallback;
import com.norrorix.education.store.utils.thread.pay.AlipayThread;
import com.norrorix.education.store.utils.thread.pay.PayFreeClassThread;
import com.norrorix.education.store.view.popup.ChooseCouponPopupWindow;
import com.norrorix.education.store.view.popup.ChooseStartDatePopupWindow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Des 确认报班Activity
 * */
public class ConfirmSignupClassActivity extends FragmentActivity implements View.OnClickListener,
        CatalogCallback, FilterListener {
    /**
     * Static reference to the running instance, set in getIntentData before any UI code runs; most
     * helpers pass it as their Context, and the network callbacks check it for null or finishing
     * before touching the UI.
     */
    public static ConfirmSignupClassActivity mInstance;
    private RelativeLayout mBack_View;
    private TextView mTitle_Text;
    private TextView mName_Text;
    private TextView mPhone_Text;
    private TextView mSchool_Name;
    private TextView mClassTitle_Text;
    private TextView mLessonTitle_Text;
    private ImageView mCover_Img;
    private ImageView mHead_Img;
    private ImageView mClose_Img;
    private TextView mSignUp_Text;
    private LinearLayout mNote_View;
    private TextView mPrice_Text;
    private TextView mActualPrice_text;
    private TextView mMessage_Text;
    private TextView mAudition_Text;
    // 原价格TextView
    private TextView mOldPrice_Text;
    //优惠券View
    private LinearLayout mCoupon_View;
    //优惠券文本
    private TextView mCoupon_Text;
    //开课日期文本
    private TextView mStartTime_Text;
    //开课日期View
    private LinearLayout mDate_View;
    //重新认证View
    private LinearLayout mRefactor_View;
    //确认提示信息View
    private LinearLayout mHint_View;

    // 整个布局
    private RelativeLayout mMain;

    /**
     * Each popup is built fresh every time it is shown, so it always opens at the current
     * mCouponIndex or mDateIndex.
     */
    private ChooseCouponPopupWindow mCouponWindow;
    private ChooseStartDatePopupWindow mDateWindow;

    /**
     * Filled by getDatas through JsonDataUtil; showPriceView and buyClass treat index 0 as the
     * no-coupon choice, and real coupons start at index 1.
     */
    private ArrayList<CouponInfo> mCouponInfos=new ArrayList<CouponInfo>();
    /**
     * Start dates split from mClassInfo.mStartDateShow; mDateIndex indexes into it, and the chosen
     * entry is sent with the order.
     */
    private ArrayList<String> mDates=new ArrayList<String>();

    // 课程信息
    private ClassInfo mClassInfo=new ClassInfo();
    /**
     * These defaults are replaced by the intent extras in getIntentData, so a missing extra leaves
     * the field null rather than empty.
     */
    private LessonInfo mLessonInfo=new LessonInfo();
    private SchoolInfo mSchoolInfo=new SchoolInfo();
    /**
     * Reloaded from UserDao on every onResume, so a phone number changed in another screen is seen
     * by buyClass when the user returns.
     */
    private UserInfo mUserInfo = new UserInfo();

    //课程原价
    private double mClassPrice;

    //课程实际价格(也就是课程价格减去优惠卷金额)
    private double mActuallyPrice=0;

    //优惠券Index
    private int mCouponIndex = 0;
    //日期Index
    private int mDateIndex = 0;

    /**
     * Entry point for other screens; the extra keys must match those read in getIntentData.
     */
    public static void goStart(Context context, ClassInfo classInfo,LessonInfo lessonInfo,SchoolInfo schoolInfo) {
        Intent intent = new Intent(context, ConfirmSignupClassActivity.class);
        intent.putExtra("mClassInfo", classInfo);
        intent.putExtra("mLessonInfo",lessonInfo);
        intent.putExtra("mSchoolInfo",schoolInfo);
        context.startActivity(intent);
        Util.openActivity(context);
    }

    public static ConfirmSignupClassActivity getmInstance() {
        return mInstance;
    }

    /**
     * Window-type tags passed to the popups and compared in twoIntFilter to tell which choice came
     * back.
     */
    private final int mWindowType_Coupon = 0;
    private final int mWindowType_Date = 1;

    /**
     * Pay-type tags handed to the pay threads in buyClass and compared in oneIntOneString to
     * choose between Alipay and the success screen.
     */
    private final int mPayType_Pay = 0;
    private final int mPayType_Free = 1;

    /**
     * Order matters: extras must be read before initUI fills views from them, and listeners and
     * the coupon request come after the views exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_signup_class);
        getIntentData();
        this.initUI();
        this.addEventListener();
        this.getDatas();
    }

    /**
     * Posts a refresh instead of calling showUserUI directly, so it runs after the class message
     * queued in initUI.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mHandler.sendEmptyMessage(mHandlerType_RefreshMsg);
    }

    // 获取传递过来的数据
    private void getIntentData() {
        // Set first because initUI and the handlers rely on mInstance as their Context.
        mInstance = this;
        mClassInfo=(ClassInfo) getIntent().getSerializableExtra("mClassInfo");
        mSchoolInfo=(SchoolInfo)getIntent().getSerializableExtra("mSchoolInfo");
        mLessonInfo=(LessonInfo)getIntent().getSerializableExtra("mLessonInfo");
        // Dates are joined by the "、" mark; a value of A、B yields two entries, A at index 0 and B
        // at index 1.
        String[] dateArray=mClassInfo.mStartDateShow.split("、");
        for (int index=0;index<dateArray.length;index++){
            mDates.add(dateArray[index]);
        }
    }

    // 初始化UI
    private void initUI() {
        mMain=(RelativeLayout)findViewById(R.id.main);

        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mTitle_Text = (TextView) findViewById(R.id.title_text);
        mTitle_Text.setText(R.string.jm_confirm_the_lesson_registration_str);

        mName_Text = (TextView) findViewById(R.id.name_text);
        mPhone_Text = (TextView) findViewById(R.id.phone_text);
        mSchool_Name=(TextView)findViewById(R.id.school_name);
        mSchool_Name.setText(mSchoolInfo.mSchoolName);

        mClassTitle_Text = (TextView) findViewById(R.id.classname_text);
        mLessonTitle_Text = (TextView) findViewById(R.id.lessontitle_text);
        mClassTitle_Text.setText(mClassInfo.mClassName);
        mLessonTitle_Text.setText(mLessonInfo.mLessonName);

        mCover_Img = (ImageView) findViewById(R.id.cover_img);
        mHead_Img = (ImageView) findViewById(R.id.head_img);

        mClose_Img = (ImageView) findViewById(R.id.close_img);
        mHint_View=(LinearLayout)findViewById(R.id.hint_view);

        mSignUp_Text = (TextView) findViewById(R.id.signup_text);
        mNote_View = (LinearLayout) findViewById(R.id.note_view);

        //价格
        mAudition_Text = (TextView) findViewById(R.id.audition_text);
        mPrice_Text = (TextView) findViewById(R.id.price_text);

        mMessage_Text = (TextView) findViewById(R.id.message_text);
        mActualPrice_text = (TextView) findViewById(R.id.actualprice_text);
        mOldPrice_Text = (TextView) findViewById(R.id.oldprice_text);

        mCoupon_View=(LinearLayout)findViewById(R.id.coupon_view);
        mCoupon_Text=(TextView)findViewById(R.id.coupon_text);
        mStartTime_Text=(TextView)findViewById(R.id.starttime_text);
        mDate_View=(LinearLayout)findViewById(R.id.date_view);
        mRefactor_View=(LinearLayout)findViewById(R.id.refactor_view);

        // Queued rather than called directly, so showClassUI runs from the main looper after
        // onCreate returns.
        mHandler.sendEmptyMessage(mHandlerType_SetClassMsg);
    }

    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mClose_Img.setOnClickListener(this);
        mDate_View.setOnClickListener(this);
        mSignUp_Text.setOnClickListener(this);
        mNote_View.setOnClickListener(this);
        mRefactor_View.setOnClickListener(this);
        mCoupon_View.setOnClickListener(this);
    }

    // 设置UI
    private void showUserUI() {
        // Reads the logged-in user's record from the local database; buyClass later checks its
        // phone number.
        mUserInfo=UserDao.getInstan(mInstance).getUserByUserId(Util.getLoginUid(mInstance));
        mName_Text.setText("我的姓名： " + mUserInfo.mName);
        mPhone_Text.setText("手机号： " + mUserInfo.mPhone);
    }

    // 设置优惠券UI
    private void showCouponUI(){
        // The count leaves out the no-coupon entry at index 0, so a list of four entries shows
        // three usable coupons.
        mCoupon_Text.setText(mCouponInfos.size()>0?"有" + (mCouponInfos.size()-1) + "张优惠券可用":"无优惠券可用");
        mCoupon_Text.setTextColor(ContextCompat.getColor(mInstance , mCouponInfos.size()>0?R.color.color_tv_blue:R.color.color_tv_black));
    }

    // 设置UI
    private void showClassUI() {
        // 设置课程封面图
        ImageLoader.getInstance().displayImage(mLessonInfo.mFaceImgPath,
                mCover_Img);
        // 设置教室头像
        ImageLoader.getInstance().displayImage(mSchoolInfo.mSchoolHeadPath, mHead_Img);
        // 设置中划线
        mOldPrice_Text.getPaint().setFlags(
                Paint.STRIKE_THRU_TEXT_FLAG);
        mOldPrice_Text.getPaint().setAntiAlias(true);

        // The starting label is the date at mDateIndex (0 at first) followed by the class start
        // time.
        mStartTime_Text.setText(mDates.get(mDateIndex)+"  "+mClassInfo.mStartTime);

        mMessage_Text.setText("共" + mClassInfo.mTotalNumber + "课");

        // For a demo class the base price is 0, so showPriceView yields 0 and buyClass takes the
        // free path whatever coupon is chosen.
        if (mClassInfo.mDemoClass == 1) {
            mClassPrice = 0;
            // 试听
            mActualPrice_text.setText("免费");
            mPrice_Text.setText(mClassInfo.mActualPrice);
            // 设置价格颜色
            mActualPrice_text.setTextColor(ContextCompat.getColor(this, R.color.color_tv_dark_green));
            mOldPrice_Text.setText("¥" + mClassInfo.mTotalPrice);
        } else {
            mPrice_Text.setText(""+mClassInfo.mActualPrice);
            mAudition_Text.setVisibility(View.GONE);
            // 显示价格
            mActualPrice_text.setText("¥" + mClassInfo.mActualPrice);
            // 设置价格颜色
            mActualPrice_text.setTextColor(ContextCompat.getColor(this, R.color.color_tv_red));
            // This parse is the base price that showPriceView lowers by the chosen coupon.
            mClassPrice=Double.valueOf(mClassInfo.mActualPrice);
            // 如果打了折扣，显示原价
            if (Double.valueOf(mClassInfo.mDiscount) > 0) {
                // With no discount the struck-through original price is left as the layout sets
                // it.
                mOldPrice_Text.setText("¥" + mClassInfo.mTotalPrice);
            }
        }
        // Queues the first price computation, so mActuallyPrice is set before the user can tap
        // sign-up.
        mHandler.sendEmptyMessage(mHandlerType_PriceView);
    }

    //显示优惠券PopupWindow
    private void showCouponWindow(){
        // An empty list means the coupon request has not returned or failed, so no popup opens.
        if(mCouponInfos.size()<=0){
            return;
        }
        // The popup reports the picked index back through twoIntFilter with mWindowType_Coupon.
        mCouponWindow=new ChooseCouponPopupWindow(mInstance,this,mWindowType_Coupon,mCouponIndex,mCouponInfos);
        mCouponWindow.showAtLocation(mMain,Gravity.BOTTOM,0,0);
    }

    //显示日期PopupWindow
    private void showDateWindow(){
        // The popup reports the picked index back through twoIntFilter with mWindowType_Date.
        mDateWindow=new ChooseStartDatePopupWindow(mInstance,this,mWindowType_Date,mDateIndex,mDates);
        mDateWindow.showAtLocation(mMain, Gravity.BOTTOM,0,0);
    }

    //显示价格
    private void showPriceView() {
        // Index 0 means no coupon, so the price is the base price and the coupon label shows the
        // available count again.
        if(mCouponIndex==0){
            mActuallyPrice=mClassPrice;
            mCoupon_Text.setText(mCouponInfos.size() > 0 ? "有" + (mCouponInfos.size() - 1) + "张优惠券可用" : "无优惠券可用");
            mCoupon_Text.setTextColor(ContextCompat.getColor(mInstance, mCouponInfos.size() > 0 ? R.color.color_tv_blue : R.color.color_tv_black));
        }else{
            // The coupon amount is subtracted from the base price; for example, a base of 100
            // minus a coupon of 30 gives 70.
            mActuallyPrice=mClassPrice-mCouponInfos.get(mCouponIndex).mDiscountMoney;
            mCoupon_Text.setText("已选择"+mCouponInfos.get(mCouponIndex).mDiscountMoney+"元优惠券");
        }
        // Clamped at zero: a base of 20 with a 30 coupon gives -10, which becomes 0 and sends
        // buyClass down the free path.
        mActuallyPrice=mActuallyPrice>0?mActuallyPrice:0;
        mPrice_Text.setText(mActuallyPrice+"");
    }

    //显示日期View
    private void showDateView(){
        mStartTime_Text.setText(mDates.get(mDateIndex)+"  "+mClassInfo.mStartTime);
    }

    //报名课程
    private void buyClass(){
        // Returns early when the user is not logged in.
        if(!Util.isLoginAndLogin(mInstance)){
            return;
        }
        // Paying needs a valid phone number, so a bad or missing one opens the phone-change
        // screen; onResume then reloads the user on return.
        if(!Util.isMobileNO(mUserInfo.mPhone)){
            //若手机号码无效，开启【修改手机号码】Activity
            UserChangePhoneNumberActivity.goStart(mInstance,1);
            return;
        }
        // Only a price above zero goes through Alipay; the coupon id is sent only when a real
        // coupon at index 1 or higher is chosen, otherwise an empty string.
        if(mActuallyPrice>0){
            new AlipayThread(mInstance,this,mPayType_Pay,mClassInfo,String.valueOf(mLessonInfo.mLessonId),mCouponIndex>0?mCouponInfos.get(mCouponIndex).mDiscountCodeId:"",mDates.get(mDateIndex)).start();
        }else{
            // Same arguments as the paid thread, tagged mPayType_Free so oneIntOneString opens the
            // success screen instead of the payment SDK.
            new PayFreeClassThread(mInstance,this,mPayType_Free,mClassInfo,String.valueOf(mLessonInfo.mLessonId),mCouponIndex>0?mCouponInfos.get(mCouponIndex).mDiscountCodeId:"",mDates.get(mDateIndex)).start();
        }
    }

    //获取数据
    private void getDatas(){
        // Builds the coupon query for this school, lesson and class on top of the common
        // parameters from Util.getMap.
        HashMap<String,String> maps=Util.getMap(mInstance);
        maps.put("pagesize",String.valueOf(10));
        maps.put("c","DiscountCode");
        maps.put("a","QueryOrderClassDiscountCodes");
        maps.put("count","1");
        maps.put("rid",mSchoolInfo.mSchoolId);
        maps.put("lessonid",mLessonInfo.mLessonId+"");
        maps.put("classid",mClassInfo.mClassId+"");
        maps.put("flag","1");
        OkHttpUtils.get().url("http://school-api.example:8081/indexapp.php").params(maps).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request) {
            }
            @Override
            public void onAfter() {
            }
            @Override
            public void onError(Call call, Exception e) {
                // The activity may have been closed while the request was in flight, so no toast
                // is shown then.
                if (mInstance == null||mInstance.isFinishing()) {
                    return;
                }
                Util.toastMessage(mInstance, e.toString());
            }
            @Override
            public void onResponse(String response) {
                try {
                    // Same guard as onError, so a late response after the activity closes is
                    // ignored.
                    if (mInstance == null||mInstance.isFinishing()) {
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean("success");
                    int code = jsonObject.getInt("code");
                    // The list is parsed only when both the success flag is true and the code is
                    // 200; any other reply leaves mCouponInfos unchanged.
                    if (success && code == 200) {
                        JSONArray mJsonArray = jsonObject.getJSONArray("list");
                        // Appends parsed coupons into mCouponInfos, then a message updates the
                        // coupon label.
                        JsonDataUtil.getIntance().getCouponInfosData(mInstance,mJsonArray,mCouponInfos,1);
                        mHandler.sendEmptyMessage(mHandlerType_SetCoupon);
                    }
                } catch (JSONException e) {
                    Util.toastMessage(mInstance, e.toString());
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Drops taps that come too quickly after the last one, so sign-up cannot start two payment
        // threads from one double tap.
        if (Util.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.close_img:{
                mHint_View.setVisibility(View.GONE);
            }
            break;
            case R.id.signup_text: {
                // Purchase runs through the handler like every other UI action.
                mHandler.sendEmptyMessage(mHandlerType_BuyClass);
            }
            break;
            case R.id.refactor_view:{
                UserChangePhoneNumberActivity.goStart(mInstance,1);
            }
            break;
            case R.id.date_view:{
                mHandler.sendEmptyMessage(mHandlerType_DateWindow);
            }
            break;
            case R.id.coupon_view:{
                mHandler.sendEmptyMessage(mHandlerType_CouponWindow);
            }
            break;
            case R.id.note_view: {
                WebUrlActivity.start(mInstance,R.string.jm_notes_to_buy_str,
                        "http://school-api.example:8081/indexapp.php?c=Room&a=OrderMessage");
            }
            break;
        }
    }

    //返回按钮
    @Override
    public void onBackPressed() {
        Util.closeActivity(this);
    }

    /**
     * call alipay sdk pay. 调用SDK支付
     *
     */
    private void pay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // payV2 waits for the payment result, so it runs on a new thread, and the result
                // map goes to handler on the main looper.
                PayTask alipay = new PayTask(ConfirmSignupClassActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = 4;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        // A plain thread is started per payment; there is no check against one already running.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    //支付结果处理
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            // The status string picks the toast: 9000 shows success, 8000 and 6004 show
            // processing, 6001 shows cancelled, and any code not listed falls to the general
            // failure text.
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            String resultStatus = payResult.getResultStatus();
            if (resultStatus.equals("9000")) {
                Util.toastMessage(ConfirmSignupClassActivity.this, "支付成功");
            } else if (resultStatus.equals("8000")) {
                Util.toastMessage(ConfirmSignupClassActivity.this, "正在处理中");
            } else if (resultStatus.equals("4000")) {
                Util.toastMessage(ConfirmSignupClassActivity.this, "订单支付失败");
            } else if (resultStatus.equals("5000")) {
                Util.toastMessage(ConfirmSignupClassActivity.this, "重复请求");
            } else if (resultStatus.equals("6001")) {
                Util.toastMessage(ConfirmSignupClassActivity.this, "已取消支付");
            } else if (resultStatus.equals("6002")) {
                Util.toastMessage(ConfirmSignupClassActivity.this, "网络连接出错");
            } else if (resultStatus.equals("6004")) {
                Util.toastMessage(ConfirmSignupClassActivity.this, "正在处理中");
            } else {
                Util.toastMessage(ConfirmSignupClassActivity.this, "支付失败");
            }
        }
    };

    //一个Int一个String的回调
    @Override
    public void oneIntOneString(int mWhichType, String mOutTradeNo) {
        // A paid order hands its string to pay, which starts the Alipay SDK.
        if(mWhichType==mPayType_Pay){
            pay(mOutTradeNo);
        }
        else if(mWhichType==mPayType_Free){
            // For a free enrollment, school and lesson details are copied into mClassInfo so the
            // success screen gets everything from one object.
            mClassInfo.mRid=Integer.valueOf(mSchoolInfo.mSchoolId);
            mClassInfo.mRoomFaceimg=mSchoolInfo.mSchoolHeadPath;
            mClassInfo.mRoomName=mSchoolInfo.mSchoolName;
            mClassInfo.mLessonId=mLessonInfo.mLessonId;
            mClassInfo.mLessonFaceImg=mLessonInfo.mFaceImgPath;
            mClassInfo.mLessonName=mLessonInfo.mLessonName;
            // Stores the final price, 0 on this path, into mDiscount as a string.
            mClassInfo.mDiscount=String.valueOf(mActuallyPrice);
            mClassInfo.mPayoney=0;
            // arg1 is 1 here and becomes the type passed to SignupClassSuccessActivity.goStart.
            Message msg = new Message();
            msg.arg1=1;
            msg.what=mHandlerType_OpenActivity;
            mHandler.sendMessage(msg);
        }
    }

    //两个Int的回调
    @Override
    public void twoIntFilter(int mWindowType, int mParam) {
        // A coupon choice changes the price; a date choice only changes the start-date label.
        if(mWindowType == mWindowType_Coupon){
            mCouponIndex=mParam;
            mHandler.sendEmptyMessage(mHandlerType_PriceView);
        }else if(mWindowType == mWindowType_Date){
            mDateIndex=mParam;
            mHandler.sendEmptyMessage(mHandlerType_DateView);
        }
    }

    //刷新数据
    private final int mHandlerType_RefreshMsg = 0;
    //设置显示课程信息
    private final int mHandlerType_SetClassMsg = 1;
    //设置优惠券信息
    private final int mHandlerType_SetCoupon = 2;
    //显示优惠券弹窗
    private final int mHandlerType_CouponWindow = 3;
    //设置价格
    private final int mHandlerType_PriceView = 4;
    //购买课程
    private final int mHandlerType_BuyClass = 5;
    //开启下一个Activity
    private final int mHandlerType_OpenActivity = 6;
    //开启日期选择 PopUpWindow
    private final int mHandlerType_DateWindow = 7;
    //设置日期View
    private final int mHandlerType_DateView = 8;

    /**
     * Runs every UI step on the main thread, in the order queued; the int constants above work as
     * case labels because they are final with constant values.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message values with no case are ignored.
            super.handleMessage(msg);
            switch (msg.what) {
                case mHandlerType_RefreshMsg: {
                    showUserUI();
                    break;
                }
                case mHandlerType_SetClassMsg: {
                    showClassUI();
                    break;
                }
                case mHandlerType_SetCoupon:{
                    showCouponUI();
                    break;
                }
                case mHandlerType_CouponWindow:{
                    showCouponWindow();
                    break;
                }
                case mHandlerType_PriceView:{
                    showPriceView();
                    break;
                }
                case mHandlerType_BuyClass:{
                    buyClass();
                    break;
                }
                // arg1 carries the type set by the sender, which is 1 for the free-enroll path.
                case mHandlerType_OpenActivity:{
                    startOpenActivity(msg.arg1);
                    break;
                }
                case mHandlerType_DateWindow:{
                    showDateWindow();
                    break;
                }
                case mHandlerType_DateView:{
                    showDateView();
                    break;
                }
            }
        }
    };

    //开启下一个Activity
    private void startOpenActivity(int mType){
        // Hands the filled mClassInfo to the success screen with the given type.
        SignupClassSuccessActivity.goStart(mInstance,mClassInfo,mType);
    }
}
