/*
 * Stand-in for the passport SDK, a sign-in service that no registry serves: an account's profile.
 */
package com.passport.proto;

public class AccountProfile {
    private String openid;
    private String nickname;
    private String head_url;
    private boolean nick_name_can_changed;
    private boolean headimg_can_changed;
    private String phone_number;
    private String mobile;

    public AccountProfile(String openid, String nickname) {
        this.openid = openid;
        this.nickname = nickname;
        this.head_url = "";
        this.nick_name_can_changed = true;
        this.headimg_can_changed = true;
        this.phone_number = "";
        this.mobile = "";
    }

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHead_url() {
        return head_url;
    }

    public boolean getNick_name_can_changed() {
        return nick_name_can_changed;
    }

    public boolean getHeadimg_can_changed() {
        return headimg_can_changed;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String getMobile() {
        return mobile;
    }
}
