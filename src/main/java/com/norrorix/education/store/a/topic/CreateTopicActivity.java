/*
 * Collects the parts of a new topic by opening editor and picker screens and reading their replies
 * back in onActivityResult, then starts CreateTopicThread with the assembled TopicInfo and the
 * cover file. The parts are its name, introduction, teacher introduction, open or closed type and
 * cover image. Each row click launches a screen with one of the TOPIC_NAME to OPEN_SHOW request
 * codes, and a RESULT_OK reply with that code routes the returned extras into fields and labels. A
 * cover path arrives through selectCoverImg, which only records it; the picture is drawn on the
 * next onResume. The public static mInstance exposes the running screen, and oneTopicInfo lets a
 * OneTopicInfoFilter caller replace the TopicInfo being built.
 */
package com.norrorix.education.store.a.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.img.ImageCategoryActivity;
import com.norrorix.education.store.a.user.UserMsgEditActivity;
import com.norrorix.education.store.bean.DiyInfo;
import com.norrorix.education.store.bean.TopicInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.cache.ImageLoadUtil;
import com.norrorix.education.store.utils.cache.NativeImageLoader;
import com.norrorix.education.store.utils.filter.OneTopicInfoFilter;
import com.norrorix.education.store.utils.thread.teacher.CreateTopicThread;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;

public class CreateTopicActivity extends Activity implements View.OnClickListener, OneTopicInfoFilter {

    private RelativeLayout mBack_View;
    private TextView mTitle_Text;

    private LinearLayout mTopicName_View, mTopicIntro_View, mTeacherIntro_View, mOpen_View, mClose_View, mCover_View;
    private TextView mTopicName_Text, mTopicIntro_Text, mTeacherIntro_Text, mBottom_Text;
    private ImageView mClose_Img, mOpen_Img, mCover_Img;

    /**
     * Assigned in getIntentData during onCreate and handed to CreateTopicThread as its first
     * argument.
     */
    public static CreateTopicActivity mInstance;

    public static CreateTopicActivity getmInstance() {
        return mInstance;
    }

    /**
     * Target size for the cover thumbnail, set in getIntentData to 60 by 30 dp converted to pixels
     * and passed to the native loader.
     */
    private Point mPoint = new Point(0, 0);

    private DisplayImageOptions mOptions;
    /**
     * Cover file handed to CreateTopicThread; it stays null until selectCoverImg runs, and
     * checkArgument does not require it, so a topic can be submitted without a cover.
     */
    private File mFile = null;

    /**
     * Topic being assembled: onActivityResult fills its introduction list, checkArgument copies
     * the name and type into it, and oneTopicInfo may swap it for another object entirely.
     */
    private TopicInfo mTopicInfo = new TopicInfo();
    private String mCoverImg = "";
    /**
     * Kept apart from mTopicInfo until submit; checkArgument stops while it is empty, and it is
     * also the starting text for the name editor.
     */
    private String mTopicName = "";
    private String mIntroduce = "";
    /**
     * Holds OPEN_SHOW or CLOSE_SHOW once selectType runs; before any choice it is the int default
     * 0, which checkArgument sends as is.
     */
    private int mTopicType;

    /**
     * Request codes for the launched screens; onActivityResult switches on them, so each must stay
     * distinct.
     */
    private final int TOPIC_NAME = 1;
    private final int TOPIC_INTRODUCE = 2;
    private final int TEACHER_INTRODUCE = 3;
    private final int CLOSE_SHOW = 4;
    private final int OPEN_SHOW = 5;
    /**
     * Set by selectCoverImg and cleared in onResume, so the cover is loaded once, when this screen
     * comes back to the foreground after a picture is chosen.
     */
    private boolean mIsOk = false;

    public static void goStart(Context context) {
        context.startActivity(new Intent(context, CreateTopicActivity.class));
        Util.openActivity(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_topic);
        getIntentData();
        initUI();
        addEventListener();
        if (savedInstanceState == null) {
            getDatas();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mIsOk) {
            mIsOk = false;
            loadImages();
        }
    }

