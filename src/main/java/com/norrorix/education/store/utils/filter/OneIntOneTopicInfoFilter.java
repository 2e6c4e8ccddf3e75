/*
 * A single callback passing a list position and its TopicInfo.
 */
package com.norrorix.education.store.utils.filter;

import com.norrorix.education.store.bean.TopicInfo;

public interface OneIntOneTopicInfoFilter {
    void oneIntOneTopicInfo(int position, TopicInfo topicInfo);
}
