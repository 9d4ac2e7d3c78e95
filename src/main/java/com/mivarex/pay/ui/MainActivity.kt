/*
 * Shows a bottom-sheet payment panel for an order passed in as JSON under the intent extra
 * bsp_bridge_order, lets the user choose Alipay or WeChat Pay and an optional coupon, and reports
 * the outcome back by broadcast. onCreate parses the order into payInfo, builds the views and both
 * charge objects, then asks the presenter for pay channels and coupons, whose answers come back
 * through showChannels and the coupon callbacks. Every click goes through one listener; the
 * confirm button runs doPay, whose result paths send a result broadcast, upload a failure record
 * unless payment succeeded, set hasPayActions and close. onDestroy uploads a not-paid record only
 * if no such path set hasPayActions.
 */
package com.mivarex.pay.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mivarex.pay.R
import com.mivarex.pay.data.Channel
import com.mivarex.pay.data.bean.PayConstants
import com.mivarex.pay.data.bean.PayParams
import com.mivarex.pay.injection.Injection
import com.mivarex.pay.sdk.EventHandler
import com.mivarex.pay.sdk.OrderInfo
import com.mivarex.pay.sdk.PayError
import com.mivarex.pay.sdk.PayWay
import com.mivarex.pay.sdk.SDKCallbackListener
import com.mivarex.pay.sdk.ali.AliPayCharge
import com.mivarex.pay.sdk.wxin.WXCharge
import com.mivarex.pay.ui.adapter.CouponListAdapter
import com.mivarex.pay.ui.base.BaseActivity
import com.mivarex.pay.ui.dialog.PayCancelDialog
import com.mivarex.pay.ui.view.AutoScaleImageView
import com.mivarex.pay.utils.DLog
import com.mivarex.pay.utils.DisplayUtils
import com.mivarex.pay.utils.FormatLabelUtils
import com.mivarex.pay.utils.SpacesItemDecoration
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils
import com.dalvezo.sdk.data.Coupon
import com.dalvezo.sdk.constant.Constants

import org.json.JSONObject

/**
 * Pay Panel Activity
 *
 * @property mPresenter The presenter used to mediate between UI and Model of MVP.
 * @property recyclerView RecyclerView of coupons served of panel.
 *
 * @property isWxInit Indicate whether the process of init SDK of WeChat is success.
 * @property cancelDialog Dialog for user cancels pay, can click to exit or continue pay.
 * @property payInfo User info used to order.
 * @property mCouponList Available coupons for user to choose.
 * @property payWay Pay way selected by user.
 * @property selectedCoupon The coupon selected by the user of the available coupons.
 * @property hasPayActions Indicate whether user has pay actions.
 * @property payOrderNo Pay order number of AliPay or WeChat Pay.
 */
class MainActivity : BaseActivity(), MainContract.View {

    /**
     * Never assigned in this class; it must already be set when initPay runs after the
     * MainPresenter construction in onCreate, or the lateinit access throws.
     */
    override lateinit var mPresenter: MainContract.Presenter
    /**
     * Built once in initData from the order JSON; later steps change only coupon, realPrice and
     * defaultPayType on it.
     */
    private lateinit var payInfo: PayParams

    /**
     * Created in initPay. onDestroy uses aliPayCharge's isInitialized state to tell whether setup
     * ran, so both charges are assumed to exist together.
     */
    internal lateinit var wxCharge: WXCharge
    internal lateinit var aliPayCharge: AliPayCharge
    /**
     * Starts true and is overwritten by every WeChat attempt in doPay with the result of
     * wxCharge.initSDK.
     */
    private var isWxInit = true

    private var mScreenReceiver: ScreenReceiver? = null

    /**
     * Null until a channel row is tapped or showChannels picks a default; doPay only shows a toast
     * while it is null.
     */
    private var payWay: PayWay? = null
    private var selectedCoupon: Coupon? = null

    private var mCouponAdapter: CouponListAdapter? = null
    private var recyclerView: RecyclerView? = null

    /**
     * Set to true on every path that has already sent a result and uploaded its own record, so
     * onDestroy does not also upload a not-paid record.
     */
    internal var hasPayActions = false
    /**
     * Only filled in onDestroy, from whichever charge has a trade number (Alipay first), and stays
     * empty if neither has one.
     */
    private var payOrderNo = ""

