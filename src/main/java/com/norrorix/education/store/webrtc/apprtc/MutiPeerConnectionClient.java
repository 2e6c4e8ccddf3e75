/*
 * Runs a mesh call: one local stream with audio, and video when a capturer is given, is added to a
 * separate PeerConnection for every member kept in peers. Signaling feeds in through addPeer,
 * createOffer, setRemoteDescription and addRemoteIceCandidate, all keyed by member id, and each
 * Peer observes its own connection and reports the sdp, candidates and remote streams it produces
 * through PeerConnectionEvents tagged with that id. setIceServers has to run before a Peer is
 * created, since the server list is read only when the connection is built. close shuts every
 * connection and the capturer, then disposes the factory that addPeer relies on.
 */
package com.norrorix.education.store.webrtc.apprtc;

import android.content.Context;
import android.util.Log;

import com.norrorix.education.store.webrtc.draw.UserSetting;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.AudioTrack;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 多人通话：本地一路音视频，房间里每个成员一条 PeerConnection（Peer）。
 * sdp / ice 由 PeerConnectionEvents 交给信令发出。
 */
public class MutiPeerConnectionClient {
    private static final String TAG = "MutiPeerConnection";
    /**
     * Capture size and rate, used both in the constructor and by startVideoSource.
     */
    private static final int VIDEO_WIDTH = 640;
    private static final int VIDEO_HEIGHT = 480;
    private static final int VIDEO_FPS = 15;

    public interface PeerConnectionEvents {
        void onLocalDescription(SessionDescription sdp, String userId);

        void onIceCandidate(IceCandidate candidate, String userId);

        void onIceCandidatesRemoved(IceCandidate[] candidates, String userId);

        void onAddRemoteStream(MediaStream stream, String userId);

        void onRemoveRemoteStream(String userId);

        void onPeerConnectionError(String description);
    }

    /**
     * 和一个成员的连接
     */
    public class Peer implements SdpObserver, PeerConnection.Observer {
        /**
         * Copied from userSetting at creation; addPeer may later replace userSetting, but never
         * this id or the map key.
         */
        public final String id;
        public UserSetting userSetting;
        private final PeerConnection pc;

        Peer(UserSetting userSetting) {
            this.id = userSetting.mUserId;
            this.userSetting = userSetting;
            // Reads iceServers as it is at this moment, and needs factory and localStream, which
            // the outer constructor has already set.
            pc = factory.createPeerConnection(iceServers, new MediaConstraints(), this);
            // Every connection sends the same local stream, so muting or stopping capture affects
            // all members at once.
            pc.addStream(localStream);
        }

        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            // Called after createOffer or createAnswer; the description is set locally and handed
            // to signaling together, without waiting for onSetSuccess.
            pc.setLocalDescription(this, sdp);
            events.onLocalDescription(sdp, id);
        }

        @Override
        public void onSetSuccess() {
        }

        @Override
        public void onCreateFailure(String error) {
            // Errors reach one callback as text only; the failing member's id is not included.
            events.onPeerConnectionError("createSDP error: " + error);
        }

        @Override
        public void onSetFailure(String error) {
            events.onPeerConnectionError("setSDP error: " + error);
        }

