/*
 * Runs a teacher profile editor. At creation it posts a query for the teacher's own record, parses
 * the reply into the shared `teacher` object and copies its fields into the rows. Each row click
 * goes through `onClick` to a `Handler` message. That message opens a dialog, popup, picker or
 * activity. The choice comes back through `oneIntOneString`, `onTypeSelected`, `onActivityResult`
 * or a picker listener, and only updates the row text. Saving validates the rows in a fixed order
 * and copies them back into `teacher`. It then runs a chain: optional head-image upload, a
 * certificate check, and an update task. The update task's success returns through
 * `oneIntOneString`.
 */
package com.norrorix.education.store.a.teacher;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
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
import com.norrorix.education.store.a.img.ImageCategoryActivity;
import com.norrorix.education.store.a.topic.GraphicPresentationActivity;
import com.norrorix.education.store.bean.CertificateBean;
import com.norrorix.education.store.bean.DiyInfo;
import com.norrorix.education.store.bean.IntroduceInfo;
import com.norrorix.education.store.bean.JsonBean;
import com.norrorix.education.store.bean.TeacherInfo;
import com.norrorix.education.store.bean.TypeInfo;
import com.norrorix.education.store.dialog.WaitDialog;
import com.norrorix.education.store.dialog.impl.InputNameDialog;
import com.norrorix.education.store.thread.login.UploadHeadImgThread;
import com.norrorix.education.store.thread.teacher.TeacherCertificateLabelTask;
import com.norrorix.education.store.thread.teacher.TeacherInfoUpdateTask;
import com.norrorix.education.store.thread.teacher.TeacherLabelTask;
import com.norrorix.education.store.utils.PreferenceUtils;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.AssetReader;
import com.norrorix.education.store.utils.filter.CatalogCallback;
import com.norrorix.education.store.utils.filter.OnIntroduceClickListener;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.parser.JsonParser;
import com.norrorix.education.store.view.imageview.CircleImageView;
import com.norrorix.education.store.view.popup.GenderPopup;
import com.norrorix.education.store.view.popup.RecordPickerPopup;
import com.norrorix.education.store.view.popup.TwoLevelTypePopup;
import com.nostra13.universalimageloader.core.ImageLoader;

import okhttp3.Call;
import okhttp3.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click, catalog and introduce callbacks itself, so every popup, dialog and task
 * here is handed `this` (or `instance`) as the target for its results.
 */
public class TeacherSchoolMessageActivity extends BaseActivity implements View.OnClickListener,CatalogCallback,OnIntroduceClickListener {

    /**
     * These codes are used both as `Handler` `what` values and as request codes given to dialogs,
     * popups, tasks and started activities. The same number therefore comes back in
     * `oneIntOneString` or `onActivityResult`, and each value must stay distinct within each
     * switch.
     */
    private final int MSG_SEX = 0;
    private final int MSG_TEACH_TYPE = 1;
    private final int MSG_PUBLIC_NAME = 2;
    private final int MSG_UPLOAD = 4;
    private final int MSG_UPLOAD_DONE = 5;
    private final int MSG_CERTIFICATE_CHECK = 6;
    private final int MSG_PICK_IMAGE = 7;
    private final int MSG_SHOW_IMAGE = 8;
    private final int MSG_INTRODUCE = 10;
    private final int MSG_REAL_NAME = 11;
    private final int MSG_LOAD_AREA = 12;
    private final int MSG_ZONE = 13;
    private final int MSG_LESSON = 14;
    private final int MSG_WX = 15;
    private final int MSG_RECORD = 16;
    private final int MSG_SCHOOL = 17;
    private final int MSG_CERTIFICATE = 18;
    private final int MSG_LABEL = 19;
    private final int MSG_UNDERGRADUATE = 20;

    /**
     * Stay -1 until `onTypeSelected` stores the chosen main-type and sub-type positions within
     * `types`.
     */
    private int selectedMainIndex = -1;
    private int selectedSubIndex = -1;
    /**
     * Read in `getIntentData` and sent as the `rid` parameter of the profile query.
     */
    private String schoolId = "";

    private View allView;
    private RelativeLayout backView, operateView;
    private TextView titleText,operateText;
    private CircleImageView headImg;
    private ImageView updateImg;
    private LinearLayout publicNameView, sexView, zoneView, teachTypeView, workTimeView, teachLessonView,
                        wxView, realNameView, recordView, schoolView, introduceView, certificateView,
                        labelView, undergraduateSchoolView;
    private TextView publicNameText, sexText, zoneText, teachTypeText, workTimeText, teachLessonText,
                        wxText, realNameText, recordText, schoolText, introduceText, certificateText,
                        labelText, topNameText, undergraduateSchoolText;

    /**
     * Filled by the parser from the query reply. Its first entry becomes `teacher`, and the list
     * is kept across recreation through the saved state.
     */
    private ArrayList<TeacherInfo> teacherInfos = new ArrayList<>();
    /**
     * Two-level type tree given to `TwoLevelTypePopup`. It is replaced by the list that popup
     * hands back to `onTypeSelected`.
     */
    private ArrayList<TypeInfo> types = new ArrayList<>();

