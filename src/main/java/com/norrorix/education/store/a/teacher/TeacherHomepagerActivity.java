/*
 * Shows a teacher's profile page: a header with name, score, stars, short introduction, head image
 * and view count, above a list of lessons fetched for the teacher's user id. start puts the
 * teacher and school id into the intent, and getIntentData reads them back. initUI fills the
 * header, and loadLessons posts a single request whose reply fills the lessons list.
 * refreshLessonList then builds the adapter and attaches the header once, and after that only
 * notifies it. The attention button queries and toggles the follow state; twoIntFilter stores the
 * new mIsConcern and posts to the handler so the button is redrawn, and onActionResult turns share
 * data into a SharePopup.
 */
package com.norrorix.education.store.a.teacher;

import com.nostra13.universalimageloader.core.ImageLoader;
import okhttp3.Call;
import okhttp3.Request;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.adapter.list2.TeacherHomepageAdapter;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.bean.TeacherInfo;
import com.norrorix.education.store.thread.shareurl.RoomTeacherShareUrlThread;
import com.norrorix.education.store.thread.social.AddUserConcernRequest;
import com.norrorix.education.store.thread.social.DeleteUserConcernRequest;
import com.norrorix.education.store.thread.social.QueryConcernTeacherRequest;
import com.norrorix.education.store.utils.filter.ActionResultListener;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.parser.JsonParser;
import com.norrorix.education.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;
import com.norrorix.education.store.view.imageview.CircleImageView;
import com.norrorix.education.store.view.popup.SharePopup;
import com.norrorix.education.store.view.starbar.StarBar;


import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老师主页
 */
