// Stand-in for org.webrtc.PeerConnection of WebRTC (org.webrtc:google-webrtc, not served here):
// one connection to a remote peer. The stand-in has no media engine: its offers and answers are
// SDP sessions without media sections, it gathers no ICE candidates and receives no streams.
package org.webrtc;

public class PeerConnection {

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }

    /** Connection events (the stand-in raises none: no candidates, no streams). */
    public interface Observer {
        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);
    }

    private static final String EMPTY_SESSION = "v=0\r\no=- 0 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n";

    private final Observer observer;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    /**
     * onCreateSuccess, and onSetSuccess in the two set methods below, run on the caller's thread
     * before the method returns; WebRTC reports them later from its own signalling thread.
     */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, EMPTY_SESSION));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, EMPTY_SESSION));
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        sdpObserver.onSetSuccess();
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        sdpObserver.onSetSuccess();
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        return true;
    }

    public boolean addStream(MediaStream stream) {
        return true;
    }

    public void close() {
    }
}
