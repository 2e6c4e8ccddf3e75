/*
 * Shows four teacher-list pages in a ViewPager, each a TeacherListFragment given its index under
 * "mPosition", with four text tabs that jump to a page and highlight the selected one. An
 * underline view slides under the tabs through zero- or one-millisecond fill-after
 * TranslateAnimations, driven by the pager's scroll, state and selection callbacks. Those
 * callbacks share tabWidth (a quarter of the screen width), currentPage, lastOffset, currentOffset
 * and isSettling, so any change to one must keep the others consistent. A static instance points
 * at the live activity from getIntentData until onDestroy.
 */
package com.norrorix.education.store.a;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.adapter.fragment.FragmentListAdapter;
import com.norrorix.education.store.fragment.classhistory.TeacherListFragment;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.AccountSaveListener;

import java.util.ArrayList;

public class MoreTeachersActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,AccountSaveListener {

    /**
     * Holds this activity from getIntentData until onDestroy, and is null outside that span.
     */
    public static  MoreTeachersActivity instance;
    private ViewPager viewPager;
    private RelativeLayout backView;
    private TextView titleText;
    private View underlineView;
    private TeacherListFragment currentFragment;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private TranslateAnimation underlineAnimation;
    /**
     * True from the moment the pager starts settling until the next drag begins.
     */
    private boolean isSettling = false;
    /**
     * Index of the page the underline belongs to, and it changes only in onPageSelected.
     */
    private int currentPage = 0;
    /**
     * Underline shift in pixels, measured from its laid-out position, where the last animation
     * ended; the next onPageScrolled animation starts from here.
     */
    private int lastOffset;
    private TextView allText;
    private TextView educationText;
    private TextView artText;
    private TextView otherText;
    /**
     * tabWidth is the width of one of the four equal tab slots; currentOffset is the underline's
     * latest target shift in pixels.
     */
    private int tabWidth,currentOffset;

    @Override
    protected int layoutView() {
        return R.layout.activity_more_teachers;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupAdapter uses viewPager, so super.onCreate must already have located it by the time
        // this runs.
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

    @Override
    public void getIntentData() {
        instance = this;
        // Four tabs share the screen width, so a 1080-pixel screen gives tabWidth 270;
        // initUnderline reads this value, so getIntentData has to run before initUI.
        tabWidth = StoreUtils.getScreenWidth(this)/4;
    }

    @Override
    public void initUI() {
        backView = (RelativeLayout) findViewById(R.id.back_view);
        underlineView = findViewById(R.id.underline_view);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.jm_more_teacher_str);
        allText = (TextView) findViewById(R.id.all_text);
        educationText = (TextView) findViewById(R.id.education_text);
        artText = (TextView) findViewById(R.id.art_text);
        otherText = (TextView) findViewById(R.id.other_text);
        initUnderline();
    }