    private var cancelDialog: PayCancelDialog? = null

    /**
     * Shared by reference with the coupon adapter and the cancel dialog, so it is filled in place
     * with addAll and never replaced.
     */
    private val mCouponList = ArrayList<Coupon>()

    /**
     * Loaded in initView; the four slides are paired in showContainerCoupon and showContainerPay
     * to swap the pay and coupon panels.
     */
    private var leftToLeftAnimation: Animation? = null
    private var leftToLeftInAnimation: Animation? = null
    private var leftToRightAnimation: Animation? = null
    private var rightToLeftAnimation: Animation? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.i(TAG, "onCreate")

        // Without extras there is no order to pay, so the panel closes before any view or charge
        // is set up; onDestroy then returns early.
        if (intent == null || intent.extras == null) {
            Log.i(TAG, "extra is null")
            finish()
            return
        }

        val bundle = intent.extras
        // A missing key and an empty value both end up as an empty string, and the check below
        // closes the panel for either.
        val orderInfo = bundle?.getString("bsp_bridge_order", null) ?: ""

        if (TextUtils.isEmpty(orderInfo)) {
            Log.i(TAG, "order info is null")
            finish()
            return
        }

        // Touches outside the panel are ignored, so closing only happens through the cancel dialog
        // or a pay result.
        setFinishOnTouchOutside(false)
        adaptScreen()
        // The presenter object is not kept in a local; mPresenter is read through the View
        // interface from here on.
        MainPresenter(this, Injection.provideDalveZoRepository(applicationContext))
        // The order of the following calls matters: the layout must exist before initView looks up
        // views, payInfo before initView reads the price, and recyclerView before fetchCoupons
        // configures it.
        setContentView(R.layout.activity_main)
        initData(orderInfo)
        initView()
        initPay()
        fetchCoupons()
        // Register receiver to monitor screen rotation
        registerScreenReceiver()
    }

    /**
     * Called at creation and again on every configuration change, so the width tracks the current
     * screen; the cancel dialog is resized only while one exists.
     */
    private fun adaptScreen() {
        DisplayUtils.setActivityAsBottomDialog(this)
        DisplayUtils.adaptWindowWidth(window)
        if (null != cancelDialog) DisplayUtils.adaptWindowWidth(cancelDialog!!.window, true)
    }

    private fun initData(orderInfo: String) {
        payInfo = PayParams()
        // Malformed order JSON makes the JSONObject constructor throw JSONException, which is not
        // caught here; absent keys fall back to the defaults given to each opt call.
        val obj = JSONObject(orderInfo)
        payInfo.appid = obj.optString("appid", "")
        payInfo.orderID = obj.optString("orderId", "")
        // The price is an integer number of smallest currency units, which is why the UI divides
        // it by 100; for example 1990 is shown as formatRMB(19.9).
        payInfo.price = obj.optLong("price", 0)
        // realPrice starts equal to price, and only useCoupon and notUseCoupon change it
        // afterwards.
        payInfo.realPrice = payInfo.price
        // Defaults to a quantity of 1 when the order omits buyNum.
        payInfo.buyNum = obj.optInt("buyNum", 1)
        payInfo.productId = obj.optString("productId", "")
        payInfo.productName = obj.optString("productName", "")
        payInfo.productDesc = obj.optString("productDesc", "")
        payInfo.payNotifyUrl = obj.optString("notifyUrl", "")
        payInfo.timeStart = obj.optString("timeStart", "")
        payInfo.timeExpire = obj.optString("timeExpire", "")
        payInfo.uid = obj.optString("uid", "")
        payInfo.pkgName = obj.optString("pkgName", "")
        payInfo.appName = obj.optString("appName", "")
        payInfo.extension = obj.optString("extradata", "")
        payInfo.sdkVersion = obj.optString("sdkver", "")
        payInfo.sign = obj.optString("sign", "")
        DLog.i(TAG, "getExtra: $payInfo")
    }

    /**
     * Every clickable row shares the single listener, which tells them apart by view id.
     */
    private fun initView() {
        val llAlipay = findViewById<LinearLayout>(R.id.ll_alipay)
        llAlipay.setOnClickListener(listener)
        val llWechat = findViewById<LinearLayout>(R.id.ll_wechat)
        llWechat.setOnClickListener(listener)
        val btnPay = findViewById<Button>(R.id.btn_confirm_pay)
        btnPay.setOnClickListener(listener)
        val ivCloseOne = findViewById<ImageView>(R.id.iv_close_one)
        ivCloseOne.setOnClickListener(listener)
        val couponItem = findViewById<TextView>(R.id.tv_coupon)
        couponItem.setOnClickListener(listener)
        val backToPay = findViewById<AutoScaleImageView>(R.id.iv_back_pay)
        backToPay.setOnClickListener(listener)
        val notUseCoupon = findViewById<TextView>(R.id.tv_coupon_nonuse)
        notUseCoupon.setOnClickListener(listener)
        recyclerView = findViewById(R.id.rv_coupon_list)
        leftToLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_left_to_left)
        leftToLeftInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_left_to_left_in)
        leftToRightAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_left_to_right)
        rightToLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_right_to_left)
        val price = payInfo.price
        val productName = findViewById<TextView>(R.id.feename)
        productName.text = payInfo.productName
        val btnConfirm = findViewById<Button>(R.id.btn_confirm_pay)
        // The button label shows the full price here, before any coupon is chosen; useCoupon and
        // notUseCoupon rewrite it later.
        btnConfirm.text = "立即支付 ¥" + FormatLabelUtils.formatRMB(price.toFloat() / 100)
        val needPrice = findViewById<TextView>(R.id.needprice)
        // needprice is null-checked while the other views are not, so a layout without it still
        // works.
        if (null != needPrice) {
            needPrice.text = "¥" + FormatLabelUtils.formatRMB(price.toFloat() / 100)
        }
    }

    /**
     * Both charges are created up front, whatever the user picks later, so onDestroy can always
     * read their trade numbers and release them.
     */
    private fun initPay() {
        aliPayCharge = AliPayCharge()
        // Falls back to the current time in milliseconds as text when the order has no package
        // name, so the key is never empty.
        val payKey = if (!TextUtils.isEmpty(payInfo.pkgName)) payInfo.pkgName else System.currentTimeMillis().toString()
        wxCharge = WXCharge(payKey)
        // Channels come back asynchronously through showChannels, which shows the rows and sets
        // the default pay way.
        mPresenter.getAvailableChannels(payInfo.appid, payInfo.uid)
    }

    /**
     * The adapter is created here before the coupon request, so onCouponFetchSuccess can rely on
     * mCouponAdapter being non-null.
     */
    private fun fetchCoupons() {
        mCouponAdapter = CouponListAdapter(this, mCouponList)
        // Tapping a coupon slides back to the pay panel and applies the coupon at the tapped
        // position.
        mCouponAdapter!!.setOnItemClickListener(object : CouponListAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                showContainerPay()
                useCoupon(position)
            }
        })
        recyclerView?.setHasFixedSize(true)
        recyclerView?.addItemDecoration(SpacesItemDecoration(0, 32, 0, 0))
        recyclerView?.layoutManager = LinearLayoutManager(this)
        recyclerView?.adapter = mCouponAdapter

        getAvailableCoupons()
    }

    private fun getAvailableCoupons() {
        // The full original price is sent with the request, presumably so the server can filter
        // coupons by amount.
        mPresenter.getAvailableCoupons(payInfo.appid, payInfo.uid, payInfo.price)
    }

    /**
     * Hides the pay panel and shows the coupon list; showContainerPay is the exact reverse, using
     * the two other slides.
     */
    private fun showContainerCoupon() {
        val mainLayout = findViewById<NestedScrollView>(R.id.ll_container_pay)
        mainLayout.startAnimation(leftToLeftAnimation)
        mainLayout.visibility = View.GONE
        val couponLayout = findViewById<LinearLayout>(R.id.ll_container_coupon)
        couponLayout.startAnimation(rightToLeftAnimation)
        couponLayout.visibility = View.VISIBLE
    }

    private fun showContainerPay() {
        val mainLayout = findViewById<NestedScrollView>(R.id.ll_container_pay)
        mainLayout.startAnimation(leftToLeftInAnimation)
        mainLayout.visibility = View.VISIBLE
        val couponLayout = findViewById<LinearLayout>(R.id.ll_container_coupon)
        couponLayout.startAnimation(leftToRightAnimation)
        couponLayout.visibility = View.GONE
    }

    /**
     * position indexes mCouponList directly, so it must lie inside the list the adapter is
     * showing.
     */
    private fun useCoupon(position: Int) {
        Log.i(TAG, "useCoupon[count: " + mCouponList.size + ", position: " + position + "]")
        selectedCoupon = mCouponList[position]
        if (selectedCoupon != null) {
            payInfo.coupon = selectedCoupon
            // DiscountAmount is used as the price to pay, and the reduction below is the original
            // price minus it; for example price 1000 and DiscountAmount 800 give realPrice 800 and
            // a reduction of 200, shown as "-" plus formatRMB(2.0).
            payInfo.realPrice = selectedCoupon!!.DiscountAmount
            Log.i(TAG, "selectedCoupon[title: " + selectedCoupon!!.CouponTitle
                    + ", position: " + position + "]")
        } else {
            Log.i(TAG, "selectedCoupon is null")
        }

        val couponType = selectedCoupon?.CouponUseType
        val orig = payInfo.price
        // With no coupon selected the elvis falls back to 0, so the reduction equals the full
        // price, but that value is only shown in the coupon branches below.
        val reduction = orig - (selectedCoupon?.DiscountAmount ?: 0)

        val couponItem = findViewById<TextView>(R.id.tv_coupon)
        couponItem.text = (selectedCoupon?.CouponTitle ?: "")
        couponItem.setTextColor(resources.getColor(R.color.brown_ff7100, theme))

        var cutPrice: TextView
        // Reduction and discount coupons get the same label here; any other or missing use type
        // hides the reduction line and clears the coupon title.
        if (couponType != null
                && couponType == PayConstants.COUPON_USE_TYPE_REDUCTION) {
            cutPrice = findViewById(R.id.tv_reduct_price)
            cutPrice.visibility = View.VISIBLE
            cutPrice.text = "-" + FormatLabelUtils.formatRMB(reduction / 100F)
        } else if (couponType != null
                && couponType == PayConstants.COUPON_USE_TYPE_DISCOUNT) {
            cutPrice = findViewById(R.id.tv_reduct_price)
            cutPrice.visibility = View.VISIBLE
            cutPrice.text = "-" + FormatLabelUtils.formatRMB(reduction / 100F)
        } else {
            cutPrice = findViewById(R.id.tv_reduct_price)
            cutPrice.visibility = View.GONE
            couponItem.text = ""
        }

        val btnConfirm = findViewById<Button>(R.id.btn_confirm_pay)
        // Unlike initView, the label is built from realPrice, so it reflects the chosen coupon.
        btnConfirm.text = "立即支付 ¥" + FormatLabelUtils.formatRMB(payInfo.realPrice / 100F)
    }

    /**
     * Clears the coupon from both the activity and payInfo and restores realPrice to the original
     * price, undoing useCoupon.
     */
    private fun notUseCoupon() {
        selectedCoupon = null
        payInfo.coupon = selectedCoupon
        payInfo.realPrice = payInfo.price
        val cutPrice = findViewById<TextView>(R.id.tv_reduct_price)
        cutPrice.visibility = View.GONE
        val couponItem = findViewById<TextView>(R.id.tv_coupon)
        // Puts back the "coupons available" label with the count of fetched coupons, the same text
        // onCouponFetchSuccess sets.
        couponItem.text = getString(R.string.coupon_use_available,
                mCouponList.size)
        val btnConfirm = findViewById<Button>(R.id.btn_confirm_pay)
        btnConfirm.text = "立即支付 ¥" + FormatLabelUtils.formatRMB(payInfo.price / 100F)
    }

    /**
     * One handler for all panel clicks; the two channel rows also move the selection tick so only
     * the chosen way is marked.
     */
    private val listener = object : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.ll_wechat -> {
                    payWay = PayWay.WayWx
                    var selectedAliPay = findViewById<ImageView>(R.id.iv_selected_alipay)
                    selectedAliPay.visibility = View.GONE
                    var selectedWxPay = findViewById<ImageView>(R.id.iv_selected_wxpay)
                    selectedWxPay.visibility = View.VISIBLE
                }
                R.id.ll_alipay -> {
                    payWay = PayWay.WayAli
                    var selectedAliPay = findViewById<ImageView>(R.id.iv_selected_alipay)
                    selectedAliPay.visibility = View.VISIBLE
                    var selectedWxPay = findViewById<ImageView>(R.id.iv_selected_wxpay)
                    selectedWxPay.visibility = View.GONE
                }
                // doPay receives the current selection, which may still be null if no channel was
                // chosen or defaulted.
                R.id.btn_confirm_pay -> doPay(payWay)
                R.id.iv_close_one -> showPayCancelDialog()
                R.id.tv_coupon -> showContainerCoupon()
                R.id.iv_back_pay -> showContainerPay()
                // Returning from the coupon list without a coupon both swaps the panels and resets
                // the price.
                R.id.tv_coupon_nonuse -> {
                    showContainerPay()
                    notUseCoupon()
                }
                else -> {
                }
            }
        }
    }

    /**
     * Each branch ends in a single result broadcast followed by close; only a null pay way leaves
     * the panel open.
     */
    private fun doPay(way: PayWay?) {
        Log.i(TAG, "doPay")
        if (way == PayWay.WayAli) {
            Log.i(TAG, "doPay > alipay")
            payInfo.defaultPayType = way!!.typeValue
            // Alipay runs in two stages: initSDK reports whether the order was created, and only
            // on ALIPAY_SUCC is the returned string passed on to aliPay.
            aliPayCharge.initSDK(this, payInfo, object : SDKCallbackListener<String> {
                override fun callback(code: Int, obj: String) {
                    if (code == AliPayCharge.ALIPAY_SUCC) {
                        // The aliPay call is posted to the main thread through runOnUiThread
                        // rather than called straight from the initSDK callback.
                        runOnUiThread {
                            aliPayCharge.aliPay(obj, object : SDKCallbackListener<OrderInfo> {
                                override fun callback(code: Int, obj: OrderInfo) {
                                    // Any outcome here counts as a pay action, so onDestroy does
                                    // not upload a second, not-paid record for this order.
                                    hasPayActions = true
                                    val data = commonResultBundle
                                    if (code == AliPayCharge.ALIPAY_SUCC) {
                                        Log.i(TAG, "aliPay success")
                                        data.putInt("payResult", PayError.ERR_OK.type)
                                    } else if (code == AliPayCharge.ALIPAY_CANCEL) {
                                        Log.i(TAG, "aliPay cancel")
                                        data.putInt("payResult", PayError.ERR_USER_CANCEL.type)
                                        // Cancel and other failures upload a failure record with
                                        // Alipay's trade number; success uploads nothing.
                                        submitCanceledOrder(Constants.TYPE_FAIL_PAY_CANCEL, aliPayCharge.tradeNo)
                                    } else {
                                        Log.i(TAG, "aliPay fail")
                                        data.putInt("payResult", PayError.ERR_PAY_FAIL.type)
                                        submitCanceledOrder(Constants.TYPE_FAIL_PAY_OTHER, aliPayCharge.tradeNo)
                                    }
                                    sendPayBroadCast(data)
                                    close()
                                }
                            })
                        }
                    } else {
                        // Order creation failed, so the caller gets ERR_GEN_ORDER and the failure
                        // is uploaded as an order generation error.
                        hasPayActions = true
                        Log.e(TAG, "aliPay failed for gen order error")
                        val data = commonResultBundle
                        data.putInt("payResult", PayError.ERR_GEN_ORDER.type)
                        sendPayBroadCast(data)
                        submitCanceledOrder(Constants.TYPE_FAIL_PAY_GEN_ORDER_ERR, aliPayCharge.tradeNo)
                        close()
                    }
                }
            })
        } else if (way == PayWay.WayWx) {
            Log.i(TAG, "doPay > wxpay")
            payInfo.defaultPayType = way!!.typeValue
            // Unlike Alipay, WeChat init reports success through its boolean return value; the
            // callback only shows its message as a toast.
            isWxInit = wxCharge.initSDK(this, object : SDKCallbackListener<String> {
                override fun callback(code: Int, obj: String) {
                    Toast.makeText(this@MainActivity, obj, Toast.LENGTH_SHORT).show()
                }
            })
            // On success wxPay gets payInfo directly, which already carries the selected coupon,
            // realPrice and defaultPayType.
            if (isWxInit) {
                wxCharge.wxPay(payInfo, object : SDKCallbackListener<OrderInfo> {
                    override fun callback(code: Int, obj: OrderInfo) {
                        hasPayActions = true
                        val data = commonResultBundle
                        if (code == WXCharge.WXINPAY_SUCC) {
                            Log.i(TAG, "wxPay success")
                            data.putInt("payResult", PayError.ERR_OK.type)
                        } else if (code == WXCharge.WXINPAY_CANCEL) {
                            Log.i(TAG, "wxPay cancel")
                            data.putInt("payResult", PayError.ERR_USER_CANCEL.type)
                            submitCanceledOrder(Constants.TYPE_FAIL_PAY_CANCEL, wxCharge.tradeNo)
                        } else {
                            Log.i(TAG, "wxPay fail")
                            // WeChat tells an order generation failure apart from other failures,
                            // so the caller gets ERR_GEN_ORDER or ERR_PAY_FAIL and the upload type
                            // matches.
                            if (code == WXCharge.WXINPAY_FAILED_GEN_ORDER) {
                                data.putInt("payResult", PayError.ERR_GEN_ORDER.type)
                                submitCanceledOrder(Constants.TYPE_FAIL_PAY_GEN_ORDER_ERR, wxCharge.tradeNo)
                            } else {
                                data.putInt("payResult", PayError.ERR_PAY_FAIL.type)
                                submitCanceledOrder(Constants.TYPE_FAIL_PAY_OTHER, wxCharge.tradeNo)
                            }
                        }
                        sendPayBroadCast(data)
                        close()
                    }
                })
            } else {
                // A failed WeChat init still ends the attempt: the caller gets ERR_GEN_ORDER and
                // the panel closes.
                hasPayActions = true
                val data = commonResultBundle
                data.putInt("payResult", PayError.ERR_GEN_ORDER.type)
                sendPayBroadCast(data)
                Log.e(TAG, "wx way init failed")
                submitCanceledOrder(Constants.TYPE_FAIL_PAY_OTHER, wxCharge.tradeNo)
                close()
            }
        } else {
            // Nothing is sent or uploaded here; the panel stays open so the user can pick a way.
            Log.i(TAG, "doPay > pay way is null")
            ToastUtils.showShort(R.string.select_pay_way_please)
        }
    }

    /**
     * Builds a fresh Bundle on each read, so every result path can add its own payResult without
     * affecting another.
     */
    internal val commonResultBundle: Bundle
        get() {
            val data = Bundle()
            data.putString("productId", payInfo.productId)
            data.putString("productName", payInfo.productName)
            data.putString("ext", payInfo.extension)
            return data
        }

    /**
     * Carries only payResult, without the product fields that commonResultBundle adds.
     */
    private fun sendUserCancelBroadcast() {
        val data = Bundle()
        data.putInt("payResult", PayError.ERR_USER_CANCEL.type)
        sendPayBroadCast(data)
    }

    /**
     * Finishing leads to onDestroy, which relies on hasPayActions having been set beforehand to
     * skip the not-paid upload.
     */
    internal fun close() {
        Log.i(TAG, "close")
        finish()
    }

    /**
     * Every outcome reaches the caller through this one action, with the result Bundle stored
     * under the extra "data".
     */
    internal fun sendPayBroadCast(data: Bundle) {
        val intent = Intent("com.mivarex.pay.action.PAY_RESULT")
        // Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND, hidden in the SDK
        intent.addFlags(16777216)
        intent.putExtra("data", data)
        // With a known package name the broadcast goes only to that app; without one it stays
        // implicit and any receiver of the action can get it.
        if (!TextUtils.isEmpty(payInfo.pkgName)) {
            intent.setPackage(payInfo.pkgName)
        }
        sendBroadcast(intent)
        Log.i(TAG, "sendPayBroadCast: " + payInfo.pkgName)
    }

    /**
     * A new EventHandler is created for each upload; the order number may be empty when no trade
     * was created.
     */
    internal fun submitCanceledOrder(type: Int, payOrderNo: String) {
        val handler = EventHandler()
        handler.uploadPayFail(payInfo, type, payOrderNo)
    }

    /**
     * A new dialog is built on each call and kept in cancelDialog so adaptScreen can resize it on
     * rotation; both buttons dismiss it and clear the field.
     */
    private fun showPayCancelDialog() {
        cancelDialog = PayCancelDialog(this, mCouponList, payInfo)
        cancelDialog?.setYesOnclickListener(object : PayCancelDialog.onYesOnClickListener {
            override fun onYesClick() {
                cancelDialog?.dismiss()
                cancelDialog = null
                Log.i(TAG, "click continue pay")
            }
        })
        // Choosing to leave does the same as a cancelled payment: broadcast, set hasPayActions,
        // upload a cancel record without an order number, then close.
        cancelDialog?.setNoOnclickListener(object : PayCancelDialog.onNoOnClickListener {
            override fun onNoClick() {
                cancelDialog?.dismiss()
                cancelDialog = null
                sendUserCancelBroadcast()
                hasPayActions = true
                submitCanceledOrder(Constants.TYPE_FAIL_PAY_CANCEL, "")
                close()
                Log.i(TAG, "click cancel pay")
            }
        })
        cancelDialog?.show()
        // The width is adapted after show(), once the dialog has a window to resize.
        DisplayUtils.adaptWindowWidth(cancelDialog?.window, true)
    }

    /**
     * Called once, for the request made in fetchCoupons; the list is appended to, so another call
     * would add duplicates.
     */
    override fun onCouponFetchSuccess(couponList: List<Coupon>) {
        // An empty result disables the coupon row so the coupon panel cannot be opened, leaving
        // the original price in place.
        if (couponList.isNotEmpty()) {
            mCouponList.addAll(couponList)
            mCouponAdapter!!.notifyDataSetChanged()
            val count = couponList.size
            val couponItem = findViewById<TextView>(R.id.tv_coupon)
            couponItem.text = getString(R.string.coupon_use_available,
                    count)
            couponItem.setTextColor(resources.getColor(R.color.yellow_ff7100, theme))
            couponItem.isEnabled = true
            Log.i(TAG, "onCouponFetchSuccess, coupon size= $count")
        } else {
            val couponItem = findViewById<TextView>(R.id.tv_coupon)
            couponItem.isEnabled = false
            Log.i(TAG, "onCouponFetchSuccess, return empty")
        }
    }

    /**
     * A failed fetch is treated like an empty list: the coupon row is disabled.
     */
    override fun onCouponFetchFail() {
        val couponItem = findViewById<TextView>(R.id.tv_coupon)
        couponItem.isEnabled = false
        Log.i(TAG, "onCouponFetchFail, return empty")
    }

    override fun showToast(msg: String) {
        ToastUtils.showShort(msg)
    }

    /**
     * Shows only the channel rows the server returns, then picks a default: WeChat when offered
     * and installed, otherwise Alipay when offered.
     */
    override fun showChannels(channels: List<Channel>) {
        var hasWx = false
        var hasAlipay = false
        for (channel in channels) {
            if (channel.ChannelType == PayWay.WayAli.typeValue) {
                val llAlipay = findViewById<LinearLayout>(R.id.ll_alipay)
                llAlipay.visibility = View.VISIBLE
                hasAlipay = true
            } else if (channel.ChannelType == PayWay.WayWx.typeValue) {
                val llWechat = findViewById<LinearLayout>(R.id.ll_wechat)
                llWechat.visibility = View.VISIBLE
                hasWx = true
            }
        }
        // When WeChat is offered but its app (package com.tencent.mm) is missing, the row is
        // dimmed to 0.3 alpha, disabled and marked not installed.
        if (hasWx) {
            if (AppUtils.isAppInstalled("com.tencent.mm")) {
                val selectedWxPay = findViewById<ImageView>(R.id.iv_selected_wxpay)
                selectedWxPay.visibility = View.VISIBLE
                payWay = PayWay.WayWx
            } else {
                val wxInstalled = findViewById<TextView>(R.id.tv_wx_not_installed)
                wxInstalled.visibility = View.VISIBLE
                val llWechat = findViewById<LinearLayout>(R.id.ll_wechat)
                llWechat.alpha = 0.3f
                llWechat.isEnabled = false
            }
        }
        if (hasAlipay) {
            // Alipay becomes the default only when WeChat was not set as the default above; for
            // example, with both offered and WeChat missing, Alipay gets the tick.
            if (!hasWx || !AppUtils.isAppInstalled("com.tencent.mm")) {
                val selectedAliPay = findViewById<ImageView>(R.id.iv_selected_alipay)
                selectedAliPay.visibility = View.VISIBLE
                payWay = PayWay.WayAli
            }
        }
    }

    override fun toastNetworkError() {
        ToastUtils.showShort(R.string.network_error_try_later)
    }

    /**
     * Back does not close the panel directly; it opens the same cancel dialog as the close icon.
     */
    override fun onBackPressed() {
        showPayCancelDialog()
        Log.i(TAG, "click back key")
    }

    /**
     * Re-applies the bottom-dialog sizing so the panel and any open cancel dialog fit the new
     * width.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        adaptScreen()
    }

    /**
     * Returning true marks navigate-up as handled, so it also only opens the cancel dialog.
     */
    override fun onNavigateUp(): Boolean {
        showPayCancelDialog()
        return true
    }

    /**
     * A second order that arrives while this panel is open is logged and ignored, and the current
     * order goes on.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.i(TAG, "pay business from [" + payInfo.appName
                + "] not finished, new business not handle")
    }

    /**
     * Runs on every finish, including the early returns in onCreate, so it must cope with the
     * charges never having been created.
     */
    override fun onDestroy() {
        super.onDestroy()
        // The activity finished before the pay panel was set up
        if (!::aliPayCharge.isInitialized) {
            Log.i(TAG, "onDestroy")
            return
        }
        // Reached only when the user left without a result path running, for example when the
        // activity was finished by the system.
        if (!hasPayActions) {
            if (!TextUtils.isEmpty(aliPayCharge.tradeNo)) {
                payOrderNo = aliPayCharge.tradeNo
            } else if (!TextUtils.isEmpty(wxCharge.tradeNo)) {
                payOrderNo = wxCharge.tradeNo
            }
            // Submit canceled order to server
            submitCanceledOrder(Constants.TYPE_FAIL_PAY_ORDER_NOT_PAY, payOrderNo)
        }

        // Both charges are released and the receiver removed whether or not a not-paid record was
        // uploaded.
        aliPayCharge.onDestroy()
        wxCharge.onDestroy()
        unregisterScreenReceiver()
        Log.i(TAG, "onDestroy")
    }

    /**
     * The window's layout params exist only once attached, so the first positioning is done here
     * instead of in onCreate.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Log.d(TAG, "onAttachedToWindow")
        setLeftPosition()
    }

    /**
     * Pins the window to the bottom-left corner by updating the decor view's existing layout
     * params.
     */
    private fun setLeftPosition() {
        val decorView = window.decorView
        // The cast relies on the decor view of an attached activity window carrying
        // WindowManager.LayoutParams.
        val layoutParams = decorView.layoutParams as WindowManager.LayoutParams
        layoutParams.gravity = Gravity.BOTTOM or Gravity.LEFT
        windowManager.updateViewLayout(decorView, layoutParams)
    }

    /**
     * The null check keeps the receiver from being registered twice.
     */
    private fun registerScreenReceiver() {
        if (mScreenReceiver == null) {
            val filter = IntentFilter()
            mScreenReceiver = ScreenReceiver()
            filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED)
            registerReceiver(mScreenReceiver, filter)
        }
    }

    /**
     * Clearing the field afterwards makes a second call do nothing and lets registerScreenReceiver
     * register again.
     */
    private fun unregisterScreenReceiver() {
        if (mScreenReceiver != null) {
            unregisterReceiver(mScreenReceiver)
        }
        mScreenReceiver = null
    }

    /**
     * An inner class, so it can call setLeftPosition on the activity that registered it.
     */
    inner class ScreenReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            val conf = context?.resources?.configuration
            // Only landscape triggers repositioning; a switch back to portrait leaves the gravity
            // as it is.
            if (conf != null && Configuration.ORIENTATION_LANDSCAPE == conf.orientation) {
                setLeftPosition()
            }
        }
    }

    companion object {

        /**
         * Log tag used by every Log and DLog call in this activity.
         */
        private const val TAG = "DalveZo_MA"
    }

}
