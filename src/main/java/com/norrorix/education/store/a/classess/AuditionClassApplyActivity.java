/*
 * Shows the current school's free audition class applications in a list, fetched from the server
 * with a full-screen spinner and a tap-to-reload view for the first load. onCreate calls
 * loadApplyList, which posts the query. parseResponse fills applyInfos, sets isLoaded on the first
 * success and calls refreshList to build or update the adapter. Tapping the reload view sends
 * message -999 to the handler, which calls loadApplyList again, and isRequesting keeps requests
 * from overlapping. The static activeInstance, set in getIntentData and cleared in onDestroy,
 * supplies the context for the request and lets the reply callbacks skip UI work once the screen
 * is gone.
 */
package com.norrorix.education.store.a.classess;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.adapter.classes.ClassApplyAdapter;
import com.norrorix.education.store.bean.AuditionClassApplyInfo;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.parser.JsonParser;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;

import okhttp3.Call;
import okhttp3.Request;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuditionClassApplyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set in getIntentData and cleared in onDestroy; loadApplyList uses it as the context, so
     * getIntentData must have run before any load starts.
     */
    public static AuditionClassApplyActivity activeInstance = null;
    private RelativeLayout backView;
    private WrapperAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;

    private TextView titleText;
    private RelativeLayout loadView;
    private LinearLayout reloadView;

    private AnimationDrawable loadAnimation;
    /**
     * Count returned by the parser, or -1 when the reply reports failure or cannot be parsed.
     */
    private int resultCount;
    /**
     * Assigned only from saved state; refreshList scrolls to it unless it is -1.
     */
    private int currentIndex;
    /**
     * Built from the class's simple name and the clock time when the class is initialised, so it
     * differs between process runs.
     */
    public static final String uniqueTag = AuditionClassApplyActivity.class.getSimpleName() + System.currentTimeMillis();
    /**
     * The adapter holds this same list object, so the parser's changes show up after
     * notifyDataSetChanged without a new adapter.
     */
    private ArrayList<AuditionClassApplyInfo> applyInfos = new ArrayList<>();
    private LessonInfo lessonInfo = new LessonInfo();
    /**
     * True from the start of a request until onAfter or onError, so extra reload taps or messages
     * are ignored meanwhile.
     */
    private boolean isRequesting = false;
    /**
     * Becomes true after the first successful parse and stays true. Until then, the spinner and
     * reload view are shown, and later loads leave the visible list alone.
     */
    private boolean isLoaded = false;
    /**
     * Built with no looper argument, so it uses the thread that creates the activity, and its
     * messages run on that thread.
     */
    private Handler handler = new Handler() {
        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int what = msg.what;

            // -999 asks for the list to be loaded again
            switch (what) {
                case -999:
                    loadApplyList();
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Opens this screen from any context and plays the left-in animation, the mirror of
     * onBackPressed's right transition.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AuditionClassApplyActivity.class);
        context.startActivity(intent);
        StoreUtils.animateLeftIn(context);
    }

    @Override
    protected int layoutView() {
        return R.layout.activity_normal_recyclerview_with_header;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Loads on a fresh start, or on recreation when no load had finished. Otherwise the list
        // comes from onRestoreInstanceState instead.
        if (bundle == null || !bundle.getBoolean("mIsLoaded", false)) {
            loadApplyList();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys, including the spelling "mCurrentIdex", must match the ones read back in
        // onRestoreInstanceState.
        outState.putBoolean("mIsLoaded", this.isLoaded);
        outState.putSerializable("mAuditionClassApplyInfos", this.applyInfos);
        outState.putSerializable("mLessonInfo", this.lessonInfo);
        outState.putInt("mCurrentIdex", this.currentIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.isLoaded = savedInstanceState.getBoolean("mIsLoaded", false);
        // When no load had finished, onCreate has already started a fresh request, so nothing is
        // restored here.
        if (this.isLoaded) {
            this.currentIndex = savedInstanceState.getInt("mCurrentIdex", 0);
            this.lessonInfo = (LessonInfo) savedInstanceState.getSerializable("mLessonInfo");
            // The list was stored as a Serializable ArrayList, so it comes back through an
            // unchecked cast.
            this.applyInfos = (ArrayList) savedInstanceState.getSerializable("mAuditionClassApplyInfos");
            refreshList();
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
        // Once this is null, parseResponse and onError skip their view updates for a reply that
        // arrives late.
        activeInstance = null;
    }

    @Override
    public void getIntentData() {
        activeInstance = this;


    }

    @Override
    public void initUI() {
        this.backView = (RelativeLayout) findViewById(R.id.back_view);
        this.titleText = (TextView) findViewById(R.id.title_text);

        this.titleText.setText(R.string.jm_audition_class_confirm_str);

        this.recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        this.loadView = (RelativeLayout) findViewById(R.id.load_view);
        // The load_img drawable must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        this.loadAnimation = (AnimationDrawable) ((ImageView) findViewById(R.id.load_img)).getDrawable();
        this.reloadView = (LinearLayout) findViewById(R.id.reload_view);
    }

    @Override
    public void addEventListener() {
        this.reloadView.setOnClickListener(this);
        this.backView.setOnClickListener(this);

    }

    /**
     * Sends a POST with the base parameters plus c=Lesson, a=QueryFreeClassApply and rid set to
     * the school id. It does nothing while an earlier request is still pending.
     */
    private void loadApplyList() {
        if (!this.isRequesting) {
            this.isRequesting = true;
            HashMap<String, String> paramsMap = StoreUtils.buildBaseParams(activeInstance);
            paramsMap.put("c", "Lesson");
            paramsMap.put("a", "QueryFreeClassApply");
            paramsMap.put("rid", StoreUtils.getSchoolId(activeInstance));
            HttpClient.post().url("http://school.example:8081/indexapp.php").params(paramsMap).build().execute(new HttpCallback() {
                @Override
                public void onResponse(Object response) {
                    parseResponse((String) response);
                }

                @Override
                public void onBefore(Request request) {
                    // Only the first load shows the full-screen spinner; later reloads keep the
                    // current list on screen.
                    if (!isLoaded) {
                        loadView.setVisibility(View.VISIBLE);
                        reloadView.setVisibility(View.GONE);
                        if (!loadAnimation.isRunning()) {
                            loadAnimation.start();
                        }
                    }
                }

                @Override
                public void onAfter() {
                    isRequesting = false;
                    loadView.setVisibility(View.GONE);
                    if (loadAnimation.isRunning()) {
                        loadAnimation.stop();
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    isRequesting = false;
                    if (activeInstance != null && !activeInstance.isFinishing()) {
                        if (!isLoaded) {
                            reloadView.setVisibility(View.VISIBLE);
                        }
                        // The toast shows the exception's text to the user.
                        StoreUtils.showToast(activeInstance, e.toString());
                    }
                }

                // A reply passes only if "success" is true and "code" is 200, for example
                // {"success":true,"code":200,"list":[...],"imgprefix":"..."}. Otherwise
                // resultCount becomes -1, the reload view appears if nothing has loaded yet, and
                // the list is refreshed. A missing key throws JSONException and takes the catch
                // path, which adds a toast.
                public void parseResponse(String response) {
                    try {
                        if (activeInstance != null && !activeInstance.isFinishing()) {
                            JSONObject jsonObj = new JSONObject(response);
                            if (!jsonObj.getBoolean("success") || jsonObj.getInt("code") != 200) {
                                if (!isLoaded) {
                                    reloadView.setVisibility(View.VISIBLE);
                                }
                                resultCount = -1;
                                refreshList();
                                return;
                            }
                            JSONArray datas = jsonObj.getJSONArray("list");
                            String imgPrefix = jsonObj.getString("imgprefix");
                            // The parser gets the image prefix and the list to fill, and returns
                            // how many items it parsed; a negative value means failure.
                            resultCount = JsonParser.getInstance().parseAuditionClassApplies(activeInstance, datas, applyInfos, imgPrefix);
                            if (!isLoaded) {
                                if (resultCount < 0) {
                                    reloadView.setVisibility(View.VISIBLE);
                                    // Returns before building the adapter, and isLoaded stays
                                    // false, so the next attempt shows the spinner again.
                                    return;
                                }
                                isLoaded = true;
                            }
                            refreshList();
                        }
                    } catch (JSONException e) {
                        if (!isLoaded) {
                            reloadView.setVisibility(View.VISIBLE);
                        }
                        resultCount = -1;
                        refreshList();
                        StoreUtils.showToast(AuditionClassApplyActivity.this, e.toString());
                    }
                }
            });
        }
    }

    /**
     * The first call wraps a ClassApplyAdapter over applyInfos in a WrapperAdapter, attaches it
     * and sets a LinearLayoutManager scrolled to currentIndex. Later calls only notify the
     * existing adapter.
     */
    private void refreshList() {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
            return;
        }
        this.adapter = new WrapperAdapter(new ClassApplyAdapter(this, this.applyInfos));
        this.recyclerView.setAdapter(this.adapter);
        this.layoutManager = new LinearLayoutManager(this);
        if (this.currentIndex != -1) {
            this.layoutManager.scrollToPosition(this.currentIndex);
        }
        this.recyclerView.setLayoutManager(this.layoutManager);
    }

    @Override
    public void onClick(View v) {
        // isFastDoubleClick drops rapid repeated taps, so a double tap cannot fire reload or back
        // twice.
        if (!StoreUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.back_view:
                    onBackPressed();
                    return;
                case R.id.reload_view:
                    // The reload runs as handler message -999, so loadApplyList starts on a later
                    // pass of the main loop rather than inside the click.
                    this.handler.sendEmptyMessage(-999);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        StoreUtils.finishWithRightTransition(this);
    }
}
