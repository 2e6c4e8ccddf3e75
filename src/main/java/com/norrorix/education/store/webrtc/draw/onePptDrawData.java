/*
 * Holds one scene's id and that scene's draw-action lists, keyed by page.
 */
package com.norrorix.education.store.webrtc.draw;

import java.util.HashMap;
import java.util.List;

class onePptDrawData {
    //场景id
    String sceneId;
    //每页对应的画线列表
    HashMap<String, List<DrawAction>> actionPageArray;
}
