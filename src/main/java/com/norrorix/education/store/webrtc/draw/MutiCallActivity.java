/*
 * Runs a live classroom screen. A background query returns the room and the user's role, and the
 * screen then joins a signaling room through WebSocketRTCClient, opens one
 * MutiPeerConnectionClient connection per member and shows each member's video in a tile on the
 * left. Local board actions (strokes, undo, clear, page turns, board switches, pictures, chat,
 * permissions, class start and end) are built by newPacket into MessagePacket JSON and broadcast
 * with sendMessageToAll. Incoming packets go through receivePacketMessage, which decodes them and
 * dispatches by datatype to the apply methods that replay them on the matching fragment. Signaling
 * callbacks arrive off the UI thread and are funneled through runInRoom, which drops them once
 * disconnect has cleared appRtcClient. Every packet reads shared state such as showWhiteBoroad,
 * mCurUserSetting, the peer map and the measured board rectangle.
 */
package com.norrorix.education.store.webrtc.draw;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.TimeTableInfo;
import com.norrorix.education.store.bean.UserInfo;
import com.norrorix.education.store.database.UserDao;
import com.norrorix.education.store.utils.DateUtil;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.webrtc.apprtc.AppRTCClient;
import com.norrorix.education.store.webrtc.apprtc.MutiPeerConnectionClient;
import com.norrorix.education.store.webrtc.apprtc.WebSocketRTCClient;
import com.norrorix.education.store.webrtc.fragment.ContentFragment;
import com.norrorix.education.store.webrtc.fragment.MessageViewFragment;
import com.norrorix.education.store.webrtc.fragment.PictureFragment;
import com.norrorix.education.store.webrtc.fragment.WebViewFragment;
import com.norrorix.education.store.webrtc.thread.QueryMessageThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoTrack;

/**
 * 直播课堂：课件（H5 PPT）和课件画板、白板、图片画板、聊天，左边是成员的视频。
 * 进入时先向服务器查询房间和自己在课堂里的身份（QueryMessageThread），再经 socket.io 进入房间；
 * 画线、撤销、清屏、翻页、切换画板、图片、聊天、发言/画笔权限、上下课都打包成 MessagePacket 发给房间里的每个成员，
 * 新成员进来时老师把整个课堂的数据（jsonSyncPacket）发给他。
 */
