/*
 * Screen that loads the schools the user manages from a remote API, shows one selected school's
 * image and name, and opens lesson, teacher, manager and timetable screens on tap. onCreate must
 * run getIntentData, initUI, addEventListener and getDatas in that order: listeners need the found
 * views, and the request reads the static mInstance set in getIntentData. The response fills
 * mSchooInfos, and showUI displays the entry at mPosition, then saves that index to shared
 * preferences and sets it as the current school id. The change link opens a
 * SchoolSelectPopupWindow with this activity passed in, and oneIntFilter takes a newly chosen
 * position.
 */
package com.norrorix.education.store.a.school;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.classess.LessonManagerActivity;
import com.norrorix.education.store.bean.SchoolInfo;
import com.norrorix.education.store.utils.Constants;
import com.norrorix.education.store.utils.SharedPreferenceUtil;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.cache.ImageLoadUtil;
import com.norrorix.education.store.utils.filter.NoValueFilter;
import com.norrorix.education.store.utils.filter.OneIntFilter;
import com.norrorix.education.store.utils.json.JsonDataUtil;
import com.norrorix.education.store.utils.okhttp.OkHttpUtils;
import com.norrorix.education.store.utils.okhttp.callback.StringCallback;
import com.norrorix.education.store.view.popup.SchoolSelectPopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolManagementActivity extends Activity implements View.OnClickListener,OneIntFilter,NoValueFilter{
    /**
     * Set in getIntentData and replaced by every new instance; the request callbacks check it for
     * null or finishing before touching the UI.
     */
    public static SchoolManagementActivity mInstance;
    private RelativeLayout mBack_View;
    private LinearLayout mLesson_Manager_View,mTeacher_View,mManager_View,mFans_View;
    private DisplayImageOptions mOptions;
    private Point mPoint = new Point(0, 0);
    private SchoolInfo mSchoolInfo = new SchoolInfo();
    private ImageView mSchool_Img;
    private TextView mSchoolName_Text,mChange_Text;
    private ArrayList<SchoolInfo> mSchooInfos = new ArrayList<SchoolInfo>();
    private SchoolSelectPopupWindow mPopupWindow;
    private View mView;
    /**
     * mScrollY is both the popup's y offset and the height taken off the screen height when sizing
     * the popup.
     */
    private int mScreenWidth,mScreenHeight,mScrollY;
    /**
     * mIsLoadFlags is true while a request is in flight; mIsLoaded becomes true after the first
     * successful response.
     */
    private boolean mIsLoadFlags = false,mIsLoaded = false;
    private LinearLayout mTimeTable_View;
    /**
     * Index into mSchooInfos of the displayed school, restored from preferences and kept in range
     * by showUI.
     */
    private int mPosition = 0;

    public static void goStart(Context mContext) {
        Intent aIntent = new Intent(mContext,SchoolManagementActivity.class);
        mContext.startActivity(aIntent);
        // Called after startActivity so Util can act on the launch.
        Util.openActivity(mContext);
    }

    public static SchoolManagementActivity getmInstance() {
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_school_management);
        getIntentData();
        initUI();
        addEventListener();
        getDatas();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void getIntentData() {
        mInstance = this;
        mPoint.set(Util.dip2px(SchoolManagementActivity.this, 60), Util.dip2px(SchoolManagementActivity.this, 30));
        mOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
        DisplayMetrics mDisplayMetrics = getResources().getDisplayMetrics();
        mScreenWidth = mDisplayMetrics.widthPixels;
        mScreenHeight = mDisplayMetrics.heightPixels;
        // The cast applies to density before multiplying, so density 3.0 with a 72 px status bar
        // gives 135 + 72 = 207, while density 2.75 truncates to 2 and gives 90 plus the status
        // bar.
        mScrollY = (int)mDisplayMetrics.density * 45 + Util.getStatusHeight(this);
        // Restores the last chosen school index, or 0 when none was saved.
        mPosition = SharedPreferenceUtil.getIntance().getIntegerData(this, Constants.mChooseSchoolPosition,0);
    }

    private void initUI() {
        mView = this.findViewById(R.id.view);
        mBack_View = (RelativeLayout) this.findViewById(R.id.back_view);
        mLesson_Manager_View = (LinearLayout) this.findViewById(R.id.lesson_manager_view);
        mTimeTable_View = (LinearLayout) this.findViewById(R.id.timetable_view);
        mSchool_Img = (ImageView) this.findViewById(R.id.school_img);
        mSchoolName_Text = (TextView) this.findViewById(R.id.schoolname_text);
        mChange_Text = (TextView) this.findViewById(R.id.change_text);
        mTeacher_View = (LinearLayout) this.findViewById(R.id.teacher_view);
        mManager_View = (LinearLayout) this.findViewById(R.id.manager_view);
        mFans_View = (LinearLayout) this.findViewById(R.id.fans_view);
    }

    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mLesson_Manager_View.setOnClickListener(this);
        mTeacher_View.setOnClickListener(this);
        mManager_View.setOnClickListener(this);
        mChange_Text.setOnClickListener(this);
        mTimeTable_View.setOnClickListener(this);
    }

    private void getDatas() {
        // A second call while a request is pending returns at once; onAfter clears the flag.
        if(mIsLoadFlags) return;
        mIsLoadFlags = true;
        HashMap<String,String> params = Util.getMap(mInstance);
        params.put("c", "Room");
        params.put("a", "QueryManagerRooms");
        // Requests one page of up to 1000 rooms, so every managed school is expected in a single
        // response.
        params.put("pagesize", String.valueOf(1000));
        params.put("pageno", "1");
        OkHttpUtils.get().url("http://api.example:8081/indexapp.php").params(params).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request) {
            }

            @Override
            public void onAfter() {
                // Clearing the flag here lets a later getDatas call send a new request.
                mIsLoadFlags = false;
            }

            @Override
            public void onError(Call call, Exception e) {
                if(mInstance == null || mInstance.isFinishing()) return;
                if(!mIsLoaded) {

                }
                Util.toastMessage(mInstance, e.toString());
            }

            @Override
            public void onResponse(String response) {
                try {
                    if(mInstance == null || mInstance.isFinishing()) return;
                    JSONObject aJsonObject = new JSONObject(response);
                    boolean success = aJsonObject.getBoolean("success");
                    // Only success true together with code 200 counts as a good response; anything
                    // else takes the message branch.
                    if(success && aJsonObject.getInt("code") == 200) {
                        JSONArray aJsonArray = aJsonObject.getJSONArray("list");
                        String mBaseURL = aJsonObject.getString("imgprefix");
                        // The list entries are parsed into mSchooInfos, with imgprefix passed as
                        // the base URL for image paths.
                        JsonDataUtil.getIntance().jsonSchoolData(mInstance, aJsonArray, mSchooInfos, mBaseURL);
                        if(!mIsLoaded) {
                            mIsLoaded = true;
                        }
                        showUI();
                    } else {
                        if(!mIsLoaded) {

                        }
                        // showUI still runs so any schools already in the list stay displayed,
                        // then the server's msg is shown.
                        showUI();
                        Util.toastMessage(mInstance, aJsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    if(!mIsLoaded) {
                    }
                    // Reached for a malformed body or a missing key such as success, code, list or
                    // imgprefix.
                    showUI();
                    Util.toastMessage(mInstance, e.toString());
                }
            }
        });
    }

    /**
     * If the saved index is past the end, for example 4 with three schools, it falls back to 0.
     * Each call saves the index and sets the shown school as the current school id, so display and
     * selection stay in step.
     */
    private void showUI() {
        // nothing to show until at least one school has been loaded
        if(mSchooInfos.isEmpty()) {
            return;
        }
        if(mPosition >= mSchooInfos.size()) {
            mPosition = 0;
        }
        mSchoolInfo = mSchooInfos.get(mPosition);
        ImageLoader.getInstance().displayImage(mSchoolInfo.mSchoolHeadPath, mSchool_Img);
        mSchoolName_Text.setText(mSchoolInfo.mSchoolName);
        SharedPreferenceUtil.getIntance().insertIntegerData(mInstance, Constants.mChooseSchoolPosition, mPosition);
        Util.setCurrentSchoolId(mInstance, mSchoolInfo.mSchoolId);
    }

    @Override
    public void onClick(View v) {
        // Taps arriving too soon after the previous one are ignored.
        if (!Util.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.back_view:
                    onBackPressed();
                    break;
                case R.id.change_text:
                    // Prevents stacking a second popup over one already open.
                    if(mPopupWindow != null && mPopupWindow.isShowing()) return;
                    // With a 1920 px screen and mScrollY 207 the popup is full width and 1713 px
                    // tall, placed at y 207 under the header.
                    mPopupWindow = new SchoolSelectPopupWindow(this,this,this,mSchooInfos,mScreenWidth,mScreenHeight - mScrollY);
                    mPopupWindow.showAtLocation((View) mView.findViewById(R.id.head_view), Gravity.NO_GRAVITY, 0, mScrollY);
                    break;
                case R.id.lesson_manager_view:
                    LessonManagerActivity.goStart(this);
                    break;
                case R.id.teacher_view:
                    TeachersActivity.start(this);
                    break;
                case R.id.manager_view:
                   ManagersActivity.start(this);
                    break;
                case R.id.timetable_view:
                    // Before any school is shown this passes the id of the blank SchoolInfo from
                    // field initialization.
                    SchoolTimetableActivity.start(this,mSchoolInfo.mSchoolId);
                    break;
            }
        }
    }

    @Override
    public void oneIntFilter(int position) {
        // Choosing the school already shown does nothing; otherwise showUI redraws, saves the
        // index and updates the current school id.
        if(position == mPosition) {
            return;
        }
        mPosition = position;
        showUI();
    }

    @Override
    public void noValueFilter() {

    }

    @Override
    public void onBackPressed() {
        Util.closeActivity(this);
    }

}
