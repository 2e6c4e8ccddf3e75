// Stand-in for org.webrtc.VideoSource of WebRTC (org.webrtc:google-webrtc, not served here): the
// source fed by a video capturer; no frames reach it.
package org.webrtc;

public class VideoSource {
}
