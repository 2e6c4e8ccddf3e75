// Stand-in for org.webrtc.RendererCommon of WebRTC (org.webrtc:google-webrtc, not served here):
// the renderer settings the app names.
package org.webrtc;

public class RendererCommon {

    public enum ScalingType {
        SCALE_ASPECT_FILL
    }

    /** Renderer events; the stand-in renderer draws no frames, so it sends none. */
    public interface RendererEvents {
    }
}
