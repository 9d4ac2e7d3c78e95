/*
 * Holds one payment request's fields as a data class with read-only properties, value equality and
 * copy(); only coupon may be null.
 */
package com.dalvezo.sdk.data

data class PayFailReq(
    val app_id: String,
    val out_trade_no: String,
    val time_start: String,
    val time_expire: String,
    val total_amount: Long,
    val product_code: String,
    val product_body: String,
    val product_detail: String,
    val channel_id: Int,
    val uid: String,
    val notify_url: String,
    val pay_order_no: String,
    val type: Int,
    val discount_amount: Long,
    val coupon: Coupon?
)
