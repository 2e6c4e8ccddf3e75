/*
 * Hosts the app's bottom tab bar and swaps six fragments in one container. Each fragment is added
 * once, tagged with its tab index, and after that only shown or hidden. Every resume starts a
 * message chain through uiHandler. Message 0 reloads the logged-in user and may re-login or log
 * out. It then calls requestRefresh, which stores a flag and posts message 1. Message 1 sets tab
 * visibility by login state and role, shows the chosen tab, and clears the flag. The activity also
 * routes the update check, the APK install with its permission round trips, and the category
 * filter result back into the tabs.
 */
package com.norrorix.education.store.a;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.classess.SetChargingClassActivity2;
import com.norrorix.education.store.a.lesson.LessonManagerActivity;
import com.norrorix.education.store.a.school.PerfectTeacherInfoAndCreateSchoolActivity;
import com.norrorix.education.store.a.user.LoginsActivity;
import com.norrorix.education.store.a.user.settype.UserSetTypeActivity;
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.bean.SchoolInfo;
import com.norrorix.education.store.bean.UserInfo;
import com.norrorix.education.store.dialog.impl.ApkUpdateHelper;
import com.norrorix.education.store.database.UserDao;
import com.norrorix.education.store.fragment.CalendarFragment;
import com.norrorix.education.store.fragment.HomeFragment;
import com.norrorix.education.store.fragment.LessonTypeFragment;
import com.norrorix.education.store.fragment.LoginFragment;
import com.norrorix.education.store.fragment.MyDynamicFragment;
import com.norrorix.education.store.fragment.SchoolManageFragment;
import com.norrorix.education.store.fragment.calendar.ClassCalendarFragment;
import com.norrorix.education.store.thread.login.LoginThread;
import com.norrorix.education.store.thread.request2.AppUpdateChecker;
import com.norrorix.education.store.utils.DateUtil;
import com.norrorix.education.store.utils.PreferenceUtils;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.IntFilterCallback;
import com.norrorix.education.store.view.toast.ToastBuilder;

import java.io.File;

