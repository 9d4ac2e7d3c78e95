/*
 * Integer codes for coupon rule, use and scope types; values restart at 1 in each group.
 */
package com.mivarex.pay.data.bean

/**
 * The same number means different things per group, e.g. 2 is both an arbitrary rule and a
 * reduction use type, so a code is only meaningful with its group.
 */
object PayConstants {
    const val COUPON_RULE_TYPE_SPECIFY = 1
    const val COUPON_RULE_TYPE_ARBITRARILY = 2

    const val COUPON_USE_TYPE_DISCOUNT = 1
    const val COUPON_USE_TYPE_REDUCTION = 2

    const val COUPON_SCOPE_TYPE_ALL = 1
    const val COUPON_SCOPE_TYPE_PARTIAL = 2
    const val COUPON_SCOPE_TYPE_SINGLE = 3
    const val COUPON_SCOPE_TYPE_OTHER = 4
}
