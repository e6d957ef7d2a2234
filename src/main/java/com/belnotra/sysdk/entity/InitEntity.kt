package com.belnotra.sysdk.entity

data class InitEntity(
    val privacy_agreement: String,//隐私政策地址
    val update: String,//是否升级版本(1=升级0=有更新不需要升级则在弹框中展示福利文字，1=强制升级)
    val udpate_url: String,//升级的安装包地址
    val appid: String,//appId
    val channel: String,
    val isdisplay_buoy: String,//是否显示浮标(1:不显示；2：显示，默认)
    val is_accelerate: Int,//游戏运行时，是否显示加速按钮(1:显示，默认 2：不显示)
    val isdisplay_ad: Int,//是否显示广告位(1:不显示，默认 2：显示)
    val pay_mode: Int,//支付方式
    val ad_pic: String,//广告图片
    val ad_url: String,//广告点击跳转地址

    val username: String,//用户名
    val qq: String,//QQ
    val bind_mobile_enabled: Int,//绑定手机号(1:否，默认 2：是)
    val name_auth_enabled: Int,//实名认证(1：是)
    val platform_money_enabled: Int,//是否开启balance余额支付(0:否，默认 1：是)
    val register_enabled: Int,//是否开启注册功能（0:否，默认 1：是）
    val jump_type: Int,//是否跳转平台应用(0:否，默认 1：是)
    val discount: String,//折扣
    val rebate: Int,//返利

    val visitor_mode: Int,//游客/试玩，1有，0无
    val under_age_model: Int, //未成年人模式，1是
    val verify_time: Int, //人脸验证再次验证状态

    val is_workday: Int, //今天是否工作日
    val closing_time: Int,  //是否是关服时间（1是、0否）
    val is_fast_forward: Int, //加速盒子能否使用 1可以 0否
    val fast_forward_type: Int,  //加速盒子使用模式
    val under_age_game_duration: Float,  //未成年每日可用时长
    val fast_forward_base: Float,    //用户加速盒子基础倍率
    val try_play_duration: Float, //游客可玩时长
    val box_url: String,  //加速盒子跳转
    val duration_limit_note: String,  //防沉迷时长限制弹窗提示
    val recharge_limit_note: String, //充值限制弹窗提示
    val duration_limit_pram: DurationLimit,  //防沉迷时长限制消息
    val recharge_limit_pram: RechargeLimit, //充值限制参数
    val activity_info: ActivityInfo? // 提审活动
) {
    //强制实名认证
    fun isForceRealName(): Boolean {
        return name_auth_enabled == 1
    }

    //实名认证
    fun isRealName(): Boolean {
        return name_auth_enabled == 1
    }

    //是否是h5支付模式
    fun isH5PayMode(): Boolean {
        return pay_mode == 1
    }

    //关服
    fun isCloseService(): Boolean {
        return closing_time == 1
    }

    fun isVisitorMod(): Boolean {
        return visitor_mode == 1
    }

    //是否是未成年模式
    fun isUnderAgeMod(): Boolean {
        return under_age_model == 1
    }

    //是否跳转平台应用
    fun isToMwsy(): Boolean {
        return jump_type == 1
    }

    //是否支持加速盒子加速
    fun isSupportAccelerate(): Boolean {
        return is_fast_forward == 1
    }
}
