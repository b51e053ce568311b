/*
 * Stand-in for the passport SDK, a sign-in service that no registry serves: an account's token.
 */
package com.passport.proto;

public class PassportAccesstokenData {
    private String openid;
    private String openid_uniq;
    private String access_token;

    public PassportAccesstokenData(String openid, String openid_uniq, String access_token) {
        this.openid = openid;
        this.openid_uniq = openid_uniq;
        this.access_token = access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public String getOpenid_uniq() {
        return openid_uniq;
    }

    public String getAccess_token() {
        return access_token;
    }
}
