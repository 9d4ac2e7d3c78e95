/*
 * Parcelable coupon record with a validity window, amounts, rule and scope types and the games it
 * applies to, parcelled by the Parcelize plugin.
 */
package com.dalvezo.sdk.data

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Coupon(
    val ID: Long,

    val CouponTitle: String,

    val ExpiredStart: Long,

    val ExpiredEnd: Long,

    val CouponUseType: Int,

    val CouponRuleType: Int,

    val CouponAmount: Long,

    val CouponDiscount: Long,

    val CouponScopeType: Int,

    val Games: List<Game>,

    val IsDefault: Boolean,

    val DiscountAmount: Long
) : Parcelable {
    /**
     * Prints only the title, so logs leave out amounts and the game list.
     */
    override fun toString(): String {
        return "[CouponTitle: $CouponTitle]"
    }
}
