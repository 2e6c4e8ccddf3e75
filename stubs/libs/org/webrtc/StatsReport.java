// Stand-in for org.webrtc.StatsReport of WebRTC (org.webrtc:google-webrtc, not served here): a
// connection statistics report; the app reads none of its fields.
package org.webrtc;

public class StatsReport {
}
