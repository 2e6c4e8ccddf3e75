/*
 * Greets a newly registered teacher by name and offers two next steps: create a class, or complete
 * the profile. start puts the name in the "name" extra and getIntentData reads it back. initUI
 * then writes it into the greeting and attaches both click listeners itself, which is why
 * addEventListener is empty. Either choice closes this screen and opens the next one.
 */
package com.norrorix.education.store.a.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.a.classess.SetChargingClassActivity2;
import com.norrorix.education.store.a.teacher.TeacherSchoolMessageActivity;
import com.norrorix.education.store.utils.StoreUtils;

/**
 * 选择创建班级或者加入班级的Activity
 *
 */
public class SelectJoinOrCreateClassActivity extends BaseActivity {

    private TextView createClassText;
    private TextView perfectText;
    private TextView contentView;
    String userName;
    Activity activity;

    private void findViews() {
        contentView = (TextView) findViewById(R.id.tv_context);
        createClassText = (TextView) findViewById(R.id.c_tv_create_class);
        perfectText = (TextView) findViewById(R.id.c_tv_perfect);

    }

    public static void start(Context context, String userName) {
        Intent intent = new Intent(context, SelectJoinOrCreateClassActivity.class);
        intent.putExtra("name", userName);
        context.startActivity(intent);
        StoreUtils.animateLeftIn(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int layoutView() {
        return R.layout.activity_select_join_or_create_class;
    }

    @Override
    protected void getIntentData() {
        // If the extra is missing, userName stays null, and the string concatenation in initUI
        // then prints the word null before the greeting.
        userName = getIntent().getStringExtra("name");
    }

    @Override
    protected void initUI() {
        activity = this;
        findViews();
        // The greeting says the teacher has registered, can now create classes for their own
        // students, and should complete their profile to be introduced to students from the
        // platform.
        contentView.setText(userName+"老师，您好：\n\n您已经成功注册星学课堂，现在可以创建班级给自有生源上课。\n\n如果您需要我们介绍平台生源，请完善个人资料后等待工作人员联系");
        createClassText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the fixed arguments 0, null, 0 to SetChargingClassActivity2 and then
                // finishes, so pressing back on the next screen skips this one.
                SetChargingClassActivity2.start(activity, 0, null, 0);
                finish();

            }
        });
        perfectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() only marks the activity to close, so the start call after it still
                // runs.
                finish();
                TeacherSchoolMessageActivity.start(activity);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Performs a plain finish with no right-hand transition, unlike the other screens here.
        super.onBackPressed();
    }

    @Override
    protected void addEventListener() {

    }






}
