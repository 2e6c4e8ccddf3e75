/*
 * Collects a class's name, start date and time, lesson length, weekly cycle, lesson count and
 * hourly unit price, keeps a running total, then creates the class and offers a share invitation.
 * The handler serializes the input overlay and the total refresh, so every edit goes through it in
 * posting order. Saving validates the labels and computes the end time. It then loads
 * student-source lessons, stores the first lesson's rid as the school id and queries rooms.
 * shareInvitation then fills classInfo, creates the class, fetches a share URL and opens the share
 * dialog, which finishes the screen. Callbacks reach the screen through the static instance.
 */
package com.norrorix.education.store.a.classess;

import okhttp3.Call;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.a.lesson.LessonManagerActivity;
import com.norrorix.education.store.a.teacher.TeacherSchoolMessageActivity;
import com.norrorix.education.store.database.UserDao;
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.bean.QueryStudentSourceLessonBean;
import com.norrorix.education.store.bean.SchoolInfo;
import com.norrorix.education.store.thread.classes.AddClassRequest;
import com.norrorix.education.store.thread.classes.StudentSourceLoader;
import com.norrorix.education.store.thread.share.WxShareHelper;
import com.norrorix.education.store.thread.shareurl.ClassShareUrlThread;
import com.norrorix.education.store.dialog.ShareDialog;
import com.norrorix.education.store.utils.SpanUtils;
import com.norrorix.education.store.utils.DateUtil;
import com.norrorix.education.store.utils.filter.ActionResultListener;
import com.norrorix.education.store.utils.filter.ClassInfoCallback;
import com.norrorix.education.store.utils.filter.ClassInfoCallback2;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.parser.JsonParser;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.view.dateview.DateTimePickerDialog;
import com.norrorix.education.store.view.popup.DurationPopupWindow;
import com.norrorix.education.store.view.scrollview.MyScrollView;


import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe:设置收费班级
 */
public class SetChargingClassActivity2 extends BaseActivity implements View.OnClickListener, FilterListener,ClassInfoCallback, MyScrollView.ScrollListener {
    /**
     * Message codes run 1 to 4, and requestClassCycle is 5, used as the startActivityForResult
     * request code, so none of them collide.
     */
    private final int msgShowInput = 1;
    private final int msgConfirmInput = msgShowInput + 1;
    private final int msgHideInput = msgConfirmInput + 1;
    private final int msgRefreshPrice=msgHideInput+1;
    private final int requestClassCycle=msgRefreshPrice+1;
    /**
     * Selects which label the shared input overlay edits; inputType starts at 0, so an unset type
     * means lesson count.
     */
    private final int typeLessonCount=0;
    private final int typeUnitPrice=typeLessonCount+1;
    /**
     * Set in getIntentData and cleared in onDestroy; network and dialog callbacks use it, and the
     * room query checks it for null before touching the UI.
     */
    public static SetChargingClassActivity2 instance;
    private MyScrollView scrollView;
    private EditText classNameEdit;
    private TextView jumpOtherPageText;
    private RelativeLayout backView,mainLayout;
    private TextView titleText,saveView,dateText,timeText, classPeriodText,totalPriceText,lessonCountEdit,unitPriceEdit,sureButton;
    private LinearLayout dateView, timeView,classPeriodView,insertView;
    /**
     * Starts blank and is replaced by the intent extra when one is passed; the date picker, the
     * cycle result and shareInvitation then write into it directly.
     */
    private ClassInfo classInfo = new ClassInfo();
    private EditText insertEdit;
    private String classPeriodName="",inputText = "";
    private double unitPrice=0.00;
    /**
     * classMinutes defaults to 60 and totalLessons to 0, so the total shows 0.00 until a lesson
     * count is confirmed.
     */
    private int classMinutes = 60,inputType = 0,classPeriodId=0,totalLessons=0;
    private ArrayList<SchoolInfo> schoolInfos = new ArrayList<>();
    /**
     * Routes overlay show, confirm, hide and price refresh through the main-thread queue, so a
     * confirm's follow-up refresh runs after the label has been updated.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case msgShowInput:
                    updateInputView(View.VISIBLE, inputText,msgShowInput);
                    break;
                case msgConfirmInput:
                    StoreUtils.hideSoftInput(instance);
                    updateInputView(View.GONE, inputText,msgConfirmInput);
                    break;
                case msgHideInput:
                    StoreUtils.hideSoftInput(instance);
                    updateInputView(View.GONE, "",msgHideInput);
                    break;
                case msgRefreshPrice:
                    updateTotalPrice();
                    break;
            }
        }
    };

    /**
     * 启动设置收费班级页面
     */
    public static void start(Activity context, int requestCode, ClassInfo classInfo,int statue) {
        Intent intent = new Intent(context, SetChargingClassActivity2.class);
        intent.putExtra("statue", statue);
        intent.putExtra("mClassInfo", classInfo);
        context.startActivityForResult(intent, requestCode);
        StoreUtils.animateLeftIn(context);
    }

