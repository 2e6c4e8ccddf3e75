/*
 * A single callback that returns a boolean and is given a work type, a position, a WorkItemInfo
 * and an AnimationDrawable.
 */
package com.norrorix.education.store.utils.filter;

import android.graphics.drawable.AnimationDrawable;

import com.norrorix.education.store.bean.WorkItemInfo;

public interface OnTwoIntListener {
    boolean onVoicePlay(int workType, int position, WorkItemInfo item, AnimationDrawable animation);
}
