package com.mivarex.pay.sdk

/**
 * type is the payResult that AppBroadcastReceiver decodes.
 */
enum class PayError(val type: Int) {
    ERR_OK(0),
    ERR_GEN_ORDER(-1),
    ERR_PAY_FAIL(-2),
    ERR_USER_CANCEL(-3)
}
