/*
 * Lets a teacher fill in a profile and save it: names, sex, zone, teaching type, a start date,
 * lessons, WeChat account, education, schools, introduction, certificate and label. Each row click
 * posts a Handler message whose code is also handed to the dialog or popup it opens, and results
 * come back through oneIntOneString keyed by that same code, which writes the picked text into the
 * row's TextView. Saving checks the TextViews in screen order and copies them into mTeacherInfo.
 * It then chains messages: upload the head image if one was picked, run TeacherInfoUpdater, and on
 * onTeacherInfoSaved update the local database, refresh MainActivity and close. Province and city
 * data is parsed from an asset on a worker thread, and the mAreaLoading and mShowZonePending flags
 * coordinate it with zone taps.
 */
package com.norrorix.education.store.a.school;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.a.img.ImageCategoryActivity;
import com.norrorix.education.store.a.topic.GraphicPresentationActivity;
import com.norrorix.education.store.bean.DiyInfo;
import com.norrorix.education.store.bean.IntroduceInfo;
import com.norrorix.education.store.bean.JsonBean;
import com.norrorix.education.store.bean.TeacherInfo;
import com.norrorix.education.store.bean.TypeInfo;
import com.norrorix.education.store.bean.UserInfo;
import com.norrorix.education.store.database.UserDao;
import com.norrorix.education.store.dialog.WaitDialog;
import com.norrorix.education.store.dialog.impl.InputNameDialog;
import com.norrorix.education.store.thread.login.UploadHeadImgThread;
import com.norrorix.education.store.thread.request2.TeacherInfoUpdater;
import com.norrorix.education.store.thread.teacher.TeacherCertificateLabelTask;
import com.norrorix.education.store.thread.teacher.TeacherLabelTask;
import com.norrorix.education.store.utils.AssetReader;
import com.norrorix.education.store.utils.PreferenceUtils;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.CatalogCallback;
import com.norrorix.education.store.utils.filter.OnIntroduceClickListener;
import com.norrorix.education.store.utils.filter.TeacherListener;
import com.norrorix.education.store.view.imageview.CircleImageView;
import com.norrorix.education.store.view.popup.GenderPopup;
import com.norrorix.education.store.view.popup.RecordPickerPopup;
import com.norrorix.education.store.view.popup.TwoLevelTypePopup;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;

/**
 * Implements four callback interfaces so that the dialogs, popups and tasks it starts can report
 * their results back to this screen.
 */
