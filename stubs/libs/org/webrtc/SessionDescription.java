// Stand-in for org.webrtc.SessionDescription of WebRTC (org.webrtc:google-webrtc, not served
// here): an SDP offer or answer as exchanged through the signalling server.
package org.webrtc;

import java.util.Locale;

public class SessionDescription {

    public enum Type {
        /**
         * WebRTC also has PRANSWER; here "pranswer" makes valueOf throw.
         */
        OFFER, ANSWER;

        /** "offer" → OFFER, "answer" → ANSWER */
        public static Type fromCanonicalForm(String canonical) {
            return Type.valueOf(canonical.toUpperCase(Locale.US));
        }
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
