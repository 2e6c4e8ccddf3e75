/*
 * Shows one timetable entry in one of two modes picked by the launch type: a student view with the
 * student's class name and teacher contact, or a teacher view listing the class's students as
 * tap-to-call rows. launch packs the entry and mode into the intent, getIntentData reads them back
 * under the same keys, and onCreate starts either a contact load or a student-list load. The
 * listener methods dispatch on small integer codes, and the codes passed to each task must match
 * their cases; case typeFourth redraws through refreshView, which reads the shared timeTable,
 * teacher, students and classHour fields.
 */
package com.norrorix.education.store.a.timetable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.bean.ClassHourInfo;
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.bean.StudentInfo;
import com.norrorix.education.store.bean.TeacherInfo;
import com.norrorix.education.store.bean.TimeTableInfo;
import com.norrorix.education.store.dialog.impl.InputNameDialog;
import com.norrorix.education.store.thread.classhour.QueryClassHourTask;
import com.norrorix.education.store.thread.request.ClassInfoLoader;
import com.norrorix.education.store.thread.request.ClassNameUpdater;
import com.norrorix.education.store.thread.teacher.ClassUserListTask;
import com.norrorix.education.store.thread.teacher.TeacherContactInfoTask;
import com.norrorix.education.store.utils.DateUtil;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.CatalogCallback;
import com.norrorix.education.store.utils.filter.ClassInfoListener;
import com.norrorix.education.store.utils.filter.FilterListener;

import java.util.ArrayList;

public class LessonTimetableActivity extends BaseActivity implements View.OnClickListener, FilterListener, ClassInfoListener, CatalogCallback {
    public Activity activity;
    private RelativeLayout mainLayout;
    private RelativeLayout backView, operateView;
    private ImageView coverImage;
    private TextView titleText, operateText;
    private TextView lessonNameText, classNameText, classTimeText;
    private TextView finishHourText, totalHourText, estimatedText;
    private LinearLayout hourView;
    private LinearLayout studentView, studentClassNameLayout, contactTeacherView;
    private TextView studentClassNameText, teacherNameText, teacherPhoneText;
    private LinearLayout teacherView, studentList;
    private TextView studentCountText;
    private LayoutInflater layoutInflater;
    /**
     * Mode from the intent, defaulting to typeFirst (student view) when the extra is absent; any
     * other value gives the teacher view.
     */
    private int fromType;
    /**
     * These four objects are handed as-is to the loading tasks and later read by refreshView, so
     * each field keeps one instance rather than being reassigned.
     */
    private ArrayList<StudentInfo> students = new ArrayList<>();
    private TimeTableInfo timeTable = new TimeTableInfo();
    private TeacherInfo teacher = new TeacherInfo();
    private ClassHourInfo classHour = new ClassHourInfo();

    /**
     * Codes shared by fromType and the listener callbacks; typeFirst (1) and typeFourth (4) are
     * the ones matched below.
     */
    private final int typeNone = 0, typeFirst = 1, typeSecond = 2, typeThird = 3, typeFourth = 4;
    /**
     * Starts empty so the student view shows a blank name until onClassInfoLoaded or the name
     * dialog sets it.
     */
    private String studentClassName = "";

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * The extra keys here must match those read in getIntentData; the left-in animation pairs with
     * the right transition used when leaving in onBackPressed.
     */
    public static void launch(Context context,TimeTableInfo timeTableInfo, int fromType) {
        Intent intent = new Intent(context, LessonTimetableActivity.class);
        intent.putExtra("mFromType",fromType);
        intent.putExtra("mTimeTableInfo",timeTableInfo);
        context.startActivity(intent);
        StoreUtils.animateLeftIn(context);
    }

