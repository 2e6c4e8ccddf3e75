// Stand-in for org.webrtc.EglBase of WebRTC (org.webrtc:google-webrtc, not served here): the
// shared drawing context handed to the renderers; nothing is drawn, so it holds no GL state.
package org.webrtc;

public class EglBase {

    /** The context handed on to renderers and the peer connection. */
    public interface Context {
    }

    private final Context eglBaseContext = new Context() {
    };

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return eglBaseContext;
    }
}
