/*
 * Shows a merchant's withdrawal amounts and the account set for withdrawals, starting from a
 * SchoolInfo passed in the Intent. onCreate queues MSG_REFRESH, so refreshView draws the amounts
 * and picks the empty or the filled account panel. Tapping the account row opens
 * SaveAccountPopupWindow, and its result code comes back through twoIntFilter. That code, like the
 * add-account row, queues MSG_REQUEST_INFO, which builds a SetAccountDialog with this activity as
 * callback. onRoomInfo takes the returned SchoolInfo and queues another refresh. Leaving through
 * back stores a preference flag before finishing.
 */
package com.norrorix.education.store.a.teacher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.bean.SchoolInfo;
import com.norrorix.education.store.dialog.teacher.SetAccountDialog;
import com.norrorix.education.store.utils.PreferenceUtils;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.filter.RoomInfoCallback;
import com.norrorix.education.store.view.popup.SaveAccountPopupWindow;

/**
 * 我的账户页面(商家)
 */
public class MyAccountActivity extends BaseActivity implements View.OnClickListener, FilterListener, RoomInfoCallback {

    /**
     * Set in getIntentData and cleared in onDestroy; used as the Context for popups and
     * navigation.
     */
    public static MyAccountActivity instance;
    private RelativeLayout backView;
    private TextView titleText;
    private TextView ableText;
    private TextView estimateText;
    private TextView totalText;
    private TextView accountText;
    private TextView historyText;
    private LinearLayout addAccountView;
    private LinearLayout accountView;
    private LinearLayout nothingView;
    private LinearLayout haveThingView;
    private SchoolInfo schoolInfo = new SchoolInfo();
    private SaveAccountPopupWindow popup;//保存账户
    private RelativeLayout mainLayout;

    /**
     * MSG_SHOW_POPUP has no case in the handler. It is the code given to SaveAccountPopupWindow
     * and matched in twoIntFilter.
     */
    private final int MSG_REQUEST_INFO = 0;
    private final int MSG_REFRESH = 1;
    private final int MSG_SHOW_POPUP = 2;//显示弹出框

    /**
     * onRoomInfo and twoIntFilter go through this handler instead of calling refreshView or
     * requestSchoolInfo directly, so that work runs on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REQUEST_INFO://请求商家信息
                    requestSchoolInfo();
                    break;
                case MSG_REFRESH://刷新界面
                    refreshView();
                    break;
            }
        }
    };
    private ImageView accountImg;

    /**
     * The SchoolInfo extra is read back in getIntentData and is what the first refresh shows.
     */
    public static void start(Context context, SchoolInfo schoolInfo) {
        Intent intent = new Intent(context, MyAccountActivity.class);
        intent.putExtra("mSchoolInfo", schoolInfo);
        context.startActivity(intent);
        StoreUtils.animateLeftIn(context);
    }

    @Override
    protected int layoutView() {
        return R.layout.activity_my_account;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Queued, so it runs after onCreate returns, once schoolInfo and the views are in place.
        handler.sendEmptyMessage(MSG_REFRESH);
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
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void getIntentData() {
        instance = this;
        schoolInfo = (SchoolInfo) getIntent().getSerializableExtra("mSchoolInfo");
    }

    @Override
    public void initUI() {
        mainLayout = (RelativeLayout) findViewById(R.id.main_rela);
        backView = (RelativeLayout) findViewById(R.id.back_view);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.jm_my_account_str);
        ableText = (TextView) findViewById(R.id.able_text);
        estimateText = (TextView) findViewById(R.id.estimate_text);
        totalText = (TextView) findViewById(R.id.total_text);
        addAccountView = (LinearLayout) findViewById(R.id.addaccount_view);
        nothingView = (LinearLayout) findViewById(R.id.nothing_view);
        haveThingView = (LinearLayout) findViewById(R.id.havething_view);
        accountView = (LinearLayout) findViewById(R.id.account_view);
        accountImg = (ImageView) findViewById(R.id.account_img);
        accountText = (TextView) findViewById(R.id.account_text);
        historyText = (TextView) findViewById(R.id.history_text);
    }

    @Override
    public void addEventListener() {
        backView.setOnClickListener(this);
        addAccountView.setOnClickListener(this);
        accountView.setOnClickListener(this);
        historyText.setOnClickListener(this);
    }

    /**
     * 刷新界面显示数据
     */
    private void refreshView() {
        // mWithdrawCash goes to able_text, mHadWithdrawCash to total_text and mTotalPays to
        // estimate_text.
        ableText.setText(String.valueOf(schoolInfo.mWithdrawCash));
        totalText.setText(String.valueOf(schoolInfo.mHadWithdrawCash));
        estimateText.setText(String.valueOf(schoolInfo.mTotalPays));
        // Both account strings must be non-null, since isEmpty is called on them. When both are
        // empty, the empty panel is shown.
        if (schoolInfo.Withdraw_wxaccount.isEmpty() && schoolInfo.Withdraw_alipayaccount.isEmpty()) {
            nothingView.setVisibility(View.VISIBLE);
            haveThingView.setVisibility(View.GONE);
        } else {
            haveThingView.setVisibility(View.VISIBLE);
            nothingView.setVisibility(View.GONE);
            // Alipay wins when both accounts are set: with WeChat "a" and Alipay "b", the Alipay
            // icon and "b" are shown. The WeChat account is shown only when Alipay is empty.
            if (schoolInfo.Withdraw_alipayaccount.isEmpty()) {
                accountImg.setImageResource(R.mipmap.ic_pay_wechat);
                accountText.setText(schoolInfo.Withdraw_wxaccount);
            } else {
                accountImg.setImageResource(R.mipmap.ic_pay_alipay);
                accountText.setText(schoolInfo.Withdraw_alipayaccount);
            }
        }
    }

    @Override
    public void onRoomInfo(SchoolInfo schoolInfo) {
        // Replaces the whole object, so the next refresh and any later dialog use the returned
        // SchoolInfo.
        this.schoolInfo = schoolInfo;
        handler.sendEmptyMessage(MSG_REFRESH);
    }

    /**
     * 重新请求该商家账户信息
     */
    private void requestSchoolInfo() {
        // Passes this activity as both listener and RoomInfoCallback, along with the current
        // schoolInfo and 0. No reference to the dialog is kept here.
        new SetAccountDialog(this, this, schoolInfo, 0);
    }

    @Override
    public void twoIntFilter(int arg0, int type) {
        // Acts only on code 2 (MSG_SHOW_POPUP) by queueing the account dialog; type is ignored.
        switch (arg0) {
            case MSG_SHOW_POPUP:
                handler.sendEmptyMessage(MSG_REQUEST_INFO);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (StoreUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.history_text://结算记录
                RecordOfSettlementActivity.start(instance, schoolInfo.mSchoolId);
                break;
            case R.id.addaccount_view://添加账户
                handler.sendEmptyMessage(MSG_REQUEST_INFO);
                break;
            case R.id.account_view://显示保存账户的弹出框
                showPopup();
                break;
        }
    }

    /**
     * 显示保存账户的弹出框
     */
    private void showPopup() {
        // A new popup is built on each tap, with this activity as listener, and anchored at the
        // bottom of the root layout.
        popup = new SaveAccountPopupWindow(instance, this, MSG_SHOW_POPUP);
        popup.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onBackPressed() {
        // back_view clicks also route here, so both ways out set this preference to true before
        // the right-hand transition finishes the screen.
        PreferenceUtils.getInstance().putBoolean(instance, "TeacherBackgroundFragment.mSharedferenceNeedFresh", true);
        StoreUtils.finishWithRightTransition(instance);
    }
}
