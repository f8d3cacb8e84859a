/*
 * Event payload holding a single Type value, which defaults to 0.
 */
package com.dalrotia.tata.libs.eventbus;

/**
 * 视屏暂停播放通知
 */
public class PersonPuaseVideoEvent {
	public Integer Type = 0;
}
