/*
 * Runs the checkout dialog. onCreate picks a landscape or portrait layout, then payInit sends an
 * MD5-signed init request; handlePayInit takes the returned PayInitEntity and fills in the payment
 * methods, platform-coin balance and voucher list. The user's choice of pay type and optional
 * voucher updates shared state (mCurrentPayType, mRealPayMoney, mPlatCoinEnoughToPay, the
 * adapter's selectPosition), which doPay reads when it builds the order parameters. loadPayUrl
 * swaps the form for a WebView whose client keeps pay-page URLs inside and sends other URLs to
 * external apps. mPayInitEntity and mVoucherAdapter are assigned only in handlePayInit, so
 * voucher, coin and pay actions depend on it having run first.
 */
package com.belnotra.sysdk.ui.pay

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.belnotra.sysdk.callback.CallbackManager
import com.belnotra.sysdk.common.constant.ScreenType
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.PayInitEntity
import com.belnotra.sysdk.entity.PayParams
import com.belnotra.sysdk.ext.clickListener
import com.belnotra.sysdk.ext.gone
import com.belnotra.sysdk.ext.invisible
import com.belnotra.sysdk.ext.setVisibleOrGone
import com.belnotra.sysdk.ext.visible
import com.belnotra.sysdk.http.Network
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.manager.ActivityManager
import com.belnotra.sysdk.utils.AppUtils
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ScreenUtils
import com.belnotra.sysdk.utils.ToastUtils

/**
 * 支付界面
 */
class PayDialogActivity : Activity() {

    /**
     * Reads the PayParams that start put into the intent. The cast is non-null, so a missing extra
     * throws on first access.
     */
    val mPayParams by lazy { intent?.getSerializableExtra(KEY_PAY_PARAMS) as PayParams }
    /**
     * Each view below is looked up by resource name through findView on first use, so none may be
     * touched before setContentView in onCreate.
     */
    private val mIvWechatChecked by lazy { findView<ImageView>("mw_iv_wechat_checked") }
    private val mIvWechatQrChecked by lazy { findView<ImageView>("mw_iv_wechat_qr_checked") }
    private val mIvAliChecked by lazy { findView<ImageView>("mw_iv_ali_checked") }
    private val mIvAliQrChecked by lazy { findView<ImageView>("mw_iv_ali_qr_checked") }
    private val mIvPlatCoinChecked by lazy { findView<ImageView>("mw_iv_plat_coin_checked") }
    val mTvState by lazy { findView<TextView>("mw_tv_state") }
    private val mTvVoucherNum by lazy { findView<TextView>("mw_tv_voucher_num") }
    val mTvPlatCoinNum by lazy { findView<TextView>("mw_tv_plat_coin_num") }
    private val mTvNeedPayAmount by lazy { findView<TextView>("mw_tv_need_pay_amount") }
    private val mLlPayContent by lazy { findView<LinearLayout>("mw_ll_pay_content") }
    private val mWebView by lazy { findView<WebView>("mw_webView") }
    private val mLlWebContent by lazy { findView<LinearLayout>("mw_fl_webview_content") }
    private val mLlPlatCoin by lazy { findView<LinearLayout>("mw_ll_plat_coin") }
    private val mLlWechat by lazy { findView<LinearLayout>("mw_ll_wechat") }
    private val mLlWechatQr by lazy { findView<LinearLayout>("mw_ll_wechat_qr") }
    private val mLlAli by lazy { findView<LinearLayout>("mw_ll_ali") }
    private val mLlAliQr by lazy { findView<LinearLayout>("mw_ll_ali_qr") }
    private val mListVoucher by lazy { findView<ListView>("mw_listView") }
    private val mLlVoucher by lazy { findView<LinearLayout>("mw_fl_voucher") }
    private val mLlVoucherEmpty by lazy { findView<LinearLayout>("mw_ll_voucher_empty") }
    private val mFlVoucherContent by lazy { findView<LinearLayout>("mw_ll_voucher_content") }
    private val mSelectVoucherTips by lazy { findView<TextView>("mw_tv_select_voucher_tips") }
    private val mTvVoucherMoney by lazy { findView<TextView>("mw_tv_voucher_money") }
    /**
     * Assigned only in handlePayInit. Reading it before a successful init throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mPayInitEntity: PayInitEntity
    var mOrderId: String? = null
    /**
     * Created in handlePayInit. Its selectPosition is the single record of which voucher is
     * chosen, and NO_SELECT_VOUCHER_POSITION means none.
     */
    private lateinit var mVoucherAdapter: VoucherAdapter

