/*
 * Carries a single int code, which is 0 unless set.
 */
package com.dalrotia.tata.libs.entity;

public class PayEvent {
	
	public int code;
}
