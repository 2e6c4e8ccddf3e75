/*
 * Shows the add-manager screen. It supplies the layout, sets the title text, and wires the back
 * view so that a click on it, or the system back key, closes the screen with a right-side
 * transition. Clicks are ignored when StoreUtils reports a fast double click. initUI must run
 * before addEventListener, because backView stays null until initUI assigns it.
 */
package com.norrorix.education.store.a.show;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.utils.StoreUtils;

/**
 *添加管理员
 * */
public class AddManagerActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleText;
    private RelativeLayout backView;

    @Override
    protected int layoutView() {
        return R.layout.activity_add_mannager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Starts the screen with a plain intent and no extras, which matches getIntentData reading
     * nothing.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, AddManagerActivity.class));
    }

    @Override
    public void getIntentData() {

    }

    @Override
    public void initUI() {
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.jm_add_manager_str);

        backView = (RelativeLayout) findViewById(R.id.back_view);
    }

    @Override
    public void addEventListener() {
        backView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Drops repeated taps so the back action is not handled twice.
        if (StoreUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Overrides the default back handling, so the screen always finishes with the right-hand
        // transition.
        StoreUtils.finishWithRightTransition(this);
    }
}
