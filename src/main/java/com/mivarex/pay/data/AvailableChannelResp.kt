/*
 * Response wrapping the list of Channel entries returned for a channel query.
 */
package com.mivarex.pay.data

data class AvailableChannelResp(
    val Channels: List<Channel>
)
