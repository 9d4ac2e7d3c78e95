/*
 * Generic callback that carries a result code and a typed payload.
 */
package com.mivarex.pay.sdk

interface SDKCallbackListener<T> {
    fun callback(code: Int, obj: T)
}
