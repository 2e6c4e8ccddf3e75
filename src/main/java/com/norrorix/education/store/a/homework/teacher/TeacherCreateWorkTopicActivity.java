/*
 * Lets a teacher build a homework as an ordered list of text, voice, picture and document items,
 * then send it either as a new work or as an update to an existing one. Items come from the text
 * editor, the record button, the image picker, the camera and the document picker. Each one is
 * wrapped in a message by postWorkItem and appended on the main thread by mHandler, which also
 * refreshes the RecyclerView adapter that shares mWorkInfo.mList_Question. Sending walks that list
 * one item at a time through uploadNext, skipping text and already-online items and waiting on
 * upload callbacks for the rest. It then turns the list into JSON and submits it. The work, the
 * create flag and the camera file are carried across recreation through the saved instance state.
 */
package com.norrorix.education.store.a.homework.teacher;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dreamtobe.kpswitch.widget.KPSwitchFSPanelLinearLayout;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.module.homework.voice.manager.AudioRecordButton;
import com.norrorix.education.store.module.homework.voice.manager.AudioPlayer;
import com.norrorix.education.store.module.homework.voice.manager.PermissionHelper;
import com.norrorix.education.store.a.img.ImageCategoryActivity;
import com.norrorix.education.store.a.img.ImageHomeWorkRotateImgActivity;
import com.norrorix.education.store.adapter.homework.choose.TopicWorkAdapter;
import com.norrorix.education.store.bean.DiyInfo;
import com.norrorix.education.store.bean.ImageInfo;
import com.norrorix.education.store.bean.WorkInfo;
import com.norrorix.education.store.bean.WorkItemInfo;
import com.norrorix.education.store.dialog.WaitDialog;
import com.norrorix.education.store.dialog.homework.HomeworkCancelEditDialog;
import com.norrorix.education.store.dialog.upload.UploadProgressDialog;
import com.norrorix.education.store.thread.homework.AddHomeWorkTask;
import com.norrorix.education.store.thread.homework.UpdateHomeWorkTask;
import com.norrorix.education.store.thread.upload2.ImageMd5Task;
import com.norrorix.education.store.thread.upload2.ResourceUploadTask;
import com.norrorix.education.store.utils.DateUtil;
import com.norrorix.education.store.utils.PathUtils;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.file.BitmapFileSaver;
import com.norrorix.education.store.utils.filter.BoolResultCallback;
import com.norrorix.education.store.utils.filter.CatalogCallback;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.filter.HomeWorkUpdateCallback;
import com.norrorix.education.store.utils.filter.ImageSelectListener;
import com.norrorix.education.store.utils.filter.OnTwoIntListener;
import com.norrorix.education.store.utils.parser.JsonParser;
import com.norrorix.education.store.view.popup.BottomDeleteDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;

/**
 * Acts as the callback for every helper it starts (dialogs, adapter, upload and homework tasks,
 * the text field), so most results re-enter through the overridden interface methods below rather
 * than through return values.
 */
public class TeacherCreateWorkTopicActivity extends BaseActivity implements DialogInterface.OnCancelListener, TextWatcher, View.OnClickListener, FilterListener, HomeWorkUpdateCallback, OnTwoIntListener, ImageSelectListener, BoolResultCallback, CatalogCallback {
    /**
     * Built once, when the class is loaded, from a class simple name plus the current time in
     * milliseconds.
     */
    public static final String sTag = TeacherWorkManagerActivity.class.getSimpleName() + System.currentTimeMillis();

