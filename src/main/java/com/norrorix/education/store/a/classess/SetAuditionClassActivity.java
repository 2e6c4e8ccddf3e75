/*
 * Screen that sets the unit price of an audition class and returns it to the screen that started
 * it. The price is typed into an overlay panel, insertLayout with insertEdit, which is opened,
 * confirmed or hidden by posting messages to handler, and each message is carried out by
 * applyMessage. Confirming parses the text and shows the price with two decimals, plus a teacher
 * share of 79 percent. submitAudition fills the remaining ClassInfo fields with fixed audition
 * values and sends the object back with RESULT_OK.
 */
package com.norrorix.education.store.a.classess;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.view.scrollview.MyScrollView;

public class SetAuditionClassActivity extends BaseActivity implements View.OnClickListener, MyScrollView.ScrollListener {

    public static SetAuditionClassActivity instance;
    private RelativeLayout mainLayout, backView;
    private MyScrollView scrollView;
    private LinearLayout insertLayout;
    private EditText insertEdit;
    private TextView titleText, saveView, teacherPriceText, sureButton, unitPriceEdit;

    private ClassInfo classInfo = new ClassInfo();//传过来的班级信息

    private String priceInput = "";//原价
    private String endDate = "";//结束日期
    private String periodName="";
    /**
     * priceRate is 1 throughout the shown code, so the total computed on submit is unitPrice times
     * the lesson count.
     */
    private double priceRate=1,unitPrice=0;
    private int periodId=0;

    /**
     * @param msgWhat{1:设置insertEdit并弹出键盘
     *                       ,2:设置原价
     *                       ,3:隐藏}
     */
    private void applyMessage(int visibility, String hint, int msgWhat) {
        // msgWhat 1 loads hint into the field, puts the cursor at its end and shows the keyboard.
        // 2 and 3 hide the panel, and 2 also applies the typed price.
        if (msgWhat == 1) {
            //设置insertEdit
            insertEdit.setText(hint);
            insertEdit.setFocusable(true);
            insertEdit.setFocusableInTouchMode(true);
            insertEdit.requestFocus();
            insertEdit.setSelection(insertEdit.getText().toString().length());
            StoreUtils.toggleSoftInput2(instance);
        }
        insertLayout.setVisibility(visibility);
        if (msgWhat == 2) {
            //设置原价
            double price = 0;
            try {
                price = Double.parseDouble(insertEdit.getText().toString());
            } catch (Exception e) {}
            // unitPrice is parsed back from the formatted text, so the number used on submit
            // matches the one shown.
            unitPrice = Double.valueOf(StoreUtils.formatTwoDecimals(price));
            unitPriceEdit.setText(StoreUtils.formatTwoDecimals(price));
            teacherPriceText.setText(StoreUtils.formatTwoDecimals(price * 0.79));
        }
    }