    /**
     * 当前选中的支付方式
     */
    var mCurrentPayType = PAY_TYPE_WECHAT

    /**
     * 需要支付的钱数，可能使用代金券抵扣过后的钱数
     */
    var mRealPayMoney = 0.00f

    /**
     * 选中平台币时，平台币是否足够支付
     */
    var mPlatCoinEnoughToPay = false

    /**
     * 是否第一次进入
     */
    private var mIsFirst = true

    /**
     * 使用的代金券ID
     */
    var mCouponId = "0"

    /**
     * 使用的代金券的钱数
     */
    var mCouponMoney = 0

    /**
     * 支付初始化请求是否成功
     */
    var mLoadSuccess = false

    /**
     * The order matters here: the layout must exist before initView resolves views, and initData
     * starts the init request only after the listeners are in place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(
            ResourceUtils.getLayoutId(
                this,
                if (SdkConstants.SCREEN_TYPE == ScreenType.LANDSCAPE) "mw_pay_horizontal" else "mw_pay_portrait"
            )
        )
        initView()
        initListener()
        initData()
        // Registered with ActivityManager here and removed again in onDestroy.
        ActivityManager.addActivity(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityManager.removeActivity(this)
        destroyWebView()
    }

    /**
     * Each resume schedules a result query, including the first one. On later resumes with WeChat
     * app pay selected, the web and voucher panes are hidden and the form comes back.
     */
    override fun onResume() {
        super.onResume()
        if (!mIsFirst) {
            if (mCurrentPayType == PAY_TYPE_WECHAT) {
                showPayContent()
            }
        }
        queryPayResult()
        mIsFirst = false
    }

