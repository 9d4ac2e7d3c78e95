/*
 * Carries a payment attempt back through SDKCallbackListener; payWay holds a PayWay typeValue,
 * such as 2 for WeChat.
 */
package com.mivarex.pay.sdk

class OrderInfo {
    var orderId: String? = null
    var payWay: Int = 0
    var orderAmount: Float = 0f
}
