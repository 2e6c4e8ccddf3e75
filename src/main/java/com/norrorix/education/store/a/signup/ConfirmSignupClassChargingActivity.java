/*
 * Runs the order-confirmation screen for signing up to a class. Class, lesson and school data
 * arrive in the launching Intent, and the coupon list is fetched by an HTTP POST. Clicks, popups
 * and async results are routed through msgHandler on the main thread, and they update the shared
 * selection state: couponIndex, startDateIndex, classDuration and payAmount. submitOrder starts a
 * paid order task when payAmount is above zero and a free one otherwise. Both tasks receive this
 * activity as listener, and oneIntOneString either launches Alipay with the returned string or
 * goes straight to the success page.
 */
package com.norrorix.education.store.a.signup;

import com.nostra13.universalimageloader.core.ImageLoader;
import okhttp3.Call;
import okhttp3.Request;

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
import com.norrorix.education.store.database.UserDao;
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.bean.CouponInfo;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.bean.SchoolInfo;
import com.norrorix.education.store.bean.UserInfo;
import com.norrorix.education.store.utils.AppConfig;
import com.norrorix.education.store.utils.DateUtil;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.pay.PayResult;
import com.norrorix.education.store.utils.filter.CatalogCallback;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.filter.OnOneIntOneStringListener;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.parser.JsonParser;
import com.norrorix.education.store.view.dateview.DateTimePickerDialog;
import com.norrorix.education.store.view.popup.CouponPopup;
import com.norrorix.education.store.view.popup.ChooseCouponPopupWindow;
import com.norrorix.education.store.view.popup.DurationPopupWindow;
import com.norrorix.education.store.dialog.impl.InputNameDialog;
import com.norrorix.education.store.thread.order.AlipayOrderTask;
import com.norrorix.education.store.thread.order.ClassOrderTask;


import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能:付费课程确认订单页面
 */
public class ConfirmSignupClassChargingActivity extends BaseActivity implements View.OnClickListener, FilterListener,OnOneIntOneStringListener ,CatalogCallback{

	/**
	 * Set in getIntentData and cleared in onDestroy; it is the Context for most calls, and the
	 * HTTP callbacks test it for null to skip work once the screen is gone.
	 */
	public static ConfirmSignupClassChargingActivity instance;
    private RelativeLayout mainLayout,backLayout;
	private TextView titleText,nameText,phoneText,classNameText,lessonTitleText,schoolNameText,signupText,messageText,priceText,auditionText,
	couponText,actualPriceText,chartimeText,oldPriceText,audioDateText,audioTimeText,usernameText;
	private LinearLayout hintView,noteView,couponView,chartimeView,refactorView,audioView,audioDateView,audioTimeView,usernameView;
	private ImageView coverImg,headImg,closeImg;
	private ChooseCouponPopupWindow couponPopup;
	private CouponPopup startDatePopup;
	private View charView;
	/**
	 * Entry 0 means no coupon. refreshPrice and submitOrder only read a coupon's money or id when
	 * the index is above 0, and the "available" count shown leaves entry 0 out.
	 */
	private ArrayList<CouponInfo> couponList = new ArrayList<>();
	private ArrayList<String> startDateList = new ArrayList<>();
	/**
	 * Overwritten from the Intent in getIntentData, then mutated with the chosen start date and
	 * times, the discount and the trade number before being passed on to the order tasks and the
	 * success page.
	 */
	private ClassInfo classInfo = new ClassInfo();
	private LessonInfo lessonInfo = new LessonInfo();
	private SchoolInfo schoolInfo = new SchoolInfo();
	private UserInfo userInfo = new UserInfo();
	/**
	 * Price before any coupon; it is 0 for a single trial class and the parsed mActualPrice
	 * otherwise.
	 */
	private double actualPrice;
	/**
	 * Positions chosen in the coupon popup and the start-date popup; twoIntFilter writes them
	 * back.
	 */
	private int couponIndex = 0,startDateIndex = 0;
	/**
	 * Trial class length in minutes; submitOrder adds it to mStartTime to get mEndTime.
	 */
	private int classDuration = 60;
	/**
	 * msg.what codes for msgHandler. msgDurationChanged is not one of them; it is only used as a
	 * filter type for the duration popup.
	 */
	private final int msgLoadUserInfo = 0;
	private final int msgLoadCourseInfo = 1;
	/**
	 * zeroCode and oneCode tag the coupon popup and the start-date popup in twoIntFilter, and the
	 * paid and free order results in oneIntOneString.
	 */
	private final int zeroCode = 0;
    private final int oneCode = 1 ;
	/**
	 * zeroFlag doubles as the no-coupon index in refreshPrice, and oneFlag is passed to the coupon
	 * parser.
	 */
	private final int zeroFlag = 0;
    private final int oneFlag = 1 ;
	private final int msgRefreshCouponText = 2;
	private final int msgShowCouponDialog = 3;
	private final int msgRefreshPrice = 4;
	private final int msgSubmitOrder = 5;
	private final int msgGotoSuccess = 6;
	private final int msgShowStartDateDialog = 7;
	private final int msgRefreshStartDate = 8;
	private final int msgShowDatePicker = 9;
	private final int msgShowDurationDialog = 10;
	private final int msgShowNameEdit = 11;
	private final int msgDurationChanged = 12;
	
