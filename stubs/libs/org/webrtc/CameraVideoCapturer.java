// Stand-in for org.webrtc.CameraVideoCapturer of WebRTC (org.webrtc:google-webrtc, not served
// here): the camera capturer type that CameraEnumerator.createCapturer names.
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {

    interface CameraEventsHandler {
    }
}
