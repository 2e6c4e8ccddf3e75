/*
 * Drives a settings screen that shows the logged-in account, the version and the cache size, and
 * routes each settings row to a dialog, popup or another screen. On resume, refreshHandler reloads
 * the user from UserDao and switches between account views and a login entry. The cache size and
 * cache clearing both run on AsyncTask and share cachePaths, which loadCacheSize refills each
 * time. Identity switches, SMS requests and update checks call back into this activity through the
 * implemented listener interfaces. After a successful identity change, onSuccess updates the
 * label, the stored user and the main screen's tab.
 */
package com.norrorix.education.store.a.user;

import com.bumptech.glide.Glide;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.nostra13.universalimageloader.core.ImageLoader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.bean.UserInfo;
import com.norrorix.education.store.database.UserDao;
import com.norrorix.education.store.dialog.NormalDialog;
import com.norrorix.education.store.dialog.WaitDialog;
import com.norrorix.education.store.dialog.WebDialog;
import com.norrorix.education.store.dialog.impl.ApkUpdateHelper;
import com.norrorix.education.store.fragment.calendar.ClassCalendarFragment;
import com.norrorix.education.store.thread.request2.AppUpdateChecker;
import com.norrorix.education.store.thread.request2.SmsCodeSender;
import com.norrorix.education.store.thread.request2.UserIdentityUpdater;
import com.norrorix.education.store.utils.FileUtils;
import com.norrorix.education.store.utils.PathUtils;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.CodeListener;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.filter.IntFilterCallback;
import com.norrorix.education.store.view.imageview.CircleImageView;
import com.norrorix.education.store.view.popup.IdentityPopup;

import java.io.File;
import java.util.ArrayList;

