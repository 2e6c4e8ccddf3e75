// Stand-in for org.webrtc.VideoCapturer of WebRTC (org.webrtc:google-webrtc, not served here): a
// video source handed to the peer connection; the stand-in sources capture nothing.
package org.webrtc;

public interface VideoCapturer {

    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    void dispose();
}
