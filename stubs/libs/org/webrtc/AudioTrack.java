// Stand-in for org.webrtc.AudioTrack of WebRTC (org.webrtc:google-webrtc, not served here): the
// local sound track; it carries no sound, and only keeps whether it is on.
package org.webrtc;

public class AudioTrack {
    private boolean enabled = true;

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }

    public boolean enabled() {
        return enabled;
    }
}
