/*
 * Carries no data; only the type of an instance tells it apart.
 */
package com.dalrotia.tata.libs.entity;

public class TimerMessageEvent {

    public TimerMessageEvent() {
    }
}
