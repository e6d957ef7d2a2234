package com.belnotra.sysdk.http

import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.ActivityDataEntity
import com.belnotra.sysdk.entity.ActivityEntity
import com.belnotra.sysdk.entity.BaseResp
import com.belnotra.sysdk.entity.CancelAccountEntity
import com.belnotra.sysdk.entity.DenominationEntity
import com.belnotra.sysdk.entity.FanLiEntity
import com.belnotra.sysdk.entity.GiftDataEntity
import com.belnotra.sysdk.entity.GiftEntity
import com.belnotra.sysdk.entity.InitEntity
import com.belnotra.sysdk.entity.KFEntity
import com.belnotra.sysdk.entity.KaiFuDataEntity
import com.belnotra.sysdk.entity.MapEntity
import com.belnotra.sysdk.entity.PayDataEntity
import com.belnotra.sysdk.entity.PayEntity
import com.belnotra.sysdk.entity.PayInitEntity
import com.belnotra.sysdk.entity.RedPointNewEntity
import com.belnotra.sysdk.entity.SmallUserInfoEntity
import com.belnotra.sysdk.entity.SmallUsername
import com.belnotra.sysdk.entity.SmallUsernameRoleInfo
import com.belnotra.sysdk.entity.TaskEntity
import com.belnotra.sysdk.entity.UserInfo
import com.belnotra.sysdk.entity.VoucherCard
import com.belnotra.sysdk.entity.WXPayQueryEntity
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * SDK接口，公共参数和签名由ParamInterceptor添加
 */
interface ApiService {

    /** 初始化 */
    @FormUrlEncoded
    @POST("api/doInit")
    fun doInit(
        @Field("ext") ext: String,
        @Field("sign") sign: String,
        @Field("version") version: String = SdkConstants.SDK_VERSION
    ): Call<BaseResp<InitEntity>>

    /** 获取支付、上报等地址 */
    @FormUrlEncoded
    @POST("api/aMap")
    fun aMap(@Field("uid") uid: String = UserHelper.userInfo?.uid ?: ""): Call<BaseResp<MapEntity>>

    /** 账号密码登录 */
    @FormUrlEncoded
    @POST("api/login")
    fun login(
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("sign") sign: String
    ): Call<BaseResp<UserInfo>>

    /** 魔玩助手授权登录 */
    @FormUrlEncoded
    @POST("api/authLogin")
    fun authLogin(
        @Field("uid") uid: String,
        @Field("token") token: String,
        @Field("sign") sign: String
    ): Call<BaseResp<UserInfo>>

    /** 用户名注册 */
    @FormUrlEncoded
    @POST("api/usernameRegister")
    fun usernameRegister(
        @Field("username") username: String,
        @Field("password") password: String
    ): Call<BaseResp<UserInfo>>

    /** 一键注册 */
    @FormUrlEncoded
    @POST("api/oneKeyRegister")
    fun oneKeyRegister(@Field("password") password: String): Call<BaseResp<UserInfo>>

    /** 手机号注册 */
    @FormUrlEncoded
    @POST("api/mobileRegister")
    fun mobileRegister(
        @Field("code") code: String,
        @Field("mobile") mobile: String,
        @Field("password") password: String
    ): Call<BaseResp<UserInfo>>

    /** 验证码登录 */
    @FormUrlEncoded
    @POST("api/codeLogin")
    fun codeLogin(
        @Field("mobile") mobile: String,
        @Field("code") code: String,
        @Field("sign") sign: String
    ): Call<BaseResp<UserInfo>>

    /** 发送短信验证码 */
    @FormUrlEncoded
    @POST("api/sendSms")
    fun sendSms(
        @Field("mobile") mobile: String,
        @Field("type") type: Int,
        @Field("sign") sign: String
    ): Call<BaseResp<Any>>

    /** 找回密码 */
    @FormUrlEncoded
    @POST("api/recoverPwd")
    fun recoverPwd(
        @Field("mobile") mobile: String,
        @Field("code") code: String,
        @Field("password") password: String,
        @Field("sign") sign: String
    ): Call<BaseResp<Any>>

    /** 设置密码 */
    @FormUrlEncoded
    @POST("api/setPwd")
    fun setPwd(
        @Field("id") id: String,
        @Field("password") password: String,
        @Field("token") token: String,
        @Field("sign") sign: String
    ): Call<BaseResp<Any>>

