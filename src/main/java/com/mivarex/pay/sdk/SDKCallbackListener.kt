package com.mivarex.pay.sdk

interface SDKCallbackListener<T> {
    abstract fun callback(code: Int, obj: T)
}
