// Stand-in for org.webrtc.IceCandidate of WebRTC (org.webrtc:google-webrtc, not served here): one
// ICE candidate as exchanged through the signalling server.
package org.webrtc;

public class IceCandidate {

    public final String sdpMid;
    public final int sdpMLineIndex;
    public final String sdp;

    public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
    }
}
