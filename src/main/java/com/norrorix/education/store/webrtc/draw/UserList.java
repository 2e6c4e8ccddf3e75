/*
 * Plain holder tying one member's id, name and identity to the views and the WebRTC video track
 * and renderer that show that member; the string fields start empty and the rest start null.
 */
package com.norrorix.education.store.webrtc.draw;

import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoTrack;

/**
 * 成员列表里一个成员的视频窗口
 */
public class UserList {
    public String userid = "";
    public String name = "";
    public String identity = "";
    public RelativeLayout mRelative_View;
    public SurfaceViewRenderer surfaceViewRenderer;
    public TextView usernameText;
    public ImageButton voiceButton;
    public VideoTrack videoTrack;
    public VideoRenderer mVideoRenderer;
}