    /**
     * Sizes the dialog. In landscape it is 300dp high and 1.5 times as wide; at density 2 that
     * gives 600px by 900px. In portrait it is 92% of the screen width, so a 1080px screen gives
     * 993px.
     */
    private fun initView() {
        val llContent = findView<LinearLayout>("ll_content")
        val layoutParams = llContent.layoutParams
        if (SdkConstants.SCREEN_TYPE == ScreenType.LANDSCAPE) {
            //横屏高度设置为300dp,宽度为高度*1.5
            val height = ScreenUtils.dp2px(this, 300f)
            layoutParams.height = height
            layoutParams.width = (height * 1.5f).toInt()
        } else {
            layoutParams.width = (ScreenUtils.getScreenWidth(this) * 0.92f).toInt()
        }
        // Posted so that it runs after layout, when llContent.height is measured. The voucher list
        // then gets that height minus 94dp.
        llContent.post {
            val listView = mListVoucher
            val params = listView.layoutParams
            params.height = llContent.height - ScreenUtils.dp2px(this, 94f)
            listView.layoutParams = params
        }
        mTvVoucherNum.background = getShape()
        mTvNeedPayAmount.text = "¥" + mPayParams.origPrice
        // The form stays invisible and the state text stays visible until handlePayInit swaps
        // them.
        mLlPayContent.invisible()
        mTvState.visible()
        // Items whose isUse() is false ignore taps. Tapping the selected item clears the selection
        // and resets the tip to zero. Tapping another item selects it and shows its money in the
        // tip.
        mListVoucher.setOnItemClickListener { parent, view, position, id ->
            if (!mPayInitEntity.voucher_list[position].isUse()) {
                return@setOnItemClickListener
            }
            val htmlStr = if (mVoucherAdapter.selectPosition == position) {
                mVoucherAdapter.selectPosition = VoucherAdapter.NO_SELECT_VOUCHER_POSITION
                "已选择<font color ='#FA6400'>0</font>张，可抵扣<font color ='#FA6400'>¥0</font>"
            } else {
                val formatStr = "已选择<font color ='#FA6400'>1</font>张，可抵扣<font color ='#FA6400'>¥%s</font>"
                val money = mPayInitEntity.voucher_list[position].money
                mVoucherAdapter.selectPosition = position
                String.format(formatStr, money)
            }
            // Redraws the rows so that the selection mark follows selectPosition.
            mVoucherAdapter.notifyDataSetChanged()
            // From API N, fromHtml needs a mode flag; older versions use the single-argument
            // overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mSelectVoucherTips.text =
                    Html.fromHtml(htmlStr, Html.FROM_HTML_MODE_LEGACY)
            } else {
                mSelectVoucherTips.text = Html.fromHtml(htmlStr)
            }
        }
        // Initial tip, showing zero vouchers selected.
        mSelectVoucherTips.text =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(
                    "已选择<font color ='#FA6400'>0</font>张，可抵扣<font color ='#FA6400'>¥0</font>",
                    Html.FROM_HTML_MODE_LEGACY
                )
            } else {
                Html.fromHtml("已选择<font color ='#FA6400'>0</font>张，可抵扣<font color ='#FA6400'>¥0</font>")
            }
    }

    /**
     * 点击监听事件
     */
    private fun initListener() {
        // Wires every clickable view by resource name; findView throws if a layout lacks one of
        // these ids.
        setClickListener("mw_tv_pay") { doPay() }
        setClickListener("mw_ll_wechat") { selectPayType(PAY_TYPE_WECHAT) }
        setClickListener("mw_ll_wechat_qr") { selectPayType(PAY_TYPE_WECHAT_QR) }
        setClickListener("mw_ll_ali") { selectPayType(PAY_TYPE_ALI) }
        setClickListener("mw_ll_ali_qr") { selectPayType(PAY_TYPE_ALI_QR) }
        setClickListener("mw_ll_plat_coin") { selectPayType(PAY_TYPE_PLAT_COIN) }
        setClickListener("mw_ll_voucher") { showVoucher() }
        setClickListener("mw_iv_voucher_back") { clickVoucherBack() }
        // The close buttons finish the dialog and report a cancel to the pay callback, if one is
        // registered.
        setClickListener("mw_iv_voucher_close") {
            finish()
            CallbackManager.instance.payCallback?.onPayFail("cancel pay")
        }
        setClickListener("mw_iv_pay_back") {
            finish()
            CallbackManager.instance.payCallback?.onPayFail("cancel pay")
        }
        setClickListener("mw_iv_pay_close") {
            finish()
            CallbackManager.instance.payCallback?.onPayFail("cancel pay")
        }
        setClickListener("mw_pay_iv_close") {
            finish()
            CallbackManager.instance.payCallback?.onPayFail("cancel pay")
        }
        setClickListener("mw_pay_iv_back") {
            // This back button returns to the form without cancelling.
            showPayContent()
        }
        setClickListener("mw_tv_use_voucher") {
            useVoucher()
        }
        setClickListener("mw_tv_kf") {
            DialogUtils.showKfDialog(this, true)
        }
        setClickListener("mw_tv_refresh") {
            // Manual refresh, which shows both the loading dialog and the result toast.
            refreshPlatCoinNum(true, true)
        }
        setClickListener("tv_to_smc", SmcClickListener(this))
    }

    private fun initData() {
        findView<TextView>("mw_tv_product_name").text = "商品名称：" + mPayParams.productNAME
        findView<TextView>("mw_tv_amount").text = "¥" + mPayParams.origPrice
        // The amount due starts at the original price; useVoucher and clickVoucherBack change it
        // later.
        mRealPayMoney = mPayParams.origPrice
        payInit()
    }

    /**
     * 支付初始化
     */
    fun payInit() {
        // Signature input is appid, amount, token and uid joined as query pairs, with CLIENT_KEY
        // appended directly after uid and no separator. A null user makes StringBuilder append the
        // text "null".
        val sb = StringBuilder()
        sb.append("appid=")
            .append(SdkConstants.APP_ID)
            .append("&amount=")
            .append(mPayParams.origPrice)
            .append("&token=")
            .append(UserHelper.userInfo?.token)
            .append("&uid=")
            .append(UserHelper.userInfo?.uid)
            .append(SdkConstants.CLIENT_KEY)
        val md5str = MD5Util.getMD5(sb.toString())
        // Only the MD5 digest goes to PayInitRequest, together with this activity.
        Network.request(PayInitRequest(this, md5str))
    }

    /**
     * 支付预处理，执行请求支付前的校验
     */
    private fun payPrepare(): Boolean {
        // The installed-app check applies only to WeChat app pay; the QR types skip it.
        if (mCurrentPayType == PAY_TYPE_WECHAT) {
            //没有安装客户端，点击微信支付
            if (!AppUtils.isWeixinAvilible(this)) {
                ToastUtils.showToast(this, "请安装最新版微信")
                return false
            }
        }
        if (mCurrentPayType == PAY_TYPE_PLAT_COIN) {
            //平台币不足，点击平台币支付
            if (!mPlatCoinEnoughToPay) {
                ToastUtils.showCenterToast(this, "平台币不足，请充值")
                // Shortfall passed to the recharge dialog; for example, 30 due with a balance of
                // 12.5 gives 17.5. When the dialog's callback runs, the coin balance is refreshed.
                val rechargeMoney = mRealPayMoney - mPayInitEntity.platform_money
                DialogUtils.showPlatCoinRechargeDialog(
                    this,
                    rechargeMoney,
                    initData = mPayInitEntity
                ) { refreshPlatCoinNum() }
                // Returning false makes doPay stop before any request is sent.
                return false
            }
        }
        return true
    }

    /**
     * 支付
     */
    private fun doPay() {
        if (!payPrepare()) {
            return
        }
        // Builds the order parameters as plain text and passes them to DoPayRequest whole,
        // unhashed here. The amount is mRealPayMoney, so a voucher already applied by useVoucher
        // is reflected. payType is one of the companion codes.
        val sb = StringBuilder()
        sb.append("deviceType=").append("1")
            .append("&appid=").append(SdkConstants.APP_ID)
            .append("&channel=").append(SdkConstants.getChannelId())
            .append("&uid=").append(UserHelper.userInfo?.uid)
            .append("&app_uid=").append(UserHelper.smallUserInfo?.app_uid)
            .append("&serverID=").append(mPayParams.serverID)
            .append("&serverNAME=").append(mPayParams.serverNAME)
            .append("&roleID=").append(mPayParams.roleID)
            .append("&roleNAME=").append(mPayParams.roleNAME)
            .append("&productID=").append(mPayParams.productID)
            .append("&productNAME=").append(mPayParams.productNAME)
            .append("&payType=").append(mCurrentPayType)
            .append("&payMode=").append("1")
            .append("&amount=").append(mRealPayMoney)
            .append("&extend=").append(mPayParams.extension)
            .append(SdkConstants.CLIENT_KEY)

        // The coupon id and money are copied from the selected voucher after the string is built
        // and are not part of it. With no selection they keep their earlier values.
        if (mVoucherAdapter.selectPosition != VoucherAdapter.NO_SELECT_VOUCHER_POSITION) {
            mCouponId = mPayInitEntity.voucher_list[mVoucherAdapter.selectPosition].id
            mCouponMoney = mPayInitEntity.voucher_list[mVoucherAdapter.selectPosition].money
        }

        Network.request(DoPayRequest(this, sb.toString()))
    }

    /**
     * 选中支付类型
     *
     * @param payType 支付类型
     */
    private fun selectPayType(payType: Int) {
        // Choosing the type that is already current does nothing, so the recharge prompt below is
        // not shown twice.
        if (mCurrentPayType == payType) {
            return
        }
        mCurrentPayType = payType
        // Redraws all five check icons so that only the chosen type shows as selected.
        mIvWechatChecked.setImageResource(
            ResourceUtils.getDrawableId(
                this,
                if (payType == PAY_TYPE_WECHAT) "mw_ic_pay_selected" else "mw_ic_pay_select_nor"
            )
        )
        mIvWechatQrChecked.setImageResource(
            ResourceUtils.getDrawableId(
                this,
                if (payType == PAY_TYPE_WECHAT_QR) "mw_ic_pay_selected" else "mw_ic_pay_select_nor"
            )
        )
        mIvAliChecked.setImageResource(
            ResourceUtils.getDrawableId(
                this,
                if (payType == PAY_TYPE_ALI) "mw_ic_pay_selected" else "mw_ic_pay_select_nor"
            )
        )
        mIvAliQrChecked.setImageResource(
            ResourceUtils.getDrawableId(
                this,
                if (payType == PAY_TYPE_ALI_QR) "mw_ic_pay_selected" else "mw_ic_pay_select_nor"
            )
        )
        mIvPlatCoinChecked.setImageResource(
            ResourceUtils.getDrawableId(
                this,
                if (payType == PAY_TYPE_PLAT_COIN) "mw_ic_pay_selected" else "mw_ic_pay_select_nor"
            )
        )

        // Coin pay stays selected even when the balance is too low; payPrepare blocks the actual
        // payment later.
        if (mCurrentPayType == PAY_TYPE_PLAT_COIN && !mPlatCoinEnoughToPay) {
            //平台币不足
            ToastUtils.showCenterToast(this, "平台币不足，请充值")
            val rechargeMoney = mRealPayMoney - mPayInitEntity.platform_money
            DialogUtils.showPlatCoinRechargeDialog(this, rechargeMoney, initData = mPayInitEntity){
                refreshPlatCoinNum()
            }
        }
    }

    /**
     * 处理支付初始化结果
     *
     * @param payInitEntity 支付初始化实体
     */
    fun handlePayInit(payInitEntity: PayInitEntity) {
        // Coin sufficiency compares the balance with the current amount due; a balance of 20
        // against 18 due gives true.
        mLoadSuccess = true
        mPayInitEntity = payInitEntity
        mPlatCoinEnoughToPay = payInitEntity.platform_money >= mRealPayMoney
        mTvState.gone()
        mLlPayContent.visible()
        //可用代金券
        mTvVoucherNum.text = payInitEntity.voucher_num.toString() + "张可用"
        //平台币数量
        mTvPlatCoinNum.text = "(余额" + payInitEntity.platform_money + "元)"
        //平台币显示
        mLlPlatCoin.visibility = if (payInitEntity.getPlatCoinVisible()) View.VISIBLE else View.GONE
        //微信显示
        mLlWechat.visibility = if (payInitEntity.getWechatVisible()) View.VISIBLE else View.GONE
        //微信二维码显示
        mLlWechatQr.visibility = if (payInitEntity.getWechatQrVisible()) View.VISIBLE else View.GONE
        //支付宝显示
        mLlAli.visibility = if (payInitEntity.getAliVisible()) View.VISIBLE else View.GONE
        //支付宝二维码显示
        mLlAliQr.visibility = if (payInitEntity.getAliQrVisible()) View.VISIBLE else View.GONE

        // Fallback chain for the default WeChat selection. The checks run in order, so the last
        // one that matches wins. For example, with both WeChat options hidden and Alipay visible,
        // QR is picked first and then replaced by Alipay.
        if (!payInitEntity.getWechatVisible()) {
            selectPayType(PAY_TYPE_WECHAT_QR)
        }
        if (!payInitEntity.getWechatVisible() && !payInitEntity.getWechatQrVisible()) {
            selectPayType(PAY_TYPE_ALI)
        }
        if (!payInitEntity.getWechatVisible() && !payInitEntity.getWechatQrVisible() && !payInitEntity.getAliVisible()) {
            selectPayType(PAY_TYPE_ALI_QR)
        }
        //代金券
        mVoucherAdapter = VoucherAdapter(this, payInitEntity.voucher_list)
        mListVoucher.adapter = mVoucherAdapter
        //平台币福利
        val tvToSmc = findView<TextView>("tv_to_smc")
        // The welfare link shows only when is_card is false and card is non-empty. Its text comes
        // from the first card whenever the list is non-empty, even if the link is hidden.
        tvToSmc.setVisibleOrGone(!payInitEntity.is_card && payInitEntity.card.isNotEmpty())
        if (payInitEntity.card.isNotEmpty()) {
            tvToSmc.text = "每天领" + payInitEntity.card[0].day_send_currency + "平台币"
        }
    }

    /**
     * 释放WebView
     */
    private fun destroyWebView() {
        // Detaches the WebView from its parent before the teardown, then blanks the page and
        // disables JavaScript before destroy.
        val parent = mWebView.parent
        if (parent != null) {
            (parent as ViewGroup).removeView(mWebView)
        }
        mWebView.clearCache(true)
        mWebView.clearFormData()
        mWebView.clearMatches()
        mWebView.clearSslPreferences()
        mWebView.clearDisappearingChildren()
        mWebView.loadUrl("about:blank")
        mWebView.stopLoading()
        mWebView.settings.javaScriptEnabled = false
        mWebView.removeAllViewsInLayout()
        mWebView.removeAllViews()
        mWebView.clearHistory()
        mWebView.clearView()
        mWebView.freeMemory()
        mWebView.destroy()
    }

    /**
     * 延迟查询订单支付结果
     */
    private fun queryPayResult() {
        // The no-argument Handler binds to the calling thread's looper, which is the main thread
        // when called from onResume. QueryPayResult runs one second later.
        Handler().postDelayed(QueryPayResult(this), 1000L)
    }

    /**
     * 刷新平台币数量
     *
     * @param showLoadingDialog 是否显示加载对话框
     */
    fun refreshPlatCoinNum(showLoadingDialog: Boolean = false, showToast: Boolean = false) {
        // Signature input is appid, channel and uid with CLIENT_KEY appended. The recharge dialog
        // callbacks use the defaults, so no dialog or toast is shown.
        val sb = StringBuilder()
        sb.append("appid=").append(SdkConstants.APP_ID)
            .append("&channel=").append(SdkConstants.getChannelId())
            .append("&uid=").append(UserHelper.userInfo?.uid)
            .append(SdkConstants.CLIENT_KEY)
        val md5Str = MD5Util.getMD5(sb.toString())
        Network.request(RefreshPlatCoinRequest(this, showLoadingDialog, md5Str, showToast))
    }

    /**
     * 创建代金券数量的圆角背景
     */
    private fun getShape(): GradientDrawable {
        // Orange fill with 2dp corners, used behind the voucher count.
        val gradientDrawable = GradientDrawable()
        gradientDrawable.setColor(Color.parseColor("#FA6400"))
        gradientDrawable.cornerRadius = ScreenUtils.dp2px(this, 2f).toFloat()
        return gradientDrawable
    }

    /**
     * 显示代金券
     */
    private fun showVoucher() {
        // Shows either the list or the empty state, depending on voucher_list. The form is made
        // invisible rather than gone, so it keeps its space.
        mLlVoucher.visible()
        if (mPayInitEntity.voucher_list.isNotEmpty()) {
            mFlVoucherContent.visible()
            mLlVoucherEmpty.gone()
        } else {
            mFlVoucherContent.gone()
            mLlVoucherEmpty.visible()
        }
        mLlPayContent.invisible()
    }

    /**
     * 隐藏代金券
     */
    private fun clickVoucherBack() {
        // Leaving with no voucher selected undoes any applied voucher. It restores the original
        // price, resets the coupon fields to "0" and 0, and recomputes coin sufficiency. If coin
        // pay was current, it falls back to WeChat. With a voucher still selected, the amounts
        // stay as useVoucher last left them.
        showPayContent()
        //未选中代金券
        if (mVoucherAdapter.selectPosition == VoucherAdapter.NO_SELECT_VOUCHER_POSITION) {
            mTvVoucherMoney.gone()
            mTvVoucherNum.visible()
            mCouponId = "0"
            mCouponMoney = 0
            mTvNeedPayAmount.text = "¥" + mPayParams.origPrice
            mRealPayMoney = mPayParams.origPrice
            mPlatCoinEnoughToPay = mPayInitEntity.platform_money >= mRealPayMoney
            mIvPlatCoinChecked.setImageResource(
                ResourceUtils.getDrawableId(
                    this,
                    "mw_ic_pay_select_nor"
                )
            )
            if (mCurrentPayType == PAY_TYPE_PLAT_COIN) {
                selectPayType(PAY_TYPE_WECHAT)
            }
        }
    }

    /**
     * 显示支付界面
     */
    private fun showPayContent() {
        // Hides the voucher and web panes so that only the form remains.
        mLlVoucher.gone()
        mLlPayContent.visible()
        mLlWebContent.gone()
    }

    /**
     * 使用优惠券
     */
    private fun useVoucher() {
        // A voucher must be selected first; otherwise only a toast is shown.
        if (mVoucherAdapter.selectPosition == VoucherAdapter.NO_SELECT_VOUCHER_POSITION) {
            ToastUtils.showToast(this, "请选择要使用的代金券")
            return
        }
        showPayContent()
        val totalPayMoney = mPayParams.origPrice
        val voucherMoney = mPayInitEntity.voucher_list[mVoucherAdapter.selectPosition].money
        // The discount is capped at the price. A price of 30 with a 10 voucher gives 20.0, shown
        // as "¥20.0"; with a 50 voucher it gives 0, shown as "¥0".
        if (voucherMoney >= totalPayMoney) {
            mRealPayMoney = 0f
            mTvNeedPayAmount.text = "¥0"
        } else {
            mRealPayMoney = totalPayMoney - voucherMoney.toFloat()
            mTvNeedPayAmount.text = "¥$mRealPayMoney"
        }
        mTvVoucherNum.gone()
        mTvVoucherMoney.visible()
        mTvVoucherMoney.text = "¥$voucherMoney"

        //使用代金券后，重新判断使用平台币是否可支付
        if (mRealPayMoney != 0f) {
            if (mPayInitEntity.platform_money >= mRealPayMoney) {
                mPlatCoinEnoughToPay = true
            }
        }
    }

    /**
     * 提交支付错误信息
     *
     * @param msg 错误内容
     */
    fun submitPayError(msg: String) {
        // Signature input is uid (empty when there is no user), then appid and CLIENT_KEY. The
        // message itself is sent unsigned next to the digest.
        val sb = StringBuilder()
        sb.append("uid=").append(UserHelper.userInfo?.uid ?: "")
            .append("&appid=")
            .append(SdkConstants.APP_ID).append(SdkConstants.CLIENT_KEY)
        val md5Str = MD5Util.getMD5(sb.toString())
        Network.request {
            // Both the error toast and the loading dialog are turned off for this report.
            showErrorToast = false
            showDialog = false
            request(this@PayDialogActivity, RetrofitClient.api.submitPayErrorMsg(msg, md5Str))
        }
    }

    /**
     * The default back handling finishes the activity, then the cancel is reported the same way as
     * the close buttons.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        CallbackManager.instance.payCallback?.onPayFail("cancel pay")
    }

    /**
     * Client installed on the payment WebView by initWebView.
     */
    inner class CustomerWebClient : WebViewClient() {

        /**
         * Any SSL error cancels the load instead of proceeding.
         */
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler?, error: SslError?) {
            handler?.cancel()
        }

        /**
         * Used from API 24. URLs that isPayPage accepts, unless they end in ".apk", load in this
         * WebView. Every other URL goes to an ACTION_VIEW intent. Both branches return true, so
         * the WebView never loads a URL on its own.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val url = request.url.toString()
            // judge whether the URL is HTTP or HTTPS on the pay page's host
            return if (SdkRepositoryInterface.getInstance().isPayPage(url) && !url.endsWith(".apk")) {
                view.loadUrl(url)
                // return true means that the current WebView to handle the URL, if the return is false,
                // then call the default system browser or the third-party browser to open
                true
            } else {
                try {
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        request.url
                    )
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtils.showToast(this@PayDialogActivity, "请先安装对应的应用")
                }
                true
            }
        }

        /**
         * Deprecated string overload, used before API 24, with the same rules as the request-based
         * one.
         */
        override fun shouldOverrideUrlLoading(view: WebView, urlNewString: String): Boolean {
            // judge whether the URL is HTTP or HTTPS on the pay page's host
            return if (SdkRepositoryInterface.getInstance().isPayPage(urlNewString) && !urlNewString.endsWith(".apk")) {
                view.loadUrl(urlNewString)
                // return true means that the current WebView to handle the URL, if the return is false,
                // then call the default system browser or the third-party browser to open
                true
            } else {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlNewString))
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtils.showToast(this@PayDialogActivity, "请先安装对应的应用")
                }
                true
            }
        }
    }

    /**
     * 加载支付回调URL，此处判断是否需要加载title
     *
     * @param url 支付回调URL
     */
    fun loadPayUrl(url: String) {
        // The title bar is shown only for Alipay app pay.
        if (mCurrentPayType == PAY_TYPE_ALI) {
            findView<View>("mw_rl_webview_title").visible()
        } else {
            findView<View>("mw_rl_webview_title").gone()
        }
        mLlPayContent.invisible()
        mLlWebContent.visible()
        // Settings and the client are reapplied on every call, including a fresh "Android"
        // JavaScript interface.
        initWebView()
        // The URL's host is stored on the same SdkRepositoryInterface singleton whose isPayPage
        // the client consults, before the page starts loading.
        SdkRepositoryInterface.getInstance().payHost = Uri.parse(url).host
        mWebView.loadUrl(url)
    }

    /**
     * 初始化WebView
     */
    private fun initWebView() {
        mWebView.clearCache(true) //清空网页访问留下的缓存
        mWebView.clearHistory() //清空网页访问留下的内部记录
        //支持 Javascript
        val webSetting = mWebView.settings
        webSetting.javaScriptEnabled = true
        webSetting.javaScriptCanOpenWindowsAutomatically = true
        // Caching is turned off for this WebView: LOAD_NO_CACHE here, and the app cache is finally
        // disabled below because the later setAppCacheEnabled(false) overrides the earlier true.
        webSetting.cacheMode = WebSettings.LOAD_NO_CACHE
        webSetting.builtInZoomControls = false
        webSetting.displayZoomControls = false
        webSetting.loadWithOverviewMode = true
        webSetting.useWideViewPort = true
        webSetting.allowFileAccess = true // 设置可以访问文件
        mWebView.isDrawingCacheEnabled = false
        //开启 DOM storage 功能
        webSetting.domStorageEnabled = true
        webSetting.databaseEnabled = true

        //开启 Application Caches 功能
        webSetting.setAppCacheEnabled(true)
        //保留密码
        webSetting.savePassword = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSetting.setSafeBrowsingEnabled(false)
        }
        webSetting.textZoom = 100
        webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSetting.allowFileAccessFromFileURLs = false
            webSetting.allowUniversalAccessFromFileURLs = false
        }
        webSetting.allowContentAccess = true // 是否可访问Content Provider的资源，默认值 true
        webSetting.setAppCacheEnabled(false) //设置不支持缓存

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop, HTTP subresources are never loaded into an HTTPS page.
            webSetting.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        val repositoryInterface = SdkRepositoryInterface.getInstance()
        // Exposes the repository singleton to page scripts as window.Android.
        mWebView.addJavascriptInterface(repositoryInterface, "Android")
        //添加客户端支持
        mWebView.webViewClient = CustomerWebClient()
    }

    /**
     * Resolves the id by name at runtime. The !! throws if the current layout has no such view, so
     * both layouts must contain every id used here.
     */
    private fun <T : View> findView(viewIdName: String): T {
        return findViewById<T>(ResourceUtils.getViewId(this, viewIdName))!!
    }

    /**
     * Adapts a plain lambda to the project's clickListener extension.
     */
    private fun setClickListener(viewIdName: String, listener: (view: View) -> Unit) {
        findView<View>(viewIdName).clickListener { listener(it) }
    }

    /**
     * The pay type codes below are sent as payType in doPay and compared against mCurrentPayType.
     */
    companion object {
        /**
         * Intent 携带 PayParams
         */
        const val KEY_PAY_PARAMS = "key_pay_params"
        /**
         * 微信扫码支付
         */
        const val PAY_TYPE_WECHAT_QR = 3
        /**
         * 微信支付
         */
        const val PAY_TYPE_WECHAT = 4
        /**
         * 支付宝扫码支付
         */
        const val PAY_TYPE_ALI_QR = 1
        /**
         * 支付宝支付
         */
        const val PAY_TYPE_ALI = 2
        /**
         * 平台币支付
         */
        const val PAY_TYPE_PLAT_COIN = 10

        /**
         * Packs the PayParams under KEY_PAY_PARAMS, the key mPayParams reads back.
         */
        fun start(context: Context, payParams: PayParams) {
            val intent = Intent(context, PayDialogActivity::class.java)
            intent.putExtra(KEY_PAY_PARAMS, payParams)
            context.startActivity(intent)
        }

    }
}
