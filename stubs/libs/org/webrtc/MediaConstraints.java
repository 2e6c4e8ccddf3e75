// Stand-in for org.webrtc.MediaConstraints of WebRTC (org.webrtc:google-webrtc, not served here):
// options for media and session descriptions; the app passes none.
package org.webrtc;

public class MediaConstraints {
}
