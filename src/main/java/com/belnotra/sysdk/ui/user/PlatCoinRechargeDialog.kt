/*
 * Shows a platform-coin recharge dialog. It loads denomination options and the card offers passed
 * in as arguments, and lets the user pick or type an amount and a payment type. It then places a
 * signed order and shows the returned payment page in an embedded WebView. initData requests the
 * denominations and fills the six amount views that initView adds to mAmountViewList, while
 * handleSMCData builds the card list from the serialized PayInitEntity argument. mDenomination,
 * mDiscount, mSelectCardEntity and mNeedPayAmount are written by amount clicks, the text watcher
 * and the card handlers, and pay() reads them to sign and send the order.
 */
package com.belnotra.sysdk.ui.user

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.DenominationEntity
import com.belnotra.sysdk.entity.PayInitEntity
import com.belnotra.sysdk.entity.SMCEntity
import com.belnotra.sysdk.ext.addTextChangedListenerDsl
import com.belnotra.sysdk.ext.gone
import com.belnotra.sysdk.ext.invisible
import com.belnotra.sysdk.ext.setVisibleOrGone
import com.belnotra.sysdk.ext.visible
import com.belnotra.sysdk.http.Network
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.adapter.SmcAdapter
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.ui.pay.PlatcoinPayInterface
import com.belnotra.sysdk.utils.AppUtils
import com.belnotra.sysdk.utils.LogUtils
import com.belnotra.sysdk.utils.Logger
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ScreenUtils
import com.belnotra.sysdk.widget.PlatCoinAmountSelectView

/**
 * Two panels inside the pay content, the coin panel and the card panel, swap visibility, and the
 * back button closes the card panel before it dismisses the dialog.
 */
class PlatCoinRechargeDialog : BaseDialog() {
    companion object {
        const val PAY_TYPE_ALI_QR = 1
        const val PAY_TYPE_WECHAT = 4
        const val PAY_TYPE_WECHAT_QR = 3
        const val PAY_TYPE_PLAT_COIN = 10
        const val PAY_TYPE_ALI = 2
        const val KEY_PAY_PARAMS = "key_pay_params"

        /**
         * hint_amount prefills the input in initListener, goodsPrice and key_pay_entity feed
         * handleSMCData, and toSmcPage makes handleDenomination open the card panel once the
         * denominations arrive.
         */
        fun newInstance(
            amount: Float,
            toSmcPage: Boolean,
            goodsPrice: Float = 0f,
            payInitEntity: PayInitEntity?
        ): PlatCoinRechargeDialog {
            val dialog = PlatCoinRechargeDialog()
            val args = Bundle()
            args.putFloat("hint_amount", amount)
            args.putFloat("goodsPrice", goodsPrice)   // 商品的价格
            args.putBoolean("toSmcPage", toSmcPage)   // 直接跳转到省钱卡页面
            args.putSerializable("key_pay_entity", payInitEntity)
            dialog.arguments = args
            return dialog
        }
    }

    /**
     * Six fixed amount views, which map to indices 0 to 5 of mDenominationList both in
     * mAmountViewList and in the click handlers.
     */
    private val mAmount0 by lazy { findView<PlatCoinAmountSelectView>("mw_as_0") }
    private val mAmount1 by lazy { findView<PlatCoinAmountSelectView>("mw_as_1") }
    private val mAmount2 by lazy { findView<PlatCoinAmountSelectView>("mw_as_2") }
    private val mAmount3 by lazy { findView<PlatCoinAmountSelectView>("mw_as_3") }
    private val mAmount4 by lazy { findView<PlatCoinAmountSelectView>("mw_as_4") }
    private val mAmount5 by lazy { findView<PlatCoinAmountSelectView>("mw_as_5") }

