// Stand-in for org.webrtc.SdpObserver of WebRTC (org.webrtc:google-webrtc, not served here): the
// results of making and setting session descriptions.
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
