/*
 * Runs a WeChat payment for one order. wxPay fetches prepay parameters from the app repository on
 * an IO thread. The reply goes to a main-thread Handler, which either launches WeChat through the
 * shared IWXAPI or reports failure to the listener. The same Handler also receives payment
 * results: any message whose what differs from RESULT_WX_PAY_FOR_ORDER reaches the listener as the
 * result code, with the stored order id and amount. Before launching WeChat the instance registers
 * itself in a static map under payKey, which also travels as the request's extData, and onDestroy
 * removes it.
 */
package com.mivarex.pay.sdk.wxin

import android.app.Activity
import android.app.ProgressDialog
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import com.mivarex.pay.DalveZoApp
import com.mivarex.pay.data.OrderReq
import com.mivarex.pay.data.WxPayParams
import com.mivarex.pay.data.bean.PayParams
import com.mivarex.pay.injection.Injection
import com.mivarex.pay.sdk.OrderInfo
import com.mivarex.pay.sdk.PayWay
import com.mivarex.pay.sdk.SDKCallbackListener
import com.mivarex.pay.utils.DLog
import com.blankj.utilcode.util.AppUtils
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * payKey keys this instance in chargeMap and is sent as PayReq.extData; the order fields below are
 * set by wxPay and read back when a payment result arrives.
 */
class WXCharge(private val payKey: String) {
    private var mOutTradeNo: String? = null
    private var mBodyStr: String? = null
    private var mAllPrice: Float = 0f
    private val mChargeHandler = WxPayHandler()
    private var mPayListener: SDKCallbackListener<OrderInfo>? = null

    /**
     * Weak so the charge does not keep a finished activity alive; it holds null until initSDK
     * runs, and then no progress dialog is shown.
     */
    private var activityWRf: WeakReference<Activity> = WeakReference(null)

    private var loadingDialog: ProgressDialog? = null
    private var orderDisposable: Disposable? = null
    /**
     * Set from pay_order_no only when the order request succeeds; otherwise it keeps its earlier
     * value.
     */
    var tradeNo = ""  //平台订单号


    /**
     * Marks the order reply; the handler reads every other what value as a payment result code.
     */
    val RESULT_WX_PAY_FOR_ORDER =629

    /**
     * The activity is stored even when WeChat is missing, in which case -10003 is reported and
     * false returned.
     */
    fun initSDK(activity: Activity, listener: SDKCallbackListener<String>): Boolean {
        activityWRf = WeakReference(activity)
        if (!isWeixinAvailable()) {
            listener.callback(-10003, "没有安装微信") //未安装微信客户端
            return false
        }
        return true
    }


    private fun isWeixinAvailable(): Boolean {
        return AppUtils.isAppInstalled("com.tencent.mm")
    }

    fun wxPay(payInfo: PayParams, listener: SDKCallbackListener<OrderInfo>) {
        mOutTradeNo = payInfo.orderID
        mAllPrice = payInfo.realPrice.toFloat()
        mPayListener = listener
        mBodyStr = payInfo.productName
        Log.i(TAG, "wxPay")
        getWeixinResult(payInfo)
    }