public class UserSetActivity extends BaseActivity implements View.OnClickListener, AppUpdateChecker.UpdateCallback,
        FilterListener, IntFilterCallback, CodeListener {

    /**
     * Set in getIntentData and passed as the context to dialogs, path lookups and helpers; cleared
     * in onDestroy.
     */
    public Activity activity;
    private RelativeLayout backView;
    private RelativeLayout mainLayout;
    private LinearLayout updateView, passwordView, identityView, clearView, loginView, feedbackView, accountDeleteView, versionView, usView, userView;
    private LinearLayout policyView;
    private LinearLayout agreementView;
    private TextView sizeText, versionText, titleText;
    private TextView nameText, identityText, exitText;
    private WaitDialog progressDialog;
    private CircleImageView userImage;
    /**
     * Folders whose sizes are summed for display and whose files are deleted on clear; rebuilt by
     * loadCacheSize on every call.
     */
    private ArrayList<String> cachePaths = new ArrayList<>();
    private UserInfo userInfo = new UserInfo();
    private IdentityPopup identityPopup;
    /**
     * Avatar address from the "mSchoolImgUrl" extra; null when the screen was opened with start()
     * rather than startWithImgUrl.
     */
    private String imgUrl;

    public static void start(Context from) {
        from.startActivity(new Intent(from, UserSetActivity.class));
        StoreUtils.animateLeftIn(from);
    }

    /**
     * The extra key here must match the one read in getIntentData.
     */
    public static void startWithImgUrl(Context from, String imgUrl) {
        Intent intent = new Intent(from, UserSetActivity.class);

        intent.putExtra("mSchoolImgUrl", imgUrl);

        from.startActivity(intent);
        StoreUtils.animateLeftIn(from);
    }

    @Override
    protected int layoutView() {
        return R.layout.activity_set;
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        loadCacheSize();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the reference so this field no longer points at the destroyed activity.
        activity = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the account views on every return to this screen, so a login or logout done
        // elsewhere shows up here.
        refreshHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void getIntentData() {
        imgUrl = getIntent().getStringExtra("mSchoolImgUrl");
        activity = UserSetActivity.this;
    }

    @Override
    public void initUI() {
        policyView = findViewById(R.id.ll_policy);
        agreementView = findViewById(R.id.ll_agreement);
        backView = findViewById(R.id.back_view);
        titleText = findViewById(R.id.title_text);
        versionText = findViewById(R.id.version_text);
        sizeText = findViewById(R.id.size_text);
        titleText.setText(R.string.jm_set_str);
        userImage = findViewById(R.id.user_img);
        mainLayout = findViewById(R.id.main_rela);
        loginView = findViewById(R.id.login_view);
        feedbackView = findViewById(R.id.c_ll_feedback);
        accountDeleteView = findViewById(R.id.account_delete);
        clearView = findViewById(R.id.clear_view);
        updateView = findViewById(R.id.update_view);
        versionView = findViewById(R.id.version_view);
        userView = findViewById(R.id.user_view);
        passwordView = findViewById(R.id.password_view);
        identityView = findViewById(R.id.identity_view);
        usView = findViewById(R.id.us_view);
        nameText = findViewById(R.id.name_text);
        identityText = findViewById(R.id.identity_text);
        exitText = findViewById(R.id.exit_text);

        PackageInfo pinfo = null;
        try {
            pinfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Shown as the current-version label followed by the name in parentheses, e.g. a
        // versionName of 2.3.1 gives "…(2.3.1)".
        String versionName = pinfo.versionName;
        versionText.setText(getString(R.string.jm_current_version_str) + "(" + versionName + ")");
    }

    @Override
    public void addEventListener() {
        policyView.setOnClickListener(this);
        agreementView.setOnClickListener(this);
        backView.setOnClickListener(this);
        passwordView.setOnClickListener(this);
        identityView.setOnClickListener(this);
        clearView.setOnClickListener(this);
        loginView.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
        accountDeleteView.setOnClickListener(this);
        versionView.setOnClickListener(this);
        usView.setOnClickListener(this);
        exitText.setOnClickListener(this);
        updateView.setOnClickListener(this);
    }

    /**
     * Clearing first keeps repeated calls from stacking duplicate paths; onPreExecute then adds
     * the eight folders again before the background sum starts. It needs activity to be set
     * already, because the paths are looked up from it.
     */
    private void loadCacheSize() {
        if (cachePaths != null) {
            cachePaths.clear();
        }

        new AsyncTask<Void, Void, Long>() {

            @Override
            protected Long doInBackground(Void... params) {
                // Sizes are summed as long, so for example folders of 1 MB and 2 MB with the rest
                // empty give 3 MB, which formatFileSize turns into text.
                long total = 0;
                for (int i = 0; i < cachePaths.size(); i++) {
                    total = total + FileUtils.getFolderSize(cachePaths.get(i));
                }
                return total;
            }

            @Override
            protected void onPostExecute(Long result) {
                showCacheSize(result);
            }

            @Override
            protected void onPreExecute() {
                // Runs on the calling thread before doInBackground, so the list is complete before
                // the background loop reads it.
                cachePaths.add(PathUtils.getApkPath(activity));
                cachePaths.add(PathUtils.getCachePath(activity));
                cachePaths.add(PathUtils.getAttachPath(activity));
                cachePaths.add(PathUtils.getImagesPath(activity));
                cachePaths.add(PathUtils.getMusicsPath(activity));
                cachePaths.add(PathUtils.getBgImagePath(activity));
                cachePaths.add(PathUtils.getLocalDocumentPath(activity));
                cachePaths.add(PathUtils.getHomeworkVoicePath(activity));
            }

            protected void showCacheSize(Long o) {
                sizeText.setText(StoreUtils.formatFileSize(o));
            }
        }.execute();
    }

    private void refreshUserView() {
        if (userInfo != null) {
            // Identity 1 is the case labelled with the teacher string. It hides the update row and
            // shows the avatar from the intent extra. Any other value shows the row and uses the
            // stored avatar path.
            if (userInfo.mIdentity == 1) {
                updateView.setVisibility(View.GONE);
                Glide.with(this).load(imgUrl).placeholder(R.mipmap.ic_user_before_loading_woman).dontAnimate().into(userImage);
            } else {
                updateView.setVisibility(View.VISIBLE);
                Glide.with(this).load(userInfo.mAvatarImagePath).placeholder(R.mipmap.ic_user_before_loading_woman).dontAnimate().into(userImage);
            }
            nameText.setText("账号:" + userInfo.mPhone);
            identityText.setText(userInfo.mIdentity == 1 ? R.string.jm_i_am_teacher_str : R.string.jm_i_am_student_str);
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores a tap that comes too soon after the previous one, so a double tap can't open a
        // screen or dialog twice.
        if (!StoreUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.back_view:
                    onBackPressed();
                    break;

                case R.id.identity_view:
                    showIdentityPopup();
                    break;

                case R.id.exit_text:
                    // After logout the main screen is told to select tab 0.
                    StoreUtils.logout(activity, refreshHandler, 0);
                    selectMainTab(0);
                    break;

                case R.id.password_view:
                    showSendCodeDialog();
                    break;

                case R.id.update_view:
                    UserAmendActivity.start(activity);
                    break;

                case R.id.login_view:
                    LoginsActivity.start(activity);
                    break;

                case R.id.clear_view:
                    showClearCacheDialog();
                    break;

                case R.id.version_view:
                    // The update check reports back through showUpdate, which this activity
                    // implements.
                    AppUpdateChecker checker = new AppUpdateChecker(this, this, 2);
                    checker.checkUpdate();
                    break;

                case R.id.ll_policy:
                    WebDialog privacyDialog = new WebDialog(activity, "http://v.vendor.example/tip/privacypolicy.html?key=quanyouzaixian");
                    break;
                case R.id.ll_agreement:
                    WebDialog webDialog = new WebDialog(activity, "http://v.vendor.example/tip/service.html?key=quanyouzaixian");
                    break;
                case R.id.us_view:
                    WebUrlActivity.start(UserSetActivity.this, R.string.jm_about_us_str, "http://www.vendor.example:8080/comicv2/aboutvendor.html");
                    break;
                case R.id.account_delete:
                    AccountSafeCenter.start(this);
                    break;
                case R.id.c_ll_feedback:
                    FeedbackActivity.start(this);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Nothing is sent unless the user confirms. The confirmation names the phone number, and
     * smsRequestCode goes with the request so the result can be told apart.
     */
    private void showSendCodeDialog() {
        final NormalDialog dialog = new NormalDialog(this);
        dialog.showMessage("将给" + userInfo.mPhone + "发送验证码");
        dialog.setCancelButton(R.string.jm_cancel_str, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        dialog.setSureButton(R.string.jm_send_str, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new SmsCodeSender(activity, UserSetActivity.this, userInfo.mPhone, smsRequestCode).sendSmsCode();
            }
        });
    }

    private void showIdentityPopup() {
        // Request code 0 is the value twoIntFilter checks, so only this popup's choice starts an
        // identity update.
        identityPopup = new IdentityPopup(activity, this, 0, userInfo.mIdentity);
        identityPopup.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
    }

    private void showClearCacheDialog() {
        final NormalDialog dialog = new NormalDialog(this);
        dialog.showMessage("确定要清理吗？");
        dialog.setCancelButton(R.string.jm_wrong_str, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setSureButton(R.string.jm_sure_str, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                clearCache();
            }
        });
    }

    /**
     * Deletes files under whatever cachePaths holds at that moment, which is the list
     * loadCacheSize last built, and also empties the image loader's disk cache.
     */
    private void clearCache() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                for (int i = 0; i < cachePaths.size(); i++) {
                    FileUtils.deleteFiles(new File(cachePaths.get(i)));
                }
                ImageLoader.getInstance().clearDiskCache();
                return null;
            }

            @Override
            protected void onPostExecute(Void params) {
                onCacheCleared(params);
            }

            @Override
            protected void onPreExecute() {
                progressDialog = new WaitDialog(activity);
                // The wait dialog can't be dismissed by the user, so it stays up until
                // onCacheCleared closes it.
                progressDialog.setCancelable(false);
                progressDialog.setMessage(R.string.jm_wait_for_clean_str);
            }

            protected void onCacheCleared(Void result) {
                StoreUtils.dismissWaitDialog(progressDialog);

                // Recomputes the size so the label shows what remains after deletion, and rebuilds
                // cachePaths on the way.
                loadCacheSize();
            }
        }.execute();
    }

    @Override
    public void onBackPressed() {
        StoreUtils.finishWithRightTransition(this);
    }

    @Override
    public void showUpdate(String newVersionName, String newVersionUrl, long packageLength, String packageMd5) {
        ApkUpdateHelper helper = new ApkUpdateHelper();
        helper.showUpdateDialog(this, newVersionName, newVersionUrl, packageLength, packageMd5);
    }

    /**
     * A profile change only asks the main screen to refresh with tab 3 selected.
     */
    @Override
    public void onUserInfoChanged(UserInfo userInfo) {
        selectMainTab(3);
    }

    private void selectMainTab(int index) {
        // The main screen may not exist, so a null instance skips the refresh rather than failing.
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().requestRefresh(false, true, index);
        }
    }

    @Override
    public void twoIntFilter(int requestCode, int identity) {
        // Only request code 0, the identity popup, is handled. The chosen identity and a new wait
        // dialog go to UserIdentityUpdater.
        switch (requestCode) {
            case 0:
                progressDialog = new WaitDialog(activity);
                new UserIdentityUpdater(activity, this, identity, progressDialog).updateUserIdentity();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(int code) {
        // Values of 100 and above open the password change screen instead of switching identity
        if (code < 100) {
            selectMainTab(3);
            userInfo.mIdentity = code;
            identityText.setText(code == 1 ? R.string.jm_i_am_teacher_str : R.string.jm_i_am_student_str);
            UserDao.getInstance(activity).updateIdentity(activity, code);
            if (ClassCalendarFragment.getInstance() != null) {
                ClassCalendarFragment.getInstance().markReload();
            }
        } else {
            UserChangePasswordActivity.start(activity, 1);
        }
    }

    // Shows the account views when logged in, the login entry otherwise
    private Handler refreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (StoreUtils.isLoggedIn(activity)) {
                // findUser may give null. refreshUserView checks for that and then leaves the
                // name, identity and avatar as they were.
                userInfo = UserDao.getInstance(activity).findUser(StoreUtils.getLoginUid(activity));
                userView.setVisibility(View.VISIBLE);
                exitText.setVisibility(View.VISIBLE);
                loginView.setVisibility(View.GONE);
                refreshUserView();
            } else {
                // When logged out, the main screen's background fragment is refreshed, if the main
                // screen exists.
                if (MainActivity.getInstance() != null) {
                    MainActivity.getInstance().refreshBackgroundFragment();
                }
                userView.setVisibility(View.GONE);
                exitText.setVisibility(View.GONE);
                loginView.setVisibility(View.VISIBLE);
            }
        }
    };
    private final int defaultMode = 0;
    /**
     * Its value of 10000 is at or above 100, so a result carrying it through onSuccess takes the
     * password-change branch.
     */
    private final int smsRequestCode = 10000;
}
