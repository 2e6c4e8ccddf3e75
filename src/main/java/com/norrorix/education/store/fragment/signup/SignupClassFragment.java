/*
 * Shows a signup class's details: a header with name, start date, time, lesson count and pricing,
 * built from the ClassInfo in the fragment arguments, above a list of its introduce entries. No
 * request is made; getData only calls showUI, which builds the adapter over
 * mClassInfo.mIntroduceInfos and attaches the header. onActivityCreated runs getIntentData,
 * initUI, addEventListener and then lazyLoad, so the list is drawn once the base class reports the
 * fragment visible and prepared.
 */
package com.norrorix.education.store.fragment.signup;

import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.user.UserSearchActivity;
import com.norrorix.education.store.adapter.classess.LessonDetailsAdapter;
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;
import com.norrorix.education.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.education.store.view.BaseFragment;

/**
 * 报名课程详情
 */
public class SignupClassFragment extends BaseFragment implements RecyclerScrollListener.ScrollCallback,View.OnClickListener {
    private static final String FragmentTAG = "tag.HomePagerFragment";
    private ClassInfo mClassInfo = new ClassInfo();
    private View mView,mHeader_View;
    private RecyclerView mRecycler_View;
    private WrapperAdapter mAdapter;
    private RecyclerView.LayoutManager mManager;
    private int mCurrentIndex = 0;
    private LayoutInflater mInflater;
    private TextView mName_Text,mStartDate_Text,mTime_Text,mClassNum_Text,mAudition_Text,mPrice_Text,mOldPrice_Text,mUnitPrice_Text,mPrivilege_Text;
    private LinearLayout mIntroduce_View,mPrivilege_View;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the inflated view, detaching it from any earlier parent before returning it.
        if (mView == null)
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_normal_recyclerview_without_header, container, false);
        else {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }
        return mView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getIntentData();
        initUI();
        addEventListener();
        // Tries to draw right away; lazyLoad still returns unless the fragment is visible and
        // prepared.
        lazyLoad();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the index is saved; the class info comes back from the arguments.
        outState.putInt("mCurrentIndex",mCurrentIndex);
    }

    @Override
    protected void lazyLoad() {
        if (!mIsVisible || getActivity() == null ||getActivity().isFinishing() || !mIsPrepared) {
            return;
        }
        // Both branches end in showUI; a fresh start also resets mCurrentIndex to 0.
        if (mSavedInstanceState == null){
            mCurrentIndex = 0;
            getData();
        }
        else{
            mCurrentIndex = mSavedInstanceState.getInt("mCurrentIndex");
            showUI();
        }
    }

    @Override
    public void getIntentData() {
        mInflater = LayoutInflater.from(getContext());
        // initUI reads this ClassInfo at once, so it must be set before initUI runs.
        mClassInfo = (ClassInfo) getArguments().getSerializable("mClassInfo");
    }

    @Override
    public void initUI() {
        // The header is rebuilt from mClassInfo each time initUI runs.
        mHeader_View = mInflater.inflate(R.layout.header_item_signup_class,null);
        mName_Text = (TextView) mHeader_View.findViewById(R.id.name_text);
        mStartDate_Text = (TextView) mHeader_View.findViewById(R.id.startdate_text);
        mTime_Text = (TextView) mHeader_View.findViewById(R.id.time_text);
        mClassNum_Text = (TextView) mHeader_View.findViewById(R.id.classnum_text);
        mIntroduce_View = (LinearLayout) mHeader_View.findViewById(R.id.introduce_view);
        // The introduce section is hidden when the class has no introduce entries.
        if (mClassInfo.mIntroduceInfos.size() > 0){
            mIntroduce_View.setVisibility(View.VISIBLE);
        }else{
            mIntroduce_View.setVisibility(View.GONE);
        }
        mAudition_Text = (TextView) mHeader_View.findViewById(R.id.audition_text);
        mPrice_Text = (TextView) mHeader_View.findViewById(R.id.price_text);
        mOldPrice_Text = (TextView) mHeader_View.findViewById(R.id.oldprice_text);
        // setFlags replaces all paint flags, which clears anti-aliasing, so it is turned back on
        // in the next line.
        mOldPrice_Text.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        mOldPrice_Text.getPaint().setAntiAlias(true);
        mUnitPrice_Text = (TextView) mHeader_View.findViewById(R.id.unitprice_text);
        mPrivilege_Text = (TextView) mHeader_View.findViewById(R.id.privilege_text);
        mPrivilege_View = (LinearLayout) mHeader_View.findViewById(R.id.privilege_view);

        mUnitPrice_Text.setText(mClassInfo.mUnitPrice + "元/小时");
        // A demo class (mDemoClass 1) shows the audition badge and a green free price with the
        // total struck through, and never the discount row.
        if(mClassInfo.mDemoClass == 1){
            mAudition_Text.setVisibility(View.VISIBLE);
            mPrivilege_View.setVisibility(View.GONE);
            mPrice_Text.setTextColor(ContextCompat.getColor(getContext(),R.color.color_tv_dark_green));
            mPrice_Text.setText("免费");
            mOldPrice_Text.setText("¥" + mClassInfo.mTotalPrice);
        }else{
            mAudition_Text.setVisibility(View.GONE);
            // For paid classes the discount row and struck-through total appear only when
            // mDiscount is above zero; a discount of 20 reads 减20元. The price shown is
            // mActualPrice in red.
            if (Double.valueOf(mClassInfo.mDiscount) > 0){
                mPrivilege_View.setVisibility(View.VISIBLE);
                mOldPrice_Text.setText("¥" + mClassInfo.mTotalPrice);
                mPrivilege_Text.setText("减" + mClassInfo.mDiscount + "元");
            }else{
                mPrivilege_View.setVisibility(View.GONE);
            }
            mPrice_Text.setTextColor(ContextCompat.getColor(getContext(),R.color.color_tv_red));
            mPrice_Text.setText("¥" + mClassInfo.mActualPrice);
        }
        mName_Text.setText(mClassInfo.mClassName);
        mStartDate_Text.setText(mClassInfo.mStartDateShow);
        mClassNum_Text.setText("共" + mClassInfo.mTotalNumber +"课");
        mTime_Text.setText(mClassInfo.mStartTime +"-"+ mClassInfo.mEndTime);
        mRecycler_View = (RecyclerView) mView.findViewById(R.id.recycler_view);
    }

    private void showUI() {
        // Later calls only notify; the first builds the adapter and a vertical linear layout and
        // attaches the header above the rows.
        if (mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }else {
            mAdapter = new WrapperAdapter(new LessonDetailsAdapter(getContext(),mRecycler_View, mClassInfo.mIntroduceInfos));
            mRecycler_View.setAdapter(mAdapter);

            mManager = new LinearLayoutManager(getContext());
            mRecycler_View.setLayoutManager(mManager);
            RecyclerViewUtils.setHeaderView(mRecycler_View, mHeader_View);
        }
    }

    /**
     * No request: the rows already come with the arguments.
     */
    private void getData(){
        showUI();
    }

    @Override
    public void addEventListener() {
        // Registers a new scroll listener on each call; its callbacks in this fragment do nothing.
        mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));
    }

    @Override
    public void onClick(View v) {
        if (Util.isFastDoubleClick())
            return;
        switch (v.getId()) {
            case R.id.search_view:
                UserSearchActivity.start(getContext());
                break;
        }
    }

    /**
     * Nothing to page: the list is complete from the start.
     */
    @Override
    public void onLoadMore() {
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    }

    @Override
    public CharSequence getTitle(Resources resources) {
        return "HomePagerFragment";
    }

    @Override
    public String getSelfTag() {
        return FragmentTAG;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
