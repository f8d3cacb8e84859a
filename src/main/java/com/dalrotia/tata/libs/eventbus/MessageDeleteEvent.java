/*
 * Event payload with last time, content, type and OppositeId; LastType defaults to -10000.
 */
package com.dalrotia.tata.libs.eventbus;

public class MessageDeleteEvent {
	public Long LastTime;

	public String LastContent = "";

	public Integer LastType = -10000;

	public Integer OppositeId;
}
