/*
 * Carries a list of BootLoaderBean entries as its data payload, adding to whatever Basebean
 * already holds.
 */
package com.mivaro.babeshow.core.welcome.model;

import com.mivaro.babeshow.model.Basebean;

import java.util.List;

public class BootLoaderWrap extends Basebean {
	protected List<BootLoaderBean> data;

	public List<BootLoaderBean> getData() {
		return data;
	}

	public void setData(List<BootLoaderBean> data) {
		this.data = data;
	}

}
