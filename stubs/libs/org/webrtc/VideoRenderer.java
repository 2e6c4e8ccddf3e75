// Stand-in for org.webrtc.VideoRenderer of WebRTC (org.webrtc:google-webrtc, not served here):
// joins a video track to a renderer's callbacks; no frames are made here.
package org.webrtc;

public class VideoRenderer {

    public interface Callbacks {
        void renderFrame(I420Frame frame);
    }

    /** One video frame (none are made by the stand-in). */
    public static class I420Frame {
    }

    public VideoRenderer(Callbacks callbacks) {
    }

    /** Gives a frame back once drawn; the stand-in frames hold no buffer. */
    public static void renderFrameDone(I420Frame frame) {
    }
}