    /**
     * The single record every row is drawn from and every save writes into. It stays a fresh
     * instance until a successful query or a restored state replaces it.
     */
    private TeacherInfo teacher = new TeacherInfo();
    /**
     * `isLoading` blocks a second query while one is in flight and is cleared in `onAfter`.
     * `isLoaded` becomes true only after a reply parses, and decides whether saved state is
     * restored instead of reloading.
     */
    private boolean isLoading = false;
    private boolean isLoaded = false;
    /**
     * Holds the parser's return value, or -1 after a JSON failure.
     */
    private int teacherCount;

    /**
     * Created by `saveInfo` so later steps of the save chain can dismiss it, either when the
     * certificate check fails or when the update reports success.
     */
    private WaitDialog waitDialog;

    /**
     * Set through `setImageFile`. When it is non-null at save time, the file is uploaded before
     * the profile update. When it is null, the upload is skipped.
     */
    private File imageFile;

    /**
     * Static handle set in `getIntentData` and cleared in `onDestroy`. `getInstance` exposes it to
     * other screens, and the network callbacks test it for null and `isFinishing` before touching
     * views.
     */
    public static TeacherSchoolMessageActivity instance;

    /**
     * Three parallel lists: `cityNames[i]` and `areaNames[i]` belong to the province at
     * `cityList[i]`. An empty list in any of them means the areas still have to be loaded.
     */
    private ArrayList<JsonBean> cityList = new ArrayList<>();// 城市信息
    private ArrayList<ArrayList<String>> cityNames = new ArrayList<>();// 城市名
    private ArrayList<ArrayList<ArrayList<String>>> areaNames = new ArrayList<>();// 地区名

    /**
     * Kept in a field because the custom layout's buttons call `returnData` and `dismiss` on the
     * picker after it is built.
     */
    private TimePickerView timePicker;

