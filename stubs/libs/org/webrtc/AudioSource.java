// Stand-in for org.webrtc.AudioSource of WebRTC (org.webrtc:google-webrtc, not served here): the
// microphone source; the stand-in device has no microphone, so it records nothing.
package org.webrtc;

public class AudioSource {
}
