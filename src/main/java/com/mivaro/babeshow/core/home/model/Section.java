/*
 * Holds a list position and a date string; both fields are public and mutable.
 */
package com.mivaro.babeshow.core.home.model;

/**
 * 成员近期动态的分组.
 */
public class Section {
	
	/** The date. */
	public String date;
	
	public int position;
	
	public Section(int position , String date){
		this.position = position;
		this.date = date;
	}

	
}