    /** 修改密码（原密码） */
    @FormUrlEncoded
    @POST("api/modifyPwd")
    fun modifyPwd(
        @Field("id") id: String,
        @Field("old_password") old_password: String,
        @Field("password") password: String,
        @Field("token") token: String,
        @Field("sign") sign: String
    ): Call<BaseResp<Any>>

    /** 用户协议 */
    @FormUrlEncoded
    @POST("api/getUserAgreement")
    fun getUserAgreement(@Field("uid") uid: String = UserHelper.userInfo?.uid ?: ""): Call<BaseResp<String>>

    /** 隐私政策 */
    @FormUrlEncoded
    @POST("api/getPrivacyPolicy")
    fun getPrivacyPolicy(@Field("uid") uid: String = UserHelper.userInfo?.uid ?: ""): Call<BaseResp<String>>

    /** 绑定手机，is_change为1时表示换绑 */
    @FormUrlEncoded
    @POST("api/bindMobile")
    fun bindMobile(
        @Field("mobile") mobile: String,
        @Field("code") code: String,
        @Field("is_change") isChange: Int,
        @Field("sign") sign: String,
        @Field("uid") uid: String = UserHelper.userInfo?.uid ?: ""
    ): Call<BaseResp<Any>>

    /** 解绑手机 */
    @FormUrlEncoded
    @POST("api/unBindMobile")
    fun unBindMobile(
        @Field("mobile") mobile: String,
        @Field("code") code: String,
        @Field("sign") sign: String,
        @Field("uid") uid: String = UserHelper.userInfo?.uid ?: ""
    ): Call<BaseResp<Any>>

    /** 申请注销(1)/撤销注销(0) */
    @FormUrlEncoded
    @POST("api/cancelAccount")
    fun cancelAccount(
        @Field("status") status: Int,
        @Field("sign") sign: String,
        @Field("uid") uid: String = UserHelper.userInfo?.uid ?: "",
        @Field("token") token: String = UserHelper.userInfo?.token ?: ""
    ): Call<BaseResp<Any>>

    /** 注销状态 */
    @FormUrlEncoded
    @POST("api/getCancelAccountStatus")
    fun getCancelAccountStatus(
        @Field("sign") sign: String,
        @Field("uid") uid: String = UserHelper.userInfo?.uid ?: "",
        @Field("token") token: String = UserHelper.userInfo?.token ?: ""
    ): Call<BaseResp<CancelAccountEntity>>

    /** 充值记录 */
    @FormUrlEncoded
    @POST("api/getPayList")
    fun getPayList(
        @Field("page") page: Int,
        @Field("sign") sign: String,
        @Field("uid") uid: String = UserHelper.userInfo?.uid ?: ""
    ): Call<BaseResp<PayDataEntity>>

    /** 实名认证，返回实名状态 */
    @FormUrlEncoded
    @POST("api/realName")
    fun realName(
        @Field("real_name") real_name: String,
        @Field("id_card") id_card: String,
        @Field("sign") sign: String,
        @Field("app_uid") app_uid: String,
        @Field("uid") uid: String = UserHelper.userInfo?.uid ?: ""
    ): Call<BaseResp<Int>>

    /** 小号登录 */
    @FormUrlEncoded
    @POST("api/smallUsernameLogin")
    fun smallUsernameLogin(
        @Field("app_uid") app_uid: String,
        @Field("type") type: String = "1",
        @Field("sign") sign: String,
        @Field("uid") uid: String = UserHelper.userInfo?.uid ?: "",
        @Field("token") token: String = UserHelper.userInfo?.token ?: ""
    ): Call<BaseResp<SmallUserInfoEntity>>

    /** 添加小号，返回全部小号 */
    @FormUrlEncoded
    @POST("api/addSmallUsername")
    fun addSmallUsername(
        @Field("uid") uid: String,
        @Field("nick_name") nickname: String,
        @Field("sign") sign: String
    ): Call<BaseResp<List<SmallUsername>>>

    /** 下线 */
    @FormUrlEncoded
    @POST("api/reportOffline")
    fun reportOffline(
        @Field("sign") sign: String,
        @Field("uid") uid: String = UserHelper.userInfo?.uid ?: "",
        @Field("app_uid") app_uid: String = UserHelper.smallUserInfo?.app_uid ?: "",
        @Field("token") token: String = UserHelper.userInfo?.token ?: ""
    ): Call<BaseResp<Any>>

