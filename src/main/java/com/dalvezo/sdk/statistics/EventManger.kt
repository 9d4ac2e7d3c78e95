/*
 * Reports a failed payment to the server. uploadPayFail builds a PayFailReq from the game's
 * PayParams, uses an empty sign when none is set, and passes both to uploadPayFailEvent. That
 * method starts a coroutine and uploads through the repository from Injection. Every outcome is
 * only logged, so callers get no result and nothing is retried.
 */
package com.dalvezo.sdk.statistics

import android.util.Log
import com.dalvezo.sdk.PayParams
import com.dalvezo.sdk.data.PayFailReq
import com.dalvezo.sdk.injection.Injection
import com.dalvezo.sdk.net.ApiResult
import com.dalvezo.sdk.net.PayRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class EventManger {
    companion object {
        private const val TAG = "BSPSDK"
    }

    fun uploadPayFailEvent(req: PayFailReq, sign: String) {
        Log.i(TAG, "uploadPayFailEvent")
        // GlobalScope ties the upload to no lifecycle, so this method returns at once and the
        // request can still finish after the caller is gone; the body runs on the main dispatcher.
        GlobalScope.launch(Dispatchers.Main) {
            val repository: PayRepository = Injection.getPayRepository()
            val result = repository.uploadPayFail(sign, req)

            // Each ApiResult case only writes a log line; no branch rethrows, retries or reports
            // back.
            when (result) {
                is ApiResult.Failed -> {
                    // -999 marks a network failure
                    if (result.code == -999) {
                        Log.i(TAG, "upload fail-pay event failed for bad network")
                    } else {
                        Log.i(TAG, "upload fail-pay event failed: ${result.code}")
                    }
                }
                is ApiResult.Success -> {
                    Log.i(TAG, "upload fail-pay event success")
                }
                is ApiResult.Error -> {
                    // An Error is logged with the same text as a Failed result whose code is
                    // anything other than -999.
                    Log.i(TAG, "upload fail-pay event failed: ${result.code}")
                }
            }
        }
    }

    /**
     * Both total_amount and discount_amount carry params.price; when channelId and payOrderNo are omitted, the
     * request sends 0 and an empty order number. Text fields the game left unset are sent empty.
     */
    private fun convertParamsToFailReq(params: PayParams, type: Int, channelId: Int = 0, payOrderNo: String = ""): PayFailReq {
        return PayFailReq(
            app_id = params.appId,
            out_trade_no = params.orderID,
            time_start =  params.timeStart ?: "",
            time_expire = params.timeExpire ?: "",
            notify_url = params.payNotifyUrl ?: "",
            product_code = params.productId ?: "",
            uid = params.uid ?: "",
            product_detail = params.productDesc ?: "",
            total_amount = params.price,
            product_body = params.productName ?: "",
            channel_id = channelId,
            pay_order_no = payOrderNo,
            type = type,
            discount_amount = params.price,
            coupon = null
        )
    }

    fun uploadPayFail(params: PayParams, type: Int) {
        Log.i(TAG, "uploadPayFail: $type")
        // channelId and payOrderNo are left at their defaults, so this path never reports a
        // channel or a payment order number.
        val req = convertParamsToFailReq(params, type)
        val sign = params.sign ?: ""
        uploadPayFailEvent(req, sign)
    }
}