/*
 * 主页面，主类：每个 Fragment 都是从由这个地方显示出来的
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
        AppUpdateChecker.UpdateCallback,IntFilterCallback {
    /**
     * Bottom-bar widgets are filled in by the generated binding class. Each tab has an image, a
     * label and a clickable container. updateTabIcons recolours the image and label pairs, and
     * handleRefreshMessage toggles the containers.
     */
    @BindView(R.id.mydynamic_img)
    ImageView mMyDynamic_Img;
    @BindView(R.id.mydynamic_text)
    TextView mMyDynamic_Text;
    @BindView(R.id.mydynamic_view)
    LinearLayout mMyDynamic_View;
    /**
     * Create-class entry, made visible only for logged-in users with identity 1 and handled in
     * onClick.
     */
    @BindView(R.id.ll_create_class)
    LinearLayout mLl_create_class;
    @BindView(R.id.login_img)
    ImageView mLogin_Img;
    @BindView(R.id.login_text)
    TextView mLogin_Text;
    @BindView(R.id.login_view)
    LinearLayout mLogin_View;
    @BindView(R.id.type_img)
    ImageView mType_Img;
    @BindView(R.id.type_text)
    TextView mType_Text;
    @BindView(R.id.type_view)
    LinearLayout mType_View;
    @BindView(R.id.homepager_img)
    ImageView mHomePager_Img;
    @BindView(R.id.homepager_text)
    TextView mHomePager_Text;
    @BindView(R.id.homepager_view)
    LinearLayout mHomePager_View;
    @BindView(R.id.teacher_img)
    ImageView mTeacher_Img;
    @BindView(R.id.teacher_text)
    TextView mTeacher_Text;
    @BindView(R.id.teacher_view)
    LinearLayout mTeacher_View;
    @BindView(R.id.calendar_img)
    ImageView mCalendar_Img;
    @BindView(R.id.calendar_text)
    TextView mCalendar_Text;
    @BindView(R.id.calendar_view)
    LinearLayout mCalendar_View;
    /**
     * Last category filter returned by the type-setting screen under request code 3; it is passed
     * on to showFragment for the type tab.
     */
    private int typeIsAll;
    private int typeMainType;
    private int typeThirdType;
    private int typeLevel;
    private int typeSubType;
    private Context activityContext;
    /**
     * Toast for the two-press exit. exitPending is true only during the 1500 ms after the first
     * back press, until exitHandler clears it.
     */
    private ToastBuilder exitDialog = null;
    private boolean exitPending = false; // two confirm for Exit
    // Fragment 總數量
    private final int tabCount = 6;
    // Fragment Index
    private final int homeTab = 0, typeTab = 1, calendarTab = 2,
            dynamicTab = 3, teacherTab = 4, loginTab = 5;
    /**
     * Handed to a newly created CalendarFragment as mCurrent_Type. It comes from the launch intent
     * extra and has no effect once the calendar fragment already exists.
     */
    private int calendarPosition;
    /**
     * 其他
     */
    private int currentIndex = 0;
    /**
     * Kept in a field so installApk can be retried with the same file after the install-permission
     * or settings round trip.
     */
    private String apkPath = "";
    /**
     * Cached user. Role checks such as mIdentity == 1 read whatever was last loaded from UserDao
     * in refreshUserState or handleRefreshMessage, so before that they see a blank UserInfo.
     */
    private UserInfo userInfo = new UserInfo();
    String tag = "" + this.getClass().getSimpleName();
    private boolean firstLaunch = true;
    /**
     * Set in getIntentData. Many methods pass it as their Context, so they rely on that having run
     * first.
     */
    public static MainActivity instance;
    /**
     * Shared between showFragment and hideOtherFragments. showFragment must begin the transaction
     * before calling hideOtherFragments, which adds its hide operations to it.
     */
    private FragmentTransaction transaction;
    /**
     * Reused for every create-class launch; onClick blanks its name before one of them.
     */
    private ClassInfo classInfo = new ClassInfo();

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected int layoutView() {
        return R.layout.activity_main;
    }

    /**
     * Only a fresh start shows the first tab and checks for an update; on recreation the fragment
     * manager restores the tagged fragments itself. The storage permission request also asks for
     * the install-packages permission, under request code 1.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        // 默认显示首页
        if (savedInstanceState == null) {
            showFragment(currentIndex, 0, 0, 0, 0, 0);
            new AppUpdateChecker(this, this,1).checkUpdate(); // 程序更新
        }
        if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermission(1, Manifest.permission.WRITE_EXTERNAL_STORAGE, "android.permission.REQUEST_INSTALL_PACKAGES");
        }
    }

    @Override
    public void doYourNeedDo() {

    }


    /**
     * Saves the tab index under the same key the launch intent uses, so getIntentData and
     * onRestoreInstanceState read it back the same way.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save State
        outState.putInt("mCurrentFragemntIndex", currentIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        currentIndex = savedInstanceState.getInt("mCurrentFragemntIndex");
        calendarPosition = savedInstanceState.getInt("mCalendarFragemntPosition");
        // 恢复保存的数据
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume starts the refresh chain with message 0, so login expiry and tab visibility
        // are rechecked after returning from login or other screens.
        uiHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls, such as the one in getIntentData,
        // read the extras of this launch rather than the first.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Runs refresh work in order on the main thread. Message 0 reloads the user, and message 1
     * applies a refresh whose tab index is in arg1. Message 2 is the code handed to
     * StoreUtils.logout and leads to a refresh of tab 0.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0: // 刷新用户状态
                    refreshUserState();
                    break;
                case 1: // 刷新界面显示
                    handleRefreshMessage(msg);
                    break;
                case 2: // 退出刷新
                    requestRefresh(true, true, 0);
                    break;

            }
        }
    };

    @Override
    public void getIntentData() {
        instance = MainActivity.this;
        // Reads the same extras that start puts in; both default to 0, the home tab.
        currentIndex = getIntent().getIntExtra("mCurrentFragemntIndex", 0);
        calendarPosition = this.getIntent().getIntExtra(
                "mCalendarFragemntPosition", 0);
    }

    @Override
    public void initUI() {
    }

    @Override
    public void addEventListener() {
        mHomePager_View.setOnClickListener(this);
        mTeacher_View.setOnClickListener(this);
        mMyDynamic_View.setOnClickListener(this);
        mLl_create_class.setOnClickListener(this);
        mLogin_View.setOnClickListener(this);
        mType_View.setOnClickListener(this);
        mCalendar_View.setOnClickListener(this);
    }


    /**
     * 显示主界面 Fragment
     */
    public void showFragment(int currentFragmentIndex, int typeIsAll, int typeMainType, int typeLevel, int typeSubType, int typeThirdType) {
        // Teacher redirect: when a logged-in user with identity 1 asks for home (0) or type (1),
        // the calendar tab (2) is shown instead. For example, a teacher's call with index 1 ends
        // at index 2 and highlights the calendar icon.
        boolean isLogin = StoreUtils.isLoggedIn(instance);
        if (isLogin && currentFragmentIndex < 2 && userInfo.mIdentity == 1) {  // 老师默认进入课表界面
            currentFragmentIndex = calendarTab;
        }
        updateTabIcons(currentFragmentIndex);
        transaction = getSupportFragmentManager().beginTransaction();
        // Hides every other tagged fragment in the same transaction, so only the chosen one is
        // visible after commit.
        this.hideOtherFragments(currentFragmentIndex);
        Fragment fragment = null;
        // Fragments are found by their tab index as a string tag. Each tab therefore has at most
        // one instance, which keeps its state while hidden.
        try {
            fragment = getSupportFragmentManager().findFragmentByTag(
                    String.valueOf(currentFragmentIndex));
        } catch (Exception e) {
        }
        // Arguments are applied only when a fragment is first created. Later visits reuse the
        // fragment, so a changed calendarPosition does not reach an existing calendar fragment.
        if (fragment == null) {
            switch (currentFragmentIndex) {
                case homeTab:
                    fragment = new HomeFragment();
                    break;
                case typeTab:
                    Bundle args = new Bundle();
                    args.putInt("mType_IsAll", typeIsAll);
                    args.putInt("mType_MainType", typeMainType);
                    args.putInt("mType_Level", typeLevel);
                    args.putInt("mType_ThirdType", typeThirdType);
                    args.putInt("mType_SubType", typeSubType);
                    fragment = new LessonTypeFragment();
                    fragment.setArguments(args);
                    break;
                case dynamicTab:
                    fragment = new MyDynamicFragment();
                    break;
                case teacherTab:
                    fragment = new SchoolManageFragment();
                    break;
                case loginTab:
                    Bundle args2 = new Bundle();
                    args2.putInt("mInfoType", 0);
                    fragment = new LoginFragment();
                    fragment.setArguments(args2);
                    break;
                case calendarTab:
                    Bundle args3 = new Bundle();
                    args3.putInt("mCurrent_Type", calendarPosition);// 记录是否点击了班级切换
                    fragment = new CalendarFragment();
                    fragment.setArguments(args3);
                    break;
            }
            // Tagged with the index so that later lookups here, in hideOtherFragments and in
            // updateTeacherSchool can find it.
            transaction.add(R.id.show_fragment, fragment,
                    String.valueOf(currentFragmentIndex));
        } else {
            transaction.show(fragment);
            // An existing type tab receives a new filter only when a main type is given. Tab
            // clicks pass all zeros and so keep its current filter.
            if (currentFragmentIndex == typeTab && (typeMainType != 0)) {
                LessonTypeFragment lessonTypeFragment = (LessonTypeFragment) fragment;
                lessonTypeFragment.setFilter(typeIsAll, typeMainType, typeLevel, typeSubType, typeThirdType);
            }
        }
        transaction.commit();
        // Recorded after commit, so onSaveInstanceState and later refreshes reuse the tab actually
        // shown, including a teacher redirect.
        currentIndex = currentFragmentIndex;
    }

    /**
     * Marks calendar data stale. An existing ClassCalendarFragment is told directly, and a stored
     * preference flag records the need for a refresh for code that reads it later.
     */
    public void refreshBackgroundFragment() {
        if (ClassCalendarFragment.getInstance() != null)
            ClassCalendarFragment.getInstance().markReload();
        PreferenceUtils.getInstance().putBoolean(instance, "TeacherBackgroundFragment.mSharedferenceNeedFresh", true);// 需要刷新
    }

    /**
     * Forwards a school change to the class tab fragment found by tag 4. If that tab was never
     * created, the lookup yields null, the resulting exception is swallowed, and the update is
     * dropped.
     */
    public void updateTeacherSchool(SchoolInfo schoolInfo) {

        try {
            SchoolManageFragment schoolManageFragment = (SchoolManageFragment) getSupportFragmentManager().findFragmentByTag(
                    String.valueOf(teacherTab));
            schoolManageFragment.updateSchoolAt(schoolInfo);
        } catch (Exception e) {
        }
    }


    /**
     * Loops over tags 0 to tabCount - 1, so tabCount must match the six tab constants.
     */
    private void hideOtherFragments(int index) {
        for (int i = 0; i < tabCount; i++) {
            if (i != index) {
                Fragment mFragment = getSupportFragmentManager().findFragmentByTag(
                        String.valueOf(i));
                if (mFragment != null) {
                    transaction.hide(mFragment);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores taps arriving too soon after the previous one, so a double tap cannot run two
        // fragment transactions or launches.
        if (StoreUtils.isFastDoubleClick())
            return;

        switch (v.getId()) {
            case R.id.teacher_view:
                showFragment(teacherTab, 0, 0, 0, 0, 0);
                break;
            case R.id.login_view:
                showFragment(loginTab, 0, 0, 0, 0, 0);
                break;
            case R.id.type_view: // 分类
                showFragment(typeTab, 0, 0, 0, 0, 0);
                break;
            case R.id.homepager_view: // 首页
                showFragment(homeTab, 0, 0, 0, 0, 0);
                break;
            case R.id.calendar_view: // 课程表
                showFragment(calendarTab, 0, 0, 0, 0, 0);
                break;
            case R.id.mydynamic_view:
                if (!StoreUtils.isLoggedIn(instance)) { // 如果没登录
                    LoginsActivity.start(instance);
                } else {
                    // Role is read from preferences with default "1" on each tap, while identity
                    // comes from the cached userInfo.
                    userInfo.mRole = PreferenceUtils.getInstance().getString2(instance, "",
                            "1");
                    // Teachers leave the tab bar: role "1" opens the create-class screen with a
                    // blank class name, and any other role opens lesson management. Other
                    // identities get the dynamic tab.
                    if (userInfo.mIdentity == 1) { // 老师身份，直接跳到创建班级界面
                        if (userInfo.mRole.equals("1")) {
                            classInfo.mClassName = "";
                            SetChargingClassActivity2.start(MainActivity.this, 0, classInfo, 1); // 创建班级界面
                        } else {
                            LessonManagerActivity.start(instance);
                        }
                    } else {
                        showFragment(dynamicTab, 0, 0, 0, 0, 0);
                    }
                }
                break;
            case R.id.ll_create_class:
                if (!StoreUtils.isLoggedIn(instance)) { // 如果没登录
                    LoginsActivity.start(instance);
                } else {
                    // Logged-in users with any other identity get no action from this entry.
                    if (userInfo.mIdentity == 1) // 老师身份，直接跳到创建班级界面
                        SetChargingClassActivity2.start(MainActivity.this, 0, classInfo, 1); // 创建班级界面
                }
                break;
            default:
                break;
        }
    }
    /*
     * 发送更新请求 needRefresh 是否刷新UI needSearchPosition 是否需要在 needRefresh 状态下启用
     * needRefresh
     */

    public void requestRefresh(boolean needRefresh, boolean needSearchPosition,
                               int postion) {
        // The flag is stored even when no message is sent. handleRefreshMessage acts only while
        // the flag is true and clears it at its end, so a message 1 handled after that is ignored.
        PreferenceUtils.getInstance().putBoolean(instance, "MainActivity_NeedRefreshPosition", needSearchPosition);
        if (needRefresh) {
            // currentIndex takes the target tab before posting, so it matches the index carried in
            // arg1.
            currentIndex = postion;
            Message message = new Message();
            message.what = 1;
            message.arg1 = postion;
            uiHandler.sendMessage(message);
        }
    }

    /*
     * 刷新用户状态（超过5天自动重新登录）
     */
    private void refreshUserState() {
        // Only a logged-in user is checked here; in every case the method ends by requesting a
        // refresh of the current tab.
        if (StoreUtils.isLoggedIn(this)) { // 确认登陆过
            userInfo = UserDao.getInstance(instance).findUser(
                    StoreUtils.getLoginUid(instance));// 获取用户信息
            // Hours since the user's stored time. Re-login happens above 24 * 5 = 120 hours: for
            // example, 130 hours triggers it, while 100 only logs the value.
            float hour = DateUtil.hoursBetween(userInfo.mTime,
                    DateUtil.currentDateHourMinute());
            // Defaults to true, so the first check with no stored value forces a re-login. The
            // flag is set false before the attempt, so this happens once.
            boolean needRealUserId = PreferenceUtils.getInstance().getBoolean2(instance, "MainActivity_NeedGetRealUserId", true);
            if (hour > 24 * 5 || needRealUserId) { // 超过5天或需要时重新获取
                PreferenceUtils.getInstance().putBoolean(instance, "MainActivity_NeedGetRealUserId", false);
                // Re-login needs a stored password flag of 1 and a non-empty saved password.
                // Otherwise the refresh flag is set without posting a message, and the user is
                // logged out with uiHandler and code 2, whose case requests a tab-0 refresh.
                if (userInfo != null && userInfo.mPassword == 1
                        && !userInfo.mReallyPassword.isEmpty()) {
                    // 重新登陆
                    new LoginThread(instance, MainActivity.this,
                            userInfo.mPhone, userInfo.mReallyPassword, userInfo)
                            .login();
                } else {
                    requestRefresh(false, true, 0); // 更新主界面
                    StoreUtils.logout(instance, uiHandler, 2);
                }
            } else {
                Log.d("", "time not out" + hour);
            }
        }
        // Runs for logged-in and logged-out users alike, posting message 1 for the current tab.
        requestRefresh(true, true, currentIndex); // 更新主界面
    }

    /*
     * 刷新界面显示
     */
    private void handleRefreshMessage(Message msg) {
        // Does nothing unless requestRefresh last stored the flag as true.
        if (PreferenceUtils.getInstance().getBoolean2(instance, "MainActivity_NeedRefreshPosition", false)) { // 确认为需要更新状态
            if (!StoreUtils.isLoggedIn(instance)) { // 如果没登录
                mMyDynamic_View.setVisibility(View.GONE);
                mTeacher_View.setVisibility(View.GONE);
                mCalendar_View.setVisibility(View.GONE);
                mLogin_View.setVisibility(View.VISIBLE);
                mLl_create_class.setVisibility(View.GONE);
                mHomePager_View.setVisibility(View.VISIBLE);//首页修改
                mType_View.setVisibility(View.VISIBLE);
                // Logged out, only home (0) and type (1) stay selectable, so any other requested
                // tab falls back to home. For example, arg1 3 shows tab 0, while arg1 1 stays 1.
                boolean needDefault = false;
                if (msg.arg1 == homeTab || msg.arg1 == typeTab) {
                    needDefault = true;
                }
                // 未登录时只允许首页和分类，其余回到首页
                int index = needDefault ? msg.arg1 : homeTab;
                showFragment(index, 0, 0, 0, 0, 0);
            } else {
                // Reloads the user so the role-based visibility below uses current data.
                userInfo = UserDao.getInstance(instance).findUser(
                        StoreUtils.getLoginUid(instance));
                mMyDynamic_View.setVisibility(View.VISIBLE);
                mCalendar_View.setVisibility(View.VISIBLE);// 课程表
                mLogin_View.setVisibility(View.GONE);
                // Identity 1 sees the class, create-class and calendar tabs, with home, type and
                // dynamic hidden. Other identities see home, type, calendar and a dynamic tab with
                // its label cleared.
                if (userInfo.mIdentity == 1) { // 老师
                    mTeacher_View.setVisibility(View.VISIBLE);//我的班级
                    mLl_create_class.setVisibility(View.VISIBLE);
                    mHomePager_View.setVisibility(View.GONE);
                    mType_View.setVisibility(View.GONE);
                    mMyDynamic_View.setVisibility(View.GONE);
                } else { // 家长
                    mTeacher_View.setVisibility(View.GONE);
                    mLl_create_class.setVisibility(View.GONE);
                    mHomePager_View.setVisibility(View.VISIBLE);
                    mType_View.setVisibility(View.VISIBLE);
                    mMyDynamic_Text.setText("");
                    mMyDynamic_View.setVisibility(View.VISIBLE);
                }
                // For identity 1, showFragment turns a home or type index into the calendar tab.
                showFragment(msg.arg1, 0, 0, 0, 0, 0);
            }
            // Clears the refresh flag without posting a message, so this refresh is applied once.
            requestRefresh(false, false, currentIndex); // 更新主界面
        }
    }

    @Override
    public void onBackPressed() {
        // The first press shows a 1500 ms toast and schedules exitHandler after the same delay. A
        // second press inside that window cancels the toast and finishes the activity.
        if (exitPending == false) {
            exitPending = true;
            if (exitDialog == null) {
                exitDialog = new ToastBuilder(MainActivity.this);
            }

            exitDialog = ToastBuilder.makeText(MainActivity.this,
                    getString(R.string.jm_double_exit_str), 1500);
            exitDialog.show();
            exitHandler.sendEmptyMessageDelayed(13, 1500);
        } else {
            exitDialog.cancel();
            this.finish();
        }
    }

    /**
     * 刷新界面底部图标展示
     */
    private void updateTabIcons(int position) {
        // Resets all six tabs to their normal image and colour, then highlights the one at
        // position; an index outside 0 to 5 leaves none highlighted.
        mHomePager_Img
                .setBackgroundResource(R.mipmap.ic_main_home_normal);
        mHomePager_Text.setTextColor(ContextCompat.getColor(this, R.color.color_tv_main_activity_normal));
        mType_Img.setBackgroundResource(R.mipmap.ic_main_type_normal);
        mType_Text.setTextColor(ContextCompat.getColor(this, R.color.color_tv_main_activity_normal));
        mMyDynamic_Img
                .setBackgroundResource(R.mipmap.ic_main_user_normal);
        mMyDynamic_Text.setTextColor(ContextCompat.getColor(this, R.color.color_tv_main_activity_normal));
        mTeacher_Img
                .setBackgroundResource(R.mipmap.ic_main_teacherbg_normal);
        mTeacher_Text.setTextColor(ContextCompat.getColor(this, R.color.color_tv_main_activity_normal));
        mLogin_Img
                .setBackgroundResource(R.mipmap.ic_main_user_normal);
        mLogin_Text.setTextColor(ContextCompat.getColor(this, R.color.color_tv_main_activity_normal));
        mCalendar_Img
                .setBackgroundResource(R.mipmap.ic_main_calendar_normal);
        mCalendar_Text.setTextColor(ContextCompat.getColor(this, R.color.color_tv_main_activity_normal));
        switch (position) {
            case homeTab:
                mHomePager_Img
                        .setBackgroundResource(R.mipmap.ic_main_home_selected);
                mHomePager_Text.setTextColor(ContextCompat.getColor(this, R.color.color_tv_main_activity_selected));
                break;
            case typeTab:
                mType_Img.setBackgroundResource(R.mipmap.ic_main_type_selected);
                mType_Text.setTextColor(ContextCompat.getColor(this, R.color.color_tv_main_activity_selected));
                break;
            case calendarTab:
                mCalendar_Img
                        .setBackgroundResource(R.mipmap.ic_main_calendar_selected);
                mCalendar_Text.setTextColor(ContextCompat.getColor(this, R.color.color_tv_main_activity_selected));
                break;
            case dynamicTab:
                mMyDynamic_Img
                        .setBackgroundResource(R.mipmap.ic_main_user_selected);
                mMyDynamic_Text.setTextColor(ContextCompat.getColor(this, R.color.color_tv_main_activity_selected));
                break;
            case teacherTab:
                mTeacher_Img
                        .setBackgroundResource(R.mipmap.ic_main_teacherbg_selected);
                mTeacher_Text.setTextColor(ContextCompat.getColor(this, R.color.color_tv_main_activity_selected));
                break;
            case loginTab:
                mLogin_Img
                        .setBackgroundResource(R.mipmap.ic_main_user_selected);
                mLogin_Text.setTextColor(ContextCompat.getColor(this, R.color.color_tv_main_activity_selected));
                break;

        }
    }

    /**
     * Any delayed message ends the exit window; the what value 13 is not checked.
     */
    private Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            exitPending = false;
        }
    };

    /**
     * Saves the user, its id and its name. The userInfo field and tab bar pick these up at the
     * next refresh that reloads from UserDao.
     */
    @Override
    public void onLoginSuccess(UserInfo userInfo) {
        UserDao.getInstance(MainActivity.this).saveUser(
                userInfo);
        StoreUtils.saveLoginUid(MainActivity.this,
                userInfo.mUserId);

        StoreUtils.setLoginUserName(this, userInfo.mName);
    }

    public void openTypeSetting(int isAll,int mainType, int level,int subType, int thirdType) {
        // Request code 3 sends the chosen filter back through onActivityResult to the type tab.
        UserSetTypeActivity.start(instance, isAll, mainType, level,subType, thirdType, 3);
    }

    @Override
    public void showUpdate(String version, String updateNote, long fileSize,
                           String url) {
        new ApkUpdateHelper().showUpdateDialog(this, version, updateNote, fileSize, url);
    }

    /**
     * On Android O and later, the app needs the unknown-sources grant; without it, a permission
     * request with code 4 continues in onRequestPermissionsResult. Older versions install
     * directly.
     */
    public void installApk(String path) {
        apkPath = path;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean installAllowed = getPackageManager().canRequestPackageInstalls();
            if (installAllowed) {
                launchInstaller();
            } else {
                ActivityCompat.requestPermissions(instance, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 4);
            }
        } else {
            launchInstaller();
        }
    }

    public void openSchoolCreation(){
        // Users whose own-room and other-room flags are both 0 go to school creation; anyone else
        // sees the class tab.
        if(userInfo.mHasOtherRoom==0&&userInfo.mHasOwnerRoom==0)
            PerfectTeacherInfoAndCreateSchoolActivity.start3(instance,userInfo);
        else
            showFragment(teacherTab, 0, 0, 0, 0, 0);
    }

    private void launchInstaller() {
        Intent install = buildInstallIntent();
        startActivity(install);
    }

    /**
     * From Android N, a file URI may not be handed to another app. The APK is therefore shared as
     * a content URI from the app's FileProvider with read access granted, while older versions use
     * the plain file URI.
     */
    private Intent buildInstallIntent() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        //判断是否是AndroidN以及更高的版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(instance, "com.norrorix.education.store.fileprovider", new File(apkPath));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        }
        return intent;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied grant opens the unknown-sources settings screen. Its result, code 5, retries
        // installApk, which checks the grant again.
        if (requestCode == 4) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                launchInstaller();
            else
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES), 5);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so backing out of settings or the type screen changes
        // nothing.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode){
                    case 5:
                        installApk(apkPath);
                        break;
                    case 3:
                        // Missing extras give isAll -1 and 0 for the others. The values are also
                        // kept in the fields before the type tab is shown.
                        typeIsAll=data.getIntExtra("mType_IsAll", -1);
                        typeMainType=data.getIntExtra("mType_MainType",0);
                        typeThirdType=data.getIntExtra("mType_ThirdType",0);
                        typeLevel=data.getIntExtra("mType_Level",0);
                        typeSubType=data.getIntExtra("mType_SubType",0);
                        showFragment(typeTab,typeIsAll,typeMainType,typeLevel,typeSubType,typeThirdType);
                        break;
                }
                break;
        }
    }

    /**
     * Launches this activity with the extras getIntentData reads; FLAG_ACTIVITY_CLEAR_TOP removes
     * activities above an existing instance in the task.
     */
    public void start(Context context, int currentIndex, int calendarPosition) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("mCurrentFragemntIndex", currentIndex);
        intent.putExtra("mCalendarFragemntPosition", calendarPosition);
        context.startActivity(intent);
        StoreUtils.animateLeftIn(context);
    }
}
