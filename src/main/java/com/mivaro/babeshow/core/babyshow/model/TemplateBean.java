/*
 * Holds a serializable list of PageData pages under modellist.
 */
package com.mivaro.babeshow.core.babyshow.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TemplateBean implements Serializable {

	
	private static final long serialVersionUID = 6455202261625391877L;

	/**
	 * Starts as an empty ArrayList, so getModellist returns a non-null list until setModellist
	 * replaces it, possibly with null.
	 */
	public ArrayList<PageData> modellist = new ArrayList<PageData>();

	public ArrayList<PageData> getModellist() {
		return modellist;
	}

	public void setModellist(ArrayList<PageData> modellist) {
		this.modellist = modellist;
	}



	
}
