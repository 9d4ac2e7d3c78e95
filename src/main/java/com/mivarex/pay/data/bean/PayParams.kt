package com.mivarex.pay.data.bean

import com.dalvezo.sdk.data.Coupon

/**
 * The order read from the bridge JSON; coupon, realPrice and defaultPayType follow the user's choices.
 * Prices are in fen.
 */
data class PayParams(
    var appid: String = "",
    var orderID: String = "",
    var price: Long = 0,
    var realPrice: Long = 0,
    var buyNum: Int = 1,
    var productId: String = "",
    var productName: String = "",
    var productDesc: String = "",
    var payNotifyUrl: String = "",
    var timeStart: String = "",
    var timeExpire: String = "",
    var uid: String = "",
    var pkgName: String = "",
    var appName: String = "",
    var extension: String = "",
    var sdkVersion: String = "",
    var sign: String = "",
    var coupon: Coupon? = null,
    var defaultPayType: Int = 0
)
