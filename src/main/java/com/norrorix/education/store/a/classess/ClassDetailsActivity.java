/*
 * Shows one lesson's details: a header with name, type, cover image and an introduction link, a
 * list of introduction items, and a footer. getIntentData reads the room and lesson ids from the
 * intent and must run before loadDetails, because it also sets the activity and inflater those
 * steps use. loadDetails sends QueryOneLesson through HttpRequestHelper, which reports back as
 * handler messages keyed by a result code. Code -999 parses the first lesson into lessonInfo, sets
 * isLoaded and calls refreshView; -997 clears isRequesting. On recreation the saved lesson is
 * redrawn, or loaded again if none had arrived.
 */
package com.norrorix.education.store.a.classess;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.a.topic.GraphicPresentationActivity;
import com.norrorix.education.store.adapter.introduce.IntroduceAdapter;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.bean.ManagerInfo;
import com.norrorix.education.store.utils.HttpRequestHelper;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.parser.JsonParser;
import com.norrorix.education.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassDetailsActivity extends BaseActivity implements View.OnClickListener {
    public static final String uniqueTag = ClassDetailsActivity.class.getSimpleName() + System.currentTimeMillis();
    private RelativeLayout backView;
    private WrapperAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * Header and footer are inflated with no parent and attached to the RecyclerView through
     * RecyclerViewUtils in refreshView.
     */
    private View headerView;
    private ImageView coverImage;
    private TextView nameText;
    private TextView typeText;
    private TextView introduceText;
    private View footerView;
    private LayoutInflater inflater;
    /**
     * Assigned only from saved state; refreshView scrolls to it unless it is -1.
     */
    private int currentIndex;
    /**
     * Sent as "rid", and saved so a reload after recreation asks for the same room.
     */
    private int roomId;
    /**
     * Sent as "lessonid", and saved for the same reason as roomId.
     */
    private int lessonId;
    /**
     * Set to this in getIntentData and cleared in onDestroy; used as the context for requests,
     * parsing and toasts.
     */
    private Activity activity;
    private ArrayList<LessonInfo> lessons = new ArrayList<>();
    private LessonInfo lessonInfo = new LessonInfo();
    /**
     * Emptied at the start of each load and carried through the saved state.
     */
    private ArrayList<ManagerInfo> managers = new ArrayList<>();
    private boolean isRequesting = false;
    private boolean isLoaded = false;
    private Handler handler = new Handler() {
        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            // The reply text and result code both travel in the message's Bundle, not in msg.what.
            String content = msg.getData().getString("HttpRequestUtil_mContent", "");
            // -999 carries the reply, -998 shows the returned message, -997 marks the request as
            // finished
            switch (msg.getData().getInt("HttpRequestUtil_mResult")) {
                case -999:
                    try {
                        JSONObject object = new JSONObject(content);
                        ArrayList<LessonInfo> lessons = new ArrayList<>();
                        // Parses into a local list and keeps only its first entry.
                        JsonParser.getInstance().parseLessons(activity, object.getJSONArray("list"), lessons, object.getString("imgprefix"), 1);
                        // An empty list leaves the screen as it is and isLoaded false, so a
                        // recreated screen requests again.
                        if (!lessons.isEmpty()) {
                            lessonInfo = lessons.get(0);
                            isLoaded = true;
                            refreshView();
                        }
                    } catch (JSONException e) {
                        StoreUtils.showToast(activity, e.toString());
                    }
                    return;

                case -998:
                    StoreUtils.showToast(activity, content);
                    return;
                case -997:
                    // Without this, every later loadDetails call would be ignored.
                    isRequesting = false;
                    return;


                default:
                    return;
            }
        }
    };


    @Override
    protected int layoutView() {
        return R.layout.activity_lesson_details;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Requests details on a fresh start. On recreation onRestoreInstanceState restores the
        // saved state, or loads again when nothing had loaded.
        if (bundle == null) {
            loadDetails();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("mIsLoaded", this.isLoaded);
        outState.putSerializable("mManagers", this.managers);
        outState.putSerializable("mLessonInfo", this.lessonInfo);
        // These keys, including "mCurrentIdex", must match the ones read in
        // onRestoreInstanceState.
        outState.putInt("mCurrentIdex", this.currentIndex);
        outState.putInt("mRoomId", this.roomId);
        outState.putInt("mLessonId", this.lessonId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.isLoaded = savedInstanceState.getBoolean("mIsLoaded", false);
        // The ids are restored before the branch, so loadDetails in the else branch asks for the
        // same lesson.
        this.roomId = savedInstanceState.getInt("mRoomId", 0);
        this.lessonId = savedInstanceState.getInt("mLessonId", 0);
        if (this.isLoaded) {
            this.currentIndex = savedInstanceState.getInt("mCurrentIdex", 0);
            this.managers = (ArrayList) savedInstanceState.getSerializable("mManagers");
            this.lessonInfo = (LessonInfo) savedInstanceState.getSerializable("mLessonInfo");
            refreshView();
        } else {
            loadDetails();
        }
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
        this.activity = null;
        StoreUtils.hideSoftInput(this);
    }

    @Override
    public void getIntentData() {
        this.activity = this;
        this.inflater = LayoutInflater.from(this);
        // Both ids default to 0 when the extra is missing.
        this.roomId = getIntent().getIntExtra("mRoomId", 0);
        this.lessonId = getIntent().getIntExtra("mLessonId", 0);
    }

    @Override
    public void initUI() {
        this.backView = (RelativeLayout) findViewById(R.id.back_view);
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // With a null root, the layout params on the inflated root are not applied until the view
        // is attached.
        this.headerView = this.inflater.inflate(R.layout.layout_header_lesson_details, null);
        this.footerView = this.inflater.inflate(R.layout.layout_footer_lesson_details, null);
        this.nameText = (TextView) this.headerView.findViewById(R.id.name_text);
        this.typeText = (TextView) this.headerView.findViewById(R.id.type_text);
        this.introduceText = (TextView) this.headerView.findViewById(R.id.introduce_text);
        this.coverImage = (ImageView) this.headerView.findViewById(R.id.cover_img);
    }

    @Override
    public void addEventListener() {
        this.backView.setOnClickListener(this);
        this.introduceText.setOnClickListener(this);

    }

    /**
     * Clears managers, then sends c=Lesson, a=QueryOneLesson, rid and lessonid as strings. It does
     * nothing until message -997 has cleared isRequesting.
     */
    public void loadDetails() {
        if (!this.isRequesting) {
            this.managers.clear();
            this.isRequesting = true;
            HashMap<String, String> paramsMap = StoreUtils.buildBaseParams(this.activity);
            paramsMap.put("c", "Lesson");
            paramsMap.put("a", "QueryOneLesson");
            paramsMap.put("rid", String.valueOf(this.roomId));
            paramsMap.put("lessonid", String.valueOf(this.lessonId));
            new HttpRequestHelper(this.activity, paramsMap, this.handler, 1).execute();
        }
    }

    /**
     * Sets the header texts and starts the cover image load on every call. Only the first call
     * builds a WrapperAdapter around an IntroduceAdapter over lessonInfo.mIntroduceInfos; later
     * calls just notify it.
     */
    private void refreshView() {
        this.nameText.setText(this.lessonInfo.mLessonName);


        this.typeText.setText(this.lessonInfo.mTypeName);
        ImageLoader.getInstance().displayImage(this.lessonInfo.mFaceImgPath, this.coverImage);
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
            return;
        }
        this.adapter = new WrapperAdapter(new IntroduceAdapter(this, null, this.lessonInfo.mIntroduceInfos, 0));
        this.recyclerView.setAdapter(this.adapter);
        this.layoutManager = new LinearLayoutManager(this);
        if (this.currentIndex != -1) {
            this.layoutManager.scrollToPosition(this.currentIndex);
        }
        this.recyclerView.setLayoutManager(this.layoutManager);
        // Footer and header are attached only on the first build, so repeated refreshes do not add
        // them again.
        RecyclerViewUtils.setFooterView(this.recyclerView, this.footerView);
        RecyclerViewUtils.setHeaderView(this.recyclerView, this.headerView);
    }

    @Override
    public void onClick(View v) {
        if (!StoreUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.back_view:
                    onBackPressed();
                    return;
                case R.id.introduce_text:
                    // Opens the graphic presentation with this lesson's introduction items.
                    GraphicPresentationActivity.start(this.activity, 1, this.lessonInfo.mIntroduceInfos);
                    return;
                default:
                    return;
            }
        }
    }



    @Override
    public void onBackPressed() {
        // Finishes with the right-side transition instead of the default back behaviour.
        StoreUtils.finishWithRightTransition(this);
    }
}
