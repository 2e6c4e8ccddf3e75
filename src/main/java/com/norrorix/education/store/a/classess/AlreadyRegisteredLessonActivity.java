/*
 * Shows the user's registered lessons on two ClassUserFragment pages in a ViewPager, with two text
 * tabs and an underline view that tracks the pager. Page 0 is the fragment given "mDemoClass" 1
 * and is paired with contentText; page 1 gets "mDemoClass" 0 and is paired with messageText. The
 * underline moves through zero- or one-millisecond fill-after TranslateAnimations, resting at
 * shift 0 for page 0 and tabWidth + tabGap for page 1. The scroll, state and selection callbacks
 * share currentPage, lastOffset, currentOffset and isSettling. getIntentData also requests camera
 * and microphone permission and sets the static instance that initUnderline uses as its context.
 */
package com.norrorix.education.store.a.classess;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.adapter.fragment.FragmentListAdapter;
import com.norrorix.education.store.fragment.classuser.ClassUserFragment;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.AccountSaveListener;

import java.util.ArrayList;

/**
 * @Description: 已报名课程
 */
public class AlreadyRegisteredLessonActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener,AccountSaveListener {

    /**
     * Points at this activity from getIntentData until onDestroy; initUnderline relies on it being
     * set.
     */
    public static AlreadyRegisteredLessonActivity instance;
    private RelativeLayout backView;
    private TextView titleText;
    private ViewPager viewPager;
    private TextView messageText, contentText;
    private ClassUserFragment messageFragment, contentFragment;
    private TranslateAnimation underlineAnimation;
    private Point indicatorSize = new Point(0, 0);
    private View underlineView;
    /**
     * tabWidth is both the underline width and the step per page; tabGap is the extra shift added
     * only for page 1.
     */
    private int tabWidth, tabGap;
    private int lastOffset, currentOffset;// 指示器上一个位置

    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private boolean isSettling = false;
    private int currentPage = 0;

    /**
     * Starts the screen from any Context and applies StoreUtils.animateLeftIn to that context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AlreadyRegisteredLessonActivity.class);
        context.startActivity(intent);
        StoreUtils.animateLeftIn(context);
    }

    @Override
    protected int layoutView() {
        return R.layout.activity_already_registered_lesson;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs viewPager, so super.onCreate must already have located it.
        setupFragments();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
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
        indicatorSize.set(StoreUtils.dpToPx(this, 60.0F), StoreUtils.dpToPx(this, 30.0F));
        // If these convert to 96 and 80 px, page 1's resting shift is 96 + 80 = 176.
        tabWidth = StoreUtils.dpToPx(this, 48.0F);
        tabGap = StoreUtils.dpToPx(this, 40.0F);
        // Asks for CAMERA and RECORD_AUDIO together with request code 1 when hasPermission returns
        // false; setup goes on either way.
        if (!hasPermission(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) {
            requestPermission(1, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        }
    }

    @Override
    public void initUI() {
        backView = (RelativeLayout) findViewById(R.id.back_view);
        titleText = (TextView) findViewById(R.id.title_text);
        underlineView = findViewById(R.id.underline_view);
        titleText.setText(R.string.jm_mine_lesson_str);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        messageText = (TextView) findViewById(R.id.message_text);
        contentText = (TextView) findViewById(R.id.content_text);
        initUnderline();
    }

    @Override
    public void addEventListener() {
        viewPager.addOnPageChangeListener(this);
        contentText.setOnClickListener(this);
        messageText.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    private void initUnderline() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) underlineView.getLayoutParams();
        layoutParams.width = tabWidth;
        // Uses instance as the Context, so getIntentData must have run first; the 20 dp margin is
        // where the line sits at shift 0.
        layoutParams.leftMargin = StoreUtils.dpToPx(instance,20.0F);
        underlineView.setLayoutParams(layoutParams);
    }

    private void initFragments() {
        Bundle bundle = new Bundle();
        messageFragment = new ClassUserFragment();
        // Each page gets its own Bundle: page 0 receives mDemoClass 1 and page 1 receives 0.
        bundle.putInt("mDemoClass", 1);
        messageFragment.setArguments(bundle);
        fragments.add(messageFragment);
        Bundle bundle1 = new Bundle();
        contentFragment = new ClassUserFragment();
        bundle1.putInt("mDemoClass", 0);
        contentFragment.setArguments(bundle1);
        fragments.add(contentFragment);
        setupAdapter();
    }

    /**
     * Retries initFragments once if it throws, and an exception from the retry propagates out of
     * onCreate.
     */
    public void setupFragments() {
        try {
            initFragments();
        }catch (Exception e){
            initFragments();
        }
    }

