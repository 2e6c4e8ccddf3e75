/*
 * A single callback passing a list position and its CommentInfo.
 */
package com.norrorix.education.store.utils.filter;

import com.norrorix.education.store.bean.CommentInfo;

public interface CommentCallback {
    void onCommentItemChanged(int position, CommentInfo comment);
}
