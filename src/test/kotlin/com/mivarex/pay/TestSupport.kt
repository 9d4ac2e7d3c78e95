package com.mivarex.pay

import android.content.Intent
import android.os.Looper
import androidx.core.content.FileProvider
import com.dalvezo.sdk.BSPSDK
import com.dalvezo.sdk.IBSPSDKPayListener
import com.dalvezo.sdk.PayParams
import com.dalvezo.sdk.PayResult
import com.dalvezo.sdk.order.IMOrderUtils
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import payserver.PayServer

/** One pay-server stand-in for the test JVM's sandbox, and what the tests share. */
object TestSupport {
    val server: PayServer by lazy {
        PayServer(0).start().also { System.setProperty("pay.base.url", it.baseUrl()) }
    }

    /** What reached the game's pay listener, as "success:productId" or "fail:code". */
    val payEvents = mutableListOf<String>()
    private val listener = object : IBSPSDKPayListener {
        override fun onPaySuccess(result: PayResult) {
            payEvents.add("success:${result.productID}:${result.productName}:${result.extension}")
        }

        override fun onPayFail(errCode: Int, msg: String) {
            payEvents.add("fail:$errCode")
        }
    }

    fun reset() {
        server.received.clear()
        payEvents.clear()
        BSPSDK.getInstance().setSDKPayListener(listener)
        // FileProvider caches its roots per process, but each test has its own files folder
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    fun order() = PayParams().apply {
        appId = "app1"; orderID = "o-1001"; price = 600; buyNum = 1; productId = "gem60"
        productName = "60钻石"; productDesc = "a bag of gems"; payNotifyUrl = "https://game.example/notify"
        timeStart = "20261217100000"; timeExpire = "20261217110000"; uid = "u42"; extension = "ext-1"; sign = "s1"
    }

    /** The panel's intent as BSPSDK builds it. */
    fun panelIntent(): Intent {
        BSPSDK.getInstance().init(Robolectric.buildActivity(android.app.Activity::class.java).setup().get())
        return Intent().putExtras(IMOrderUtils.paramsToBundle(order()))
    }

    fun received(prefix: String) = server.received.filter { it.path().startsWith(prefix) }.map { it.body() }

    /** Runs the main looper until cond holds; background threads (Rx, coroutines, Alipay) answer meanwhile. */
    fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }
}