    @Override
    protected int layoutView() {
        return R.layout.activity_lesson_timetable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Remote loads rely on fromType and timeTable already holding the intent values, and they
        // differ by view: the student view asks for teacher contact, any other type asks for the
        // class's students.
        if(fromType == typeFirst) {
            new TeacherContactInfoTask(activity,this,timeTable.mLessonId,timeTable.mRid,0,0,timeTable.mDemoClass).queryContact(teacher);
        } else {
            new ClassUserListTask(activity,this,timeTable.mRid,timeTable.mLessonId,timeTable.mClassId,1).loadStudents(students);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared after super.onDestroy so the activity field no longer refers to this destroyed
        // instance.
        activity = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.handler.sendEmptyMessage(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void getIntentData() {
        // Assigned first because the inflater below and every task and dialog take activity as
        // their context.
        this.activity = this;
        layoutInflater = LayoutInflater.from(activity);

        fromType = getIntent().getIntExtra("mFromType", typeFirst);

        // Replaces the empty TimeTableInfo set at the field, so all later reads see the entry
        // passed to launch.
        timeTable = (TimeTableInfo) getIntent().getSerializableExtra("mTimeTableInfo");
    }

    @Override
    public void initUI() {
        mainLayout = (RelativeLayout) findViewById(R.id.main_rela);
        backView = (RelativeLayout) findViewById(R.id.back_view);
        hourView = (LinearLayout) findViewById(R.id.hour_view);

        operateView = (RelativeLayout) findViewById(R.id.operate_view);
        operateText = (TextView) findViewById(R.id.operate_text);
        // The operate button is always shown here, labelled as the directory link that opens
        // TimetablesActivity.
        operateView.setVisibility(View.VISIBLE);
        operateText.setText(R.string.jm_directories_str);
        operateText.setTextColor(getResources().getColor(R.color.color_check_on));

        coverImage = (ImageView) findViewById(R.id.cover_img);
        titleText = (TextView) findViewById(R.id.title_text);
        lessonNameText = (TextView) findViewById(R.id.lessonname_text);
        classNameText = (TextView) findViewById(R.id.classname_text);
        classTimeText = (TextView) findViewById(R.id.classtime_text);
        finishHourText = (TextView) findViewById(R.id.finishhour_text);
        totalHourText = (TextView) findViewById(R.id.totalhour_text);
        estimatedText = (TextView) findViewById(R.id.estimated_text);

        studentView = (LinearLayout) findViewById(R.id.student_view);
        studentClassNameLayout = (LinearLayout) findViewById(R.id.studentclassname_view);
        contactTeacherView = (LinearLayout) findViewById(R.id.contactteacher_view);
        studentClassNameText = (TextView) findViewById(R.id.studentclassname_text);
        teacherNameText = (TextView) findViewById(R.id.teachername_text);
        teacherPhoneText = (TextView) findViewById(R.id.teacherphone_text);

        teacherView = (LinearLayout) findViewById(R.id.teacher_view);
        studentList = (LinearLayout) findViewById(R.id.student_list);
        studentCountText = (TextView) findViewById(R.id.studentcount_text);
    }

    @Override
    public void addEventListener() {
        backView.setOnClickListener(this);
        operateView.setOnClickListener(this);
        studentClassNameLayout.setOnClickListener(this);
        contactTeacherView.setOnClickListener(this);
    }

    /**
     * Rebuilds the whole screen from current field values, so it can run again after any load
     * finishes without leftover state.
     */
    private void refreshView() {
        Glide.with(this).load(timeTable.mLessonFaceImg).placeholder(R.mipmap.ic_lesson_normal_background).dontAnimate().into(coverImage);

        classNameText.setText("班级：" + timeTable.mClassModeName + "_" + timeTable.mClassName + "；");
        classTimeText.setText(timeTable.mPlanStartDate + " " +
                timeTable.mPlanStartTime + "-" + timeTable.mPlanEndTime);

        // mDemoClass 0 is a regular class and shows the hour panel plus the lesson index; for
        // example classIndex 5 gives the lesson name followed by "(第5节)". Any other value hides
        // the panel and shows the bare name.
        if(timeTable.mDemoClass == 0) {
            hourView.setVisibility(View.VISIBLE);
            finishHourText.setText(DateUtil.formatDuration(classHour.mFinishedClassHour));
            totalHourText.setText(DateUtil.formatDuration(classHour.mClassHour));
            estimatedText.setText(classHour.mClassNums + "次");

            lessonNameText.setText(timeTable.mLessonName + "(第" + classHour.mClassIndex + "节)");
        } else {
            hourView.setVisibility(View.GONE);
            lessonNameText.setText(timeTable.mLessonName);
        }

        if(fromType == typeFirst) {
            studentView.setVisibility(View.VISIBLE);
            teacherView.setVisibility(View.GONE);

            studentClassNameText.setText(studentClassName);
            teacherNameText.setText(teacher.mTeacherName);

            // Demo classes (mDemoClass 1) show the customer-service phone instead of the teacher's
            // own; onClick uses the same rule when dialling.
            if(timeTable.mDemoClass == 1) {
                teacherPhoneText.setText(teacher.mCSPhone);
            } else {
                teacherPhoneText.setText(teacher.mPhone);
            }

            titleText.setText(R.string.jm_student_lesson_details_str);
        } else {
            titleText.setText(R.string.jm_teacher_lesson_details_str);

            // Cleared before re-adding rows so a repeated refresh does not duplicate students.
            studentList.removeAllViews();

            studentView.setVisibility(View.GONE);
            teacherView.setVisibility(View.VISIBLE);

            // For three loaded students this shows "3名" and adds three rows.
            studentCountText.setText(students.size() + "名");
            for(int i = 0;i < students.size();i++) {
                // Held in a final local so each row's click handler dials its own student, not the
                // loop's last one.
                final StudentInfo student = students.get(i);

                View itemView = layoutInflater.inflate(R.layout.item_student_list_timetable, null);
                LinearLayout itemLayout = (LinearLayout)itemView.findViewById(R.id.item_view);
                TextView nameText = (TextView)itemView.findViewById(R.id.studentname_text);
                TextView phoneText = (TextView)itemView.findViewById(R.id.studentphone_text);

                nameText.setText(student.mUserName);
                phoneText.setText(student.mPhone);

                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callPhone(student.mPhone);
                    }
                });
                studentList.addView(itemView);
            }
        }
    }

