/*
 * Carries one player's account, server, role, level, balance, VIP level, operation type and
 * timestamp values, all stored as strings, and turns them into JSON with Gson. None of the fields
 * has a default, so any value that is never set stays null and, with Gson's default settings, is
 * left out of the JSON entirely.
 */
package com.belnotra.sysdk.entity;

import com.google.gson.Gson;

import java.io.Serializable;

public class RoleInfo implements Serializable{


	/**
	 * A fixed serialVersionUID keeps Java serialization compatible across builds of this class
	 * while the value stays unchanged; Gson skips static fields, so it never appears in the JSON.
	 */
	public static final long serialVersionUID = -8369514575122178343L;
	/**
	 * 玩家账户id
	 */
	public String userNAME;
    /**
     * 游戏方服务器ID
     */
    public String serverID;
    /**
     * 游戏方服务器名称
     */
    public String serverNAME;
    /**
     * 游戏方服务器角色ID
     */
    public String roleID;
    /**
     * 游戏方服务器角色名称
     */
    public String roleNAME;
    /**
     * 游戏方服务器角色等级（等级为数值）
     */
    public String roleLevel;
    /**
     * 帐号余额
     */
    public String moneyNum;
    /**
     * 游戏方服务器vip等级
     */
    public String vipLevel;
    /**
     * 本次操作的数据类型
     */
    public String dataType;
    /**
     * 角色本次创建的时间（时间为时间戳）
     */
    public String roleCreateTime;
    /**
     * 本次角色等级升级时间（时间为时间戳）
     */
    public String roleLevelUpTime;

    public String getDataType() {
        return dataType;
    }

    public String getMoneyNum() {
        return moneyNum;
    }

    public String getRoleCreateTime() {
        return roleCreateTime;
    }

    public String getRoleID() {
        return roleID;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRoleLevelUpTime() {
        return roleLevelUpTime;
    }

    public String getRoleNAME() {
        return roleNAME;
    }

    public String getServerID() {
        return serverID;
    }

    public String getServerNAME() {
        return serverNAME;
    }

    public String getUserNAME() {
        return userNAME;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    /**
     * No check is made on the value; any string, including null, is stored as given.
     */
    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setMoneyNum(String moneyNum) {
        this.moneyNum = moneyNum;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    /**
     * Levels are kept as strings, so level 10 must be passed as "10" and is written to the JSON as
     * a quoted string, not a number.
     */
    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleLevelUpTime(String roleLevelUpTime) {
        this.roleLevelUpTime = roleLevelUpTime;
    }

    public void setRoleNAME(String roleNAME) {
        this.roleNAME = roleNAME;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public void setServerNAME(String serverNAME) {
        this.serverNAME = serverNAME;
    }

    public void setUserNAME(String userNAME) {
        this.userNAME = userNAME;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }
    
    /**
     * Each call builds a new Gson instance and serializes the fields as they are at that moment;
     * it does not catch exceptions.
     */
    public String toJson() {
        Gson gson = new Gson();
        return  gson.toJson(this);
    }

}