    /**
     * A value of 0 hides the explanatory link text; any other value shows it.
     */
    int statue;

    @Override
    protected int layoutView() {
        return R.layout.activity_set_charging_class2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Prefills only on a fresh start, not when recreated from saved state; the views must
        // already be bound when this runs.
        if (savedInstanceState == null) {
            fillFromClassInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public void getIntentData() {
        instance = this;
        statue = getIntent().getIntExtra("statue", 0);
        // A missing extra leaves the blank default ClassInfo in place.
        ClassInfo passed = (ClassInfo) getIntent().getSerializableExtra("mClassInfo");
        if (passed != null) {
            classInfo = passed;
        }
    }

    @Override
    public void initUI() {
        scrollView = findViewById(R.id.scroll_view);
        classNameEdit=findViewById(R.id.et_class_name);
        jumpOtherPageText=findViewById(R.id.tv_jump_other_page);
        // Only statue 0 hides the text; every other value shows it.
        if (statue==0){
            jumpOtherPageText.setVisibility(View.GONE);
        }else {
            jumpOtherPageText.setVisibility(View.VISIBLE);
        }
        backView = findViewById(R.id.back_view);
        titleText = findViewById(R.id.title_text);
        saveView = findViewById(R.id.save_view);
        dateView = findViewById(R.id.date_view);
        timeView = findViewById(R.id.time_view);
        classPeriodView = findViewById(R.id.classperiod_view);
        mainLayout = findViewById(R.id.main);
        dateText = findViewById(R.id.date_text);
        classPeriodText = findViewById(R.id.classperiod_text);
        timeText = findViewById(R.id.time_text);
        lessonCountEdit = findViewById(R.id.lessoncount_edit);
        unitPriceEdit = findViewById(R.id.unitprice_edit);
        insertView = findViewById(R.id.insert_view);
        insertEdit = findViewById(R.id.insert_edit);
        sureButton = findViewById(R.id.sure_btn);
        totalPriceText = findViewById(R.id.totalprice_text);

        titleText.setText("创建班级(自有生源)");
        jumpOtherPageText.setText("");
    }

    @Override
    public void addEventListener() {
        // Builds the help text with two clickable spans: one opens the teacher school profile
        // page, the other opens lesson management to create a platform-source class.
        SpanUtils.with(jumpOtherPageText).append("该页面创建的班级是自由生源班级\n")
                .append("如果需要平台介绍资源，点击").append("完善资料")
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        TeacherSchoolMessageActivity.start(instance);
                    }
                })
                .append("\n如果需要新建平台生源班级，请点击")
                .append("新建平台生源班级")
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        LessonManagerActivity.start(instance);
                    }
                })
                .create();
        saveView.setOnClickListener(this);
        backView.setOnClickListener(this);
        dateView.setOnClickListener(this);
        classPeriodView.setOnClickListener(this);
        timeView.setOnClickListener(this);
        unitPriceEdit.setOnClickListener(this);
        lessonCountEdit.setOnClickListener(this);
        scrollView.setScrollListener(this);
        mainLayout.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        // Any editor action from the overlay field confirms the input, whatever its actionId, and
        // returning true consumes it.
        insertEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                //点击了键盘上的确定按钮后，确认输入
                handler.sendEmptyMessage(msgConfirmInput);
                return true;
            }
        });
    }

    private void fillFromClassInfo(){
        // A non-empty unit price is taken as the sign of an existing class to prefill; otherwise
        // all fields stay at their defaults.
        if(!classInfo.mUnitPrice.isEmpty()){
            dateText.setText(classInfo.mStartDate+" "+classInfo.mStartTime);
            classMinutes = DateUtil.minutesBetween(classInfo.mStartTime, classInfo.mEndTime);
            timeText.setText(classMinutes + getResources().getString(R.string.jm_min_str));
            classPeriodId=classInfo.mClassPeriodId;
            classPeriodName=classInfo.mClassPeriodName;
            if(!classInfo.mClassCycle.isEmpty()){
                classPeriodText.setText(StoreUtils.formatWeekdays(classInfo.mClassCycle));
            }
            totalLessons=classInfo.mTotalNumber;
            lessonCountEdit.setText(String.valueOf(classInfo.mTotalNumber));
            // Double.valueOf throws NumberFormatException if the stored unit price is not numeric.
            unitPrice = Double.valueOf(classInfo.mUnitPrice);
            unitPriceEdit.setText(StoreUtils.formatTwoDecimals(unitPrice));
            // Shows the stored actual price at once; the queued refresh then replaces it with the
            // total computed from price, minutes and lessons.
            totalPriceText.setText("\u00A5" + classInfo.mActualPrice);
            handler.sendEmptyMessage(msgRefreshPrice);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks that isFastDoubleClick flags are dropped entirely, so rapid taps do not open two
        // pickers or submit twice.
        if (!StoreUtils.isFastDoubleClick()) {
            switch (view.getId()) {
                case R.id.main:
                    handler.sendEmptyMessage(msgHideInput);
                    break;
                case R.id.back_view:
                    onBackPressed();
                    break;
                case R.id.save_view:
                    submitClass();
                    break;
                case R.id.date_view:
                    showDatePicker();
                    break;
                case R.id.classperiod_view:
                    // The chosen cycle comes back in onActivityResult under requestClassCycle.
                    SetClassPeriodActivity.start(instance,requestClassCycle,classInfo.mClassCycle);
                    break;
                case R.id.time_view:
                    showDurationPopup();
                    break;
                // The price and lesson-count labels are tap targets only; typing happens in the
                // shared insertEdit overlay.
                case R.id.unitprice_edit:
                    startInput(typeUnitPrice);
                    break;
                case R.id.lessoncount_edit:
                    startInput(typeLessonCount);
                    break;
                case R.id.sure_btn:
                    handler.sendEmptyMessage(msgConfirmInput);
                    break;
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes every Enter key event before any view sees it.
        if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
            //拦截回车键
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Records which label is being edited and copies its current text, so the overlay opens
     * prefilled with that value.
     */
    private void startInput(int type) {
        inputType = type;
        switch (inputType) {
            case typeLessonCount:
                inputText = lessonCountEdit.getText().toString();
                break;
            case typeUnitPrice:
                inputText = unitPriceEdit.getText().toString();
                break;
        }

        handler.sendEmptyMessage(msgShowInput);
    }

    private void updateInputView(int visibility, String text,int handMessageType) {
        //显示弹框时，唤起软键盘
        if(msgShowInput==handMessageType){
            // On show, the overlay is prefilled, focused with the cursor placed at the end, and
            // the soft keyboard is toggled.
            insertEdit.setText(text);
            insertEdit.setFocusable(true);
            insertEdit.setFocusableInTouchMode(true);
            insertEdit.requestFocus();
            insertEdit.setSelection(insertEdit.getText().toString().length());
            StoreUtils.toggleSoftInput2(instance);
        }
        insertView.setVisibility(visibility);

        if(msgConfirmInput==handMessageType){
            // Empty or non-integer text falls back to 0, so "12.5" or "" sets the lesson count to
            // 0.
            int insertNum =0;
            try {
                insertNum = Integer.parseInt(insertEdit.getText().toString());
            } catch (Exception e) {

            }
            String insertText = String.valueOf(insertNum);
            switch (inputType) {
                case typeLessonCount:
                    totalLessons=insertNum;
                    lessonCountEdit.setText(insertText);
                    break;
                case typeUnitPrice:
                    // The price branch parses the text as a double on its own; unparsable text
                    // gives 0.
                    double insertPrice = 0;
                    try {
                        insertPrice = Double.parseDouble(insertEdit.getText().toString());
                    } catch (Exception e) {

                    }
                    // Stores the same two-decimal string that is displayed, parsed back, so the
                    // total uses exactly the shown price.
                    unitPrice = Double.valueOf(StoreUtils.formatTwoDecimals(insertPrice));
                    unitPriceEdit.setText(StoreUtils.formatTwoDecimals(insertPrice));
                    break;
            }
            // Every confirm queues a total refresh, whichever field changed.
            handler.sendEmptyMessage(msgRefreshPrice);
        }

    }

    private void updateTotalPrice() {
        // unitPrice is a per-hour rate: 80.00 per hour, 90 minutes and 10 lessons gives 80 × 90 ×
        // 10 / 60 = 1200, shown with the ¥ sign. The double factor comes first, so the int product
        // is not truncated.
        double total = unitPrice * classMinutes * totalLessons / 60;
        // Zero or negative totals, including any with an unset lesson count, display as 0.00.
        if (total <= 0.00) {
            totalPriceText.setText("\u00A50.00");
        }else {
            totalPriceText.setText("\u00A5" + StoreUtils.formatTwoDecimals(total));
        }
    }

    @Override
    public void onScrollChanged(int x, int y, int oldx, int oldy) {
        // Any scroll while the overlay is visible hides it and the keyboard, discarding
        // unconfirmed text.
        if (insertView.getVisibility() != View.GONE) {
            handler.sendEmptyMessage(msgHideInput);
        }
    }

    private void showDatePicker() {
        // This pattern gives "date time" with a single space, which the splits below rely on to
        // fill mStartDate and mStartTime.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String currentTime = format.format(new Date());
        // An empty label is prefilled with now, and classInfo's start fields are set to match, so
        // saving works even if the picker is dismissed.
        if (dateText.getText().toString().isEmpty()) {
            dateText.setText(currentTime);
            String[] current = currentTime.split(" ");
            classInfo.mStartDate = current[0];
            classInfo.mStartTime = current[1];
        }

        // The picker allows dates from the current time up to the fixed upper bound, and returns
        // the same space-separated form, which is split into date and time.
        DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(this, new DateTimePickerDialog.DateSelectListener() {
            @Override
            public void onDateSelected(String mReturnDate) {
                String[] str = mReturnDate.split(" ");
                classInfo.mStartDate = str[0];
                classInfo.mStartTime = str[1];
                dateText.setText(mReturnDate);
            }
        }, currentTime, "2100-01-01 00:00");
        dateTimePickerDialog.setShowTime(true);
        dateTimePickerDialog.setLoop(true);
        dateTimePickerDialog.show(dateText.getText().toString(), currentTime);
    }

    private void showDurationPopup() {
        // Passes the current minutes as the initial value, with this activity as listener;
        // twoIntFilter with a first argument of 0 applies the choice.
        DurationPopupWindow durationPopupWindow = new DurationPopupWindow(instance, this, classMinutes,0);
        durationPopupWindow.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored; an OK result must carry the "mClassCycle" extra, which is
        // shown as formatted weekdays.
        if(Activity.RESULT_OK==resultCode){
            switch (requestCode){
                case requestClassCycle:
                    classInfo.mClassCycle=data.getStringExtra("mClassCycle");
                    classPeriodText.setText(StoreUtils.formatWeekdays(classInfo.mClassCycle));
                    break;
            }
        }
    }
    private void submitClass() {
        // Validation checks only that the labels are non-empty, in field order, and stops at the
        // first one that is missing.
        String className = classNameEdit.getText().toString().trim();
        String date = dateText.getText().toString();
        String time = timeText.getText().toString();
        String classPeriod = classPeriodText.getText().toString();
        String lessonCount = lessonCountEdit.getText().toString();
        if (className.isEmpty()) {
            StoreUtils.showToast(instance, "请先设置班级名");
            return;
        }
        if (date.isEmpty()) {
            StoreUtils.showToast(instance, "请先设置开课日期");
            return;
        }
        if (time.isEmpty()) {
            StoreUtils.showToast(instance, "请先设置上课时间");
            return;
        }
        if (classPeriod.isEmpty()) {
            StoreUtils.showToast(instance, "请先设置上课周期");
            return;
        }
        if (lessonCount.isEmpty()) {
            StoreUtils.showToast(instance, "请先设置上课次数");
            return;
        }
        // The end time is start plus duration; a negative span from minutesBetween is rejected,
        // since the toast asks that the lesson stay within one day.
        classInfo.mEndTime = DateUtil.addMinutes(classInfo.mStartTime, classMinutes);
        int delTime = DateUtil.minutesBetween(classInfo.mStartTime, classInfo.mEndTime);
        if(delTime<0){
            StoreUtils.showToast(instance, "请缩短上课时长或将开课时间往前调整，确保上课时间段在一天之内");
            return;
        }
        // Creation is deferred: it first loads student-source lessons, and an empty or unparsable
        // list stops with a toast.
        new StudentSourceLoader(SetChargingClassActivity2.instance, new StudentSourceLoader.StudentSourceListener() {
            @Override
            public void onResult(String result) {
                sourceLessonBean = JSON.parseObject(result, QueryStudentSourceLessonBean.class);
                if (sourceLessonBean == null || sourceLessonBean.getList() == null || sourceLessonBean.getList().isEmpty()) {
                    StoreUtils.showToast(instance, "暂无生源课程");
                    return;
                }
                // The first lesson's rid is saved as the school id, which shareInvitation reads
                // back for the share URL request.
                StoreUtils.setSchoolId(instance,sourceLessonBean.getList().get(0).getRid());
                queryManagerRooms();
                Log.i("trh", "onResponse: "+result);
            }
        }).loadStudentSourceLessons();
    }

    /**
     * Filled by the share-URL callback and read by the share dialog once the user chooses to
     * share.
     */
    String imageUrl,shareUrl,shareContent;
    private void shareInvitation() {
        // Needs the schools parsed by queryManagerRooms; only the first school's name is used in
        // the invitation text.
        if (schoolInfos.isEmpty()) {
            StoreUtils.showToast(instance, "暂无校区信息");
            return;
        }
        String schoolName = schoolInfos.get(0).mSchoolName;
        // Fixed mode, demo and discount values are written here before the add-class request.
        classInfo.mClassMode = 6;
        classInfo.mClassName = classNameEdit.getText().toString().trim();
        // Recomputes the total with the same formula as updateTotalPrice from the fields, not from
        // the label, and writes it to both actual and total price.
        double total = unitPrice * classMinutes * totalLessons / 60;
        classInfo.mActualPrice=StoreUtils.formatTwoDecimals(total);
        classInfo.mDemoClass=0;
        classInfo.mDiscount="0";
        classInfo.mTotalPrice=StoreUtils.formatTwoDecimals(total);
        classInfo.mTotalNumber=totalLessons;
        classInfo.mUnitPrice=StoreUtils.formatTwoDecimals(unitPrice);
        // Lesson id and rid come from the first student-source lesson, which submitClass already
        // checked exists.
        classInfo.mLessonId=Integer.valueOf(sourceLessonBean.getList().get(0).getId());
        classInfo.mRid=Integer.valueOf(sourceLessonBean.getList().get(0).getRid());
        String mSchoolId = StoreUtils.getSchoolId(SetChargingClassActivity2.this);
        // The callback's classInfo is the one returned by the request, and its class id is used to
        // fetch the share URL and image.
        new AddClassRequest(instance,new ClassInfoCallback2() {
            @Override
            public void onClassLoaded(ClassInfo classInfo) {
                new ClassShareUrlThread(instance,new ActionResultListener() {
                    @Override
                    public void onResult(String title, String content, String shareUrl, String imageUrl) {
                        shareContent = content;
                        SetChargingClassActivity2.this.shareUrl = shareUrl;
                        SetChargingClassActivity2.this.imageUrl = imageUrl;
                        showShareDialog(schoolName);
                    }
                }, mSchoolId, classInfo.mLessonId + "", classInfo.mClassId + "").request();
            }
        },classInfo).addClass();
    }

    private void showShareDialog(final String schoolName) {
        // Both choices end the screen: sharing loads the image as a bitmap, then shares the
        // webpage with that thumbnail, or with none if loading fails; exit just goes back.
        new ShareDialog(instance, new ShareDialog.ShareCallback() {
            @Override
            public void onShare() {
                Log.i("SetChargingClassActivit", "onShareListener: " + UserDao.getInstance(instance).findUser(StoreUtils.getLoginUid(instance)).mName);
                Glide.with(instance).load(imageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                        WxShareHelper.getInstance().shareWebpage(instance,resource,classInfo.mClassName,schoolName + "老师邀请你上课", shareUrl,0);
                        SetChargingClassActivity2.this.onBackPressed();
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        WxShareHelper.getInstance().shareWebpage(instance,null,classInfo.mClassName,schoolName + "老师邀请你上课", shareUrl,0);
                        SetChargingClassActivity2.this.onBackPressed();
                    }
                });
            }

            @Override
            public void onExit() {
                SetChargingClassActivity2.this.onBackPressed();
            }
        });
    }
    @Override
    public void onBackPressed() {
        // Back hides the keyboard, then finishes with the right-slide transition instead of the
        // default back behaviour.
        StoreUtils.hideSoftInput(this);
        StoreUtils.finishWithRightTransition(this);
    }

    /**
     * Stores the period id and name and shows the name; the first argument is ignored.
     */
    @Override
    public void twoIntOneStringFilter(int s, int i, String content) {
        classPeriodId=i;
        classPeriodName=content;
        classPeriodText.setText(classPeriodName);
    }

    @Override
    public void twoIntFilter(int s, int i) {
        // Only selector 0, the duration popup, is handled; it updates minutes and queues a total
        // refresh.
        switch (s) {
            case 0:
                classMinutes = i;
                timeText.setText(classMinutes + getResources().getString(R.string.jm_min_str));
                handler.sendEmptyMessage(msgRefreshPrice);
                break;
        }
    }
    private void queryManagerRooms() {
        // Empties the school list before each query, so it reflects only the latest response.
        if (schoolInfos != null) {
            schoolInfos.clear();
        }
        HashMap<String, String> map = StoreUtils.buildBaseParams(instance);
        map.put("c", "Room");
        map.put("a", "QueryManagerRooms");
        // A single request for page 1 with a page size of 1000; no further pages are fetched.
        map.put("pagesize", String.valueOf(1000));
        map.put("pageno", "1");
        HttpClient.post().url("http://api.school.example:8081/indexapp.php").params(map).build().execute(new HttpCallback() {
            @Override
            public void onError(Call httpCall, Exception e) {
                // Skips the toast once the screen is gone or finishing.
                if (instance == null || instance.isFinishing()) {
                    return;
                }
                StoreUtils.showToast(instance, e.toString());
            }

            @Override
            public void onResponse(Object o) {
                handleResponse((String) o);
            }

            private void handleResponse( String response) {
                try {
                    if (instance == null || instance.isFinishing()) {
                        return;
                    }
                    JSONObject responseJson = new JSONObject(response);
                    // Proceeds only when success is true and code is 200; any other response ends
                    // the flow silently with no class created.
                    if (responseJson.getBoolean("success") && responseJson.getInt("code") == 200) {
                        JSONArray list = responseJson.getJSONArray("list");
                        String mImagePrees = responseJson.getString("imgprefix");
                        // Schools are parsed with the response's image prefix, and the invitation
                        // step runs immediately afterwards.
                        JsonParser.getInstance().parseSchools(instance, list, schoolInfos,mImagePrees);
                        shareInvitation();
                    }
                } catch (JSONException e) {
                    StoreUtils.showToast(instance, e.toString());
                }
            }
        });
    }

    /**
     * Set by the student-source callback in submitClass and read in shareInvitation for lesson id
     * and rid.
     */
    QueryStudentSourceLessonBean sourceLessonBean;

}
