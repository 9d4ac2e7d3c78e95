/*
 * Holds shared compile-time constants: a payment base address, a self-upgrade event code and
 * payment failure type codes.
 */
package com.dalvezo.sdk.constant

object Constants {
    const val PAY_BASE_URL = "https://pay.vendor.example"

    //升级事件：1==>待安装
    const val SELF_UPGRADE_EVENT_INSTALL = 1

    /**
     * Failure types run consecutively from 4 to 9, with 9 covering any case not listed.
     */
    const val TYPE_FAIL_PAY_CANCEL = 4              // 支付取消
    const val TYPE_FAIL_PAY_MISSED_APP = 5          // 未安装指定APP
    const val TYPE_FAIL_PAY_ORDER_TIMEOUT = 6       // 订单超时
    const val TYPE_FAIL_PAY_ORDER_NOT_PAY = 7       // 下单未支付
    const val TYPE_FAIL_PAY_GEN_ORDER_ERR = 8       // 生成订单失败
    const val TYPE_FAIL_PAY_OTHER = 9               // 其他错误
}
