/*
 * Shows a single school's image and name received through the intent, reusing the school
 * management layout with only back and lesson manager taps wired. goStart stores the SchoolInfo as
 * a serializable extra under "mSchoolInfo", and getIntentData reads it back before showUI uses it.
 * No request is made; getDatas only calls showUI.
 */
package com.norrorix.education.store.a.school;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.classess.LessonManagerActivity;
import com.norrorix.education.store.bean.SchoolInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.cache.ImageLoadUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class UpdateTeacherActivity extends Activity implements View.OnClickListener{
    public static UpdateTeacherActivity mInstance;
    private RelativeLayout mBack_View;
    private LinearLayout mLesson_Manager_View;
    private DisplayImageOptions mOptions;
    private Point mPoint = new Point(0, 0);
    private SchoolInfo mSchoolInfo = new SchoolInfo();
    private ImageView mSchool_Img;
    private TextView mSchoolName_Text;

    public static void goStart(Context mContext,SchoolInfo aSchoolInfo) {
        Intent aIntent = new Intent(mContext,UpdateTeacherActivity.class);
        // The key must match the one read in getIntentData, and the SchoolInfo travels as a
        // Serializable extra.
        aIntent.putExtra("mSchoolInfo",aSchoolInfo);
        mContext.startActivity(aIntent);
        Util.openActivity(mContext);
    }

    public static UpdateTeacherActivity getmInstance() {
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the school management layout, so the ids found in initUI come from that layout.
        this.setContentView(R.layout.activity_school_management);
        getIntentData();
        initUI();
        addEventListener();
        // Both branches call getDatas, so after recreation the screen is filled again from the
        // intent extra.
        if(savedInstanceState == null) {
            getDatas();
        } else {
            getDatas();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void getIntentData() {
        mInstance = this;
        // The extra must be present: showUI reads mSchoolInfo fields without a null check.
        mSchoolInfo = (SchoolInfo) getIntent().getSerializableExtra("mSchoolInfo");
        mPoint.set(Util.dip2px(UpdateTeacherActivity.this, 60), Util.dip2px(UpdateTeacherActivity.this, 30));
        mOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
    }

    private void initUI() {
        mBack_View = (RelativeLayout) this.findViewById(R.id.back_view);
        mLesson_Manager_View = (LinearLayout) this.findViewById(R.id.lesson_manager_view);
        mSchool_Img = (ImageView) this.findViewById(R.id.school_img);
        mSchoolName_Text = (TextView) this.findViewById(R.id.schoolname_text);
    }

    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mLesson_Manager_View.setOnClickListener(this);
    }

    private void getDatas() {
        // No remote data is fetched here; the screen shows only what the intent supplied.
        showUI();
    }

    private void showUI() {
        ImageLoader.getInstance().displayImage(mSchoolInfo.mSchoolHeadPath, mSchool_Img);
        mSchoolName_Text.setText(mSchoolInfo.mSchoolName);
    }

    @Override
    public void onClick(View v) {
        // Taps arriving too soon after the previous one are ignored.
        if (!Util.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.back_view:
                    onBackPressed();
                    break;
                case R.id.lesson_manager_view:
                    LessonManagerActivity.goStart(this);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        Util.closeActivity(this);
    }

}
