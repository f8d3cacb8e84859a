/*
 * Event payload carrying a code, a type and a money amount as plain ints.
 */
package com.dalrotia.tata.libs.eventbus;

public class MainEvent {
    public int code;

    public int type;

    public int money;

}