    /**
     * Starts this screen from any context and plays the left-in transition right after.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, TeacherSchoolMessageActivity.class));
        StoreUtils.animateLeftIn(context);
    }

    public static TeacherSchoolMessageActivity getInstance() {
        return instance;
    }

    /**
     * Gives `BaseActivity` the layout resource to inflate.
     */
    @Override
    protected int layoutView() {
        return R.layout.activity_teacher_school_message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Queries the server only on a fresh start, or when the saved state says nothing had
        // loaded; otherwise `onRestoreInstanceState` supplies the data.
        if(savedInstanceState == null || !savedInstanceState.getBoolean("mIsLoaded",false)){
            loadTeacherInfo();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The flag is saved together with the data so the restore side knows whether the
        // serialized objects are worth reading back.
        outState.putBoolean("mIsLoaded",isLoaded);
        outState.putSerializable("mTeacherInfos",teacherInfos);
        outState.putSerializable("mTeacherInfo",teacher);
        outState.putSerializable("mTypes",types);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // When the flag is false, the fields keep their initial values and the query started in
        // `onCreate` fills them instead.
        isLoaded = savedInstanceState.getBoolean("mIsLoaded",false);
        if(isLoaded){
            teacher = (TeacherInfo) savedInstanceState.getSerializable("mTeacherInfo");
            teacherInfos = (ArrayList<TeacherInfo>) savedInstanceState.getSerializable("mTeacherInfos");
            types = (ArrayList<TypeInfo>) savedInstanceState.getSerializable("mTypes");
            // Redraws every row from the restored record, which also starts area loading through
            // `MSG_LOAD_AREA`.
            refreshViews();
        }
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
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public void getIntentData() {
        instance = this;
        // Sent later as `rid`, so the profile queried is the one bound to this school.
        schoolId = StoreUtils.getSchoolId(this);
    }

    @Override
    public void initUI() {
        allView = findViewById(R.id.all_view);
        backView = (RelativeLayout) findViewById(R.id.back_view);
        titleText = (TextView) findViewById(R.id.title_text);
        operateView = (RelativeLayout) findViewById(R.id.operate_view);
        operateText = (TextView) findViewById(R.id.operate_text);

        // Turns the title bar's operate area into the save button, which `onClick` routes to
        // `saveInfo`.
        operateView.setVisibility(View.VISIBLE);
        operateText.setTextColor(ContextCompat.getColor(instance, R.color.color_tv_blue));
        operateText.setText(R.string.jm_save_str);
        titleText.setText(R.string.jm_information_introduction_str);

        headImg = (CircleImageView) findViewById(R.id.head_img);
        updateImg = (ImageView) findViewById(R.id.update_img);

        publicNameView = (LinearLayout) findViewById(R.id.publicname_view);
        publicNameText = (TextView) findViewById(R.id.publicname_text);

        sexView = (LinearLayout) findViewById(R.id.sex_view);
        sexText = (TextView) findViewById(R.id.sex_text);

        zoneView = (LinearLayout) findViewById(R.id.zone_view);
        zoneText = (TextView) findViewById(R.id.zone_text);

        teachTypeView = (LinearLayout) findViewById(R.id.teachtype_view);
        teachTypeText = (TextView) findViewById(R.id.teachtype_text);

        workTimeView = (LinearLayout) findViewById(R.id.worktime_view);
        workTimeText = (TextView) findViewById(R.id.worktime_text);

        teachLessonView = (LinearLayout) findViewById(R.id.teachlesson_view);
        teachLessonText = (TextView) findViewById(R.id.teachlesson_text);

        wxView = (LinearLayout) findViewById(R.id.wx_view);
        wxText = (TextView) findViewById(R.id.wx_text);

        realNameView = (LinearLayout) findViewById(R.id.realname_view);
        realNameText = (TextView) findViewById(R.id.realname_text);
        topNameText = (TextView) findViewById(R.id.topname_text);

        recordView = (LinearLayout) findViewById(R.id.record_view);
        recordText = (TextView) findViewById(R.id.record_text);

        schoolView = (LinearLayout) findViewById(R.id.school_view);
        schoolText = (TextView) findViewById(R.id.school_text);

        introduceView = (LinearLayout) findViewById(R.id.introduce_view);
        introduceText = (TextView) findViewById(R.id.introduce_text);

        certificateView = (LinearLayout) findViewById(R.id.certificate_view);
        certificateText = (TextView) findViewById(R.id.certificate_text);

        labelView = (LinearLayout) findViewById(R.id.label_view);
        labelText = (TextView) findViewById(R.id.label_text);

        undergraduateSchoolView = (LinearLayout) findViewById(R.id.undergraduateschool_view);
        undergraduateSchoolText = (TextView) findViewById(R.id.undergraduateschool_text);

    }

    @Override
    public void addEventListener() {
        // Every listener is this activity, so one `onClick` switch on the view id handles all
        // rows.
        backView.setOnClickListener(this);
        operateView.setOnClickListener(this);
        updateImg.setOnClickListener(this);
        publicNameView.setOnClickListener(this);
        zoneView.setOnClickListener(this);
        teachTypeView.setOnClickListener(this);
        sexView.setOnClickListener(this);
        workTimeView.setOnClickListener(this);
        teachLessonView.setOnClickListener(this);
        wxView.setOnClickListener(this);
        headImg.setOnClickListener(this);
        introduceView.setOnClickListener(this);
        realNameView.setOnClickListener(this);
        recordView.setOnClickListener(this);
        schoolView.setOnClickListener(this);
        certificateView.setOnClickListener(this);
        labelView.setOnClickListener(this);
        undergraduateSchoolView.setOnClickListener(this);

    }

    // 请求老师信息
    private void loadTeacherInfo() {
        // A call made while a request is still running is dropped without any retry.
        if (!isLoading) {
            isLoading = true;

            // Base parameters come from `StoreUtils`. The fixed `c` and `a` values select the
            // query, `rid` carries the school id, and the paging fields ask for page 1 with a size
            // of 10.
            HashMap<String, String> paramsMap = StoreUtils.buildBaseParams(instance);
            paramsMap.put("c", "Teacher");
            paramsMap.put("a", "QueryTeacherOwnInfo");
            paramsMap.put("rid", schoolId);
            paramsMap.put("pagesize", String.valueOf(10));
            paramsMap.put("pageno", "1");

            HttpClient.post()
                    .url("http://edu.school.example:8081/indexapp.php")
                    .params(paramsMap)
                    .build()
                    .execute(new HttpCallback() {

                        @Override
                        public void onResponse(Object response) {
                            // The callback delivers the body as an `Object`, so it is cast to
                            // `String` before JSON parsing.
                            handleResponse((String)response);
                        }

                        @Override
                        public void onBefore(Request request) {
                            if(!isLoaded){
                            }
                        }

                        @Override
                        public void onAfter() {
                            // Runs after both success and error paths, so `loadTeacherInfo` can
                            // post again.
                            isLoading = false;
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            // Skips the toast once the activity is gone or closing.
                            if (instance != null && !instance.isFinishing()) {
                                if (!isLoaded) {
                                }
                                StoreUtils.showToast(instance, e.toString());
                            }
                        }

                        public void handleResponse(String response) {
                            try {
                                if (instance != null && !instance.isFinishing()) {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // A reply counts as good only when `success` is true and
                                    // `code` equals 200. Otherwise the server's `msg` is shown and
                                    // the rows are redrawn from the current `teacher`.
                                    if (jsonObject.getBoolean("success") && jsonObject.getInt("code") == 200) {
                                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                                        // The image prefix from the reply is handed to the parser
                                        // together with the list.
                                        String mImgPrefix = jsonObject.getString("imgprefix");

                                        // The parser appends the parsed teachers to
                                        // `teacherInfos`, and its return value decides whether the
                                        // first entry is taken.
                                        teacherCount = JsonParser.getInstance().parseTeachers(instance, jsonArray, teacherInfos, mImgPrefix, 1);
                                        if (teacherCount >= 0) {
                                            // Only the first parsed record is used. `isLoaded` is
                                            // set before the redraw so a later recreation restores
                                            // this data.
                                            teacher = teacherInfos.get(0);
                                            isLoaded = true;
                                            refreshViews();
                                        }
                                    } else {
                                        if (!isLoaded) {
                                        }
                                        refreshViews();
                                        StoreUtils.showToast(instance, jsonObject.getString("msg"));
                                    }
                                }
                            } catch (JSONException e) {
                                if (!isLoaded) {
                                }
                                // Marks the failed parse with -1 and redraws from whatever
                                // `teacher` currently holds.
                                teacherCount = -1;
                                refreshViews();
                                StoreUtils.showToast(TeacherSchoolMessageActivity.this, e.toString());
                            }
                        }
                    });
        }
    }

    /**
     * Public entry for handing over the chosen head image. It stores the file and posts
     * `MSG_SHOW_IMAGE` so the preview is decoded and drawn by the `Handler`. The same file is
     * uploaded later when the user saves.
     */
    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
        // 显示选择的图片
        handler.sendEmptyMessage(MSG_SHOW_IMAGE);
    }

    private void refreshViews() {
        // Copies each `teacher` field into its row. The introduce row shows one of two strings
        // depending on whether `mIntroduce` is empty, and the certificate row always shows the
        // same fixed text.
        ImageLoader.getInstance().displayImage(teacher.mFaceimg, headImg);
        topNameText.setText(teacher.mTeacherRealName);
        realNameText.setText(teacher.mTeacherRealName);
        publicNameText.setText(teacher.mTeacherName);
        sexText.setText(teacher.mSex);
        zoneText.setText(teacher.mArea);
        teachTypeText.setText(teacher.mTypeName);
        workTimeText.setText(teacher.mTeacherAge);
        teachLessonText.setText(teacher.mLessonList);
        wxText.setText(teacher.mWeChat);
        recordText.setText(teacher.mEducation);
        schoolText.setText(teacher.mGraduateSchool);
        introduceText.setText(teacher.mIntroduce.isEmpty() ? R.string.jm_null_str : R.string.jm_perfecte_str);
        certificateText.setText("(必选)");
        labelText.setText(teacher.mLabel);
        undergraduateSchoolText.setText(teacher.mUndergraduateGraduateSchool);

        // The undergraduate-school row is visible only when `mEducation` equals one of the two
        // degree values compared here. An empty value or any other value hides it.
        // `oneIntOneString` applies the same rule for `MSG_RECORD`.
        if(TextUtils.isEmpty(teacher.mEducation)){
            undergraduateSchoolView.setVisibility(View.GONE);
        }else if(teacher.mEducation.equals("硕士") || teacher.mEducation.equals("博士")){
            undergraduateSchoolView.setVisibility(View.VISIBLE);
        }else {
            undergraduateSchoolView.setVisibility(View.GONE);
        }
        // Posted with `arg1` 0, so areas load in the background without opening the zone picker
        // afterwards.
        handler.sendEmptyMessage(MSG_LOAD_AREA);
    }
    /**
     * Opens the text dialog pre-filled with the row's current text. The entered value returns
     * through `oneIntOneString` under `MSG_PUBLIC_NAME`; the other edit methods below work the
     * same way with their own codes.
     */
    private void editPublicName() {
        new InputNameDialog(this, this, true, publicNameText.getText().toString(), MSG_PUBLIC_NAME, R.string.jm_please_set_public_name_str);
    }

    private void editRealName() {
        new InputNameDialog(this, this, true, realNameText.getText().toString(), MSG_REAL_NAME, R.string.jm_please_set_real_name_str);
    }

    private void editLessonText() {
        new InputNameDialog(this, this, true, teachLessonText.getText().toString(), MSG_LESSON, R.string.jm_please_enter_teach_lesson_str);
    }

    private void editWx() {
        new InputNameDialog(this, this, true, wxText.getText().toString(), MSG_WX, R.string.jm_please_set_wx_account_str);
    }

    private void pickRecord(){
        // The popup reports the chosen education through `oneIntOneString` with `MSG_RECORD`,
        // which also toggles the undergraduate row.
        RecordPickerPopup popup = new RecordPickerPopup(TeacherSchoolMessageActivity.this,TeacherSchoolMessageActivity.this,MSG_RECORD);
        popup.showAtLocation(allView, Gravity.BOTTOM, 0, 0);
    }

    private void editUndergraduate(){
        new InputNameDialog(this, this, true, undergraduateSchoolText.getText().toString(), MSG_UNDERGRADUATE, R.string.jm_please_set_undergraduate_graduate_institutions_str);
    }

    private void editSchool() {
        new InputNameDialog(this, this, true, schoolText.getText().toString(), MSG_SCHOOL, R.string.jm_please_set_graduate_institutions_str);
    }

    private void pickSex() {
        // The chosen value comes back through `oneIntOneString` under `MSG_SEX`.
        GenderPopup popup = new GenderPopup(instance, this, MSG_SEX);
        popup.showAtLocation(allView, Gravity.BOTTOM, 0, 0);
    }

    // 选择地区
    private void pickZone() {
        // Only two levels are given to the picker, so `options3` is never read. The row text is
        // built as province text, a dash, then the city name. For example, `options1` = 2 and
        // `option2` = 0 gives `cityList[2]` text + "-" + `cityNames[2][0]`. Only the row is
        // updated; `teacher.mArea` is copied from it on save.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(TeacherSchoolMessageActivity.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                String tx = cityList.get(options1).getPickerViewText()
                        + "-"
                        + cityNames.get(options1).get(option2);
                zoneText.setText(tx);
            }
        })
                .setTitleText("城市选择")
                .setDividerColor(0xFFC0C0C0)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build();

        // Must only run after `loadAreas` has filled both lists, which `MSG_ZONE` checks before
        // calling this.
        pvOptions.setPicker(cityList, cityNames);
        pvOptions.show();
    }

    // 选择讲师类型
    private void pickType() {
        // Passes the current tree; the selection is reported to `onTypeSelected`.
        TwoLevelTypePopup popup = new TwoLevelTypePopup(instance, this, types);
        popup.showAtLocation(allView, Gravity.BOTTOM, 0, 0);
    }

    // 保存讲师信息
    private void saveInfo() {
        // A ladder of checks in row order: real name, public name, sex, zone, type, work time,
        // lessons, WeChat, education and graduate school. The first empty row shows its toast and
        // stops the save. Each row that passes is already copied into `teacher`, so a stopped save
        // can leave some fields updated.
        if (realNameText.getText().toString().isEmpty()) {
            StoreUtils.showToastResId(instance, R.string.jm_please_set_real_name_str);
        } else {
            teacher.mTeacherRealName = realNameText.getText().toString();
            if (publicNameText.getText().toString().isEmpty()) {
                StoreUtils.showToastResId(instance, R.string.jm_please_set_public_name_str);
            } else {
                teacher.mTeacherName = publicNameText.getText().toString();
                if (sexText.getText().toString().isEmpty()) {
                    StoreUtils.showToastResId(instance, R.string.jm_please_choose_sex_str);
                } else {
                    teacher.mSex = sexText.getText().toString();
                    if (zoneText.getText().toString().isEmpty()) {
                        StoreUtils.showToastResId(instance, R.string.jm_please_choose_zone_str);
                    } else {
                        teacher.mArea = zoneText.getText().toString();
                        if (teachTypeText.getText().toString().isEmpty()) {
                            StoreUtils.showToastResId(instance, R.string.jm_please_choose_teach_type_str);
                        } else {
                            teacher.mTypeName = teachTypeText.getText().toString();
                            if (workTimeText.getText().toString().isEmpty()) {
                                StoreUtils.showToastResId(instance, R.string.jm_please_whrite_worktime_str);
                            } else {
                                teacher.mTeacherAge = workTimeText.getText().toString();
                                if (teachLessonText.getText().toString().isEmpty()) {
                                    StoreUtils.showToastResId(instance, R.string.jm_please_whrite_teach_lesson_str);
                                } else {
                                    teacher.mLessonList = teachLessonText.getText().toString();
                                    if (wxText.getText().toString().isEmpty()) {
                                        StoreUtils.showToastResId(instance, R.string.jm_please_set_wx_account_str);
                                    } else {
                                        teacher.mWeChat = wxText.getText().toString();
                                        if (recordText.getText().toString().isEmpty()) {
                                            StoreUtils.showToastResId(instance, R.string.jm_please_set_record_str);
                                        } else {
                                            teacher.mEducation = recordText.getText().toString();
                                            if (schoolText.getText().toString().isEmpty()) {
                                                StoreUtils.showToastResId(instance, R.string.jm_please_set_graduate_institutions_str);
                                            } else {
                                                // Row visibility is the rule for requiring the
                                                // undergraduate school. A hidden row stores an empty
                                                // string, so a value left over from an earlier
                                                // education choice is dropped.
                                                if(undergraduateSchoolView.getVisibility() == View.VISIBLE){
                                                    if (undergraduateSchoolText.getText().toString().isEmpty()) {
                                                        StoreUtils.showToastResId(instance, R.string.jm_please_set_undergraduate_graduate_institutions_str);
                                                        return;
                                                    }
                                                    teacher.mUndergraduateGraduateSchool = undergraduateSchoolText.getText().toString();
                                                }else {
                                                    teacher.mUndergraduateGraduateSchool = "";
                                                }
                                                // Even with all rows filled, the save stops unless
                                                // the introduce text has at least 60 characters.
                                                if( !isIntroduceValid() ){
                                                    StoreUtils.showToastResId(instance, R.string.jm_teacher_introduce_must_str);
                                                }else {
                                                    // The graduate school is copied only here, after the
                                                    // introduce check passes.
                                                    teacher.mGraduateSchool = schoolText.getText().toString();
                                                    waitDialog = new WaitDialog(instance);
                                                    waitDialog.setMessage(R.string.jm_clip_image_loading_dialog_str);
                                                    waitDialog.setCancelable(true);
                                                    // Starts the save chain in the `Handler`. Upload (if
                                                    // any) leads to the certificate check, which leads
                                                    // to the update task.
                                                    handler.sendEmptyMessage(MSG_UPLOAD);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // 检查简介的文字部分是否不少于60个字
    private boolean isIntroduceValid(){
       // Joins the `mContent` of every non-image part and requires at least 60 UTF-16 characters.
       // For example, text parts of 30 and 35 characters plus an image give 65, so the result is
       // true. An empty part list returns false without looping.
       boolean flag = false;
        if(teacher.mIntroduceInfos.size() != 0){
            String introduce = "";
            for(int i = 0 ; i < teacher.mIntroduceInfos.size() ; i++){
                IntroduceInfo  info = teacher.mIntroduceInfos.get(i);
                 if(!info.mIsImage){
                     introduce += info.mContent;
                 }
            }
            if(introduce.length() >= 60){
                flag = true;
            }
        }
        return flag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. The request codes are the same constants passed when each
        // child screen or task was started.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case MSG_INTRODUCE:
                    // 老师简介
                    teacher.mIntroduceInfos = (ArrayList<IntroduceInfo>) data.getSerializableExtra("mIntroduceInfos");
                    teacher.mIntroduce = data.getStringExtra("mIntroduce");
                    introduceText.setText(R.string.jm_perfecte_str);
                    break;
                case MSG_CERTIFICATE:
                    // 证书
                    teacher.mCertificate = data.getStringExtra("mCertificate");
                    break;
                case MSG_LABEL:
                    // 标签
                    teacher.mLabel = data.getStringExtra("mLabel");
                    labelText.setText(teacher.mLabel);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A click judged a fast repeat by `StoreUtils` is dropped entirely.
        if (!StoreUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.school_view:
                    handler.sendEmptyMessage(MSG_SCHOOL);
                    break;
                case R.id.head_img:
                    handler.sendEmptyMessage(MSG_PICK_IMAGE);
                    break;
                case R.id.introduce_view:
                    // Passes the current parts so they can be edited. The result comes back in
                    // `onActivityResult` under `MSG_INTRODUCE`.
                    GraphicPresentationActivity.start(TeacherSchoolMessageActivity.this, MSG_INTRODUCE, teacher.mIntroduceInfos);
                    break;
                case R.id.back_view:
                    onBackPressed();
                    break;
                case R.id.wx_view:
                    handler.sendEmptyMessage(MSG_WX);
                    break;
                case R.id.realname_view:
                // The edit icon and the real-name row open the same editor.
                case R.id.update_img:
                    handler.sendEmptyMessage(MSG_REAL_NAME);
                    break;
                case R.id.publicname_view:
                    handler.sendEmptyMessage(MSG_PUBLIC_NAME);
                    break;
                case R.id.sex_view:
                    handler.sendEmptyMessage(MSG_SEX);
                    break;
                case R.id.zone_view:
                    handler.sendEmptyMessage(MSG_ZONE);
                    break;
                case R.id.teachtype_view:
                    handler.sendEmptyMessage(MSG_TEACH_TYPE);
                    break;
                case R.id.worktime_view:
                    // Opens the date picker directly instead of going through the `Handler`.
                    pickWorkTime();
                    break;
                case R.id.teachlesson_view:
                    handler.sendEmptyMessage(MSG_LESSON);
                    break;
                case R.id.record_view:
                    handler.sendEmptyMessage(MSG_RECORD);
                    break;
                case R.id.undergraduateschool_view:
                    handler.sendEmptyMessage(MSG_UNDERGRADUATE);
                    break;
                case R.id.certificate_view:
                    // Passes `MSG_CERTIFICATE`, the code `onActivityResult` uses to read the
                    // certificate string.
                    new TeacherCertificateLabelTask(instance, teacher, MSG_CERTIFICATE).submit();
                    break;
                case R.id.label_view:
                    // Passes `MSG_LABEL`, the code `onActivityResult` uses to read the label
                    // string.
                    new TeacherLabelTask(instance, teacher, MSG_LABEL).loadLabels();
                    break;
                case R.id.operate_view:
                    saveInfo();
                    break;
            }
        }
    }

    /**
     * Created during field setup on the main thread, so its messages run on that thread's looper.
     * It is the single dispatcher for row actions and the steps of the save chain.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEX:
                    pickSex();
                    break;
                case MSG_TEACH_TYPE:
                    pickType();
                    break;
                case MSG_PUBLIC_NAME:
                    editPublicName();
                    break;
                case MSG_PICK_IMAGE:
                    // Resets the stored int for this key to 0 before opening the image category
                    // screen in its user-cover-image mode.
                    PreferenceUtils.getInstance().putInt(instance, "Norrorix_SingleImg", 0);
                    ImageCategoryActivity.start(instance, DiyInfo.CHOOSE_USER_COVER_IMG);
                    break;
                case MSG_UPLOAD:
                    // With a chosen file, the upload runs first and reports the stored file name
                    // back under `MSG_UPLOAD_DONE`. Without a file, the chain jumps straight to
                    // the certificate check.
                    if (imageFile != null) {
                        // 先把图片上传到服务器
                        new UploadHeadImgThread(instance, instance, null, imageFile, StoreUtils.getLoginUid(instance), MSG_UPLOAD_DONE).upload();
                    } else {
                        // 没有选择图像
                        handler.sendEmptyMessage(MSG_CERTIFICATE_CHECK);
                    }
                    break;
                case MSG_CERTIFICATE_CHECK:
                    // 第1位：学历证书，第2位：资格证书
                    int count = 0;
                    try {
                        JSONArray array = new JSONArray(teacher.mCertificate);
                        for(int i = 0 , length = array.length() ; i < length ; i++ ){
                            CertificateBean bean = JSON.parseObject(array.get(i).toString(),CertificateBean.class);
                            String id = bean.getId();
                            if(id.equals("1") && bean.getList().size() > 0){
                                count |= 1;
                            }
                            if(id.equals("3") && bean.getList().size() > 0){
                                count |= 2;
                            }
                        }
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    if(count == 3){
                        // The task gets `MSG_CERTIFICATE_CHECK` as its code, and its success
                        // arrives in `oneIntOneString` under that code.
                        new TeacherInfoUpdateTask(instance,instance,teacher,waitDialog,MSG_CERTIFICATE_CHECK).submit();
                    }else {
                        StoreUtils.showToast(instance, "上传学历证书和资格证书");
                        waitDialog.dismiss();
                    }
                    break;
                case MSG_SHOW_IMAGE:
                    // 显示要上传的图片
                    Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    headImg.setImageBitmap(bitmap);
                    break;
                case MSG_REAL_NAME:
                    editRealName();
                    break;
                case MSG_LOAD_AREA:
                    // Loads only when any of the three lists is empty. All three are cleared first
                    // so their indices stay aligned, then the asset is read on a new thread.
                    if (cityList.size() == 0 || cityNames.size() == 0 || areaNames.size() == 0){
                        // 清空
                        cityList.clear();
                        cityNames.clear();
                        areaNames.clear();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // `arg1` equals `MSG_LOAD_AREA` only for messages built in
                                // `MSG_ZONE`, so the picker opens after loading only when the user
                                // asked for it.
                                loadAreas(msg.arg1 == MSG_LOAD_AREA );
                            }
                        }).start();
                    }
                    break;
                case MSG_ZONE:
                    // Before the areas exist, a load is requested with the flag set, and
                    // `loadAreas` posts `MSG_ZONE` again once it finishes.
                    if (cityList.size() == 0 || cityNames.size() == 0 || areaNames.size() == 0){
                        Message Msg = new Message();
                        Msg.what = MSG_LOAD_AREA;
                        Msg.arg1 = MSG_LOAD_AREA;
                        handler.sendMessage(Msg);
                    } else {
                        pickZone();
                    }
                    break;
                case MSG_LESSON:
                    editLessonText();
                    break;
                case MSG_WX:
                    editWx();
                    break;
                case MSG_RECORD:
                    pickRecord();
                    break;
                case MSG_SCHOOL:
                    editSchool();
                    break;
                case MSG_UNDERGRADUATE:
                    editUndergraduate();
                    break;
            }
        }
    };

    @Override
    public void oneIntOneString(int requestCode, String result) {
        switch (requestCode) {
            case MSG_SEX:
                if (!StoreUtils.isBlank(result)) {
                    sexText.setText(result);
                }
                break;
            case MSG_PUBLIC_NAME:
                if (!StoreUtils.isBlank(result)) {
                    publicNameText.setText(result);
                }
                break;
            case MSG_UPLOAD_DONE:
                // 到这里图片上传完成
                teacher.mFaceimgName = result;
                handler.sendEmptyMessage(MSG_CERTIFICATE_CHECK);;
                break;
            case MSG_CERTIFICATE_CHECK:
                // Success of the update task ends the save chain by closing the wait dialog and
                // confirming with a toast.
                StoreUtils.dismissWaitDialog(waitDialog);
                StoreUtils.showToast(instance, "更新成功");
                break;
            case MSG_REAL_NAME:
                if (!StoreUtils.isBlank(result)) {
                    // Updates both the header name and the row, matching what `refreshViews`
                    // shows.
                    realNameText.setText(result);
                    topNameText.setText(result);
                }
                break;
            case MSG_LESSON:
                if (!StoreUtils.isBlank(result)) {
                    teachLessonText.setText(result);
                }
                break;
            case MSG_WX:
                if (!StoreUtils.isBlank(result)) {
                    wxText.setText(result);
                }
                break;
            case MSG_RECORD:
                if (!StoreUtils.isBlank(result)) {
                    recordText.setText(result);
                    // Same two values as in `refreshViews`, so choosing either shows the
                    // undergraduate row and any other choice hides it.
                    if(result.equals("博士") || result.equals("硕士")){
                        undergraduateSchoolView.setVisibility(View.VISIBLE);
                    }else {
                        undergraduateSchoolView.setVisibility(View.GONE);
                    }
                }
                break;
            case MSG_SCHOOL:
                if (!StoreUtils.isBlank(result)) {
                    schoolText.setText(result);
                }
                break;
            case MSG_UNDERGRADUATE:
                if (!StoreUtils.isBlank(result)) {
                    undergraduateSchoolText.setText(result);
                }
                break;

        }
    }

    @Override
    public void onTypeSelected(int module, int option, int requestCode, ArrayList<TypeInfo> types) {
        this.selectedMainIndex = module;
        this.selectedSubIndex = option;
        this.types = types;
        teacher.mMainType = this.types.get(this.selectedMainIndex).mTypeId;
        teacher.mSubtype = this.types.get(this.selectedMainIndex).mTypes.get(this.selectedSubIndex).mTypeId;
        // Switches the row to the black text color once a real selection exists.
        teachTypeText.setTextColor(ContextCompat.getColor(instance, R.color.color_tv_black));
        teachTypeText.setText(this.types.get(this.selectedMainIndex).mTypeName + "/" + this.types.get(this.selectedMainIndex).mTypes.get(this.selectedSubIndex).mTypeName);
    }

    // 选择工作时间
    private void pickWorkTime(){

        // 时间选择器
        Calendar selectedDate = Calendar.getInstance();
        // `Calendar` months start at 0, so these values mean the first of January 1949, the
        // earliest selectable day.
        int year = 1949;
        int month = 0;
        int day = 1;

        Calendar startDate = Calendar.getInstance();
        startDate.set(year,month,day);

        Calendar endDate = Calendar.getInstance();
        // The latest selectable day is the current date, and the picker opens on the current
        // moment held in `selectedDate`.
        year = endDate.get(Calendar.YEAR);
        month = endDate.get(Calendar.MONTH);
        day = endDate.get(Calendar.DATE);
        endDate.set(year,month,day);

        // The chosen date is written to the work-time row as text through `formatDate`.
        // `teacher.mTeacherAge` takes that text on save.
        timePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                workTimeText.setText(formatDate(date));
            }
        }).setDate(selectedDate).setRangDate(startDate,endDate).setLayoutRes(R.layout.pickerview_custom_lunar, new CustomListener() {
            @Override
            public void customLayout(View v) {
                TextView  tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                TextView ivCancel = (TextView) v.findViewById(R.id.iv_cancel);

                tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击确定
                        timePicker.returnData();
                        timePicker.dismiss();
                    }
                });
                ivCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击取消
                        timePicker.dismiss();
                    }
                });
            }
        }).setType(new boolean[]{true,true,true,false,false,false}).isCenterLabel(false).setDividerColor(0xFFC0C0C0).build();

        timePicker.show();
    }

    /**
     * Builds year-month-day text. The month is 0-based in `Calendar`, so 1 is added, and single
     * digits get a leading zero. For example, month value 2 becomes "03", day 5 becomes "05", and
     * day 12 stays "12".
     */
    private String formatDate(Date date){

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        String dateText = "" + year
                + "-"
                + (month > 9 ? ""+month: "0"+month) + "-"
                + (day > 9 ? "" + day : "0"+day);

        return dateText;

    }

    // 加载地区
    private void loadAreas(final boolean showZone){
        // Runs on the worker thread started by `MSG_LOAD_AREA`. It reads the bundled area asset,
        // parses it and rebuilds the parallel lists in province order.
        String JsonData = new AssetReader().readAsset(this,"area.json");
        ArrayList<JsonBean> jsonBean = parseAreaJson(JsonData);

        // The parsed province list replaces `cityList` outright, while the city and area lists are
        // appended to after being cleared by the caller.
        cityList = jsonBean; // 添加省数据
        for(int i = 0 ; i < jsonBean.size() ; i++){
            // 该省的所有城市
            ArrayList<String> cityNameList = new ArrayList<>();
            // 该省每个城市的地区列表
            ArrayList<ArrayList<String>> cityAreaList = new ArrayList<>();

            for(int j = 0 ; j < jsonBean.get(i).getCityList().size() ; j++){
                cityNameList.add(jsonBean.get(i).getCityList().get(j).getName());
                ArrayList<String> cityRegionNames = new ArrayList<>();
                // A city with a null or empty area list gets a single empty string, so every inner
                // list has at least one entry and the indices stay usable.
                if(jsonBean.get(i).getCityList().get(j).getArea() == null || jsonBean.get(i).getCityList().get(j).getArea().size() == 0){
                    cityRegionNames.add("");
                }else {
                    cityRegionNames.addAll(jsonBean.get(i).getCityList().get(j).getArea());
                }
                cityAreaList.add(cityRegionNames);
            }
            cityNames.add(cityNameList);
            areaNames.add(cityAreaList);
        }

        // Posting `MSG_ZONE` from the worker returns control to the main thread. There the
        // now-filled lists pass the emptiness check and the picker opens.
        if(showZone) {
            handler.sendEmptyMessage(MSG_ZONE);
        }
    }

    /**
     * Converts each array element to a `JsonBean` with Gson. Any exception stops the loop and
     * returns the entries parsed so far, so empty or invalid text yields an empty list.
     */
    public ArrayList<JsonBean> parseAreaJson(String result){
        ArrayList<JsonBean> detail = new ArrayList<>();
        try{
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JSONObject initObject = data.optJSONObject(i);
                JsonBean entity = gson.fromJson(initObject.toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return detail;
    }

    @Override
    public void onBackPressed() {
        // Back, from both the system key and the title bar, closes the screen with the right-side
        // transition.
        StoreUtils.finishWithRightTransition(this);
    }
}
