/*
 * Stand-in for the passport SDK, a sign-in service that no registry serves: a signed-in account.
 */
package com.passport.proto;

public class AccountAccesstoken {
    private PassportAccesstokenData accesstoken;

    public AccountAccesstoken(PassportAccesstokenData accesstoken) {
        this.accesstoken = accesstoken;
    }

    public PassportAccesstokenData getAccesstoken() {
        return accesstoken;
    }
}
