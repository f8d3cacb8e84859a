/*
 * Callbacks that take a Topic, some with extra position and type ints, for an implementer to
 * handle.
 */
package com.dalrotia.listener;

import com.dalrotia.tata.libs.entity.Topic;

public interface PersonalBrowerListener {
	public void postTopicReset(Topic topicmode);
	
	public void postPayTime(Topic topicmode);
	public void postHi(Topic topicmode,int position,int type);	
	public void manageTopic(Topic topicmode,int type);

}
