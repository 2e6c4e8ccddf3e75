/*
 * Shows the details of one class before signup, using the ClassInfo, LessonInfo and SchoolInfo
 * that goStart puts in the intent as serializable extras. onCreate works in a fixed order: it
 * reads the extras and sizes, binds the views and header text, attaches listeners, then parses the
 * class introduction and builds two pager fragments that share one ClassInfo bundle. Two tab texts
 * switch pages, and the three page-change callbacks slide an underline across two half-screen-wide
 * slots by chaining the start and end positions of TranslateAnimations. The signup text passes the
 * same three objects on to ConfirmSignupClassActivity.
 */
package com.norrorix.education.store.a.classess;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.adapter.fragment.FragmentListAdapter;
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.bean.SchoolInfo;
import com.norrorix.education.store.fragment.signup.SignupClassContentFragment;
import com.norrorix.education.store.fragment.signup.SignupClassFragment;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.cache.ImageLoadUtil;
import com.norrorix.education.store.utils.filter.NoValueFilter;
import com.norrorix.education.store.utils.json.JsonDataUtil;
import com.norrorix.education.store.view.imageview.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class SignupClassActivity extends FragmentActivity implements View.OnClickListener, NoValueFilter, ViewPager.OnPageChangeListener {

    /**
     * Set to the newest instance in getIntentData, and used as the Context when opening the
     * confirm screen.
     */
    public static SignupClassActivity mInstance;

    private ViewPager mView_Pager;

    private TextView mSignup_Text;

    private TextView mSignupNum_Text;

    private TextView mLessonTitle_Text;

    private TextView mTeacherName_Text;

    private TextView mMessage_Text;

    private TextView mContent_Text;

    private CircleImageView mHeader_Img;
    private ImageView mCover_Img;

    private DisplayImageOptions mOptions;

    /**
     * Set in getIntentData to 60 by 30 dp, converted to pixels.
     */
    private Point mPoint = new Point(0, 0);

    /**
     * List order fixes the page index: 0 is the class fragment, reached from the message tab, and
     * 1 is the content fragment, reached from the content tab.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    private SignupClassFragment mClass_Fragment;

    private SignupClassContentFragment mClassContent_Fragment;

    private RelativeLayout mBack_View;
    private TextView mTitle_Text;
    private View mUnderLine_View;
    //=============指示广标===============
    private int mEndPosition;//结束位置
    private int mBeginPosition;//开始位置
    private int mItemWidth;//指示区域宽
    private boolean mIsEnd = false;//指示动画是否结束
    private TranslateAnimation mAnimation;//滚动动画
    /**
     * The page the underline is anchored on; its slot offset is always mCurrentIndex * mItemWidth,
     * and only onPageSelected changes it.
     */
    private int mCurrentIndex = 0;
    /**
     * These three are replaced in getIntentData with the objects read from the intent.
     */
    private ClassInfo mClassInfo = new ClassInfo();
    private LessonInfo mLessonInfo = new LessonInfo();
    private SchoolInfo mSchoolInfo = new SchoolInfo();

    /**
     * The extra keys must match the ones getIntentData reads, and each object must be Serializable
     * because it is read back with getSerializableExtra.
     */
    public static void goStart(Context mContext, ClassInfo pClassInfo, LessonInfo pLessonInfo, SchoolInfo pSchoolInfo) {
        Intent mIntent = new Intent(mContext, SignupClassActivity.class);
        mIntent.putExtra("mClassInfo", pClassInfo);
        mIntent.putExtra("mLessonInfo", pLessonInfo);
        mIntent.putExtra("mSchoolInfo", pSchoolInfo);
        mContext.startActivity(mIntent);
        Util.openActivity(mContext);
    }

    public static SignupClassActivity getmInstance() {
        return mInstance;
    }

    /**
     * getIntentData must run before initUI, which reads mClassInfo and mItemWidth; listeners go on
     * only after initUI has found the views; the fragments are built last.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_class);
        getIntentData();
        initUI();
        addEventListener();
        getDatas();
    }

    protected void onResume() {
        super.onResume();
    }

    private void getIntentData() {
        mInstance = this;
        mClassInfo = (ClassInfo) getIntent().getSerializableExtra("mClassInfo");
        mLessonInfo = (LessonInfo) getIntent().getSerializableExtra("mLessonInfo");
        mSchoolInfo = (SchoolInfo) getIntent().getSerializableExtra("mSchoolInfo");
        mPoint.set(Util.dip2px(SignupClassActivity.this, 60), Util.dip2px(SignupClassActivity.this, 30));
        mOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
        // Each tab gets half the screen, e.g. a 1080 px screen gives 540 px slots.
        mItemWidth = Util.getScreenWidth(SignupClassActivity.this) / 2;
    }

    private void initUI() {
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mTitle_Text = (TextView) findViewById(R.id.title_text);
        mUnderLine_View = findViewById(R.id.underline_view);
        mTitle_Text.setText(R.string.jm_class_details_str);
        mSignup_Text = (TextView) findViewById(R.id.signup_text);
        mSignupNum_Text = (TextView) findViewById(R.id.signupnum_text);
        // A demo class (mDemoClass == 1) gets the enrolled count but the text is made INVISIBLE,
        // which keeps its space. Otherwise it shows the seats left, e.g. mClassMode 20 minus
        // mEnrollNums 7 gives "13人可报名".
        if (mClassInfo.mDemoClass == 1) {
            mSignupNum_Text.setText(mClassInfo.mEnrollNums + "人已报名");
            mSignupNum_Text.setVisibility(View.INVISIBLE);
        } else {
            mSignupNum_Text.setText((mClassInfo.mClassMode - mClassInfo.mEnrollNums) + "人可报名");
        }
        mLessonTitle_Text = (TextView) findViewById(R.id.lessontitle_text);
        mTeacherName_Text = (TextView) findViewById(R.id.teachername_text);
        mLessonTitle_Text.setText(mLessonInfo.mLessonName);
        mTeacherName_Text.setText(mClassInfo.mTeacherInfo.mTeacherName);
        mHeader_Img = (CircleImageView) findViewById(R.id.header_img);
        mCover_Img = (ImageView) findViewById(R.id.cover_img);
        ImageLoader.getInstance().displayImage(mLessonInfo.mFaceImgPath, mCover_Img);
        ImageLoader.getInstance().displayImage(mClassInfo.mTeacherInfo.mFaceimg, mHeader_Img);
        mView_Pager = (ViewPager) findViewById(R.id.view_pager);
        mMessage_Text = (TextView) findViewById(R.id.message_text);
        mContent_Text = (TextView) findViewById(R.id.content_text);
        setUnderlinePosition();
    }

    /**
     * Makes the underline 60 dp wide and centres it in the first slot, e.g. a 540 px slot with a
     * 180 px line gives a left margin of (540 - 180) / 2 = 180. Later translations move it by
     * whole slot widths, so it stays centred under each tab.
     */
    private void setUnderlinePosition() {
        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) mUnderLine_View.getLayoutParams();
        mParams.width = Util.dip2px(SignupClassActivity.this, 60);
        mParams.leftMargin = (mItemWidth - mParams.width) / 2;
        mUnderLine_View.setLayoutParams(mParams);
    }

    private void addEventListener() {
        mView_Pager.addOnPageChangeListener(this);
        mContent_Text.setOnClickListener(this);
        mMessage_Text.setOnClickListener(this);
        mBack_View.setOnClickListener(this);
        mSignup_Text.setOnClickListener(this);
    }

    /**
     * Both fragments get the same Bundle, which holds mClassInfo after the introduction parse in
     * getDatas. The pager is filled only once both fragments are in the list.
     */
    private void addFragment() {
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("mClassInfo", mClassInfo);
        mClass_Fragment = new SignupClassFragment();
        mClass_Fragment.setArguments(mBundle);
        mFragments.add(mClass_Fragment);
        mClassContent_Fragment = new SignupClassContentFragment();
        mClassContent_Fragment.setArguments(mBundle);
        mFragments.add(mClassContent_Fragment);
        showUI();
    }

    /**
     * Parses mClassInfo.mIntroduce into mClassInfo.mIntroduceInfos, using mImgPre. If the parse
     * throws, the catch still builds the pages, so the pager is not left empty.
     */
    public void getDatas() {
        try {
            JsonDataUtil.getIntance().getIntroduceInfos(this, mClassInfo.mIntroduce, mClassInfo.mIntroduceInfos, mClassInfo.mImgPre);
            addFragment();
        } catch (Exception e) {
            addFragment();
        }
    }

    private void showUI() {
        mView_Pager.setAdapter(new FragmentListAdapter(mFragments, getSupportFragmentManager()));
        // mCurrentIndex is still 0 here, so the first page opens.
        mView_Pager.setCurrentItem(mCurrentIndex);
    }

    /**
     * A click is handled only when Util.isFastDoubleClick() returns false. The tab texts only
     * change the pager page; the highlight and underline then follow from onPageSelected.
     */
    public void onClick(View v) {
        if (Util.isFastDoubleClick() == false) {
            switch (v.getId()) {
                case R.id.back_view:
                    onBackPressed();
                    break;
                case R.id.content_text:
                    mView_Pager.setCurrentItem(1);
                    break;
                case R.id.message_text:
                    mView_Pager.setCurrentItem(0);
                    break;
                case R.id.signup_text:
                    ConfirmSignupClassActivity.goStart(mInstance, mClassInfo, mLessonInfo, mSchoolInfo);
                    break;
            }
        }
    }

    public void noValueFilter() {}

    /**
     * Once settling, onPageScrolled stops moving the underline. If the pager settles back on the
     * same page, the underline snaps to that page's offset.
     */
    public void onPageScrollStateChanged(int state) {
        // Starting a drag clears mIsEnd, so onPageScrolled follows the finger again.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {// 手势滑动.
            mIsEnd = false;
        } else if (state == ViewPager.SCROLL_STATE_SETTLING) {// 执行移动.
            mIsEnd = true;
            // Re-anchors the next drag's start on the current slot.
            mBeginPosition = mCurrentIndex * mItemWidth;/* 无动画则将翻页后的页码设置为原始位置.以便以后计算 */
            if (mView_Pager.getCurrentItem() == mCurrentIndex) {
                mUnderLine_View.clearAnimation();
                mAnimation = new TranslateAnimation(mEndPosition, mCurrentIndex * mItemWidth, 0, 0);
                mAnimation.setFillAfter(true);
                mAnimation.setDuration(1);
                mUnderLine_View.startAnimation(mAnimation);
                // Records the snapped position, so the next animation starts from where the line
                // now sits.
                mEndPosition = mCurrentIndex * mItemWidth;
            }
        }
    }

    /**
     * Ignored while settling (mIsEnd true). Here position is the left page of the visible pair.
     * When it equals mCurrentIndex, the user is moving toward the next page and the line moves
     * right by the offset, e.g. slot 540, page 0, offset 0.25 gives 135. When mCurrentIndex is
     * position + 1, the user is moving back, e.g. page 1, position 0, offset 0.75 gives 540 - 135
     * = 405. A zero-length animation with fillAfter jumps the line and keeps it there.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (!mIsEnd) {
            if (mCurrentIndex == position) {// 左移.
                mEndPosition = mItemWidth * mCurrentIndex + (int) (mItemWidth * positionOffset);
            }
            if (mCurrentIndex == position + 1) {// 右移.
                mEndPosition = mItemWidth * mCurrentIndex - (int) (mItemWidth * (1 - positionOffset));
            }
            mAnimation = new TranslateAnimation(mBeginPosition, mEndPosition, 0, 0);
            mAnimation.setFillAfter(true);
            mAnimation.setDuration(0);
            mUnderLine_View.startAnimation(mAnimation);/* View执行动画 */
            mBeginPosition = mEndPosition;/* 动画执行完毕后,将结束位置设置为初始位置方便下次计算 */
        }
    }

    /**
     * Moves the line from the last drawn position to the selected slot, e.g. page 1 gives 540 px,
     * and anchors both the next drag start and mCurrentIndex on that page.
     */
    public void onPageSelected(int position) {/* 选中事件 */
        mAnimation = new TranslateAnimation(mEndPosition, mItemWidth * position, 0, 0);
        mBeginPosition = mItemWidth * position;/* 把当前位置设置为初始位置方便下次移动计算 */
        mCurrentIndex = position;
        mAnimation.setFillAfter(true);
        mAnimation.setDuration(0);
        mUnderLine_View.startAnimation(mAnimation);
        mCurrentIndex = position;

        // Both tabs are reset to the normal colour first, so only the selected page's tab stays
        // highlighted; the pager has only pages 0 and 1.
        mMessage_Text.setTextColor(ContextCompat.getColor(this, R.color.color_tv_normal));
        mContent_Text.setTextColor(ContextCompat.getColor(this, R.color.color_tv_normal));
        if (position == 0) {
            mMessage_Text.setTextColor(ContextCompat.getColor(this, R.color.color_check_on));
        } else if (position == 1) {
            mContent_Text.setTextColor(ContextCompat.getColor(this, R.color.color_check_on));
        }
    }

    /**
     * Closes through Util.closeActivity instead of the default back handling.
     */
    public void onBackPressed() {
        Util.closeActivity(this);
    }
}