public class TeacherHomepagerActivity extends BaseActivity implements View.OnClickListener, FilterListener, ActionResultListener {
    /**
     * Tag attached to the lesson request; appending the creation time makes it differ between
     * instances created in different milliseconds.
     */
    private final String tag = TeacherHomepagerActivity.class.getSimpleName() + System.currentTimeMillis();
    /**
     * Set in getIntentData and cleared in onDestroy; the HTTP callbacks check it for null or
     * finishing before touching any views.
     */
    public static TeacherHomepagerActivity instance = null;
    private TeacherInfo teacherInfo = new TeacherInfo();
    private RecyclerView recyclerView;
    private RelativeLayout allView;
    private RelativeLayout titleBgView;
    private RelativeLayout backView;
    private RelativeLayout shareView;
    private RelativeLayout loadView;
    private LinearLayout reloadView;
    private ImageView backImg;
    private AnimationDrawable loadAnimation;
    private View headerView;
    private TextView nameText;
    private TextView fractionText;
    private TextView introduceText;
    private TextView attentionText;
    private TextView signupText;
    private CircleImageView userImg;
    private StarBar starBar;
    private ArrayList<LessonInfo> lessons = new ArrayList<>();
    /**
     * Type code 0, passed to the concern requests and to parseLessons; it is the only type
     * twoIntFilter handles, and being a constant lets it serve as a switch case label.
     */
    private final int defaultType = 0;
    private LayoutInflater inflater;
    private WrapperAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private SharePopup sharePopup;
    private View lightView;
    private String schoolId = "";

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the activity (the main thread); message 0 redraws the attention button there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    updateAttentionButton();
                    break;
            }
        }
    };

    /**
     * The extra keys "mTeacherInfo" and "mSchoolId" must match the ones getIntentData reads;
     * TeacherInfo travels as a Serializable.
     */
    public static void start(Context context, TeacherInfo teacherInfo, String schoolId) {
        Intent intent = new Intent(context, TeacherHomepagerActivity.class);
        intent.putExtra("mTeacherInfo", teacherInfo);
        intent.putExtra("mSchoolId", schoolId);
        context.startActivity(intent);
        StoreUtils.animateLeftIn(context);
    }

    @Override
    protected int layoutView() {
        return R.layout.activity_teacher_homepager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both requests below read teacherInfo.mUserId, so teacherInfo must already have been
        // replaced by the intent's copy by the time this returns.
        super.onCreate(savedInstanceState);
        // Runs on a fresh start and on recreation, so the attention button and lesson list are
        // always loaded.
        //查询是否关注该老师
        new QueryConcernTeacherRequest(TeacherHomepagerActivity.this, TeacherHomepagerActivity.this, teacherInfo.mUserId, TeacherHomepagerActivity.this.defaultType).queryConcernTeacher();
        loadLessons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TeacherHomepagerActivity.instance = null;
    }

    @Override
    public void getIntentData() {
        TeacherHomepagerActivity.instance = this;
        inflater = LayoutInflater.from(TeacherHomepagerActivity.instance);
        // Replaces the field's default TeacherInfo; every later read of mUserId, mScore and the
        // other fields uses this intent copy.
        teacherInfo = (TeacherInfo) getIntent().getSerializableExtra("mTeacherInfo");
        schoolId = getIntent().getStringExtra("mSchoolId");
        try {
            // Fills mIntroduceInfos from the raw introduction and image prefix; any exception is
            // swallowed, so bad introduction data still lets the page open.
            JsonParser.getInstance().parseIntroduces(TeacherHomepagerActivity.instance, teacherInfo.mIntroduce, teacherInfo.mIntroduceInfos, teacherInfo.mImgPre);
        } catch (Exception e) {
        }
    }

    @Override
    public void initUI() {
        allView = (RelativeLayout) findViewById(R.id.all_view);
        shareView = (RelativeLayout) findViewById(R.id.share_view);

        shareView.setVisibility(View.VISIBLE);
        titleBgView = (RelativeLayout) findViewById(R.id.titlebg_view);
        backImg = (ImageView) findViewById(R.id.back_img);
        backView = (RelativeLayout) findViewById(R.id.back_view);
        // White page background behind a fully transparent title bar (alpha 00), paired with the
        // white back arrow drawn over the header.
        allView.setBackgroundColor(Color.parseColor("#ffffffff"));
        titleBgView.setBackgroundColor(Color.parseColor("#00000000"));
        lightView = findViewById(R.id.light_view);
        lightView.setVisibility(View.GONE);
        backImg.setImageResource(R.mipmap.ic_arrow_left_white);
        // Inflated with no parent; it is attached to the list later by refreshLessonList through
        // RecyclerViewUtils.setHeaderView.
        headerView = inflater.inflate(R.layout.header_teacher_homepager, null);
        fractionText = (TextView) headerView.findViewById(R.id.fraction_text);
        nameText = (TextView) headerView.findViewById(R.id.name_text);
        introduceText = (TextView) headerView.findViewById(R.id.introduce_text);
        attentionText = (TextView) headerView.findViewById(R.id.attention_text);
        signupText = (TextView) headerView.findViewById(R.id.signup_text);
        userImg = (CircleImageView) headerView.findViewById(R.id.user_img);
        starBar = (StarBar) headerView.findViewById(R.id.star_bar);

        // The score is shown as plain text and also drives the star bar below, so a score of 4.5
        // shows "4.5" next to the matching stars.
        fractionText.setText(teacherInfo.mScore + "");
        nameText.setText(teacherInfo.mTeacherName);
        introduceText.setText(teacherInfo.mShortIntroduce);
        ImageLoader.getInstance().displayImage(teacherInfo.mFaceimg, userImg);
        // Shows the view count as "共N人", for example mViewCounts 12 gives "共12人".
        signupText.setText("共" + teacherInfo.mViewCounts + "人");
        starBar.setStarMark(teacherInfo.mScore);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        loadView = (RelativeLayout) findViewById(R.id.load_view);
        // The image in load_img must hold an AnimationDrawable, or this cast throws.
        loadAnimation = (AnimationDrawable) ((ImageView) findViewById(R.id.load_img)).getDrawable();
        reloadView = (LinearLayout) findViewById(R.id.reload_view);
    }

    //从服务器拉取老师所任教的课程列表
    private void loadLessons() {
        // lessons is only created here if it is null; the adapter keeps a reference to the list,
        // so it is filled in place rather than swapped.
        if (lessons == null) {
            lessons = new ArrayList<>();
        }

        HashMap<String, String> params = StoreUtils.buildBaseParams(instance);
        params.put("c", "Lesson");
        params.put("a", "QueryLessonCanOrder");
        // Asks for page 1 with up to 500 rows in one request; there is no paging beyond this.
        params.put("pageno", "1");
        params.put("pagesize", "500");
        params.put("teacheruserid", teacherInfo.mUserId);
        HttpClient.post().url("http://school.example:8081/indexapp.php").params(params).tag(tag).build().execute(new HttpCallback() {
            @Override
            public void onBefore(Request request) {
                // Shows the spinner and hides the retry view before sending; the isRunning check
                // avoids restarting an animation that is already playing.
                loadView.setVisibility(View.VISIBLE);
                reloadView.setVisibility(View.GONE);
                if (!loadAnimation.isRunning()) {
                    loadAnimation.start();
                }
            }

            @Override
            public void onAfter() {
                // Runs after either outcome, so the spinner is always hidden again.
                loadView.setVisibility(View.GONE);
                if (loadAnimation.isRunning()) {
                    loadAnimation.stop();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // A transport failure shows the retry view and a toast; the list is not refreshed
                // here, so on a first failure the adapter and header stay unset.
                if (TeacherHomepagerActivity.instance != null && !TeacherHomepagerActivity.instance.isFinishing()) {
                    reloadView.setVisibility(View.VISIBLE);
                    StoreUtils.showToast(TeacherHomepagerActivity.instance, e.toString());
                }
            }

            @Override
            public void onResponse(Object str) {
                parseResponse((String) str);
            }

            public void parseResponse(String str) {
                try {
                    // The reply may arrive after the page has closed; if so it is dropped before
                    // any view is touched.
                    if (TeacherHomepagerActivity.instance == null || TeacherHomepagerActivity.instance.isFinishing()) {
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(str);
                    // A missing "success" key throws JSONException and ends in the catch below,
                    // which gives the same retry view and toast as a false value.
                    if (!jsonObject.getBoolean("success")) {
                        reloadView.setVisibility(View.VISIBLE);
                        // Refreshing even on failure makes the first reply create the adapter, so
                        // the teacher header appears with an empty lesson list.
                        refreshLessonList();
                        StoreUtils.showToast(TeacherHomepagerActivity.instance, jsonObject.getString("msg"));
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        String imgPrefix = jsonObject.getString("imgprefix");
                        // Rows from "list" go into the shared lessons list, with imgprefix passed
                        // along for their images.
                        JsonParser.getInstance().parseLessons(TeacherHomepagerActivity.instance, jsonArray, lessons, imgPrefix, defaultType);
                        reloadView.setVisibility(View.GONE);
                        refreshLessonList();
                    }
                } catch (JSONException e) {
                    // Reached on a body that is not JSON or lacks "list" or "imgprefix"; the retry
                    // view shows and the exception text is toasted.
                    reloadView.setVisibility(View.VISIBLE);
                    refreshLessonList();
                    StoreUtils.showToast(TeacherHomepagerActivity.instance, e.toString());
                }
            }
        });
    }

    private void updateAttentionButton() {
        // Only the value 1 counts as followed and shows the grey "had attention" style; any other
        // value shows the yellow add button.
        if (teacherInfo.mIsConcern == 1) {
            //已关注
            attentionText.setText(R.string.jm_had_attention_str);
            attentionText.setBackgroundResource(R.drawable.bg_rectangle_10px_solid_ccc_btn);
        } else {
            attentionText.setText(R.string.jm_add_attention_str);
            attentionText.setBackgroundResource(R.drawable.bg_rectangle_10px_solid_ffcc00_yellow_btn);
        }
    }

    private void refreshLessonList() {
        // After the first call the adapter already wraps the shared lessons list, so notifying it
        // is enough to show in-place changes.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            // On the first call the adapter, layout manager and header are set up together; the
            // header needs the wrapper adapter already in place.
            adapter = new WrapperAdapter(new TeacherHomepageAdapter(instance, teacherInfo, lessons));
            recyclerView.setAdapter(adapter);
            layoutManager = new LinearLayoutManager(instance);
            recyclerView.setLayoutManager(layoutManager);
            RecyclerViewUtils.setHeaderView(recyclerView, headerView);
        }
    }

    @Override
    public void addEventListener() {
        backView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        attentionText.setOnClickListener(this);
        reloadView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Taps that StoreUtils.isFastDoubleClick reports as too quick are ignored for every
        // button.
        if (!StoreUtils.isFastDoubleClick()) {
            switch (view.getId()) {
                case R.id.back_view:
                    onBackPressed();
                    break;
                case R.id.share_view:
                    //获取分享的地址信息
                    new RoomTeacherShareUrlThread(TeacherHomepagerActivity.instance, TeacherHomepagerActivity.this,
                            schoolId, teacherInfo.mUserId).request();
                    break;
                case R.id.attention_text:
                    // Chooses the request from the current state: delete when mIsConcern is 1, add
                    // otherwise; the new state then goes through twoIntFilter.
                    if (teacherInfo.mIsConcern == 1) {
                        new DeleteUserConcernRequest(TeacherHomepagerActivity.instance, TeacherHomepagerActivity.this, teacherInfo.mUserId, TeacherHomepagerActivity.this.defaultType).deleteUserConcern();
                    } else {
                        new AddUserConcernRequest(TeacherHomepagerActivity.instance, TeacherHomepagerActivity.this, teacherInfo.mUserId, TeacherHomepagerActivity.this.defaultType).addUserConcern();
                    }
                    break;
                case R.id.reload_view:
                    // Clearing first means the retry fills an empty list rather than adding to
                    // earlier rows.
                    if (lessons != null) {
                        lessons.clear();
                    }
                    loadLessons();
                    break;
            }
        }
    }

    /**
     * The new state is stored, then the button update is posted to the handler.
     */
    @Override
    public void twoIntFilter(int type, int value) {
        // Types other than defaultType (0) are ignored.
        switch (type) {
            case defaultType:
                //关注 或者 取消关注老师
                teacherInfo.mIsConcern = value;
                handler.sendEmptyMessage(0);
                break;
        }
    }

    @Override
    public void onActionResult(String title, String content, String shareUrl, String imageUrl) {
        // The title and imageUrl arguments are not used; the popup takes the teacher's name and
        // face image, and only the content and link from the result.
        sharePopup = new SharePopup(instance, teacherInfo.mTeacherName, content, shareUrl, teacherInfo.mFaceimg);
        // Anchored to the bottom of the root view with no offset.
        sharePopup.showAtLocation(allView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling so every exit, including the back button, finishes
        // with the right-slide transition.
        StoreUtils.finishWithRightTransition(this);
    }
}
