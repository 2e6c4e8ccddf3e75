/*
 * Hosts a LoginFragment below a titled header with a back control, and keeps one fragment instance
 * when the activity is recreated. On a fresh start onCreate adds the fragment. After recreation
 * onRestoreInstanceState looks the fragment up by tag and shows it, and adds a new one only if the
 * lookup fails. getIntentData publishes a static instance and onDestroy clears it, so other code
 * can reach the live screen through getInstance. Leaving the screen hides the keyboard on pause
 * and exits with the right-hand transition.
 */
package com.norrorix.education.store.a.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.fragment.LoginFragment;
import com.norrorix.education.store.utils.StoreUtils;

/**
 * 登录页面
 *
 */
public class LoginsActivity extends BaseActivity implements View.OnClickListener{


    /**
     * Holds the live activity from getIntentData until onDestroy; getInstance returns null before
     * and after that span.
     */
    public static LoginsActivity instance;
    private RelativeLayout backView;
    private LoginFragment fragment;
    private TextView titleText;
    private Context context;
    /**
     * The same for every activity object, so a recreated activity finds the fragment it added
     * before. It is a plain field, not saved state.
     */
    private String fragmentTag = LoginsActivity.class.getSimpleName();
    String logTag = "trh" + getClass().getSimpleName();
    private boolean firstLoad = true;

    public static LoginsActivity getInstance() {
        return instance;
    }

    /**
     * Takes any Context rather than an Activity, and passes that same context to animateLeftIn.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, LoginsActivity.class));
        StoreUtils.animateLeftIn(context);
    }

    @Override
    protected int layoutView() {
        return R.layout.activity_main_fragment_with_header;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When saved state is present the fragment manager restores the old fragment, so adding
        // here would stack a second copy; onRestoreInstanceState handles that case instead.
        if (savedInstanceState == null) {
            addFragment();
        }
        context = this;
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
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Example: after a rotation the restored LoginFragment is found under fragmentTag, so
        // addFragment takes its show branch. If nothing is found, fragment stays null and a new
        // fragment is added.
        fragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag(
                fragmentTag);
        addFragment();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Uses the static instance, which still points at this activity while it is paused because
        // it is cleared only in onDestroy.
        StoreUtils.hideSoftInputIfFocused(instance);
    }

    @Override
    public void getIntentData() {
        instance = this;
    }

    @Override
    public void initUI() {
        backView = (RelativeLayout) findViewById(R.id.back_view);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.jm_account_logins_str);
    }

    @Override
    public void addEventListener() {
        backView.setOnClickListener(this);
    }




    private void addFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // A new fragment gets arguments with mFromType set to 1 before it is added; a restored
        // fragment keeps whatever arguments it already had.
        if (fragment == null) {
            fragment = new LoginFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("mFromType", 1);
            fragment.setArguments(bundle);
            ft.add(R.id.content_view,
                    fragment, fragmentTag);
        } else {
            ft.show(fragment);
        }
        ft.commit();
    }

    @Override
    public void onClick(View view) {
        // A click flagged by isFastDoubleClick() is ignored.
        if (StoreUtils.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.back_view: {
                onBackPressed();
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        StoreUtils.finishWithRightTransition(this);
    }
}