    /**
     * Both the reply and the error become handler messages, so all outcomes share the handling in
     * WxPayHandler.
     */
    private fun getWeixinResult(payInfo: PayParams) {
        showProgressDialog("正在获取订单号，请稍后...")


        val dalveZoRepository = Injection.provideDalveZoRepository(DalveZoApp.app)

        orderDisposable = dalveZoRepository.getOrder(
            payInfo.sign, OrderReq(
                payInfo.appid
                , payInfo.orderID
                , payInfo.timeStart
                , payInfo.timeExpire
                , payInfo.price
                , payInfo.productId
                , payInfo.productName
                , payInfo.productDesc
                , payInfo.defaultPayType
                , payInfo.uid
                , payInfo.payNotifyUrl
                , payInfo.coupon
                , payInfo.realPrice
            )
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                val message = mChargeHandler.obtainMessage()
                message.what =RESULT_WX_PAY_FOR_ORDER
                // A non-zero Code puts the server Message in obj; since it is not WxPayParams, the
                // handler reports WXINPAY_FAILED_GEN_ORDER.
                if (it.Code != 0) {
                    message.obj = it.Message
                } else {
                    tradeNo = it.Data.pay_order_no
                    message.obj = it.Data.wxpay_params
                }
                mChargeHandler.sendMessage(message)
            }, Consumer {
                it.printStackTrace()
                val message = mChargeHandler.obtainMessage()
                message.what =RESULT_WX_PAY_FOR_ORDER
                // An empty string also fails the is WxPayParams check, so a network error gives
                // WXINPAY_FAILED_GEN_ORDER (-3).
                message.obj = ""
                mChargeHandler.sendMessage(message)
                return@Consumer
            })



    }


    /**
     * The no-argument Handler constructor binds it to the looper of the thread that constructs
     * WXCharge.
     */
    private inner class WxPayHandler : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == RESULT_WX_PAY_FOR_ORDER) {   //请求订单信息返回
                if (msg.obj is WxPayParams) {
                    Log.i(TAG, "gen order success")
                    val req = PayReq()
                    val params = msg.obj as WxPayParams
                    req.appId = params.appid
                    req.partnerId = params.partnerid
                    req.prepayId = params.prepayid
                    req.packageValue = params.pkgname
                    req.nonceStr = params.nonce_str
                    req.timeStamp = params.timestamp
                    req.sign = params.sign
                    req.extData = payKey
                    DLog.e(
                        TAG,
                        "wx req: ${req.appId}, ${req.partnerId}, ${req.prepayId}, ${req.packageValue}, ${req.nonceStr}, ${req.timeStamp}, ${req.sign}"
                    )

                    // Clears the shared IWXAPI so getWXAPI builds a new one registered with this
                    // order's app id.
                    setWxAppId(params.appid)

                    // Replaces any instance saved earlier under the same key.
                    saveWxCharge(payKey, this@WXCharge)

                    // When wxAppId is empty, getWXAPI returns null, isPay is false and the
                    // listener gets WXINPAY_FAILED (-1). True only means WeChat accepted the
                    // request; the outcome arrives later as another message.
                    val isPay = getWXAPI()?.sendReq(req) ?: false
                    if (!isPay) {
                        mPayListener?.callback(WXINPAY_FAILED, OrderInfo())
                    }
                } else {
                    Log.i(TAG, "gen order failed: ${msg.obj}")
                    mPayListener?.callback(WXINPAY_FAILED_GEN_ORDER, OrderInfo())
                }
                hideProgressDialog()
            } else {//微信支付结果返回
                mPayListener?.let {
                    val info = OrderInfo()
                    info.orderAmount = mAllPrice
                    info.orderId = mOutTradeNo
                    info.payWay = PayWay.WayWx.typeValue
                    Log.e(TAG, "wx pay code:${msg.what}, msg:${msg.obj}")
                    it.callback(msg.what, info)
                }
            }
        }
    }

    /**
     * Lets other code post payment results, with the result code as what.
     */
    fun getChargeHandler(): Handler {
        return mChargeHandler
    }


    /**
     * Does nothing without a live activity or while a dialog is open; cancelling only closes the
     * dialog and leaves the order request running.
     */
    private fun showProgressDialog(title: String) {
        activityWRf.get()?.let{
            if (loadingDialog == null) {
                loadingDialog = ProgressDialog(it)
                loadingDialog?.isIndeterminate = true
                loadingDialog?.setCancelable(true)
                loadingDialog?.setMessage(title)
                loadingDialog?.setOnCancelListener { }
                loadingDialog?.show()
            }
        }
    }

    /**
     * Clearing the field lets the next showProgressDialog create a new dialog.
     */
    private fun hideProgressDialog() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }


    private fun genOutTradeNo(): String? {
        return mOutTradeNo
    }

    /**
     * Drops the static map entry so it no longer holds this instance, cancels a pending order
     * request and closes its progress dialog; results that arrive later reach no listener.
     */
    fun onDestroy() {
        removeWxCharge(payKey)
        mPayListener = null
        orderDisposable?.dispose()
        hideProgressDialog()
    }

    companion object {


        const val WXINPAY_SUCC = 0
        const val WXINPAY_FAILED = -1
        const val WXINPAY_CANCEL = -2
        const val WXINPAY_FAILED_GEN_ORDER = -3

        private const val TAG = "BSP_WXPAY"
        /**
         * Static, so all WXCharge instances share one IWXAPI and one app id.
         */
        private var msgApi: IWXAPI? = null
        private var wxAppId: String? = null

        /**
         * Maps payKey to the instance awaiting a result; the concurrent map allows lookups from
         * other threads.
         */
        private val chargeMap = ConcurrentHashMap<String, WXCharge>()

        /**
         * Created lazily and only once wxAppId is non-empty; until then it returns null.
         */
        fun getWXAPI(): IWXAPI? {
            if (msgApi == null && !TextUtils.isEmpty(wxAppId)) {
                msgApi = WXAPIFactory.createWXAPI(DalveZoApp.app, null)
                msgApi?.registerApp(wxAppId)
            }
            return msgApi
        }

        fun getWxCharge(key: String): WXCharge? {
            return chargeMap.get(key)
        }

        fun saveWxCharge(key: String, charge: WXCharge) {
            chargeMap.put(key, charge)
        }

        fun removeWxCharge(key: String) {
            chargeMap.remove(key)
        }

        fun setWxAppId(appId: String) {
            wxAppId = appId
            resetWxApi()
        }

        fun resetWxApi() {
            msgApi = null
        }
    }

}
