/*
 * Server reply carrying a list of family entries as data next to the return code and message
 * inherited from Basebean.
 */
package com.mivaro.babeshow.core.Logon.model;

import com.mivaro.babeshow.model.Basebean;

import java.util.List;

public class Familylist extends Basebean {
		protected List<FamilylistBean> data ;

	    public List<FamilylistBean>  getData() {
	        return data;
	    }

	    public void setData(List<FamilylistBean> familylist) {
	        this.data = familylist;
	    }
	
}
