/*
 * Screen that shows the create-lesson layout with a back button. goStart launches it and then
 * calls Util.openActivity. onCreate sets the static mIntance, binds views, wires the click
 * listener, and loads data only on a fresh start. The back button and the system back key both
 * close the screen through Util.closeActivity.
 */
package com.norrorix.education.store.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.utils.Util;

public class ModelActivity extends Activity implements View.OnClickListener {
    private RelativeLayout mBack_View;
    private TextView mTitle_Text;

    /**
     * Set in onCreate to the most recently created instance and never cleared in this class, so
     * getmIntance returns null before the first create and keeps the last instance afterwards.
     */
    public static ModelActivity mIntance;

    public static void goStart(Context mContext) {
        Intent intent = new Intent(mContext, ModelActivity.class);
        mContext.startActivity(intent);
        Util.openActivity(mContext);
    }

    public static ModelActivity getmIntance() {
        return mIntance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_lesson);
        getIntentData();
        initUI();
        addEventListener();

        // A null bundle means a fresh start; when the activity is recreated from saved state,
        // getDatas is skipped.
        if (savedInstanceState == null) {
            getDatas();
        }
    }

    private void getIntentData() {
        mIntance = this;
    }

    private void initUI() {
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);

        mTitle_Text = (TextView) findViewById(R.id.title_text);
        mTitle_Text.setText(R.string.jm_create_new_lesson_str);
    }

    private void addEventListener() {
        mBack_View.setOnClickListener(this);
    }

    private void getDatas() {
        showUI();
    }

    private void showUI() {

    }

    @Override
    public void onClick(View v) {
        if (!Util.isFastDoubleClick()) {//防止短时间内重复点击
            switch (v.getId()) {
                case R.id.back_view:
                    onBackPressed();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default behaviour, so back always goes through Util.closeActivity rather
        // than super.onBackPressed.
        Util.closeActivity(this);
    }
}
