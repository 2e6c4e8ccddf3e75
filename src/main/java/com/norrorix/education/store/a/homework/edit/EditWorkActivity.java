/*
 * Lets a user view one homework's questions, replies and per-user content entries, and add new
 * text, voice, picture and document items to the selected entry. Every new item goes through
 * postWorkItem into messageHandler, which appends it to the selected entry's new-item list on the
 * main thread and refreshes the list view. The send action starts a callback-driven upload chain:
 * startUpload, uploadNextContent, uploadNextItem, the md5 check and resource upload callbacks,
 * then processDataAndUpload, which builds JSON per entry and saves entries one by one through
 * onUpdated. Voice playback state is held in the playing* fields, which onVoicePlay and
 * stopVoicePlaying share.
 */
package com.norrorix.education.store.a.homework.edit;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchFSPanelLinearLayout;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.a.homework.teacher.CreateWorkResultActivity;
import com.norrorix.education.store.a.homework.teacher.TeacherWorkManagerActivity;
import com.norrorix.education.store.module.homework.voice.manager.AudioPlayer;
import com.norrorix.education.store.module.homework.voice.manager.AudioRecordButton;
import com.norrorix.education.store.module.homework.voice.manager.PermissionHelper;
import com.norrorix.education.store.a.img.ImageCategoryActivity;
import com.norrorix.education.store.a.img.ImageHomeWorkRotateImgActivity;
import com.norrorix.education.store.adapter.homework.WorkItemAdapter;
import com.norrorix.education.store.bean.DiyInfo;
import com.norrorix.education.store.bean.ImageInfo;
import com.norrorix.education.store.bean.WorkContentInfo;
import com.norrorix.education.store.bean.WorkInfo;
import com.norrorix.education.store.bean.WorkItemInfo;
import com.norrorix.education.store.dialog.WaitDialog;
import com.norrorix.education.store.dialog.homework.HomeworkCancelEditDialog;
import com.norrorix.education.store.dialog.homework.HomeworkChangeStudentDialog;
import com.norrorix.education.store.dialog.upload.UploadProgressDialog;
import com.norrorix.education.store.utils.DateUtil;
import com.norrorix.education.store.utils.PathUtils;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.file.BitmapFileSaver;
import com.norrorix.education.store.utils.filter.CatalogCallback;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.filter.OnTwoIntListener;
import com.norrorix.education.store.utils.filter.UpdateCallback;
import com.norrorix.education.store.utils.filter.ImageSelectListener;
import com.norrorix.education.store.utils.filter.WorkContentCallback;
import com.norrorix.education.store.thread.homework.QueryHomeWorkContentTask;
import com.norrorix.education.store.thread.homework.UpdateHomeWorkContentTask;
import com.norrorix.education.store.thread.upload2.ImageMd5Task;
import com.norrorix.education.store.thread.upload2.ResourceUploadTask;
import com.norrorix.education.store.utils.manager.FullyLinearLayoutManager;
import com.norrorix.education.store.utils.parser.JsonParser;
import com.norrorix.education.store.view.popup.BottomDeleteDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

/**
 * 编辑作业
 */