    /**
     * Check marks for the four selectable pay types; selectPayType gives exactly one of them the
     * selected drawable.
     */
    private val mIvWechatChecked by lazy { findView<ImageView>("mw_iv_wechat_checked") }
    private val mIvWechatQrChecked by lazy { findView<ImageView>("mw_iv_wechat_qr_checked") }
    private val mIvAliChecked by lazy { findView<ImageView>("mw_iv_ali_checked") }
    private val mIvAliQrChecked by lazy { findView<ImageView>("mw_iv_ali_qr_checked") }

    private val mWebView by lazy { findView<WebView>("mw_webView") }

    private val mLlWebContent by lazy { findView<LinearLayout>("mw_fl_webview_content") }
    private val mLlPayContent by lazy { findView<LinearLayout>("mw_ll_pay_content") }
    val mLlPayCoinContent by lazy { findView<LinearLayout>("mw_ll_plat_coin_content") }
    val mLlSmcContent by lazy { findView<LinearLayout>("mw_ll_smc_content") }
    val mTvState by lazy { findView<TextView>("mw_tv_state") }
    val mTvPlatCoinNeedPayAmount by lazy { findView<TextView>("mw_tv_need_pay_amount") }
    val mwTvPaySmcTips by lazy { findView<TextView>("mw_tv_pay_smc_tips") }
    val mTvTitle by lazy { findView<TextView>("mw_tv_title") }
    val mTvSaveMoney by lazy { findView<TextView>("tv_save_money") }
    val mTvToSmc by lazy { findView<TextView>("tv_to_smc") }
    val mEtAmount by lazy { findView<EditText>("mw_et_amount") }

    private val mLvSmc by lazy { findView<ListView>("mw_ll_smc_list") }

    /**
     * Starts as PAY_TYPE_WECHAT, and selectPayType returns early for the current type, so choosing
     * this type first changes no icons.
     */
    private var mCurrentPayType = PAY_TYPE_WECHAT
    /**
     * Chosen or typed coin amount, written by amount clicks, by focus gain and by every text
     * change, and signed and sent in pay().
     */
    var mDenomination = 0f
    /**
     * Discount of the chosen denomination, used in setSelectAmount as a tenths factor and sent in
     * pay().
     */
    var mDiscount = 0f
    private var mOrderId: String? = null
    /**
     * Money to charge: the amount after discount plus the card price, as computed in
     * setSelectAmount, and sent as amount in pay().
     */
    var mNeedPayAmount = 0f
    /**
     * Assigned only when getDenominationList succeeds; the amount click handlers index into it.
     */
    lateinit var mDenominationList: List<DenominationEntity>

    private val mAmountViewList: ArrayList<PlatCoinAmountSelectView> by lazy { ArrayList<PlatCoinAmountSelectView>() }

    private var mDismissListener: (() -> Unit)? = null
    /**
     * Lets onResume skip the panel reset on the first resume, so only later resumes reset the
     * panels.
     */
    private var mIsFirst = true

    private val mRLWebViewTitle by lazy { findView<RelativeLayout>("mw_rl_webview_title") }
    val mTvSmcPayAmount by lazy { findView<TextView>("mw_tv_smc_pay_amount") }
    val mTvSmcPayValue by lazy { findView<TextView>("mw_tv_smc_pay_value") }
    private val mTvSmcConfirm by lazy { findView<TextView>("mw_tv_smc_select_confirm") }
    val mTvSmcSelectType by lazy { findView<TextView>("mw_tv_ls") }
    /**
     * Card chosen in the card panel; when it is set, its price is added to the charge, its id is
     * sent as card_id, and pay() accepts a zero denomination.
     */
    var mSelectCardEntity: SMCEntity? = null

    /**
     * SCREEN_TYPE 1 picks the landscape layout, and any other value picks the portrait one.
     */
    override fun getLayoutName(): String {
        return if (SdkConstants.SCREEN_TYPE == 1) {
            "mw_dialog_plat_coin_recharge_landscape"
        } else {
            "mw_dialog_plat_coin_recharge_portrait"
        }
    }

