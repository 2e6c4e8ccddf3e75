/*
 * A single callback that hands over one TopicInfo.
 */
package com.norrorix.education.store.utils.filter;

import com.norrorix.education.store.bean.TopicInfo;

public interface OneTopicInfoFilter {
    void oneTopicInfo(TopicInfo topicInfo);
}