        @Override
        public void onIceCandidate(IceCandidate candidate) {
            events.onIceCandidate(candidate, id);
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] candidates) {
            events.onIceCandidatesRemoved(candidates, id);
        }

        @Override
        public void onAddStream(MediaStream stream) {
            events.onAddRemoteStream(stream, id);
        }

        @Override
        public void onRemoveStream(MediaStream stream) {
            // The stream object is not passed on; only the member id is reported.
            events.onRemoveRemoteStream(id);
        }
    }

    private final PeerConnectionEvents events;
    private final PeerConnectionFactory factory;
    /**
     * Filled by setIceServers and read by every Peer created later; connections already built keep
     * the servers they started with.
     */
    private final List<PeerConnection.IceServer> iceServers = new ArrayList<>();
    private final MediaStream localStream;
    private final AudioTrack localAudioTrack;
    private final VideoCapturer videoCapturer;
    /**
     * 成员id -> 连接，按加入顺序
     */
    public final LinkedHashMap<String, Peer> peers = new LinkedHashMap<>();

    /**
     * videoCapturer 为 null（没有摄像头）时只有声音
     */
    public MutiPeerConnectionClient(Context appContext, VideoCapturer videoCapturer, VideoRenderer.Callbacks localRender,
                                    PeerConnectionEvents events) {
        this.events = events;
        this.videoCapturer = videoCapturer;
        // Global setup has to happen before the factory below is built.
        PeerConnectionFactory.initializeAndroidGlobals(appContext, true);
        factory = new PeerConnectionFactory(new PeerConnectionFactory.Options());

        localStream = factory.createLocalMediaStream("ARDAMS");
        localAudioTrack = factory.createAudioTrack("ARDAMSa0", factory.createAudioSource(new MediaConstraints()));
        localStream.addTrack(localAudioTrack);
        if (videoCapturer != null) {
            VideoSource videoSource = factory.createVideoSource(videoCapturer);
            // Capture starts here; stopVideoSource and startVideoSource toggle it afterwards with
            // the same size and rate.
            videoCapturer.startCapture(VIDEO_WIDTH, VIDEO_HEIGHT, VIDEO_FPS);
            VideoTrack localVideoTrack = factory.createVideoTrack("ARDAMSv0", videoSource);
            // The local preview receives its frames through localRender.
            localVideoTrack.addRenderer(new VideoRenderer(localRender));
            localStream.addTrack(localVideoTrack);
        }
    }

    /**
     * {"iceServers":[{"urls":..,"username":..,"credential":..}]}，之后建立的连接使用
     */
    public void setIceServers(JSONObject json) {
        // Replaces the list instead of merging; a missing or non-array "iceServers" leaves it
        // empty, entries that are not objects are skipped, and missing fields come through
        // optString as empty strings.
        iceServers.clear();
        JSONArray array = json.optJSONArray("iceServers");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject server = array.optJSONObject(i);
            if (server != null) {
                iceServers.add(new PeerConnection.IceServer(server.optString("urls"),
                        server.optString("username"), server.optString("credential")));
            }
        }
    }

    /**
     * 已有同一id的连接时返回它，只更新成员信息
     */
    public Peer addPeer(UserSetting userSetting) {
        // Keyed by mUserId: a member joining twice reuses the existing connection, so no second
        // PeerConnection is built for the same id.
        Peer peer = peers.get(userSetting.mUserId);
        if (peer == null) {
            peer = new Peer(userSetting);
            peers.put(peer.id, peer);
        } else {
            peer.userSetting = userSetting;
        }
        return peer;
    }

    /**
     * 向成员发起连接（offer）
     */
    public void createOffer(String userId) {
        Peer peer = peers.get(userId);
        if (peer != null) {
            // The result arrives in Peer.onCreateSuccess, which sets and sends it; an unknown id
            // does nothing and logs nothing.
            peer.pc.createOffer(peer, new MediaConstraints());
        }
    }

    /**
     * 收到 offer 时回一个 answer
     */
    public void setRemoteDescription(String userId, SessionDescription sdp) {
        Peer peer = peers.get(userId);
        if (peer == null) {
            Log.d(TAG, "sdp from unknown peer " + userId);
            return;
        }
        // The remote description is applied before createAnswer because the answer is built
        // against the remote offer; for an incoming answer nothing more is needed.
        peer.pc.setRemoteDescription(peer, sdp);
        if (sdp.type == SessionDescription.Type.OFFER) {
            peer.pc.createAnswer(peer, new MediaConstraints());
        }
    }

    public void addRemoteIceCandidate(String userId, IceCandidate candidate) {
        Peer peer = peers.get(userId);
        if (peer != null) {
            // Candidates for an unknown id are dropped without notice, for example ones that
            // arrive before addPeer.
            peer.pc.addIceCandidate(candidate);
        }
    }

    public void removePeer(String userId) {
        // Removed from the map before closing, so later signaling for this id finds no peer and is
        // ignored.
        Peer peer = peers.remove(userId);
        if (peer != null) {
            peer.pc.close();
        }
    }

    /**
     * 打开/关闭自己的麦克风
     */
    public void setAudioEnabled(boolean enable) {
        // One track is shared by every connection, so this mutes or unmutes us for all members
        // together.
        localAudioTrack.setEnabled(enable);
    }

    public void stopVideoSource() {
        if (videoCapturer != null) {
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                Log.d(TAG, e.toString());
            }
        }
    }

    public void startVideoSource() {
        if (videoCapturer != null) {
            // Restarts capture with the same 640x480 at 15 fps used in the constructor.
            videoCapturer.startCapture(VIDEO_WIDTH, VIDEO_HEIGHT, VIDEO_FPS);
        }
    }

    public void close() {
        // Connections close first, then capture stops and the capturer is disposed; the factory
        // goes last, after everything built from it is released.
        for (Peer peer : peers.values()) {
            peer.pc.close();
        }
        peers.clear();
        stopVideoSource();
        if (videoCapturer != null) {
            videoCapturer.dispose();
        }
        factory.dispose();
    }
}
