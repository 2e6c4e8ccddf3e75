/*
 * Shows the profile page: a header with the avatar and name taken from the local user database,
 * plus rows that each open another screen. The header is reloaded through handler, which runs only
 * when StoreUtils reports a logged-in user and then reads that user from UserDao by the stored
 * login uid. All clicks go through one debounced onClick that maps view ids to activities.
 */
package com.norrorix.education.store.fragment;

import com.bumptech.glide.Glide;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.classess.AlreadyRegisteredLessonActivity;
import com.norrorix.education.store.a.collection.CollectionLessonActivity;
import com.norrorix.education.store.a.collection.CollectionSchoolActivity;
import com.norrorix.education.store.a.collection.CollectionTeacherActivity;
import com.norrorix.education.store.a.user.UserAmendActivity;
import com.norrorix.education.store.a.user.UserSetActivity;
import com.norrorix.education.store.bean.UserInfo;
import com.norrorix.education.store.database.UserDao;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.IntFilterCallback;
import com.norrorix.education.store.view.imageview.CircleImageView;
import com.norrorix.education.store.webrtc.test.GetTestCodeActivityStudent;

/**
 * 我的界面一
 */
public class MyDynamicFragment extends LazyFragment implements View.OnClickListener, IntFilterCallback {

    /**
     * The cached layout, reused across onCreateView calls in the same way as in the other
     * fragments.
     */
    private View rootView;
    private RelativeLayout userView;
    private CircleImageView avatarView;
    private LinearLayout registeredView, setView;
    private LinearLayout schoolView, lessonView, teacherView;
    private LinearLayout testView;
    private TextView nameText, editText;
    private ImageView editImg;

    /**
     * Starts as an empty UserInfo. After a reload it holds whatever findUser returned, which
     * refreshUserInfo checks for null.
     */
    private UserInfo userInfo = new UserInfo();
    /**
     * msg.what is ignored, so any message triggers the reload. getContext() must be non-null when
     * the message is handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (StoreUtils.isLoggedIn(getContext())) {
                userInfo = UserDao.getInstance(getContext()).findUser(StoreUtils.getLoginUid(getContext()));
                refreshUserInfo();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mydynamic, container, false);
        } else {
            final ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initArguments();
        if (savedInstanceState != null) {
            savedState = savedInstanceState;
        }
        initViews();
        bindListeners();
        loadData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same two keys as the login fragment.
        outState.putSerializable("mUserInfo", userInfo);
        outState.putBoolean("mIsLoaded", sLoaded);
    }

    @Override
    protected void loadData() {
        if (mIsVisibleToUser && getActivity() != null && !getActivity().isFinishing() && !mViewCreated) {
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Both onHiddenChanged and onResume send the reload message, so the header is re-read each time
        // either runs.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.sendEmptyMessage(1);
    }

    public void initArguments() {
    }

    /**
     * Must run before bindListeners, which calls setOnClickListener on each of these fields.
     */
    public void initViews() {
        registeredView = rootView.findViewById(R.id.registered_view);
        schoolView = rootView.findViewById(R.id.school_view);
        lessonView = rootView.findViewById(R.id.lesson_view);
        teacherView = rootView.findViewById(R.id.teacher_view);
        userView = rootView.findViewById(R.id.user_view);
        testView = rootView.findViewById(R.id.test_view);
        setView = rootView.findViewById(R.id.set_view);
        avatarView = rootView.findViewById(R.id.user_img);
        nameText = rootView.findViewById(R.id.name_text);
        editImg = rootView.findViewById(R.id.edit_img);
        editText = rootView.findViewById(R.id.edit_text);
    }

    public void bindListeners() {
        avatarView.setOnClickListener(this);
        registeredView.setOnClickListener(this);
        setView.setOnClickListener(this);
        userView.setOnClickListener(this);
        schoolView.setOnClickListener(this);
        lessonView.setOnClickListener(this);
        teacherView.setOnClickListener(this);
        editText.setOnClickListener(this);
        editImg.setOnClickListener(this);
        nameText.setOnClickListener(this);
        testView.setOnClickListener(this);
    }

    /**
     * The header changes only when a user was found and its mAvatarImage is not empty; otherwise
     * the avatar and name keep their earlier content. The picture itself is loaded from
     * mAvatarImagePath and center-cropped.
     */
    private void refreshUserInfo() {
        if (userInfo != null && !userInfo.mAvatarImage.isEmpty()) {
            Glide.with(this).load(userInfo.mAvatarImagePath).centerCrop().into(avatarView);
            nameText.setText(userInfo.mName);
        }
    }

    @Override
    public void onClick(View v) {
        if (!StoreUtils.isFastDoubleClick()) {
            // Four header views share one case, so tapping the name, edit icon, edit text or user
            // area all open UserAmendActivity.
            switch (v.getId()) {
                case R.id.edit_img:
                case R.id.edit_text:
                case R.id.name_text:
                case R.id.user_view:
                    UserAmendActivity.start(getContext());
                    break;
                case R.id.school_view:
                    CollectionSchoolActivity.start(getContext());
                    break;
                case R.id.teacher_view:
                    CollectionTeacherActivity.start(getContext());
                    break;
                case R.id.lesson_view:
                    CollectionLessonActivity.start(getContext());
                    break;
                case R.id.test_view:
                    GetTestCodeActivityStudent.goStart(getContext());
                    break;
                case R.id.registered_view:
                    AlreadyRegisteredLessonActivity.start(getContext());
                    break;
                case R.id.set_view:
                    UserSetActivity.start(getContext());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Left empty: this page refreshes its header from onResume and onHiddenChanged instead.
     */
    @Override
    public void onLoginSuccess(UserInfo mUserInfo) {

    }
}
