/*
 * Carries no data; an instance can only signal by its type.
 */
package com.dalrotia.tata.libs.eventbus;

public class MessageServiceCallEvent {
}
