// Stand-in for org.webrtc.VideoTrack of WebRTC (org.webrtc:google-webrtc, not served here): a
// video track that carries no frames, so there is nothing to pass on, hold back or free.
package org.webrtc;

public class VideoTrack {

    public boolean setEnabled(boolean enable) {
        return true;
    }

    public void addRenderer(VideoRenderer renderer) {
    }

    public void dispose() {
    }
}
