/*
 * Runs an Alipay payment in two steps. initSDK fetches an order from the repository on an IO
 * thread while a loading dialog shows, then posts the result to a Handler as FLAG_SDK_CHECK_ORDER.
 * That handler sends either the pay_param string or a failure code to the init listener. aliPay
 * takes an order string, runs PayTask.pay on a background thread and posts FLAG_SDK_PAY, which
 * maps resultStatus to a success, cancel or failure code for the pay listener. The Activity is
 * held weakly, and onDestroy drops both listeners, disposes the request and closes the dialog.
 */
package com.mivarex.pay.sdk.ali

import android.app.Activity
import android.app.ProgressDialog
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log

import com.alipay.sdk.app.PayTask
import com.mivarex.pay.DalveZoApp
import com.mivarex.pay.data.AliPayParams
import com.mivarex.pay.data.OrderReq
import com.mivarex.pay.data.bean.PayParams
import com.mivarex.pay.injection.Injection
import com.mivarex.pay.sdk.OrderInfo
import com.mivarex.pay.sdk.PayWay
import com.mivarex.pay.sdk.SDKCallbackListener
import com.mivarex.pay.utils.DLog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference

import kotlin.concurrent.thread

class AliPayCharge {

    /**
     * These are the what codes PayHandler switches on: one for the PayTask result and one for the
     * order request result.
     */
    private val FLAG_SDK_PAY = 1
    private val FLAG_SDK_CHECK_ORDER = 2
    /**
     * The Activity is held weakly, and each use calls get() and skips its work when the Activity
     * is gone.
     */
    private var activityWRf = WeakReference<Activity>(null)
    private var loadingDialog: ProgressDialog? = null
    private var orderDisposable: Disposable? = null

    private var mInitListener: SDKCallbackListener<String>? = null
    private var mPayListener: SDKCallbackListener<OrderInfo>? = null

    /**
     * The no-argument Handler binds to the Looper of the thread that builds AliPayCharge, and
     * every message is handled on that thread.
     */
    private val mChargeHandler = PayHandler()
    /**
     * This is the merchant order ID from PayParams, and it is copied into every OrderInfo sent to
     * the pay listener.
     */
    private var mOutTradeNo: String? = null

    /**
     * This is set only when the order response Code is 0; it stays empty after a nonzero Code or a
     * request error.
     */
    var tradeNo=""

    fun initSDK(activity: Activity, payInfo: PayParams, initListener: SDKCallbackListener<String>) {
        // The weak reference must be set before getAliPayResult, so that showProgressDialog has an
        // Activity to build the dialog on.
        this.activityWRf = WeakReference(activity)
        mInitListener = initListener
        mOutTradeNo = payInfo.orderID

        getAliPayResult(payInfo)

        activityWRf.get()?.let {
            Log.d(TAG,"alipay_Version:" + PayTask(it).version)
        }
    }

