// Stand-in for org.webrtc.AudioTrack of WebRTC (org.webrtc:google-webrtc, not served here): the
// local sound track; it carries no sound, so turning it on or off changes nothing.
package org.webrtc;

public class AudioTrack {

    public boolean setEnabled(boolean enable) {
        return true;
    }
}