    private void setupAdapter() {
        viewPager.setAdapter(new FragmentListAdapter(fragments, getSupportFragmentManager()));
        viewPager.setCurrentItem(currentPage);
    }

    @Override
    public void onClick(View v) {
        if (StoreUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            // contentText selects page 0 and messageText page 1, matching the highlights set in
            // onPageSelected.
            case R.id.content_text:
                viewPager.setCurrentItem(0);
                break;
            case R.id.message_text:
                viewPager.setCurrentItem(1);
                break;
            case R.id.back_view:
                this.onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAccountSaved() {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) { // 手指拖动中
            // While isSettling is true, onPageScrolled returns early, so scroll callbacks during
            // settling don't move the line.
            isSettling = false;
        } else if (state == ViewPager.SCROLL_STATE_SETTLING) { // 动画开始时即滑动完成时
            isSettling = true;
            // Resting shift of the current page: 0 for page 0, otherwise currentPage * tabWidth +
            // tabGap, e.g. 176 with the sizes above.
            if (currentPage == 0) {
                lastOffset = currentPage * tabWidth;
            } else {
                lastOffset = currentPage * tabWidth + tabGap;
            }
            // Released without changing page, so the line snaps back to that resting shift over 1
            // ms and currentOffset is reset to it.
            if (viewPager.getCurrentItem() == currentPage) { // 未切换tab，返回
                underlineView.clearAnimation();
                underlineAnimation = new TranslateAnimation(currentOffset, lastOffset, 0, 0);
                underlineAnimation.setFillAfter(true);
                underlineAnimation.setDuration(1);
                underlineView.startAnimation(underlineAnimation);
                if (currentPage == 0) {
                    currentOffset = currentPage * tabWidth;
                } else {
                    currentOffset = currentPage * tabWidth + tabGap;
                }
            }
        } else {
            // When idle, lastOffset is reset to the current page's resting shift, so the next drag
            // animates from there.
            if (currentPage == 0) {
                lastOffset = currentPage * tabWidth;
            } else {
                lastOffset = currentPage * tabWidth + tabGap;
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // Scroll updates are ignored while settling; the settle and selection handlers place the
        // line instead.
        if (isSettling) return;
        // Dragging toward the next page: from page 0 with positionOffset 0.5 and tabWidth 96,
        // currentOffset = 0 + 48.
        if (currentPage == position) { // 左往右滑动
            if (currentPage == 0) { // 左往右滑动
                currentOffset = tabWidth * currentPage + (int) (tabWidth * positionOffset);
            } else {
                currentOffset = tabWidth * currentPage + tabGap + (int) (tabWidth * positionOffset);
            }
        }
        // Dragging back from page 1 with positionOffset 0.25 gives 96 + 80 - (int)(96 * 0.75) =
        // 176 - 72 = 104.
        if (currentPage == position + 1) { // 右往左滑动
            if (currentPage == 0) {
                currentOffset = tabWidth * currentPage - (int) (tabWidth * (1 - positionOffset));
            } else {
                currentOffset = tabWidth * currentPage + tabGap - (int) (tabWidth * (1 - positionOffset));
            }
        }
        // A zero-length animation jumps the line to currentOffset, and lastOffset records it as
        // the next start point.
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
        this.currentPage = position;
        // Both tabs are reset to grey first, and only the selected tab then gets the highlight
        // colour.
        messageText.setTextColor(ContextCompat.getColor(this, R.color.color_tv_gray_black_333));
        contentText.setTextColor(ContextCompat.getColor(this, R.color.color_tv_gray_black_333));
        // Position 0 sends the line to shift 0 and position 1 to tabWidth + tabGap; the animation
        // started below is whichever one these branches build.
        if (position == 0) {
            underlineAnimation = new TranslateAnimation(currentOffset, tabWidth * position, 0, 0);
            lastOffset = tabWidth;
            contentText.setTextColor(ContextCompat.getColor(this, R.color.color_tv_ff6700));
        } else if (position == 1) {
            underlineAnimation = new TranslateAnimation(currentOffset, tabWidth * position + tabGap, 0, 0);
            lastOffset = tabWidth * position + tabGap;
            messageText.setTextColor(ContextCompat.getColor(this, R.color.color_tv_ff6700));
        }
        underlineAnimation.setFillAfter(true);
        underlineAnimation.setDuration(0);
        underlineView.startAnimation(underlineAnimation);
    }

    @Override
    public void onBackPressed() {
        // Back, including a tap on back_view, finishes through
        // StoreUtils.finishWithRightTransition.
        StoreUtils.finishWithRightTransition(this);
    }

}
