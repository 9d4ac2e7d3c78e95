/*
 * Carries the data of a payment order request, such as amount, channel, callback address and an
 * optional coupon with its discount, as one Parcelable value.
 */
package com.mivarex.pay.data

import android.os.Parcelable
import com.dalvezo.sdk.data.Coupon
import kotlinx.android.parcel.Parcelize

@Parcelize
data class OrderReq(
        val app_id: String,                 // 应用ID
        val out_trade_no: String,           // 应用单号
        val time_start: String,             // 开始时间
        val time_expire: String,            // 过期时间
        val total_amount: Long,             // 金额
        val product_code: String,           // 应用商品code
        val product_body: String,
        val product_detail: String,
        val channel_id: Int,                // 渠道
        val uid: String,
        val notify_url: String,             // 回调地址

        val coupon: Coupon?,
        val discount_amount: Long
) : Parcelable
