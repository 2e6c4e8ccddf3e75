/*
 * Shows a class's sign-up page: a header with lesson name, teacher, cover and enrollment count,
 * plus a two-page ViewPager of fragments (class message and content) under two tab labels with a
 * sliding underline. Class, lesson and school data arrive as serializable intent extras through
 * start and are read in getIntentData before initUI fills the header from them. The page-change
 * callbacks share tabWidth, startOffset, currentOffset, currentTab and isScrolling to move the
 * underline with the finger and snap it to the selected tab. The sign-up button opens
 * ConfirmSignupClassActivity with the same three objects, the share button starts a ShareTask
 * given this activity, and onShareInfoLoaded shows a SharePopup at the bottom of the screen.
 */
package com.norrorix.education.store.a.signup;

import com.nostra13.universalimageloader.core.ImageLoader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.bean.SchoolInfo;
import com.norrorix.education.store.adapter.fragment.FragmentListAdapter;
import com.norrorix.education.store.fragment.signup.SignupClassContentFragment;
import com.norrorix.education.store.fragment.signup.SignupClassFragment;
import com.norrorix.education.store.thread.share.ShareTask;
import com.norrorix.education.store.utils.listener.SignupCallback;
import com.norrorix.education.store.utils.listener.TabPageListener;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.view.imageview.CircleImageView;
import com.norrorix.education.store.view.popup.SharePopup;

import java.util.ArrayList;

/**
 * Desc:报名课程
 */
public class SignupClassActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, TabPageListener, SignupCallback {
    private RelativeLayout rootView;
    private TextView titleText;
    private RelativeLayout backView, shareView;
    private View underlineView;
    private TextView signupText, signupNumText;
    private ImageView coverImg;
    private TextView lessonTitleText, teacherNameText;
    private CircleImageView headerImg;
    private ViewPager viewPager;
    private TextView messageText, contentText;
    private Point iconSize = new Point(0, 0);
    private TranslateAnimation slideAnimation;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private SignupClassFragment messageFragment;
    private SignupClassContentFragment contentFragment;
    /**
     * Underline geometry in pixels: tabWidth is half the screen, startOffset is where the last
     * translation ended, and currentOffset is the underline's present x translation; tab n rests
     * at n * tabWidth.
     */
    private int tabWidth, startOffset, currentOffset;
    /**
     * True while the pager settles after a release, which makes onPageScrolled ignore offsets;
     * false while the user drags.
     */
    private boolean isScrolling = false;

    private ClassInfo classInfo = new ClassInfo();
    private LessonInfo lessonInfo = new LessonInfo();
    private SchoolInfo schoolInfo = new SchoolInfo();

    private SharePopup popupWindow;
    private int currentTab = 0;
    /**
     * Set in getIntentData and cleared in onDestroy; onClick and onShareInfoLoaded pass it as the
     * Context for the next screen, the share task and the popup.
     */
    public static SignupClassActivity instance;

    /**
     * The extra keys here must match those read back in getIntentData; the three objects travel as
     * Serializable extras.
     */
    public static void start(Context mContext, ClassInfo classInfo, LessonInfo lessonInfo, SchoolInfo schoolInfo) {
        Intent intent = new Intent(mContext, SignupClassActivity.class);
        intent.putExtra("mClassInfo", classInfo);
        intent.putExtra("mLessonInfo", lessonInfo);
        intent.putExtra("mSchoolInfo", schoolInfo);
        mContext.startActivity(intent);
        StoreUtils.animateLeftIn(mContext);
    }

