/*
 * Hosts three child fragments (lesson calendar, time table, work list) in one container behind a
 * tab row, keyed by the tags "0", "1" and "2". switchType records the chosen tab and queues a
 * handler message that restyles the tabs and title. In a single transaction it then hides the
 * other children and either shows the existing child or adds a new one. The logged-in user's
 * identity, loaded from UserDao, decides whether the time tab or the work tab is shown, and moves
 * a current tab that is no longer available back to 0. A static reference lets other code reach
 * the live instance, for example to push month info from the calendar child.
 */
package com.norrorix.education.store.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.UserInfo;
import com.norrorix.education.store.database.UserDao;
import com.norrorix.education.store.fragment.calendar.ClassCalendarFragment;
import com.norrorix.education.store.fragment.calendar.TimeTableFragment;
import com.norrorix.education.store.fragment.calendar.WorkListFragment;
import com.norrorix.education.store.utils.StoreUtils;

public class CalendarFragment extends LazyFragment implements View.OnClickListener {

    private View rootView;

    private Activity activity;
    /**
     * Set in initState and cleared in onDestroy(), so getInstance returns null outside that span.
     */
    private static CalendarFragment sInstance;
    private TextView titleText, typeText, calendarText, timeText, workText;
    private ImageView typeImg;
    private View calendarLine, timeLine, workLine;

    /**
     * Becomes true once updateIdentityViews has run on the inflated views; onResume reloads the
     * user and redraws only when this is set, so a resume before the views exist does nothing.
     */
    private boolean identityLoaded = false;
    /**
     * Number of tab codes; hideOtherFragments checks tags 0 through typeCount minus one.
     */
    private final int typeCount = 3;
    private final int workType = 2;
    private int currentType = 0;

    /**
     * Shared between switchType and hideOtherFragments: switchType begins it, hideOtherFragments
     * adds hide operations to it, and switchType commits it.
     */
    private FragmentTransaction transaction;

    private UserInfo userInfo = new UserInfo();

    /**
     * Message 2 restyles the tab row from currentType as it stands when the message is handled,
     * not when it was sent, so two quick switches both draw the last tab.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    // All three tabs are first reset to gray with no underline; then only the
                    // current one is colored, underlined and given its title.
                    calendarText.setTextColor(getResources().getColor(R.color.color_tv_gray_black_333));
                    calendarLine.setVisibility(View.GONE);
                    timeText.setTextColor(getResources().getColor(R.color.color_tv_gray_black_333));
                    timeLine.setVisibility(View.GONE);
                    workText.setTextColor(getResources().getColor(R.color.color_tv_gray_black_333));
                    workLine.setVisibility(View.GONE);
                    switch (currentType) {
                        case 0:
                            calendarText.setTextColor(getResources().getColor(R.color.color_check_on));
                            calendarLine.setVisibility(View.VISIBLE);
                            titleText.setText(R.string.jm_lesson_calendar_str);
                            break;
                        case 1:
                            timeText.setTextColor(getResources().getColor(R.color.color_check_on));
                            timeLine.setVisibility(View.VISIBLE);
                            titleText.setText(R.string.jm_change_time_str);
                            break;
                        case workType:
                            workText.setTextColor(getResources().getColor(R.color.color_check_on));
                            workLine.setVisibility(View.VISIBLE);
                            titleText.setText(R.string.jm_work_manager_str);
                            break;
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation; when it is reused, it is first
        // detached from its old parent, because a view that already has a parent cannot be added
        // to another container.
        if (null == rootView) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_calendar, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        if (bundle != null) {
            savedState = bundle;
        }
        // Order matters: initState loads the userInfo and currentType that initViews uses to hide
        // a tab and correct currentType, and loadData runs last because switchType needs the views
        // and the corrected tab.
        initState();
        initViews();
        bindClicks();
        loadData();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
    }

    @Override
    protected void loadData() {
        // The parent's onActivityCreated sets mViewCreated and mIsVisibleToUser, so on first
        // creation this switches to currentType; a visibility callback that arrives earlier is
        // ignored because mViewCreated is still false.
        if (mIsVisibleToUser && getActivity() != null && !getActivity().isFinishing() && mViewCreated) {
            switchType(currentType);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user is reloaded on each resume so that an identity change updates the visible tabs,
        // and switchType reapplies the possibly corrected tab.
        if (identityLoaded) {
            userInfo = UserDao.getInstance(activity).findUser(StoreUtils.getLoginUid(activity));
            updateIdentityViews();
            switchType(currentType);
        }
    }

    public void initState() {
        activity = getActivity();
        sInstance = this;
        userInfo = UserDao.getInstance(activity).findUser(StoreUtils.getLoginUid(activity));
        // The fragment must be created with an arguments bundle; if the mCurrent_Type key is
        // missing, it starts on tab 0.
        currentType = getArguments().getInt("mCurrent_Type", 0);
    }

    public static CalendarFragment getInstance() {
        return sInstance;
    }

    public void initViews() {
        calendarLine = rootView.findViewById(R.id.type_calender_line);
        timeLine = rootView.findViewById(R.id.type_time_line);
        workLine = rootView.findViewById(R.id.type_work_line);
        titleText = (TextView) rootView.findViewById(R.id.title_text);
        typeText = (TextView) rootView.findViewById(R.id.type_text);
        calendarText = (TextView) rootView.findViewById(R.id.type_calender_text);
        workText = (TextView) rootView.findViewById(R.id.type_work_text);
        timeText = (TextView) rootView.findViewById(R.id.type_time_text);
        typeImg = (ImageView) rootView.findViewById(R.id.type_img);
        updateIdentityViews();
    }

    /**
     * Leaves the underlines of both conditional tabs hidden until the next restyle message, and
     * sends a hidden current tab back to the calendar: identity 1 with currentType 2 becomes 0,
     * and any other identity with currentType 1 becomes 0.
     */
    private void updateIdentityViews() {
        // identity 1 gets the time tab, everyone else the work tab
        if (userInfo.mIdentity != 1) {
            timeText.setVisibility(View.GONE);
            timeLine.setVisibility(View.GONE);
            workText.setVisibility(View.VISIBLE);
            workLine.setVisibility(View.GONE);
            if (currentType == 1) {
                currentType = 0;
            }
        } else {
            workText.setVisibility(View.GONE);
            workLine.setVisibility(View.GONE);
            timeText.setVisibility(View.VISIBLE);
            timeLine.setVisibility(View.GONE);
            if (currentType == workType) {
                currentType = 0;
            }
        }
        identityLoaded = true;
    }