    //原价
    private final int msgInput = 1;
    //确定原价
    private final int msgConfirm = 2;
    //隐藏
    private final int msgHide = 3;
    private final int msgReserved = 4;
    /**
     * Created during construction on the UI thread and bound to its looper, so every view change
     * in applyMessage runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgInput:
                    // priceInput holds the shown price captured in requestPriceInput, so the panel
                    // opens filled in with it.
                    applyMessage(View.VISIBLE, priceInput, msgInput);
                    break;
                case msgConfirm:
                    StoreUtils.hideSoftInput(instance);
                    applyMessage(View.GONE, priceInput, msgConfirm);
                    break;
                case msgHide:
                    StoreUtils.hideSoftInput(instance);
                    applyMessage(View.GONE, "", msgHide);
                    break;
            }
        }
    };

    public static void start(Activity activity, int requestCode, ClassInfo classInfo) {
        Intent intent = new Intent(activity, SetAuditionClassActivity.class);
        intent.putExtra("mClassInfo", classInfo);
        activity.startActivityForResult(intent, requestCode);
        StoreUtils.animateLeftIn(activity);
    }

    @Override
    protected int layoutView() {
        return R.layout.activity_set_audition_class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            //加载传过来的原价
            loadUnitPrice();
        }
    }

    @Override
    public void getIntentData() {
        instance = this;
        classInfo = (ClassInfo) getIntent().getSerializableExtra("mClassInfo");
    }

    @Override
    public void initUI() {
        mainLayout = (RelativeLayout) findViewById(R.id.main);
        backView = (RelativeLayout) findViewById(R.id.back_view);
        titleText = (TextView) findViewById(R.id.title_text);
        teacherPriceText = (TextView) findViewById(R.id.teacherprice_text);
        saveView = (TextView) findViewById(R.id.save_view);
        scrollView = (MyScrollView) findViewById(R.id.scroll_view);
        insertLayout = (LinearLayout) findViewById(R.id.insert_view);
        insertEdit = (EditText) findViewById(R.id.insert_edit);
        sureButton = (TextView) findViewById(R.id.sure_btn);
        unitPriceEdit = (TextView) findViewById(R.id.unitprice_edit);

        titleText.setText(R.string.jm_set_audition_class_str);
    }

    @Override
    public void addEventListener() {
        backView.setOnClickListener(this);
        unitPriceEdit.setOnClickListener(this);
        saveView.setOnClickListener(this);
        mainLayout.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        scrollView.setScrollListener(this);
        //对insertEdit设置EditorActionListener
        insertEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, such as the keyboard's done key, confirms the typed price.
                handler.sendEmptyMessage(msgConfirm);
                return true;
            }
        });
    }
    //加载传过来的原价
    private void loadUnitPrice() {
        // Nothing is preloaded unless both prices are set. Then the period id and name stay 0 and
        // "" when written back on submit. mUnitPrice must parse as a number.
        if(classInfo.mUnitPrice.isEmpty()||classInfo.mTotalPrice.isEmpty()) {
            return;
        }
        // A loaded price gets the same 79 percent teacher share as a typed one.
        priceRate=1;
        unitPrice=Double.valueOf(classInfo.mUnitPrice);
        unitPriceEdit.setText(StoreUtils.formatTwoDecimals(unitPrice));
        teacherPriceText.setText(StoreUtils.formatTwoDecimals(unitPrice * 0.79));

        periodId=classInfo.mClassPeriodId;
        periodName=classInfo.mClassPeriodName;
    }

    @Override
    public void onClick(View v) {
        if (!StoreUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.back_view:
                    this.onBackPressed();
                    break;
                case R.id.save_view:
                    submitAudition();
                    break;
                case R.id.unitprice_edit:
                    requestPriceInput();
                    break;
                case R.id.main:
                    // Tapping the background hides the panel without applying the typed value.
                    handler.sendEmptyMessage(msgHide);
                    break;
                case R.id.sure_btn:
                    handler.sendEmptyMessage(msgConfirm);
                    break;
            }
        }
    }

    //请求设置原价
    private void requestPriceInput() {
        priceInput = unitPriceEdit.getText().toString();
        handler.sendEmptyMessage(msgInput);
    }

    //scrollView滑动监听
    @Override
    public void onScrollChanged(int x, int y, int oldx, int oldy) {
        //键盘存在就隐藏
        if (insertLayout.getVisibility() != View.GONE) {
            handler.sendEmptyMessage(msgHide);
        }
    }

    //提交
    private void submitAudition() {
        // Only the shown text is checked; after any confirmed entry it holds a number, 0.00 if the
        // input did not parse, so only a price that was never set is rejected.
        if (unitPriceEdit.getText().toString().isEmpty()) {
            StoreUtils.showToast(instance, "请先设置原价");
            return;
        }
        // An audition class is stored as one lesson with fixed times and no dates, whatever the
        // class held before.
        classInfo.mStartDate = "";
        endDate = "";
        classInfo.mEndDate = endDate;
        classInfo.mStartTime = "18:00";
        classInfo.mEndTime = "19:00";
        classInfo.mTotalNumber = 1;
        classInfo.mUnitPrice = unitPriceEdit.getText().toString();
        classInfo.mDiscount = "0.00";
        // With priceRate 1 and one lesson the total equals the unit price, so 20 gives "20.00";
        // mActualPrice is cleared.
        double totalPrice=unitPrice*priceRate*classInfo.mTotalNumber;
        classInfo.mActualPrice = "";
        classInfo.mTotalPrice = StoreUtils.formatTwoDecimals(totalPrice);
        classInfo.mClassPeriodId=periodId;
        classInfo.mClassPeriodName=periodName;

        // Returned under the key that CreateNewClassActivity reads in onActivityResult; leaving
        // through back sets no result, so the caller keeps its earlier data.
        Intent intent = new Intent();
        intent.putExtra("mClassInfo", classInfo);
        setResult(RESULT_OK, intent);
        this.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before finishing, because the price panel may still have it open.
        StoreUtils.hideSoftInput(this);
        StoreUtils.finishWithRightTransition(this);
    }
}
