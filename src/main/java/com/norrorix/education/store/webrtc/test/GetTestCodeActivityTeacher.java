/*
 * Lets a teacher either join a test room by code or start one alone, and both paths end in
 * MutiCallActivity. The join button stores 2 in mNums and the typed code, then sends a
 * QueryMessageThread lookup whose success callback, queryMessageFilter, opens the room with the
 * returned entry. The alone button stores 1 and opens MutiCallActivity directly with an empty
 * TimeTableInfo. If no login user id is stored, either button first runs GetUserIdThread, and
 * oneStringFilter reads mNums to resume whichever action was tapped. mNums and mCode are the
 * shared state that carries that choice across the callbacks.
 */
package com.norrorix.education.store.webrtc.test;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.bean.TimeTableInfo;
import com.norrorix.education.store.thread.login.GetUserIdThread;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.FilterCallback;
import com.norrorix.education.store.webrtc.dialog.GetTestCodeTeacherDialog;
import com.norrorix.education.store.webrtc.draw.MutiCallActivity;
import com.norrorix.education.store.webrtc.draw.UserSetting;
import com.norrorix.education.store.webrtc.thread.QueryMessageThread;

public class GetTestCodeActivityTeacher extends BaseActivity implements View.OnClickListener, FilterCallback, QueryMessageThread.QueryMessageFilter {

    /**
     * Set in getIntentData and cleared in onDestroy; it is the Context used by onClick, the
     * dialogs and both callbacks.
     */
    public Activity mInstance;
    private EditText mCode_Edit;
    private TextView mJoin_Text;
    private TextView mAlone_Text;
    private LinearLayout mMessage_View;
    /**
     * Empty until a join tap reads the box; the alone path passes whatever is stored here, so it
     * is empty unless an earlier join tap stored a code.
     */
    private String mCode = "";
    private ImageView mBack_Img;
    /**
     * 1 for the alone path, 2 for join by code; it is set on each tap and read later by
     * oneStringFilter and queryMessageFilter, so the latest tap decides.
     */
    private int mNums;
    private TextView mShow_Text;

    /**
     * Starts this screen from any Context and then applies the left-in transition from StoreUtils.
     */
    public static void goStart(Context context) {
        context.startActivity(new Intent(context,
                GetTestCodeActivityTeacher.class));
        StoreUtils.animateLeftIn(context);
    }

    @Override
    protected int layoutView() {
        return R.layout.activity_get_test_code_teacher;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mInstance = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

        }

    };

    @Override
    public void getIntentData() {
        mInstance = this;
    }

    /**
     * Looks up every view, including the alone button, before addEventListener attaches listeners
     * to them; run in the other order, those calls would hit null fields.
     */
    @Override
    public void initUI() {
        mBack_Img = (ImageView)findViewById(R.id.back_img);

        mMessage_View = (LinearLayout)findViewById(R.id.message_view);
        mCode_Edit = (EditText)findViewById(R.id.code_edit);
        mJoin_Text = (TextView)findViewById(R.id.join_text);
        mAlone_Text = (TextView)findViewById(R.id.alone_text);
        mShow_Text = (TextView)findViewById(R.id.show_text);
        mShow_Text.setText(getHintString());
    }

    // Colors characters 13 to 16 of the hint text
    private SpannableString getHintString(){
        // Blue accent for the teacher screen; the student screen colors the same span orange.
        int textColor = Color.parseColor("#3399ff");

        SpannableString ss = new SpannableString(this.getResources().getString(R.string.jm_hint77_str));
        // The end index is exclusive, so characters 13 to 15 are colored, and the hint string must
        // be at least 16 characters long or setSpan throws IndexOutOfBoundsException.
        ss.setSpan(new ForegroundColorSpan(textColor), 13, 16,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ss;
    }

    @Override
    public void addEventListener() {
        mBack_Img.setOnClickListener(this);
        mMessage_View.setOnClickListener(this);
        mJoin_Text.setOnClickListener(this);
        mAlone_Text.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps for which StoreUtils.isFastDoubleClick returns true are ignored for every button.
        if (!StoreUtils.isFastDoubleClick()) {
            switch (v.getId()){
                case R.id.back_img:
                    onBackPressed();
                    break;
                case R.id.message_view:
                    // Opens GetTestCodeTeacherDialog on this activity; nothing here waits for a
                    // result from it.
                    new GetTestCodeTeacherDialog(mInstance);
                    break;
                case R.id.join_text:
                    // Set before the empty check so that, if a user id must be fetched first,
                    // oneStringFilter resumes the join path.
                    mNums = 2;
                    mCode = mCode_Edit.getText().toString();
                    if(mCode.isEmpty()){
                        // An empty box only shows a toast asking for the code; no request is made.
                        StoreUtils.showToast(mInstance,"请填写验证码");
                    }else{
                        // Without a user id, fetch one first; the query follows in oneStringFilter
                        if(StoreUtils.getLoginUserId(mInstance).isEmpty()){
                            new GetUserIdThread(mInstance,this).getUser();
                        }else{
                            // Type 0 selects the code lookup in QueryMessageThread, and mNums (2
                            // here) is sent as its type parameter.
                            new QueryMessageThread(mInstance,this,0,mNums,mCode,new TimeTableInfo()).start();
                        }
                    }
                    break;
                case R.id.alone_text:
                    // Starting alone needs no server lookup, so no code is required; 1 tells both
                    // MutiCallActivity and oneStringFilter which path this is.
                    mNums = 1;
                    if(StoreUtils.getLoginUserId(mInstance).isEmpty()){
                        new GetUserIdThread(mInstance,this).getUser();
                    }else{
                        // Passes type 0 and an empty TimeTableInfo, the same values
                        // oneStringFilter uses for this path after fetching an id.
                        MutiCallActivity.goStart(mInstance,new TimeTableInfo(),0,mNums,mCode);
                    }
                default:
                    break;
            }
        }
    }

    @Override
    public void queryMessageFilter(int type,TimeTableInfo timeTableInfo, UserSetting userSetting, String room) {
        // Forwards the type and entry returned by QueryMessageThread together with the stored
        // count and code.
        MutiCallActivity.goStart(mInstance,timeTableInfo,type,mNums,mCode);
    }

    @Override
    public void onBackPressed() {
        // Finishes the screen with the right-side transition from StoreUtils.
        StoreUtils.finishWithRightTransition(this);
    }

    @Override
    public void oneStringFilter(String userId) {
        // The id is saved first so later taps skip the fetch; mNums then picks between opening the
        // room alone and sending the code lookup.
        StoreUtils.setLoginUserId(mInstance, userId);
        if (mNums == 1) {
            MutiCallActivity.goStart(mInstance,new TimeTableInfo(),0,mNums,mCode);
        } else {
            new QueryMessageThread(mInstance,this,0,mNums,mCode,new TimeTableInfo()).start();
        }
    }
}
