/*
 * Mutable vertex holder; MyPolygon edits its coordinates in place.
 */
package com.norrorix.education.store.webrtc.draw;

class PathXY {
    float x;
    float y;
}
