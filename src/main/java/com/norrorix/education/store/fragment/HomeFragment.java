/*
 * Builds the home screen from one cached layout. It fetches banner images from the server, keeps a
 * decorative image spinning, and wires the sign-up buttons and a level selector. onActivityCreated
 * fixes the order: loadHomeData runs findViews first and then starts both the request and the
 * rotation, and only after that does bindListeners attach handlers to the fields findViews filled.
 * The HTTP callback rebuilds the shared bannerImages list and starts the banner. The animator is
 * kept in rotateAnimator so onDestroyView can cancel it.
 */
package com.norrorix.education.store.fragment;

import com.bumptech.glide.Glide;
import okhttp3.Call;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.Guideline;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norrorix.education.store.R;
import com.norrorix.education.store.a.free.SignUpForFreeActivity;
import com.norrorix.education.store.bean.GetHomeTitleImagesBean;
import com.norrorix.education.store.utils.StoreUtils;
import android.animation.ValueAnimator;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * All loading is started from onActivityCreated rather than from loadData.
 */
public class HomeFragment extends LazyFragment {

    private Guideline guideline;
    private Banner banner;
    private TextView titleText;
    private PictureTextView pictureText;
    private RadioGroup levelGroup;
    private RadioButton levelRadio1, levelRadio2, levelRadio3, levelRadio4, levelRadio5;
    private ImageView levelIcon;
    private TextView levelText;
    private ImageView registerButton;
    private View bgView;
    private TextView  infoText1, infoText2, infoText3;
    private ImageView iconView1, iconView2, signUpView, iconView4;
    private LinearLayout itemLayout;
    private ImageView signUpButton2, rotateImage;
    /**
     * Holds the full image addresses for the banner. It is rebuilt on each successful response,
     * and this same list instance is passed to the banner.
     */
    ArrayList<String> bannerImages = new ArrayList<>();
    /**
     * The inflated layout, kept across onCreateView calls so the same view tree and the fields
     * looked up in it are reused when the view is recreated.
     */
    View rootView;
    /**
     * The endless rotation started in loadHomeData. It is null before that runs and again after
     * onDestroyView cancels it.
     */
    private ValueAnimator rotateAnimator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation happens only the first time. On later calls the cached view may still sit in
        // its old container, and Android throws when a view that already has a parent is added
        // again, so it is detached first.
        if (rootView == null){
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_homepager1, container, false);
        }else{
            final ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null){
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters here: loadHomeData calls findViews, and bindListeners calls methods on the
        // fields that findViews fills, so running bindListeners first would throw a
        // NullPointerException.
        initArguments();
        loadHomeData();
        bindListeners();
        loadData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void loadData() {
    }

    public void initArguments() {

    }

    /**
     * Looks up every view from rootView, so it must run after onCreateView has set rootView.
     * Because loadHomeData calls it, it runs again on each activity creation and simply rebinds to
     * the same cached layout.
     */
    private void findViews() {
        guideline = rootView.findViewById(R.id.gl);
        banner = rootView.findViewById(R.id.banner);
        titleText = rootView.findViewById(R.id.tv_1);
        pictureText = rootView.findViewById(R.id.tv_2);
        levelGroup = rootView.findViewById(R.id.rg_level);
        levelRadio1 = rootView.findViewById(R.id.rb_level1);
        levelRadio2 = rootView.findViewById(R.id.rb_level2);
        levelRadio3 = rootView.findViewById(R.id.rb_level3);
        levelRadio4 = rootView.findViewById(R.id.rb_level4);
        levelRadio5 = rootView.findViewById(R.id.rb_level5);
        levelIcon = rootView.findViewById(R.id.iv_level);
        levelText = rootView.findViewById(R.id.tv_level);
        registerButton = rootView.findViewById(R.id.c_iv_register);
        bgView = rootView.findViewById(R.id.v_bg1);
        infoText1 = rootView.findViewById(R.id.tv_3);
        infoText2 = rootView.findViewById(R.id.tv_4);
        infoText3 = rootView.findViewById(R.id.tv_5);
        iconView1 = rootView.findViewById(R.id.iv_1);
        iconView2 = rootView.findViewById(R.id.iv_2);
        signUpView = rootView.findViewById(R.id.iv_3);
        itemLayout = rootView.findViewById(R.id.ll_1);
        iconView4 = rootView.findViewById(R.id.iv_4);
        signUpButton2 = rootView.findViewById(R.id.c_iv_register_2);
        rotateImage = rootView.findViewById(R.id.iv_rotate);
    }

    /**
     * Sends the banner request and, in the same call, starts the rotation animation. The banner
     * itself is only filled inside the callback, not by the time this method returns.
     */
    public void loadHomeData() {
        findViews();
        // Starts from the common parameter map, so the request carries whatever base fields
        // StoreUtils adds, and then adds the "c" and "a" entries that select this request.
        HashMap<String, String> paramsMap = StoreUtils.buildBaseParams(getContext());
        paramsMap.put("c", "room");
        paramsMap.put("a", "GetHomeTitleImages");
        HttpClient.post()
                .url("http://school.example:8081/indexapp.php")
                .params(paramsMap).build().execute(new HttpCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onError(Call call, Exception e) {
                // The error can arrive when getContext() returns null; then no toast is shown.
                if (HomeFragment.this.getContext() != null) {
                    StoreUtils.showToast(HomeFragment.this.getContext(), e.toString());
                }
            }

            // Parsing runs in two passes. org.json first checks the success and code fields, and
            // fastjson maps the whole body into GetHomeTitleImagesBean only when success is true
            // and code is 200. Any other combination leaves the banner untouched and shows no
            // message.
            public void handleResponse(String response) {
                try {
                    // Nothing is parsed or shown when getContext() returns null.
                    if (HomeFragment.this.getContext() != null) {
                        Log.i("HomePagerFragment1", "onResponse: " + response);
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getBoolean("success")) {
                            if (jsonObject.getInt("code") == 200) {
                                GetHomeTitleImagesBean bean = JSON.parseObject(response, GetHomeTitleImagesBean.class);
                                List<GetHomeTitleImagesBean.List3Bean> list = bean.getList3();
                                String imgprefix = bean.getImgprefix();
                                // The list is cleared before refilling so that a second response
                                // replaces the earlier images instead of appending to them.
                                bannerImages.clear();
                                // Each address is imgprefix joined to one item's faceimg, kept in
                                // list order. For example, three items in list3 give three
                                // addresses, and an empty list3 gives an empty banner list.
                                for (int i = 0; i < list.size(); i++) {
                                    bannerImages.add(imgprefix + list.get(i).getFaceimg());
                                }
                                banner.setImages(bannerImages);
                                banner.setIndicatorGravity(Gravity.CENTER);
                                banner.setBannerStyle(1);
                                // The loader is set again on every successful response. For each
                                // slide it stretches the image to fill its view and loads the path
                                // through Glide using the fragment's context.
                                banner.setImageLoader(new ImageLoader() {
                                    @Override
                                    public void displayImage(Context context, Object path, ImageView imageView) {
                                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                        if (HomeFragment.this.getContext() != null) {
                                            // The load is skipped when getContext() returns null.
                                            Glide.with(HomeFragment.this.getContext()).load(path).into(imageView);
                                        }
                                    }
                                });
                                banner.start();
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Only org.json parse failures reach this block, and the toast shows the
                    // exception text.
                    StoreUtils.showToast(HomeFragment.this.getContext(), e.toString());
                }
            }
        });

        // The image turns from 0 to 359 degrees over 3000 ms, about 120 degrees per second, and
        // repeats forever. Ending at 359 rather than 360 means the jump back to 0 does not draw
        // the same angle twice.
        ValueAnimator animator = ValueAnimator.ofInt(new int[]{0, 359});
        animator.setDuration(3000L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt produces Integer animated values, which is what this cast relies on.
                int value = (Integer) animation.getAnimatedValue();
                rotateImage.setRotation(value);
            }
        });
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
        rotateAnimator = animator;
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops the infinite animator so it no longer updates rotateImage once the view
        // is torn down. The null check covers a view destroyed before loadHomeData ever ran.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        super.onDestroyView();
    }

    //按钮的点击事件
    public void bindListeners() {
        // All three sign-up views open the same SignUpForFreeActivity.
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignUpForFreeActivity.start(getContext());
            }
        });
        signUpButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignUpForFreeActivity.start(getContext());
            }
        });
        signUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignUpForFreeActivity.start(getContext());
            }
        });
        // Each of the five level buttons sets its own subject list and icon. Any other checkedId
        // leaves both unchanged.
        levelGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_level1:
                        levelText.setText("口才、英语、语文、实验、音乐、美术");
                        levelIcon.setBackgroundResource(R.drawable.ic_level_education_1);
                        break;
                    case R.id.rb_level2:
                        levelText.setText("语文、数学、英语、口才");
                        levelIcon.setBackgroundResource(R.drawable.ic_level_education_2);
                        break;
                    case R.id.rb_level3:
                        levelText.setText("语文、数学、英语、大科学、物理、化学");
                        levelIcon.setBackgroundResource(R.drawable.ic_level_education_3);
                        break;
                    case R.id.rb_level4:
                        levelText.setText("语文、数学、英语、物理、化学、生物、历史、地理、政治、信息");
                        levelIcon.setBackgroundResource(R.drawable.ic_level_education_4);
                        break;
                    case R.id.rb_level5:
                        levelText.setText("托福、雅思、留学咨询、高等数学、大学物理、专业课");
                        levelIcon.setBackgroundResource(R.drawable.ic_level_education_5);
                        break;
                }
            }
        });
        // Checking level 1 after the listener is attached fires the listener once, so the text and
        // icon start filled in rather than empty.
        levelGroup.check(R.id.rb_level1);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
