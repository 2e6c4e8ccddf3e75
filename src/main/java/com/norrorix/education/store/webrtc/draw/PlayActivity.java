package com.norrorix.education.store.webrtc.draw;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import okhttp3.Call;
import okhttp3.Request;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.projection.MediaProjection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;


import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.TimeTableInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.webrtc.apprtc.AppRTCClient;
import com.norrorix.education.store.webrtc.apprtc.PeerConnectionRtc;
import com.norrorix.education.store.webrtc.apprtc.WebSocketRTCClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.EglBase;
import org.webrtc.FileVideoCapturer;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.RendererCommon;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoTrack;

/**
 * Signaling and peer-connection callbacks arrive through these interfaces, and most handlers hop
 * to the UI thread with runOnUiThread before touching views or the client. The two dialog listener
 * interfaces receive the results of the canvas and user setting dialogs.
 */
public class PlayActivity extends Activity implements View.OnClickListener,
        AppRTCClient.SignalingEvents,
        PeerConnectionRtc.RtcListener, CanvasSettingDialog.CanvasSettingDialogListener,
        UserSettingDialog.UserSettingDialogListener {
    /**
     * Single HTTP endpoint used by getLessonPptDatas; the "c" and "a" form parameters select the
     * controller and action on the server side.
     */
    public static final String mServerHttpUrlPrefix = "http://classroom.example/indexapp.php";

    /**
     * Pixel gap between the two tile columns, added to REMOTE_X by getStartX in small-tile mode.
     */
    private static final int REMOTE_SPANLINE_X = 1;
    /**
     * Pixel gap between tile rows, used by getStartY and by the fit test in recalculateVideoSize.
     */
    private static final int REMOTE_SPANLINE_Y = 5;

    private static final int VIDEO_CALL_SENT = 666;
    /**
     * Codec names handed to PeerConnectionParameters in initVideo.
     */
    private static final String VIDEO_CODEC_VP9 = "VP9";
    private static final String AUDIO_CODEC_OPUS = "opus";
    private static final int LOCAL_X_CONNECTING = 0;
    private static final int LOCAL_Y_CONNECTING = 0;
    private static final int LOCAL_WIDTH_CONNECTING = 100;
    private static final int LOCAL_HEIGHT_CONNECTING = 100;
    private static final int LOCAL_X_CONNECTED = 72;
    private static final int LOCAL_Y_CONNECTED = 72;

    /**
     * Set true by onIceConnected and false by onIceDisconnected, both on the UI thread;
     * onPeerConnectionStatsReady reads it there.
     */
    private boolean iceConnected;

    /**
     * One EGL context shared by every tile's SurfaceViewRenderer and by PeerConnectionRtc. It is
     * created in getIntentData before any tile is initialized and released in onDestroy only after
     * those renderers are released.
     */
    private EglBase rootEglBase;

    private WebView webView;

    /**
     * Room identifier built from the timetable's class id; initVideo passes it in the room
     * connection parameters.
     */
    public String mRoomId;
    private String mSocketAddress;

    /**
     * Built on the first courseware list that arrives and then kept, so later lists reopen the
     * same dialog.
     */
    private AlertDialog mPptSelectDialog;

    /**
     * Signaling client; initVideo creates it and hands it to PeerConnectionRtc, and SDP and ICE
     * messages go out through it.
     */
    private WebSocketRTCClient appRtcClient;
    /**
     * createScreenCapturer returns null unless this equals Activity.RESULT_OK.
     */
    private static int mediaProjectionPermissionResultCode;
    /**
     * Pixels-per-point ratio computed as xdpi / 163 in initView, for example 326 xdpi gives 2.0.
     * It is copied into every outgoing and incoming packet so drawings scale between devices.
     */
    public static float mPerPTPX;
    public String mClassTitleName; //课堂标题
    /**
     * Points at the live activity from getIntentData until onDestroy, which clears it only if it
     * still refers to the instance being destroyed.
     */
    public static PlayActivity mIntance;
    /**
     * Height left for the remote tiles below the teacher tile; recalculateVideoSize compares the
     * stacked tile height against it.
     */
    private int videoViewHeight;
    private boolean mUseCamera2 = true;
    /**
     * Applied to every tile renderer in initVideoUserListData.
     */
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
    private static Intent mediaProjectionPermissionResultData;
    public int widthPixels;
    public int heightPixels;

    /**
     * Replaced by the intent extra in getIntentData; being static, it stays set after this
     * activity is gone.
     */
    public static TimeTableInfo mTimeTableInfo = new TimeTableInfo();

    public int mClassStudentNums;  //学生数量
    /**
     * Local video sink passed to PeerConnectionRtc; onDestroy sets its target to null so late
     * frames are dropped rather than drawn.
     */
    private final ProxyRenderer localProxyRenderer = new ProxyRenderer();
    /**
     * Static so the static Handler path and sendMessageToAll can reach it; set in initVideo.
     */
    public static PeerConnectionRtc client;
    /**
     * Tile size for non-teacher users. Both values are 13 only until initView runs, and
     * recalculateVideoSize later flips them between one and two times BASE_REMOTE_WIDTH/HEIGHT.
     */
    public static int VIDEO_WIDTH = 13;
    public static int VIDEO_HEIGHT = 13;

    /**
     * Small-tile dimensions computed by initView: half the side column width and that width
     * divided by 1.5.
     */
    private int BASE_REMOTE_HEIGHT = 13;
    private int BASE_REMOTE_WIDTH = 13;
    /**
     * Left edge of the second tile column in small-tile mode, equal to BASE_REMOTE_WIDTH.
     */
    private static int REMOTE_X = 13;
    private static int REMOTE_Y = 0;
    /**
     * Gap in dp kept above and below the web content area; initView multiplies it by density.
     */
    private static int TOP_HEIGHT = 40; //距离顶部高度
    /**
     * Geometry of the courseware and whiteboard area computed by initView. It is static so
     * sendPaintPacketMessage and the fragments get the same values.
     */
    private static int webViewWidth = 0;
    private static int webViewHeight = 0;
    private static int webViewLeft = 0;
    private static int webViewTop = 0;
    /**
     * Courseware page number that goes into outgoing paint and courseware-select packets;
     * switchNextPage keeps it in step with the web view.
     */
    private static int webCurPage = 1;

    /**
     * Base for the delay values logged by the signaling and ICE callbacks.
     */
    private long callStartedTimeMs = 0;
    /**
     * Set when exit has already released the client, so onDestroy does not call client.onDestroy a
     * second time.
     */
    private boolean mClientReleased = false;

    /**
     * When true, createVideoCapturer returns a screen capturer and onStart skips
     * client.startVideoSource.
     */
    private boolean screencaptureEnabled = false;

    /**
     * Seven tile slots. Slot 0 holds the teacher tile or the local tile, slot 1 holds the local
     * tile when mIdentity is 0, and the remaining slots are handed out by findFreeUserListIndex.
     */
    private UserList[] mUserList = new UserList[7];
    /**
     * Tiles currently in use, keyed by user id. A non-null slot whose object is not a value here
     * counts as free in findFreeUserListIndex.
     */
    public HashMap<String, UserList> mUserListMap = new HashMap<String, UserList>();
    public UserList mCurUser; //当前登录的用户
    /**
     * Tile last passed to setUserVideoDemo; the cancel-demo button acts on it.
     */
    private UserList mCurDemoUser; //当前演示的用户

    /**
     * Teacher tile size, set by initView to the doubled VIDEO_WIDTH and VIDEO_HEIGHT.
     */
    public int mTeacherVideoWidth;
    public int mTeacherVideoHeight;

    /**
     * Y offset where remote tiles begin: teacher tile height plus 20 dp. startVideoTopText is the
     * teacher height alone and places the user list label.
     */
    public int startVideoTop = 0;
    private int startVideoTopText;

    /**
     * True while the whiteboard fragment is shown rather than the courseware board. It picks
     * hbtype for outgoing paint and switch packets and the button colors.
     */
    public static boolean showWhiteBoroad = false;
    /**
     * The no-argument Handler binds to the looper of the thread that initializes this class.
     * Messages with what 0 must carry a DrawAction in obj, which is forwarded to
     * sendPaintPacketMessage; any other what value is ignored.
     */
    public static Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    sendPaintPacketMessage((DrawAction) msg.obj);
                    break;
            }
        }
    };

    /**
     * Receives every touch event that reaches the activity, before normal view dispatch.
     */
    public interface MyOnTouchListener {
        public void onTouch(MotionEvent ev);
    }

    private ArrayList<MyOnTouchListener> onTouchListeners = new ArrayList<MyOnTouchListener>(10);

    public void registerMyOnTouchListener(MyOnTouchListener listener) {
        onTouchListeners.add(listener);
    }

    /**
     * Each registered listener is called in registration order. The event then still goes to
     * super, so listeners observe it but cannot consume it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (MyOnTouchListener listener : onTouchListeners) {
            listener.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The TimeTableInfo has to be Serializable because getIntentData reads it back with
     * getSerializableExtra under the same key.
     */
    public static void goStart(Context context, TimeTableInfo mTimeTableInfo) {
        Intent otherUIIntent = new Intent(context, PlayActivity.class);
        otherUIIntent.putExtra("mTimeTableInfo", mTimeTableInfo);
        context.startActivity(otherUIIntent);
        StoreUtils.animateLeftIn(context);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // requestWindowFeature must come before setContentView or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the screen on and lets the class screen show over, and wake, a locked device.
        final int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;

        getWindow().addFlags(flags);

        // Layout math in initView assumes a landscape frame, so the orientation is forced before
        // the content view is created.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setContentView(R.layout.main);

        // getIntentData must run first because initUI and initVideo read mCurUser and rootEglBase,
        // which it sets.
        getIntentData();
        initUI();
        initVideo();
        changeButtonBackground();
    }

    private void getIntentData() {
        mIntance = this;
        // A missing extra leaves mTimeTableInfo null, and the field reads just below then throw
        // NullPointerException.
        mTimeTableInfo = (TimeTableInfo) getIntent().getSerializableExtra("mTimeTableInfo");

        mSocketAddress = "http://" + this.getResources().getString(R.string.host);
        mSocketAddress = mSocketAddress + ":" + this.getResources().getString(R.string.port) + "/";

        //外层创建一次，传用到内层
        rootEglBase = EglBase.create();

        // The room id is the class id as text, so both sides of a class meet in the same room.
        mRoomId = String.valueOf(mTimeTableInfo.mClassId);
        mClassTitleName = mTimeTableInfo.mClassName;
        String mStudentName = mTimeTableInfo.mStudentName;

        String mStudentId = StoreUtils.getLoginUid(mIntance);
        // Blank tiles are created for slots 1 to 6, or 2 to 6 when mIdentity is 0, because in that
        // case slot 1 is reserved for the local user below.
        int startIndex = 1;
        if (mTimeTableInfo.mIdentity == 0) {
            startIndex = 2;
        }
        // These calls run before initView, so the tile sizes read inside initVideoUserListData are
        // still their starting values; refreshUserList and setVideoPosition resize tiles later.
        for (int index = startIndex; index <= 6; index++) {
            initVideoUserListData(index, "", "", "0", false, false);
        }
        Log.d("AAAAAAAAAAAclassroom.example", "PlayActivity   " + mStudentId);
        // Creates the local user's tile (slot 1 when mIdentity is 0, otherwise slot 0) mirrored
        // and visible, with the numeric identity converted to a string.
        initVideoUserListData((mTimeTableInfo.mIdentity == 0) ? 1 : 0, String.valueOf(mStudentId), mStudentName, mTimeTableInfo.mIdentity + "", true, true);
        // mCurUser is the same object as that slot, so later edits to either are seen through
        // both.
        mCurUser = mUserList[(mTimeTableInfo.mIdentity == 0) ? 1 : 0];
    }

    private void initUI() {
        ImageButton cameraSwitchButton = ((ImageButton) findViewById(R.id.buttoncamera_switch));
        // The camera switch and cancel-demo buttons stay hidden until setUserVideoDemo shows one
        // of them for a full-screen tile.
        cameraSwitchButton.setVisibility(View.GONE);
        Button cancelShowVideoButton = ((Button) findViewById(R.id.buttoncancelshowvideo));
        cancelShowVideoButton.setVisibility(View.GONE);

        Intent intent = getIntent();
        String action = intent.getAction();

        // Relies on mCurUser from getIntentData to decide which drawing tools are visible.
        initTeacherAndStudentButton();

        ImageButton paintPicker = (ImageButton) findViewById(R.id.paint_picker);
        paintPicker.setOnClickListener(this);

        ImageButton undo = (ImageButton) findViewById(R.id.undo);
        undo.setOnClickListener(this);

        ImageButton clearcanvas = (ImageButton) findViewById(R.id.clearcanvas);
        clearcanvas.setOnClickListener(this);

        View closewindow = findViewById(R.id.closewindow);
        closewindow.setOnClickListener(this);

        ImageButton nextPage = (ImageButton) findViewById(R.id.next_page);
        nextPage.setOnClickListener(this);

        ImageButton prevPage = (ImageButton) findViewById(R.id.prev_page);
        prevPage.setOnClickListener(this);

        ImageButton messageList = (ImageButton) findViewById(R.id.message_list);
        messageList.setOnClickListener(this);

        Button pptSelect = (Button) findViewById(R.id.ppt_select);
        pptSelect.setOnClickListener(this);

        Button ppt = (Button) findViewById(R.id.button_ppt);
        ppt.setOnClickListener(this);

        Button whiteboard = (Button) findViewById(R.id.button_whiteborad);
        whiteboard.setOnClickListener(this);

        Button cancelshowvideo = (Button) findViewById(R.id.buttoncancelshowvideo);
        cancelshowvideo.setOnClickListener(this);

        ImageButton cameraswitch = (ImageButton) findViewById(R.id.buttoncamera_switch);
        cameraswitch.setOnClickListener(this);
    }

    /**
     * Safe to call from any thread because the button update is posted to the UI thread. The label
     * shows current/max, for example "(3/10)", when the web fragment knows a positive maxPage, and
     * only the current page otherwise.
     */
    public void refreshPttButtonContent() {
        runOnUiThread(new Runnable() {
            public void run() {
                Button whiteboard = (Button) findViewById(R.id.button_ppt);

                if (whiteboard != null) {
                    WebViewFragment contentFragment = (WebViewFragment) getFragmentManager().findFragmentByTag("webview");
                    if (contentFragment != null) {
                        whiteboard.setText((contentFragment.maxPage > 0) ? "课件(" + contentFragment.getCurrentPage() + "/" + contentFragment.maxPage + ")" :
                                "课件(" + contentFragment.getCurrentPage() + ")");
                    }
                }
            }
        });
    }

    /**
     * Marks the active mode: with the whiteboard shown, the courseware button gets the light color
     * and the whiteboard button the blue-gray, and the two colors swap otherwise.
     */
    private void changeButtonBackground() {
        Button whiteboard = (Button) findViewById(R.id.button_ppt);

        if (whiteboard != null) {
            if (showWhiteBoroad == true) {
                whiteboard.setBackgroundColor(Color.parseColor("#FFFAFA"));
            } else {
                whiteboard.setBackgroundColor(Color.parseColor("#B0C4DE"));
            }
        }
        Button whiteboard1 = (Button) findViewById(R.id.button_whiteborad);

        if (whiteboard1 != null) {
            if (showWhiteBoroad == true) {
                whiteboard1.setBackgroundColor(Color.parseColor("#B0C4DE"));
            } else {
                whiteboard1.setBackgroundColor(Color.parseColor("#FFFAFA"));
            }
        }
    }

    /**
     * Creates a fresh UserList in the given slot, binds it to that slot's views, initializes its
     * renderer on the shared EGL context and sets its starting size and visibility. identity "1"
     * or "2" grants the brush, any other value withholds it.
     */
    private void initVideoUserListData(int index, String userid, String name, String identity, boolean mirror, boolean visible) {
        mUserList[index] = new UserList();
        mUserList[index].name = name;
        mUserList[index].userid = userid;
        mUserList[index].identity = identity;
        if (identity.equals("1") || identity.equals("2")) {
            mUserList[index].brush = true;
        } else {
            mUserList[index].brush = false;
        }

        mUserList[index].fullscreenvideo = false;
        mUserList[index].showvideo = true;

        mUserList[index].banmicrophone = false;

        // Only slot 0's voice button gets a click listener, and onClick handles it under
        // R.id.voiceButton0.
        if (index == 0) {
            mUserList[index].surfaceViewRenderer = (SurfaceViewRenderer) findViewById(R.id.video_view0);
            mUserList[index].mView = (View) findViewById(R.id.view0);
            mUserList[index].mRelative_View = (RelativeLayout) findViewById(R.id.relative_view0);
            mUserList[index].voiceButton = (ImageButton) findViewById(R.id.voiceButton0);
            mUserList[index].voiceButton.setOnClickListener(this);
            mUserList[index].usernameText = (TextView) findViewById(R.id.newvideoUsername0);
        } else if (index == 1) {
            mUserList[index].surfaceViewRenderer = (SurfaceViewRenderer) findViewById(R.id.video_view1);
            mUserList[index].mView = (View) findViewById(R.id.view1);
            mUserList[index].mRelative_View = (RelativeLayout) findViewById(R.id.relative_view1);
            mUserList[index].voiceButton = (ImageButton) findViewById(R.id.voiceButton1);
            mUserList[index].usernameText = (TextView) findViewById(R.id.newvideoUsername1);
        } else if (index == 2) {
            mUserList[index].surfaceViewRenderer = (SurfaceViewRenderer) findViewById(R.id.video_view2);
            mUserList[index].mView = (View) findViewById(R.id.view2);
            mUserList[index].voiceButton = (ImageButton) findViewById(R.id.voiceButton2);
            mUserList[index].mRelative_View = (RelativeLayout) findViewById(R.id.relative_view2);
            mUserList[index].usernameText = (TextView) findViewById(R.id.newvideoUsername2);

        } else if (index == 3) {
            mUserList[index].surfaceViewRenderer = (SurfaceViewRenderer) findViewById(R.id.video_view3);
            mUserList[index].mView = (View) findViewById(R.id.view3);
            mUserList[index].mRelative_View = (RelativeLayout) findViewById(R.id.relative_view3);
            mUserList[index].voiceButton = (ImageButton) findViewById(R.id.voiceButton3);
            mUserList[index].usernameText = (TextView) findViewById(R.id.newvideoUsername3);

        } else if (index == 4) {
            mUserList[index].surfaceViewRenderer = (SurfaceViewRenderer) findViewById(R.id.video_view4);
            mUserList[index].mView = (View) findViewById(R.id.view4);
            mUserList[index].mRelative_View = (RelativeLayout) findViewById(R.id.relative_view4);
            mUserList[index].voiceButton = (ImageButton) findViewById(R.id.voiceButton4);
            mUserList[index].usernameText = (TextView) findViewById(R.id.newvideoUsername4);

        } else if (index == 5) {
            mUserList[index].surfaceViewRenderer = (SurfaceViewRenderer) findViewById(R.id.video_view5);
            mUserList[index].mView = (View) findViewById(R.id.view5);
            mUserList[index].mRelative_View = (RelativeLayout) findViewById(R.id.relative_view5);
            mUserList[index].voiceButton = (ImageButton) findViewById(R.id.voiceButton5);
            mUserList[index].usernameText = (TextView) findViewById(R.id.newvideoUsername5);

        } else if (index == 6) {
            mUserList[index].surfaceViewRenderer = (SurfaceViewRenderer) findViewById(R.id.video_view6);
            mUserList[index].mView = (View) findViewById(R.id.view6);
            mUserList[index].voiceButton = (ImageButton) findViewById(R.id.voiceButton6);
            mUserList[index].mRelative_View = (RelativeLayout) findViewById(R.id.relative_view6);
            mUserList[index].usernameText = (TextView) findViewById(R.id.newvideoUsername6);
        }

        // Any tap on a tile goes to onCLickVideo with that slot index, which decides between
        // toggling a demo and opening user settings.
        mUserList[index].mRelative_View.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onCLickVideo(index);
            }
        });
        // init must run before any frame is rendered; each renderer is released in onDestroy
        // before rootEglBase is.
        mUserList[index].surfaceViewRenderer.init(rootEglBase.getEglBaseContext(), null);
        mUserList[index].surfaceViewRenderer.setEnableHardwareScaler(true);
        mUserList[index].surfaceViewRenderer.setMirror(mirror);
        mUserList[index].surfaceViewRenderer.setScalingType(scalingType);
        if (visible == true) {
            mUserList[index].mRelative_View.setVisibility(View.VISIBLE);
            mUserList[index].usernameText.setVisibility(View.VISIBLE);
            mUserList[index].voiceButton.setVisibility(View.VISIBLE);
        } else {
            mUserList[index].mRelative_View.setVisibility(View.GONE);
            mUserList[index].usernameText.setVisibility(View.GONE);
            mUserList[index].voiceButton.setVisibility(View.GONE);
        }
        // Slot 0 is sized as a teacher tile when its identity is "1" or "2"; otherwise it gets the
        // regular tile size pushed down by startVideoTop.
        if (index == 0) {
            int identityInt = 0;
            if (identity.equals("1") || identity.equals("2")) {
                identityInt = 1;
            } else {
                identityInt = 0;
            }

            if (identityInt == 0) {
                mUserList[index].brush = false;
                mUserList[index].banmicrophone = false;
                mUserList[index].layoutParams = new RelativeLayout.LayoutParams(VIDEO_WIDTH, VIDEO_HEIGHT);
                mUserList[index].layoutParams.setMargins(0, startVideoTop, 0, 0);
            } else {
                mUserList[index].brush = true;
                mUserList[index].banmicrophone = false;
                mUserList[index].layoutParams = new RelativeLayout.LayoutParams(mTeacherVideoWidth, mTeacherVideoHeight);
                mUserList[index].layoutParams.setMargins(0, 0, 0, 0);
            }

        } else {
            // Other slots start at 0 by 0 and only get a real size from setVideoPosition during
            // refreshUserList.
            mUserList[index].layoutParams = new RelativeLayout.LayoutParams(0, 0);
            mUserList[index].layoutParams.setMargins(0, 0, 0, 0);
        }

        mUserList[index].mRelative_View.setLayoutParams(mUserList[index].layoutParams);
        // Only the local user's slot goes into the map here: slot 1 when mIdentity is 0, slot 0
        // when it is 1. Remote users are added in onAddRemoteStream.
        if (mTimeTableInfo.mIdentity == 0 && index == 1 //老师自己
                || mTimeTableInfo.mIdentity == 1 && index == 0  //学生自己
                ) {
            mUserListMap.put(userid, mUserList[index]);
        }
    }

    /**
     * For each position ahead of childView's starting index, brings the sibling found at that
     * position to the end of the draw order, so those siblings draw above childView.
     */
    private void moveToBack(View childView) {
        ViewGroup parent = ((ViewGroup) childView.getParent());
        int index = parent.indexOfChild(childView);
        for (int i = 0; i < index; i++) {
            parent.bringChildToFront(parent.getChildAt(i));
        }
    }

    /**
     * Raises the tile, then pushes it behind earlier siblings and repositions every tile. The name
     * label and voice button are raised last so they stay visible over the video.
     */
    private void refreshVideo(UserList userList) {
        userList.mRelative_View.bringToFront();
        moveToBack(userList.mRelative_View);
        refreshUserList();
        userList.voiceButton.bringToFront();
        userList.usernameText.bringToFront();
    }

    /**
     * Runs on the UI thread. A full-screen tile fills the whole visible frame when it is the local
     * user and the local user clicked, with the camera switch button at the top-left corner. Any
     * other full-screen tile covers the web area from webViewTop down, with the cancel button at
     * the bottom. Turning full screen off sends the tile back and relayouts all tiles.
     */
    private void setUserVideoDemo(final UserList userList, final boolean bMyClick) {
        runOnUiThread(new Runnable() {
            public void run() {
                PlayActivity.this.mCurDemoUser = userList;

                Button cancelShowVideoButton = (Button) findViewById(R.id.buttoncancelshowvideo);
                ImageButton cameraSwitchButton = (ImageButton) findViewById(R.id.buttoncamera_switch);

                if (userList.fullscreenvideo == true) {
                    Rect mContentView = new Rect();
                    final Window window = getWindow();
                    window.getDecorView().getWindowVisibleDisplayFrame(mContentView);

                    userList.mRelative_View.bringToFront();
                    if (userList.userid == mCurUser.userid && bMyClick == true) {
                        PlayActivity.this.setVideoPosition(userList, 0, 0, mContentView.width(), mContentView.height(), 0);

                        cameraSwitchButton.setX(0);
                        cameraSwitchButton.setY(0);
                        cameraSwitchButton.setVisibility(View.VISIBLE);
                        cameraSwitchButton.bringToFront();
                    } else {
                        PlayActivity.this.setVideoPosition(userList, PlayActivity.webViewLeft, PlayActivity.webViewTop, PlayActivity.webViewWidth, mContentView.height() - PlayActivity.webViewTop, 0);

                        int displayWidth = mContentView.width();
                        // Places the cancel button just right of center, for example a 1920 px
                        // display and a 200 px button give X = 960 + 100 = 1060.
                        cancelShowVideoButton.setX(displayWidth / 2 + cancelShowVideoButton.getWidth() / 2);
                        cancelShowVideoButton.setY(mContentView.height() - cancelShowVideoButton.getHeight());
                        cancelShowVideoButton.setVisibility(View.VISIBLE);
                        cancelShowVideoButton.bringToFront();
                    }
                } else {
                    moveToBack(userList.mRelative_View);
                    refreshUserList();
                    cameraSwitchButton.setVisibility(View.GONE);
                    cancelShowVideoButton.setVisibility(View.GONE);
                }
                userList.voiceButton.bringToFront();
                userList.usernameText.bringToFront();
            }
        });
    }

    /**
     * Replaces the whole content view, R.layout.main included, with a new RelativeLayout holding a
     * single button.
     */
    private void createVideoButton() {

        final RelativeLayout layout = new RelativeLayout(this);

        final Button buttonLayout = new Button(this);
        buttonLayout.setText("取消演示");
        buttonLayout.setGravity(4);

        android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(40, 40);
        params.leftMargin = 0;
        params.topMargin = 20;
        layout.addView(buttonLayout);
        setContentView(layout);
    }

    /**
     * A tile whose name matches the current user's toggles its own full-screen demo; any other
     * tile opens user settings, but only when the current user's identity is "1".
     */
    public void onCLickVideo(int index) {
        if (mUserList[index].name.equals(mCurUser.name)) {
            mUserList[index].fullscreenvideo = !mUserList[index].fullscreenvideo;
            setUserVideoDemo(mUserList[index], true);
        } else {
            //老师
            if ("1".equals(mCurUser.identity)) {
                userSettingDialog(index);
            }
        }
    }

    /**
     * Applies new rights to a user present in the map and broadcasts one identity-type-3 packet
     * per changed flag: detailtype 2 for full screen, 0 for microphone and 1 for brush. User ids
     * not in the map are ignored.
     */
    public void setUserRight(boolean remoteSend, String userId, String name, String identity, boolean fullscreenvideo,
                             boolean banmicrophone, boolean brush, boolean showvideo) {

        UserList userList = mUserListMap.get(userId);
        if (userList != null) {
            // Old values are captured before the overwrite so each flag's change can be detected
            // separately.
            boolean oldbrush = userList.brush;
            boolean oldbanmicrophone = userList.banmicrophone;
            boolean oldfullscreenvideo = userList.fullscreenvideo;

            userList.name = name;
            userList.identity = identity;
            userList.showvideo = showvideo;
            userList.fullscreenvideo = fullscreenvideo;
            userList.banmicrophone = banmicrophone;
            userList.brush = brush;

            MessagePacket messagePacket = new MessagePacket();
            messagePacket.datatype = 3;
            messagePacket.userId = userId;
            messagePacket.userName = name;
            messagePacket.switchType = fullscreenvideo;
            String jsonString = messagePacket.jsonUserSettingPacket();
            // A full-screen change is applied on this device at once and sent to peers only when
            // remoteSend is true.
            if (oldfullscreenvideo != fullscreenvideo) {
                PlayActivity.this.setUserVideoDemo(userList, false);
                messagePacket.detailtype = 2;
                jsonString = messagePacket.jsonUserSettingPacket();
                if (remoteSend) {
                    sendMessageToAll(jsonString);
                }
            }

            if (oldbanmicrophone != banmicrophone) {
                // banmicrophone true means the microphone is disabled, so the enable flag is its
                // inverse.
                boolean audioEnable = !banmicrophone;
                PlayActivity.this.setAudioEnable(userList, audioEnable);
                messagePacket.detailtype = 0;
                jsonString = messagePacket.jsonUserSettingPacket();
                if (remoteSend) {
                    sendMessageToAll(jsonString);
                }
            }

            // When sending, the brush change is only stored in userList.brush here; without
            // sending, setBoardDrawRight applies it to this device's boards.
            if (oldbrush != brush) {
                messagePacket.detailtype = 1;
                jsonString = messagePacket.jsonUserSettingPacket();
                if (remoteSend) {
                    sendMessageToAll(jsonString);
                } else {
                    PlayActivity.this.setBoardDrawRight(userId, brush);
                }
            }
        }
    }

    /**
     * Steps the courseware page, then moves the drawing layer to the same page so strokes stay on
     * that page. When the courseware fragment exists, the "webview_board" fragment has to exist
     * too, because its result is used without a null check.
     */
    private void switchNextPage(boolean nextPage) {
        FragmentManager fm = getFragmentManager();
        WebViewFragment contentFragment = (WebViewFragment) fm.findFragmentByTag("webview");
        if (contentFragment != null) {
            if (nextPage == true)
                contentFragment.switchNextPage();
            else
                contentFragment.switchPrevPage();

            ContentFragment contentFragment2 = (ContentFragment) fm.findFragmentByTag("webview_board");
            contentFragment2.setCurrentPage(contentFragment.getCurrentPage());

            // Outgoing paint packets carry this page number.
            webCurPage = contentFragment.getCurrentPage();
        }
    }

    /**
     * Showing the chat list hides all video tiles and the user list label, and hiding it brings
     * them back. Nothing happens if the chat fragment has not been added yet.
     */
    public void showMessageList(boolean show) {
        FragmentManager fm = getFragmentManager();
        MessageViewFragment messageViewFragment = (MessageViewFragment) fm.findFragmentByTag("messagelist");

        if (messageViewFragment != null) {
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            if (show)
                fragmentTransaction.show(messageViewFragment);
            else
                fragmentTransaction.hide(messageViewFragment);

            showAllVideo(!show);

            fragmentTransaction.commit();
        }
    }

    /**
     * Only tiles in mUserListMap are affected; unused slots keep their current visibility.
     */
    private void showAllVideo(boolean bVisible) {
        TextView userListButton = (TextView) findViewById(R.id.user_list);

        if (bVisible == true) {
            userListButton.setVisibility(View.VISIBLE);
        } else {
            userListButton.setVisibility(View.GONE);
        }

        Collection<UserList> colUserlist = mUserListMap.values();
        Iterator<UserList> iter = colUserlist.iterator();

        while (iter.hasNext()) {
            UserList userList = iter.next();

            if (bVisible == true) {
                userList.mRelative_View.setVisibility(View.VISIBLE);
                userList.usernameText.setVisibility(View.VISIBLE);
                userList.voiceButton.setVisibility(View.VISIBLE);
            } else {
                userList.mRelative_View.setVisibility(View.GONE);
                userList.usernameText.setVisibility(View.GONE);
                userList.voiceButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears whichever board is visible, checking the whiteboard first. The flag passed to
     * sendClearPacketMessage tells peers which board to clear, and nothing is cleared or sent when
     * neither board is visible.
     */
    private void clearCanvas() {
        FragmentManager fm = getFragmentManager();
        ContentFragment whiteboardFragment = (ContentFragment) fm.findFragmentByTag("whiteboard");
        if (whiteboardFragment != null && whiteboardFragment.isVisible()) {
            whiteboardFragment.clearCanvas();
            sendClearPacketMessage(true);
        } else {
            ContentFragment webviewBoardFragment = (ContentFragment) fm.findFragmentByTag("webview_board");
            if (webviewBoardFragment != null && webviewBoardFragment.isVisible()) {
                webviewBoardFragment.clearCanvas();
                sendClearPacketMessage(false);
            }
        }
    }

    /**
     * Same board selection as clearCanvas; peers replay the undo through receivePacketMessage
     * datatype 1 detailtype 1.
     */
    private void undo() {
        FragmentManager fm = getFragmentManager();
        ContentFragment whiteboardFragment = (ContentFragment) fm.findFragmentByTag("whiteboard");
        if (whiteboardFragment != null && whiteboardFragment.isVisible()) {
            whiteboardFragment.undo();
            sendUndoPacketMessage(true);
        } else {
            ContentFragment webviewBoardFragment = (ContentFragment) fm.findFragmentByTag("webview_board");
            if (webviewBoardFragment != null && webviewBoardFragment.isVisible()) {
                webviewBoardFragment.undo();
                sendUndoPacketMessage(false);
            }
        }
    }

    /**
     * Reads from the visible board, whiteboard first, and falls back to red when neither board is
     * visible.
     */
    public int getSelectedColor() {
        FragmentManager fm = getFragmentManager();
        ContentFragment whiteboardFragment = (ContentFragment) fm.findFragmentByTag("whiteboard");

        int color;
        if (whiteboardFragment != null && whiteboardFragment.isVisible()) {
            color = whiteboardFragment.getSelectedColor();
        } else {
            ContentFragment webviewBoardFragment = (ContentFragment) fm.findFragmentByTag("webview_board");

            if (webviewBoardFragment != null && webviewBoardFragment.isVisible()) {
                color = webviewBoardFragment.getSelectedColor();
            } else {
                color = Color.RED;
            }
        }
        return color;
    }

    /**
     * Applies the color to both boards whether visible or not, so the setting carries over when
     * the mode switches.
     */
    public void setSelectedColor(int color) {
        FragmentManager fm = getFragmentManager();
        ContentFragment whiteboardFragment = (ContentFragment) fm.findFragmentByTag("whiteboard");
        if (whiteboardFragment != null) {
            whiteboardFragment.setSelectedColor(color);
        }

        ContentFragment webviewBoardFragment = (ContentFragment) fm.findFragmentByTag("webview_board");
        if (webviewBoardFragment != null) {
            webviewBoardFragment.setSelectedColor(color);
        }
    }

    public void setBrushSize(int size) {
        FragmentManager fm = getFragmentManager();
        ContentFragment whiteboardFragment = (ContentFragment) fm.findFragmentByTag("whiteboard");
        if (whiteboardFragment != null) {
            whiteboardFragment.setBurshSize(size);
        }

        ContentFragment webviewBoardFragment = (ContentFragment) fm.findFragmentByTag("webview_board");
        if (webviewBoardFragment != null) {
            webviewBoardFragment.setBurshSize(size);
        }
    }

    /**
     * Falls back to 5 when no board is visible, the same as getEraserSize.
     */
    public int getBrushSize() {
        FragmentManager fm = getFragmentManager();
        ContentFragment whiteboardFragment = (ContentFragment) fm.findFragmentByTag("whiteboard");

        int brushSize;
        if (whiteboardFragment != null && whiteboardFragment.isVisible()) {
            brushSize = whiteboardFragment.getBrushSize();
        } else {
            ContentFragment webviewBoardFragment = (ContentFragment) fm.findFragmentByTag("webview_board");

            if (webviewBoardFragment != null && webviewBoardFragment.isVisible()) {
                brushSize = webviewBoardFragment.getBrushSize();
            } else {
                brushSize = 5;
            }
        }
        return brushSize;
    }

    public void setEraserSize(int size) {
        FragmentManager fm = getFragmentManager();
        ContentFragment whiteboardFragment = (ContentFragment) fm.findFragmentByTag("whiteboard");
        if (whiteboardFragment != null) {
            whiteboardFragment.setEraserSize(size);
        }

        ContentFragment webviewBoardFragment = (ContentFragment) fm.findFragmentByTag("webview_board");
        if (webviewBoardFragment != null) {
            webviewBoardFragment.setEraserSize(size);
        }
    }

    public int getEraserSize() {
        FragmentManager fm = getFragmentManager();
        ContentFragment whiteboardFragment = (ContentFragment) fm.findFragmentByTag("whiteboard");

        int eraserSize;
        if (whiteboardFragment != null && whiteboardFragment.isVisible()) {
            eraserSize = whiteboardFragment.getEraserSize();
        } else {
            ContentFragment webviewBoardFragment = (ContentFragment) fm.findFragmentByTag("webview_board");

            if (webviewBoardFragment != null && webviewBoardFragment.isVisible()) {
                eraserSize = webviewBoardFragment.getEraserSize();
            } else {
                eraserSize = 5;
            }
        }

        return eraserSize;
    }

    /**
     * Falls back to a free-hand Path when no board is visible.
     */
    public DrawView.ActionType getSelectedShapeType() {
        FragmentManager fm = getFragmentManager();
        ContentFragment whiteboardFragment = (ContentFragment) fm.findFragmentByTag("whiteboard");

        DrawView.ActionType shapeType;
        if (whiteboardFragment != null && whiteboardFragment.isVisible()) {
            shapeType = (whiteboardFragment.getSelectedShapeType());
        } else {
            ContentFragment webviewBoardFragment = (ContentFragment) fm.findFragmentByTag("webview_board");

            if (webviewBoardFragment != null && webviewBoardFragment.isVisible()) {
                shapeType = webviewBoardFragment.getSelectedShapeType();
            } else {
                shapeType = DrawView.ActionType.Path;
            }
        }
        return shapeType;
    }

    public void setSelectedShapeType(DrawView.ActionType actionType) {
        FragmentManager fm = getFragmentManager();
        ContentFragment whiteboardFragment = (ContentFragment) fm.findFragmentByTag("whiteboard");
        if (whiteboardFragment != null) {
            whiteboardFragment.setSelectedShapeType(actionType);
        }

        ContentFragment webviewBoardFragment = (ContentFragment) fm.findFragmentByTag("webview_board");
        if (webviewBoardFragment != null) {
            webviewBoardFragment.setSelectedShapeType(actionType);
        }
    }

    /**
     * Dispatches all buttons that initUI and initVideoUserListData registered, by view id.
     */
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.paint_picker:
                canvasSettingDialog();
                break;
            case R.id.undo:
                undo();
                break;
            case R.id.clearcanvas:
                clearCanvas();
                break;
            case R.id.closewindow:
                exit();
                break;
            case R.id.message_list:
                showMessageList(true);
                break;
            case R.id.ppt_select: {
                getLessonPptDatas();
            }
            break;
            case R.id.button_ppt: {
                switchWhiteBoard(false, true);
            }
            break;
            case R.id.button_whiteborad: {
                switchWhiteBoard(true, true);
            }
            break;
            case R.id.prev_page: {
                switchNextPage(false);
            }
            break;
            case R.id.next_page: {
                switchNextPage(true);
            }
            break;
            // First relays the demo tile while its flag is still true. setUserRight then clears
            // the flag, which runs setUserVideoDemo again in non-full-screen mode and broadcasts
            // the change.
            case R.id.buttoncancelshowvideo: {
                if (mCurDemoUser != null) {
                    if (mCurDemoUser.fullscreenvideo == true) {
                        setUserVideoDemo(mCurDemoUser, false);
                        boolean bResult = true;
                        setUserRight(bResult, mCurDemoUser.userid, mCurDemoUser.name, mCurDemoUser.identity, false, mCurDemoUser.banmicrophone, mCurDemoUser.brush, mCurDemoUser.showvideo);
                    }
                }
            }
            break;
            case R.id.buttoncamera_switch: {
                // The client is static and set in initVideo, and this button only becomes visible
                // after that.
                client.switchCamera();
            }
            break;
            case R.id.voiceButton0: {
                // Passing banmicrophone as the enable flag makes this a toggle: a muted user
                // (true) is unmuted, and an unmuted one is muted.
                setAudioEnable(mUserList[0], mUserList[0].banmicrophone);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Builds peer connection settings from the display size (VP9 video, opus audio, data channel
     * parameters), creates the signaling client and capturer, creates the static
     * PeerConnectionRtc, joins the room as mCurUser and then lays out the screen.
     */
    private void initVideo() {
        Point displaySize = new Point();
        getWindowManager().getDefaultDisplay().getSize(displaySize);

        boolean loopback = false;
        PeerConnectionRtc.DataChannelParameters dataChannelParameters = new PeerConnectionRtc.DataChannelParameters(
                true, -1, -1, "", false, -1);
        PeerConnectionRtc.PeerConnectionParameters peerConnectionParameters = new PeerConnectionRtc.PeerConnectionParameters(
                true, loopback, false, displaySize.x, displaySize.y,
                30, 1, VIDEO_CODEC_VP9, true,
                true, 1, AUDIO_CODEC_OPUS, false,
                false, true, false, false,
                false, false, false, dataChannelParameters);

        try {
            // If the constructor throws, the stack trace is printed and appRtcClient stays null,
            // so connectToRoom below throws NullPointerException.
            appRtcClient = new WebSocketRTCClient(this);
        } catch (Exception Call) {
            ThrowableExtension.printStackTrace(Call);
        }

        VideoCapturer videoCapturer = null;
        // A capturer is created only when the parameters enable video calls; otherwise
        // PeerConnectionRtc gets null.
        if (peerConnectionParameters.videoCallEnabled) {
            videoCapturer = createVideoCapturer();
        }
        client = new PeerConnectionRtc(this, mSocketAddress,
                peerConnectionParameters, videoCapturer, localProxyRenderer,
                getApplicationContext(), rootEglBase.getEglBaseContext(), appRtcClient);

        AppRTCClient.RoomConnectionParameters roomConnectionParameters;
        // The room connection carries the local user's id, name and identity, taken from the tile
        // set up in getIntentData.
        roomConnectionParameters = new AppRTCClient.RoomConnectionParameters(mSocketAddress, mRoomId, mCurUser.userid, mCurUser.name, mCurUser.identity, true);
        appRtcClient.connectToRoom(roomConnectionParameters);

        // Layout and fragments are created after the room join starts, so packets that arrive
        // early find no fragments until initView commits them.
        initView();
    }

    //whiteboard: true:白板，false:课件。  sendmessage: 是否发送消息
    public void switchWhiteBoard(boolean whiteboard, boolean sendmessage) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment whiteboardFragment = fm.findFragmentByTag("whiteboard");

        Fragment webviewBoardFragment = fm.findFragmentByTag("webview_board");

        // Creates a whiteboard only if none exists. initView normally adds one, so this branch
        // covers a missing fragment.
        if (whiteboardFragment == null && whiteboard == true) {
            ContentFragment newWhiteboardFragment = new ContentFragment();
            newWhiteboardFragment.setWhiteBoard(true);
            showWhiteBoroad = true;
            newWhiteboardFragment.mSceneID = "brush";

            newWhiteboardFragment.initPosition(webViewLeft, webViewTop, webViewWidth, webViewHeight);
            fragmentTransaction.add(R.id.contentfragment, newWhiteboardFragment, "whiteboard");
            if (webviewBoardFragment != null)
                fragmentTransaction.hide(webviewBoardFragment);
        }
        // With no whiteboard fragment and whiteboard false, nothing is shown or hidden and
        // showWhiteBoroad keeps its value.
        if (whiteboardFragment != null) {
            if (whiteboard) {
                showWhiteBoroad = true;
                fragmentTransaction.show(whiteboardFragment);
                if (webviewBoardFragment != null)
                    fragmentTransaction.hide(webviewBoardFragment);
            } else {
                showWhiteBoroad = false;
                fragmentTransaction.hide(whiteboardFragment);
                if (webviewBoardFragment != null)
                    fragmentTransaction.show(webviewBoardFragment);
            }
        }
        fragmentTransaction.commit();

        if (sendmessage == true) {
            MessagePacket messagePacket = new MessagePacket();
            // detailtype 2 with hbtype 1 tells peers to show the whiteboard. detailtype 1 with
            // page 1 and the web fragment's sceneID tells them to show that courseware.
            if (showWhiteBoroad) {
                messagePacket.datatype = 2;
                messagePacket.detailtype = 2;
                messagePacket.hbpage = 0;
                messagePacket.sceneID = "";
                messagePacket.hbtype = 1;
            } else {
                messagePacket.datatype = 2;
                messagePacket.detailtype = 1;

                WebViewFragment contentFragment = (WebViewFragment) fm.findFragmentByTag("webview");
                messagePacket.hbpage = 1;
                // Assumes the "webview" fragment exists, which initView guarantees once it has
                // run.
                messagePacket.sceneID = contentFragment.sceneID;
                messagePacket.hbtype = 0;
            }

            sendMessageToAll(messagePacket.jsonSwitchPpptPacket());
        }

        // Button colors are updated on the UI thread, and changeFragmentViewSize reapplies the
        // geometry to the boards that may have just been created.
        runOnUiThread(new Runnable() {
            public void run() {
                changeButtonBackground();
            }
        });
        changeFragmentViewSize();
    }

    /**
     * Computes the screen geometry from the visible frame and display metrics. For a 1920x1080
     * frame at density 2: the margin is 80 px, the web area is 920 high and 1398 wide at left 522
     * and top 80, small tiles are 260x173, big and teacher tiles are 520x346, and remote tiles
     * start at y 386. It then adds the four content fragments in one transaction.
     */
    private void initView() {
        Rect mContentView = new Rect();
        final Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(mContentView);
        // In portrait the frame's right and bottom are swapped with three XORs, for example right
        // 1080 and bottom 1920 become 1920 and 1080, so the math below always treats the longer
        // side as width.
        if (mContentView.width() < mContentView.height()) {
            mContentView.bottom = mContentView.bottom ^ mContentView.right;
            mContentView.right = mContentView.bottom ^ mContentView.right;
            mContentView.bottom = mContentView.bottom ^ mContentView.right;
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        widthPixels = dm.widthPixels;
        heightPixels = dm.heightPixels;
        // 163 is the baseline dpi the ratio is measured against, so 326 xdpi gives 2.0.
        mPerPTPX = dm.xdpi / 163;

        float density = dm.density;

        float webLayoutWidth = widthPixels * density;
        float webLayoutHeight = heightPixels * density;

        double topHeight = TOP_HEIGHT * density;

        // The top margin is truncated to int before being doubled, so a 1080 high frame with an 80
        // px margin leaves 920.
        webViewHeight = mContentView.height() - (int) (topHeight) * 2;
        // The web area keeps a 1.52 width-to-height ratio, for example 920 high gives (int)1398.4
        // = 1398 wide.
        webViewWidth = (int) (webViewHeight * 1.52);
        // Half the width left over beside the web area, for example (int)(1920 - 1398.4) / 2 = 521
        // / 2 = 260.
        VIDEO_WIDTH = (int) (mContentView.width() - webViewHeight * 1.52) / 2;
        BASE_REMOTE_WIDTH = VIDEO_WIDTH;
        BASE_REMOTE_HEIGHT = (int) (BASE_REMOTE_WIDTH / 1.5);
        REMOTE_X = BASE_REMOTE_WIDTH;

        // Tiles start in big mode, twice the base size, for example 520 by (int)(520 / 1.5) = 346.
        VIDEO_WIDTH = VIDEO_WIDTH * 2;
        VIDEO_HEIGHT = (int) (VIDEO_WIDTH / 1.5);

        mTeacherVideoHeight = VIDEO_HEIGHT;
        mTeacherVideoWidth = VIDEO_WIDTH;

        // The web area is right-aligned in the visible frame, which leaves the left column for
        // videos and chat.
        webViewLeft = mContentView.right - webViewWidth;
        webViewTop = (int) topHeight + mContentView.top;

        startVideoTopText = mTeacherVideoHeight;
        // Remote tiles start 20 dp below the teacher tile, for example 346 + 40 = 386 at density
        // 2.
        startVideoTop = (int) (startVideoTopText + 20 * dm.density);
        videoViewHeight = mContentView.height() - startVideoTop;

        TextView userListButton = (TextView) findViewById(R.id.user_list);
        userListButton.setX(0);
        // The user list label sits right under the teacher tile, and the chat button sits at the
        // web area's top-left corner.
        userListButton.setY(startVideoTopText);
        ImageButton messageListButton = (ImageButton) findViewById(R.id.message_list);
        messageListButton.setX(webViewLeft);
        messageListButton.setY(0);

        //内容
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

        // The courseware page, the drawing layer over it and the whiteboard share the
        // contentfragment container, and the chat list gets its own container. Tags are how every
        // other method finds them.
        Fragment pptFragment = new WebViewFragment();
        fragmentTransaction.add(R.id.contentfragment, pptFragment, "webview");

        Fragment messageFragment = new MessageViewFragment();
        fragmentTransaction.add(R.id.messagefragment, messageFragment, "messagelist");
        // The chat list starts hidden and is shown by showMessageList.
        fragmentTransaction.hide(messageFragment);

        Fragment webviewBoardFragment = new ContentFragment();
        ((ContentFragment) webviewBoardFragment).setWhiteBoard(false);
        // Drawing is enabled on each board only when the local user already holds the brush;
        // setBoardDrawRight changes it later.
        if (mCurUser.brush == true)
            ((ContentFragment) webviewBoardFragment).mEnableDraw = true;
        else
            ((ContentFragment) webviewBoardFragment).mEnableDraw = false;

        ((ContentFragment) webviewBoardFragment).initPosition(webViewLeft, webViewTop, webViewWidth, webViewHeight);
        fragmentTransaction.add(R.id.contentfragment, webviewBoardFragment, "webview_board");

        Fragment whiteboardFragment = new ContentFragment();
        ((ContentFragment) whiteboardFragment).setWhiteBoard(true);
        ((ContentFragment) whiteboardFragment).mSceneID = "brush";
        if (mCurUser.brush == true)
            ((ContentFragment) whiteboardFragment).mEnableDraw = true;
        else
            ((ContentFragment) whiteboardFragment).mEnableDraw = false;

        ((ContentFragment) whiteboardFragment).initPosition(webViewLeft, webViewTop, webViewWidth, webViewHeight);
        fragmentTransaction.add(R.id.contentfragment, whiteboardFragment, "whiteboard");
        // The whiteboard is added hidden, so the screen opens in courseware mode, which the line
        // below records.
        fragmentTransaction.hide(whiteboardFragment);

        fragmentTransaction.commit();

        // Courseware mode is the start state, and the drawing layer is then set to the web view's
        // current page.
        showWhiteBoroad = false;

        ((ContentFragment) webviewBoardFragment).setCurrentPage(((WebViewFragment) pptFragment).getCurrentPage());

        changeFragmentViewSize();
    }

    /**
     * Posted to the UI thread. It pushes the current geometry into both boards, sizes the content
     * frame to the web area, and sizes the chat and video frames to the column left of it, for
     * example 1398x920 at (522, 80) for content and 522 px wide for the left column.
     */
    private void changeFragmentViewSize() {
        runOnUiThread(new Runnable() {
            public void run() {
                FrameLayout frameLayout = (FrameLayout) findViewById(R.id.contentfragment);
                if (frameLayout != null) {
                    FragmentManager fm = getFragmentManager();

                    ContentFragment whiteboardFragment = (ContentFragment) fm.findFragmentByTag("whiteboard");
                    if (whiteboardFragment != null)
                        whiteboardFragment.initPosition(webViewLeft, webViewTop, webViewWidth, webViewHeight);

                    ContentFragment webviewBoardFragment = (ContentFragment) fm.findFragmentByTag("webview_board");
                    if (webviewBoardFragment != null)
                        webviewBoardFragment.initPosition(webViewLeft, webViewTop, webViewWidth, webViewHeight);

                    int width = frameLayout.getWidth();
                    int height = frameLayout.getHeight();

                    frameLayout.getLayoutParams().width = webViewWidth;
                    frameLayout.getLayoutParams().height = webViewHeight;
                    frameLayout.setX(webViewLeft);
                    frameLayout.setY(webViewTop);
                    frameLayout.requestLayout();
                    frameLayout.invalidate();

                    FrameLayout mesageLayout = (FrameLayout) findViewById(R.id.messagefragment);
                    if (mesageLayout != null) {
                        Rect mContentView = new Rect();
                        final Window window = getWindow();
                        window.getDecorView().getWindowVisibleDisplayFrame(mContentView);

                        mesageLayout.getLayoutParams().width = webViewLeft;
                        mesageLayout.getLayoutParams().height = mContentView.height();
                        mesageLayout.setX(0);
                        mesageLayout.setY(0);
                        mesageLayout.requestLayout();
                        mesageLayout.invalidate();

                    }

                    FrameLayout videoFragment = (FrameLayout) findViewById(R.id.videofragment);
                    if (videoFragment != null) {
                        videoFragment.getLayoutParams().width = webViewLeft;
                        videoFragment.getLayoutParams().height = webViewHeight;
                        videoFragment.setX(0);
                        videoFragment.setY(0);
                        videoFragment.requestLayout();
                        videoFragment.invalidate();
                    }
                }
            }
        });
    }

    //获取课件列表
    private void getLessonPptDatas() {
        /*
         * c:CourseWare
         * a:QueryCourseWares
         *
         * pageno:页数，从1开始
         * pagesize:每页显示的条数
         *
         * lessonid：课程ID
         * queryrid：授权ID
         * id：用户ID
         */
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c", "CourseWare");
        params.put("a", "QueryCourseWares");

        params.put("queryrid", String.valueOf(mTimeTableInfo.mRid));
        params.put("lessonid", String.valueOf(mTimeTableInfo.mLessonId));
        params.put("id", StoreUtils.getLoginUid(this));
        // Only the first page of up to 100 courseware entries is requested, so larger lists are
        // truncated.
        params.put("pagesize", String.valueOf(100));
        params.put("pageno", "1");

        HttpClient.post().url(mServerHttpUrlPrefix)
                .params(params)
                .build()
                .execute(new HttpCallback() {
                    @Override
                    public void onBefore(Request request) {
                    }

                    @Override
                    public void onAfter() {
                    }

                    // Network errors are ignored, so the selection dialog simply does not appear.
                    @Override
                    public void onError(Call call, Exception Call) {
                    }

                    @Override
                    public void onResponse(Object obj) {
                        String response = (String) obj;
                        System.out.print(response);
                        // Drops anything before the first '{', for example leading text before the
                        // JSON. With no '{', indexOf gives -1 and Math.max keeps the whole string.
                        String newResponse = response.substring(Math.max(0, response.indexOf("{"))).trim();
                        try {
                            JSONObject jo = new JSONObject(newResponse);
                            boolean success = jo.getBoolean("success");
                            int code = jo.getInt("code");

                            // The dialog opens only for success true with code 200; other replies
                            // and malformed JSON are silently dropped.
                            if (success && code == 200) {
                                JSONArray jsonArray = jo.getJSONArray("list");
                                // "path" is the server prefix that showPptSelectDialog combines
                                // with each entry's code to build the courseware URL.
                                String pptServerUrl = jo.getString("path");

                                showPptSelectDialog(jsonArray, pptServerUrl);
                            }
                        } catch (JSONException Call) {
                        }
                    }
                });
    }

    /**
     * Picks a capturer in order: video file, screen, camera2, camera1. videoFileAsCamera is a null
     * local and useCamera2() returns false, so the camera1 enumerator runs unless
     * screencaptureEnabled is true.
     */
    private VideoCapturer createVideoCapturer() {
        VideoCapturer videoCapturer = null;
        String videoFileAsCamera = null;
        if (videoFileAsCamera != null) {
            try {
                videoCapturer = new FileVideoCapturer(videoFileAsCamera);
            } catch (IOException Call) {
                Log.d("AAAAAAAAAAAclassroom.example", "Failed to open video file for emulated camera");
                reportError("Failed to open video file for emulated camera");
                return null;
            }
        } else if (screencaptureEnabled) {
            return createScreenCapturer();
        } else if (useCamera2()) {
            Log.d("AAAAAAAAAAAclassroom.example", "useCamera2");
            if (!captureToTexture()) {
                Log.d("AAAAAAAAAAAclassroom.example", "camera2_texture_only_error");
                reportError("camera2_texture_only_error");
                return null;
            }
            Log.d("AAAAAAAAAAAclassroom.example", "Creating capturer using camera2 API.");
            videoCapturer = createCameraCapturer(new Camera2Enumerator(this));
        } else {
            Log.d("AAAAAAAAAAAclassroom.example", "Creating capturer using camera1 API.");
            videoCapturer = createCameraCapturer(new Camera1Enumerator(captureToTexture()));
        }
        // Failure is only logged, and the null is passed on to PeerConnectionRtc.
        if (videoCapturer == null) {
            Log.d("AAAAAAAAAAAclassroom.example", "Failed to open camera");
            reportError("Failed to open camera");
            return null;
        }
        return videoCapturer;
    }

    private boolean useCamera2() {
        return false;
    }

    private boolean captureToTexture() {
        return false;
    }

    /**
     * Tries every front-facing device first and then every other device, returning the first
     * capturer the enumerator creates; it returns null when none can be created or there are no
     * devices.
     */
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();

        // First, try to find front facing camera
        Log.d("ContentValues", "Looking for front facing cameras.");
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                Log.d("ContentValues", "Creating front facing camera capturer.");
                VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        // Front facing camera not found, try something else
        Log.d("ContentValues", "Looking for other cameras.");
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                Log.d("ContentValues", "Creating other camera capturer.");
                VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        return null;
    }

    /**
     * Errors are only logged on the UI thread; nothing is shown to the user.
     */
    private void reportError(final String description) {
        runOnUiThread(new Runnable() {
            public void run() {
                Log.d("playactivity", description);
            }
        });
    }

    /**
     * MediaProjection needs API 21. The saved permission result must be RESULT_OK, and a later
     * revocation only produces a log entry.
     */
    @TargetApi(21)
    private VideoCapturer createScreenCapturer() {
        if (mediaProjectionPermissionResultCode != Activity.RESULT_OK) {
            reportError("User didn't give permission to capture the screen.");
            return null;
        }
        return new ScreenCapturerAndroid(
                mediaProjectionPermissionResultData, new MediaProjection.Callback() {
            @Override
            public void onStop() {
                reportError("User revoked permission to capture the screen.");
            }
        });
    }

    /**
     * Prefills the dialog from the visible board, or the defaults when none is visible. The shape
     * type goes through its string name because translateShapeType converts between the two forms.
     */
    private void canvasSettingDialog() {
        CanvasSettingDialog dialog = new CanvasSettingDialog();

        dialog.selectedColor = getSelectedColor();

        dialog.currentSize = getBrushSize();
        dialog.eraserCurrentSize = getEraserSize();
        dialog.selectedActionType = CanvasSettingDialog.translateShapeType(String.valueOf(getSelectedShapeType()));

        dialog.show(getFragmentManager(), "canvasSettingDialog");
    }

    /**
     * Settings are pushed to both boards through the setters above, so they hold in either mode.
     */
    public void onCanvasSettingDialogPositiveClick(DialogFragment dialog, String selectedActionType, int selectedColor, int currentSize, int eraserSize) {
        setSelectedShapeType(CanvasSettingDialog.translateShapeType(selectedActionType));
        setSelectedColor(selectedColor);
        setBrushSize(currentSize);
        setEraserSize(eraserSize);
    }

    private void userSettingDialog(int index) {
        UserSettingDialog dialog = new UserSettingDialog();
    }

    public void onDialogPositiveClick(DialogFragment dialog, UserSetting userSetting) {
    }

    /**
     * Builds the choice dialog once from the decoded courseware names. Later calls reuse it, so
     * its items and the jsonArray its click handler reads stay those of the first response.
     */
    private void showPptSelectDialog(final JSONArray jsonArray, final String pptServerUrl) {
        FragmentManager fm = getFragmentManager();

        final ContentFragment webviewBoardFragment = (ContentFragment) fm.findFragmentByTag("webview_board");
        final WebViewFragment contentFragment = (WebViewFragment) fm.findFragmentByTag("webview");

        // Entries that fail to decode, or that are missing, stay null in the list.
        final String[] tempList = new String[jsonArray.length()];

        if (mPptSelectDialog == null) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject data = jsonArray.getJSONObject(i);
                    if (data != null) {
                        try {
                            // Names arrive URL-encoded; decoding turns '+' into spaces and %XX
                            // sequences into UTF-8 characters.
                            tempList[i] = URLDecoder.decode(data.getString("coursewarename"), "UTF-8");
                        } catch (UnsupportedEncodingException Call) {
                            System.out.println("Base64Util.deCode()" + Call.toString());
                        }
                    }
                }

            } catch (JSONException jex) {
                System.out.println("json error:" + jex.toString());
            }

            mPptSelectDialog = new AlertDialog.Builder(this)
                    .setTitle("选择课件")
                    .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .setSingleChoiceItems(tempList, 0, new DialogInterface.OnClickListener() {
                        // Picking an entry points the drawing layer at the new scene on page 1,
                        // loads the courseware URL into the web fragment, broadcasts the
                        // selection, switches to courseware mode with a broadcast, and closes the
                        // dialog.
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                JSONObject data = jsonArray.getJSONObject(which);

                                String value = data.getString("sceneid");
                                webviewBoardFragment.setSceneID(value);
                                webviewBoardFragment.setCurrentPage(1);

                                String coursewarename = "";
                                try {
                                    coursewarename = URLDecoder.decode(data.getString("coursewarename"), "UTF-8");
                                } catch (UnsupportedEncodingException Call) {
                                    System.out.println("Base64Util.deCode()" + Call.toString());
                                }

                                // URL = path from the list response + "live/cw?v=" + the entry's
                                // code.
                                String pptmUrl = pptServerUrl + "live/cw?v=" + data.getString("code");
                                contentFragment.loadPPT(webviewBoardFragment.mSceneID, pptmUrl, coursewarename, 1);

                                sendSelectPptPacketMessage(coursewarename, pptmUrl, value);

                                switchWhiteBoard(false, true);

                            } catch (JSONException jex) {
                                System.out.println("json erro" + jex.toString());
                            }

                            dialog.dismiss();
                        }
                    })
                    .create();
        }
        mPptSelectDialog.show();
    }

    /**
     * Rounds to the nearest pixel, for example 20 dp at density 1.5 gives (int)(30 + 0.5) = 30,
     * and at density 2 gives (int)40.5 = 40.
     */
    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Sets up the layout's web view with JavaScript enabled. Link navigation stays inside the view
     * because shouldOverrideUrlLoading loads the URL itself and returns true.
     */
    private void initWebView() {
        webView = (WebView) findViewById(R.id.id_pptview);

        webView.layout(webViewLeft, webViewTop, webViewWidth, webViewHeight);
        webView.loadUrl("http://baidu.com");
        webView.getSettings().setJavaScriptEnabled(true);    //webview必须设置支持Js
        //如果访问的页面中有Javascript，则webview必须设置支持Javascript
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);//在页面内打开
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The camera source is restarted only for camera capture; screen capture is left as it is.
        if (client != null) {
            if (screencaptureEnabled) {
                return;
            }
            client.startVideoSource();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (client != null) {
            client.onPause();
        }
    }

    @Override
    public void onResume() {
        // Landscape is enforced again before super.onResume, in case the activity comes back in
        // another orientation.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
        if (client != null) {
            client.onResume();
        }
    }

    /**
     * Releases the client only if this is still the registered instance and exit has not released
     * it already. The proxy is detached before the renderers are released, and the shared EGL
     * context is released last because the renderers were initialized on it.
     */
    @Override
    public void onDestroy() {
        if (mIntance == this) {
            if (client != null && !mClientReleased) {
                client.onDestroy();
                mClientReleased = true;
            }
            mIntance = null;
        }
        localProxyRenderer.setTarget(null);
        for (UserList userList : mUserList) {
            if (userList != null && userList.surfaceViewRenderer != null) {
                userList.surfaceViewRenderer.release();
            }
        }
        if (rootEglBase != null) {
            rootEglBase.release();
            rootEglBase = null;
        }
        super.onDestroy();
    }

    /**
     * Broadcasts a courseware selection that peers replay by loading pptmUrl at page 1. The packet
     * also carries this screen's board size and point ratio for scaling.
     */
    public void sendSelectPptPacketMessage(String pptname, String pptmUrl, String sceneID) {
        MessagePacket messagePacket = new MessagePacket();
        messagePacket.hbwidth = webViewWidth;
        messagePacket.hbheight = webViewHeight;
        messagePacket.hbpage = webCurPage;
        messagePacket.mPerPTPX = mPerPTPX;
        messagePacket.setPacketType("cmd_swtichppt");
        messagePacket.sceneID = sceneID;
        messagePacket.curPage = 1;
        messagePacket.pptmUrl = pptmUrl;
        messagePacket.pptName = pptname;

        sendMessageToAll(messagePacket.jsonSelectPptPacket());
    }

    @Override
    public void onSetIceServers(JSONArray iceServers) {
    }

    /**
     * The packet is built on the calling thread with this screen's geometry and the three
     * fragments; applying the snapshot to them happens on the UI thread.
     */
    @Override
    public void onSynchronizeData(final JSONObject json) {

        FragmentManager fm = getFragmentManager();

        final MessagePacket messagePacket = new MessagePacket();
        messagePacket.hbwidth = webViewWidth;
        messagePacket.hbheight = webViewHeight;
        messagePacket.mPerPTPX = mPerPTPX;
        messagePacket.webViewFragment = (WebViewFragment) fm.findFragmentByTag("webview");
        messagePacket.whiteboardFragment = (ContentFragment) fm.findFragmentByTag("whiteboard");
        messagePacket.webviewBoradFragment = (ContentFragment) fm.findFragmentByTag("webview_board");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messagePacket.synchronizeDatas(json);
            }
        });
    }

    /**
     * Builds a snapshot of the three fragments with an empty scene id and sends it through the
     * signaling client, not through client.sendMessage.
     */
    public void sendSyncData(String sceneID) {
        FragmentManager fm = getFragmentManager();

        MessagePacket messagePacket = new MessagePacket();
        messagePacket.hbwidth = webViewWidth;
        messagePacket.hbheight = webViewHeight;
        messagePacket.mPerPTPX = mPerPTPX;
        messagePacket.webViewFragment = (WebViewFragment) fm.findFragmentByTag("webview");
        messagePacket.whiteboardFragment = (ContentFragment) fm.findFragmentByTag("whiteboard");
        messagePacket.webviewBoradFragment = (ContentFragment) fm.findFragmentByTag("webview_board");
        JSONObject datas = messagePacket.jsonSyncPacket("");

        appRtcClient.sendSyncData(datas);
    }

    /**
     * Returns null when no fragment carries that tag; the tags in use are "webview",
     * "webview_board", "whiteboard" and "messagelist".
     */
    public ContentFragment getWhiteBoradFragment(String sceneID) {
        FragmentManager fm = getFragmentManager();
        ContentFragment contentFragment = (ContentFragment) fm.findFragmentByTag(sceneID);
        return contentFragment;
    }

    //设置麦克风
    private void setAudioEnable(final UserList userList, final boolean enabled) {
        // Only the local user's tile actually toggles the microphone in the client; for any tile
        // the banmicrophone flag and voice icon are updated to match.
        runOnUiThread(new Runnable() {
            public void run() {
                if (userList.userid == mCurUser.userid) {
                    client.setAudioEnabled(enabled);
                }

                if (enabled == true) {
                    userList.banmicrophone = false;
                    userList.voiceButton.setImageDrawable(PlayActivity.this.getResources().getDrawable(R.drawable.voice));
                } else {
                    userList.banmicrophone = true;
                    userList.voiceButton.setImageDrawable(PlayActivity.this.getResources().getDrawable(R.drawable.voicemute));
                }
            }
        });
    }

    //设置画笔权限
    private void setBoardDrawRight(String userid, boolean brush) {
        //更新自己
        if (mCurUser.userid == userid) {
            // Applies only when the user id refers to the local user. Both boards must exist
            // because their draw flags are set without null checks; the toolbar is then rebuilt
            // for the new right.
            mCurUser.brush = brush;
            FragmentManager fm = getFragmentManager();
            ContentFragment contentFragment = (ContentFragment) fm.findFragmentByTag("whiteboard");
            contentFragment.mEnableDraw = brush;
            contentFragment = (ContentFragment) fm.findFragmentByTag("webview_board");
            contentFragment.mEnableDraw = brush;

            initTeacherAndStudentButton();
        }
    }

    //上一步
    private void sendUndoPacketMessage(boolean onWhiteboard) {
        // hbtype 1 names the whiteboard and 0 the courseware board, matching how
        // receivePacketMessage picks a board from hbtype.
        MessagePacket messagePacket = new MessagePacket();
        messagePacket.setPacketType("cmd_paintundo");
        if (onWhiteboard) {
            messagePacket.hbtype = 1;
        } else {
            messagePacket.hbtype = 0;
        }

        sendMessageToAll(messagePacket.jsonUndoPacket());
    }

    //清空
    private void sendClearPacketMessage(boolean onWhiteboard) {
        // Uses the same hbtype convention as the undo packet.
        MessagePacket messagePacket = new MessagePacket();
        messagePacket.setPacketType("cmd_paintclear");
        if (onWhiteboard) {
            messagePacket.hbtype = 1;
        } else {
            messagePacket.hbtype = 0;
        }

        sendMessageToAll(messagePacket.jsonClearPacket());
    }

    /**
     * Counts users in the map, leaving out the teacher: for example 4 entries including an
     * identity "1" user give 3.
     */
    private int getUserCount() {
        Collection<UserList> colUserlist = mUserListMap.values();
        Iterator<UserList> iter = colUserlist.iterator();
        while (iter.hasNext()) {
            UserList userList = iter.next();
            if (userList.identity.equals("1")) {
                return mUserListMap.size() - 1;
            }
        }
        return mUserListMap.size();
    }

    /**
     * Uses big tiles unless that many big tiles plus gaps would fill the remote area. With a base
     * height of 173, a gap of 5 and 694 px available, one user needs 351 and stays big, while two
     * need 702 and switch to 260x173.
     */
    private void recalculateVideoSize(int userCount) {
        if (((BASE_REMOTE_HEIGHT * 2) + REMOTE_SPANLINE_Y) * userCount >= videoViewHeight) {
            VIDEO_HEIGHT = BASE_REMOTE_HEIGHT;
            VIDEO_WIDTH = BASE_REMOTE_WIDTH;
        } else {
            VIDEO_HEIGHT = BASE_REMOTE_HEIGHT * 2;
            VIDEO_WIDTH = BASE_REMOTE_WIDTH * 2;
        }
    }

    /**
     * In small-tile mode tiles alternate columns: odd indices at x 0, even ones at REMOTE_X + 1,
     * for example 261. Big tiles always sit at x 0.
     */
    public int getStartX(int userIndex) {
        if (BASE_REMOTE_WIDTH == VIDEO_WIDTH) {
            if (userIndex % 2 == 0) {
                return REMOTE_X + REMOTE_SPANLINE_X;
            } else {
                return 0;
            }
        }

        return 0;
    }

    /**
     * Small tiles go two to a row (indices 1-2 row 0, 3-4 row 1, 5+ row 2), and big tiles take one
     * row each. For example, small index 3 gives 386 + 1 * (173 + 5) = 564.
     */
    public int getStartY(int userIndex) {
        int index = 0;

        if (BASE_REMOTE_WIDTH == VIDEO_WIDTH) {
            if (userIndex <= 2) {
                index = 0;
            } else if (userIndex <= 4) {
                index = 1;
            } else if (userIndex > 4) {
                index = 2;
            }
        } else {
            index = userIndex - 1;
        }

        return startVideoTop + index * (VIDEO_HEIGHT + REMOTE_SPANLINE_Y);
    }

    /**
     * Runs on the UI thread. The first identity "1" user gets the teacher spot at the origin, and
     * the others are numbered from 1 in HashMap iteration order, which is unspecified, so a user's
     * position can change as the map changes.
     */
    private void refreshUserList() {
        runOnUiThread(new Runnable() {
            public void run() {
                boolean setteacher = false;
                int remoteUserIndex = 0;

                Collection<UserList> colUserlist = mUserListMap.values();
                Iterator<UserList> iter = colUserlist.iterator();

                while (iter.hasNext()) {
                    UserList userList = iter.next();

                    //是老师，并且老师没设置过
                    if (userList.identity.equals("1") && setteacher == false) {
                        PlayActivity.this.setVideoPosition(userList, 0, 0, mTeacherVideoWidth, mTeacherVideoHeight, 0);
                        setteacher = true;
                    } else {
                        remoteUserIndex++;

                        int x = getStartX(remoteUserIndex);
                        int y = getStartY(remoteUserIndex);

                        // The trailing 0 equals View.VISIBLE, so every positioned tile is shown.
                        PlayActivity.this.setVideoPosition(userList, x, y, VIDEO_WIDTH, VIDEO_HEIGHT, 0);
                    }
                }
            }
        });
    }

    /**
     * Teachers (identity "1") get all drawing tools plus courseware selection. Students get the
     * drawing tools only while they hold the brush and never get courseware selection.
     */
    private void initTeacherAndStudentButton() {
        runOnUiThread(new Runnable() {
            public void run() {
                ImageButton undo = (ImageButton) findViewById(R.id.undo);
                ImageButton paint_picker = (ImageButton) findViewById(R.id.paint_picker);
                ImageButton clearcanvas = (ImageButton) findViewById(R.id.clearcanvas);
                ImageButton nextage = (ImageButton) findViewById(R.id.next_page);
                ImageButton prevapage = (ImageButton) findViewById(R.id.prev_page);
                Button pptselect = (Button) findViewById(R.id.ppt_select);

                if (mCurUser.identity.equals("1")) {
                    undo.setVisibility(View.VISIBLE);
                    paint_picker.setVisibility(View.VISIBLE);
                    clearcanvas.setVisibility(View.VISIBLE);
                    pptselect.setVisibility(View.VISIBLE);
                } else //学生
                {
                    if (mCurUser.brush == true) {
                        undo.setVisibility(View.VISIBLE);
                        paint_picker.setVisibility(View.VISIBLE);
                        clearcanvas.setVisibility(View.VISIBLE);
                        pptselect.setVisibility(View.GONE);
                    } else {
                        undo.setVisibility(View.GONE);
                        paint_picker.setVisibility(View.GONE);
                        clearcanvas.setVisibility(View.GONE);
                        pptselect.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Edits the LayoutParams that initVideoUserListData attached instead of assigning new ones.
     * The visibility argument goes straight to setVisibility, and the name label and voice button
     * are shown even when the tile is hidden.
     */
    private void setVideoPosition(UserList userList, int x, int y, int width, int height, int visivle) {
        userList.layoutParams.setMargins(x, y, 0, 0);
        userList.layoutParams.width = width;
        userList.layoutParams.height = height;
        userList.mRelative_View.setVisibility(visivle);

        userList.usernameText.setText(userList.name);
        userList.usernameText.bringToFront();
        userList.voiceButton.bringToFront();
        userList.usernameText.setVisibility(View.VISIBLE);
        userList.voiceButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnectedToRoom(final AppRTCClient.SignalingParameters params) {
        // The peer connection client keeps the room parameters that the signaling layer received.
        client.signalingParameters = params;
    }

    @Override
    public void onGetPeers(JSONObject usersInfo) {
        runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    @Override
    public void onGetNewPeer(final String userid, final String name, final String identity) {
        runOnUiThread(new Runnable() {
            public void run() {
                // Peer creation is passed to the client on the UI thread, which is where all other
                // client calls here also run.
                client.onGetNewPeer(userid, name, identity);
            }
        });
    }

    @Override
    public void onRemoteDescription(final SessionDescription sdp, final String userid, final String type) {
        final long delta = System.currentTimeMillis() - callStartedTimeMs;
        runOnUiThread(new Runnable() {
            public void run() {
                // Receiving an offer makes this side the callee, and anything else makes it the
                // caller. onLocalDescription reads the role to choose between sending an offer or
                // an answer.
                if ("offer".equals(type)) {
                    client._role = client.RoleCallee;
                } else {
                    client._role = client.RoleCaller;
                }
                client.onRemoteDescription(sdp, userid, type);
            }
        });
    }

    @Override
    public void onRemoteIceCandidate(final IceCandidate candidate, final String userid) {
        runOnUiThread(new Runnable() {
            public void run() {
                // Candidates are routed to the peer connection of the given user id.
                client.addRemoteIceCandidate(candidate, userid);
            }
        });
    }

    @Override
    public void onRemoteIceCandidatesRemoved(final IceCandidate[] candidates, final String userid) {
        runOnUiThread(new Runnable() {
            public void run() {
                client.removeRemoteIceCandidates(candidates, userid);
            }
        });
    }

    @Override
    public void onChannelClose(String reason) {
        runOnUiThread(new Runnable() {
            public void run() {
                Log.d("ContentValues", "Remote end hung up; dropping PeerConnection");
            }
        });
    }

    @Override
    public void onChannelError(String reason) {
    }

    @Override
    public void onIceConnected() {
        // The delay is measured when the callback arrives, not when the posted runnable runs.
        final long delta = System.currentTimeMillis() - callStartedTimeMs;
        runOnUiThread(new Runnable() {
            public void run() {
                Log.d("ContentValues", " ICE connected, delay=" + delta + "ms");
                iceConnected = true;
                callConnected();
            }
        });
    }

    @Override
    public void onIceDisconnected() {
        runOnUiThread(new Runnable() {
            public void run() {
                Log.d("ContentValues", "ICE disconnected");
                iceConnected = false;
            }
        });
    }

    @Override
    public void onPeerConnectionStatsReady(final StatsReport[] reports) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (iceConnected) {
                }
            }
        });
    }

    @Override
    public void onPeerConnectionError(final String description) {
    }

    // Should be called from UI thread
    private void callConnected() {
        // Only logs the connect delay and returns early when the client is already gone.
        final long delta = System.currentTimeMillis() - callStartedTimeMs;
        Log.i("ContentValues", "Call connected: delay=" + delta + "ms");
        if (client == null) {
            Log.w("ContentValues", "Call is connected in closed or error state");
            return;
        }
    }

    private void disconnect() {
    }

    @Override
    public void onStatusChanged(final String newStatus) {
        runOnUiThread(new Runnable() {
            public void run() {
                // The application context keeps the toast from being tied to this activity's
                // window.
                Toast.makeText(getApplicationContext(), newStatus, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onMessageReceived(String userId, final String userName, final String message) {
        FragmentManager fm = getFragmentManager();
        // Messages are dropped when the chat fragment does not exist yet; otherwise the entry is
        // added and the list adapter refreshed on the UI thread.
        final MessageViewFragment messageViewFragment = (MessageViewFragment) fm.findFragmentByTag("messagelist");

        if (messageViewFragment != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    messageViewFragment.addMessage(userName, message, "");
                    ((BaseAdapter) (messageViewFragment.mMessageView.getAdapter())).notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onLocalStream(MediaStream stream) {
        runOnUiThread(new Runnable() {
            public void run() {
                // Once the local stream exists, the local tile is raised and all tiles
                // repositioned.
                refreshVideo(mCurUser);
            }
        });
    }

    @Override
    public void onAddRemoteStream(final MediaStream remoteStream, final String userid, final String userName, final String identity) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (identity.equals("4") == false) {  //处理观摩
                    int count = mUserListMap.size();
                    //屏幕重新计算
                    if (identity.equals("1")) { //老师
                        recalculateVideoSize(getUserCount());
                    } else {
                        recalculateVideoSize(getUserCount() + 1);
                    }

                    int listIndex = findFreeUserListIndex();
                    if (identity.equals("1")) { //老师
                        if (mUserList[0] == null) {
                            initVideoUserListData(0, String.valueOf(userid), userName, String.valueOf(1), true, true);
                        }
                        listIndex = 0;
                    }
                    if (listIndex < 0) {
                        return;
                    }
                    // Only the first video track is rendered, through the slot's renderer
                    // callbacks; a stream without video still gets a tile.
                    if (remoteStream.videoTracks.size() > 0) {
                        VideoTrack videoTrack = remoteStream.videoTracks.get(0);
                        videoTrack.setEnabled(true);
                        mUserList[listIndex].mVideoRenderer = new VideoRenderer(mUserList[listIndex].callBacks);
                        videoTrack.addRenderer(mUserList[listIndex].mVideoRenderer);
                        mUserList[listIndex].videoTrack = videoTrack;
                    }
                    mUserList[listIndex].name = userName;
                    mUserList[listIndex].userid = userid;
                    mUserList[listIndex].identity = identity;

                    // Putting the slot in the map marks it as used for findFreeUserListIndex and
                    // includes it in refreshUserList.
                    mUserListMap.put(userid, mUserList[listIndex]);

                    refreshVideo(mUserList[listIndex]);
                }
            }
        });
    }

    /**
     * Returns the first slot from 1 to 6 that has been created and is not in the map, or -1. Slot
     * 0 is never returned because it is reserved for the teacher.
     */
    private int findFreeUserListIndex() {
        for (int i = 1; i < mUserList.length; i++) {
            if (mUserList[i] != null && !mUserListMap.containsValue(mUserList[i])) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onRemoveRemoteStream(final String userid) {

        runOnUiThread(new Runnable() {
            public void run() {
                // Unknown ids and identity "4" users are ignored. For others, sizes are
                // recalculated for the count after removal, the video track is disposed, the tile
                // is hidden, and the remaining tiles are relaid. The slot object stays in
                // mUserList, so findFreeUserListIndex can hand it out again.
                UserList userList = mUserListMap.get(userid);
                if (userList == null) {
                    return;
                }
                if (!(userList.identity.equals("4"))) {  // 4--观摩
                    if (userList.identity.equals("1")) {    //老师
                        recalculateVideoSize(getUserCount());
                    } else {
                        recalculateVideoSize(getUserCount() - 1);
                    }

                    if (userList.videoTrack != null) {
                        userList.videoTrack.dispose();
                    }

                    PlayActivity.this.setVideoPosition(userList, 0, 0, 0, 0, View.GONE);

                    mUserListMap.remove(userid);

                    PlayActivity.this.refreshUserList();
                }
            }
        });
    }

    @Override
    public void onLocalDescription(final SessionDescription sdp, final String userid) {
        final long delta = System.currentTimeMillis() - callStartedTimeMs;
        runOnUiThread(new Runnable() {
            public void run() {
                if (client != null) {
                    Log.d("ContentValues", "Sending " + sdp.type + ", delay=" + delta + "ms");
                    // The role set in onRemoteDescription decides whether the local SDP goes out
                    // as an offer or an answer.
                    if (client._role == client.RoleCaller) {
                        appRtcClient.sendOfferSdp(sdp, userid);
                    } else {
                        appRtcClient.sendAnswerSdp(sdp, userid);
                    }
                }
            }
        });
    }

    @Override
    public void onIceCandidate(final IceCandidate candidate, final String userid) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (client != null) {
                    // Local candidates are sent only while a client exists.
                    appRtcClient.sendLocalIceCandidate(candidate, userid);
                }
            }
        });
    }

    @Override
    public void onIceCandidatesRemoved(final IceCandidate[] candidates, final String userid) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (client != null) {
                    appRtcClient.sendLocalIceCandidateRemovals(candidates, userid);
                }
            }
        });
    }

    @Override
    public void onPeerConnectionClosed() {
    }

    /**
     * Parses the JSON on the calling thread and applies it on the UI thread. datatype 0 is chat, 1
     * is a drawing action, 2 is a courseware or whiteboard switch and 3 is a rights change.
     * Switches replay with sendmessage false so they are not re-broadcast.
     */
    public void receivePacketMessage(final String userId, String message) {
        final MessagePacket messagePacket = new MessagePacket();
        messagePacket.hbwidth = webViewWidth;
        messagePacket.hbheight = webViewHeight;
        messagePacket.mPerPTPX = mPerPTPX;
        messagePacket.phraseReceivePacket(message);
        runOnUiThread(new Runnable() {
            public void run() {
                if (messagePacket.datatype == 0) {   //类型消息
                    onMessageReceived(userId, messagePacket.name, messagePacket.message);
                } else if (messagePacket.datatype == 2 &&
                        messagePacket.detailtype == 0) {

                    WebViewFragment contentFragment = (WebViewFragment) (getFragmentManager().findFragmentByTag("webview"));
                    if (contentFragment != null) {
                        contentFragment.loadPPT(messagePacket.sceneID, messagePacket.pptmUrl, messagePacket.pptName, messagePacket.curPage);

                        // After a courseware load from a peer, this screen switches to courseware
                        // mode too.
                        switchWhiteBoard(false, false);
                    }
                }

                if (messagePacket.datatype == 2 &&
                        messagePacket.detailtype == 2) {
                    switchWhiteBoard(true, false);
                }

                // detailtypes 1, 3 and 4 all move the courseware to the sent page, and only 1 also
                // forces courseware mode.
                if (messagePacket.datatype == 2 &&
                        (messagePacket.detailtype == 4 ||
                                messagePacket.detailtype == 1 ||
                                messagePacket.detailtype == 3)) {

                    if (messagePacket.detailtype == 1) {
                        switchWhiteBoard(false, false);
                    }

                    WebViewFragment contentFragment = (WebViewFragment) (getFragmentManager().findFragmentByTag("webview"));
                    if (contentFragment != null) {
                        contentFragment.setCurrentPage(messagePacket.curPage);
                    }
                } else if (messagePacket.datatype == 1) {
                    FragmentManager fm = getFragmentManager();
                    boolean whiteboard;
                    // hbtype 0 means the courseware board and anything else the whiteboard; the
                    // matching mode is shown before the action is applied.
                    if (messagePacket.hbtype == 0) {
                        whiteboard = false;
                    } else {
                        whiteboard = true;
                    }
                    switchWhiteBoard(whiteboard, false);

                    ContentFragment contentFragment;
                    if (whiteboard) { //白板
                        contentFragment = (ContentFragment) fm.findFragmentByTag("whiteboard");
                    } else {
                        contentFragment = (ContentFragment) fm.findFragmentByTag("webview_board");
                    }

                    // Each drawing action first moves the board to the sender's page. detailtype 0
                    // adds the stroke when there is one, 1 undoes and 2 clears, and only the add
                    // path checks for a missing board.
                    if (messagePacket.detailtype == 0) {
                        if (contentFragment != null) {
                            contentFragment.setCurrentPage(messagePacket.hbpage);
                            if (messagePacket.curAction != null) {
                                contentFragment.addAction(messagePacket.curAction);
                            }
                        }
                    } else if (messagePacket.detailtype == 1) {
                        contentFragment.setCurrentPage(messagePacket.hbpage);
                        contentFragment.undo();
                    } else if (messagePacket.detailtype == 2) {
                        contentFragment.setCurrentPage(messagePacket.hbpage);
                        contentFragment.clearCanvas();
                    }
                } else if (messagePacket.datatype == 3) {
                    UserList userList = mUserListMap.get(messagePacket.userId);

                    if (userList != null) {
                        //是否禁止麦克风
                        if (messagePacket.detailtype == 0) {
                            // switchType true means the user is muted, so the microphone enable
                            // flag passed on is its inverse.
                            setAudioEnable(userList, messagePacket.switchType == true ? false : true);
                        } else if (messagePacket.detailtype == 1) {
                            if (messagePacket.switchType == true) {
                                userList.brush = true;
                            } else {
                                userList.brush = false;
                            }
                            // The brush flag is stored on the tile, and the boards change only if
                            // that user is the local one.
                            setBoardDrawRight(userList.userid, userList.brush);
                        } else if (messagePacket.detailtype == 2) {
                            if (messagePacket.switchType == true) {
                                userList.fullscreenvideo = true;
                            } else {
                                userList.fullscreenvideo = false;
                            }
                            // The full-screen flag is stored first because setUserVideoDemo reads
                            // it to choose the layout.
                            setUserVideoDemo(userList, false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Static so the static Handler can call it. It stamps the stroke with the shared board
     * geometry, the current courseware page and hbtype 1 for the whiteboard or 0 for the
     * courseware board.
     */
    public static void sendPaintPacketMessage(final DrawAction action) {
        MessagePacket messagePacket = new MessagePacket();
        messagePacket.hbwidth = webViewWidth;
        messagePacket.hbheight = webViewHeight;
        messagePacket.hbpage = webCurPage;
        messagePacket.mPerPTPX = mPerPTPX;
        if (showWhiteBoroad) {
            messagePacket.hbtype = 1;
        } else {
            messagePacket.hbtype = 0;
        }
        messagePacket.setPacketType("cmd_paint");

        sendMessageToAll(messagePacket.jsonActionPacket(action));
    }

    public void sendTextMessage(String messageText) {
        MessagePacket messagePacket = new MessagePacket();
        // The sender name comes from the timetable's student name, not from mCurUser.
        String messageJson = messagePacket.getMessagePacket(mTimeTableInfo.mStudentName, messageText);
        sendMessageToAll(messageJson);

        // The own message is echoed into the chat list with empty id and name.
        onMessageReceived("", "", messageText);
    }

    public static void sendMessageToAll(String jsonMessage) {
        // Throws NullPointerException if called before initVideo has set client.
        client.sendMessage(jsonMessage);
    }

    @Override
    public void onBackPressed() {
        // Leaves without releasing the client; that happens in onDestroy.
        StoreUtils.finishWithRightTransition(this);
    }

    private void exit() {

        // Releasing here sets mClientReleased, so onDestroy does not release the client again.
        if (client != null) {
            client.onDestroy();
            mClientReleased = true;
        }

        // The local track is disposed first, then every mapped user's track; the local user is in
        // the map as well.
        if (mCurUser.videoTrack != null) {
            mCurUser.videoTrack.dispose();
        }

        Collection<UserList> colUserlist = mUserListMap.values();
        Iterator<UserList> iter = colUserlist.iterator();
        while (iter.hasNext()) {
            UserList userList = iter.next();

            if (userList.videoTrack != null) {
                Log.d("AAAAAAAAAAAclassroom.example", "PlayActivity  userList.videoTrack");
                userList.videoTrack.dispose();
            }
        }
        Log.d("AAAAAAAAAAAclassroom.example", "PlayActivity  CloseActivity");
        StoreUtils.finishWithRightTransition(this);
    }

    /**
     * Lets the local video sink be swapped or removed while frames keep arriving, since
     * renderFrame and setTarget synchronize on the proxy. With no target, each frame is handed
     * back through renderFrameDone so its buffers are returned instead of held.
     */
    private class ProxyRenderer implements VideoRenderer.Callbacks {
        private VideoRenderer.Callbacks target;

        synchronized public void renderFrame(VideoRenderer.I420Frame frame) {
            if (target == null) {
                Log.d("ContentValues", "Dropping frame in proxy because target is null.");
                VideoRenderer.renderFrameDone(frame);
                return;
            }

            target.renderFrame(frame);
        }

        synchronized public void setTarget(VideoRenderer.Callbacks target) {
            this.target = target;
        }
    }
}