    /**
     * When CALL_PHONE is not granted this only requests it with code 2 and does not dial; the user
     * taps again once permission exists.
     */
    private void callPhone(String phone) {
        if(!hasPermission("android.permission.CALL_PHONE"))
            requestPermission(2,"android.permission.CALL_PHONE");
        else
            StoreUtils.callPhone(activity, phone);
    }

    private void showNameDialog() {
        // Pre-fills the current name; the 3 is the code that oneIntOneString handles when the
        // dialog returns a name.
        new InputNameDialog(activity, this, true, studentClassName, 3, R.string.jm_please_set_your_name_str);
    }

    @Override
    public void onClick(View view) {
        // Taps arriving too quickly after the previous one are dropped, so a double tap cannot
        // open two screens or two dialogs.
        if (!StoreUtils.isFastDoubleClick()) {
            switch (view.getId()) {
                case R.id.back_view:
                    onBackPressed();
                    break;
                case R.id.operate_view:
                    // Passes fromType on so the list screen opens in the same student or teacher
                    // mode.
                    TimetablesActivity.start(activity,timeTable.mRid,timeTable.mLessonId,timeTable.mClassId,fromType);
                    break;
                case R.id.studentclassname_view:
                    showNameDialog();
                    break;
                case R.id.contactteacher_view:
                    if(timeTable.mDemoClass == 1)
                        callPhone(teacher.mCSPhone);
                    else
                        callPhone(teacher.mPhone);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Type 0 starts the class-info load with code 2 (handled in onClassInfoLoaded), typeFirst
     * starts the class-hour query, and typeFourth redraws; other types are ignored.
     */
    @Override
    public void twoIntFilter(int type, int category) {
        switch (type) {
            case 0:
                new ClassInfoLoader(activity,this,2,timeTable.mClassId).load();
                break;
            case typeFirst:
                // The class-hour task is given code 4, the same value as typeFourth, the case that
                // calls refreshView.
                new QueryClassHourTask(activity,this,timeTable.mClassId,timeTable.mCatalog_Index,4).
                        loadClassHours(classHour);
                break;
            case typeFourth:
                refreshView();
                break;
        }
    }

    @Override
    public void oneIntOneString(int type, String name) {
        switch (type) {
            case 3:
                // The new name is sent to the server and shown at once, without waiting for the
                // update to finish.
                new ClassNameUpdater(activity,name,timeTable.mClassId).update();
                studentClassName = name;
                studentClassNameText.setText(studentClassName);
                break;
        }
    }

    @Override
    public void onClassInfoLoaded(int type, ClassInfo _class) {
        switch (type) {
            case 2:
                // Stores the class's user name as the student class name before the class-hour
                // query, so the following redraw can show it.
                studentClassName = _class.mUserName;

                new QueryClassHourTask(activity,this,timeTable.mClassId,timeTable.mCatalog_Index,4).
                        loadClassHours(classHour);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour so the screen leaves with the right-side transition
        // matching launch's left-in animation.
        StoreUtils.finishWithRightTransition(this);
    }
}