public class EditWorkActivity extends BaseActivity implements OnCancelListener, TextWatcher, OnClickListener,
        FilterListener, OnTwoIntListener, UpdateCallback, ImageSelectListener, WorkContentCallback,CatalogCallback {
    /**
     * Adapter type passed to the reply list's WorkItemAdapter; the new-item list uses the literal
     * 4 and the question list uses QUESTION_TYPE.
     */
    private final int REPLY_TYPE = 5;
    private final int QUESTION_TYPE = 6;
    /**
     * Request code handed to the content selection dialog; its choice comes back through
     * twoIntFilter under this same code.
     */
    private final int CONTENT_SELECT_REQUEST = 7;//打开目录
    /**
     * Request code given to ResourceUploadTask; the uploaded path comes back through
     * oneIntOneString under this code.
     */
    private final int UPLOAD_REQUEST = 8;
    /**
     * Shared by every list, the upload chain and the save tasks; replaced from the intent in
     * getIntentData and from saved state in onRestoreInstanceState.
     */
    private WorkInfo workInfo = new WorkInfo();
    private String currentUserId;
    private boolean isTeacher;
    /**
     * Set by startUpload and cleared by onCancel when the progress dialog is cancelled;
     * uploadNextItem and processDataAndUpload stop the chain once it is false.
     */
    private boolean isUploading = false;
    /**
     * Position inside the entry being uploaded; starts at -1 so the first increment in
     * uploadNextItem lands on item 0.
     */
    private int currentItemIndex;
    private int currentItemCount;
    /**
     * Index into workInfo.mList_Content of the entry shown and edited; all new items and deletions
     * act on this entry.
     */
    private int selectedContentIndex = 0;
    private UploadProgressDialog progressDialog;
    /**
     * Entry currently being uploaded, separate from selectedContentIndex so the upload walks every
     * entry whatever is on screen.
     */
    private int currentContentIndex;
    /**
     * Computed once when the class is initialised, so it stays the same for every instance in the
     * process.
     */
    public static final String sessionKey = TeacherWorkManagerActivity.class.getSimpleName() + System.currentTimeMillis();
    private WaitDialog loadingDialog;
    private HomeworkCancelEditDialog exitDialog;
    private File photoFile;
    private PermissionHelper recordPermissionHelper;
    /**
     * Set in getIntentData and cleared in onDestroy; many calls pass it as the Context, so they
     * assume an instance is live.
     */
    public static EditWorkActivity currentInstance;
    private final int MSG_ADD_ITEM = 9;
    private final int MSG_REFRESH = 10;
    /**
     * Created on the thread that builds the activity, so items posted from background callbacks
     * are applied on the UI thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ADD_ITEM:
                    WorkItemInfo mWorkItemInfo = (WorkItemInfo) msg.getData()
                            .getSerializable("mWorkItemInfo");
                    // An item added to an empty list gets the current time as its add time; later
                    // items keep the time they were created with.
                    if (getContentNowList(selectedContentIndex).size() == 0) {
                        mWorkItemInfo.mAddTime = DateUtil.currentDateTime();
                    }
                    getContentNowList(selectedContentIndex).add(mWorkItemInfo);
                    // Passing false only notifies the existing adapter when there is one, instead
                    // of building a new adapter.
                    refreshNowList(false);
                    // Scrolls the outer scroll view, because the inner lists cannot scroll on
                    // their own.
                    scrollView.fullScroll(View.FOCUS_DOWN);
                    break;
                case MSG_REFRESH:
                    refreshAllLists();
                    break;
            }
        }
    };
    private RelativeLayout backView, operateView;
    private NestedScrollView scrollView;
    private WorkItemAdapter replyAdapter, questionAdapter, nowAdapter;
    private RecyclerView.LayoutManager replyLayoutManager, questionLayoutManager, nowLayoutManager;
    private RecyclerView replyRecycler, questionRecycler, nowRecycler;
    private TextView titleText, operateText, sendButton;
    private EditText textEdit;
    private ImageView voiceOrTextImage, documentImage;
    private LinearLayout pictureView, makePhotoView, documentView, sendMsgLayout, changeView;
    private AudioRecordButton voiceButton;
    private KPSwitchFSPanelLinearLayout panelRoot;//输入法面板

    /**
     * Callers use this so the extras carry the keys getIntentData reads ("mWorkInfo",
     * "mIsTeacher").
     */
    public static void start(Context context, WorkInfo mWorkInfo, boolean isTeacher) {
        Intent intent = new Intent(context, EditWorkActivity.class);
        intent.putExtra("mWorkInfo", mWorkInfo);
        intent.putExtra("mIsTeacher", isTeacher);
        context.startActivity(intent);
        StoreUtils.animateLeftIn(context);
    }

    public static EditWorkActivity getInstance() {
        return currentInstance;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);// must store the new intent unless getIntent() will return the old one
    }

    @Override
    protected int layoutView() {
        return R.layout.activity_edit_work;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The query result arrives in onContentLoaded, which replaces mList_Content and picks
        // the selected content.
        new QueryHomeWorkContentTask(currentInstance, this, workInfo).queryContent();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the intent extras read in getIntentData and written in start().
        outState.putSerializable("mWorkInfo", workInfo);
        outState.putBoolean("mIsTeacher", isTeacher);
        // photoFile is kept so the camera result in onActivityResult can still find the file if
        // the activity is recreated while the camera app runs.
        outState.putSerializable("photoFile", photoFile);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // selectedContentIndex is not saved, so a recreated instance shows entry 0 until
        // onContentLoaded picks an entry again.
        workInfo = (WorkInfo) savedInstanceState.getSerializable("mWorkInfo");
        isTeacher = savedInstanceState.getBoolean("mIsTeacher");
        photoFile = (File) savedInstanceState.getSerializable("photoFile");
        // Needs the restored workInfo to have entries, because the reply and new lists read entry
        // selectedContentIndex.
        refreshAllLists();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resets the playing animation and flags so no item still shows as playing after the
        // activity leaves the screen.
        stopVoicePlaying();
        // Lets the panel layout remember whether the keyboard was open when the activity paused.
        panelRoot.recordKeyboardStatus(getWindow());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, getInstance() returns null until another instance runs getIntentData.
        EditWorkActivity.currentInstance = null;
    }

    @Override
    public void getIntentData() {
        EditWorkActivity.currentInstance = this;
        workInfo = (WorkInfo) getIntent().getSerializableExtra("mWorkInfo");
        isTeacher = getIntent().getBooleanExtra("mIsTeacher", false);
        currentUserId = StoreUtils.getLoginUserId(EditWorkActivity.currentInstance);
        // Fills workInfo's question data before initUI and the lists read it.
        JsonParser.getInstance().parseWorkQuestion(EditWorkActivity.currentInstance, workInfo);
        // Makes sure the per-homework document folder exists; mkdirs also creates any missing
        // parent folders.
        File file = new File(PathUtils.getDocumentPath(EditWorkActivity.currentInstance, workInfo.mId));
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    @Override
    public void initUI() {

        panelRoot = (KPSwitchFSPanelLinearLayout) findViewById(R.id.panel_root);
        textEdit = (EditText) findViewById(R.id.text_edit);
        changeView = (LinearLayout) findViewById(R.id.change_view);
        voiceButton = (AudioRecordButton) findViewById(R.id.voice_btn);
        scrollView = (NestedScrollView) findViewById(R.id.scrollview_view);
        voiceOrTextImage = (ImageView) findViewById(R.id.voice_or_text_img);
        documentImage = (ImageView) findViewById(R.id.document_img);
        backView = (RelativeLayout) findViewById(R.id.back_view);
        sendButton = (TextView) findViewById(R.id.send_btn);
        operateView = (RelativeLayout) findViewById(R.id.operate_view);
        titleText = (TextView) findViewById(R.id.title_text);
        operateText = (TextView) findViewById(R.id.operate_text);
        operateText.setText(R.string.jm_send_str);
        titleText.setText(workInfo.mWorkTitle);
        pictureView = (LinearLayout) findViewById(R.id.picture_view);
        makePhotoView = (LinearLayout) findViewById(R.id.makephoto_view);
        documentView = (LinearLayout) findViewById(R.id.document_view);
        replyRecycler = (RecyclerView) findViewById(R.id.recycler_reply);
        questionRecycler = (RecyclerView) findViewById(R.id.recycler_question);
        nowRecycler = (RecyclerView) findViewById(R.id.recycler_now);
        sendMsgLayout = (LinearLayout) findViewById(R.id.sendMsgLayout);
        // For a locked homework whose progress equals 3 the input bar is hidden from the start;
        // refreshNowList leaves it alone in that state.
        if (workInfo.mIsLock == 1 && workInfo.mProgress == 3) {
            sendMsgLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void addEventListener() {

        operateView.setOnClickListener(EditWorkActivity.this);
        voiceOrTextImage.setOnClickListener(EditWorkActivity.this);
        sendButton.setOnClickListener(EditWorkActivity.this);
        backView.setOnClickListener(EditWorkActivity.this);
        pictureView.setOnClickListener(EditWorkActivity.this);
        changeView.setOnClickListener(EditWorkActivity.this);
        makePhotoView.setOnClickListener(EditWorkActivity.this);
        documentView.setOnClickListener(EditWorkActivity.this);
        textEdit.addTextChangedListener(EditWorkActivity.this);
        // Attaches the keyboard helper to the panel, so the panel layout can track keyboard height
        // and visibility.
        KeyboardUtil.attach(EditWorkActivity.this, panelRoot);
        // Ties the document icon to the panel: when isBecome is true the panel is shown and the
        // text box loses focus; otherwise the input switches between voice and text mode.
        KPSwitchConflictUtil.attach(panelRoot, documentImage, textEdit, new KPSwitchConflictUtil.SwitchClickListener() {

            @Override
            public void onClickSwitch(View view, boolean isBecome) {
                if (isBecome) {
                    textEdit.clearFocus();
                } else {
                    toggleVoiceText();
                }
            }
        });

        // Touching any list closes the panel and keyboard; returning false lets the list still
        // handle the touch for clicks and scrolling.
        replyRecycler.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    KPSwitchConflictUtil.hidePanelAndKeyboard(panelRoot);
                }
                return false;
            }
        });

        questionRecycler.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    KPSwitchConflictUtil.hidePanelAndKeyboard(panelRoot);
                }
                return false;
            }
        });

        nowRecycler.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    KPSwitchConflictUtil.hidePanelAndKeyboard(panelRoot);
                }
                return false;
            }
        });

        // Recording stays disabled until the permission callback runs, and only then is the finish
        // listener attached.
        voiceButton.setHasRecordPromission(false);
        recordPermissionHelper = new PermissionHelper(EditWorkActivity.this);
        recordPermissionHelper.requestPermissions2("请授予[录音]，[读写]权限，否则无法录音", new PermissionHelper.PermissionCallback() {

            @Override
            public void onPermissionsResult(String... permissions) {
                voiceButton.setHasRecordPromission(true);
                voiceButton.setAudioFinishRecorderListener((interval, mResouseLocalPath, mResousePostPath) -> {

                    WorkItemInfo mWorkItemInfo = new WorkItemInfo();
                    mWorkItemInfo.mIsOnLine = false;
                    mWorkItemInfo.mInfoType = WorkItemInfo.mType_Voice;
                    // The recorded length is cut to whole seconds with a minimum of 1; for example
                    // 0.4 s casts to 0 and is stored as 1, and 3.7 s is stored as 3.
                    mWorkItemInfo.mVoiceSecond = (int) interval > 0 ? (int) interval : 1;
                    mWorkItemInfo.mResousePrePath = mResouseLocalPath;
                    mWorkItemInfo.mIsTeacher = isTeacher;
                    // The playable path is the local folder plus the returned file name, and that
                    // file name alone becomes the item's md5 key used by the upload check.
                    mWorkItemInfo.mResousePath = mResouseLocalPath + mResousePostPath;
                    mWorkItemInfo.mMd5 = mResousePostPath;
                    EditWorkActivity.this.postWorkItem(mWorkItemInfo);
                });
            }
        }, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Sends the item through the handler so it is added on the UI thread, whichever thread or
     * callback produced it.
     */
    private void postWorkItem(WorkItemInfo mWorkItemInfo) {
        Bundle data = new Bundle();
        data.putSerializable("mWorkItemInfo", mWorkItemInfo);
        Message message = new Message();
        message.what = MSG_ADD_ITEM;
        message.setData(data);
        messageHandler.sendMessage(message);
    }

    /**
     * Throws if contentIndex is outside mList_Content, so callers need the entries loaded first.
     */
    private ArrayList<WorkItemInfo> getContentNowList(int contentIndex) {
        return workInfo.mList_Content.get(contentIndex).mList_Now;
    }

    private ArrayList<WorkItemInfo> getReplyList() {
        return workInfo.mList_Content.get(selectedContentIndex).mList_RePly;
    }

    /**
     * Builds new adapters for all three lists, used after loading, restoring or switching entries.
     */
    private void refreshAllLists() {
        initQuestionList();
        initReplyList();
        refreshNowList(true);
    }

    /**
     * The question list comes from workInfo itself, not from an entry, so it is the same whichever
     * entry is selected.
     */
    private void initQuestionList() {
        questionAdapter = new WorkItemAdapter(this, EditWorkActivity.this, EditWorkActivity.this, QUESTION_TYPE, workInfo.mList_Question);
        questionRecycler.setAdapter(questionAdapter);
        // Vertical scrolling is turned off so the list lays out inside the NestedScrollView and
        // the outer view does the scrolling.
        questionLayoutManager = new FullyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        questionRecycler.setLayoutManager(questionLayoutManager);
    }

    private void initReplyList() {
        replyAdapter = new WorkItemAdapter(this, EditWorkActivity.this, EditWorkActivity.this, REPLY_TYPE, getReplyList());
        replyRecycler.setAdapter(replyAdapter);
        replyLayoutManager = new FullyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        replyRecycler.setLayoutManager(replyLayoutManager);
    }

    /**
     * hasSendMessage true, or no adapter yet, rebuilds the adapter for the selected entry; false
     * with an adapter only redraws the current data.
     */
    private void refreshNowList(boolean hasSendMessage) {
        updateOperateVisibility();
        if (!hasSendMessage && nowAdapter != null) {// 更新View
            nowAdapter.notifyDataSetChanged();
        } else {
            // For the teacher, or a locked homework with progress 3, the input bar visibility is
            // left as it is.
            if (isTeacher || (workInfo.mIsLock == 1 && workInfo.mProgress == 3)) {// 老师端,查看作业内容
                // Nothing to do

            } else {
                // A student can add items only to the entry whose user id matches the logged-in
                // user; for other entries the input bar is hidden and the keyboard closed.
                if (workInfo.mList_Content.get(selectedContentIndex).mUserId.equals(currentUserId)) {
                    sendMsgLayout.setVisibility(View.VISIBLE);
                } else {
                    sendMsgLayout.setVisibility(View.GONE);
                    StoreUtils.hideSoftInputIfFocused(this);
                }
            }
            nowAdapter = new WorkItemAdapter(this, EditWorkActivity.this, EditWorkActivity.this, 4, getContentNowList(selectedContentIndex));
            nowRecycler.setAdapter(nowAdapter);
            nowLayoutManager = new FullyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            nowRecycler.setLayoutManager(nowLayoutManager);
        }
    }

    /**
     * Shows the send action as soon as any entry has a new item; this method only shows it and
     * never hides it again.
     */
    private void updateOperateVisibility() {
        for (int i = 0; i < workInfo.mList_Content.size(); i++) {
            if (workInfo.mList_Content.get(i).mList_Now.size() > 0) {
                operateView.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Drops a second tap that comes too soon after the first, so one tap does not start two
        // uploads or two pickers.
        if (StoreUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.change_view:
                openContentSelect();
                break;
            case R.id.back_view:
                showExitDialog(true);
                break;
            // The exit dialog's buttons are routed here because the dialog is built with this
            // activity as its click listener.
            case R.id.dialog_exit_sure_text:
                showExitDialog(false);
                onBackPressed();
                break;
            case R.id.dialog_exit_cancel_text:
                showExitDialog(false);
                break;
            case R.id.operate_view:
                startUpload();
                break;
            case R.id.makephoto_view:
                takePhoto();
                break;
            case R.id.picture_view:
                ImageCategoryActivity.start(EditWorkActivity.currentInstance, DiyInfo.Add_HomeWork_Edit);
                break;
            case R.id.document_view:
                Intent intent = new Intent("android.intent.action.GET_CONTENT");
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // Request code 1 marks a document pick in onActivityResult.
                startActivityForResult(intent, 1);
                break;
            case R.id.voice_or_text_img:
                toggleVoiceText();
                break;
            case R.id.send_btn:
                sendTextMessage();
                break;
            default:
                break;
        }
    }

    private HomeworkChangeStudentDialog contentSelectDialog;

    private void openContentSelect() {
        // Closes an open selector first so only one is on screen at a time.
        if (contentSelectDialog != null) {
            contentSelectDialog.dismissDialog();
        }
        contentSelectDialog = new HomeworkChangeStudentDialog(EditWorkActivity.currentInstance, this, workInfo.mList_Content, CONTENT_SELECT_REQUEST, selectedContentIndex);
    }

    private void startUpload() {
        StoreUtils.hideSoftInputIfFocused(EditWorkActivity.currentInstance);
        progressDialog = new UploadProgressDialog(EditWorkActivity.this);
        progressDialog.setOnCancelListener(this);
        // Starting at -1 lets the first increment in uploadNextContent land on entry 0.
        currentContentIndex = -1;
        isUploading = true;
        uploadNextContent();
    }

    /**
     * Moves to the next entry, skipping empty ones by recursion; after the last entry it goes on
     * to processDataAndUpload. With entries of 0, 2 and 0 items, only entry 1 uploads before
     * processing starts.
     */
    private void uploadNextContent() {
        currentContentIndex++;
        currentItemIndex = -1;
        if (currentContentIndex >= workInfo.mList_Content.size()) {
            processDataAndUpload();
        } else {
            currentItemCount = getContentNowList(currentContentIndex).size();
            if (currentItemCount > 0) {
                progressDialog.setProgressText("正在上传" + workInfo.mList_Content.get(currentContentIndex).mUserName + "的内容");
                // 第一页显示，若有数据，则设为当前时间
                if (getContentNowList(currentContentIndex).size() > 0) {
                    // The first item of each uploaded entry gets the current time as its add time.
                    getContentNowList(currentContentIndex).get(0).mAddTime = DateUtil
                            .currentDateTime();
                }
                uploadNextItem();
            } else {
                uploadNextContent();
            }
        }
    }

    /**
     * Moves one item forward and shows progress as a percentage of the entry; with 3 items the bar
     * shows 0, 33, 66 and then 100 when the index reaches 3 and the chain moves to the next entry.
     */
    private void uploadNextItem() {
        if (isUploading) {
            currentItemIndex++;
            progressDialog.setProgress(currentItemIndex * 100 / currentItemCount);
            if (currentItemIndex >= currentItemCount) {
                uploadNextContent();
            } else {
                // Only non-text items need a file check; text items are skipped at once. For
                // others the md5 check answers in onUploadResult, which leads back here through
                // updateMd5Path.
                if (getContentNowList(currentContentIndex).get(currentItemIndex).mInfoType != WorkItemInfo.mType_Text) {
                    new ImageMd5Task(EditWorkActivity.this, this, getContentNowList(currentContentIndex).get(currentItemIndex).mMd5).checkFileExist();
                } else {
                    uploadNextItem();
                }
            }
        }
    }

    private void processDataAndUpload() {
        // The progress dialog is closed even if the upload was cancelled; the save step runs only
        // while isUploading is still true.
        StoreUtils.dismissUploadDialog(progressDialog);
        if (isUploading) {
            //生成JSON
            currentContentIndex = 0;
            new AsyncTask<Void, Void, Integer>() {

                @Override
                protected Integer doInBackground(Void... params) {
                    // Records the first entry that has new items, or -1 if none do; saving starts
                    // from that entry.
                    int homeworkIndex = -1;
                    for (int j = 0; j < workInfo.mList_Content.size(); j++) {
                        if (workInfo.mList_Content.get(j).mList_Now.size() != 0) {
                            if (homeworkIndex == -1) {
                                homeworkIndex = j;
                            }
                            JSONArray mOnArray = new JSONArray();
                            try {
                                for (int k = 0; k < getContentNowList(j).size(); k++) {
                                    // Each item is turned into JSON together with its position k
                                    // in the list.
                                    mOnArray.put(StoreUtils.buildWorkItemJson(getContentNowList(j).get(k), k));
                                }
                                // Only non-empty entries get a fresh JSON string; onUpdated checks
                                // this string to skip entries with nothing to save.
                                workInfo.mList_Content.get(j).mString_Now = mOnArray.toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return homeworkIndex;
                }

                @Override
                protected void onPreExecute() {
                    // Built before the background work and closed in onUpdated when saving fails
                    // or the last entry is done.
                    loadingDialog = new WaitDialog(EditWorkActivity.currentInstance);
                    loadingDialog.setCancelable(false);
                    loadingDialog.setMessage("正在处理数据····");
                }

                @Override
                protected void onPostExecute(Integer homeworkIndex) {
                    // 上传数据
                    new UpdateHomeWorkContentTask(EditWorkActivity.currentInstance, EditWorkActivity.this, workInfo, homeworkIndex).updateContent();
                }

            }.execute();
        }
    }

    /**
     * Any open exit dialog is closed first; show true builds a new one and false only closes it.
     */
    private void showExitDialog(boolean show) {
        if (exitDialog != null) {
            exitDialog.dismissDialog();
        }
        if (show) {
            exitDialog = new HomeworkCancelEditDialog(EditWorkActivity.currentInstance, EditWorkActivity.this);
        }
    }

    /**
     * 发送文字内容
     */
    private void sendTextMessage() {
        // Empty text cannot be sent because afterTextChanged hides the send button, but text of
        // only spaces can.
        String content = textEdit.getText().toString();
        WorkItemInfo mWorkItemInfo = new WorkItemInfo();
        mWorkItemInfo.mInfoType = WorkItemInfo.mType_Text;
        mWorkItemInfo.mIsOnLine = false;
        mWorkItemInfo.mTextContent = content;
        mWorkItemInfo.mIsTeacher = isTeacher;
        // Clearing the box also runs afterTextChanged, which swaps the send button back to the
        // document icon.
        textEdit.setText("");
        postWorkItem(mWorkItemInfo);
    }

    /**
     * Builds a picture item whose md5 key is the image file name and whose display size is taken
     * from the ImageInfo.
     */
    public void addImageItem(ImageInfo mImageInfo) {
        WorkItemInfo mWorkItemInfo = new WorkItemInfo();
        mWorkItemInfo.mIsOnLine = false;
        mWorkItemInfo.mInfoType = WorkItemInfo.mType_Picture;
        mWorkItemInfo.mImageWidth = mImageInfo.mScreenWidth;
        mWorkItemInfo.mImageHeigh = mImageInfo.mScreenHigh;
        mWorkItemInfo.mMd5 = mImageInfo.mFileName;
        mWorkItemInfo.mResousePath = mImageInfo.mFilePath;
        mWorkItemInfo.mIsTeacher = isTeacher;
        postWorkItem(mWorkItemInfo);
    }

    public void takePhoto() {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file name is the current time to the second, so two photos taken within one second
        // get the same name.
        String timeStamp = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date());
        photoFile = new File(Environment.getExternalStorageDirectory(),
                timeStamp + ".jpg");
        // Before Android N a file Uri is passed directly; from N on a file Uri in an intent is
        // refused, so a MediaStore content Uri pointing to the same path is used instead.
        if (currentapiVersion < android.os.Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        } else {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, photoFile.getAbsolutePath());
            Uri uri = getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    contentValues);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        // Request code 2 marks a camera result in onActivityResult.
        startActivityForResult(intent, 2);
    }

    /**
     * Switches between typing and recording: hiding the text box also closes the panel and
     * keyboard, and showing it opens the keyboard on the box.
     */
    private void toggleVoiceText() {
        if (textEdit.getVisibility() == View.VISIBLE) {
            textEdit.clearFocus();
            KPSwitchConflictUtil.hidePanelAndKeyboard(panelRoot);
            textEdit.setVisibility(View.GONE);
            voiceButton.setVisibility(View.VISIBLE);
            voiceOrTextImage.setImageResource(R.mipmap.ic_chatting_text_btn);
        } else {
            textEdit.setVisibility(View.VISIBLE);
            voiceButton.setVisibility(View.GONE);
            voiceOrTextImage.setImageResource(R.mipmap.ic_chatting_voice_btn);
            KPSwitchConflictUtil.showKeyboard(panelRoot, textEdit);
            textEdit.requestFocus();
        }

    }

    /**
     * Back shows the exit dialog instead of closing; since super is not called, the default back
     * handling that would finish the activity is not run.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog(true);
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1://文档资料
                    new AsyncTask<Void, Void, WorkItemInfo>() {
                        @Override
                        protected WorkItemInfo doInBackground(Void... params) {
                            // Runs off the UI thread because it queries the content resolver and
                            // copies the picked file.
                            Uri uri = data.getData();

                            String[] proj = {MediaStore.Images.Media.DATA};

                            // 从媒体库查询所选文件的实际路径
                            Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                            int column_index = 0;
                            String actualPath = null;
                            // Document and file-manager pickers may give no cursor or no path
                            if (cursor != null && cursor.moveToFirst()) {
                                column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                                actualPath = column_index < 0 ? null : cursor.getString(column_index);
                            }
                            if (cursor != null) {
                                cursor.close();
                            }
                            if (actualPath == null) {
                                return null;
                            }
                            // The path read from the media column is used directly as the source
                            // file for the copy.
                            File orginFile = new File(actualPath);


                            WorkItemInfo mWorkItemInfo = new WorkItemInfo();
                            mWorkItemInfo.mInfoType = WorkItemInfo.mType_Document;
                            mWorkItemInfo.mDocumentName = StoreUtils.extractFileSegment(uri.getPath(), 0);

                            // The copy goes into the local document folder, and the name saveFile
                            // returns is used both as the md5 key and as the file name in the
                            // path.
                            mWorkItemInfo.mMd5 = BitmapFileSaver.getInstance().saveFile(orginFile, PathUtils.getLocalDocumentPath(EditWorkActivity.this), "");
                            mWorkItemInfo.mResousePath = PathUtils.getLocalDocumentPath(EditWorkActivity.this) + mWorkItemInfo.mMd5;
                            mWorkItemInfo.mDocumentSize = orginFile.length();
                            // Document items are marked as teacher items whatever the role of the
                            // user.
                            mWorkItemInfo.mIsTeacher = true;
                            mWorkItemInfo.mIsOnLine = false;
                            return mWorkItemInfo;
                        }

                        @Override
                        protected void onPostExecute(WorkItemInfo mWorkItemInfo) {
                            // A null result means no readable path was found, so a read-error
                            // toast is shown and nothing is added.
                            if (mWorkItemInfo == null) {
                                StoreUtils.showToast(EditWorkActivity.this, getString(R.string.activity_file_read_error));
                                return;
                            }
                            postWorkItem(mWorkItemInfo);
                        }
                    }.execute();
                    break;
                case 2:
                    ImageInfo mImageInfo = new ImageInfo();
                    // Uses the photoFile chosen in takePhoto, or the one restored from saved
                    // state; the image goes to the rotate screen before it is added.
                    mImageInfo.mFilePath = photoFile.getAbsolutePath();
                    ImageHomeWorkRotateImgActivity.start2(EditWorkActivity.currentInstance, mImageInfo);
                    break;
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isConsume = true;
        // A back release while the panel is visible only closes the panel and is consumed here, so
        // onKeyUp does not show the exit dialog for that press.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && panelRoot.getVisibility() != View.GONE) {
            KPSwitchConflictUtil.hidePanelAndKeyboard(panelRoot);
        } else {
            isConsume = super.dispatchKeyEvent(event);
        }
        return isConsume;
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // kpswitch 1.6.2 keeps no multi-window state, so nothing is passed on here.
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // An empty box shows the document icon; any text shows the send button in its place.
        if (s.toString().isEmpty()) {
            sendButton.setVisibility(View.GONE);
            documentImage.setVisibility(View.VISIBLE);
        } else {
            documentImage.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        }
    }

    private BottomDeleteDialog popupDialog;

    /**
     * Request 4 asks to delete item resultNum and opens a confirm dialog with request 3; request 3
     * is the confirmation and removes the item; CONTENT_SELECT_REQUEST switches the shown entry.
     */
    @Override
    public void twoIntFilter(int requestNum, int resultNum) {
        switch (requestNum) {
            case 3:
                getContentNowList(selectedContentIndex).remove(resultNum);
                // After a removal the new first item gets the current time, matching how the first
                // item is stamped when items are added or uploaded.
                if (getContentNowList(selectedContentIndex).size() > 0) {
                    getContentNowList(selectedContentIndex).get(0).mAddTime = DateUtil.currentDateTime();
                }
                refreshNowList(false);
                break;
            case 4:
                if (popupDialog != null) {
                    popupDialog.dismiss();
                }
                popupDialog = new BottomDeleteDialog(EditWorkActivity.currentInstance, this, 3, resultNum);
                popupDialog.show();
                break;
            case CONTENT_SELECT_REQUEST:
                selectedContentIndex = resultNum;
                // Refreshes through the handler so all lists are rebuilt for the new entry on the
                // UI thread.
                messageHandler.sendEmptyMessage(MSG_REFRESH);
                break;
        }
    }

    /**
     * Stores the server path for an item of the entry being uploaded, then carries the chain on to
     * the next item.
     */
    private void updateMd5Path(int itemIndex, String resouseMd5Path) {
        getContentNowList(currentContentIndex).get(itemIndex).mResouseMd5Path = resouseMd5Path;
        uploadNextItem();
    }

    @Override
    public void oneIntOneString(int requestNum, String resultStr) {
        switch (requestNum) {
            case UPLOAD_REQUEST:
                updateMd5Path(currentItemIndex, resultStr);
                break;
        }
    }

    @Override
    public void onUploadResult(int successed, String resultStr) {// 上传结果回调
        // A result of 0 leads to a resource upload of the item's local file under its md5; any
        // other result passes resultStr on as the item's path.
        if (successed == 0) {
            //上传Resource
            new ResourceUploadTask(EditWorkActivity.this, null, this, new File(getContentNowList(currentContentIndex).get(currentItemIndex).mResousePath), getContentNowList(currentContentIndex).get(currentItemIndex).mMd5, UPLOAD_REQUEST).upload();
        } else {
            updateMd5Path(currentItemIndex, resultStr);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Stops the chain at its next step; a task already running still reports back, but
        // uploadNextItem then does nothing.
        isUploading = false;
    }

    @Override
    public void onUpdated(boolean success, int order, String errmsg) {
        // A failure closes the wait dialog and shows the message; the entries after it are not
        // saved.
        if (!success) {
            StoreUtils.dismissWaitDialog(loadingDialog);
            StoreUtils.showToast(EditWorkActivity.currentInstance, errmsg);
        } else if (order >= workInfo.mList_Content.size() - 1) {// 全部上传完成
            StoreUtils.dismissWaitDialog(loadingDialog);
            CreateWorkResultActivity.start(EditWorkActivity.currentInstance, true, isTeacher == true ? 2 : 4, workInfo);
        } else {
            int mOrder = order + 1;
            // Entries with an empty JSON string are skipped by calling this method again; with 3
            // entries and order 0, an empty entry 1 leads straight to saving entry 2.
            if (workInfo.mList_Content.get(mOrder).mString_Now.isEmpty()) {
                this.onUpdated(true, mOrder, "");
            } else {
                // 上传下一个
                new UpdateHomeWorkContentTask(EditWorkActivity.currentInstance, this, workInfo, mOrder).updateContent();
            }
        }
    }

    private AnimationDrawable playingAnimation;
    private int playingContentIndex;
    /**
     * -1 means nothing is playing, so the first tap on any item at a real position cannot match
     * the same-item check.
     */
    private int playingItemIndex = -1;
    private WorkItemInfo playingItem = new WorkItemInfo();

    /**
     * Returns false when a tap on the playing item stops it, and true when playback starts; the
     * previous item's animation is always reset first.
     */
    @Override
    public boolean onVoicePlay(int contentIndex, int itemIndex, WorkItemInfo mWorkItemInfo, AnimationDrawable animationDrawable) {
        if (playingAnimation != null) {
            playingAnimation.stop();
            playingAnimation.selectDrawable(0);
        }
        playingItem = mWorkItemInfo;
        // Marks the item as played even when this tap turns playback off.
        playingItem.mVoiceIsPlayed = true;// 已经播放
        playingAnimation = animationDrawable;
        playingAnimation.start();
        // A tap on the item that is playing stops it; a tap on the same item after it has stopped
        // starts it again.
        if (playingContentIndex == contentIndex && playingItemIndex == itemIndex) {
            if (playingItem.mVoiceIsPlaying) {
                playingItem.mVoiceIsPlaying = false;
                AudioPlayer.release();
                playingAnimation.stop();
                playingAnimation.selectDrawable(0);
                return false;
            }
            playingItem.mVoiceIsPlaying = true;
            // 继续播放
        }
        playingItemIndex = itemIndex;
        playingContentIndex = contentIndex;
        playingItem.mVoiceIsPlaying = true;
        // Releases any earlier player so only one voice clip plays at a time.
        AudioPlayer.release();
        AudioPlayer.play(mWorkItemInfo.mResousePath, new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                stopVoicePlaying();
            }
        });
        return true;
    }

    /**
     * Resets the animation to its first frame and sets playingItemIndex to -1, so the next tap on
     * the same item starts playback again instead of stopping it.
     */
    private void stopVoicePlaying() {// 停止播放语音，并恢复图像
        if (playingAnimation != null) {
            playingAnimation.selectDrawable(0);
            playingAnimation.stop();
            playingItemIndex = -1;
            playingItem.mVoiceIsPlaying = false;
        }
    }

    @Override
    public void onBackPressed() {
        KPSwitchConflictUtil.hidePanelAndKeyboard(panelRoot);
        // Closes the panel and keyboard before finishing, so neither stays on screen during the
        // exit transition.
        StoreUtils.finishWithRightTransition(this);
    }

    @Override
    public void onContentLoaded(ArrayList<WorkContentInfo> mList_Content) {
        workInfo.mList_Content = mList_Content;
        if (!isTeacher) {// 学生端
            for (int i = 0; i < workInfo.mList_Content.size(); i++) {
                // A student sees the entry with their own user id; if none matches,
                // selectedContentIndex keeps its earlier value.
                if (workInfo.mList_Content.get(i).mUserId.equals(currentUserId)) {
                    selectedContentIndex = i;
                    break;
                }
            }
        } else {// 老师端
            selectedContentIndex = 0;
        }
        refreshAllLists();
    }
}