public class PerfectTeacherInfoAndCreateSchoolActivity extends BaseActivity implements
        OnClickListener, CatalogCallback, OnIntroduceClickListener, TeacherListener {
    /**
     * Set in getIntentData and cleared in onDestroy, so getInstance returns null once no screen is
     * alive; helpers use it as both Context and listener.
     */
    public static PerfectTeacherInfoAndCreateSchoolActivity instance;
    private RelativeLayout mBackLayout;
    private TextView mTitleText;
    private ImageView mUpdateImg;
    private RelativeLayout mOperateLayout;
    private TextView mOperateText;
    private TextView mTopNameText;
    private CircleImageView mHeadImg;
    private LinearLayout mPublicNameLayout;
    private TextView mPublicNameText;
    private LinearLayout mSexLayout;
    private TextView mSexText;
    private LinearLayout mZoneLayout;
    private TextView mZoneText;
    private LinearLayout mTeachTypeLayout;
    private TextView mTeachTypeText;
    private LinearLayout mWorkTimeLayout;
    private TextView mWorkTimeText;
    private LinearLayout mTeachLessonLayout;
    private TextView mTeachLessonText;
    private LinearLayout mWXLayout;
    private TextView mWXText;
    private LinearLayout mRealNameLayout;
    private TextView mRealNameText;
    private LinearLayout mRecordLayout;
    private TextView mRecordText;
    private LinearLayout mSchoolLayout;
    private TextView mSchoolText;
    private LinearLayout mIntroduceLayout;
    private TextView mIntroduceText;
    private LinearLayout mCertificateLayout;
    private TextView mCertificateText;
    private LinearLayout mLabelLayout;
    private TextView mLabelText;
    private LinearLayout mUndergraduateLayout;
    private TextView mUndergraduateText;
    private View mAllView;
    /**
     * Only written to and read from the saved instance state, together with mTeacherInfo and
     * mTypes.
     */
    private ArrayList<TeacherInfo> mTeacherInfos = new ArrayList<>();
    /**
     * Two-level type tree passed to TwoLevelTypePopup. onTypeSelected replaces it with the list
     * the popup returns, and the selected indexes point into that list.
     */
    private ArrayList<TypeInfo> mTypes = new ArrayList<>();
    /**
     * Parallel lists filled by loadAreaData: entry i is a province, mCityNames[i] holds its city
     * names and mAreaNames[i][c] holds the districts of city c. A city with no districts gets a
     * single empty string so the indexes stay aligned.
     */
    private ArrayList<JsonBean> mProvinces = new ArrayList<>();
    private ArrayList<ArrayList<String>> mCityNames = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> mAreaNames = new ArrayList<>();
    /**
     * Kept in a field because the finish and cancel buttons of the custom layout have to reach the
     * built picker.
     */
    private TimePickerView mTimePicker;
    /**
     * Profile being edited. getIntentData seeds it from the user info, and the TextViews are
     * copied into it only by saveTeacherInfo.
     */
    private TeacherInfo mTeacherInfo = new TeacherInfo();
    /**
     * Set by bindTeacherInfo; onRestoreInstanceState reads it to decide whether saved models exist
     * to restore.
     */
    private boolean mIsLoaded = false;
    /**
     * True while a worker thread is parsing area data. Both the zone tap and the load request
     * check it so that a second load is not started.
     */
    private boolean mAreaLoading = false;
    /**
     * Records that a zone tap arrived during a load, so the picker opens once the load finishes.
     */
    private boolean mShowZonePending = false;
    /**
     * Created by saveTeacherInfo and passed to TeacherInfoUpdater; the mSaveWhat result dismisses
     * it.
     */
    private WaitDialog mLoadingDialog;
    /**
     * Null until setImageFile is called; while null, a save skips the head image upload and goes
     * straight to the update.
     */
    private File mImageFile;
    private UserInfo mUserInfo = new UserInfo();

    /**
     * These codes serve as Handler message types and as marks passed to dialogs. mIntroduceWhat,
     * mCertificateWhat and mLabelWhat are also request codes for onActivityResult, so the values
     * must stay distinct.
     */
    private final int mSexWhat = 0;
    private final int mTeachTypeWhat = 1;
    private final int mPublicNameWhat = 2;
    private final int mBindWhat = 3;
    private final int mUploadImageWhat = 4;
    private final int mUploadDoneWhat = 5;
    private final int mSaveWhat = 6;
    private final int mPickImageWhat = 7;
    private final int mShowImageWhat = 8;
    private final int mIntroduceWhat = 10;
    private final int mRealNameWhat = 11;
    private final int mLoadAreaWhat = 12;
    private final int mZoneWhat = 13;
    private final int mLessonWhat = 14;
    private final int mWeChatWhat = 15;
    private final int mRecordWhat = 16;
    private final int mSchoolWhat = 17;
    private final int mCertificateWhat = 18;
    private final int mLabelWhat = 19;

    private final int mUndergraduateWhat = 20;

    public static PerfectTeacherInfoAndCreateSchoolActivity getInstance() {
        return instance;
    }

    /**
     * Puts the user under the "mUserInfo" key that getIntentData reads. getIntentData dereferences
     * it at once, so the extra is required.
     */
    public static void start3(Context context, UserInfo userInfo) {
        Intent intent = new Intent(context,
                PerfectTeacherInfoAndCreateSchoolActivity.class);
        intent.putExtra("mUserInfo", userInfo);
        context.startActivity(intent);
        StoreUtils.animateLeftIn(context);
    }

    @Override
    protected int layoutView() {
        return R.layout.activity_teacher_school_message;
    }

    /**
     * Binds only on a fresh start. On recreation, onRestoreInstanceState restores the models and
     * binds them instead, so the binding does not run twice.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            bindTeacherInfo();
        }
    }

    /**
     * Stores the models and the loaded flag. Edits still held only in the TextViews are not part
     * of this state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("mIsLoaded", mIsLoaded);
        outState.putSerializable("mTeacherInfos", mTeacherInfos);
        outState.putSerializable("mTeacherInfo", mTeacherInfo);
        outState.putSerializable("mTypes", mTypes);
    }

    /**
     * Restores the models only when a bind had happened before the state was saved, then rebinds
     * so the TextViews show the restored values.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mIsLoaded = savedInstanceState.getBoolean("mIsLoaded", false);
        if (mIsLoaded) {
            mTeacherInfo = (TeacherInfo) savedInstanceState.getSerializable("mTeacherInfo");
            mTeacherInfos = (ArrayList<TeacherInfo>) savedInstanceState
                    .getSerializable("mTeacherInfos");
            mTypes = (ArrayList<TypeInfo>) savedInstanceState.getSerializable("mTypes");
            bindTeacherInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    /**
     * Copies the avatar name and path, display name and sex from the passed user into the model,
     * so bindTeacherInfo shows them before any edit.
     */
    @Override
    public void getIntentData() {
        instance = this;
        mUserInfo = (UserInfo) getIntent().getSerializableExtra("mUserInfo");

        mTeacherInfo.mFaceimgName = mUserInfo.mAvatarImage;
        mTeacherInfo.mFaceimg = mUserInfo.mAvatarImagePath;
        mTeacherInfo.mTeacherName = mUserInfo.mName;
        mTeacherInfo.mSex = mUserInfo.mSex;
    }

    @Override
    public void initUI() {
        mAllView = findViewById(R.id.all_view);
        mBackLayout = (RelativeLayout) findViewById(R.id.back_view);
        mTitleText = (TextView) findViewById(R.id.title_text);
        mOperateLayout = (RelativeLayout) findViewById(R.id.operate_view);
        mOperateText = (TextView) findViewById(R.id.operate_text);
        mOperateLayout.setVisibility(View.VISIBLE);
        mOperateText.setTextColor(ContextCompat.getColor(instance, R.color.color_tv_blue));
        mOperateText.setText(R.string.jm_save_str);
        mTitleText.setText(R.string.jm_information_introduction_str);
        mHeadImg = (CircleImageView) findViewById(R.id.head_img);
        mUpdateImg = (ImageView) findViewById(R.id.update_img);
        mPublicNameLayout = (LinearLayout) findViewById(R.id.publicname_view);
        mPublicNameText = (TextView) findViewById(R.id.publicname_text);
        mSexLayout = (LinearLayout) findViewById(R.id.sex_view);
        mSexText = (TextView) findViewById(R.id.sex_text);
        mZoneLayout = (LinearLayout) findViewById(R.id.zone_view);
        mZoneText = (TextView) findViewById(R.id.zone_text);
        mTeachTypeLayout = (LinearLayout) findViewById(R.id.teachtype_view);
        mTeachTypeText = (TextView) findViewById(R.id.teachtype_text);
        mWorkTimeLayout = (LinearLayout) findViewById(R.id.worktime_view);
        mWorkTimeText = (TextView) findViewById(R.id.worktime_text);
        mTeachLessonLayout = (LinearLayout) findViewById(R.id.teachlesson_view);
        mTeachLessonText = (TextView) findViewById(R.id.teachlesson_text);
        mWXLayout = (LinearLayout) findViewById(R.id.wx_view);
        mWXText = (TextView) findViewById(R.id.wx_text);
        mRealNameLayout = (LinearLayout) findViewById(R.id.realname_view);
        mRealNameText = (TextView) findViewById(R.id.realname_text);
        mTopNameText = (TextView) findViewById(R.id.topname_text);
        mRecordLayout = (LinearLayout) findViewById(R.id.record_view);
        mRecordText = (TextView) findViewById(R.id.record_text);
        mSchoolLayout = (LinearLayout) findViewById(R.id.school_view);
        mSchoolText = (TextView) findViewById(R.id.school_text);
        mIntroduceLayout = (LinearLayout) findViewById(R.id.introduce_view);
        mIntroduceText = (TextView) findViewById(R.id.introduce_text);
        mCertificateLayout = (LinearLayout) findViewById(R.id.certificate_view);
        mCertificateText = (TextView) findViewById(R.id.certificate_text);
        mLabelLayout = (LinearLayout) findViewById(R.id.label_view);
        mLabelText = (TextView) findViewById(R.id.label_text);
        mUndergraduateLayout = (LinearLayout) findViewById(R.id.undergraduateschool_view);
        mUndergraduateText = (TextView) findViewById(R.id.undergraduateschool_text);
    }

    /**
     * Every editable row sends its clicks to onClick, which dispatches on the view id.
     */
    @Override
    public void addEventListener() {
        mBackLayout.setOnClickListener(this);
        mOperateLayout.setOnClickListener(this);
        mUpdateImg.setOnClickListener(this);
        mPublicNameLayout.setOnClickListener(this);
        mZoneLayout.setOnClickListener(this);
        mTeachTypeLayout.setOnClickListener(this);
        mSexLayout.setOnClickListener(this);
        mWorkTimeLayout.setOnClickListener(this);
        mTeachLessonLayout.setOnClickListener(this);
        mWXLayout.setOnClickListener(this);
        mHeadImg.setOnClickListener(this);
        mIntroduceLayout.setOnClickListener(this);
        mRealNameLayout.setOnClickListener(this);
        mRecordLayout.setOnClickListener(this);
        mSchoolLayout.setOnClickListener(this);
        mIntroduceLayout.setOnClickListener(this);
        mCertificateLayout.setOnClickListener(this);
        mLabelLayout.setOnClickListener(this);
        mUndergraduateLayout.setOnClickListener(this);
    }

    /**
     * Leaves through the right-slide transition helper instead of the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        StoreUtils.finishWithRightTransition(this);
    }

    /**
     * Callback from the updater once the profile is saved.
     */
    @Override
    public void onTeacherInfoSaved(TeacherInfo teacherInfo) {
        onSaveComplete();
    }

    /**
     * Updates the owner room record in the local database, passing 1. If the main screen is alive
     * it refreshes it, then closes this screen.
     */
    private void onSaveComplete() {
        UserDao.getInstance(instance).updateOwnerRoom(instance, 1);
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().refreshBackgroundFragment();
            MainActivity.getInstance().requestRefresh(true, true, 4);
        }
        onBackPressed();
    }

    /**
     * Created during construction on the main thread, so every message and every posted Runnable,
     * including the one from the area worker, runs on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case mSexWhat:
                    showSexPopup();
                    break;

                case mTeachTypeWhat:
                    showTeachTypePopup();
                    break;

                case mPublicNameWhat:
                    inputPublicName();
                    break;

                case mBindWhat:
                    bindTeacherInfo();
                    break;

                // With a picked image, the upload reports the uploaded name back as
                // mUploadDoneWhat, and oneIntOneString then sends mSaveWhat. Without one, the save
                // is sent directly.
                case mUploadImageWhat:
                    if (mImageFile != null) {
                        new UploadHeadImgThread(instance, instance, null, mImageFile,
                                StoreUtils.getLoginUid(instance), mUploadDoneWhat).upload();
                    } else {
                        handler.sendEmptyMessage(mSaveWhat);
                    }

                    break;

                case mSaveWhat:
                    new TeacherInfoUpdater(instance, instance, mTeacherInfo, mLoadingDialog).updateRoomTeacherInfo();
                    break;

                // Stores 0 under the single-image preference key, then opens the image category
                // screen for choosing a user cover image.
                case mPickImageWhat:
                    PreferenceUtils.getInstance().putInt(instance, "Norrorix_SingleImg", 0);
                    ImageCategoryActivity.start(instance, DiyInfo.CHOOSE_USER_COVER_IMG);
                    break;

                // Decodes the full file into a bitmap. This runs only after setImageFile has set
                // mImageFile.
                case mShowImageWhat:
                    Bitmap bm = BitmapFactory.decodeFile(mImageFile.getAbsolutePath());
                    mHeadImg.setImageBitmap(bm);
                    break;

                case mRealNameWhat:
                    inputRealName();
                    break;

                // There are three cases. If the data is loaded and idle, nothing happens. If a
                // load is running, a request from a zone tap (arg1 equal to mLoadAreaWhat) marks
                // the picker as pending. Otherwise a load starts. For example, bindTeacherInfo
                // sends arg1 0, so it preloads without opening the picker.
                case mLoadAreaWhat:
                    if (mProvinces.size() != 0 && mCityNames.size() != 0
                            && mAreaNames.size() != 0 && !mAreaLoading) {

                    } else if (mAreaLoading) {
                        if (msg.arg1 == mLoadAreaWhat) {
                            mShowZonePending = true;
                        }
                    } else {
                        // Cleared before the worker runs because loadAreaData appends to the city
                        // and district lists.
                        mAreaLoading = true;
                        mProvinces.clear();
                        mCityNames.clear();
                        mAreaNames.clear();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                loadAreaData(msg.arg1 == mLoadAreaWhat);
                            }
                        }).start();
                    }
                    break;

                // Opens the picker only when the data is complete and idle. Otherwise it asks for
                // a load with arg1 set, so the picker opens when loading ends.
                case mZoneWhat:
                    if (!mAreaLoading && mProvinces.size() != 0 && mCityNames.size() != 0
                            && mAreaNames.size() != 0) {
                        showZonePicker();
                    } else {
                        Message message = new Message();
                        message.what = mLoadAreaWhat;
                        message.arg1 = mLoadAreaWhat;
                        handler.sendMessage(message);
                    }

                    break;

                case mLessonWhat:
                    inputTeachLesson();
                    break;

                case mWeChatWhat:
                    inputWx();
                    break;

                case mRecordWhat:
                    showRecordPopup();
                    break;

                case mSchoolWhat:
                    inputGraduateSchool();
                    break;
                case mUndergraduateWhat:
                    inputUndergraduateSchool();
                    break;
            }
        }
    };

    /**
     * Pushes every model field into its view. The introduction and certificate rows show only a
     * filled or empty label, not their content. The undergraduate row is visible only when the
     * education matches one of the two listed strings. The method ends by preloading area data.
     */
    private void bindTeacherInfo() {
        ImageLoader.getInstance().displayImage(mTeacherInfo.mFaceimg, mHeadImg);
        mTopNameText.setText(mTeacherInfo.mTeacherRealName);
        mRealNameText.setText(mTeacherInfo.mTeacherRealName);
        mPublicNameText.setText(mTeacherInfo.mTeacherName);
        mSexText.setText(mTeacherInfo.mSex);
        mZoneText.setText(mTeacherInfo.mArea);

        mTeachTypeText.setText(mTeacherInfo.mTypeName);
        mWorkTimeText.setText(mTeacherInfo.mTeacherAge);
        mTeachLessonText.setText(mTeacherInfo.mLessonList);
        mWXText.setText(mTeacherInfo.mWeChat);
        mRecordText.setText(mTeacherInfo.mEducation);
        mSchoolText.setText(mTeacherInfo.mGraduateSchool);
        mIntroduceText
                .setText(mTeacherInfo.mIntroduce.isEmpty() ? R.string.jm_null_str : R.string.jm_perfecte_str);
        mCertificateText.setText(mTeacherInfo.mCertificate.isEmpty() ? R.string.jm_null_str
                : R.string.jm_perfecte_str);
        mLabelText.setText(mTeacherInfo.mLabel);

        mUndergraduateText.setText(mTeacherInfo.mUndergraduateGraduateSchool);
        if (TextUtils.isEmpty(mTeacherInfo.mEducation)) {
            mUndergraduateLayout.setVisibility(View.GONE);
        } else {
            if (mTeacherInfo.mEducation.equals("硕士") || mTeacherInfo.mEducation.equals("博士")) {
                mUndergraduateLayout.setVisibility(View.VISIBLE);
            } else {
                mUndergraduateLayout.setVisibility(View.GONE);
            }
        }

        // Marks the models as bound so the saved state will carry them.
        mIsLoaded = true;
        // Preloads area data without opening the picker, because arg1 is 0 here.
        handler.sendEmptyMessage(mLoadAreaWhat);
    }

    /**
     * Stores the chosen head image for the upload on save and posts a message to display it.
     */
    public void setImageFile(File imageFile) {
        this.mImageFile = imageFile;
        handler.sendEmptyMessage(mShowImageWhat);
    }

    /**
     * Each input dialog is prefilled with the row's current text and tagged with the row's code,
     * which oneIntOneString switches on.
     */
    private void inputPublicName() {
        new InputNameDialog(this, this, true, mPublicNameText.getText().toString(), mPublicNameWhat,
                R.string.jm_please_set_public_name_str);
    }

    private void inputRealName() {
        new InputNameDialog(this, this, true, mRealNameText.getText().toString(), mRealNameWhat,
                R.string.jm_please_set_real_name_str);
    }

    private void inputTeachLesson() {
        new InputNameDialog(this, this, true, mTeachLessonText.getText().toString(), mLessonWhat,
                R.string.jm_please_enter_teach_lesson_str);
    }

    private void inputWx() {
        new InputNameDialog(this, this, true, mWXText.getText().toString(), mWeChatWhat,
                R.string.jm_please_set_wx_account_str);
    }

    /**
     * Shows the education choices at the bottom of the screen. The choice returns under
     * mRecordWhat.
     */
    private void showRecordPopup() {
        new RecordPickerPopup(this, this, mRecordWhat).showAtLocation(mAllView, Gravity.BOTTOM, 0, 0);
    }

    private void inputUndergraduateSchool() {
        new InputNameDialog(this, this, true, mUndergraduateText.getText().toString(), mUndergraduateWhat,
                R.string.jm_please_set_undergraduate_graduate_institutions_str);
    }

    private void inputGraduateSchool() {
        new InputNameDialog(this, this, true, mSchoolText.getText().toString(), mSchoolWhat,
                R.string.jm_please_set_graduate_institutions_str);
    }

    /**
     * Shows the gender choice at the bottom of the screen. The choice returns under mSexWhat.
     */
    private void showSexPopup() {
        new GenderPopup(instance, this, mSexWhat).showAtLocation(mAllView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Only two levels are given to the picker, so districts are never shown. The row text becomes
     * province plus "-" plus city; for example, options 2 and 0 give the third province's name
     * joined to its first city. The model's area is set later, on save.
     */
    private void showZonePicker() {
        OptionsPickerBuilder pickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                String prov = mProvinces.get(options1).getPickerViewText();
                String city = mCityNames.get(options1).get(options2);
                String str = prov + "-" + city;
                mZoneText.setText(str);
            }
        });

        pickerView.setTitleText("城市选择")
                .setDividerColor(0xffc0c0c0)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20);

        OptionsPickerView pvOptions = pickerView.build();
        pvOptions.setPicker(mProvinces, mCityNames);
        pvOptions.show();
    }

    /**
     * The popup gets the current type tree and reports the chosen indexes through onTypeSelected.
     */
    private void showTeachTypePopup() {
        new TwoLevelTypePopup(instance, this, mTypes).showAtLocation(mAllView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * For field codes, a blank result is ignored, so cancelling a dialog keeps the old text.
     * mUploadDoneWhat stores the uploaded image name and starts the save. mSaveWhat dismisses the
     * wait dialog and shows the success toast.
     */
    @Override
    public void oneIntOneString(int mark, String string) {
        switch (mark) {
            case mSexWhat:
                if (!StoreUtils.isBlank(string)) {
                    mSexText.setText(string);
                }
                break;
            case mPublicNameWhat:
                if (!StoreUtils.isBlank(string)) {
                    mPublicNameText.setText(string);
                }
                break;

            case mUploadDoneWhat:
                mTeacherInfo.mFaceimgName = string;
                handler.sendEmptyMessage(mSaveWhat);
                break;

            case mSaveWhat:
                StoreUtils.dismissWaitDialog(mLoadingDialog);
                StoreUtils.showToast(instance, "更新成功");

                break;
            case mRealNameWhat:
                if (!StoreUtils.isBlank(string)) {
                    mRealNameText.setText(string);
                    mTopNameText.setText(string);
                }
                break;
            case mLessonWhat:
                if (!StoreUtils.isBlank(string)) {
                    mTeachLessonText.setText(string);
                }
                break;
            case mWeChatWhat:
                if (!StoreUtils.isBlank(string)) {
                    mWXText.setText(string);
                }
                break;
            // Besides setting the text, the education choice decides whether the undergraduate row
            // is shown, using the same two strings as bindTeacherInfo.
            case mRecordWhat:
                if (!StoreUtils.isBlank(string)) {
                    mRecordText.setText(string);
                    if (string.equals("博士") || string.equals("硕士")) {
                        mUndergraduateLayout.setVisibility(View.VISIBLE);
                    } else {
                        mUndergraduateLayout.setVisibility(View.GONE);
                    }
                }
                break;
            case mSchoolWhat:
                if (!StoreUtils.isBlank(string)) {
                    mSchoolText.setText(string);
                }
                break;

            case mUndergraduateWhat:
                if (!StoreUtils.isBlank(string)) {
                    mUndergraduateText.setText(string);
                }
                break;
        }
    }

    /**
     * Both are -1 until the type popup reports a selection.
     */
    private int mSelectedTypeIndex = -1;
    private int mSelectedSubTypeIndex = -1;

    /**
     * Adopts the popup's type list and reads both ids from it. For example, main 1 and child 2
     * give mTypes[1].mTypeId and mTypes[1].mTypes[2].mTypeId. The row text becomes "Main/Sub" in
     * black.
     */
    @Override
    public void onTypeSelected(int selectedMainPosition,
                               int selectedChildrenPosition,
                               int pointPosition1,
                               ArrayList<TypeInfo> types) {
        mSelectedTypeIndex = selectedMainPosition;
        mSelectedSubTypeIndex = selectedChildrenPosition;
        mTypes = types;
        mTeacherInfo.mMainType = mTypes.get(mSelectedTypeIndex).mTypeId;
        mTeacherInfo.mSubtype = mTypes.get(mSelectedTypeIndex).mTypes.get(mSelectedSubTypeIndex).mTypeId;
        mTeachTypeText.setTextColor(ContextCompat.getColor(instance, R.color.color_tv_black));
        mTeachTypeText.setText(mTypes.get(mSelectedTypeIndex).mTypeName + "/"
                + mTypes.get(mSelectedTypeIndex).mTypes.get(mSelectedSubTypeIndex).mTypeName);
    }

    /**
     * Date picker for year, month and day only, as set by the setType flags. It ranges from the
     * first of January 1949 (month 0 in Calendar) to today and opens preset to now. The chosen
     * date goes into the row as text.
     */
    private void showWorkTimePicker() {
        Calendar selectedDate = Calendar.getInstance();// 系统当前时间
        Calendar startDate = Calendar.getInstance();
        startDate.set(1949, 0, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH),
                endDate.get(Calendar.DAY_OF_MONTH));
        TimePickerBuilder pickerBuilder = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                mWorkTimeText.setText(formatDate(date));
            }
        })
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setLayoutRes(R.layout.pickerview_custom_lunar, new CustomListener() {
                    // The button listeners read mTimePicker when clicked, after build has assigned
                    // it. Finish calls returnData, which delivers the date to onTimeSelect, and
                    // then dismisses the picker.
                    @Override
                    public void customLayout(View v) {
                        final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                        TextView ivCancel = (TextView) v.findViewById(R.id.iv_cancel);
                        tvSubmit.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mTimePicker.returnData();
                                mTimePicker.dismiss();
                            }
                        });
                        ivCancel.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mTimePicker.dismiss();
                            }
                        });
                    }
                })
                .setType(new boolean[]{true, true, true, false, false, false})
                .isCenterLabel(false)
                .setDividerColor(0xffc0c0c0);
        mTimePicker = pickerBuilder.build();
        mTimePicker.show();
    }

    /**
     * Formats as year-month-day with two-digit month and day. For example, 5 March 2010 has MONTH
     * 2, plus 1 gives 3, so the result is "2010-03-05"; 12 November gives "2010-11-12".
     */
    private String formatDate(Date date) {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime(date);
        int iYear = cal.get(java.util.Calendar.YEAR);
        int iMonth = cal.get(java.util.Calendar.MONTH) + 1;
        int iDay = cal.get(java.util.Calendar.DATE);
        return iYear
                + "-"
                + (iMonth > 9 ? iMonth + "" : ("0" + iMonth))
                + "-"
                + (iDay > 9 ? iDay + "" : ("0" + iDay));
    }

    /**
     * Runs on a worker thread. It reads and parses the area asset, then builds the city and
     * district lists province by province in the same order as mProvinces. Finally it posts back
     * to the main thread to end the loading state.
     */
    private void loadAreaData(final boolean isShowDialog) {
        AssetReader assetReader = new AssetReader();
        String data = assetReader.readAsset(this, "area.json");
        ArrayList<JsonBean> jsonBean = parseAreaJson(data);
        mProvinces = jsonBean;
        /**
         * 添加城市数据
         */
        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> cityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
                String cityName = jsonBean.get(i).getCityList().get(c).getName();
                cityList.add(cityName);//添加城市
                ArrayList<String> city_AreaList = new ArrayList<>();//该城市的所有地区列表
                if (jsonBean.get(i).getCityList().get(c).getArea() == null
                        || jsonBean.get(i).getCityList().get(c).getArea().size() == 0) {
                    city_AreaList.add("");
                } else {
                    city_AreaList.addAll(jsonBean.get(i).getCityList().get(c).getArea());
                }
                province_AreaList.add(city_AreaList);//添加该省所有地区数据
            }
            /**
             * 添加城市数据
             */
            mCityNames.add(cityList);
            /**
             * 添加地区数据
             */
            mAreaNames.add(province_AreaList);
        }
        // The flags are changed through the handler so they are updated on the same thread that
        // checks them in handleMessage.
        handler.post(new Runnable() {
            @Override
            public void run() {
                mAreaLoading = false;
                // Opens the picker if this load was started by a zone tap or if a tap arrived
                // during the load, and clears the pending mark either way.
                if (isShowDialog || mShowZonePending) {
                    mShowZonePending = false;
                    handler.sendEmptyMessage(mZoneWhat);
                }
            }
        });
    }

    /**
     * 解析数据
     *
     * @param result 待解析的 JSON 字符串
     */
    public ArrayList<JsonBean> parseAreaJson(String result) {
        // Each array element is converted to a JsonBean by Gson from the object's text. On any
        // error the exception is printed and the entries parsed so far are returned, possibly
        // none. An empty result leaves the area lists empty, so the next zone tap starts a new
        // load.
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception exception) {
            ThrowableExtension.printStackTrace(exception);
        }
        return detail;
    }

    /**
     * Checks the rows from top to bottom and stops at the first empty one with a toast asking for
     * it. Each value that passes is copied into the model, so a save that stops early leaves the
     * earlier fields already copied. If every check passes, a wait dialog is built and the image
     * upload and save chain starts.
     */
    private void saveTeacherInfo() {
        if (mRealNameText.getText().toString().isEmpty()) {
            StoreUtils.showToastResId(instance, R.string.jm_please_set_real_name_str);
            return;
        }
        mTeacherInfo.mTeacherRealName = mRealNameText.getText().toString();

        if (mPublicNameText.getText().toString().isEmpty()) {
            StoreUtils.showToastResId(instance, R.string.jm_please_set_public_name_str);
            return;
        }
        mTeacherInfo.mTeacherName = mPublicNameText.getText().toString();

        if (mSexText.getText().toString().isEmpty()) {
            StoreUtils.showToastResId(instance, R.string.jm_please_choose_sex_str);
            return;
        }
        mTeacherInfo.mSex = mSexText.getText().toString();

        if (mZoneText.getText().toString().isEmpty()) {
            StoreUtils.showToastResId(instance, R.string.jm_please_choose_zone_str);
            return;
        }
        mTeacherInfo.mArea = mZoneText.getText().toString();

        if (mTeachTypeText.getText().toString().isEmpty()) {
            StoreUtils.showToastResId(instance, R.string.jm_please_choose_teach_type_str);
            return;
        }
        mTeacherInfo.mTypeName = mTeachTypeText.getText().toString();

        if (mWorkTimeText.getText().toString().isEmpty()) {
            StoreUtils.showToastResId(instance, R.string.jm_please_whrite_worktime_str);
            return;
        }
        mTeacherInfo.mTeacherAge = mWorkTimeText.getText().toString();

        if (mTeachLessonText.getText().toString().isEmpty()) {
            StoreUtils.showToastResId(instance, R.string.jm_please_whrite_teach_lesson_str);
            return;
        }
        mTeacherInfo.mLessonList = mTeachLessonText.getText().toString();

        if (mWXText.getText().toString().isEmpty()) {
            StoreUtils.showToastResId(instance, R.string.jm_please_set_wx_account_str);
            return;
        }
        mTeacherInfo.mWeChat = mWXText.getText().toString();

        if (mRecordText.getText().toString().isEmpty()) {
            StoreUtils.showToastResId(instance, R.string.jm_please_set_record_str);
            return;
        }
        mTeacherInfo.mEducation = mRecordText.getText().toString();

        if (mSchoolText.getText().toString().isEmpty()) {
            StoreUtils.showToastResId(instance, R.string.jm_please_set_graduate_institutions_str);
            return;
        }

        // The undergraduate school is required only while its row is visible; otherwise the
        // model's value is cleared to an empty string.
        if (mUndergraduateLayout.getVisibility() == View.VISIBLE) {
            if (mUndergraduateText.getText().toString().isEmpty()) {
                StoreUtils.showToastResId(instance,
                        R.string.jm_please_set_undergraduate_graduate_institutions_str);
                return;
            }
            mTeacherInfo.mUndergraduateGraduateSchool =
                    mUndergraduateText.getText().toString();
        } else {
            mTeacherInfo.mUndergraduateGraduateSchool = "";
        }

        // The introduction must hold enough plain text (see isIntroduceEnough) before the save can
        // continue.
        if (!isIntroduceEnough()) {
            StoreUtils.showToastResId(instance, R.string.jm_teacher_introduce_must_str);
            return;
        }
        if (!isIntroduceEnough()) {
            StoreUtils.showToastResId(instance, R.string.jm_teacher_introduce_must_str);
            return;
        }

        mTeacherInfo.mGraduateSchool = mSchoolText.getText().toString();

        // The dialog can be cancelled and is handed to TeacherInfoUpdater through the mSaveWhat
        // message.
        mLoadingDialog = new WaitDialog(instance);
        mLoadingDialog.setMessage(R.string.jm_clip_image_loading_dialog_str);
        mLoadingDialog.setCancelable(true);
        handler.sendEmptyMessage(mUploadImageWhat);
    }

    /**
     * Joins the content of every non-image introduction item and returns true when the total is at
     * least 60 characters. For example, text items of 25 and 40 characters plus one image give 65,
     * so the result is true. An empty list returns false.
     */
    private boolean isIntroduceEnough() {
        if (mTeacherInfo.mIntroduceInfos.size() != 0) {
            String introduce = "";
            for (int i = 0; i < mTeacherInfo.mIntroduceInfos.size(); i++) {
                IntroduceInfo introduceInfo = mTeacherInfo.mIntroduceInfos.get(i);
                if (!introduceInfo.mIsImage) {
                    introduce += introduceInfo.mContent;
                }
            }
            if (introduce.length() >= 60) {
                return true;
            }
        }
        return false;
    }

    /**
     * Request codes match the message codes passed when the other screens and tasks were started,
     * and only RESULT_OK results are used. The introduction result stores both the item list and
     * the text and marks the row as filled. The certificate result stores only the string, and the
     * label result stores and shows it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case mIntroduceWhat:
                    mTeacherInfo.mIntroduceInfos = (ArrayList<IntroduceInfo>) data
                            .getSerializableExtra("mIntroduceInfos");
                    mTeacherInfo.mIntroduce = data.getStringExtra("mIntroduce");
                    mIntroduceText.setText(R.string.jm_perfecte_str);
                    break;

                case mCertificateWhat:
                    mTeacherInfo.mCertificate = data.getStringExtra("mCertificate");
                    break;

                case mLabelWhat:
                    mTeacherInfo.mLabel = data.getStringExtra("mLabel");
                    mLabelText.setText(mTeacherInfo.mLabel);
                    break;

            }
        }
    }

    /**
     * Fast repeat clicks are dropped. Most rows go through the handler instead of calling their
     * method directly, while the work time picker opens at once.
     */
    @Override
    public void onClick(View v) {
        if (StoreUtils.isFastDoubleClick())
            return;
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.head_img:
                handler.sendEmptyMessage(mPickImageWhat);
                break;
            case R.id.publicname_view:
                handler.sendEmptyMessage(mPublicNameWhat);
                break;
            // Tapping the real-name row or the edit icon opens the same real-name input.
            case R.id.realname_view:
            case R.id.update_img:
                handler.sendEmptyMessage(mRealNameWhat);
                break;
            case R.id.sex_view:
                handler.sendEmptyMessage(mSexWhat);
                break;
            case R.id.zone_view:
                handler.sendEmptyMessage(mZoneWhat);
                break;
            case R.id.teachtype_view:
                handler.sendEmptyMessage(mTeachTypeWhat);
                break;
            case R.id.worktime_view:
                showWorkTimePicker();
                break;
            case R.id.teachlesson_view:
                handler.sendEmptyMessage(mLessonWhat);
                break;
            case R.id.wx_view:
                handler.sendEmptyMessage(mWeChatWhat);
                break;
            case R.id.record_view:
                handler.sendEmptyMessage(mRecordWhat);
                break;
            case R.id.undergraduateschool_view:
                handler.sendEmptyMessage(mUndergraduateWhat);
                break;
            case R.id.school_view:
                handler.sendEmptyMessage(mSchoolWhat);
                break;
            // Passes the current introduction items so the editor opens with them. The edited list
            // comes back in onActivityResult under mIntroduceWhat.
            case R.id.introduce_view:
                GraphicPresentationActivity.start(this, mIntroduceWhat,
                        mTeacherInfo.mIntroduceInfos);
                break;
            case R.id.certificate_view:
                new TeacherCertificateLabelTask(instance, mTeacherInfo, mCertificateWhat).submit();
                break;
            case R.id.label_view:
                new TeacherLabelTask(instance, mTeacherInfo, mLabelWhat).loadLabels();
                break;
            // Saving starts with validation; nothing is sent unless every required row is filled.
            case R.id.operate_view:
                saveTeacherInfo();
                break;
        }
    }
}
