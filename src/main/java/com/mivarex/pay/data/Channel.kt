/*
 * One channel entry pairing an integer type code with its name.
 */
package com.mivarex.pay.data

data class Channel (
    val ChannelType: Int,
    val ChannelName: String
)
