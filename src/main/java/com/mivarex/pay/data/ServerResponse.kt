/*
 * Generic reply envelope pairing a numeric status code and message with a typed payload.
 */
package com.mivarex.pay.data

data class ServerResponse<T>(val Code: Int, val Message: String, val Data: T)
