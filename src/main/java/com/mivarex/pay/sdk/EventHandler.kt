/*
 * Reports a failed payment by copying the order fields of a PayParams, the failure type and the
 * pay order number into a PayFailReq for EventManger.
 */
package com.mivarex.pay.sdk

import android.util.Log

import com.mivarex.pay.data.bean.PayParams
import com.dalvezo.sdk.data.PayFailReq
import com.dalvezo.sdk.statistics.EventManger

class EventHandler {

    /**
     * Inside apply the bare names read the PayParams fields, and sign is passed on separately.
     */
    fun uploadPayFail(params: PayParams,type: Int,payOrderNo:String=""){
        Log.i(TAG,"upload pay fail: $type")
        params.apply {
            val payFailReq= PayFailReq(appid,orderID,timeStart,timeExpire,price,productId,
                productName,productDesc,defaultPayType,uid,payNotifyUrl,payOrderNo,type,realPrice,coupon)
            val eventManger=EventManger()
            eventManger.uploadPayFailEvent(payFailReq,sign)
        }
    }
    companion object {
        const val TAG="EventHandler"
    }
}
