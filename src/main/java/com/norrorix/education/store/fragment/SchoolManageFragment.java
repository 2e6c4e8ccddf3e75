/*
 * Builds the page where a user manages the schools (rooms) they belong to. It fetches the user's
 * school list over HTTP and picks the entry at a position saved in preferences. The first time an
 * entry is shown it requests that entry's details, and after that it renders the cover, name, role
 * and totals and starts a lesson query. Every view update goes through uiHandler messages, which
 * all read and write the shared schoolList, currentPosition and currentSchool. onActivityCreated
 * must bind the views before loadData runs, onResume posts a refresh that reloads only when
 * needed, and clicks are ignored until sLoaded is true.
 */
package com.norrorix.education.store.fragment;

import okhttp3.Call;
import okhttp3.Request;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrorix.education.store.R;
import com.norrorix.education.store.a.classess.AuditionClassApplyActivity;
import com.norrorix.education.store.a.homework.teacher.TeacherWorkManagerActivity;
import com.norrorix.education.store.a.classess.CreateNewLessonActivity;
import com.norrorix.education.store.a.lesson.LessonManagerActivity;
import com.norrorix.education.store.a.school.AmendSchoolMessageActivity;
import com.norrorix.education.store.a.school.ManagersActivity;
import com.norrorix.education.store.a.school.SchoolHomePagerActivity;
import com.norrorix.education.store.a.school.TeachersActivity;
import com.norrorix.education.store.a.teacher.MyAccountActivity;
import com.norrorix.education.store.a.teacher.OrderLessonListActivity;
import com.norrorix.education.store.a.teacher.SourseOfStudentActivity;
import com.norrorix.education.store.a.teacher.TeacherFileManager.FileManagerActivity;
import com.norrorix.education.store.a.teacher.TeacherSchoolMessageActivity;
import com.norrorix.education.store.a.user.UserSetActivity;
import com.norrorix.education.store.bean.SchoolInfo;
import com.norrorix.education.store.dialog.createschool.CreateSchoolDialog;
import com.norrorix.education.store.thread.share.QueryLessonThread;
import com.norrorix.education.store.thread.share.RoomInfoThread;
import com.norrorix.education.store.utils.PreferenceUtils;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.AccountSaveListener;
import com.norrorix.education.store.utils.filter.BoolResultCallback;
import com.norrorix.education.store.utils.filter.CodeListener;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.filter.RoomInfoCallback;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.parser.JsonParser;
import com.norrorix.education.store.view.popup.SchoolListPopup;
import com.norrorix.education.store.view.popup.SelectMemberDialog;
import com.norrorix.education.store.webrtc.test.GetTestCodeActivityTeacher;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 机构管理页
 */
public class SchoolManageFragment extends LazyFragment implements View.OnClickListener,FilterListener, AccountSaveListener, BoolResultCallback, CodeListener, RoomInfoCallback {

    private TextView auditionText;
    private TextView schoolNameText;
    private TextView identityText;
    private TextView newLessonText;
    private ImageView schoolImg;
    private LinearLayout changeSchoolView;
    private LinearLayout schoolView;
    private LinearLayout lessonsView;
    private LinearLayout orderView;
    private LinearLayout memberView;
    private LinearLayout workView;
    private LinearLayout messageView;
    private TextView moneyCountText;
    private TextView shoppingCountText;
    private LinearLayout sourseView;
    private LinearLayout moneyView;
    private LinearLayout testView;
    private LinearLayout fileView;
    private LinearLayout settingView;
    private RelativeLayout setsView;
    private SchoolListPopup schoolPopup;

    /**
     * 教师管理员的选择菜单
     */
    private SelectMemberDialog managerDialog;
    /**
     * view所在的activity
     */
    private Activity activity;
    /**
     * Screen size in pixels, used to size the school popup; the popup's height is screenHeight
     * minus titleBarHeight.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Also used as the popup's vertical offset, so the list opens just below the title bar.
     */
    private int titleBarHeight;//标题栏的高度(即要天顶的高度)
    private View rootView;
    /**
     * 当前用户所在的机构
     */
    private SchoolInfo currentSchool = new SchoolInfo();

    /**
     * The current time is appended so that each instance gets its own tag, and that tag is
     * attached to the school-list HTTP request.
     */
    private final String fragmentTag = SchoolManageFragment.class.getSimpleName() + System.currentTimeMillis();

