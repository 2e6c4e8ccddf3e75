/*
 * Edits a piece of message text and returns it to the caller. getIntentData reads the "mMsg" and
 * "mTitle" extras. initUI shows the title and a done button and fills the editor with the message,
 * placing the cursor at its end. Tapping done rejects blank text with a toast; otherwise it sets
 * RESULT_OK with the text under the "Msg" extra and closes the page.
 */
package com.norrorix.education.store.a.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.utils.StoreUtils;

/*
 * Function:留言点评页面
 * */
public class UserMsgEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * getStringExtra replaces the "" defaults, so both fields are null when the caller omits the
     * extras.
     */
    private String message = "", title = ""; // 留言点评消息、页面title
    private TextView titleText,operateText; // 页面title、操作（完成）文案
    private RelativeLayout backView, operateView;
    private EditText contentEdit;

    @Override
    protected int layoutView() {
        return R.layout.activity_msgboard_edit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        this.message = getIntent().getStringExtra("mMsg");
        this.title = getIntent().getStringExtra("mTitle");
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void initUI() {
        backView = findViewById(R.id.back_view);
        operateView = findViewById(R.id.operate_view);
        titleText = findViewById(R.id.title_text);
        operateText = findViewById(R.id.operate_text);
        contentEdit = findViewById(R.id.content_edit);

        // Shows the operate (done) button on this page.
        operateView.setVisibility(View.VISIBLE);
        titleText.setText(title);
        operateText.setText(R.string.jm_complish_str);
        contentEdit.setText(this.message);
        // The null and length check keeps setSelection from running on a missing or empty message;
        // with text, the cursor lands after the last character.
        if(this.message!=null&&this.message.length()>0){
            contentEdit.setSelection(this.message.length());
        }
    }

    @Override
    public void addEventListener() {
        backView.setOnClickListener(this);
        operateView.setOnClickListener(this);
    }

    private void submitContent(){
        if(StoreUtils.isBlank(contentEdit.getText().toString())) {
            StoreUtils.showToastResId(this,R.string.jm_please_insert_msg_str);
            return;
        }
        Intent intent = new Intent();
        // The result goes out under "Msg", a different key from the "mMsg" extra read on entry.
        intent.putExtra("Msg",contentEdit.getText().toString());
        // The result is set before onBackPressed finishes the activity, so the caller receives it.
        setResult(RESULT_OK,intent);
        onBackPressed();
    }
    /*
     * Function:点击事件统一处理
     */
    @Override
    public void onClick(View v) {
        if (StoreUtils.isFastDoubleClick()) return;
        switch (v.getId()) {
            case R.id.back_view: // 返回按钮
                onBackPressed();
                break;
            case R.id.operate_view: // 业务按钮
                submitContent();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the keyboard before finishing so it does not stay open over the caller.
        StoreUtils.hideSoftInput(this);
        StoreUtils.finishWithRightTransition(this);
    }
}