    /**
     * Sizes the underline to 30 dp and centres it in the first slot; with a width of 90 px and
     * tabWidth 270 the margin is (270 - 90) / 2 = 90, and every later translation is added on top
     * of it.
     */
    private void initUnderline() { // 改变后的线与左边的距离
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) underlineView.getLayoutParams();
        layoutParams.width = StoreUtils.dpToPx(this,30.0F);
        int offset =(tabWidth - layoutParams.width)/2;
        layoutParams.leftMargin = offset;
        underlineView.setLayoutParams(layoutParams);
    }

    @Override
    public void addEventListener() {
        viewPager.addOnPageChangeListener(this);
        backView.setOnClickListener(this);
        allText.setOnClickListener(this);
        educationText.setOnClickListener(this);
        artText.setOnClickListener(this);
        otherText.setOnClickListener(this);
    }

    //初始化fragment
    private void initFragments() {
        // Builds one fragment per tab; the count of four must match the four tab views and the
        // divisor used for tabWidth.
        for(int position = 0;position < 4; position++){
            Bundle args = new Bundle();
            // The index is boxed to an Integer and stored as a Serializable under "mPosition".
            args.putSerializable("mPosition",position);
            currentFragment = new TeacherListFragment();
            currentFragment.setArguments(args);
            fragments.add(currentFragment);
            // The adapter is attached once, after the fourth fragment is in the list, which leaves
            // currentFragment pointing at that last fragment.
            if(position == 3){
               setupAdapter();
            }
        }
    }

    private void setupAdapter() {
        viewPager.setAdapter(new FragmentListAdapter(fragments,getSupportFragmentManager()));
        // currentPage is still 0 here, so the first page is shown.
        viewPager.setCurrentItem(currentPage);
    }

    @Override
    public void onClick(View v) {
        // Taps that StoreUtils.isFastDoubleClick flags are dropped before any page change or back
        // navigation.
        if(StoreUtils.isFastDoubleClick()){ return; }
        switch (v.getId()){
            case R.id.back_view:
                this.onBackPressed();
                break;
            // Tab taps only change the pager's item; the underline and tab colours then follow
            // through onPageSelected.
            case R.id.all_text://全部
                viewPager.setCurrentItem(0);
                break;
            case R.id.education_text://课外
                viewPager.setCurrentItem(1);
                break;
            case R.id.art_text://艺术
                viewPager.setCurrentItem(2);
                break;
            case R.id.other_text://其他
                viewPager.setCurrentItem(3);
                break;
        }
    }

    @Override
    public void onAccountSaved() {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) { // 手指拖动中
            // While isSettling is true, onPageScrolled returns early. Dragging clears it so the
            // line tracks the finger; settling sets it so the snap below or onPageSelected places
            // the line.
            isSettling = false;
        } else if (state == ViewPager.SCROLL_STATE_SETTLING) { // 动画开始时即滑动完成时
            isSettling = true;
            // Resting shift of the current page, which becomes the start point of whatever
            // animation follows.
            lastOffset = currentPage * tabWidth;
            // The pager is settling back onto the same page, so the line snaps from where the drag
            // left it to that page's slot, e.g. from 405 back to 270 on page 1 when tabWidth is
            // 270.
            if (viewPager.getCurrentItem() == currentPage) { // 未切换tab，返回
                underlineView.clearAnimation();
                underlineAnimation = new TranslateAnimation(currentOffset,
                        currentPage * tabWidth, 0, 0);
                underlineAnimation.setFillAfter(true);
                underlineAnimation.setDuration(1);
                underlineView.startAnimation(underlineAnimation);
                currentOffset = currentPage * tabWidth;
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        if (isSettling) return;
        // Dragging toward the next page: on page 1 with tabWidth 270 and positionOffset 0.5,
        // currentOffset = 270 + 135 = 405. If position matches neither case, currentOffset keeps
        // its old value and the animation below repeats it.
        if (currentPage == position) { // 左往右滑动
            currentOffset = tabWidth * currentPage + (int) (tabWidth * positionOffset);
        }
        // Dragging toward the previous page: position is one lower and positionOffset falls from
        // 1, so on page 1 at 0.25 the line sits at 270 - (int)(270 * 0.75) = 68.
        if (currentPage == position + 1) { // 右往左滑动
            currentOffset = tabWidth * currentPage - (int) (tabWidth * (1 - positionOffset));
        }
        // A zero-length animation from the previous shift to the new one moves the line at once,
        // and lastOffset then records the new start point.
        underlineAnimation = new TranslateAnimation(lastOffset, currentOffset, 0.0f, 0.0f);
        underlineAnimation.setFillAfter(true); //动画停止时保持最后状态
        underlineAnimation.setDuration(0);
        underlineView.startAnimation(underlineAnimation);
        lastOffset = currentOffset;
    }

    /**
     * 页面切换完后调用
     */
    @Override
    public void onPageSelected(int position) {
        // Moves the line from wherever the drag left it to the selected page's slot, e.g. page 2
        // with tabWidth 270 lands at 540, and resets lastOffset to match.
        underlineAnimation = new TranslateAnimation(currentOffset, tabWidth * position, 0, 0);
        lastOffset = tabWidth * position;
        currentPage = position;
        underlineAnimation.setFillAfter(true);
        underlineAnimation.setDuration(0);
        underlineView.startAnimation(underlineAnimation);
        currentPage = position;
        // All four tabs are reset to the normal colour first, then one is highlighted; any
        // position other than 1, 2 or 3 highlights the first tab.
        allText.setTextColor(ContextCompat.getColor(this, R.color.color_tv_normal));
        educationText.setTextColor(ContextCompat.getColor(this, R.color.color_tv_normal));
        artText.setTextColor(ContextCompat.getColor(this, R.color.color_tv_normal));
        otherText.setTextColor(ContextCompat.getColor(this, R.color.color_tv_normal));
        if(position == 1){
            educationText.setTextColor(ContextCompat.getColor(this,R.color.color_check_on));
        }else if(position == 2){
            artText.setTextColor(ContextCompat.getColor(this,R.color.color_check_on));
        }else if(position ==3){
            otherText.setTextColor(ContextCompat.getColor(this,R.color.color_check_on));
        }else{
            allText.setTextColor(ContextCompat.getColor(this, R.color.color_check_on));
        }
    }

    @Override
    public void onBackPressed() {
        // Back, including a tap on back_view, closes the screen through
        // StoreUtils.finishWithRightTransition.
        StoreUtils.finishWithRightTransition(this);
    }
}