    /**
     * On success the order result posts an AliPayParams; a nonzero Code posts the Message text and
     * an error posts an empty string, and PayHandler tells these cases apart only by type.
     */
    private fun getAliPayResult(payInfo: PayParams) {
        showProgressDialog("正在获取订单号，请稍后...")
        val dalveZoRepository = Injection.provideDalveZoRepository(DalveZoApp.app)
        orderDisposable = dalveZoRepository.getOrder(
            payInfo.sign, OrderReq(
                payInfo.appid, payInfo.orderID, payInfo.timeStart,
                payInfo.timeExpire, payInfo.price, payInfo.productId,
                payInfo.productName, payInfo.productDesc, payInfo.defaultPayType, payInfo.uid,
                payInfo.payNotifyUrl, payInfo.coupon, payInfo.realPrice
            )
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                val msg = mChargeHandler.obtainMessage()
                msg.what = FLAG_SDK_CHECK_ORDER
                if (it.Code != 0) {
                    msg.obj = it.Message
                } else {
                    tradeNo=it.Data.pay_order_no
                    msg.obj = it.Data.alipay_params
                }
                mChargeHandler.sendMessage(msg)
            }, Consumer {
                it.printStackTrace()
                val msg = mChargeHandler.obtainMessage()
                msg.what = FLAG_SDK_CHECK_ORDER
                msg.obj = ""
                mChargeHandler.sendMessage(msg)
            })
    }

    fun aliPay(payInfo: String, listener: SDKCallbackListener<OrderInfo>) {
        mPayListener = listener
        // PayTask.pay blocks, so it runs on a new thread; if the Activity has been collected, no
        // message is sent and the listener is never called.
        thread {
            val activity = activityWRf.get()
            if (activity != null) {
                val aliPay = PayTask(activity)
                val result = aliPay.pay(payInfo, true)
                val msg = Message()
                msg.what = FLAG_SDK_PAY
                msg.obj = result
                mChargeHandler.sendMessage(msg)
            }
        }
    }

    private inner class PayHandler : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what ) {
                FLAG_SDK_PAY->{
                    val resultStr = msg.obj.toString()
                    DLog.e(TAG, "alipay result = $resultStr")
                    val payResult = PayResult(resultStr)

                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    val resultInfo = payResult.result // 同步返回需要验证的信息
                    val resultStatus = payResult.resultStatus
                    val orderInfo= OrderInfo()
                    orderInfo.orderId=mOutTradeNo
                    orderInfo.payWay=PayWay.WayAli.typeValue

                    // Status 9000 gives ALIPAY_SUCC and 6001 gives ALIPAY_CANCEL; any other
                    // status, including an empty one, gives ALIPAY_FAILED.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 判断resultStatus 为9000则代表支付成功
                        mPayListener?.callback(ALIPAY_SUCC,orderInfo)
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        // 判断resultStatus 为6001则代表支付取消
                        mPayListener?.callback(ALIPAY_CANCEL,orderInfo)
                    } else {
                        // 其他值就可以判断为支付失败
                        mPayListener?.callback(ALIPAY_FAILED,orderInfo)
                    }
                }

                FLAG_SDK_CHECK_ORDER->{
                    Log.i(TAG, "check order")

                    val resultObj = msg.obj
                    // Only a successful response carries AliPayParams; the Message text and the
                    // empty error string both fall to the else branch.
                    if (resultObj is AliPayParams){
                        Log.i(TAG, "gen order success")
                        val order = resultObj.pay_param
                        if (mInitListener != null) {
                            // An empty pay_param counts as a failure to get the order, even when
                            // Code was 0.
                            if (!TextUtils.isEmpty(order)) {
                                mInitListener?.callback(ALIPAY_SUCC, order)
                            } else {
                                mInitListener?.callback(ALIPAY_FAILED_GEN_ORDER, "获取订单失败")
                            }
                        }
                        Log.i(TAG, "order not null, listener is null?: " + (mInitListener == null))
                    }else{
                        Log.i(TAG, "gen order failed: " + msg.obj)
                        if (mInitListener != null) {
                            mInitListener?.callback(ALIPAY_FAILED_GEN_ORDER, "获取订单失败")
                        }
                    }
                    // The dialog closes after either outcome; the pay step never shows one.
                    hideProgressDialog()
                }
            }
        }
    }

    private fun showProgressDialog(title: String) {
        val activity = activityWRf.get()
        // Only one dialog exists at a time: if one is already showing, or the Activity is gone,
        // nothing happens.
        if (activity != null && loadingDialog == null) {
            loadingDialog = ProgressDialog(activity)
            loadingDialog?.isIndeterminate = true
            loadingDialog?.setCancelable(true)
            loadingDialog?.setMessage(title)
            loadingDialog?.setOnCancelListener { }
            loadingDialog?.show()
        }
    }

    private fun hideProgressDialog() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    /**
     * Messages that arrive after this still reach PayHandler, but they find null listeners and
     * report nothing.
     */
    fun onDestroy() {
        mInitListener = null
        mPayListener = null
        orderDisposable?.dispose()
        hideProgressDialog()
    }

    /**
     * Both listeners use these codes, but the init listener only ever receives ALIPAY_SUCC or
     * ALIPAY_FAILED_GEN_ORDER.
     */
    companion object {
        const val ALIPAY_SUCC = 0              //支付成功
        const val ALIPAY_FAILED = -1           //支付失败
        const val ALIPAY_CANCEL = -2           //支付取消
        const val ALIPAY_FAILED_GEN_ORDER = -3  //获取订单失败
        private const val TAG = "BSP_ALIPAY"
    }


}
