/*
 * Shows the classes of one lesson in a paged list with two dropdown filters, one for class mode
 * and one for publish state, and lets the user add, view, edit, delete or toggle publishing of a
 * class. The lesson comes from the launching intent. getIntentData fetches the mode list and
 * builds the publish filter. loadClassList then posts a filtered query for one page, parses the
 * reply into classInfos, and refreshList binds that list to the RecyclerView. Item actions arrive
 * through twoIntFilter, guarded by the static isBusy flag, and are dispatched by msg.arg1 code
 * through the handler. Filter changes arrive through onClassModeChanged, which clears the list and
 * reloads from the first page.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.adapter.classes.ClassManageAdapter;
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.bean.ClassModeInfo;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.thread.classes.ClassModeListRequest;
import com.norrorix.education.store.thread.classes.ClassPublishTask;
import com.norrorix.education.store.thread.classes.DeleteClassRequest;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.ClassModeListener;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.parser.JsonParser;
import com.norrorix.education.store.utils.recyclerview.ExStaggeredGridLayoutManager;
import com.norrorix.education.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.education.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;
import com.norrorix.education.store.view.popup.ClassModePopupWindow;
import com.norrorix.education.store.widget.mode.CopyClassDialog;
import com.norrorix.education.store.dialog.NormalDialog;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassManagerActivity extends BaseActivity implements View.OnClickListener, FilterListener, ClassModeListener, RecyclerScrollListener.ScrollCallback {

    /**
     * Set in getIntentData and cleared in onDestroy, so it is null while no screen is alive; the
     * network callbacks check it before touching views.
     */
    public static ClassManagerActivity instance;
    /**
     * Built from the time the class was initialised, so the tag differs from one process run to
     * the next.
     */
    public static final String TAG = ClassManagerActivity.class.getSimpleName() + System.currentTimeMillis();

    public static ClassManagerActivity getInstance() {

        return instance;
    }

    /**
     * The lesson is stored under the key "mLessonInfo", which getIntentData reads back; the
     * slide-in transition runs after the launch request.
     */
    public static void start(Context context, LessonInfo lessonInfo) {

        Intent intent = new Intent(context, ClassManagerActivity.class);
        intent.putExtra("mLessonInfo", lessonInfo);
        context.startActivity(intent);
        StoreUtils.animateLeftIn(context);
    }

    private RelativeLayout mainLayout;
    private RecyclerView recyclerView;
    private ClassModePopupWindow popupWindow;
    private WrapperAdapter classAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private RelativeLayout backView;
    private RelativeLayout loadView;
    private LinearLayout reloadView;
    private RelativeLayout operateView;
    private TextView operateText;
    private TextView titleText;
    private ImageView shelvesImg;
    private ImageView modeImg;
    private TextView shelvesText;
    private TextView modeText;
    private LessonInfo lessonInfo = new LessonInfo();
    private AnimationDrawable loadAnim;
    private AnimationDrawable loadMoreAnim;
    private Animation rotateAnim;
    private LayoutInflater inflater;

    private View loadMoreView;
    private RelativeLayout loadingView;
    private TextView loadMoreText;
    /**
     * Set while a request is in flight so that loadClassList ignores overlapping calls; it is
     * cleared in onAfter, onError or handler case 5.
     */
    private boolean isLoading = false;
    /**
     * Becomes true after the first page parses successfully. It switches loading feedback from the
     * full-screen spinner to the footer spinner and enables page numbers above 1.
     */
    private boolean isLoaded = false;
    /**
     * Incremented for each request; callbacks compare it with their captured serial so replies to
     * superseded requests are ignored.
     */
    private int requestSerial = 0;
    /**
     * The same list object is handed to ClassManageAdapter and to the parser, so appends and
     * removals show up after notifyDataSetChanged.
     */
    private ArrayList<ClassInfo> classInfos = new ArrayList<>();
    private ArrayList<ClassModeInfo> classModes = new ArrayList<>();
    private ArrayList<ClassModeInfo> publishModes = new ArrayList<>();
    /**
     * Index 0 of both filter lists is the entry with id -1, which leaves the matching query
     * parameter out.
     */
    private int classModeIndex = 0;
    private int publishModeIndex = 0;
    /**
     * The first visible position, saved and restored across recreation and scrolled to when the
     * adapter is first created; -1 skips the scroll.
     */
    private int currentIndex;
    private int loadMoreHeight;
    private int itemHeight;
    /**
     * Holds the parser result, or -1 after a failed request; setFooterVisibility uses it to decide
     * the footer state.
     */
    private int resultCode;
    /**
     * Static so that it is shared by all instances. It is set when an item action is dispatched
     * and cleared in onResume, by both delete dialog buttons and by handler message 4, so a second
     * action is dropped while one is pending.
     */
    public static boolean isBusy = false;
    /**
     * Sent to ClassModeListRequest as the callback code that comes back in twoIntFilter.
     */
    private final int REQUEST_LOAD_MODES = 7;
    /**
     * The two codes below tell what to do once modes arrive; only REQUEST_SHOW_MODE_POPUP opens
     * the popup.
     */
    private final int REQUEST_LOAD_LESSONS = 8;
    private final int REQUEST_SHOW_MODE_POPUP = 9;

    @Override
    protected int layoutView() {

        return R.layout.activity_class_manager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // On recreation after a finished first load the list comes from the saved state in
        // onRestoreInstanceState instead of a new request.
        if (savedInstanceState == null || !savedInstanceState.getBoolean("mIsLoaded", false)) {

            loadClassList();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onRestoreInstanceState, including the
        // "mCurrentIdex" spelling.
        outState.putBoolean("mIsLoaded", isLoaded);
        outState.putSerializable("mClassInfos", classInfos);
        outState.putSerializable("mLessonInfo", lessonInfo);
        outState.putInt("mCurrentIdex", currentIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        isLoaded = savedInstanceState.getBoolean("mIsLoaded", false);

        // Saved data is used only if a first load had finished; otherwise onCreate requested it.
        if (isLoaded) {

            currentIndex = savedInstanceState.getInt("mCurrentIdex", 0);
            lessonInfo = (LessonInfo) savedInstanceState.getSerializable("mLessonInfo");
            classInfos = (ArrayList<ClassInfo>) savedInstanceState.getSerializable("mClassInfos");
            // The restored list goes to refreshList, which builds the adapter here because none
            // exists yet.
            refreshList();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Clearing the flag on return, for example from the edit screen, allows a new item action.
        resetBusyFlag();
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
        // Read again from the intent on each creation; loadClassList reads mLessonId from it.
        lessonInfo = (LessonInfo) getIntent().getSerializableExtra("mLessonInfo");
        inflater = LayoutInflater.from(instance);
        // The 60dp footer height is passed to setFooterVisibility, and each popup row is 45dp
        // high.
        loadMoreHeight = StoreUtils.dpToPx(this, 60.0F);
        itemHeight = StoreUtils.dpToPx(instance, 45.0F);
        // Prefetches modes without opening the popup, because only REQUEST_SHOW_MODE_POPUP
        // triggers it.
        loadClassModes(REQUEST_LOAD_LESSONS);
        initPublishModes();
    }

    /**
     * When no modes are held yet, the id -1 entry is inserted first and the server's modes are
     * fetched into the same list. Index 0 is therefore always the unfiltered choice. The result is
     * reported to twoIntFilter with REQUEST_LOAD_MODES and requestCode. When modes are already
     * held, the popup opens at once if requested.
     */
    private void loadClassModes(int requestCode) {

        if (classModes.size() == 0) {

            ClassModeInfo classMode = new ClassModeInfo();
            classMode.mModeId = -1;
            classMode.mClassName = "全部";
            classModes.add(classMode);
            new ClassModeListRequest(instance, classModes, this, REQUEST_LOAD_MODES, requestCode).queryClassModes();
        } else {

            if (requestCode == REQUEST_SHOW_MODE_POPUP) {

                showModePopup(111, modeText);
            }
        }
    }

    /**
     * Builds three fixed entries. Id -1 sends no ispublish parameter, while ids 1 and 0 are sent
     * as ispublish. The size check keeps repeated calls from adding duplicates.
     */
    private void initPublishModes() {

        if (publishModes.size() <= 0) {

            for (int i = 0; i < 3; i++) {

                ClassModeInfo publishMode = new ClassModeInfo();

                if (i == 0) {

                    publishMode.mModeId = -1;
                    publishMode.mClassName = "全部";
                } else if (i == 1) {

                    publishMode.mModeId = 1;
                    publishMode.mClassName = "已上架";
                } else {

                    publishMode.mModeId = 0;
                    publishMode.mClassName = "未上架";
                }

                publishModes.add(publishMode);
            }
        }
    }

    @Override
    public void initUI() {

        mainLayout = (RelativeLayout) findViewById(R.id.main);
        backView = (RelativeLayout) findViewById(R.id.back_view);
        operateView = (RelativeLayout) findViewById(R.id.operate_view);
        // The header action view acts as the add button; its click opens CreateNewClassActivity in
        // create mode.
        operateView.setVisibility(View.VISIBLE);
        operateText = (TextView) findViewById(R.id.operate_text);
        operateText.setTextColor(getResources().getColor(R.color.color_check_on));
        operateText.setText(R.string.jm_new_str);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.jm_class_manager_str);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // Inflated without a parent; refreshList attaches it as the list footer through
        // RecyclerViewUtils.setFooterView.
        loadMoreView = inflater.inflate(R.layout.layout_load_more, null);//加载View
        loadMoreText = (TextView) loadMoreView.findViewById(R.id.loadmore_text);
        loadingView = (RelativeLayout) loadMoreView.findViewById(R.id.loading_view);
        loadMoreAnim = (AnimationDrawable) ((ImageView) loadMoreView.findViewById(R.id.load_img)).getDrawable();

        loadView = (RelativeLayout) findViewById(R.id.load_view);//加载View
        loadAnim = (AnimationDrawable) ((ImageView) findViewById(R.id.load_img)).getDrawable();
        reloadView = (LinearLayout) findViewById(R.id.reload_view);

        shelvesImg = (ImageView) findViewById(R.id.shelves_img);
        modeImg = (ImageView) findViewById(R.id.mode_img);
        shelvesText = (TextView) findViewById(R.id.shelves_text);
        modeText = (TextView) findViewById(R.id.mode_text);
    }

    @Override
    public void addEventListener() {

        // RecyclerScrollListener reports back through onLoadMore and onScrollStateChanged of this
        // activity.
        recyclerView.addOnScrollListener(new RecyclerScrollListener(this));
        reloadView.setOnClickListener(this);
        operateView.setOnClickListener(this);
        backView.setOnClickListener(this);
        shelvesText.setOnClickListener(this);
        modeText.setOnClickListener(this);
    }

    /**
     * Appends the class and redraws; nothing happens when classInfos is null.
     */
    public void addClassInfo(ClassInfo classInfo) {

        if (classInfos != null) {

            classInfos.add(classInfo);
            refreshList();
        }
    }

    private void loadClassList() {

        if (!isLoading) {

            isLoading = true;
            // The serial is captured before the request is sent, so later calls make this
            // request's callbacks return early.
            final int serial = ++requestSerial;

            HashMap<String, String> params = StoreUtils.buildBaseParams(instance);
            params.put("c", "Lesson");
            params.put("a", "QueryClass");

            // The mode filter is sent only for a real mode; the id -1 entry means no filter.
            if (!(classModes.get(classModeIndex).mModeId == -1)) {

                params.put("classmode", String.valueOf(classModes.get(classModeIndex).mModeId));
            }

            if (!(publishModes.get(publishModeIndex).mModeId == -1)) {

                params.put("ispublish", String.valueOf(publishModes.get(publishModeIndex).mModeId));
            }

            params.put("rid", StoreUtils.getSchoolId(instance));
            params.put("lessonid", String.valueOf(lessonInfo.mLessonId));
            params.put("pagesize", String.valueOf(10));
            // With 20 items, 20 % 10 == 0 gives page 20/10+1 = 3; with 23 items the page is
            // 23/10+2 = 4. An empty list, or one not yet loaded, asks for page 1.
            if (isLoaded && classInfos.size() != 0) {

                // next page number derived from the number of items already loaded
                int pageNo = 1;
                if (classInfos.size() % 10 == 0) {

                    pageNo = classInfos.size() / 10 + 1;
                } else {

                    pageNo = classInfos.size() / 10 + 2;
                }

                params.put("pageno", String.valueOf(pageNo));
            } else {

                params.put("pageno", "1");
            }

            // The HttpCallback hooks below drive the spinners and the reload view and deliver the
            // parsed page.
            HttpClient.post().url("http://api.example:8081/indexapp.php")
                    .params(params)
                    .build()
                    .execute(new HttpCallback() {

                        @Override
                        public void onResponse(Object response) {

                            // Replies to a superseded request are dropped, so they cannot append
                            // to a list that was reset for another filter.
                            if (serial == requestSerial) {

                                handleResponse((String) response);
                            }
                        }

                        @Override
                        public void onBefore(Request request) {

                            // Before the first successful load, the full-screen spinner is shown
                            // and the reload button is hidden; after it, only the footer shows a
                            // spinner.
                            if (!isLoaded) {

                                loadView.setVisibility(View.VISIBLE);
                                reloadView.setVisibility(View.GONE);

                                if (!loadAnim.isRunning()) {

                                    loadAnim.start();
                                }
                            } else {

                                loadMoreText.setVisibility(View.GONE);
                                loadingView.setVisibility(View.VISIBLE);

                                if (!loadMoreAnim.isRunning()) {

                                    loadMoreAnim.start();
                                }
                            }
                        }

                        @Override
                        public void onAfter() {

                            // A stale request leaves isLoading alone because a newer request owns
                            // it.
                            if (serial != requestSerial) {

                                return;
                            }

                            isLoading = false;
                            loadView.setVisibility(View.GONE);
                            loadMoreText.setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.GONE);

                            if (loadAnim.isRunning()) {

                                loadAnim.stop();
                            }

                            if (loadMoreAnim.isRunning()) {

                                loadMoreAnim.stop();
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e) {

                            if (serial != requestSerial) {

                                return;
                            }

                            isLoading = false;
                            // UI work is skipped once the activity has gone or is finishing.
                            if (!(instance == null || instance.isFinishing())) {

                                // The reload button appears only when nothing is loaded; a failed
                                // later page keeps the list shown.
                                if (!isLoaded) {

                                    reloadView.setVisibility(View.VISIBLE);
                                }

                                StoreUtils.showToast(instance, e.toString());
                            }
                        }

                        public void handleResponse(String response) {

                            try {

                                if (!(instance == null || instance.isFinishing())) {

                                    JSONObject resultObject = new JSONObject(response);

                                    // Both success true and code 200 are required. A missing key
                                    // throws JSONException, which the catch block below handles
                                    // like a failure.
                                    if (resultObject.getBoolean("success") && resultObject.getInt("code") == 200) {

                                        JSONArray jArray = resultObject.getJSONArray("list");
                                        String imgPrefix = resultObject.getString("imgprefix");
                                        // The parser appends this page into classInfos; imgPrefix
                                        // is passed along with the items.
                                        resultCode = JsonParser.getInstance().parseClasses(instance, jArray, classInfos, null, imgPrefix, 0);

                                        if (!isLoaded) {

                                            // A negative result on the first page shows the reload
                                            // button and keeps isLoaded false, so the next attempt
                                            // again asks for page 1 with the full-screen spinner.
                                            if (resultCode < 0) {

                                                reloadView.setVisibility(View.VISIBLE);
                                                return;
                                            }

                                            isLoaded = true;
                                        }

                                        refreshList();
                                    } else {

                                        if (!isLoaded) {

                                            reloadView.setVisibility(View.VISIBLE);
                                        }

                                        // Setting -1 before refreshList lets setFooterVisibility
                                        // show the failure state in the footer.
                                        resultCode = -1;
                                        refreshList();
                                        StoreUtils.showToast(instance, resultObject.getString("msg"));
                                    }
                                }
                            } catch (JSONException e) {

                                if (!isLoaded) {

                                    reloadView.setVisibility(View.VISIBLE);
                                }

                                resultCode = -1;
                                refreshList();
                                StoreUtils.showToast(ClassManagerActivity.this, e.toString());
                            }
                        }
                    });
        }
    }

    /**
     * The footer is updated first. The adapter and LinearLayoutManager are created only once;
     * later calls only notify the adapter that its data changed.
     */
    private void refreshList() {

        StoreUtils.setFooterVisibility(loadMoreView, resultCode, loadMoreHeight);

        if (classAdapter != null) {

            classAdapter.notifyDataSetChanged();
        } else {

            classAdapter = new WrapperAdapter(new ClassManageAdapter(this, this, classInfos));
            recyclerView.setAdapter(classAdapter);
            layoutManager = new LinearLayoutManager(instance);

            // The scroll is queued on the layout manager before it is attached, so the first
            // layout starts at the saved position.
            if (currentIndex != -1) {

                layoutManager.scrollToPosition(currentIndex);
            }

            recyclerView.setLayoutManager(layoutManager);
            RecyclerViewUtils.setFooterView(recyclerView, loadMoreView);
        }
    }

    @Override
    public void onLoadMore() {

        // Paging happens only while setFooterVisibility leaves the footer visible, so a hidden
        // footer stops further requests.
        if (loadMoreView.getVisibility() == View.VISIBLE) {
            loadClassList();
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        // Acts only with an ExStaggeredGridLayoutManager and keeps the smaller of the first two
        // span positions; for positions {6, 5}, currentIndex becomes 5.
        RecyclerView.LayoutManager recyclerLayoutManager = recyclerView.getLayoutManager();

        if (recyclerLayoutManager instanceof ExStaggeredGridLayoutManager) {

            int[] pos = ((ExStaggeredGridLayoutManager) recyclerLayoutManager).findFirstVisibleItemPositions(null);
            currentIndex = Math.min(pos[0], pos[1]);
        }
    }

    /**
     * Toggles the popup. If one is showing it is dismissed; otherwise code 111 builds a popup over
     * classModes and any other code builds it over publishModes. The popup is given the anchor's
     * width, a height of rows times itemHeight and the selected index; for example, three publish
     * rows give 3 × 45dp. The arrow then rotates in.
     */
    private void showModePopup(int requestCode, TextView textView) {

        if (popupWindow != null && popupWindow.isShowing()) {

            popupWindow.dismiss();
        } else {

            if (requestCode == 111) {

                popupWindow = new ClassModePopupWindow(instance, this, classModes, textView.getWidth(), classModes.size() * itemHeight, requestCode, classModeIndex);
            } else {

                popupWindow = new ClassModePopupWindow(instance, this, publishModes, textView.getWidth(), publishModes.size() * itemHeight, requestCode, publishModeIndex);
            }

            popupWindow.showAsDropDown(textView, 0, 0);
            startRotateAnimation(0, requestCode);
        }
    }

    /**
     * Index 0 loads the rotate-in animation and any other index loads rotate-out; code 112 rotates
     * the shelves arrow, and any other code rotates the mode arrow.
     */
    private void startRotateAnimation(int index, int requestCode) {

        if (index == 0) {

            rotateAnim = AnimationUtils.loadAnimation(instance, R.anim.layout_rotate_in);

        } else {

            rotateAnim = AnimationUtils.loadAnimation(instance, R.anim.layout_rotate_out);
        }

        if (requestCode == 112) {

            shelvesImg.startAnimation(rotateAnim);
        } else {

            modeImg.startAnimation(rotateAnim);
        }
    }

    @Override
    public void onClick(View v) {

        // Clicks that StoreUtils treats as fast double clicks are ignored.
        if (!StoreUtils.isFastDoubleClick()) {

            switch (v.getId()) {

                case R.id.shelves_text://上架状态
                    showModePopup(112, shelvesText);
                    break;

                case R.id.mode_text://班级模式
                    // This goes through loadClassModes so the popup opens only once modes exist;
                    // if they are still being fetched, twoIntFilter opens it when they arrive.
                    loadClassModes(REQUEST_SHOW_MODE_POPUP);
                    break;
                case R.id.back_view:
                    onBackPressed();
                    break;
                case R.id.operate_view://添加班级

                    // Create mode is called with position 0 and flag 0; editClass passes the real
                    // position and flag 1.
                    CreateNewClassActivity.start(this, new ClassInfo(), lessonInfo.mLessonId, 0, 0);
                    break;
                case R.id.reload_view:
                    loadClassList();
                    break;
            }
        }
    }

    private void showClassDetail(int position) {

        new CopyClassDialog(instance, mainLayout, classInfos.get(position), position);
    }

    private void editClass(int position) {

        CreateNewClassActivity.start(instance, classInfos.get(position), lessonInfo.mLessonId, position, 1);
    }

    /**
     * Both buttons dismiss the dialog and clear isBusy so that another item action can run. Only
     * the confirm button starts DeleteClassRequest for the class at this position.
     */
    private void confirmDelete(int position) {

        NormalDialog dialog = new NormalDialog(ClassManagerActivity.this);
        dialog.showMessage("是否确定删除当前班级？");
        dialog.setCancelButton(R.string.jm_wrong_str, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                resetBusyFlag();
            }
        });

        dialog.setSureButton(R.string.jm_sure_str, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                resetBusyFlag();
                new DeleteClassRequest(instance, position, classInfos.get(position)).deleteClass();
            }
        });
    }

    /**
     * Flips 0 to 1 and any other value to 0 in the shared list before the task runs, so the next
     * redraw shows the new state.
     */
    private void togglePublish(int position) {

        ClassInfo classInfo = classInfos.get(position);
        classInfo.mIsPublish = (classInfo.mIsPublish == 0 ? 1 : 0);
        new ClassPublishTask(instance, position, classInfo).updatePublishStatus();
    }

    /**
     * Action 0 appends, actions 1 and 3 replace and action 2 removes; other codes change nothing
     * but still redraw. Position must index an existing item for every action, append included;
     * with five items, position 5 is ignored. Message 4 then clears isBusy and refreshes on the
     * handler.
     */
    public void updateClassList(int action, int position, ClassInfo classInfo) {

        if (position >= 0 && classInfos != null && classInfos.size() > position) {

            Message msg = new Message();
            msg.arg1 = 4;

            switch (action) {

                case 0://添加班级

                    classInfos.add(classInfo);
                    break;

                case 1:
                case 3:

                    classInfos.set(position, classInfo);
                    break;

                case 2://删除班级

                    classInfos.remove(position);
                    break;
            }

            handler.sendMessage(msg);
        }
    }

    /**
     * Created during activity construction on the main thread, so its messages run there. arg1
     * values 0 to 3 are item actions with the position in arg2, 4 redraws, and 5 resets and
     * reloads.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.arg1) {

                case 0:
                    showClassDetail(msg.arg2);
                    break;
                case 1:
                    editClass(msg.arg2);
                    break;
                case 2:
                    confirmDelete(msg.arg2);
                    break;
                case 3:
                    togglePublish(msg.arg2);
                    break;
                case 4:
                    isBusy = false;
                    refreshList();
                    break;
                case 5:
                    // The list is emptied before reloading, so results for the old filter
                    // disappear. isLoading is forced false so that the reload is not skipped
                    // behind a pending request, whose late callbacks the serial check then
                    // discards. Because isLoaded stays true, the empty list asks for page 1 with
                    // the footer spinner.
                    classInfos.clear();
                    refreshList();
                    isLoading = false;
                    loadClassList();
                    break;
            }
        }
    };

    public void resetBusyFlag() {

        isBusy = false;
    }

    /**
     * Codes 0 to 4 are queued to the handler with data as the position, but only while isBusy is
     * false. isBusy is then set, so further taps are dropped until it is reset.
     */
    @Override
    public void twoIntFilter(int requestCode, int data) {

        switch (requestCode) {

            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                if (!isBusy) {

                    isBusy = true;
                    Message msg = new Message();
                    msg.arg1 = requestCode;
                    msg.arg2 = data;
                    handler.sendMessage(msg);
                }
                break;

            // Here data is the requestCode given to loadClassModes, so only a fetch started from a
            // mode click opens the popup.
            case REQUEST_LOAD_MODES:
                if (data == REQUEST_SHOW_MODE_POPUP) {

                    showModePopup(111, modeText);
                }
                break;
        }
    }

    /**
     * State 1 only rotates the arrow back. Any other state stores the chosen position for the
     * filter named by requestCode (111 for mode, otherwise publish), updates its label and posts
     * message 5 to reload from page 1.
     */
    @Override
    public void onClassModeChanged(int requestCode, int state, int position) {

        if (state == 1) {

            startRotateAnimation(1, requestCode);
        } else {

            if (requestCode == 111) {

                classModeIndex = position;
                modeText.setText(classModes.get(position).mClassName);
            } else {

                publishModeIndex = position;
                shelvesText.setText(publishModes.get(position).mClassName);
            }

            Message msg = new Message();
            msg.arg1 = 5;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onBackPressed() {

        // Back leaves through the StoreUtils right-hand transition rather than the default finish.
        StoreUtils.finishWithRightTransition(this);
    }
}
