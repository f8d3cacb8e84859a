/*
 * A named option with an integer Selected flag, defaulting to empty text and 0 so neither starts
 * null.
 */
package com.dalrotia.tata.libs.entity;

public class Skills {
	
	public String Name;
	public Integer Selected;
	
	public Skills(){
		this.Name="";
		this.Selected=0;
	}

}