    /**
     * In landscape the width is 1.5 times the 300dp height, so 450dp; in portrait it is 92% of the
     * screen width.
     */
    override fun getDialogWidth(): Int {
        return if (SdkConstants.SCREEN_TYPE == 1) {
            (ScreenUtils.dp2px(mActivity, 300f) * 1.5f).toInt()
        } else {
            (ScreenUtils.getScreenWidth(mActivity) * 0.92f).toInt()
        }
    }

    /**
     * Landscape uses a fixed 300dp height; portrait wraps its content.
     */
    override fun getDialogHeight(): Int {
        return if (SdkConstants.SCREEN_TYPE == 1) {
            ScreenUtils.dp2px(mActivity, 300f)
        } else {
            ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    /**
     * The two run independently: denominations arrive asynchronously, while the card data is read
     * from the arguments at once.
     */
    override fun initData() {
        getDenominationList()
        handleSMCData()
    }

    fun getDenominationList() {
        // The sign is the MD5 of the query string with CLIENT_KEY appended directly, and a missing
        // user gives an empty uid.
        val sign = MD5Util.getMD5("appid=${SdkConstants.APP_ID}&uid=${UserHelper.userInfo?.uid ?: ""}${SdkConstants.CLIENT_KEY}")
        RetrofitClient.api.getDenominationList(sign = sign)
            .request(errorBlock = DenominationListFailedHandler(this), isShowDialog = false) {
                // 从网络获取成功
                handleDenomination(it)
            }
    }

    /**
     * Success path: replaces the loading state text with the pay content.
     */
    private fun handleDenomination(list: List<DenominationEntity>) {
        mDenominationList = list
        mTvState.gone()
        mLlPayContent.visible()
        // Each entry fills the view at the same index, so the list must hold at most six entries;
        // views past the list size are left as they are.
        list.forEachIndexed { index, denominationEntity ->
            mAmountViewList[index].run {
                // The amount is shown truncated to whole coins, so 99.5 shows as 99.
                setAmount(denominationEntity.amount.toInt().toString())
                setDiscount(denominationEntity.discount)
            }
        }

        // 直接跳转到省钱卡页面
        if (arguments!!.getBoolean("toSmcPage")) {
            mLlPayCoinContent.invisible()
            mLlSmcContent.visible()
            mTvTitle.text = "省钱卡"
        }
    }

    /**
     * Returns without any card setup when no PayInitEntity was passed.
     */
    private fun handleSMCData() {
        val payParams = arguments?.getSerializable("key_pay_entity") as? PayInitEntity
        if (payParams == null) return
        val goodsPrice = arguments?.getFloat("goodsPrice") ?: 0f
        // When the balance can't cover the goods, the shortfall is prefilled: a price of 68 with a
        // balance of 20 gives 48.
        if (payParams.platform_money < goodsPrice) {
            mDenomination = goodsPrice - payParams.platform_money
            mNeedPayAmount = mDenomination
            // Setting the text fires the text watcher, which assigns mDenomination again from the
            // parsed text.
            mEtAmount.setText(mNeedPayAmount.toInt().toString())
        }
        // 判断是否购买了省钱卡
        if (!payParams.is_card && payParams.card.isNotEmpty()) {
            // 没有购买省钱卡
            findView<View>("mw_div").visible()
            // The entry to the card panel shows only when the user holds no card and offers exist,
            // and its label uses the first card's daily coins.
            val llToSmc = findView<LinearLayout>("mw_ll_to_smc")
            llToSmc.visible()
            mTvToSmc.text = "每天领${payParams.card[0].day_send_currency}平台币"
            llToSmc.setOnClickListener {
                mLlPayCoinContent.invisible()
                mLlSmcContent.visible()
                mTvTitle.text = "省钱卡"
            }
        }
        findView<TextView>("mw_tv_plat_coin_num").text = payParams.platform_money.toString()
        // Item clicks and the confirm button delegate to listener objects that receive the same
        // adapter and entity plus this dialog.
        val adapter = SmcAdapter(mActivity, payParams.card)
        mLvSmc.adapter = adapter
        // A new listener is built for each click, so it keeps no state from one click to the next.
        mLvSmc.setOnItemClickListener { parent, view, position, id ->
            SmcItemClickListener(adapter, payParams, this).onItemClick(parent, view, position, id)
        }

        mTvSmcConfirm.setOnClickListener {
            SmcConfirmClickListener(adapter, payParams, this).onClick(it)
        }

        // Each week-type card writes these labels, so when there are several, the last one wins.
        payParams.card.forEach {
            if (it.isWeekType()) {
                mTvSmcSelectType.text = "周卡："
                mTvSmcPayAmount.text = "¥${it.first_send_currency}元"
                mTvSmcPayValue.text = "省钱卡费用￥${it.price}同订单支付"
            }
        }
    }

    /**
     * The order of these adds sets the index mapping that handleDenomination relies on.
     */
    override fun initView() {
        mAmountViewList.add(mAmount0)
        mAmountViewList.add(mAmount1)
        mAmountViewList.add(mAmount2)
        mAmountViewList.add(mAmount3)
        mAmountViewList.add(mAmount4)
        mAmountViewList.add(mAmount5)

        // The pay content stays hidden and the state text stays shown until handleDenomination
        // runs.
        mLlPayContent.invisible()
        mLlWebContent.gone()
        mTvState.visible()

        dialog?.window?.setBackgroundDrawable(null)
    }

    override fun initListener() {
        setClickListener("mw_iv_back") {
            // Back first closes the card panel and restores the coin panel and its title; it
            // dismisses only from the coin panel.
            if (mLlSmcContent.visibility == View.VISIBLE) {
                mLlSmcContent.invisible()
                mLlPayCoinContent.visible()
                mTvTitle.text = "充值平台币"
            } else {
                dismissAllowingStateLoss()
            }
        }
        setClickListener("mw_ll_wechat") { selectPayType(PAY_TYPE_WECHAT) }
        setClickListener("mw_ll_wechat_qr") { selectPayType(PAY_TYPE_WECHAT_QR) }
        setClickListener("mw_ll_ali") { selectPayType(PAY_TYPE_ALI) }
        setClickListener("mw_ll_ali_qr") { selectPayType(PAY_TYPE_ALI_QR) }
        // setSelectAmount clears every selection and then this marks the clicked view; when it
        // returns early for the same amount, the view is simply marked again.
        setClickListener("mw_as_0") {
            setSelectAmount(mDenominationList[0])
            mAmount0.setSelect(true)
        }
        setClickListener("mw_as_1") {
            setSelectAmount(mDenominationList[1])
            mAmount1.setSelect(true)
        }
        setClickListener("mw_as_2") {
            setSelectAmount(mDenominationList[2])
            mAmount2.setSelect(true)
        }
        setClickListener("mw_as_3") {
            setSelectAmount(mDenominationList[3])
            mAmount3.setSelect(true)
        }
        setClickListener("mw_as_4") {
            setSelectAmount(mDenominationList[4])
            mAmount4.setSelect(true)
        }
        setClickListener("mw_as_5") {
            setSelectAmount(mDenominationList[5])
            mAmount5.setSelect(true)
        }
        setClickListener("mw_tv_pay") { pay() }
        setClickListener("mw_pay_iv_back") {
            dismissAllowingStateLoss()
        }

        // 通知需要支付的金额
        val hintValue = arguments?.getFloat("hint_amount") ?: 0f
        // A positive hint prefills and focuses the input and clears preset selections; the amount
        // to pay equals the hint, with no discount applied.
        if (hintValue > 0f) {
            resetAllSelectAmountView()
            LogUtils.i("resetAllSelectAmountView->${hintValue.toInt()}")
            mDenomination = hintValue
            mNeedPayAmount = hintValue
            mEtAmount.setText(mDenomination.toInt().toString())
            mTvPlatCoinNeedPayAmount.text = "¥${mNeedPayAmount.toInt()}元"
            mEtAmount.requestFocus()
            mEtAmount.setSelection(mEtAmount.length())
        }

        mEtAmount.setOnClickListener { mEtAmount.setCursorVisible(true) }
        // Gaining focus switches to typed input: the preset views are unselected and the amount is
        // read again from the field, as 0 when it is empty or can't be parsed.
        mEtAmount.setOnFocusChangeListener { v, hasFocus ->
            LogUtils.i("addTextChangedListenerDsl:" + hasFocus)
            mEtAmount.setCursorVisible(hasFocus)

            if (hasFocus) {
                resetAllSelectAmountView()
                mDenomination = mEtAmount.text.toString().trim().toFloatOrNull() ?: 0f
            }
        }
        // Every edit updates mDenomination, and AmountTextWatchSetup adds more handlers on the
        // same DSL receiver.
        mEtAmount.addTextChangedListenerDsl {
            onTextChanged { s, start, before, count ->
                mDenomination = s.toString().trim().toFloatOrNull() ?: 0f
            }
            AmountTextWatchSetup(this@PlatCoinRechargeDialog).invoke(this)
        }
    }

    /**
     * 选择充值金额，重置所有的平台币金额视图
     */
    fun resetAllSelectAmountView() {
        mAmount0.setSelect(false)
        mAmount1.setSelect(false)
        mAmount2.setSelect(false)
        mAmount3.setSelect(false)
        mAmount4.setSelect(false)
        mAmount5.setSelect(false)
    }

    /**
     * 选择平台币金额
     */
    private fun setSelectAmount(denominationEntity: DenominationEntity) {
        val amount = denominationEntity.amount
        // Skips the click when this amount is already chosen and nothing is typed.
        if (amount == mDenomination && mEtAmount.text.isEmpty()) {
            return
        }
        resetAllSelectAmountView()
        // Clearing the text fires the watcher, which sets mDenomination to 0; the amount is
        // assigned again below, so this order matters.
        mEtAmount.setText("")
        mEtAmount.setCursorVisible(false)

        // 选择了充值金额
        mDiscount = denominationEntity.discount
        mDenomination = amount
        val smcPrice = mSelectCardEntity?.price?.toFloat() ?: 0f
        // The discount is in tenths: an amount of 100 at discount 8 pays 80, or 110 with a card
        // priced 30. A discount of 0 means full price.
        mNeedPayAmount = smcPrice + (if (mDiscount > 0)
        // 加上打折
            mDenomination * (mDiscount / 10) // 转换成可以支付
        else {
            mDenomination
        })
        // Without a card and at 1 or more, the amount shows as a whole number (80.0 shows as
        // ¥80元); otherwise it shows the raw float, such as ¥110.0元.
        mTvPlatCoinNeedPayAmount.text =
            if (mNeedPayAmount >= 1 && mSelectCardEntity == null) "¥${mNeedPayAmount.toInt()}元" else "¥${mNeedPayAmount}元"

        // The card fee note is shown only when a card is chosen.
        if (mSelectCardEntity != null) {
            mwTvPaySmcTips.visible()
            mwTvPaySmcTips.text = "省钱卡费用￥${mSelectCardEntity?.price}同订单支付"
        }
    }

    /**
     * Clicking the current type again returns without redrawing the icons.
     */
    private fun selectPayType(payType: Int) {
        if (mCurrentPayType == payType) {
            return
        }
        mCurrentPayType = payType
        mIvWechatChecked.setImageResource(ResourceUtils.getDrawableId(mActivity, if (payType == PAY_TYPE_WECHAT) "mw_ic_pay_selected" else "mw_ic_pay_select_nor"))
        mIvWechatQrChecked.setImageResource(ResourceUtils.getDrawableId(mActivity, if (payType == PAY_TYPE_WECHAT_QR) "mw_ic_pay_selected" else "mw_ic_pay_select_nor"))
        mIvAliChecked.setImageResource(ResourceUtils.getDrawableId(mActivity, if (payType == PAY_TYPE_ALI) "mw_ic_pay_selected" else "mw_ic_pay_select_nor"))
        mIvAliQrChecked.setImageResource(ResourceUtils.getDrawableId(mActivity, if (payType == PAY_TYPE_ALI_QR) "mw_ic_pay_selected" else "mw_ic_pay_select_nor"))
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        mDismissListener?.invoke()
    }

    /**
     * Checks run in order: first the app check for PAY_TYPE_WECHAT, then a positive amount unless
     * a card is chosen.
     */
    private fun pay() {
        if (mCurrentPayType == PAY_TYPE_WECHAT && !AppUtils.isWeixinAvilible(mActivity)) {
            showToast("请安装最新版微信")
            return
        }
        if (mDenomination <= 0 && mSelectCardEntity == null) {
            showToast("请选择或者输入要充值的面额")
            return
        }

        val payTypeStr = mCurrentPayType
        // The signed string joins the order fields in this fixed order with CLIENT_KEY appended,
        // and floats use Kotlin's toString, such as 48.0, matching the values sent below.
        val sign = MD5Util.getMD5("appid=${SdkConstants.APP_ID}&channel=${SdkConstants.getChannelId()}&uid=${UserHelper.userInfo?.uid}&denomination=$mDenomination&amount=$mNeedPayAmount&discount=$mDiscount&payType=$payTypeStr${SdkConstants.CLIENT_KEY}")
        RetrofitClient.api.platCoinPay(
            amount = mNeedPayAmount.toString(),
            denomination = mDenomination.toString(),
            discount = mDiscount.toString(),
            pay_type = mCurrentPayType,
            sign = sign,
            card_id = mSelectCardEntity?.id ?: "0"
        ).request(errorBlock = {
            PlatCoinPayFailedHandler(this).invoke(it)
        }, isShowErrorToast = false) {
            // The order id is stored on the dialog, and the payment page URL then replaces the
            // form.
            mOrderId = it.orderID
            loadPayUrl(it.url)
        }
    }

    /**
     * The WebView title bar shows only for PAY_TYPE_ALI.
     */
    private fun loadPayUrl(url: String) {
        mRLWebViewTitle.setVisibleOrGone(mCurrentPayType == PAY_TYPE_ALI)
        mLlPayContent.invisible()
        mLlWebContent.visible()
        initWebView()
        // The order URL's host is stored on the shared PlatcoinPayInterface before loading, and
        // CustomerWebClient asks that same instance isPayPage for each navigation.
        PlatcoinPayInterface.getInstance().payHost = Uri.parse(url).host
        mWebView.loadUrl(url)
    }

    /**
     * Runs for every order, clearing the cache and history before the new page loads.
     */
    private fun initWebView() {
        mWebView.clearCache(true)
        mWebView.clearHistory()
        val settings: WebSettings = mWebView.getSettings()
        settings.setJavaScriptEnabled(true)
        settings.setJavaScriptCanOpenWindowsAutomatically(true)
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE)
        settings.setBuiltInZoomControls(false)
        settings.setDisplayZoomControls(false)
        settings.setLoadWithOverviewMode(true)
        settings.setUseWideViewPort(true)
        settings.setAllowFileAccess(true)
        mWebView.isDrawingCacheEnabled = false
        settings.setDomStorageEnabled(true)
        settings.setDatabaseEnabled(true)
        settings.setAppCacheEnabled(true)
        settings.setSavePassword(true)
        // The version checks guard settings calls that don't exist on older platform releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.setSafeBrowsingEnabled(false)
        }
        settings.setTextZoom(100)
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS)
        if (Build.VERSION.SDK_INT >= 16) {
            settings.setAllowFileAccessFromFileURLs(false)
            settings.setAllowUniversalAccessFromFileURLs(false)
        }
        settings.setAllowContentAccess(true)
        settings.setAppCacheEnabled(false)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW)
        }

        mWebView.addJavascriptInterface(
            PlatcoinPayInterface.getInstance(),
            "Android"
        )

        // Registered under the same name as the call above; page scripts call closePlatformPay
        // through it to dismiss the dialog.
        mWebView.addJavascriptInterface(JSInterface(), "Android")

        mWebView.setWebViewClient(CustomerWebClient())
    }

    /**
     * On later resumes with PAY_TYPE_WECHAT, the WebView is hidden and the form is shown again;
     * the balance is refreshed on every resume.
     */
    override fun onResume() {
        super.onResume()
        if (!mIsFirst) {
            if (mCurrentPayType == PAY_TYPE_WECHAT) {
                mLlWebContent.gone()
                mLlPayContent.visible()
            }
        }
        refreshPlatCoinNum()
        mIsFirst = false
    }

    /**
     * 获取玩家平台币数量
     */
    private fun refreshPlatCoinNum() {
        // Same signing scheme as the other requests, covering appid, channel and uid only.
        val sign = MD5Util.getMD5("appid=${SdkConstants.APP_ID}&channel=${SdkConstants.getChannelId()}&uid=${UserHelper.userInfo?.uid}${SdkConstants.CLIENT_KEY}")
        Network.request {
            // PlatCoinNumRequest receives this dialog and the sign and runs inside the
            // Network.request block.
            PlatCoinNumRequest(this@PlatCoinRechargeDialog, sign).invoke(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        destroyWebView()
    }

    /**
     * Detaches the WebView from its parent and then clears its data, page, settings and children
     * before destroying it.
     */
    private fun destroyWebView() {
        mWebView.apply {
            (parent as ViewGroup?)?.removeView(this)
            clearCache(true)
            clearFormData()
            clearMatches()
            clearSslPreferences()
            clearDisappearingChildren()
            // Loads about:blank and then stops loading, and JavaScript is turned off before
            // destroy.
            loadUrl("about:blank")
            stopLoading()
            settings.run {
                setJavaScriptEnabled(false)
            }
            removeAllViewsInLayout()
            removeAllViews()
            clearHistory()
            clearView()
            freeMemory()
            destroy()
        }
    }

    /**
     * Returns this for chaining; onDismiss runs the listener after super.onDismiss.
     */
    fun setDismissListener(l: (() -> Unit)): PlatCoinRechargeDialog {
        mDismissListener = l
        return this
    }

    inner class CustomerWebClient : WebViewClient() {
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            // Any SSL error cancels the load instead of proceeding.
            handler?.cancel()
        }

        /**
         * Every navigation is consumed by returning true: pay-page URLs not ending in .apk load
         * inside the WebView, and all others go to an external app via ACTION_VIEW, with a toast
         * when no app can handle them.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val url = request.url.toString()
            Logger.i("shouldOverrideUrlLoading", url)
            if (PlatcoinPayInterface.getInstance().isPayPage(url) && !url.endsWith(".apk")) {
                view.loadUrl(url)
            } else {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, request.url)
                    startActivity(intent);
                } catch (e: Exception) {
                    e.printStackTrace()
                    showToast("请先安装对应的应用")
                }
            }
            return true
        }

        /**
         * Same routing for the String overload of this callback.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            Logger.i("shouldOverrideUrlLoading", url)
            if (PlatcoinPayInterface.getInstance().isPayPage(url) && !url.endsWith(".apk")) {
                view.loadUrl(url)
            } else {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent);
                } catch (e: Exception) {
                    e.printStackTrace()
                    showToast("请先安装对应的应用")
                }
            }
            return true
        }
    }

    /**
     * Its annotated methods can be called from page JavaScript.
     */
    inner class JSInterface {
        @JavascriptInterface
        fun closePlatformPay(isQuery: Boolean, orderId: String) {
            // Both arguments are ignored, and any call simply dismisses the dialog.
            dismissAllowingStateLoss()
        }
    }
}