    /** 上报在线时长 */
    @FormUrlEncoded
    @POST("api/onlineDuration")
    fun onlineDuration(
        @Field("sign") sign: String,
        @Field("uid") uid: String = UserHelper.userInfo?.uid ?: "",
        @Field("app_uid") app_uid: String = UserHelper.smallUserInfo?.app_uid ?: "",
        @Field("token") token: String = UserHelper.userInfo?.token ?: ""
    ): Call<BaseResp<Any?>>

    /** 悬浮窗红点 */
    @FormUrlEncoded
    @POST("api/getNewRedPoint")
    fun getNewRedPoint(
        @Field("sign") sign: String,
        @Field("uid") uid: String = UserHelper.userInfo?.uid ?: ""
    ): Call<BaseResp<RedPointNewEntity>>

    /** 标记已读，type：1公告 2活动 3礼包 4代金券 */
    @FormUrlEncoded
    @POST("api/readActivity")
    fun readActivity(
        @Field("target_id") target_id: String,
        @Field("type") type: Int,
        @Field("sign") sign: String,
        @Field("uid") uid: String = UserHelper.userInfo?.uid ?: ""
    ): Call<BaseResp<Any>>

    /** 活动列表 */
    @FormUrlEncoded
    @POST("api/getActivityList")
    fun getActivityList(
        @Field("page") page: Int,
        @Field("sign") sign: String
    ): Call<BaseResp<ActivityDataEntity>>

    /** 活动详情 */
    @FormUrlEncoded
    @POST("api/getActivityDetail")
    fun getActivityDetail(
        @Field("activity_id") activity_id: String,
        @Field("sign") sign: String
    ): Call<BaseResp<ActivityEntity>>

    /** 礼包列表 */
    @FormUrlEncoded
    @POST("api/getGiftList")
    fun getGiftList(
        @Field("page") page: Int,
        @Field("type") type: Int,
        @Field("sign") sign: String,
        @Field("uid") uid: String = UserHelper.userInfo?.uid ?: "",
        @Field("username") username: String = UserHelper.userInfo?.username ?: ""
    ): Call<BaseResp<GiftDataEntity>>

    /** 礼包详情 */
    @FormUrlEncoded
    @POST("api/getGiftDetail")
    fun getGiftDetail(
        @Field("pid") pid: String,
        @Field("sign") sign: String,
        @Field("username") username: String = UserHelper.userInfo?.username ?: "",
        @Field("terminal_type") terminal_type: String = "2"
    ): Call<BaseResp<GiftEntity>>

    /** 领取礼包，返回礼包码 */
    @FormUrlEncoded
    @POST("api/getGift")
    fun getGift(
        @Field("pid") pid: String,
        @Field("sign") sign: String,
        @Field("uid") uid: String = UserHelper.userInfo?.uid ?: "",
        @Field("username") username: String = UserHelper.userInfo?.username ?: ""
    ): Call<BaseResp<String>>

    /** 开服表 */
    @FormUrlEncoded
    @POST("api/getKaiFu")
    fun getKaiFu(
        @Field("page") page: Int,
        @Field("sign") sign: String
    ): Call<BaseResp<KaiFuDataEntity>>

    /** 返利 */
    @FormUrlEncoded
    @POST("api/getFanLi")
    fun getFanLi(@Field("uid") uid: String = UserHelper.userInfo?.uid ?: ""): Call<BaseResp<FanLiEntity>>

    /** 任务列表 */
    @FormUrlEncoded
    @POST("api/getTaskList")
    fun getTaskList(
        @Field("sign") sign: String,
        @Field("uid") uid: String = UserHelper.userInfo?.uid ?: "",
        @Field("token") token: String = UserHelper.userInfo?.token ?: ""
    ): Call<BaseResp<TaskEntity>>

    /** 代金券列表 */
    @FormUrlEncoded
    @POST("api/getGameVoucherList")
    fun getGameVoucherList(
        @Field("sign") sign: String,
        @Field("uid") uid: String = UserHelper.userInfo?.uid ?: "",
        @Field("token") token: String = UserHelper.userInfo?.token ?: ""
    ): Call<BaseResp<VoucherCard>>

