/*
 * Pairs an integer code and a message with a payload of generic type T.
 */
package com.dalvezo.sdk.data

data class ServerResponse<T>(
    val Code: Int,
    val Message: String,
    val Data: T
)
