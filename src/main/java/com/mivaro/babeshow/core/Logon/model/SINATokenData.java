/*
 * Plain pair of a token string and an open id string with getters and setters; both start null and
 * nothing checks them.
 */
package com.mivaro.babeshow.core.Logon.model;

public class SINATokenData {

    private String sinatoken;

    private String sinaopenid;

    public String getSinatoken() {
        return sinatoken;
    }

    public void setSinatoken(String sinatoken) {
        this.sinatoken = sinatoken;
    }

    public String getSinaopenid() {
        return sinaopenid;
    }

    public void setSinaopenid(String sinaopenid) {
        this.sinaopenid = sinaopenid;
    }
    
}
