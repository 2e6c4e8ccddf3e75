/*
 * Edits the logged-in user's avatar, name, gender and WeChat account, then saves them through an
 * upload chain driven by a Handler. getIntentData loads the record from UserDao and initAvatar
 * shows it. Popups and dialogs edit the values and report back through oneIntOneString, using the
 * same msg constants the handler uses. Saving copies the text rows into userInfo, uploads a newly
 * picked avatar first if there is one, and then sends the user update; onUserInfoUpdated stores
 * the result locally and closes the screen. The static instance serves as the context for most
 * helpers.
 */
package com.norrorix.education.store.a.user;

import com.nostra13.universalimageloader.core.ImageLoader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.a.img.ImageCategoryActivity;
import com.norrorix.education.store.bean.DiyInfo;
import com.norrorix.education.store.bean.UserInfo;
import com.norrorix.education.store.database.UserDao;
import com.norrorix.education.store.dialog.WaitDialog;
import com.norrorix.education.store.dialog.impl.InputNameDialog;
import com.norrorix.education.store.thread.login.UploadHeadImgThread;
import com.norrorix.education.store.thread.request2.UserInfoUpdater;
import com.norrorix.education.store.utils.PreferenceUtils;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.CatalogCallback;
import com.norrorix.education.store.utils.filter.OnEditResultListener;
import com.norrorix.education.store.view.popup.GenderPopup;

import java.io.File;

public class UserAmendActivity  extends BaseActivity implements View.OnClickListener, OnEditResultListener, CatalogCallback {

    private TextView titleText;

    private ImageView avatarView;
    private RelativeLayout backView;
    private RelativeLayout operateView;
    private TextView operateText;
    private TextView nameText;
    private TextView sexText;
    private TextView wxText;

    private LinearLayout headView;
    private LinearLayout mainView;
    private LinearLayout nameView;
    private LinearLayout sexView;
    private LinearLayout wxView;

    /**
     * Set in getIntentData and cleared in onDestroy; getInstance returns null outside that span.
     */
    public static UserAmendActivity instance;
    private WaitDialog loadingDialog;
    /**
     * Non-null only after setAvatarFile has been called; whether it is set decides if saving
     * uploads an image first.
     */
    private File avatarFile;
    /**
     * getIntentData replaces this with the stored record; the fresh object is only the value
     * before that runs.
     */
    private UserInfo userInfo = new UserInfo();

    public static UserAmendActivity getInstance() {
        return instance;
    }

