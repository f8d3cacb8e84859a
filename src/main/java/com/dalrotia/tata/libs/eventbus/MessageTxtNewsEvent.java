/*
 * An empty event class whose type alone is the message.
 */
package com.dalrotia.tata.libs.eventbus;

public class MessageTxtNewsEvent {
}
