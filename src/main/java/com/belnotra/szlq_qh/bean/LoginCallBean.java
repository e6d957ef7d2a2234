/*
 * Plain holder for a login result, with a no-argument constructor and one setter for each of its
 * eleven fields and no getters, so this class's API only writes values.
 */
package com.belnotra.szlq_qh.bean;

public class LoginCallBean {

    private String uid;
    private String code;
    /**
     * qhage and showxh are ints, so unset they read as 0 rather than null.
     */
    private int qhage;
    private String access_token;
    private String msg;
    private String gameuid;
    private String xid;
    private String uname;
    private int showxh;
    private String token;
    private String unid;

    /**
     * The empty constructor lets the fields be filled one setter at a time.
     */
    public LoginCallBean() {
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setQhage(int qhage) {
        this.qhage = qhage;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setGameuid(String gameuid) {
        this.gameuid = gameuid;
    }

    public void setXid(String xid) {
        this.xid = xid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setShowxh(int showxh) {
        this.showxh = showxh;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUnid(String unid) {
        this.unid = unid;
    }
}