    // 发送作业数据
    private WorkInfo mWorkInfo = new WorkInfo();
    /**
     * True sends the finished work through AddHomeWorkTask; false sends it through
     * UpdateHomeWorkTask.
     */
    private boolean mIsCreate;
    /**
     * Position in mList_Question of the item being uploaded; startUpload sets it to -1 so that the
     * first uploadNext call moves it to 0.
     */
    private int mUploadIndex;
    /**
     * List size captured when the upload starts; used only to work out the progress percentage.
     */
    private int mUploadTotal;
    private UploadProgressDialog mUploadDialog;
    private WaitDialog mProcessDialog;
    // 播放动画
    private AnimationDrawable mVoiceAnimation;
    // 播放声音定位
    private int mPlayingGroup;
    // 基本控件
    private RelativeLayout mBackView;
    private RelativeLayout mOperateView;
    // 顶部
    private TextView mTitleText;
    private TextView mOperateText;
    // 底部
    private AudioRecordButton mVoiceButton;
    // 发送按键
    private TextView mSendButton;
    private EditText mTextEditor;
    private ImageView mVoiceOrTextImage;
    private ImageView mDocumentImage;
    private LinearLayout mPictureView;
    private LinearLayout mMakePhotoView;
    private LinearLayout mDocumentView;
    // 基本对象
    private KPSwitchFSPanelLinearLayout mPanelRoot;
    // 适配器
    private TopicWorkAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    // 删除提示对话框
    private BottomDeleteDialog mQuestionPopup;
    // 退出编辑对话框
    private HomeworkCancelEditDialog mExitDialog;
    // 录音权限
    private PermissionHelper mPermissionHelper;
    // 拍照文件
    private File mCameraFile;
    /**
     * Set in getIntentData and cleared in onDestroy; many calls below pass it as the Context or
     * owner instead of this.
     */
    public static TeacherCreateWorkTopicActivity sInstance;

    /**
     * 返回当前实例
     */
    public static TeacherCreateWorkTopicActivity getInstance() {
        return sInstance;
    }

    /**
     * Message codes for mHandler; postWorkItem sends MSG_REQUEST_TYPE_C, the one code
     * handleMessage acts on.
     */
    private final int MSG_ADD_ITEM = 1;
    private final int MSG_REQUEST_TYPE_B = 2;
    private final int MSG_REQUEST_TYPE_C = 3;
    private final int MSG_REQUEST_TYPE_D = 4;
    /**
     * Created on the thread that builds the activity, so every queued item is appended to the list
     * on the main thread, one at a time.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REQUEST_TYPE_C: {
                    Bundle b = msg.getData();
                    WorkItemInfo model = (WorkItemInfo) b.getSerializable("mWorkItemInfo");
                    // 设置发布时间
                    if (mWorkInfo.mList_Question.size() == 0) {
                        // Only the first item in the list carries the time, so the stamp is set
                        // when the list goes from empty to one item.
                        model.mAddTime = DateUtil.currentDateTime();
                    }
                    mWorkInfo.mList_Question.add(model);
                    refreshList();
                    // Scrolls to the new last position so the item just added is visible.
                    mRecyclerView.scrollToPosition(mWorkInfo.mList_Question.size() - 1);
                }
                break;
            }
        }
    };

    private final int MSG_NONE = 0;

    /**
     * @param context
     * @param workInfo 作业答案对象
     * @param mIsCreate 是否创建直接发送作业
     */
    public static void start(Context context, WorkInfo workInfo, boolean mIsCreate) {
        // The extra keys must match those read in getIntentData and written in onSaveInstanceState.
        Intent intent = new Intent(context, TeacherCreateWorkTopicActivity.class);
        intent.putExtra("mWorkInfo", workInfo);
        intent.putExtra("mIsCreate", mIsCreate);
        context.startActivity(intent);
        // Plays the slide-in transition after the launch request.
        StoreUtils.animateLeftIn(context);
    }

    @Override
    protected int layoutView() {
        return R.layout.activity_homework_teacher_create_topic;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // refreshList reads mWorkInfo and the views found in initUI, so both must already be set
        // when it runs here.
        refreshList();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mWorkInfo", mWorkInfo);
        outState.putBoolean("mIsCreate", mIsCreate);
        outState.putSerializable("mCameraFile", mCameraFile);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mWorkInfo = (WorkInfo) savedInstanceState.getSerializable("mWorkInfo");
        // Missing values default to creating a new work, as in getIntentData.
        mIsCreate = savedInstanceState.getBoolean("mIsCreate", true);
        mCameraFile = (File) savedInstanceState.getSerializable("mCameraFile");
        // The adapter built in onCreate holds the intent's list, so a new one is built for the
        // restored list.
        mAdapter = null;
        refreshList();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resets the voice animation and the playing flags so no item is left showing as playing
        // while the screen is in the background.
        stopVoicePlayback();
        // Records the keyboard state from the window, as the full-screen panel layout requires on
        // pause.
        mPanelRoot.recordKeyboardStatus(getWindow());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so that getInstance does not hand out a destroyed activity.
        sInstance = null;
    }

