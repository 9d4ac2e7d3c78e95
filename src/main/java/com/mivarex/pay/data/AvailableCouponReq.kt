/*
 * Coupon query request; SerializedName maps appId and totalAmount to snake_case keys for Gson.
 */
package com.mivarex.pay.data

import com.google.gson.annotations.SerializedName

data class AvailableCouponReq(
    @SerializedName("app_id") val appId: String,
    val uid: String,
    @SerializedName("total_amount") val totalAmount: Long
)
