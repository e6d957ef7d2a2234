/*
 * Reports a player's role data in two chained requests. The first fetches a MapEntity; its
 * pay-center and pay-query URLs are stored in SdkConstants, and its REPORT_DATA field gives the
 * report address. The second request starts only inside the first one's success block and posts
 * the role fields plus an MD5 signature to that address. Both requests set showDialog to false,
 * and the report also sets showErrorToast to false. The report's onCodeSuccess block only logs the
 * role as JSON.
 */
package com.belnotra.sysdk.http

import android.app.Activity
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.MapEntity
import com.belnotra.sysdk.entity.RoleInfo
import com.belnotra.sysdk.utils.AppTool
import com.belnotra.sysdk.utils.Logger
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.UIStringBuilder

object RoleInfoSubmitManager {

    @JvmStatic
    fun submitRoleInfo(activity: Activity, roleInfo: RoleInfo) {
        Network.request<MapEntity> {
            showDialog = false
            onSuccess {
                // These are stored globally as a side effect before the report is sent, so later
                // code that reads these constants sees the values from this response.
                SdkConstants.PAY_CENTER_URL = it.H5_MOBILE_PAY1
                SdkConstants.PAY_QUERY_URL = it.PAY_QUERY
                val reportUrl = it.REPORT_DATA

                val clientKey = SdkConstants.CLIENT_KEY
                val channelId = SdkConstants.getChannelId()
                // If there is no cached small user info, both ids fall back to empty strings and
                // the report still goes ahead.
                val userId = UserHelper.smallUserInfo?.uid ?: ""
                val app_uid = UserHelper.smallUserInfo?.app_uid ?: ""
                val appId = SdkConstants.APP_ID
                val deviceId = AppTool.getImei(activity)

                // The signature input is key=value pairs in this fixed order, joined by &. The
                // client key is appended directly after the vip value: for example, vip 3 and key
                // K end the string in vip=3K. app_uid is sent but is not part of the signed
                // string.
                val sBuild = UIStringBuilder()
                sBuild.append("type=" + roleInfo.dataType + "&")
                sBuild.append("channel=" + channelId + "&")
                sBuild.append("appid=" + appId + "&")
                sBuild.append("deviceID=" + deviceId + "&")
                sBuild.append("userID=" + userId + "&")
                sBuild.append("serverID=" + (roleInfo?.serverID ?: "") + "&")
                sBuild.append("serverName=" + (roleInfo?.serverNAME ?: "") + "&")
                sBuild.append("roleID=" + (roleInfo?.roleID ?: "") + "&")
                sBuild.append("roleName=" + (roleInfo?.roleNAME ?: "") + "&")
                sBuild.append("roleLevel=" + (roleInfo?.roleLevel ?: "") + "&")
                sBuild.append("money=" + (roleInfo?.moneyNum ?: "") + "&")
                sBuild.append("vip=" + roleInfo.vipLevel)
                sBuild.append(clientKey)
                val str = sBuild.toString()
                var sign = MD5Util.getMD5(str)

                // The MD5 result is lowercased before it is sent as the sign parameter.
                sign = sign.lowercase()

                val params = hashMapOf<String, String>().apply {
                    put("type", roleInfo?.dataType ?: "")
                    put("channel", channelId)
                    put("appid", appId)
                    put("deviceID", deviceId)
                    put("userID", userId)
                    put("app_uid", app_uid)
                    put("serverID", roleInfo?.serverID ?: "")
                    put("serverName", roleInfo?.serverNAME ?: "")
                    put("roleID", roleInfo?.roleID ?: "")
                    put("roleName", roleInfo?.roleNAME ?: "")
                    put("roleLevel", roleInfo?.roleLevel ?: "")
                    put("money", roleInfo?.moneyNum ?: "")
                    put("vip", roleInfo?.vipLevel ?: "")
                    put("sign", sign)
                }

                Network.request<Any> {
                    showErrorToast = false
                    showDialog = false
                    request(
                        activity,
                        RetrofitClient.api.submitRoleInfo(
                            reportUrl,
                            params
                        )
                    )
                    onCodeSuccess {
                        Logger.d("角色信息提交成功：${roleInfo.toJson()}")
                    }
                }
            }
            request(activity, RetrofitClient.api.aMap())
        }
    }
}