    @Override
    protected int layoutView() {
        return R.layout.activity_signup_class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run after super.onCreate, because setupViewPager uses viewPager, which is only
        // bound once initUI has run.
        initFragments();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 【用途】：获取Intent传值.
     */
    @Override
    public void getIntentData() {
        instance = this;
        classInfo = (ClassInfo) getIntent().getSerializableExtra("mClassInfo");
        lessonInfo = (LessonInfo) getIntent().getSerializableExtra("mLessonInfo");
        schoolInfo = (SchoolInfo) getIntent().getSerializableExtra("mSchoolInfo");
        iconSize.set(StoreUtils.dpToPx(this, 60.0f), StoreUtils.dpToPx(this, 30.0f));
        // Two equal tabs share the screen width; for example, a 1080 px screen gives tabWidth 540,
        // so tab 1 rests at x 540.
        tabWidth = StoreUtils.getScreenWidth(this) / 2;
    }

    /**
     * 【用途】：绑定控件.
     */
    @Override
    public void initUI() {
        rootView = (RelativeLayout) findViewById(R.id.view);
        backView = (RelativeLayout) findViewById(R.id.back_view);
        shareView = (RelativeLayout) findViewById(R.id.share_view);
        shareView.setVisibility(View.VISIBLE);
        titleText = (TextView) findViewById(R.id.title_text);
        underlineView = findViewById(R.id.underline_view);
        titleText.setText(R.string.jm_class_details_str);
        signupText = (TextView) findViewById(R.id.signup_text);
        signupNumText = (TextView) findViewById(R.id.signupnum_text);
        // Demo classes keep the enrolled-count text but hide it with INVISIBLE rather than GONE,
        // so the slot still takes its space.
        if (classInfo.mDemoClass == 1) {
            signupNumText.setText(classInfo.mEnrollNums + "人已报名");
            signupNumText.setVisibility(View.INVISIBLE);
        } else {
            // The subtraction runs before the concatenation, so mClassMode 30 and mEnrollNums 12
            // give 18 followed by the suffix; mClassMode is treated here as the class capacity.
            signupNumText.setText(classInfo.mClassMode - classInfo.mEnrollNums + "人可报名");
        }
        lessonTitleText = (TextView) findViewById(R.id.lessontitle_text);
        teacherNameText = (TextView) findViewById(R.id.teachername_text);
        lessonTitleText.setText(lessonInfo.mLessonName);
        teacherNameText.setText(classInfo.mTeacherInfo.mTeacherName);
        headerImg = (CircleImageView) findViewById(R.id.header_img);
        coverImg = (ImageView) findViewById(R.id.cover_img);
        ImageLoader.getInstance().displayImage(lessonInfo.mFaceImgPath, coverImg);
        ImageLoader.getInstance().displayImage(classInfo.mTeacherInfo.mFaceimg, headerImg);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        messageText = (TextView) findViewById(R.id.message_text);
        contentText = (TextView) findViewById(R.id.content_text);
        layoutUnderline();
    }

    private void layoutUnderline() {
        RelativeLayout.LayoutParams underlineParams = ((RelativeLayout.LayoutParams) underlineView.getLayoutParams());
        underlineParams.width = StoreUtils.dpToPx(this, 60.0f);
        // Centers the 60 dp underline in the first tab: with tabWidth 540 and a width of 180 px,
        // leftMargin is 180; other tabs are reached by translating the view, not by changing this
        // margin.
        underlineParams.leftMargin = (tabWidth - underlineParams.width) / 2;
        underlineView.setLayoutParams(underlineParams);
    }

    @Override
    public void onComplete() {

    }

    /**
     * 【用途】：设置事件监听.
     */
    @Override
    public void addEventListener() {
        viewPager.addOnPageChangeListener(this);
        contentText.setOnClickListener(this);
        messageText.setOnClickListener(this);
        backView.setOnClickListener(this);
        signupText.setOnClickListener(this);
        shareView.setOnClickListener(this);
    }

    /**
     * Both fragments get the same Bundle holding classInfo; message is page 0 and content is page
     * 1, the indexes onClick and onPageSelected rely on.
     */
    private void createFragments() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("mClassInfo", classInfo);
        messageFragment = new SignupClassFragment();
        messageFragment.setArguments(bundle);
        fragments.add(messageFragment);
        contentFragment = new SignupClassContentFragment();
        contentFragment.setArguments(bundle);
        fragments.add(contentFragment);
        setupViewPager();
    }

    public void initFragments() {
        // If building the fragments throws, it is attempted once more; an exception from the
        // second attempt propagates out of onCreate.
        try {
            createFragments();
        } catch (Exception e) {
            createFragments();
        }
    }