public class MutiCallActivity extends Activity implements View.OnClickListener,
        AppRTCClient.SignalingEvents, MutiPeerConnectionClient.PeerConnectionEvents,
        QueryMessageThread.QueryMessageFilter,
        CanvasSettingDialog.CanvasSettingDialogListener, UserSettingDialog.UserSettingDialogListener {
    private static final String TAG = "MutiCallActivity";

    //画板类型，和消息里的 hbtype 一致
    public static final int BOARD_PPT = 0;
    public static final int BOARD_WHITE = 1;
    public static final int BOARD_PICTURE = 2;

    /**
     * Static handle to the running screen, set in getIntentData. onDestroy clears it only while it
     * still points to this instance, so an older instance's teardown cannot wipe a newer one.
     */
    private static MutiCallActivity mIntance;

    public TimeTableInfo mTimeTableInfo = new TimeTableInfo();
    public UserSetting mCurUserSetting = new UserSetting();   //当前登录的用户
    public UserInfo mUserInfo = new UserInfo();
    /**
     * Starts as an empty map and is replaced in initVideo by peerClient.peers, so any lookup made
     * before the room query returns always misses.
     */
    public Map<String, MutiPeerConnectionClient.Peer> mPeersMap = new LinkedHashMap<>();  //房间里的其他成员
    /**
     * The value also doubles as the index of the matching button in changeButtonBackground and is
     * copied into outgoing packets as hbtype.
     */
    public int showWhiteBoroad = BOARD_PPT;   //当前显示的画板
    public String mRoomId = "";
    /**
     * Ratio of the screen's horizontal dpi to 163, computed once in getIntentData and copied into
     * every packet by newPacket.
     */
    public float mPerPTPX;

    private int mType;     //0 测试课（验证码），1 课表里的课
    /**
     * Passed through to QueryMessageThread unchanged; it defaults to 1 when the intent carries no
     * value.
     */
    private int mNums;
    private String mCode = "";
    /**
     * One EGL context shared by every video tile's SurfaceViewRenderer, created before any tile is
     * inflated.
     */
    private EglBase rootEglBase;
    private WebSocketRTCClient appRtcClient;
    private MutiPeerConnectionClient peerClient;
    private HashMap<String, UserList> mUserListMap = new HashMap<>();   //成员id -> 视频窗口
    private LinearLayout mVideoList;
    private TextView mStartText;

    /**
     * Screen rectangle of the board container, kept current by the global layout listener in
     * initView. All four values stay 0 until the first layout pass, so packets built earlier carry
     * a width and height of 0.
     */
    private int mBoardLeft;
    private int mBoardTop;
    private int mBoardWidth;
    private int mBoardHeight;

    private int mDuration;   //课程时长（秒）
    private int mSecond;     //剩余时间（秒），0 为没有在上课

    /**
     * Each registered listener sees every touch the activity dispatches, in registration order,
     * before normal view dispatch.
     */
    private ArrayList<MyOnTouchListener> onTouchListeners = new ArrayList<MyOnTouchListener>(10);

    /**
     * Field-initialized, so it is bound to the UI thread's looper. It serializes two jobs on that
     * thread: what 0 broadcasts a finished stroke, and what 1 is the once-per-second class
     * countdown tick.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    sendPaintPacketMessage((DrawAction) msg.obj);
                    break;
                case 1:   //上课倒计时
                    // Decrements first and reschedules only while time remains. Starting from 3,
                    // the label shows 00:02, then 00:01, then switches to the idle text once
                    // mSecond reaches 0, and the chain stops.
                    if (mSecond > 0) {
                        mSecond--;
                        refreshStartButton();
                        if (mSecond > 0) {
                            sendEmptyMessageDelayed(1, 1000);
                        }
                    }
                    break;
            }
        }
    };

    public interface MyOnTouchListener {
        public void onTouch(MotionEvent ev);
    }

    public void registerMyOnTouchListener(MyOnTouchListener listener) {
        onTouchListeners.add(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Listeners can only observe; the event is always handed on to super afterwards, so a
        // listener cannot consume it.
        for (MyOnTouchListener listener : onTouchListeners) {
            listener.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * type 0：测试课，按验证码 code 查询房间（nums 为 QueryLiveTestRoomInfo 的 type）；1：课表里的课
     */
    public static void goStart(Context context, TimeTableInfo timeTableInfo, int type, int nums, String code) {
        // The extra keys here must match the ones read back in getIntentData.
        Intent intent = new Intent(context, MutiCallActivity.class);
        intent.putExtra("mTimeTableInfo", timeTableInfo);
        intent.putExtra("type", type);
        intent.putExtra("nums", nums);
        intent.putExtra("code", code);
        context.startActivity(intent);
        StoreUtils.animateLeftIn(context);
    }

    public static MutiCallActivity getmIntance() {
        return mIntance;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The window feature has to be requested before setContentView or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_muti_call);

        // Order matters: getIntentData sets the instance, the user and the EGL context before the
        // UI is built, and initView registers the fragments by tag before the query thread can
        // call queryMessageFilter, which looks them up.
        getIntentData();
        initUI();
        initView();
        // Runs off the UI thread; its result comes back through queryMessageFilter, which is what
        // finally joins the room.
        new QueryMessageThread(this, this, mType, mNums, mCode, mTimeTableInfo).start();
    }

    private void getIntentData() {
        mIntance = this;
        Intent intent = getIntent();
        TimeTableInfo timeTableInfo = (TimeTableInfo) intent.getSerializableExtra("mTimeTableInfo");
        if (timeTableInfo != null) {
            mTimeTableInfo = timeTableInfo;
        }
        // Without extras the screen behaves as a timetable lesson (type 1) with nums 1.
        mType = intent.getIntExtra("type", 1);
        mNums = intent.getIntExtra("nums", 1);
        if (intent.getStringExtra("code") != null) {
            mCode = intent.getStringExtra("code");
        }
        // The locally stored user for the logged-in uid; on a miss the empty UserInfo created with
        // the field is kept.
        UserInfo userInfo = UserDao.getInstance(this).findUser(StoreUtils.getLoginUid(this));
        if (userInfo != null) {
            mUserInfo = userInfo;
        }
        // Worked example: a screen reporting xdpi 326 gives 326 / 163 = 2.0.
        mPerPTPX = getResources().getDisplayMetrics().xdpi / 163;
        //外层创建一次，传给每个视频窗口
        rootEglBase = EglBase.create();
    }

    private void initUI() {
        mVideoList = (LinearLayout) findViewById(R.id.video_list);
        mStartText = (TextView) findViewById(R.id.start_class);
        int[] ids = {R.id.button_ppt, R.id.button_whiteborad, R.id.button_picture, R.id.prev_page, R.id.next_page,
                R.id.paint_picker, R.id.undo, R.id.clearcanvas, R.id.message_list, R.id.start_class, R.id.closewindow};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
        // Runs before the room query returns, so mCurUserSetting is still a default UserSetting
        // here. setBoardDrawRight calls refreshToolButtons again once the real role is known.
        refreshToolButtons();
        refreshStartButton();
        changeButtonBackground();
    }

    private void initView() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

        // All five fragments go into one transaction. The courseware page and its drawing overlay
        // stay visible and the other three start hidden, matching showWhiteBoroad = BOARD_PPT.
        WebViewFragment pptFragment = new WebViewFragment();
        pptFragment.mutiCallActivity = this;
        fragmentTransaction.add(R.id.contentfragment, pptFragment, "webview");

        ContentFragment webviewBoardFragment = new ContentFragment();
        webviewBoardFragment.setWhiteBoard(false);
        webviewBoardFragment.mEnableDraw = false;
        fragmentTransaction.add(R.id.contentfragment, webviewBoardFragment, "webview_board");

        ContentFragment whiteboardFragment = new ContentFragment();
        whiteboardFragment.setWhiteBoard(true);
        whiteboardFragment.mSceneID = "brush";
        whiteboardFragment.mEnableDraw = false;
        fragmentTransaction.add(R.id.contentfragment, whiteboardFragment, "whiteboard");
        fragmentTransaction.hide(whiteboardFragment);

        PictureFragment pictureFragment = new PictureFragment();
        pictureFragment.mEnableDraw = false;
        fragmentTransaction.add(R.id.contentfragment, pictureFragment, "picture");
        fragmentTransaction.hide(pictureFragment);

        MessageViewFragment messageFragment = new MessageViewFragment();
        messageFragment.setParentActivity(this);
        fragmentTransaction.add(R.id.messagefragment, messageFragment, "messagelist");
        fragmentTransaction.hide(messageFragment);

        fragmentTransaction.commit();
        // Executes the commit immediately so that findFragmentByTag in the getters, the layout
        // listener and queryMessageFilter finds the fragments instead of returning null.
        getFragmentManager().executePendingTransactions();
        showWhiteBoroad = BOARD_PPT;

        //画板在屏幕上的位置和大小要等布局完成后才知道
        final View content = findViewById(R.id.contentfragment);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];
                content.getLocationOnScreen(location);
                // Global layout fires on every layout pass; the boards are re-initialized only
                // when position or size actually changed, and all three drawing boards get the
                // same rectangle.
                if (location[0] != mBoardLeft || location[1] != mBoardTop
                        || content.getWidth() != mBoardWidth || content.getHeight() != mBoardHeight) {
                    mBoardLeft = location[0];
                    mBoardTop = location[1];
                    mBoardWidth = content.getWidth();
                    mBoardHeight = content.getHeight();
                    getBoardFragment().initPosition(mBoardLeft, mBoardTop, mBoardWidth, mBoardHeight);
                    getWhiteBoradFragment().initPosition(mBoardLeft, mBoardTop, mBoardWidth, mBoardHeight);
                    getPictureBoradFragment().initPosition(mBoardLeft, mBoardTop, mBoardWidth, mBoardHeight);
                }
            }
        });
    }

    /**
     * 房间信息查到后：记下自己的身份和课程，打开课件，进入房间
     */
    @Override
    public void queryMessageFilter(int type, TimeTableInfo timeTableInfo, UserSetting userSetting, String room) {
        // Drops a result that arrives while the screen is finishing or after a room was already
        // joined, so a repeated callback never opens a second connection.
        if (isFinishing() || appRtcClient != null) {
            return;
        }
        mTimeTableInfo = timeTableInfo;
        mCurUserSetting = userSetting;
        // Write permission starts out equal to teacher status; a student gains it only through a
        // later permission packet.
        mCurUserSetting.mControlWrite = mCurUserSetting.isTeacher();
        // A null or empty room falls back to the class id, e.g. class 42 with no room joins room
        // "42".
        mRoomId = (room == null || room.isEmpty()) ? String.valueOf(mTimeTableInfo.mClassId) : room;
        ((TextView) findViewById(R.id.class_title)).setText(mTimeTableInfo.mLessonName);

        ContentFragment webviewBoardFragment = getBoardFragment();
        webviewBoardFragment.setSceneID(mTimeTableInfo.mScenesId);
        webviewBoardFragment.setCurrentPage(mTimeTableInfo.mPageId);
        getWebViewFragment().loadPPT(mTimeTableInfo.mScenesId, mTimeTableInfo.mPptMUrl, mTimeTableInfo.mSenceName, mTimeTableInfo.mPageId);

        try {
            // Planned length in minutes times 60; a 45-minute gap gives 2700 seconds. Any
            // RuntimeException leaves mDuration at 0, and startOrEndClass then refuses to start
            // the class.
            mDuration = Integer.parseInt(DateUtil.timeGapMinutes(mTimeTableInfo.mPlanStartTime, mTimeTableInfo.mPlanEndTime)) * 60;
        } catch (RuntimeException e) {
            //没有计划时间
            mDuration = 0;
        }
        setBoardDrawRight(mCurUserSetting.mControlWrite);
        setStartButtonStatus(mDuration, 0);
        // The own tile must exist before initVideo, which takes its renderer as the local preview.
        addUserTile(mCurUserSetting, true);
        initVideo();
    }

    private void initVideo() {
        VideoCapturer videoCapturer = createCameraCapturer(new Camera1Enumerator(false));
        // If the own identity is "4", addUserTile created no tile and a null renderer is passed
        // on.
        UserList me = mUserListMap.get(mCurUserSetting.mUserId);
        peerClient = new MutiPeerConnectionClient(getApplicationContext(), videoCapturer,
                me != null ? me.surfaceViewRenderer : null, this);
        // Aliases the client's own map, so peers added through peerClient.addPeer are immediately
        // visible to mPeersMap lookups here.
        mPeersMap = peerClient.peers;
        // The microphone follows the voice permission the room query reported.
        peerClient.setAudioEnabled(mCurUserSetting.mControlVoice);

        appRtcClient = new WebSocketRTCClient(this);
        appRtcClient.connectToRoom(new AppRTCClient.RoomConnectionParameters(getSignalUrl(), mRoomId,
                mCurUserSetting.mUserId, mCurUserSetting.mUserName, mCurUserSetting.mIdentity));
    }

    /**
     * 信令服务器地址：设置了系统属性 store.signal 时用它
     */
    private String getSignalUrl() {
        String url = System.getProperty("store.signal");
        if (url == null || url.isEmpty()) {
            url = "https://" + getResources().getString(R.string.host) + ":" + getResources().getString(R.string.port);
        }
        return url;
    }

    /**
     * 先找前置摄像头，没有就用其他摄像头
     */
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        // The first pass accepts only front-facing cameras. The second pass takes any camera that
        // yields a capturer, and null is returned when none does.
        String[] deviceNames = enumerator.getDeviceNames();
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }
        for (String deviceName : deviceNames) {
            VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
            if (videoCapturer != null) {
                return videoCapturer;
            }
        }
        Log.d(TAG, "no camera");
        return null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_ppt:
                // Button presses pass checkRight true, so a user without write permission only
                // gets a toast.
                switchWhiteBoard(BOARD_PPT, true, true);
                break;
            case R.id.button_whiteborad:
                switchWhiteBoard(BOARD_WHITE, true, true);
                break;
            case R.id.button_picture:
                switchWhiteBoard(BOARD_PICTURE, true, true);
                break;
            case R.id.prev_page:
                switchNextPage(false);
                break;
            case R.id.next_page:
                switchNextPage(true);
                break;
            case R.id.paint_picker:
                canvasSettingDialog();
                break;
            case R.id.undo:
                undo();
                break;
            case R.id.clearcanvas:
                clearCanvas();
                break;
            case R.id.message_list:
                showMessageList(true);
                break;
            case R.id.start_class:
                startOrEndClass();
                break;
            case R.id.closewindow:
                exit();
                break;
            default:
                break;
        }
    }

    public WebViewFragment getWebViewFragment() {
        // Each getter looks up the tag given in initView and casts the result. It returns null
        // only if called before those fragments were added.
        return (WebViewFragment) getFragmentManager().findFragmentByTag("webview");
    }

    /**
     * 课件上面的画板
     */
    public ContentFragment getBoardFragment() {
        return (ContentFragment) getFragmentManager().findFragmentByTag("webview_board");
    }

    public ContentFragment getWhiteBoradFragment() {
        return (ContentFragment) getFragmentManager().findFragmentByTag("whiteboard");
    }

    public PictureFragment getPictureBoradFragment() {
        return (PictureFragment) getFragmentManager().findFragmentByTag("picture");
    }

    /**
     * 切换显示的画板。board：BOARD_PPT 课件，BOARD_WHITE 白板，BOARD_PICTURE 图片；
     * sendmessage：是否通知其他成员；checkRight：是否要求画笔权限（自己点按钮时）
     */
    public void switchWhiteBoard(int board, boolean sendmessage, boolean checkRight) {
        if (checkRight && !mCurUserSetting.mControlWrite) {
            StoreUtils.showToast(this, "没有操作权限");
            return;
        }
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // The courseware page and its overlay board share visibility. For example, board 1 shows
        // only the white board, and board 2 shows only the picture board.
        Fragment[] fragments = {getWebViewFragment(), getBoardFragment(), getWhiteBoradFragment(), getPictureBoradFragment()};
        boolean[] shown = {board == BOARD_PPT, board == BOARD_PPT, board == BOARD_WHITE, board == BOARD_PICTURE};
        for (int i = 0; i < fragments.length; i++) {
            if (shown[i]) {
                fragmentTransaction.show(fragments[i]);
            } else {
                fragmentTransaction.hide(fragments[i]);
            }
        }
        //远端的消息可能在本界面不在前台时到达
        fragmentTransaction.commitAllowingStateLoss();
        // Set after the commit and before the packet is built, so the packet and the button
        // colours reflect the new board.
        showWhiteBoroad = board;

        // Remote-driven switches pass sendmessage false, which keeps a switch from bouncing back
        // around the room.
        if (sendmessage) {
            MessagePacket messagePacket = newPacket();
            messagePacket.hbtype = board;
            if (board == BOARD_WHITE) {
                messagePacket.setPacketType("cmd_showwhiteboard");
                messagePacket.hbpage = 0;
                messagePacket.sceneID = "";
            } else if (board == BOARD_PPT) {
                messagePacket.setPacketType("cmd_showboard");
                messagePacket.hbpage = mTimeTableInfo.mPageId;
                messagePacket.sceneID = getWebViewFragment().sceneID;
            } else {
                // A picture switch is sent as datatype 6, detail 0 rather than as a command type.
                // Receivers therefore route it to applyPicture, whose default branch sets the
                // current picture.
                messagePacket.datatype = 6;
                messagePacket.detailtype = 0;
                messagePacket.hbpage = getPictureBoradFragment().getCurrentPage();
            }
            sendMessageToAll(messagePacket.jsonSwitchPpptPacket());
        }
        changeButtonBackground();
    }

    private void changeButtonBackground() {
        int[] ids = {R.id.button_ppt, R.id.button_whiteborad, R.id.button_picture};
        for (int i = 0; i < ids.length; i++) {
            // Button i is highlighted when i equals showWhiteBoroad, which relies on the id order
            // matching BOARD_PPT, BOARD_WHITE and BOARD_PICTURE.
            findViewById(ids[i]).setBackgroundColor(Color.parseColor(i == showWhiteBoroad ? "#B0C4DE" : "#FFFAFA"));
        }
    }

    private void switchNextPage(boolean nextPage) {
        WebViewFragment contentFragment = getWebViewFragment();
        // Paging always works on the courseware. From another board it first switches back and
        // broadcasts that switch, subject to the same permission check.
        if (showWhiteBoroad != BOARD_PPT) {
            switchWhiteBoard(BOARD_PPT, true, true);
        }
        if (nextPage) {
            contentFragment.switchNextPage();
        } else {
            contentFragment.switchPrevPage();
        }
        // Reads the page after the page turn so the overlay board shows the strokes of the page
        // now displayed.
        getBoardFragment().setCurrentPage(contentFragment.getCurrentPage());
        refreshPttButtonContent();
    }

    /**
     * 翻页后课件画板和页码跟着课件走
     */
    public void pptPaging(int currentPage) {
        // Storing the page in mTimeTableInfo makes later cmd_showboard packets carry it as hbpage.
        mTimeTableInfo.mPageId = currentPage;
        getBoardFragment().setCurrentPage(currentPage);
        refreshPttButtonContent();
    }

    public void refreshPttButtonContent() {
        // Posted to the UI thread so callers on any thread can use it. Page 3 of 12 reads
        // 课件(3/12); with maxPage 0 it reads 课件(3).
        runOnUiThread(new Runnable() {
            public void run() {
                Button pptButton = (Button) findViewById(R.id.button_ppt);
                WebViewFragment contentFragment = getWebViewFragment();
                if (pptButton != null && contentFragment != null) {
                    pptButton.setText((contentFragment.maxPage > 0) ? "课件(" + contentFragment.getCurrentPage() + "/" + contentFragment.maxPage + ")" :
                            "课件(" + contentFragment.getCurrentPage() + ")");
                }
            }
        });
    }

    /**
     * 有画笔权限才显示画图和翻页的按钮，只有老师能上下课
     */
    private void refreshToolButtons() {
        // Tool buttons follow the write permission. The start label is clickable only for identity
        // "1", which is also the only identity startOrEndClass accepts.
        int visible = mCurUserSetting.mControlWrite ? View.VISIBLE : View.GONE;
        int[] ids = {R.id.button_ppt, R.id.button_whiteborad, R.id.button_picture, R.id.prev_page, R.id.next_page,
                R.id.paint_picker, R.id.undo, R.id.clearcanvas};
        for (int id : ids) {
            findViewById(id).setVisibility(visible);
        }
        mStartText.setClickable("1".equals(mCurUserSetting.mIdentity));
    }

    //设置自己的画笔权限
    private void setBoardDrawRight(boolean write) {
        mCurUserSetting.mControlWrite = write;
        // Applies to all three drawing boards at once, so switching boards never changes what the
        // user may draw.
        getBoardFragment().mEnableDraw = write;
        getWhiteBoradFragment().mEnableDraw = write;
        PictureFragment pictureFragment = getPictureBoradFragment();
        pictureFragment.mEnableDraw = write;
        // The picture board is refreshed only once its view exists, since the initial call comes
        // from queryMessageFilter.
        if (pictureFragment.getView() != null) {
            pictureFragment.setCurrentPage(pictureFragment.getCurrentPage(), false, 3);
        }
        refreshToolButtons();
    }

    public void showMessageList(boolean show) {
        FragmentManager fm = getFragmentManager();
        Fragment messageViewFragment = fm.findFragmentByTag("messagelist");
        if (messageViewFragment != null) {
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            if (show) {
                fragmentTransaction.show(messageViewFragment);
            } else {
                fragmentTransaction.hide(messageViewFragment);
            }
            // Allows state loss because it can be triggered while the screen is not in the
            // foreground.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    //显示一条聊天消息，userName 为空表示自己发的
    private void onMessageReceived(String userName, String message) {
        MessageViewFragment messageViewFragment = (MessageViewFragment) getFragmentManager().findFragmentByTag("messagelist");
        if (messageViewFragment != null) {
            // The adapter is told to redraw only when the list view has already been created.
            messageViewFragment.addMessage(userName, message, "");
            if (messageViewFragment.mMessageView != null) {
                ((BaseAdapter) messageViewFragment.mMessageView.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    public void sendTextMessage(String messageText) {
        MessagePacket messagePacket = newPacket();
        // Also appended to the local list with an empty name, the marker onMessageReceived uses
        // for own messages.
        sendMessageToAll(messagePacket.getMessagePacket(mCurUserSetting.mUserName, messageText));
        onMessageReceived("", messageText);
    }

    /**
     * 发给房间里的其他成员
     */
    public void sendMessageToAll(String jsonMessage) {
        // Silently drops null or empty payloads, and anything sent before the room was joined or
        // after disconnect.
        if (appRtcClient != null && jsonMessage != null && !jsonMessage.isEmpty()) {
            appRtcClient.sendMessage(jsonMessage);
        }
    }

    /**
     * 画板画完一笔（msg.what 0，msg.obj 为 DrawAction）
     */
    public void sendDrawViewMessage(Message message) {
        // Posting through the handler turns the stroke into a what-0 message, so the broadcast
        // always runs on the UI thread in the order strokes finished.
        mHandler.sendMessage(message);
    }

    private void sendPaintPacketMessage(DrawAction action) {
        MessagePacket messagePacket = newPacket();
        messagePacket.hbtype = showWhiteBoroad;
        // hbpage records which page the stroke belongs to, so the receiver can draw on the same
        // courseware or picture page.
        messagePacket.hbpage = getCurrentBoardPage();
        messagePacket.setPacketType("cmd_paint");
        sendMessageToAll(withGallery(messagePacket.jsonActionPacket(action)));
    }

    private int getCurrentBoardPage() {
        if (showWhiteBoroad == BOARD_PPT) {
            return getWebViewFragment().getCurrentPage();
        } else if (showWhiteBoroad == BOARD_PICTURE) {
            return getPictureBoradFragment().getCurrentPage();
        }
        // The white board has a single page, reported as 0.
        return 0;
    }

    /**
     * 图片画板上的画线消息带上当前图片（收到的一方按 gallery.index 找到那张图片）
     */
    private String withGallery(String packet) {
        // Only picture-board packets are rewritten, and a packet that cannot be parsed goes out
        // unchanged. For example, a stroke on picture 2 gains data.gallery = {image: <current
        // image>, index: 2}.
        if (showWhiteBoroad != BOARD_PICTURE || packet.isEmpty()) {
            return packet;
        }
        try {
            PictureFragment pictureFragment = getPictureBoradFragment();
            JSONObject jsonObject = new JSONObject(packet);
            JSONObject gallery = new JSONObject();
            gallery.put("image", pictureFragment.getmCurrentImage());
            gallery.put("index", pictureFragment.getCurrentPage());
            jsonObject.getJSONObject("data").put("gallery", gallery);
            return jsonObject.toString();
        } catch (JSONException e) {
            return packet;
        }
    }

    private void undo() {
        boolean done;
        if (showWhiteBoroad == BOARD_PICTURE) {
            // Each board reports whether it actually removed something; an empty history sends
            // nothing.
            done = getPictureBoradFragment().undo();
        } else if (showWhiteBoroad == BOARD_WHITE) {
            done = getWhiteBoradFragment().undo();
        } else {
            done = getBoardFragment().undo();
        }
        if (done) {
            MessagePacket messagePacket = newPacket();
            messagePacket.setPacketType("cmd_paintundo");
            messagePacket.hbtype = showWhiteBoroad;
            sendMessageToAll(withGallery(messagePacket.jsonUndoPacket()));
        }
    }

    private void clearCanvas() {
        // Unlike undo, the clear is broadcast even if the board was already empty.
        if (showWhiteBoroad == BOARD_PICTURE) {
            getPictureBoradFragment().clearCanvas();
        } else if (showWhiteBoroad == BOARD_WHITE) {
            getWhiteBoradFragment().clearCanvas();
        } else {
            getBoardFragment().clearCanvas();
        }
        MessagePacket messagePacket = newPacket();
        messagePacket.setPacketType("cmd_paintclear");
        messagePacket.hbtype = showWhiteBoroad;
        messagePacket.curPage = getCurrentBoardPage();
        sendMessageToAll(withGallery(messagePacket.jsonClearPacket()));
    }

    /**
     * 图片画板的操作：actionId 1 添加，2 删除，3 设置当前图片，4 下一张
     */
    public void sendSetImagePosition(String image, int index, int actionId) {
        MessagePacket messagePacket = newPacket();
        // Builds the picture-board action packet from the action id, the image and its index, and
        // sends it to the whole room.
        sendMessageToAll(messagePacket.jsonSetCurrentPagePackets(actionId, index, image, index));
    }

    /**
     * 拍照或选图上传后的图片加到图片画板上，并通知其他成员
     */
    public void getNewPicture(String url) {
        PictureFragment pictureFragment = getPictureBoradFragment();
        // Ignored while the picture board has no view. Otherwise the picture board is shown
        // locally with sendmessage false and no permission check.
        if (pictureFragment != null && pictureFragment.getView() != null) {
            pictureFragment.addImage(url, true, true);
            switchWhiteBoard(BOARD_PICTURE, false, false);
        }
    }

    private void canvasSettingDialog() {
        CanvasSettingDialog dialog = new CanvasSettingDialog();
        // The dialog is prefilled from whichever board is on screen; the courseware overlay stands
        // in for the courseware page.
        if (showWhiteBoroad == BOARD_PICTURE) {
            PictureFragment pictureFragment = getPictureBoradFragment();
            dialog.selectedColor = pictureFragment.getSelectedColor();
            dialog.currentSize = pictureFragment.getBrushSize();
            dialog.eraserCurrentSize = pictureFragment.getEraserSize();
            dialog.selectedActionType = pictureFragment.getSelectedShapeType();
        } else {
            ContentFragment contentFragment = showWhiteBoroad == BOARD_WHITE ? getWhiteBoradFragment() : getBoardFragment();
            dialog.selectedColor = contentFragment.getSelectedColor();
            dialog.currentSize = contentFragment.getBrushSize();
            dialog.eraserCurrentSize = contentFragment.getEraserSize();
            dialog.selectedActionType = contentFragment.getSelectedShapeType();
        }
        dialog.show(getFragmentManager(), "canvasSettingDialog");
    }

    //画笔设置用到所有画板上
    @Override
    public void onCanvasSettingDialogPositiveClick(DialogFragment dialog, String selectedActionType, int selectedColor, int currentSize, int eraserSize) {
        DrawView.ActionType actionType = CanvasSettingDialog.translateShapeType(selectedActionType);
        // The chosen brush goes to all three boards, so switching boards keeps the same tool,
        // colour and sizes.
        ContentFragment[] boards = {getBoardFragment(), getWhiteBoradFragment()};
        for (ContentFragment contentFragment : boards) {
            contentFragment.setSelectedShapeType(actionType);
            contentFragment.setSelectedColor(selectedColor);
            contentFragment.setBurshSize(currentSize);
            contentFragment.setEraserSize(eraserSize);
        }
        PictureFragment pictureFragment = getPictureBoradFragment();
        pictureFragment.setSelectedShapeType(actionType);
        pictureFragment.setSelectedColor(selectedColor);
        pictureFragment.setBurshSize(currentSize);
        pictureFragment.setEraserSize(eraserSize);
    }

    /**
     * 老师点学生的视频：设置他的发言和画笔权限
     */
    private void onClickVideo(String userId) {
        MutiPeerConnectionClient.Peer peer = mPeersMap.get(userId);
        // Only identity "1" may open the dialog. The own tile has no entry in mPeersMap, so
        // clicking one's own video does nothing.
        if (peer != null && "1".equals(mCurUserSetting.mIdentity)) {
            UserSettingDialog dialog = new UserSettingDialog();
            dialog.userSetting = peer.userSetting;
            dialog.show(getFragmentManager(), "userSettingDialog");
        }
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog, UserSetting userSetting) {
        MutiPeerConnectionClient.Peer peer = mPeersMap.get(userSetting.mUserId);
        if (peer == null) {
            return;
        }
        MessagePacket messagePacket = newPacket();
        // Compares against the stored setting before it is replaced, so only the permission that
        // changed is broadcast.
        if (peer.userSetting.mControlVoice != userSetting.mControlVoice) {
            sendMessageToAll(messagePacket.getMessageVoiceControl(userSetting));
        }
        if (peer.userSetting.mControlWrite != userSetting.mControlWrite) {
            messagePacket.hbtype = showWhiteBoroad;
            sendMessageToAll(messagePacket.getMessageWriteControl(userSetting));
        }
        // Replaced only after both comparisons, which depend on the old values.
        peer.userSetting = userSetting;
        refreshVoiceButton(userSetting);
    }

    /**
     * 上课状态：remainingtime 大于 0 为正在上课，按秒倒计时
     */
    public void setStartButtonStatus(int duration, int remainingtime) {
        mDuration = duration;
        // Negative or zero remaining time means no class. removeMessages drops any running
        // countdown, so only one chain of what-1 ticks ever exists.
        mSecond = remainingtime > 0 ? remainingtime : 0;
        mHandler.removeMessages(1);
        if (mSecond > 0) {
            mHandler.sendEmptyMessageDelayed(1, 1000);
        }
        refreshStartButton();
    }

    /**
     * 剩余的上课时间（秒）
     */
    public int getmSecond() {
        return mSecond;
    }

    private void refreshStartButton() {
        boolean teacher = "1".equals(mCurUserSetting.mIdentity);
        if (mSecond > 0) {
            // 125 seconds renders as 02:05. Minutes are not capped, so 6000 seconds shows 100:00.
            String time = String.format(Locale.US, "%02d:%02d", mSecond / 60, mSecond % 60);
            mStartText.setText((teacher ? "下课 " : "上课中 ") + time);
        } else {
            mStartText.setText(teacher ? "上课" : "未上课");
        }
    }

    //老师上课/下课，通知所有人
    private void startOrEndClass() {
        if (!"1".equals(mCurUserSetting.mIdentity)) {
            return;
        }
        MessagePacket messagePacket = newPacket();
        // A running class is stopped. Otherwise a class is started with the full planned duration
        // when one is known, and without a duration only a toast is shown.
        if (mSecond > 0) {
            setStartButtonStatus(mDuration, 0);
            sendMessageToAll(messagePacket.getMessageStartClassFromTeacher(0));
        } else if (mDuration > 0) {
            setStartButtonStatus(mDuration, mDuration);
            sendMessageToAll(messagePacket.getMessageStartClassFromTeacher(1));
        } else {
            StoreUtils.showToast(this, "没有课程时间");
        }
    }

    // ---- 成员的视频窗口 ----

    private void addUserTile(UserSetting userSetting, boolean self) {
        // Members with identity "4" get no tile, so later lookups for them in mUserListMap miss.
        if ("4".equals(userSetting.mIdentity)) {  //观摩的不显示
            return;
        }
        UserList userList = mUserListMap.get(userSetting.mUserId);
        // A tile is inflated only once per user id. Later calls only refresh the name, identity
        // and voice icon, which makes repeated joins harmless.
        if (userList == null) {
            userList = new UserList();
            userList.mRelative_View = (RelativeLayout) getLayoutInflater().inflate(R.layout.item_muti_call_user, mVideoList, false);
            userList.surfaceViewRenderer = (SurfaceViewRenderer) userList.mRelative_View.findViewById(R.id.user_video);
            userList.usernameText = (TextView) userList.mRelative_View.findViewById(R.id.user_name);
            userList.voiceButton = (ImageButton) userList.mRelative_View.findViewById(R.id.user_voice);
            // Each renderer is initialized with the shared EGL context before any frame reaches
            // it. Only the own preview is mirrored.
            userList.surfaceViewRenderer.init(rootEglBase.getEglBaseContext(), null);
            userList.surfaceViewRenderer.setEnableHardwareScaler(true);
            userList.surfaceViewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
            userList.surfaceViewRenderer.setMirror(self);
            final String userId = userSetting.mUserId;
            userList.mRelative_View.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    onClickVideo(userId);
                }
            });
            //老师的视频在最上面
            if ("1".equals(userSetting.mIdentity)) {
                // Identity "1" tiles are inserted at index 0, others appended, so the teacher
                // stays on top whatever the join order.
                mVideoList.addView(userList.mRelative_View, 0);
            } else {
                mVideoList.addView(userList.mRelative_View);
            }
            mUserListMap.put(userSetting.mUserId, userList);
        }
        userList.userid = userSetting.mUserId;
        userList.name = userSetting.mUserName;
        userList.identity = userSetting.mIdentity;
        userList.usernameText.setText(userSetting.mUserName);
        refreshVoiceButton(userSetting);
    }

    private void refreshVoiceButton(UserSetting userSetting) {
        UserList userList = mUserListMap.get(userSetting.mUserId);
        if (userList != null) {
            // The icon reflects the stored voice permission, not whether audio is actually
            // arriving.
            userList.voiceButton.setImageResource(userSetting.mControlVoice ? R.drawable.voice : R.drawable.voicemute);
        }
    }

    private void removeUserTile(String userId) {
        UserList userList = mUserListMap.remove(userId);
        if (userList != null) {
            if (userList.videoTrack != null) {
                // Disposes the remote track before the view goes, so no renderer keeps drawing
                // into a detached surface.
                userList.videoTrack.dispose();
            }
            mVideoList.removeView(userList.mRelative_View);
        }
    }

    //房间里的一个成员
    private void addPeer(String userId, String name, String identity) {
        // Empty ids and the user's own id are skipped, so the local user never gets a peer
        // connection to itself.
        if (userId.isEmpty() || userId.equals(mCurUserSetting.mUserId)) {
            return;
        }
        UserSetting userSetting = new UserSetting();
        userSetting.mUserId = userId;
        userSetting.mUserName = name;
        userSetting.mIdentity = identity;
        // Remote members also start with write permission only if they are teachers, matching the
        // rule applied to oneself.
        userSetting.mControlWrite = userSetting.isTeacher();
        peerClient.addPeer(userSetting);
        addUserTile(userSetting, false);
    }

    // ---- 信令 ----

    /**
     * 信令事件在 socket 的线程上到达，放到界面线程处理；离开房间后到达的不再处理
     */
    private void runInRoom(final Runnable runnable) {
        // The appRtcClient check runs when the task executes on the UI thread, not when it was
        // posted, so events queued just before disconnect are dropped too.
        runOnUiThread(new Runnable() {
            public void run() {
                if (appRtcClient != null) {
                    runnable.run();
                }
            }
        });
    }

    @Override
    public void onSetIceServers(final JSONObject iceServers) {
        runInRoom(new Runnable() {
            public void run() {
                // Must reach the client before offers are created or answered, as it supplies the
                // ICE servers for new connections.
                peerClient.setIceServers(iceServers);
            }
        });
    }

    //进入房间：和已在房间里的每个成员建立连接
    @Override
    public void onGetPeers(final JSONObject usersInfo) {
        runInRoom(new Runnable() {
            public void run() {
                JSONArray connections = usersInfo.optJSONArray("connections");
                // The joining side creates an offer to every member already present; a missing
                // connections array means an empty room. Existing members learn of the newcomer
                // through onGetNewPeer, which creates no offer.
                for (int i = 0; connections != null && i < connections.length(); i++) {
                    JSONObject info = connections.optJSONObject(i);
                    if (info != null) {
                        String userId = info.optString("id");
                        addPeer(userId, info.optString("name"), info.optString("identity"));
                        peerClient.createOffer(userId);
                    }
                }
            }
        });
    }

    //有人进入房间：老师把课堂数据发给他
    @Override
    public void onGetNewPeer(final String userId, final String name, final String identity, boolean platform, int server) {
        runInRoom(new Runnable() {
            public void run() {
                addPeer(userId, name, identity);
                // Only identity "1" sends the classroom state, so a newcomer is synchronized once,
                // by the teacher.
                if ("1".equals(mCurUserSetting.mIdentity)) {
                    sendSyncData(userId);
                }
            }
        });
    }

    @Override
    public void onRemoteDescription(final SessionDescription sdp, final String userId, String type) {
        runInRoom(new Runnable() {
            public void run() {
                peerClient.setRemoteDescription(userId, sdp);
            }
        });
    }

    @Override
    public void onRemoteIceCandidate(final IceCandidate candidate, final String userId) {
        runInRoom(new Runnable() {
            public void run() {
                peerClient.addRemoteIceCandidate(userId, candidate);
            }
        });
    }

    //有人离开房间
    @Override
    public void onChannelClose(final String userId) {
        runInRoom(new Runnable() {
            public void run() {
                peerClient.removePeer(userId);
                removeUserTile(userId);
            }
        });
    }

    @Override
    public void onSynchronizeData(final JSONObject json) {
        runInRoom(new Runnable() {
            public void run() {
                // Applies the teacher's snapshot, then points the overlay board at the courseware
                // and page now loaded so old strokes line up.
                newPacket().synchronizeDatas(json);
                //课件画板回到当前课件的当前页
                ContentFragment webviewBoardFragment = getBoardFragment();
                webviewBoardFragment.setSceneID(mTimeTableInfo.mScenesId);
                webviewBoardFragment.setCurrentPage(getWebViewFragment().getCurrentPage());
                refreshPttButtonContent();
                changeButtonBackground();
            }
        });
    }

    /**
     * 把整个课堂的数据发给刚进来的成员
     */
    public void sendSyncData(String userId) {
        JSONObject datas;
        try {
            // A NumberFormatException while building the snapshot cancels the sync, and the
            // newcomer starts from its own initial state.
            datas = newPacket().jsonSyncPacket(userId);
        } catch (NumberFormatException e) {
            Log.d(TAG, "sync data: " + e.toString());
            return;
        }
        if (datas != null) {
            appRtcClient.sendSyncData(datas);
        }
    }

    @Override
    public void onStartChangeLine() {
        Log.d(TAG, "change line");
    }

    @Override
    public void onPacketMessage(String userId, String message) {
        receivePacketMessage(userId, message);
    }

    @Override
    public void onLocalDescription(SessionDescription sdp, String userId) {
        // Offers and answers travel through different signaling calls, chosen by the SDP type.
        if (sdp.type == SessionDescription.Type.OFFER) {
            appRtcClient.sendOfferSdp(sdp, userId);
        } else {
            appRtcClient.sendAnswerSdp(sdp, userId);
        }
    }

    @Override
    public void onIceCandidate(IceCandidate candidate, String userId) {
        appRtcClient.sendLocalIceCandidate(candidate, userId);
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] candidates, String userId) {
        appRtcClient.sendLocalIceCandidateRemovals(candidates, userId);
    }

    @Override
    public void onAddRemoteStream(final MediaStream stream, final String userId) {
        runInRoom(new Runnable() {
            public void run() {
                UserList userList = mUserListMap.get(userId);
                // Only the first video track is shown. A member without a tile, or a stream
                // without video, leaves nothing rendered.
                if (userList != null && stream.videoTracks.size() > 0) {
                    VideoTrack videoTrack = stream.videoTracks.get(0);
                    videoTrack.setEnabled(true);
                    userList.mVideoRenderer = new VideoRenderer(userList.surfaceViewRenderer);
                    videoTrack.addRenderer(userList.mVideoRenderer);
                    userList.videoTrack = videoTrack;
                }
            }
        });
    }

    @Override
    public void onRemoveRemoteStream(final String userId) {
        runInRoom(new Runnable() {
            public void run() {
                UserList userList = mUserListMap.get(userId);
                // The tile itself stays; only its track is released, so a later stream can attach
                // to the same renderer.
                if (userList != null && userList.videoTrack != null) {
                    userList.videoTrack.dispose();
                    userList.videoTrack = null;
                }
            }
        });
    }

    @Override
    public void onPeerConnectionError(String description) {
        Log.d(TAG, description);
    }

    // ---- 收到的课堂消息 ----

    private MessagePacket newPacket() {
        // A fresh packet each time, carrying the current board size and scale and the four
        // fragments it may act on when decoding or building.
        MessagePacket messagePacket = new MessagePacket();
        messagePacket.mutiCallActivity = this;
        messagePacket.hbwidth = mBoardWidth;
        messagePacket.hbheight = mBoardHeight;
        messagePacket.mPerPTPX = mPerPTPX;
        messagePacket.webViewFragment = getWebViewFragment();
        messagePacket.webviewBoradFragment = getBoardFragment();
        messagePacket.whiteboardFragment = getWhiteBoradFragment();
        messagePacket.pitBoradFragment = getPictureBoradFragment();
        return messagePacket;
    }

    public void receivePacketMessage(final String userId, final String message) {
        runInRoom(new Runnable() {
            public void run() {
                MessagePacket messagePacket = newPacket();
                try {
                    // A false return or a RuntimeException while decoding drops the packet, so one
                    // malformed message cannot stop later ones.
                    if (!messagePacket.phraseReceivePacket(message)) {
                        return;
                    }
                } catch (RuntimeException e) {
                    //别的成员发来的不完整的消息
                    Log.d(TAG, "bad packet from " + userId + ": " + e.toString());
                    return;
                }
                // Datatype 0 is chat, 1 painting, 2 courseware, 3 permissions, 4 class start or
                // stop, 6 picture board; any other value is ignored.
                switch (messagePacket.datatype) {
                    case 0:
                        onMessageReceived(messagePacket.name, messagePacket.message);
                        break;
                    case 1:
                        applyPaint(messagePacket);
                        break;
                    case 2:
                        applyCourseware(messagePacket);
                        break;
                    case 3:
                        applyUserSetting(messagePacket);
                        break;
                    case 4:
                        // Detail 1 restarts the countdown from the full local duration rather than
                        // from the sender's remaining time; anything else stops it.
                        setStartButtonStatus(mDuration, messagePacket.detailtype == 1 ? mDuration : 0);
                        break;
                    case 6:
                        applyPicture(messagePacket);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    //画线、撤销、清屏
    private void applyPaint(MessagePacket messagePacket) {
        int board = messagePacket.hbtype;
        // The receiver first switches to the sender's board without echoing, so each change shows
        // up where it happened.
        switchWhiteBoard(board, false, false);
        if (board == BOARD_PICTURE) {
            PictureFragment pictureFragment = getPictureBoradFragment();
            // The picture page is set before acting, so the stroke, undo or clear lands on the
            // sender's picture.
            pictureFragment.setmCurrentPage(messagePacket.hbpage);
            // Detail 0 adds the decoded stroke, 1 undoes, 2 clears; a detail-0 packet without a
            // stroke does nothing.
            if (messagePacket.detailtype == 0 && messagePacket.curAction != null) {
                pictureFragment.addAction(messagePacket.curAction);
            } else if (messagePacket.detailtype == 1) {
                pictureFragment.undo();
            } else if (messagePacket.detailtype == 2) {
                pictureFragment.clearCanvas();
            }
        } else {
            ContentFragment contentFragment;
            if (board == BOARD_WHITE) {
                contentFragment = getWhiteBoradFragment();
            } else {
                contentFragment = getBoardFragment();
                // Only the courseware overlay follows hbpage; the single-page white board ignores
                // it.
                contentFragment.setCurrentPage(messagePacket.hbpage);
            }
            if (messagePacket.detailtype == 0 && messagePacket.curAction != null) {
                contentFragment.addAction(messagePacket.curAction);
            } else if (messagePacket.detailtype == 1) {
                contentFragment.undo();
            } else if (messagePacket.detailtype == 2) {
                contentFragment.clearCanvas();
            }
        }
    }

    //换课件、切换画板、翻页
    private void applyCourseware(MessagePacket messagePacket) {
        WebViewFragment pptFragment = getWebViewFragment();
        ContentFragment webviewBoardFragment = getBoardFragment();
        switch (messagePacket.detailtype) {
            // Detail 0 replaces the whole courseware: the lesson record, overlay scene and page
            // are updated before the page is loaded and shown.
            case 0:
                mTimeTableInfo.mPptUrl = messagePacket.pptUrl;
                mTimeTableInfo.mPptMUrl = messagePacket.pptmUrl;
                mTimeTableInfo.mScenesId = messagePacket.sceneID;
                mTimeTableInfo.mSenceName = messagePacket.pptName;
                mTimeTableInfo.mCover = messagePacket.mCover;
                mTimeTableInfo.mPageId = messagePacket.curPage;
                webviewBoardFragment.setSceneID(messagePacket.sceneID);
                webviewBoardFragment.setCurrentPage(messagePacket.curPage);
                pptFragment.loadPPT(messagePacket.sceneID, messagePacket.pptmUrl, messagePacket.pptName, messagePacket.curPage);
                switchWhiteBoard(BOARD_PPT, false, false);
                break;
            case 2:
                switchWhiteBoard(BOARD_WHITE, false, false);
                break;
            case 1:
                switchWhiteBoard(BOARD_PPT, false, false);
                // Detail 1 shows the courseware and then moves to the page; details 3 and 4 only
                // move the page.
                pptPage(pptFragment, webviewBoardFragment, messagePacket.curPage);
                break;
            case 3:
            case 4:
                pptPage(pptFragment, webviewBoardFragment, messagePacket.curPage);
                break;
            default:
                break;
        }
    }

    private void pptPage(WebViewFragment pptFragment, ContentFragment webviewBoardFragment, int page) {
        // Pages below 1 are ignored, so a packet with page 0 leaves the current page in place.
        if (page >= 1) {
            pptFragment.setCurrentPage(page);
            webviewBoardFragment.setCurrentPage(page);
            refreshPttButtonContent();
        }
    }

    //老师设置的发言和画笔权限（消息里的 type 1 表示禁止）
    private void applyUserSetting(MessagePacket messagePacket) {
        // switchType true means forbidden, so allowed is its negation.
        boolean allowed = !messagePacket.switchType;
        boolean self = messagePacket.userId.equals(mCurUserSetting.mUserId);
        UserSetting userSetting;
        if (self) {
            userSetting = mCurUserSetting;
        } else {
            MutiPeerConnectionClient.Peer peer = mPeersMap.get(messagePacket.userId);
            // Settings for a member not known here, such as an identity "4" observer, are ignored.
            if (peer == null) {
                return;
            }
            userSetting = peer.userSetting;
        }
        if (messagePacket.detailtype == 0) {
            userSetting.mControlVoice = allowed;
            if (self) {
                // For oneself the microphone is actually switched, not just the stored flag.
                peerClient.setAudioEnabled(allowed);
                StoreUtils.showToast(this, allowed ? "老师允许你发言" : "老师禁止了你发言");
            }
        } else if (messagePacket.detailtype == 1) {
            if (self) {
                // Own write changes go through setBoardDrawRight, which also updates the boards
                // and tool buttons; for others only the flag is recorded.
                setBoardDrawRight(allowed);
                StoreUtils.showToast(this, allowed ? "老师允许你使用画笔" : "老师收回了你的画笔");
            } else {
                userSetting.mControlWrite = allowed;
            }
        }
        refreshVoiceButton(userSetting);
    }

    //图片画板：0 显示，1 添加，2 删除，3 设置当前图片，4 下一张
    private void applyPicture(MessagePacket messagePacket) {
        PictureFragment pictureFragment = getPictureBoradFragment();
        switch (messagePacket.detailtype) {
            case 1:
                pictureFragment.addImage(messagePacket.mPicture_AddPath, true, false);
                break;
            case 2:
                pictureFragment.deleteImage(messagePacket.mPicture_AddPath, messagePacket.mPicture_CurrentPage, false);
                break;
            default:
                // Detail 0 and any other detail besides 1 and 2 select the current picture.
                pictureFragment.setCurrentPage(messagePacket.mPicture_CurrentPage, false, 3);
                break;
        }
        // Always ends on the picture board, without broadcasting.
        switchWhiteBoard(BOARD_PICTURE, false, false);
    }

    // ---- 生命周期 ----

    @Override
    public void onPause() {
        super.onPause();
        if (peerClient != null) {
            // The camera is stopped while the screen is in the background and restarted in
            // onResume; both are skipped before the room query returns.
            peerClient.stopVideoSource();
        }
    }

    @Override
    public void onResume() {
        // Landscape is re-forced before super.onResume, the same rule onCreate applies.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
        if (peerClient != null) {
            peerClient.startVideoSource();
        }
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    private void exit() {
        disconnect();
        StoreUtils.finishWithRightTransition(this);
    }

    //离开房间，关闭连接和视频
    private void disconnect() {
        // Stops the countdown and any pending stroke broadcasts. Nulling the clients afterwards
        // turns queued runInRoom tasks into no-ops, and a second call does nothing more than
        // release any tracks still held.
        mHandler.removeCallbacksAndMessages(null);
        if (appRtcClient != null) {
            appRtcClient.disconnectFromRoom();
            appRtcClient = null;
        }
        if (peerClient != null) {
            peerClient.close();
            peerClient = null;
        }
        // Tracks are released but the tiles stay in the layout until the screen is destroyed.
        for (UserList userList : mUserListMap.values()) {
            if (userList.videoTrack != null) {
                userList.videoTrack.dispose();
                userList.videoTrack = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        // After exit the clients are already null, so this second disconnect adds nothing but
        // releasing any tracks still held.
        disconnect();
        if (mIntance == this) {
            mIntance = null;
        }
        super.onDestroy();
    }
}
