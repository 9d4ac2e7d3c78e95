/*
 * Holds one PayRepository, created on first request and shared afterwards; Kotlin's lazy is
 * synchronized by default.
 */
package com.dalvezo.sdk.injection

import com.dalvezo.sdk.net.PayRepository

object Injection {
    private val repository by lazy { PayRepository() }

    fun getPayRepository(): PayRepository = repository
}