    public void bindClicks() {
        typeText.setOnClickListener(this);
        calendarText.setOnClickListener(this);
        timeText.setOnClickListener(this);
        workText.setOnClickListener(this);
    }

    private void switchType(int type) {
        currentType = type;
        uiHandler.sendEmptyMessage(2);
        // The transaction must be begun before hideOtherFragments, which adds to this field.
        transaction = getChildFragmentManager().beginTransaction();
        hideOtherFragments(type);
        Fragment fragment = null;
        try {
            // Children are found by their tab code as a string tag, the same tag used when they
            // are added below, so each tab is created once and afterwards only shown.
            fragment = getChildFragmentManager().findFragmentByTag(String.valueOf(type));
        } catch (Exception e) {
        }
        if (fragment == null) {
            switch (type) {
                case 0:
                    fragment = new ClassCalendarFragment();
                    break;
                case 1:
                    fragment = new TimeTableFragment();
                    break;
                case workType:
                    fragment = new WorkListFragment();
                    break;
            }
            // Added fragments stay attached while hidden, so each keeps its own state as the user
            // moves between tabs.
            transaction.add(R.id.show_fragment, fragment, String.valueOf(type));
        } else {
            transaction.show(fragment);
        }
        transaction.commit();
    }

    /**
     * Hides every existing child whose tag differs from type; children that were never created are
     * skipped.
     */
    private void hideOtherFragments(int type) {
        for (int i = 0; i < typeCount; i++) {
            if (i != type) {
                Fragment fragment = getChildFragmentManager().findFragmentByTag(String.valueOf(i));
                if (fragment != null) {
                    transaction.hide(fragment);
                }
            }
        }
    }

    /**
     * The header shows the year and month joined with the 年 and 月 suffixes. There is no arrow when
     * the base-day flag is set; otherwise a leading day gets a left arrow and any other day a
     * right arrow.
     */
    public void showMonthInfo(ClassCalendarFragment.DayInfo dayInfo) {
        typeText.setText(dayInfo.getYear() + "年" + dayInfo.getMonth() + "月");
        if (dayInfo.isBaseDayFlag()) {
            typeImg.setVisibility(View.GONE);
        } else {
            typeImg.setVisibility(View.VISIBLE);
            if (dayInfo.isLeadingDay()) {
                typeImg.setBackgroundResource(R.mipmap.ic_arrow_left_yellow);
            } else {
                typeImg.setBackgroundResource(R.mipmap.ic_arrow_right_yellow);
            }

        }
    }

    /**
     * Switches straight to the time tab, without the identity check that updateIdentityViews
     * applies.
     */
    public void selectTimeType() {
        switchType(1);
    }

    @Override
    public void onClick(View view) {
        // Rapid repeat taps are dropped before any tab switch.
        if (StoreUtils.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.type_calender_text:
                switchType(0);
                break;
            case R.id.type_time_text:
                switchType(1);
                break;
            case R.id.type_work_text:
                switchType(workType);
                break;
            case R.id.type_text:
                // Tapping the month header asks the calendar child to return to today; nothing
                // happens if tab 0 was never opened.
                ClassCalendarFragment calendarFragment = (ClassCalendarFragment) getChildFragmentManager().findFragmentByTag(String.valueOf(0));
                if (calendarFragment != null) {
                    calendarFragment.backToToday();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sInstance = null;
    }
}
