/*
 * Presents a security-settings menu with a header that goes back and an account-deletion row that
 * opens AccountDeleteActivity. A single onClick handles both views: it first applies a
 * fast-double-click guard and then switches on the view id. The screen slides in through
 * animateLeftIn in start and leaves through finishWithRightTransition, so the entry and exit
 * animations pair up.
 */
package com.norrorix.education.store.a.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.utils.StoreUtils;

public class AccountSafeCenter extends BaseActivity implements View.OnClickListener {


    private RelativeLayout headView;
    private LinearLayout accountDeleteView;
    Context context;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AccountSafeCenter.class));
        StoreUtils.animateLeftIn(activity);
    }

    @Override
    protected int layoutView() {
        return R.layout.accountsafecenterlayout;
    }

    @Override
    protected void getIntentData() {
    }

    private void findViews() {
        accountDeleteView = (LinearLayout) findViewById(R.id.accountdelete);
        headView = (RelativeLayout) findViewById(R.id.head_view);
    }

    @Override
    protected void initUI() {
        context = this;
        findViews();
    }

    @Override
    protected void addEventListener() {
        headView.setOnClickListener(this);
        accountDeleteView.setOnClickListener(this);
    }

    /**
     * Back, whether from the system key or the header, finishes with the right-hand transition
     * instead of the default finish.
     */
    @Override
    public void onBackPressed() {
        StoreUtils.finishWithRightTransition(this);
    }

    @Override
    public void onClick(View view) {
        // When isFastDoubleClick() flags a click, it is dropped before the id switch, so it
        // neither goes back nor opens the deletion screen.
        if (StoreUtils.isFastDoubleClick()) {
            return;
        }
        // Ids other than these two fall through with no action.
        switch (view.getId()) {
            case R.id.head_view:
                onBackPressed();
                break;
            case R.id.accountdelete:
                AccountDeleteActivity.start(this);
                break;

        }
    }

}