    @Override
    public void getIntentData() {
        sInstance = this;
        mWorkInfo = (WorkInfo) getIntent().getSerializableExtra("mWorkInfo");
        // The create flag defaults to true when the extra is missing.
        mIsCreate = getIntent().getBooleanExtra("mIsCreate", true);
        // 解析作业列表
        JsonParser.getInstance().parseWorkItems(sInstance, mWorkInfo.mWork_Question, mWorkInfo.mList_Question, mWorkInfo.mPathPre, mWorkInfo.mId);
    }

    @Override
    public void initUI() {
        // 基本对象
        mPanelRoot = (KPSwitchFSPanelLinearLayout) findViewById(R.id.panel_root);
        mTextEditor = (EditText) findViewById(R.id.text_edit);
        mVoiceButton = (AudioRecordButton) findViewById(R.id.voice_btn);
        mVoiceOrTextImage = (ImageView) findViewById(R.id.voice_or_text_img);
        mDocumentImage = (ImageView) findViewById(R.id.document_img);
        mBackView = (RelativeLayout) findViewById(R.id.back_view);
        mSendButton = (TextView) findViewById(R.id.send_btn);
        mOperateView = (RelativeLayout) findViewById(R.id.operate_view);
        mTitleText = (TextView) findViewById(R.id.title_text);
        mOperateText = (TextView) findViewById(R.id.operate_text);
        // 设置标题
        mOperateView.setVisibility(View.VISIBLE);
        mOperateText.setText(R.string.jm_send_str);
        // The title comes straight from the passed work, so getIntentData must have set mWorkInfo
        // first.
        mTitleText.setText(mWorkInfo.mWorkTitle);

        mPictureView = (LinearLayout) findViewById(R.id.picture_view);
        mMakePhotoView = (LinearLayout) findViewById(R.id.makephoto_view);
        mDocumentView = (LinearLayout) findViewById(R.id.document_view);

        // 作业列表
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void addEventListener() {
        // Every clickable view shares this activity as its listener; onClick tells them apart by
        // view id.
        mOperateView.setOnClickListener(this);
        mVoiceOrTextImage.setOnClickListener(this);
        mSendButton.setOnClickListener(this);
        mBackView.setOnClickListener(this);
        mPictureView.setOnClickListener(this);
        mMakePhotoView.setOnClickListener(this);
        mDocumentView.setOnClickListener(this);
        mTextEditor.addTextChangedListener(this);
        // Attaches the keyboard-height tracking the panel needs, then links the document icon and
        // the editor to the panel.
        cn.dreamtobe.kpswitch.util.KeyboardUtil.attach(this, mPanelRoot);
        cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil.attach(mPanelRoot, mDocumentImage, mTextEditor, new cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil.SwitchClickListener() {
            @Override
            public void onClickSwitch(View view, boolean isFocus) {
                // When the library reports true, the editor only loses focus; otherwise input
                // switches between voice and text.
                if (isFocus) {
                    mTextEditor.clearFocus();
                } else {
                    toggleVoiceText();
                }
            }
        });
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A touch on the list closes both the panel and the keyboard.
                    cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil.hidePanelAndKeyboard(mPanelRoot);
                }
                // Returning false leaves the event to the RecyclerView, so scrolling and item
                // clicks still work.
                return false;
            }
        });
        // 没有权限，申请权限，有权限进行业务操作
        mVoiceButton.setHasRecordPromission(false);
        // Recording stays disabled until the callback below fires, and the finish listener is only
        // registered there, so no voice item can be made without the two permissions.
        mPermissionHelper = new PermissionHelper(this);
        mPermissionHelper.requestPermissions2("请授予[录音]，[读写]权限，否则无法录音", new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsResult(String... permission) {
                mVoiceButton.setHasRecordPromission(true);
                // 录音完成
                mVoiceButton.setAudioFinishRecorderListener(new AudioRecordButton.OnRecordFinishListener() {
                    @Override
                    public void onRecordFinished(float second, String audioPrePath, String voiceNameMd5) {
                        WorkItemInfo workItemInfo = new WorkItemInfo();
                        workItemInfo.mIsOnLine = false;
                        workItemInfo.mInfoType = WorkItemInfo.mType_Voice;
                        // Durations under one second are rounded up to 1 and others are truncated:
                        // 0.4 s gives 1, 3.7 s gives 3.
                        workItemInfo.mVoiceSecond = (int) second <= 0 ? 1 : (int) second;
                        // The full local path is the record directory followed by the md5 name,
                        // and the same md5 is kept in mMd5 for the upload check.
                        workItemInfo.mResousePath = audioPrePath + voiceNameMd5;
                        workItemInfo.mResousePrePath = audioPrePath;
                        workItemInfo.mIsTeacher = true;
                        workItemInfo.mMd5 = voiceNameMd5;
                        postWorkItem(workItemInfo);
                    }
                });
            }
        }, android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 把上传资源放入消息队列
     */
    private void postWorkItem(WorkItemInfo workItemInfo) {
        // Every new item, from any source, goes through here so that the list is changed only by
        // handleMessage.
        Bundle b = new Bundle();
        b.putSerializable("mWorkItemInfo", workItemInfo);
        Message msg = new Message();
        msg.what = MSG_REQUEST_TYPE_C;
        msg.setData(b);
        mHandler.sendMessage(msg);
    }

    /**
     * 数据变动，刷新列表
     */
    private void refreshList() {
        // The send control appears only while the list holds at least one item, which keeps
        // uploadNext from dividing by a zero total.
        if (mWorkInfo.mList_Question.size() > 0) {
            mOperateView.setVisibility(View.VISIBLE);
        } else {
            mOperateView.setVisibility(View.GONE);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            // The adapter is built once per list instance and keeps it. 998 is the event type it
            // reports back through twoIntFilter to ask for a delete.
            mAdapter = new TopicWorkAdapter(this, this, this, 998, mWorkInfo.mList_Question);
            mRecyclerView.setAdapter(mAdapter);
            mLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(mLayoutManager);
        }
    }

    @Override
    public void onClick(View v) {
        // Drops a tap that follows another too quickly, so one double tap cannot start two uploads
        // or two pickers.
        if (StoreUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            // HomeworkCancelEditDialog is built with this activity as a listener; clicks on its
            // buttons with these ids land here, and confirming closes the dialog and then finishes
            // the screen.
            case R.id.dialog_exit_sure_text:
                // 退出编辑
                showExitDialog(false);
                onBackPressed();
                break;
            case R.id.dialog_exit_cancel_text:
                showExitDialog(false);
                break;
            // The operate view is the title-bar send button set up in initUI.
            case R.id.operate_view:
                startUpload();
                break;
            case R.id.makephoto_view:
                takePhoto();
                break;
            case R.id.picture_view:
                // Opens the image picker tagged for this screen; a chosen image reaches the list
                // through addImageItem.
                ImageCategoryActivity.start(sInstance, DiyInfo.Add_HomeWork_Create_Topic);
                break;
            case R.id.document_view: {
                // Any openable file type may be picked; request code 1 routes the result to
                // addDocumentItem.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, 1);
            }
            break;
            case R.id.voice_or_text_img:
                toggleVoiceText();
                break;
            case R.id.send_btn:
                sendText();
                break;
        }
    }

    /************************** 上传作业 *******************************/

    /**
     * 开始上传作业
     */
    private void startUpload() {
        // Hides the keyboard so that it does not sit over the progress dialog.
        StoreUtils.hideSoftInputIfFocused(sInstance);
        mUploadIndex = -1;
        // This flag lets the chain continue; onCancel clears it when the progress dialog is
        // cancelled.
        mIsUploading = true;
        // The first item gets the current time as the assignment time at the moment of sending,
        // replacing any earlier stamp.
        if (mWorkInfo.mList_Question.size() > 0) {
            // 设置作业的布置时间
            mWorkInfo.mList_Question.get(0).mAddTime = DateUtil.currentDateTime();
        }
        mUploadTotal = mWorkInfo.mList_Question.size();
        // 显示等待信息
        mUploadDialog = new UploadProgressDialog(this);
        mUploadDialog.setOnCancelListener(this);
        mUploadDialog.setProgressTextRes(R.string.jm_upload_album_str);
        // Starts the chain; each later step is triggered from a callback, not from a loop.
        uploadNext();
    }

    /**
     * 上传作业资源
     */
    private boolean mIsUploading;

    /**
     * Advances one item per call. Text items and items already online recurse straight to the next
     * index. Any other item starts an asynchronous md5 check and returns; onUploadResult and
     * oneIntOneString store the remote path and call back in here. When the index passes the last
     * item, the work is built and submitted.
     */
    private void uploadNext() {
        if (mIsUploading) {
            mUploadIndex += 1;
            // Percentage from the zero-based index: with 4 items it shows 0, 25, 50 and 75, then
            // 100 when the index reaches 4 and the work is submitted.
            mUploadDialog.setProgress(mUploadIndex * 100 / mUploadTotal);
            if (mUploadIndex >= mWorkInfo.mList_Question.size()) {
                buildAndSubmitWork();
            } else if (mWorkInfo.mList_Question.get(mUploadIndex).mInfoType == WorkItemInfo.mType_Text || mWorkInfo.mList_Question.get(mUploadIndex).mIsOnLine) {
                uploadNext();
            } else {
                // This activity is passed as both callbacks; the chain waits here until one of
                // them calls uploadNext.
                new ImageMd5Task(this, this, mWorkInfo.mList_Question.get(mUploadIndex).mMd5).checkFileExist();
            }
        }
    }

    /**
     * 关闭上传进度条，生成作业数据并提交
     */
    private void buildAndSubmitWork() {
        // The progress dialog is closed even after a cancel; only the build and submit below
        // depend on the flag.
        StoreUtils.dismissUploadDialog(mUploadDialog);
        if (mIsUploading) {
            // Runs the JSON build off the main thread behind a wait dialog that cannot be
            // cancelled, then submits on the main thread.
            new AsyncTask<Void, Integer, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        JSONArray workBuild = new JSONArray();
                        int size = mWorkInfo.mList_Question.size();
                        for (int i = 0; i < size; i++) {
                            WorkItemInfo workItem = mWorkInfo.mList_Question.get(i);
                            // 构造作业内容
                            workBuild.put(StoreUtils.buildWorkItemJson(workItem, i));
                        }
                        // Replaces the stored question JSON with the rebuilt list.
                        mWorkInfo.mWork_Question = workBuild.toString();
                    } catch (Exception e) {
                        // On an error the stack trace is printed, mWork_Question keeps its
                        // previous value, and the submit in onPostExecute still runs.
                        ThrowableExtension.printStackTrace(e);
                    }
                    return null;
                }

                @Override
                protected void onPreExecute() {
                    mProcessDialog = new WaitDialog(sInstance);
                    mProcessDialog.setCancelable(false);
                    mProcessDialog.setMessage("正在处理数据····");
                }

                @Override
                protected void onPostExecute(Void result) {
                    StoreUtils.dismissWaitDialog(mProcessDialog);
                    // A new work goes to AddHomeWorkTask with its class id; otherwise the rebuilt
                    // JSON is sent through UpdateHomeWorkTask.
                    if (mIsCreate) {
                        new AddHomeWorkTask(sInstance, TeacherCreateWorkTopicActivity.this, mWorkInfo, mWorkInfo.mClassId).addHomeWork();
                    } else {
                        new UpdateHomeWorkTask(sInstance, TeacherCreateWorkTopicActivity.this, mWorkInfo, "", mWorkInfo.mWork_Question, 4, 0).updateHomeWork();
                    }
                }
            }.execute();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Stops the chain: a pending uploadNext does nothing, and buildAndSubmitWork skips the
        // build and submit.
        mIsUploading = false;
    }

    private void sendText() {
        // Sent as typed, including text that is only whitespace, because the send button shows for
        // any non-empty text.
        String textContent = mTextEditor.getText().toString();
        WorkItemInfo workItemInfo = new WorkItemInfo();
        workItemInfo.mInfoType = WorkItemInfo.mType_Text;
        workItemInfo.mIsOnLine = false;
        workItemInfo.mTextContent = textContent;
        workItemInfo.mIsTeacher = true;
        // Clearing the editor fires afterTextChanged, which hides the send button and brings back
        // the document icon.
        mTextEditor.setText("");
        postWorkItem(workItemInfo);
    }

    /**
     * 更新答案 - 添加图片答案
     */
    public void addImageItem(ImageInfo imageInfo) {
        // Builds a local picture item from the picked image: size from the screen width and height
        // fields, mMd5 from the file name, local path from mMd5Path. It is then queued like every
        // other item.
        WorkItemInfo workItem = new WorkItemInfo();
        workItem.mIsOnLine = false;
        workItem.mInfoType = WorkItemInfo.mType_Picture;
        workItem.mImageWidth = imageInfo.mScreenWidth;
        workItem.mImageHeigh = imageInfo.mScreenHigh;
        workItem.mMd5 = imageInfo.mFileName;
        workItem.mResousePath = imageInfo.mMd5Path;
        workItem.mIsTeacher = true;
        postWorkItem(workItem);
    }

    /**
     * 拍照
     */
    public void takePhoto() {
        // The photo file is named from the current time to the second and placed in the external
        // storage root.
        int currentapiVersion = Build.VERSION.SDK_INT;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        String filename = timeStampFormat.format(new Date());
        mCameraFile = new File(Environment.getExternalStorageDirectory(), filename + ".jpg");
        // Below API 24 a file Uri is handed to the camera. From 24 on, the path is inserted into
        // MediaStore and the content Uri it returns is used instead.
        if (currentapiVersion < Build.VERSION_CODES.N) {
            // 从文件中创建uri
            Uri uri = Uri.fromFile(mCameraFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            // 7.0 及以上通过 MediaStore 插入获取 uri
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, mCameraFile.getAbsolutePath());
            Uri uri = getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        // Request code 2 sends the result to the rotate screen; mCameraFile is saved in
        // onSaveInstanceState so the path is still known after recreation.
        startActivityForResult(intent, 2);
    }

    /**
     * 切换语音/文字输入
     */
    private void toggleVoiceText() {
        // Visibility of the editor decides the current mode: visible means text mode, so the
        // switch goes to voice, and the other way round.
        if (mTextEditor.getVisibility() == View.VISIBLE) {
            mTextEditor.clearFocus();
            cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil.hidePanelAndKeyboard(mPanelRoot);
            mTextEditor.setVisibility(View.GONE);
            mVoiceButton.setVisibility(View.VISIBLE);
            mVoiceOrTextImage.setImageResource(R.mipmap.ic_chatting_text_btn);
        } else {
            mTextEditor.setVisibility(View.VISIBLE);
            mVoiceButton.setVisibility(View.GONE);
            mVoiceOrTextImage.setImageResource(R.mipmap.ic_chatting_voice_btn);
            // Shows the keyboard before asking for focus so that the panel library sees the editor
            // as active.
            cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil.showKeyboard(mPanelRoot, mTextEditor);
            mTextEditor.requestFocus();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored; only RESULT_OK is handled, with 1 for a document
        // and 2 for a camera photo.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    addDocumentItem(data);
                    break;
                case 2:
                    // The photo goes to the rotate screen first rather than straight into the
                    // list.
                    ImageInfo mImageInfo = new ImageInfo();
                    mImageInfo.mFilePath = mCameraFile.getAbsolutePath();
                    ImageHomeWorkRotateImgActivity.start2(sInstance, mImageInfo);
                    break;
            }
        }
    }

    private void addDocumentItem(final Intent data) {
        // Resolves the picked Uri to a file path, copies the file into the local document folder
        // and builds a document item, all in the background. A null result makes onPostExecute
        // show a read-error toast instead of adding anything.
        new AsyncTask<Void, Integer, WorkItemInfo>() {
            @Override
            protected WorkItemInfo doInBackground(Void... params) {
                Uri uri = data.getData();
                String[] proj = {MediaStore.Images.Media.DATA};
                // Asks for the media DATA column, which holds a file path when the provider has
                // one.
                Cursor cursor = TeacherCreateWorkTopicActivity.this.getContentResolver().query(uri, proj, null, null, null);
                String originPath = null;
                // Document and file-manager pickers may give no cursor or no path
                if (cursor != null && cursor.moveToFirst()) {
                    int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // A negative column index means the provider does not expose DATA, and that is
                    // treated the same as having no path.
                    originPath = column < 0 ? null : cursor.getString(column);
                }
                if (cursor != null) {
                    cursor.close();
                }
                if (originPath == null) {
                    return null;
                }
                File fromFile = new File(originPath);
                WorkItemInfo workItemInfo = new WorkItemInfo();
                workItemInfo.mInfoType = WorkItemInfo.mType_Document;
                // The shown name is taken from the Uri path, not from the resolved file.
                workItemInfo.mDocumentName = StoreUtils.extractFileSegment(uri.getPath(), 0);
                // The value returned by saveFile serves as both mMd5 and the file name under the
                // document folder.
                workItemInfo.mMd5 = BitmapFileSaver.getInstance().saveFile(fromFile, PathUtils.getLocalDocumentPath(TeacherCreateWorkTopicActivity.this), "");
                workItemInfo.mResousePath = PathUtils.getLocalDocumentPath(TeacherCreateWorkTopicActivity.this) + workItemInfo.mMd5;
                // The size is that of the original picked file.
                workItemInfo.mDocumentSize = fromFile.length();
                workItemInfo.mIsTeacher = true;
                workItemInfo.mIsOnLine = false;
                return workItemInfo;
            }

            @Override
            protected void onPostExecute(WorkItemInfo result) {
                if (result == null) {
                    StoreUtils.showToast(TeacherCreateWorkTopicActivity.this, getString(R.string.activity_file_read_error));
                    return;
                }
                postWorkItem(result);
            }
        }.execute();
    }

    /**
     * Any open exit dialog is closed first, so at most one exists; passing false only closes it.
     */
    private void showExitDialog(boolean show) {
        if (mExitDialog != null) {
            mExitDialog.dismissDialog();
        }
        if (show) {
            mExitDialog = new HomeworkCancelEditDialog(sInstance, this);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back always opens the exit confirmation and never finishes the screen directly;
        // dispatchKeyEvent has already used back to close the panel while it was open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog(true);
            return false;
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the panel or keyboard is showing, back only closes it, and consuming the event
        // keeps onKeyUp from opening the exit dialog.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK && mPanelRoot.getVisibility() != View.GONE) {
            cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil.hidePanelAndKeyboard(mPanelRoot);
            return true;
        }
        return super.dispatchKeyEvent(event);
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
    public void afterTextChanged(Editable editable) {
        // An empty editor shows the document icon; any text swaps it for the send button.
        if (editable.toString().isEmpty()) {
            mSendButton.setVisibility(View.GONE);
            mDocumentImage.setVisibility(View.VISIBLE);
        } else {
            mSendButton.setVisibility(View.VISIBLE);
            mDocumentImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void twoIntFilter(int eventType, int value) {
        switch (eventType) {
            case 1000:
                // value is an int position, so the item is removed by index. Removing position 0
                // makes the former second item first, and the line below gives it the current
                // time.
                mWorkInfo.mList_Question.remove(value);
                // 删除后重置第一条作业的布置时间
                if (mWorkInfo.mList_Question.size() > 0) {
                    mWorkInfo.mList_Question.get(0).mAddTime = DateUtil.currentDateTime();
                }
                refreshList();
                break;
            // The adapter reports 998 with a position; a bottom dialog is built with 1000 and that
            // position to confirm, and any earlier one is closed first.
            case 998:
                if (mQuestionPopup != null) {
                    mQuestionPopup.dismiss();
                }
                mQuestionPopup = new BottomDeleteDialog(sInstance, this, 1000, value);
                mQuestionPopup.show();
                break;
        }
    }

    /**
     * Returns true when playback starts and false when a tap stops the item already playing. The
     * last played item is remembered by mPlayingGroup and mPlayingIndex; mPlayingIndex starts at
     * -1 and is reset to -1 when playback ends, so only a second tap during playback stops it. For
     * example, tapping 0/2 plays it, and a second tap while it plays stops it. Tapping again after
     * it finishes plays it from the start.
     */
    @Override
    public boolean onVoicePlay(int groupPosition, int childPosition, WorkItemInfo item, AnimationDrawable voicePlayAnim) {
        // 复原上次播放
        if (mVoiceAnimation != null) {
            mVoiceAnimation.stop();
            mVoiceAnimation.selectDrawable(0);
        }
        // Marks the tapped item as played and starts its animation before deciding whether this
        // tap stops or starts playback.
        mCurrentVoiceItem = item;
        mCurrentVoiceItem.mVoiceIsPlayed = true;
        mVoiceAnimation = voicePlayAnim;
        //播放动画
        mVoiceAnimation.start();
        if (mPlayingGroup == groupPosition && mPlayingIndex == childPosition) {
            //该语音正在播放，停止播放
            if (mCurrentVoiceItem.mVoiceIsPlaying) {
                //停止播放
                mCurrentVoiceItem.mVoiceIsPlaying = false;
                AudioPlayer.release();
                mVoiceAnimation.stop();
                //重置动画图标
                mVoiceAnimation.selectDrawable(0);
                return false;
            }
            //开始播放
            mCurrentVoiceItem.mVoiceIsPlaying = true;
        }
        //每次都刷新语音位置
        mPlayingIndex = childPosition;
        // The position is stored before playback starts so that the next tap can tell whether it
        // hits the same item.
        mPlayingGroup = groupPosition;
        mCurrentVoiceItem.mVoiceIsPlaying = true;
        // Any current playback is released first, so only one voice plays at a time.
        AudioPlayer.release();
        AudioPlayer.play(item.mResousePath, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer m) {
                stopVoicePlayback();
            }
        });
        return true;
    }

    /**
     * The placeholder instance keeps stopVoicePlayback from touching null before any voice has
     * been played.
     */
    private WorkItemInfo mCurrentVoiceItem = new WorkItemInfo();
    private int mPlayingIndex = -1;
    /**
     * Rewinds the animation to its first frame and clears the playing state; does nothing if no
     * voice has been played yet.
     */
    private void stopVoicePlayback() {
        if (mVoiceAnimation != null) {
            //重置动画图标
            mVoiceAnimation.selectDrawable(0);
            mVoiceAnimation.stop();
            mPlayingIndex = -1;
            mCurrentVoiceItem.mVoiceIsPlaying = false;
        }
    }

    @Override
    public void onHomeWorkUpdated(int id, int errorCode, WorkInfo wi) {
        // Shows the result screen for an update with true and mode 1 and the WorkInfo the update
        // returned; onResult below uses mode 0 for the add result.
        CreateWorkResultActivity.start(sInstance, true, 1, wi);
    }

    @Override
    public void onUploadResult(int id, String resouseMd5Path) {
        // An id of 0 starts a ResourceUploadTask for the local file of the current item under its
        // mMd5. Any other id stores resouseMd5Path as that item's remote path and moves on.
        if (id == 0) {
            new ResourceUploadTask(this, null, this, new File(mWorkInfo.mList_Question.get(mUploadIndex).mResousePath), mWorkInfo.mList_Question.get(mUploadIndex).mMd5, 0).upload();
        } else {
            mWorkInfo.mList_Question.get(mUploadIndex).mResouseMd5Path = resouseMd5Path;
            uploadNext();
        }
    }

    @Override
    public void onResult(boolean isSuccess) {
        // Shows the result screen with the add outcome and the current work.
        CreateWorkResultActivity.start(sInstance, isSuccess, 0, mWorkInfo);
    }

    @Override
    public void oneIntOneString(int id, String resouseMd5Path) {
        // Only id 0 is acted on: the upload's remote path is stored on the item at mUploadIndex
        // and the chain moves to the next item.
        switch (id) {
            case 0://上传结果
                mWorkInfo.mList_Question.get(mUploadIndex).mResouseMd5Path = resouseMd5Path;
                uploadNext();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes straight away with the slide-out transition; the title-bar back view comes
        // here, so it skips the exit confirmation that the back key shows.
        StoreUtils.finishWithRightTransition(this);
    }
}