    private void setupViewPager() {
        FragmentListAdapter adapter = new FragmentListAdapter(fragments, getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // currentTab starts at 0, so the first page shown matches the underline's initial margin.
        viewPager.setCurrentItem(currentTab);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped, so the confirm screen or the share task is not started
        // twice.
        if (StoreUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.message_text:
                viewPager.setCurrentItem(0);
                break;
            case R.id.content_text:
                viewPager.setCurrentItem(1);
                break;
            case R.id.signup_text:
                ConfirmSignupClassActivity.start2(instance, classInfo, lessonInfo, schoolInfo);
                break;
            case R.id.share_view:
                new ShareTask(instance, this, String.valueOf(classInfo.mRid), String.valueOf(classInfo.mLessonId), String.valueOf(classInfo.mClassId)).start();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int position) {
        // 1 and 2 are ViewPager's dragging and settling states; idle (0) changes nothing here.
        if (position == 1) {
            isScrolling = false;
        } else if (position == 2) {
            isScrolling = true;
            startOffset = currentTab * tabWidth;//滑动偏移量
            // Settling back onto the same page, as when a drag is released short of a page change:
            // no new page is selected, so the underline is snapped here to the tab's resting
            // offset with a 1 ms animation.
            if (viewPager.getCurrentItem() == currentTab) {
                underlineView.clearAnimation();
                slideAnimation = new TranslateAnimation(currentOffset, currentTab * tabWidth, 0, 0);
                slideAnimation.setFillAfter(true);
                slideAnimation.setDuration(1);
                underlineView.startAnimation(slideAnimation);
                currentOffset = currentTab * tabWidth;
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While settling, onPageSelected and the snap in onPageScrollStateChanged place the
        // underline instead.
        if (isScrolling) {
            return;
        }
        // Dragging toward the next page: position stays the current tab and positionOffset grows;
        // for example, tab 0 with offset 0.25 and tabWidth 540 gives 135.
        if (currentTab == position) {
            //RIGHT就形成了向左的滚动
            currentOffset = (tabWidth * (currentTab)) + ((int) (tabWidth * positionOffset));
        }
        // Dragging back toward the previous page: position is one less than currentTab; for
        // example, tab 1 with offset 0.75 gives 540 - 135 = 405.
        if (currentTab == position + 1) {
            //LEFT就形成了向右的滚动
            currentOffset = (tabWidth * (currentTab)) - ((int) (tabWidth * ((1 - positionOffset))));
        }
        // A zero-length translation with fillAfter holds the underline at currentOffset;
        // startOffset then moves so the next frame starts where this one ended.
        slideAnimation = new TranslateAnimation(startOffset, currentOffset, 0, 0);
        slideAnimation.setFillAfter(true);
        slideAnimation.setDuration(0);
        underlineView.startAnimation(slideAnimation);
        startOffset = currentOffset;
    }

    @Override
    public void onPageSelected(int position) {
        // Moves the underline from wherever the drag left it to the chosen tab's resting offset,
        // and makes that tab the reference for later drags.
        slideAnimation = new TranslateAnimation(currentOffset, tabWidth * position, 0, 0);
        startOffset = tabWidth * position;//滑动偏移量
        currentTab = position;
        slideAnimation.setFillAfter(true);
        slideAnimation.setDuration(0);
        underlineView.startAnimation(slideAnimation);
        currentTab = position;
        // Both labels are reset first so only the selected tab keeps the highlight color;
        // positions other than 0 and 1 leave both labels unhighlighted.
        messageText.setTextColor(ContextCompat.getColor(this, R.color.color_tv_normal));
        contentText.setTextColor(ContextCompat.getColor(this, R.color.color_tv_normal));
        if (position == 0) {
            messageText.setTextColor(ContextCompat.getColor(this, R.color.color_check_on));
        } else if (position == 1) {
            contentText.setTextColor(ContextCompat.getColor(this, R.color.color_check_on));
        }
    }

    @Override
    public void onShareInfoLoaded(String type, String classId, String userId, String isTrial) {
        // The popup combines the ids passed in with this page's class name and lesson cover, and
        // is anchored to the bottom of rootView.
        popupWindow = new SharePopup(instance, classInfo.mClassName, classId, userId, lessonInfo.mFaceImgPath);
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onBackPressed() {
        StoreUtils.finishWithRightTransition(this);
    }

}
