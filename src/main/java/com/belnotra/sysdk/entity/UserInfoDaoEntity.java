/*
 * Keeps a user's account data as plain strings for storage, filled either from a UserInfo by the
 * copying constructor or field by field through the setters. The username and password getters
 * never return null, because they turn a null field into the text "null".
 */
package com.belnotra.sysdk.entity;

import java.io.Serializable;

public class UserInfoDaoEntity implements Serializable {
    public String userid;
    public String username;
    public String nickname;
    public String pwd;
    public String mobile;
    public String token;
    public String lastLoginTime;
    public String channelId;
    public UserInfoDaoEntity() {
    }

    /**
     * Copies id, username, nickname and token as they are, clears the password, and makes a null
     * mobile into ""; channelId is left null. A null userInfo throws NullPointerException.
     */
    public UserInfoDaoEntity(UserInfo userInfo) {
        this.userid = userInfo.getUid();
        this.username = userInfo.getUsername();
        this.nickname = userInfo.getNick_name();
        this.pwd = "";
        this.mobile = userInfo.getMobile() == null ? "" : userInfo.getMobile();
        this.token = userInfo.getToken();
        // Joining the long with "" gives the current epoch time in milliseconds as a decimal
        // string.
        this.lastLoginTime = System.currentTimeMillis() + "";
    }

    public String getChannelId() {
        return channelId;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPwd() {
        // String concatenation turns a null pwd into the four-character text "null", not an empty
        // string.
        return "" + pwd;
    }

    public String getToken() {
        return token;
    }

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        // As with getPwd, a null username comes back as "null".
        return username + "";
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
