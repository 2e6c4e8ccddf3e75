// Stand-in for org.webrtc.PeerConnectionFactory of WebRTC (org.webrtc:google-webrtc, not served
// here): makes the peer connections and the local media; the stand-in device has no media engine,
// so its sources and tracks carry nothing.
package org.webrtc;

import android.content.Context;

import java.util.List;

public class PeerConnectionFactory {

    public static class Options {
    }

    public static void initializeAndroidGlobals(Context context, boolean videoHwAcceleration) {
    }

    public PeerConnectionFactory(Options options) {
    }

    /**
     * The ICE servers and constraints are ignored; WebRTC uses the servers to gather candidates,
     * which never happens here.
     */
    public PeerConnection createPeerConnection(List<PeerConnection.IceServer> iceServers,
                                               MediaConstraints constraints, PeerConnection.Observer observer) {
        return new PeerConnection(observer);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream();
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack();
    }

    public VideoSource createVideoSource(VideoCapturer capturer) {
        return new VideoSource();
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack();
    }

    public void dispose() {
    }
}