	/**
	 * Amount left to pay after the coupon, clamped to at least 0; submitOrder reads it to choose
	 * between the paid and free order paths.
	 */
	private double payAmount = 0;

	/**
	 * The three beans go in as Serializable extras under the keys that getIntentData reads back.
	 */
	public static void start(Context context,ClassInfo classInfo,LessonInfo lessonInfo,SchoolInfo schoolInfo) {
		Intent intent = new Intent(context, ConfirmSignupClassChargingActivity.class);
		intent.putExtra("mClassInfo", classInfo);
		intent.putExtra("mLessonInfo",lessonInfo);
		intent.putExtra("mSchoolInfo",schoolInfo);
		context.startActivity(intent);
		StoreUtils.animateLeftIn(context);
	}

	@Override
	protected int layoutView() {
		return R.layout.activity_confirm_signup_class;
	}
	
	/**
	 * loadCouponList reads instance and the three beans, so getIntentData must already have set
	 * them by the time this line runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        loadCouponList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		msgHandler.sendEmptyMessage(msgLoadUserInfo);
	}

	/**
	 * mStartDateShow is split on the "、" separator, so "A、B" gives two selectable start dates.
	 * split always yields at least one element, which is why the reads of index 0 in
	 * loadCourseInfo and refreshStartDate have an entry to find.
	 */
	@Override
	public void getIntentData() {
		instance = this;
		classInfo = (ClassInfo) getIntent().getSerializableExtra("mClassInfo");
		schoolInfo = (SchoolInfo) getIntent().getSerializableExtra("mSchoolInfo");
		lessonInfo = (LessonInfo) getIntent().getSerializableExtra("mLessonInfo");

		String[] startDateArray = classInfo.mStartDateShow.split("、");
		for (int i = 0; i < startDateArray.length; i++) {
			startDateList.add(startDateArray[i]);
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
		coverImg = (ImageView) findViewById(R.id.cover_img);
		headImg = (ImageView) findViewById(R.id.head_img);
		closeImg = (ImageView) findViewById(R.id.close_img);
		hintView = (LinearLayout) findViewById(R.id.hint_view);
		signupText = (TextView)findViewById(R.id.signup_text);
		noteView = (LinearLayout) findViewById(R.id.note_view);
		auditionText = (TextView) findViewById(R.id.audition_text);
		priceText = (TextView) findViewById(R.id.price_text);
		messageText = (TextView) findViewById(R.id.message_text);
		actualPriceText = (TextView) findViewById(R.id.actualprice_text);
		oldPriceText = (TextView) findViewById(R.id.oldprice_text);
		couponView = (LinearLayout) findViewById(R.id.coupon_view);
		couponText = (TextView) findViewById(R.id.coupon_text);
		chartimeText = (TextView) findViewById(R.id.chartime_text);
		chartimeView = (LinearLayout) findViewById(R.id.chartime_view);
		refactorView = (LinearLayout) findViewById(R.id.refactor_view);
		audioView = (LinearLayout) findViewById(R.id.audio_view);
		audioDateView = (LinearLayout) findViewById(R.id.audiodate_view);
		audioTimeView = (LinearLayout) findViewById(R.id.audiotime_view);
		audioDateText = (TextView) findViewById(R.id.audiodate_text);
		audioTimeText = (TextView) findViewById(R.id.audiotime_text);
		charView = findViewById(R.id.char_view);
		usernameView = (LinearLayout) findViewById(R.id.username_view);
		usernameText = (TextView) findViewById(R.id.username_text);
		// Posted rather than called directly, so the course info fills the views only after every
		// findViewById above has run.
		msgHandler.sendEmptyMessage(msgLoadCourseInfo);
	}

	@Override
	public void addEventListener() {
		backLayout.setOnClickListener(this);
		closeImg.setOnClickListener(this);
		signupText.setOnClickListener(this);
		noteView.setOnClickListener(this);
		refactorView.setOnClickListener(this);
		couponView.setOnClickListener(this);
		audioView.setOnClickListener(this);
		audioDateView.setOnClickListener(this);
		audioTimeView.setOnClickListener(this);
		usernameView.setOnClickListener(this);
		chartimeView.setOnClickListener(this);
	}

	/**
	 * Runs each UI action on the main thread, which includes actions triggered from popup and
	 * network callbacks.
	 */
	private Handler msgHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case msgLoadUserInfo:
				loadUserInfo();
				break;
			case msgLoadCourseInfo:
				loadCourseInfo();
				break;
			case msgRefreshCouponText:
				refreshCouponText();
				break;
			case msgShowCouponDialog:
				showCouponDialog();
				break;
			case msgRefreshPrice:
				refreshPrice();
				break;
			case msgSubmitOrder:
				submitOrder();
				break;
			case msgGotoSuccess:
				gotoSignupSuccess(msg.arg1);
				break;
			case msgShowStartDateDialog:
				showStartDateDialog();
				break;
			case msgRefreshStartDate:
				refreshStartDate();
				break;
			case msgShowDatePicker:
				showDatePicker();
				break;
			case msgShowDurationDialog:
				showDurationDialog();
				break;
			case msgShowNameEdit:
				showNameEdit();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Called on every onResume, so the name and phone refresh when the user returns to this
	 * screen.
	 */
	private void loadUserInfo(){
		userInfo = UserDao.getInstance(instance).findUser(StoreUtils.getLoginUid(instance));
		nameText.setText("我的姓名： " + userInfo.mName);
		phoneText.setText("手机号： " + userInfo.mPhone);
		// The student name is only seeded when the field is empty, so a name typed in through
		// showNameEdit survives later resumes.
		if (usernameText.getText().toString().isEmpty()) usernameText.setText(userInfo.mName);
	}
	
	private void refreshCouponText(){
		// With three entries in the list, this shows 2 coupons available, because entry 0 is the
		// no-coupon choice.
		couponText.setText(couponList.size()>0?"有"+(couponList.size()-1)+"张优惠券可用":"无优惠券可用");
		couponText.setTextColor(ContextCompat.getColor(instance, couponList.size()>0?R.color.color_tv_blue:R.color.color_tv_black));
	}

	private void loadCourseInfo() {
		ImageLoader.getInstance().displayImage(lessonInfo.mFaceImgPath,coverImg);
		ImageLoader.getInstance().displayImage(schoolInfo.mSchoolHeadPath,headImg);
		oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		oldPriceText.getPaint().setAntiAlias(true);//抗锯齿  
        
		chartimeText.setText(startDateList.get(startDateIndex)+"  "+classInfo.mStartTime);
		messageText.setText("共" + classInfo.mTotalNumber + "课");
		
		// A single trial class is free: the date and duration pickers are shown, and actualPrice
		// becomes 0.
		if (classInfo.mDemoClass == 1) { //单次试听课
			charView.setVisibility(View.GONE);
			chartimeView.setVisibility(View.GONE);
			audioView.setVisibility(View.VISIBLE);
			
			actualPrice = 0;
			actualPriceText.setText("免费");
			priceText.setText(classInfo.mActualPrice);
			actualPriceText.setTextColor(ContextCompat.getColor(ConfirmSignupClassChargingActivity.this, R.color.color_tv_dark_green));
			oldPriceText.setText("¥" + classInfo.mTotalPrice);
		} else { //非单次试听课
			charView.setVisibility(View.VISIBLE);
			chartimeView.setVisibility(View.VISIBLE);
			audioView.setVisibility(View.GONE);
			priceText.setText(""+classInfo.mActualPrice);
			auditionText.setVisibility(View.GONE);
			actualPriceText.setText("¥" + classInfo.mActualPrice);
			actualPriceText.setTextColor(ContextCompat.getColor(ConfirmSignupClassChargingActivity.this, R.color.color_tv_red));

			// mActualPrice, and mDiscount two lines below, must be numeric text; otherwise
			// Double.valueOf throws.
			actualPrice = Double.valueOf(classInfo.mActualPrice);

			if (Double.valueOf(classInfo.mDiscount) > 0) {
				oldPriceText.setText("¥" + classInfo.mTotalPrice);
			}
		}

		// The struck-through original price is only visible in debug builds.
		if (AppConfig.isDebug){
			oldPriceText.setVisibility(View.VISIBLE);
		}else{
			oldPriceText.setVisibility(View.GONE);
		}

		// Needed so payAmount is set before an order can be submitted.
		msgHandler.sendEmptyMessage(msgRefreshPrice);
	}

	private void showCouponDialog() {
		// Nothing opens until the coupon request has filled the list.
		if (couponList.size()>0){
			couponPopup = new ChooseCouponPopupWindow(instance, this,zeroCode,couponIndex, couponList);
			couponPopup.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
		}
	}
	
	/**
	 * The popup gets oneCode, so twoIntFilter treats its choice as a start-date index.
	 */
	private void showStartDateDialog() {
		// 显示
		startDatePopup = new CouponPopup(instance, this,oneCode,startDateIndex, startDateList);
		startDatePopup.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
	}

	private void showDatePicker() {
		//当前时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		String currDateStr = sdf.format(new Date());

		// On first open the field is prefilled with the current time. The "yyyy-MM-dd HH:mm" text
		// is split at the space into mStartDate and mStartTime, so submitting without touching the
		// picker still has both parts.
		if (audioDateText.getText().toString().isEmpty()){
			audioDateText.setText(currDateStr);
			String[] currArr = currDateStr.split(" ");
			classInfo.mStartDate = currArr[0];
			classInfo.mStartTime = currArr[1];
		}
		
		// The picked text is split the same way; the dialog range runs from now up to the fixed
		// upper bound passed in.
		DateTimePickerDialog dialog = new DateTimePickerDialog(this,
				new DateTimePickerDialog.DateSelectListener() {

			@Override
			public void onDateSelected(String date) {
				String[] strArr = date.split(" ");
				classInfo.mStartDate = strArr[0];
				classInfo.mStartTime = strArr[1];

				audioDateText.setText(date);
			}
		}, currDateStr, "2100-01-01 00:00");
		dialog.setShowTime(true);
		dialog.setLoop(true);
		dialog.show(audioDateText.getText().toString(),currDateStr);
	}

	/**
	 * The popup gets the current duration and msgDurationChanged, and the new value comes back
	 * through twoIntFilter.
	 */
	private void showDurationDialog() {
		DurationPopupWindow popupWindow = new DurationPopupWindow(instance,this,
				classDuration,msgDurationChanged);
		popupWindow.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * The dialog gets msgShowNameEdit as its id, and oneIntOneString matches that id to store the
	 * new name.
	 */
	private void showNameEdit() {
		new InputNameDialog(this,this,true,usernameText.getText().toString(),msgShowNameEdit,R.string.jm_amend_class_user_name_str);
	}
	
	/**
	 * Example: an actualPrice of 199 with a 50-yuan coupon gives 149, shown as "149.0". A 250
	 * coupon would give -51, which is clamped to 0 and so leads to the free order path.
	 */
	private void refreshPrice(){
		if(couponIndex==zeroFlag){
			payAmount = actualPrice;
			couponText.setText(couponList.size()>0?"有"+(couponList.size()-1)+"张优惠券可用":"无优惠券可用");
			couponText.setTextColor(ContextCompat.getColor(instance, couponList.size()>0?R.color.color_tv_blue:R.color.color_tv_black));
		}else{
			payAmount = (actualPrice - couponList.get(couponIndex).mDiscountMoney);
			couponText.setText("已选择" + couponList.get(couponIndex).mDiscountMoney + "元优惠券");
		}

		payAmount = payAmount>0?payAmount:0;
		priceText.setText(""+payAmount);
	}
	
	private void refreshStartDate(){
		chartimeText.setText(startDateList.get(startDateIndex)+"  "+classInfo.mStartTime);
	}

	/**
	 * Checks run in this order: login, then student name, then, for trial classes only, the date,
	 * the time and the end time.
	 */
	private void submitOrder() {
		if (!StoreUtils.ensureLoggedIn(instance)) return;

		if (usernameText.getText().toString().isEmpty()) {
			StoreUtils.showToastResId(instance, R.string.jm_please_enter_student_class_name_str);
			return;
		}

		if (classInfo.mDemoClass == 1) { //单次试听课
			if (audioDateText.getText().toString().isEmpty()) {
				StoreUtils.showToastResId(instance, R.string.jm_please_choose_classdate_str);
				return;
			}
			if (audioTimeText.getText().toString().isEmpty()) {
				StoreUtils.showToastResId(instance, R.string.jm_please_choose_classtime_str);
				return;
			}

			// The end time computed here replaces any end time set in onTimeRangeSelected.
			classInfo.mEndTime = DateUtil.addMinutes(classInfo.mStartTime,classDuration);

			// A negative gap means the computed end falls before the start; the toast asks the
			// user to keep the class within one day.
			if (DateUtil.minutesBetween(classInfo.mStartTime, classInfo.mEndTime)<0){
				StoreUtils.showToast(instance,"请缩短上课时长或将开课时间往前调整，确保上课时间段在一天之内");
				return;
			}

		}
		
		// The paid path sends the start date chosen from startDateList, while the free path sends
		// classInfo.mStartDate, which the date picker sets for trial classes. A coupon id is sent
		// only when an index above 0 is selected.
		if (payAmount > 0) { //需要支付
			new AlipayOrderTask(instance,this,zeroFlag,classInfo, String.valueOf(lessonInfo.mLessonId),
					couponIndex > 0 ? couponList.get(couponIndex).mDiscountCodeId :"",
					startDateList.get(startDateIndex),usernameText.getText().toString()).submit();
		} else { //免付费
			new ClassOrderTask(instance,this,oneFlag,classInfo, String.valueOf(lessonInfo.mLessonId),
					couponIndex > 0 ? couponList.get(couponIndex).mDiscountCodeId :"",
					classInfo.mStartDate,usernameText.getText().toString()).submit();
		}
	}

	/**
	 * The page size is fixed at 10, and the flag is 1.
	 */
	private void loadCouponList() {
		HashMap<String, String> params = StoreUtils.buildBaseParams(instance);
		params.put("pagesize", String.valueOf(10));
		params.put("c", "DiscountCode");
		params.put("a", "QueryOrderClassDiscountCodes");
		params.put("count", "1");
		params.put("rid", schoolInfo.mSchoolId);
		params.put("lessonid", lessonInfo.mLessonId + "");
		params.put("classid", classInfo.mClassId + "");
		params.put("flag", "1");

		HttpClient.post().url("http://api.example:8081/indexapp.php").params(params).build().execute(
				new HttpCallback() {
					@Override
					public void onResponse(Object response) {
						handleResponse((String)response);
					}

					@Override
					public void onBefore(Request request) {

					}

					@Override
					public void onAfter() {

					}

					@Override
					public void onError(Call call, Exception e) {
						if (instance != null && !instance.isFinishing()) {
							StoreUtils.showToast(instance, e.toString());
						}
					}

					public void handleResponse(String response) {
						try {
							// Guards against a response that arrives after onDestroy has cleared
							// instance or while the activity is finishing.
							if (instance != null && !instance.isFinishing()) {
								JSONObject jObject = new JSONObject(response);
								// The list is parsed only when success is true and code equals
								// 200; any other reply leaves couponList unchanged and shows no
								// message.
								if (jObject.getBoolean("success") && (jObject.getInt("code")==HttpURLConnection.HTTP_OK)) {
									//服务器数据解析，并赋值给列表
									JSONArray jsonArray = jObject.getJSONArray("list");
									JsonParser.getInstance().parseCoupons(instance, jsonArray, couponList, oneFlag);
									msgHandler.sendEmptyMessage(msgRefreshCouponText);
								}
							}
						} catch (JSONException e) {
							StoreUtils.showToast(instance,e.toString());
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Drops rapid repeat taps, so a double tap cannot queue two submitOrder messages.
		if(StoreUtils.isFastDoubleClick()){
			return;
		}
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.coupon_view:
			msgHandler.sendEmptyMessage(msgShowCouponDialog);
			break;
		case R.id.close_img:
			hintView.setVisibility(View.GONE);
			break;
		case R.id.signup_text:
			msgHandler.sendEmptyMessage(msgSubmitOrder);
			break;
		case R.id.chartime_view:
			msgHandler.sendEmptyMessage(msgShowStartDateDialog);
			break;
		case R.id.note_view:
			WebUrlActivity.start(instance,R.string.jm_notes_to_buy_str,"http://api.example:8081/indexapp.php?c=Room&a=OrderMessage");
			break;
		case R.id.audiodate_view:
			msgHandler.sendEmptyMessage(msgShowDatePicker);
			break;
		case R.id.audiotime_view:
			msgHandler.sendEmptyMessage(msgShowDurationDialog);
			break;
		case R.id.username_view:
			msgHandler.sendEmptyMessage(msgShowNameEdit);
			break;
		default:
			break;
		}
	}
	
	// 重写返回键方法
	@Override
	public void onBackPressed() {
		StoreUtils.finishWithRightTransition(this);
	}

	/**
	 * Has the same value as msgRefreshPrice, but it is only sent to payHandler, so the two never
	 * collide.
	 */
	private static final int alipay_sdk = 4;
	/**
	 * payV2 blocks until the Alipay flow ends, so it runs on a new thread, and its result map is
	 * handed back to payHandler on the main thread.
	 */
	private void payByAlipay(final String orderInfo) {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造支付任务
				PayTask alipay = new PayTask(
						ConfirmSignupClassChargingActivity.this);
				// 调用支付接口
				Map<String, String> result = alipay.payV2(
						orderInfo, true);
				Message msg = new Message();
				msg.what = alipay_sdk;
				msg.obj = result;
				payHandler.sendMessage(msg);
			}
		};
		// 在子线程中调用支付接口
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	//反馈支付信息
	private Handler payHandler = new Handler() {
		// Each result status gets its own toast. Only "9000" records a trade number and moves on
		// to the success page, with flag 0.
		public void handleMessage(final Message msg) {
			PayResult payResult = new PayResult(
					(Map<String, String>) msg.obj);
			String resultInfo = payResult.getResult();
			switch (payResult.getResultStatus()) {
			case "9000":
				// "支付成功"
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(resultInfo);
					JSONObject jsnobj = jsonObject
							.optJSONObject("alipay_trade_app_pay_response");
					String inordernum = jsnobj.optString("trade_no");
					classInfo.out_trade_no = inordernum;
				} catch (Exception e) {
					classInfo.out_trade_no = "";
				}

				StoreUtils.showToast(ConfirmSignupClassChargingActivity.this,"支付成功");
				Message message = new Message();
				message.arg1 = 0;
				message.what = msgGotoSuccess;
				msgHandler.sendMessage(message);

				break;
			case "8000":
				StoreUtils.showToast(ConfirmSignupClassChargingActivity.this, "正在处理中");
				break;
			case "4000":
				StoreUtils.showToast(ConfirmSignupClassChargingActivity.this, "订单支付失败");
				break;
			case "5000":
				StoreUtils.showToast(ConfirmSignupClassChargingActivity.this, "重复请求");
				break;
			case "6001":
				StoreUtils.showToast(ConfirmSignupClassChargingActivity.this, "已取消支付");
				break;
			case "6002":
				StoreUtils.showToast(ConfirmSignupClassChargingActivity.this, "网络连接出错");
				break;
			case "6004":
				StoreUtils.showToast(ConfirmSignupClassChargingActivity.this, "正在处理中");
				break;
			default:
				StoreUtils.showToast(ConfirmSignupClassChargingActivity.this, "支付失败");
				break;
			}
		}
	};

	/**
	 * Before branching, the school and lesson fields are copied into classInfo so the order and
	 * success pages receive them. mSchoolId must be numeric text for Integer.valueOf.
	 */
	@Override
	public void oneIntOneString(int intId, String name) {
		classInfo.mRid = Integer.valueOf(schoolInfo.mSchoolId);
		classInfo.mRoomFaceimg = schoolInfo.mSchoolHeadPath;
		classInfo.mRoomName = schoolInfo.mSchoolName;
		classInfo.mLessonId = lessonInfo.mLessonId;
		classInfo.mLessonFaceImg = lessonInfo.mFaceImgPath;
		classInfo.mLessonName = lessonInfo.mLessonName;

		// On the paid result, name is the order string given to Alipay. payAmount is cast to long,
		// so 149.5 is stored as 149.
		if (intId==zeroCode) {
			classInfo.mDiscount = String.valueOf(couponIndex > 0 ? couponList.get(couponIndex).mDiscountMoney : 0);
			classInfo.mPayoney = (long) payAmount;
			payByAlipay(name);
		} else if (intId==oneCode) {
			classInfo.mDiscount = String.valueOf(payAmount);
			classInfo.mPayoney = 0;

			Message message = new Message();
			message.arg1 = 1;
			message.what = msgGotoSuccess;
			msgHandler.sendMessage(message);
		} else if(intId == msgShowNameEdit) {
			usernameText.setText(name);
		}

	}

	/**
	 * filterType is the code handed to each popup: zeroCode for coupons, oneCode for start dates,
	 * and msgDurationChanged for the minutes value. For example, choosing 90 sets the text to 90
	 * followed by the minutes string.
	 */
	@Override
	public void twoIntFilter(int filterType, int filterId) {
		switch (filterType) {
			case zeroCode:
				couponIndex = filterId;
				msgHandler.sendEmptyMessage(msgRefreshPrice);
				break;
			case oneCode:
				startDateIndex = filterId;
				msgHandler.sendEmptyMessage(msgRefreshStartDate);
				break;
			case msgDurationChanged:
				classDuration = filterId;
				audioTimeText.setText(filterId + getResources().getString(R.string.jm_min_str));
				break;
		}
	}
	
	/**
	 * flag is 0 after an Alipay payment and 1 for a free order.
	 */
	private void gotoSignupSuccess(int flag){
		SignupClassSuccessActivity.start(instance,classInfo,flag);
	}

	/**
	 * timeHint is split at "-", so "09:00-10:30" sets mStartTime to "09:00" and mEndTime to
	 * "10:30".
	 */
	@Override
	public void onTimeRangeSelected(double duration, String timeHint) {
		audioTimeText.setText(timeHint);
		String[] arr = timeHint.split("-");
		classInfo.mStartTime = arr[0];
		classInfo.mEndTime = arr[1];
	}
}
