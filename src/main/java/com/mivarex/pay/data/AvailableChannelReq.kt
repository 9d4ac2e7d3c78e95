/*
 * Request carrying app and user ids for the available-channel query.
 */
package com.mivarex.pay.data

data class AvailableChannelReq (
    val app_id: String,
    val uid: String
)
