/*
 * Server reply carrying one LoginBean as data next to the inherited Basebean fields.
 */
package com.mivaro.babeshow.core.Logon.model;

import com.mivaro.babeshow.model.Basebean;

public class MobileLogin extends Basebean {
		protected LoginBean data ;

	    public LoginBean  getData() {
	        return data;
	    }

	    public void setData(LoginBean logindata) {
	        this.data = logindata;
	    }
	
}
