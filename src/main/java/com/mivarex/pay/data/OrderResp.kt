/*
 * Echoes the request's app, trade number, amount and product fields, and adds a payment order
 * number, wxpay and alipay parameters and a signature, as one Parcelable value.
 */
package com.mivarex.pay.data

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class OrderResp(
        val app_id: String,
        val out_trade_no: String,
        val pay_order_no: String,
        val total_amount: Long,
        val product_code: String,
        val product_body: String,
        val product_detail: String,
        val channel_id: Int,

        val wxpay_params: WxPayParams,
        val alipay_params: AliPayParams,
        val sign: String
) : Parcelable