    /** 支付初始化 */
    @FormUrlEncoded
    @POST("api/payInit")
    fun payInit(
        @Field("amount") amount: String,
        @Field("sign") sign: String,
        @Field("uid") uid: String = UserHelper.userInfo?.uid ?: "",
        @Field("token") token: String = UserHelper.userInfo?.token ?: ""
    ): Call<BaseResp<PayInitEntity>>

    /** 下单 */
    @FormUrlEncoded
    @POST("api/pay")
    fun pay(
        @Field("amount") amount: String,
        @Field("serverID") serverID: String,
        @Field("serverNAME") serverNAME: String,
        @Field("roleID") roleID: String,
        @Field("roleNAME") roleNAME: String,
        @Field("productID") productID: String,
        @Field("productNAME") productNAME: String,
        @Field("payType") payType: String,
        @Field("payMode") payMode: String,
        @Field("extend") extend: String,
        @Field("origPrice") origPrice: String,
        @Field("coupon_id") couponId: String,
        @Field("coupon_money") couponMoney: String,
        @Field("sign") sign: String,
        @Field("deviceType") deviceType: String = "1",
        @Field("uid") uid: String = UserHelper.userInfo?.uid ?: "",
        @Field("app_uid") app_uid: String = UserHelper.smallUserInfo?.app_uid ?: ""
    ): Call<BaseResp<PayEntity>>

    /** 查询订单 */
    @FormUrlEncoded
    @POST("api/payQuery")
    fun payQuery(
        @Field("orderID") orderID: String,
        @Field("sign") sign: String,
        @Field("token") token: String = UserHelper.userInfo?.token ?: ""
    ): Call<BaseResp<WXPayQueryEntity>>

    /** H5支付查询订单，url为SdkConstants.PAY_QUERY_URL */
    @FormUrlEncoded
    @POST
    fun wxPayQuery(
        @Url url: String,
        @Field("orderID") orderID: String,
        @Field("sign") sign: String
    ): Call<BaseResp<WXPayQueryEntity>>

    /** 上报支付错误信息 */
    @FormUrlEncoded
    @POST("api/submitPayErrorMsg")
    fun submitPayErrorMsg(
        @Field("msg") msg: String,
        @Field("sign") sign: String,
        @Field("uid") uid: String = UserHelper.userInfo?.uid ?: ""
    ): Call<BaseResp<Any>>

    /** 平台币面额 */
    @FormUrlEncoded
    @POST("api/getDenominationList")
    fun getDenominationList(
        @Field("sign") sign: String,
        @Field("uid") uid: String = UserHelper.userInfo?.uid ?: ""
    ): Call<BaseResp<List<DenominationEntity>>>

    /** 平台币充值 */
    @FormUrlEncoded
    @POST("api/platCoinPay")
    fun platCoinPay(
        @Field("amount") amount: String,
        @Field("denomination") denomination: String,
        @Field("discount") discount: String,
        @Field("payType") pay_type: Int,
        @Field("sign") sign: String,
        @Field("card_id") card_id: String,
        @Field("uid") uid: String = UserHelper.userInfo?.uid ?: ""
    ): Call<BaseResp<PayEntity>>

    /** 平台币余额 */
    @FormUrlEncoded
    @POST("api/refreshPlatCoin")
    fun refreshPlatCoin(
        @Field("sign") sign: String,
        @Field("uid") uid: String = UserHelper.userInfo?.uid ?: ""
    ): Call<BaseResp<Int>>

    /** 上报角色信息，url为MapEntity.REPORT_DATA */
    @FormUrlEncoded
    @POST
    fun submitRoleInfo(@Url url: String, @FieldMap params: Map<String, String>): Call<BaseResp<Any>>

    /** 客服信息 */
    @FormUrlEncoded
    @POST("api/getKFInfo")
    fun getKFInfo(@Field("uid") uid: String = UserHelper.userInfo?.uid ?: ""): Call<BaseResp<KFEntity>>

    /** 当前角色信息 */
    @FormUrlEncoded
    @POST("api/getRoleInfo")
    fun getRoleInfo(
        @Field("uid") uid: String = UserHelper.userInfo?.uid ?: "",
        @Field("app_uid") app_uid: String = UserHelper.smallUserInfo?.app_uid ?: ""
    ): Call<BaseResp<SmallUsernameRoleInfo>>
}