    private void getIntentData() {
        mInstance = this;
        mPoint.set(Util.dip2px(this, 60), Util.dip2px(this, 30));
        // Built once here and reused by every loadImages call.
        mOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true, ImageScaleType.IN_SAMPLE_INT,0);
    }

    private void initUI() {

        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mTitle_Text = (TextView) findViewById(R.id.title_text);
        mTitle_Text.setText(R.string.jm_create_new_topic_str);

        mTopicName_View = (LinearLayout) findViewById(R.id.topicname_view);
        mTopicIntro_View = (LinearLayout) findViewById(R.id.topicintro_view);
        mTeacherIntro_View = (LinearLayout) findViewById(R.id.teacherintro_view);
        mOpen_View = (LinearLayout) findViewById(R.id.open_view);
        mClose_View = (LinearLayout) findViewById(R.id.close_view);
        mCover_View = (LinearLayout) findViewById(R.id.cover_view);

        mTopicName_Text = (TextView) findViewById(R.id.topicname_text);
        mTopicIntro_Text = (TextView) findViewById(R.id.topicintro_text);
        mTeacherIntro_Text = (TextView) findViewById(R.id.teacherintro_text);
        mBottom_Text = (TextView) findViewById(R.id.bottom_text);
        mBottom_Text.setText(R.string.jm_new_str);

        mClose_Img = (ImageView) findViewById(R.id.close_img);
        mOpen_Img = (ImageView) findViewById(R.id.open_img);
        mCover_Img = (ImageView) findViewById(R.id.cover_img);
    }

    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mTopicName_View.setOnClickListener(this);
        mTopicIntro_View.setOnClickListener(this);
        mTeacherIntro_View.setOnClickListener(this);
        mBottom_Text.setOnClickListener(this);
        mOpen_View.setOnClickListener(this);
        mClose_View.setOnClickListener(this);
        mCover_View.setOnClickListener(this);
    }

    private void getDatas() {
        showUI();
    }

    private void showUI() {

    }

    @Override
    public void onClick(View v) {
        // Clicks that Util.isFastDoubleClick flags as a rapid repeat are dropped, so a double tap
        // cannot open two editors or start two create threads.
        if (!Util.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.back_view:
                    onBackPressed();
                    break;
                case R.id.topicname_view:
                    UserMsgEditActivity.goStart(this, mTopicName, getResources().getString(R.string.jm_topic_name_str), TOPIC_NAME);
                    break;
                case R.id.topicintro_view:
                    // Passes the current introduction list so the editor opens on what was already
                    // entered; its reply returns both the list and a text summary.
                    GraphicPresentationActivity.start(this, TOPIC_INTRODUCE, mTopicInfo.mIntroduceInfos);
                    break;
                case R.id.teacherintro_view:
                    // The teacher introduction is held only in its label, so the label text is
                    // what the editor starts from.
                    UserMsgEditActivity.goStart(this, mTeacherIntro_Text.getText().toString(), getResources().getString(R.string.jm_teacher_introduce_str), TEACHER_INTRODUCE);
                    break;
                case R.id.open_view:
                    SetOpenShowActivity.goStart(this, OPEN_SHOW);
                    break;
                case R.id.close_view:
                    SetCloseShowActivity.goStart(this, CLOSE_SHOW);
                    break;
                case R.id.bottom_text:
                    checkArgument();
                    break;
                case R.id.cover_view:
                    DiyInfo.setmSwitchType(this, 0);
                    ImageCategoryActivity.goStart(this);
                    break;
            }
        }
    }

    private void checkArgument() {
        // An empty name ends the submit silently, with no message and no thread started.
        if(Util.isEmptyString(mTopicName)){
            return;
        }
        mTopicInfo.mTopicName = mTopicName;
        mTopicInfo.mTopicType = mTopicType;
        new CreateTopicThread(mInstance,this,mFile,mTopicInfo).start();
    }

    /**
     * Any value other than OPEN_SHOW marks the closed option, so CLOSE_SHOW turns the close tick
     * green and greys the open one.
     */
    private void selectType(int mTopicType) {
        this.mTopicType = mTopicType;
        if (this.mTopicType == OPEN_SHOW) {
            mOpen_Img.setBackgroundResource(R.mipmap.ic_true_green);
            mClose_Img.setBackgroundResource(R.mipmap.ic_true_gray);
        } else {
            mOpen_Img.setBackgroundResource(R.mipmap.ic_true_gray);
            mClose_Img.setBackgroundResource(R.mipmap.ic_true_green);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed replies leave every field unchanged; a RESULT_OK reply is expected
        // to carry a non-null data intent, which every case below reads except the two type
        // choices.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case TOPIC_NAME:
                mTopicName = data.getStringExtra("Msg");
                mTopicName_Text.setText(mTopicName);
                break;
            case TOPIC_INTRODUCE:
                // The returned list replaces the previous one whole, while mIntroduce keeps the
                // text summary shown in the label.
                mTopicInfo.mIntroduceInfos = (ArrayList)data.getSerializableExtra("mIntroduceInfos");
                mIntroduce = data.getStringExtra("mIntroduce");
                mTopicIntro_Text.setText(mIntroduce);
                break;
            case TEACHER_INTRODUCE:
                String teacherIntroduce = data.getStringExtra("Msg");
                mTeacherIntro_Text.setText(teacherIntroduce);
                break;
            // These two replies carry no extras; the request code alone decides the type.
            case OPEN_SHOW:
                selectType(OPEN_SHOW);
                break;
            case CLOSE_SHOW:
                selectType(CLOSE_SHOW);
                break;
        }
    }

    /**
     * Only records the path and flags a reload; loadImages runs on the next onResume, so a call
     * made while this screen is already in front shows nothing until it resumes again.
     */
    public void selectCoverImg(String path) {
        mIsOk = true;
        this.mCoverImg = path;
        mFile = new File(mCoverImg);
    }

    @Override
    public void onBackPressed() {
        Util.closeActivity(this);
    }

    private void loadImages() {
        // A non-null return is shown at once; otherwise the placeholder is set below, and the
        // callback swaps in the bitmap if it later delivers one.
        Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(mCoverImg, mPoint,
                mOptions, new NativeImageLoader.NativeImageCallBack() {
                    @Override
                    public void onImageLoader(Bitmap bitmap, String path) {

                        if (bitmap != null) {
                            mCover_Img.setImageBitmap(bitmap);
                        }
                    }
                });
        if (bitmap != null) {
            mCover_Img.setImageBitmap(bitmap);
        } else {
            mCover_Img.setImageResource(R.mipmap.ic_image_before_loading);
        }
    }


    @Override
    public void oneTopicInfo(TopicInfo info) {
        // Replaces the whole TopicInfo, so introduction entries gathered earlier are lost unless
        // the new object carries them; name and type are copied in again at submit.
        this.mTopicInfo = info;
    }
}
