/*
 * Response wrapping the Coupon list returned by a coupon query.
 */
package com.mivarex.pay.data

import com.dalvezo.sdk.data.Coupon

data class AvailableCouponResp (val Coupons: List<Coupon>)