    @Override
    protected int layoutView() {
        return R.layout.activity_user_amend;
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, UserAmendActivity.class));
        StoreUtils.animateLeftIn(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initAvatar reads userInfo and the views, so it needs getIntentData and initUI to have
        // filled them during super.onCreate.
        initAvatar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    /**
     * These values serve twice: as the handler's what codes, and as the flags given to the popups,
     * dialogs and upload, which come back through oneIntOneString. For example, GenderPopup gets
     * msgSelectSex (0), and its answer lands in the msgSelectSex case there.
     */
    private final int msgSelectSex = 0;
    private final int msgEditName = 1;
    private final int msgEditWx = 2;
    private final int msgUnused3 = 3;
    private final int msgSubmit = 4;
    private final int msgSetAvatarUrl = 5;
    private final int msgUpload = 6;
    private final int msgPickImage = 7;
    private final int msgShowImage = 8;

    @Override
    public void getIntentData() {
        instance = this;
        userInfo = UserDao.getInstance(instance).findUser(StoreUtils.getLoginUid(instance));
    }

    @Override
    public void initUI() {
        mainView = (LinearLayout) findViewById(R.id.main);
        avatarView = (ImageView) findViewById(R.id.user_img);
        backView = (RelativeLayout) findViewById(R.id.back_view);
        operateView = (RelativeLayout) findViewById(R.id.operate_view);
        operateText = (TextView) findViewById(R.id.operate_text);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.jm_personal_data_str);
        operateText.setText(R.string.jm_save_str);
        operateText.setTextColor(ContextCompat.getColor(instance, R.color.color_tv_blue));
        operateView.setVisibility(View.VISIBLE);
        sexText = (TextView) findViewById(R.id.sex_text);
        nameText = (TextView) findViewById(R.id.name_text);
        wxText = (TextView) findViewById(R.id.wx_text);
        headView = (LinearLayout) findViewById(R.id.head_view);
        sexView = (LinearLayout) findViewById(R.id.sex_view);
        nameView = (LinearLayout) findViewById(R.id.name_view);
        wxView = (LinearLayout) findViewById(R.id.wx_view);
    }

    @Override
    public void addEventListener() {
        backView.setOnClickListener(this);
        headView.setOnClickListener(this);
        sexView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        wxView.setOnClickListener(this);
        operateView.setOnClickListener(this);
    }

    private void initAvatar() {
        // Displays the avatar from mAvatarImagePath through the shared ImageLoader, then fills the
        // three text rows from the stored record.
        ImageLoader.getInstance().displayImage(userInfo.mAvatarImagePath, avatarView);
        nameText.setText(userInfo.mName);
        sexText.setText(userInfo.mSex);
        wxText.setText(userInfo.mWeChat);
    }

    /**
     * Posting through the handler makes the decode and setImageBitmap in msgShowImage run on the
     * main thread, where the activity and its handler were created.
     */
    public void setAvatarFile(File file) {
        avatarFile = file;
        handler.sendEmptyMessage(msgShowImage);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgSelectSex:
                    showSexPopup();
                    break;
                case msgEditName:
                    showNameDialog();
                    break;
                case msgEditWx:
                    showWxDialog();
                    break;
                case msgUpload:
                    // This is the last step of a save: it sends userInfo with the current login
                    // uid and the dialog made in saveUserInfo. instance is passed as both context
                    // and listener, which is how onUserInfoUpdated gets the result.
                    new UserInfoUpdater(instance, instance, userInfo, "", StoreUtils.getLoginUid(instance), loadingDialog).updateUser();
                    break;
                case msgSubmit:
                    // With a new avatar, the image is uploaded first with the flag
                    // msgSetAvatarUrl, and the msgSetAvatarUrl case in oneIntOneString then stores
                    // the returned address and sends msgUpload. Without a new avatar, the user
                    // update is sent straight away.
                    if (avatarFile != null) {
                        new UploadHeadImgThread(instance, instance, null, avatarFile, userInfo.mUserId, msgSetAvatarUrl).upload();
                    } else {
                        handler.sendEmptyMessage(msgUpload);
                    }
                    break;

                case msgPickImage: {
                    // Stores 0 under Norrorix_SingleImg, then opens the image picker in the
                    // user-cover mode.
                    PreferenceUtils.getInstance().putInt(instance, "Norrorix_SingleImg", 0);
                    ImageCategoryActivity.start(instance, DiyInfo.CHOOSE_USER_COVER_IMG);
                    break;
                }
                case msgShowImage: {
                    // avatarFile must be set before msgShowImage is sent, and setAvatarFile
                    // assigns it before sending.
                    Bitmap bitmap = BitmapFactory.decodeFile(avatarFile.getAbsolutePath());
                    avatarView.setImageBitmap(bitmap);
                    break;
                }
            }
        }
    };



    private void showSexPopup() {
        // The popup gets msgSelectSex as its flag, so its choice comes back through
        // oneIntOneString.
        GenderPopup popup = new GenderPopup(instance, this, msgSelectSex);
        popup.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
    }

    private void showNameDialog() {
        // The dialog is seeded with the name row's current text and flagged msgEditName for the
        // answer in oneIntOneString.
        InputNameDialog dialog = new InputNameDialog(this, this, true, nameText.getText().toString(), msgEditName,
                R.string.jm_please_set_your_name_str);
    }

    private void showWxDialog() {
        InputNameDialog dialog = new InputNameDialog(this, this, true, wxText.getText().toString(), msgEditWx,
                R.string.jm_please_set_wx_account_str);
    }

    private void saveUserInfo() {
        // A new WaitDialog is made for each save. onUserInfoUpdated passes it to dismissWaitDialog
        // when the update finishes.
        loadingDialog = new WaitDialog(instance);
        loadingDialog.setMessage(R.string.jm_clip_image_loading_dialog_str);
        loadingDialog.setCancelable(true);

        // The values are taken from the on-screen rows, so a blank answer that oneIntOneString
        // rejected leaves the earlier text to be saved.
        userInfo.mSex = sexText.getText().toString();
        userInfo.mName = nameText.getText().toString();
        userInfo.mWxName = nameText.getText().toString();
        userInfo.mWeChat = wxText.getText().toString();
        // The save continues in the handler's msgSubmit case.
        handler.sendEmptyMessage(msgSubmit);
    }

    @Override
    public void onClick(View v) {
        // A click flagged by isFastDoubleClick() is dropped before any message is sent.
        if (StoreUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.head_view: {
                handler.sendEmptyMessage(msgPickImage);
                break;
            }
            case R.id.back_view: {
                onBackPressed();
                break;
            }
            case R.id.sex_view: {
                handler.sendEmptyMessage(msgSelectSex);
                break;
            }
            case R.id.name_view: {
                handler.sendEmptyMessage(msgEditName);
                break;
            }
            case R.id.wx_view: {
                handler.sendEmptyMessage(msgEditWx);
                break;
            }

            case R.id.operate_view: {
                saveUserInfo();
                break;
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void oneIntOneString(int flag, String string) {
        switch (flag) {
            case msgSelectSex: {
                // A blank answer leaves the row as it was; for example, an empty gender choice
                // keeps the previous text.
                if (!StoreUtils.isBlank(string)) {
                    sexText.setText(string);
                }
                break;
            }
            case msgEditName: {
                if (!StoreUtils.isBlank(string)) {
                    nameText.setText(string);
                }
                break;
            }
            case msgEditWx: {
                if (!StoreUtils.isBlank(string)) {
                    wxText.setText(string);
                }
                break;
            }
            // The avatar upload reports here with the image address. Storing it in mAvatarImage
            // before sending msgUpload means the user update carries the new image.
            case msgSetAvatarUrl:
                userInfo.mAvatarImage = string;
                handler.sendEmptyMessage(msgUpload);
                break;
        }
    }



    @Override
    public void onUserInfoUpdated(UserInfo userInfo) {
        // Dismisses the dialog made in saveUserInfo, then saves the returned record, login uid and
        // display name before closing the screen.
        StoreUtils.dismissWaitDialog(loadingDialog);
        UserDao.getInstance(instance).saveUser(userInfo);
        StoreUtils.saveLoginUid(instance, userInfo.mUserId);
        StoreUtils.setLoginUserName(instance, userInfo.mName);
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        StoreUtils.finishWithRightTransition(this);
    }
}
