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
        // Fire-and-forget: this returns before the upload runs, the coroutine is tied to no
        // lifecycle, and the outcome is only logged, never returned to the caller or retried.
        GlobalScope.launch(Dispatchers.Main) {
            val repository: PayRepository = Injection.getPayRepository()
            val result = repository.uploadPayFail(sign, req)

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
                    Log.i(TAG, "upload fail-pay event failed: ${result.code}")
                }
            }
        }
    }

    /**
     * Both amount and price carry params.price; when channelId and payOrderNo are omitted, the
     * request sends 0 and an empty order number.
     */
    private fun convertParamsToFailReq(params: PayParams, type: Int, channelId: Int = 0, payOrderNo: String = ""): PayFailReq {
        return PayFailReq(
            appId = params.appId,
            appOrderId = params.orderID,
            orderTimeStart =  params.timeStart,
            orderExpiredTime = params.timeExpire,
            returnUrl = params.payNotifyUrl,
            productId = params.productId,
            userId = params.uid,
            productDesc = params.productDesc,
            amount = params.price,
            productName = params.productName,
            channelId = channelId,
            payOrderNo = payOrderNo,
            failType = type,
            price = params.price
        )
    }

    fun uploadPayFail(params: PayParams, type: Int) {
        Log.i(TAG, "uploadPayFail: $type")
        val req = convertParamsToFailReq(params, type)
        // The sign is passed through from the caller's params as is; it is not computed from req.
        val sign = params.sign
        uploadPayFailEvent(req, sign)
    }
}
