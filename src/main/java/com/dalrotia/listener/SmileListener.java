/*
 * Single callback passing an int and a name string to the implementer.
 */
package com.dalrotia.listener;

public interface SmileListener {
	public void SimleDrableEditext(int simleDrable, String drableName);
}
