/*
 * Declares three argument-free callbacks for an implementing class.
 */
package com.dalrotia.listener;

public interface ActivityListener {
	public void AcitvityFinsh();

	public void GoneVisivitly();

	public void PhotoVisivitly();

}
