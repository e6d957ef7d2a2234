/*
 * Holds one purchase request's server, role, product, original price and extension values as
 * public fields that start as empty strings and zero. Callers fill it through the setters or the
 * fields directly, then call toJson to get the whole object as a JSON string, which is also
 * written to the info log.
 */
package com.belnotra.sysdk.entity;

import com.google.gson.Gson;

import com.belnotra.sysdk.utils.LogUtils;

import java.io.Serializable;

public class PayParams implements Serializable {

	/**
	 * 游戏方服务器ID
	 */
	public String serverID = "";
	/**
	 * 游戏方服务器名称
	 */
	public String serverNAME = "";
	/**
	 * 游戏方服务器角色ID
	 */
	public String roleID = "";
	/**
	 * 游戏方服务器角色名称
	 */
	public String roleNAME = "";
	/**
	 * 商品ID
	 */
	public String productID = "";
	 /**
     * 商品名称
     */
	public String productNAME = "";
	/**
	 * 商品原价
	 */
	public float origPrice = 0;
	 /**
     * 扩展字段
     */
	public String extension = "";
	public String getExtension() {
		return extension;
	}
	public float getOrigPrice() {
		return origPrice;
	}
	public String getProductID() {
		return productID;
	}
	public String getProductNAME() {
		return productNAME;
	}
	public String getRoleID() {
		return roleID;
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
	public void setExtension(String extension) {
		this.extension = extension;
	}
	/**
	 * The price is a float, so a price of 6 set here appears in the JSON as 6.0.
	 */
	public void setOrigPrice(float origPrice) {
		this.origPrice = origPrice;
	}
	public void setProductID(String productID) {
		this.productID = productID;
	}
	public void setProductNAME(String productNAME) {
		this.productNAME = productNAME;
	}
	public void setRoleID(String roleID) {
		this.roleID = roleID;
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
	/**
	 * Gson reads every non-static, non-transient instance field by reflection, so the JSON keys
	 * are exactly the field names, such as serverID and origPrice.
	 */
	public String toJson() {
        String jsonObject = "";
        try {
            Gson gson = new Gson();
            jsonObject = gson.toJson(this);
            LogUtils.i("object.toString():" + jsonObject);
        } catch (Exception e) {
            LogUtils.i("JSONException:" + e.getMessage());
            e.printStackTrace();
            // Any serialization failure is logged and turned into an empty string instead of being
            // thrown, so callers must treat "" as failure.
            jsonObject = "";
        }
        return jsonObject;
    }
	
}
