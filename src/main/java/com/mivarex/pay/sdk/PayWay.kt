package com.mivarex.pay.sdk

/**
 * typeValue is the server's ChannelType, sent back as channel_id.
 */
enum class PayWay(val typeValue: Int) {
    WayAli(1),
    WayWx(2)
}