    /**
     * Holds the saved state only while onActivityCreated runs, and is cleared when the isCover3
     * preference is true.
     */
    private Bundle savedBundle;
    /**
     * 用户所有的机构及教室列表
     */
    private ArrayList<SchoolInfo> schoolList = new ArrayList<>();

    /**
     * Built when MSG_SHOW_LOADING is handled, and dismissed by the close_view and sure_text click
     * cases.
     */
    private CreateSchoolDialog progressDialog;

    public SchoolManageFragment() {
    }

    /**
     * Preference key for currentPosition. initDisplayMetrics reads it and refreshSchoolView writes
     * it, so the selected school survives restarts.
     */
    private final String positionKey = "GroupZoneFragmentmPositon";
    private int currentPosition = 0;//当前选中的学校

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused when the fragment's view is recreated. It is first
        // detached from its old parent, because Android refuses to add a view that already has a
        // parent.
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_teacher_background, container,false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initDisplayMetrics must run first, since it sets activity and currentPosition, which the
        // later steps and the loaders use.
        initDisplayMetrics();
        bindViews();
        bindClickListeners();
        // These two flags are set so that the guard at the top of loadData lets the first load
        // through.
        viewReady = true;
        mIsVisibleToUser = true;
        savedBundle = savedInstanceState;
        // When this preference is true the saved bundle is ignored, so the saved loaded flag is
        // not restored.
        if (PreferenceUtils.getInstance().getBoolean2(getContext(), "isCover3", false))
            savedBundle = null;
        if (savedBundle != null)
            sLoaded = savedInstanceState.getBoolean("isLoaded");
        loadData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onActivityCreated can restore sLoaded after the fragment is recreated.
        outState.putBoolean("isLoaded", sLoaded);
    }

    @Override
    protected void loadData() {
        if (!mIsVisibleToUser || getActivity() == null || getActivity().isFinishing()
                || !viewReady) {
            return;
        }
        // If the list survived a view recreation, the school is shown again with no network call.
        if (schoolList.size() > 0) {
            uiHandler.sendEmptyMessage(MSG_SHOW_SCHOOL);
        } else {
            loadSchoolList();
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted on every resume. The handler reloads only if the list is empty or the refresh
        // preference flag is set.
        uiHandler.sendEmptyMessage(MSG_REFRESH);
    }

    /**
     * 当机构信息修改后更新机构
     *
     * @param information
     */
    public void updateSchoolAt(SchoolInfo information) {
        // Replaces the entry at the selected position. currentPosition must be a valid index, so
        // an empty list throws here.
        schoolList.set(currentPosition, information);
        uiHandler.sendEmptyMessage(MSG_SHOW_SCHOOL);
    }

    public void initDisplayMetrics() {
        activity = getActivity();
        // The saved index defaults to 0 and may be past the end of a shorter list;
        // showCurrentSchool resets it to 0 in that case.
        currentPosition = PreferenceUtils.getInstance().getInt2(getContext(), positionKey, 0);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // The cast applies to density alone, before the multiply: a density of 3.0 gives 3 * 45 =
        // 135 px plus the status bar, and 2.75 is truncated to 2, giving 90.
        titleBarHeight = (int) dm.density * 45 + StoreUtils.getStatusBarHeight(activity);
    }

    /**
     * 绑定页面控件
     */
    public void bindViews() {
        auditionText = rootView.findViewById(R.id.audition_text);
        schoolNameText = rootView.findViewById(R.id.schoolname_text);
        identityText = rootView.findViewById(R.id.identity_text);
        newLessonText = rootView.findViewById(R.id.newlesson_text);
        schoolImg = rootView.findViewById(R.id.school_img);
        changeSchoolView = rootView.findViewById(R.id.changeshcool_view);
        settingView = (LinearLayout) rootView.findViewById(R.id.ll_setting);
        lessonsView = rootView.findViewById(R.id.lessons_view);
        orderView = rootView.findViewById(R.id.order_view);
        schoolView = rootView.findViewById(R.id.school_view);
        memberView = rootView.findViewById(R.id.member_view);
        setsView = rootView.findViewById(R.id.sets_view);
        workView = rootView.findViewById(R.id.work_view);
        messageView = rootView.findViewById(R.id.message_view);
        moneyCountText = rootView.findViewById(R.id.moneycount_text);
        shoppingCountText = rootView.findViewById(R.id.shoppingcount_text);
        sourseView = rootView.findViewById(R.id.sourse_view);
        moneyView = rootView.findViewById(R.id.money_view);
        testView = rootView.findViewById(R.id.test_view);
        fileView = rootView.findViewById(R.id.file_view);
    }

    public void bindClickListeners() {
        changeSchoolView.setOnClickListener(this);
        auditionText.setOnClickListener(this);
        lessonsView.setOnClickListener(this);
        newLessonText.setOnClickListener(this);
        orderView.setOnClickListener(this);
        schoolView.setOnClickListener(this);
        memberView.setOnClickListener(this);
        setsView.setOnClickListener(this);
        workView.setOnClickListener(this);
        messageView.setOnClickListener(this);
        sourseView.setOnClickListener(this);
        moneyView.setOnClickListener(this);
        testView.setOnClickListener(this);
        fileView.setOnClickListener(this);
        settingView.setOnClickListener(this);
    }

    /**
     * 创建过程是否完成
     */
    private boolean viewReady = false;

    /**
     * 请求完成的标志位, 用于防止多次请求
     */
    private boolean loading = false;

    /**
     * 加载用户机构列表
     */
    private void loadSchoolList() {
        // Blocks a second request while one is in flight; onAfter clears the flag so the next load
        // can start.
        if (loading)
            return;
        // The list is emptied before the request, so any MSG_SHOW_SCHOOL handled before the
        // response returns without changing the views.
        if (schoolList != null)
            schoolList.clear();
        loading = true;
        HashMap<String, String> params = StoreUtils.buildBaseParams(activity);
        params.put("c", "Room");
        params.put("a", "QueryManagerRooms");
        // Asks for page 1 with a page size of 1000, so a single request returns up to 1000
        // schools.
        params.put("pagesize", String.valueOf(1000));
        params.put("pageno", "1");
        HttpClient.post().url("http://edu.store.example:8081/indexapp.php").params(params).tag(fragmentTag).build().execute(new HttpCallback() {
            @Override
            public void onBefore(Request request) {

            }

            @Override
            public void onResponse(Object o) {
                handleResponse((String) o);
            }

            @Override
            public void onAfter() {
                // Resets the guard so that the next MSG_REFRESH or loadData call can fetch again.
                loading = false;
            }

            @Override
            public void onError(Call call, Exception e) {
                // Drops the error toast when the hosting activity is gone or finishing.
                if (activity == null || activity.isFinishing())
                    return;
                if (!sLoaded) {
                }
                StoreUtils.showToast(activity, e.toString());
            }

            public void handleResponse(String response) {
                try {
                    // A response that arrives after the activity starts finishing is ignored.
                    if (activity == null || activity.isFinishing())
                        return;
                    JSONObject resultobj = new JSONObject(response);
                    // Both success true and code 200 are required. A missing key makes getBoolean
                    // or getInt throw JSONException, which leads to the catch branch.
                    if (resultobj.getBoolean("success")
                            && (resultobj.getInt("code") == 200)) {
                        JSONArray roomListArray = resultobj.getJSONArray("list");
                        String headPathPrefix = resultobj.getString("imgprefix");
                        // schoolList and the image prefix are handed to the parser, and the
                        // MSG_SHOW_SCHOOL posted below then reads the list.
                        JsonParser.getInstance().parseSchools(activity, roomListArray, schoolList, headPathPrefix);
                        if (!sLoaded)
                            sLoaded = true;
                        uiHandler.sendEmptyMessage(MSG_SHOW_SCHOOL);
                    } else {
                        if (!sLoaded) {
                        }
                        // A failed response still posts MSG_SHOW_SCHOOL. Because the list was
                        // cleared, showCurrentSchool returns at once and the previous views stay.
                        uiHandler.sendEmptyMessage(MSG_SHOW_SCHOOL);
                    }
                } catch (JSONException e) {
                    if (!sLoaded) {
                    }
                    uiHandler.sendEmptyMessage(MSG_SHOW_SCHOOL);
                    StoreUtils.showToast(activity, e.toString());
                }
            }
        });
    }

    /**
     * Codes 0, 1, 2, 3 and 7 are what.values for uiHandler. Codes 4, 5 and 6 are passed to
     * SelectMemberDialog and compared in twoIntFilter, so the two sets never meet.
     */
    private final int MSG_SHOW_SCHOOL = 0;

    private final int MSG_REFRESH = 1;

    private final int MSG_CLEAR_LIST = 2;

    private final int MSG_SHOW_DETAIL = 3;

    private final int MEMBER_MENU_TAG = 4;

    private final int MEMBER_MANAGERS = 5;

    private final int MEMBER_TEACHERS = 6;

    private final int MSG_SHOW_LOADING = 7;

    /**
     * Routes all view updates. Each message is dropped if StoreUtils reports that the context's
     * activity is no longer alive.
     */
    private Handler uiHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            if (!StoreUtils.isActivityAlive(getContext()))
                return;
            switch (msg.what) {
                case MSG_SHOW_SCHOOL:
                    showCurrentSchool();
                    break;
                case MSG_REFRESH:
                    // Reloads when nothing has loaded yet, or when another screen has set the
                    // refresh preference flag.
                    if (schoolList.size() < 1
                            || PreferenceUtils.getInstance().getBoolean2(
                            activity,
                            "TeacherBackgroundFragment.mSharedferenceNeedFresh",
                            false) == true) {
                        // 设置成不需要刷新
                        PreferenceUtils.getInstance().putBoolean(activity,
                                "TeacherBackgroundFragment.mSharedferenceNeedFresh", false);
                        // The flag is cleared before loading, so setting it once causes exactly
                        // one reload.
                        loadSchoolList();
                    }
                    break;
                case MSG_CLEAR_LIST:
                    if (schoolList != null)
                        schoolList.clear();
                    break;
                case MSG_SHOW_DETAIL:
                    refreshSchoolView();
                    break;
                case MSG_SHOW_LOADING:
                    toggleLoading(true);
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * 显示当前机构的信息
     */
    private void showCurrentSchool() {
        if (schoolList.size() == 0) {
            return;
        }
        // Resets a stale saved index: a saved position of 3 with a two-school list gives position
        // 0.
        if (currentPosition >= schoolList.size()) {
            currentPosition = 0;
        }
        currentSchool = schoolList.get(currentPosition);
        // 0 means the detail has not been fetched yet. onRoomInfo sets it to 1 and stores
        // the entry, so selecting the same school again skips the query.
        if (currentSchool.mIsGetMessage == 0) {
            // The details are fetched in the background and come back through onRoomInfo, which
            // then posts MSG_SHOW_DETAIL.
            new RoomInfoThread(activity, this, currentSchool).request();
        } else {
            refreshSchoolView();
        }
    }

    private void refreshSchoolView() {
        // Glide.with(this) ties the image load to the fragment's lifecycle; the default cover is
        // shown until the image arrives, or if it fails.
        Glide.with(this).load(currentSchool.mSchoolHeadPath).placeholder(R.mipmap.ic_normal_school_cover).into(schoolImg);
        schoolNameText.setText(currentSchool.mSchoolName);
        // The position and the school id are stored only once a school is actually shown.
        PreferenceUtils.getInstance().putInt(activity, positionKey, currentPosition);
        StoreUtils.setSchoolId(activity, currentSchool.mSchoolId);
        // Role precedence: creator beats manager, and manager beats teacher, so a creator who is
        // also a manager is shown as creator.
        if (currentSchool.mIsCreator == 1) {
            identityText.setText(R.string.jm_i_am_creater_str);
        } else if (currentSchool.mIsManager == 1) {
            identityText.setText(R.string.jm_i_am_manager_str);
        } else {
            identityText.setText(R.string.jm_i_am_teacher_str);
        }
        moneyCountText.setText(String.valueOf(currentSchool.mTotalPays));
        shoppingCountText.setText(String.valueOf(currentSchool.mPayuserCounts));
        // Each render of the details also starts a lesson query, which reports back through the
        // callbacks this fragment implements.
        new QueryLessonThread(activity, this, currentSchool).request();
    }

    /**
     * 显示机构选择列表
     */
    private void showSchoolPopup() {
        // A new popup is built with the current list whenever none is showing, so a popup that is
        // already open is not stacked.
        if (schoolPopup == null || !schoolPopup.isShowing()) {
            schoolPopup = new SchoolListPopup(activity, this, this, schoolList, screenWidth, screenHeight - titleBarHeight);
            schoolPopup.showAtLocation((View) rootView.findViewById(R.id.schoolname_text), Gravity.NO_GRAVITY, 0, titleBarHeight);
        }
    }

    /**
     * 显示当前机构的教师成员
     */
    private void showMemberMenu() {
        // Tagged with MEMBER_MENU_TAG. The choice between the two options comes back through
        // twoIntFilter as MEMBER_MANAGERS or MEMBER_TEACHERS.
        managerDialog = new SelectMemberDialog(activity, this, MEMBER_MENU_TAG, R.string.jm_watch_managers_str, R.string.jm_watch_teachers_str, MEMBER_MANAGERS, MEMBER_TEACHERS);
        managerDialog.show();
    }

    /**
     * Passing true only constructs the dialog; passing false dismisses it if one exists.
     */
    private void toggleLoading(boolean isShow) {
        if (isShow) {
            progressDialog = new CreateSchoolDialog(activity, this);
        }
        if (isShow == false && progressDialog != null) {
            progressDialog.dismissDialog();
        }
    }

    @Override
    public void onClick(View view) {
        if (StoreUtils.isFastDoubleClick()) {
            return;
        }
        // Every action needs the school list to have loaded at least once, so clicks before then
        // do nothing.
        if (!sLoaded)
            return;
        switch (view.getId()) {
            case R.id.changeshcool_view:
                showSchoolPopup();
                break;
            case R.id.newlesson_text:
                // 创建课程
                CreateNewLessonActivity.goStart(activity);
                break;
            case R.id.lessons_view:
                LessonManagerActivity.start(activity);
                break;
            case R.id.order_view: //审批申请
                OrderLessonListActivity.start(activity, 0);
                break;
            case R.id.school_view: //机构昵称
                SchoolHomePagerActivity.start(activity, currentSchool);
                break;
            case R.id.member_view: //成员-授权教师
                showMemberMenu();
                break;
            case R.id.sets_view: //设置-修改机构信息
                // Only creators or managers may edit the school; plain teachers get a toast
                // instead.
                if (currentSchool.mIsManager == 0 && currentSchool.mIsCreator == 0) {
                    StoreUtils.showToast(activity, "暂无访问权限！");
                } else {
                    AmendSchoolMessageActivity.launch(activity, currentSchool);
                }
                break;
            case R.id.work_view: //作业
                TeacherWorkManagerActivity.start(activity);
                break;
            case R.id.message_view: //消息
                TeacherSchoolMessageActivity.start(activity);
                break;
            case R.id.sourse_view: //生源
                SourseOfStudentActivity.start(activity);
                break;
            case R.id.money_view: //流水
                MyAccountActivity.start(activity, currentSchool);
                break;
            case R.id.test_view: //WebRTC code
                GetTestCodeActivityTeacher.goStart(activity);
                break;
            case R.id.file_view: //文件库
                FileManagerActivity.goStart(activity);
                break;
            case R.id.audition_text: //入驻校验
                AuditionClassApplyActivity.start(activity);
                break;
            case R.id.ll_setting:
                UserSetActivity.startWithImgUrl(getContext(), currentSchool.mSchoolHeadPath);
                break;
            // Neither id is among the views bound in bindClickListeners. progressDialog is created
            // with this fragment as its second argument.
            case R.id.close_view:
                toggleLoading(false);
                break;
            case R.id.sure_text:
                toggleLoading(false);
                CreateNewLessonActivity.goStart(activity);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSchoolSelected(int index) {
        // Choosing the school already selected does nothing. A different index re-renders, using
        // the cached details if that entry was fetched before.
        if (index != currentPosition) {
            currentPosition = index;
            uiHandler.sendEmptyMessage(MSG_SHOW_SCHOOL);
        }
    }

    @Override
    public void onPopupDismiss() {
    }

    @Override
    public void onRoomInfo(SchoolInfo information) {
        // The returned object replaces the list entry at currentPosition and is marked as fetched,
        // so showing it again skips the query.
        currentSchool = information;
        currentSchool.mIsGetMessage = 1;
        schoolList.set(currentPosition, currentSchool);
        uiHandler.sendEmptyMessage(MSG_SHOW_DETAIL);
    }

    @Override
    public void onResult(boolean isLoading) {
        // Only a false result posts MSG_SHOW_LOADING, which constructs progressDialog; true is
        // ignored.
        if (!isLoading) {
            uiHandler.sendEmptyMessage(MSG_SHOW_LOADING);
        }
    }

    @Override
    public void twoIntFilter(int tag, int selectId) {
        // Only the member menu tag is handled. Any selectId other than MEMBER_MANAGERS opens the
        // teachers list.
        switch (tag) {
            case MEMBER_MENU_TAG: //管理员菜单选择成员
                if (selectId == MEMBER_MANAGERS) {
                    ManagersActivity.start(activity);
                } else { //教师成员
                    TeachersActivity.start(activity);
                }
                break;
            default:
                break;
        }
    }
}
