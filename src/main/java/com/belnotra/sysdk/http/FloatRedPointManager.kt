/*
 * Fetches red point info asynchronously and passes the returned data to a NewInfoCallback. The
 * request is signed with an MD5 of the app id, channel, uid and client key.
 */
package com.belnotra.sysdk.http

import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.BaseResp
import com.belnotra.sysdk.entity.RedPointNewEntity
import com.belnotra.sysdk.utils.MD5Util
import retrofit2.Call
import retrofit2.Response

object FloatRedPointManager {

    @JvmStatic
    fun getNewInfo(callback: NewInfoCallback) {
        // The client key follows the uid with no separator; with no logged-in user, the uid part
        // reads "null".
        var signStr = "appid=" + SdkConstants.APP_ID + "&channel=" + SdkConstants.getChannelId() + "&uid=" + UserHelper.userInfo?.uid + SdkConstants.CLIENT_KEY
        val sign = MD5Util.getMD5(signStr)
        val call = RetrofitClient.api.getNewRedPoint(sign)
        call.enqueue(object : retrofit2.Callback<BaseResp<RedPointNewEntity>> {
            override fun onResponse( call: Call<BaseResp<RedPointNewEntity>>, response: Response<BaseResp<RedPointNewEntity>>) {
                // The callback runs only when both body and data are non-null; a failure calls
                // nothing.
                response.body()?.data?.let { callback.getNewInfo(it) }
            }

            override fun onFailure(call: Call<BaseResp<RedPointNewEntity>>, t: Throwable) {
            }
        })
    }

    interface Callback {
        fun getNewActivityId(newActivityId: String?)
    }

    interface NewInfoCallback {
        fun getNewInfo(newInfoBean: RedPointNewEntity)
    }

}
