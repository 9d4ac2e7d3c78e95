/*
 * Robolectric tests of the pay service's side: the MainActivity panel opened from
 * TestSupport.panelIntent(), the Alipay and WeChat charge paths, the cancel dialog, the upload
 * sent when the panel is left unpaid, SelfUpgradeActivity, WakeService and the panel's layout
 * across rotation. Outcomes are read from TestSupport.payEvents and from the server requests
 * TestSupport.received returns for a path prefix, so each check waits with waitFor until the
 * asynchronous work has landed.
 */
package com.mivarex.pay

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.mivarex.pay.TestSupport.payEvents
import com.mivarex.pay.TestSupport.received
import com.mivarex.pay.TestSupport.waitFor
import com.mivarex.pay.data.bean.PayParams
import com.mivarex.pay.sdk.OrderInfo
import com.mivarex.pay.sdk.PayWay
import com.mivarex.pay.sdk.SDKCallbackListener
import com.mivarex.pay.sdk.wxin.WXCharge
import com.mivarex.pay.service.BSPNotificationManager
import com.mivarex.pay.service.WakeService
import com.mivarex.pay.ui.MainActivity
import com.mivarex.pay.ui.SelfUpgradeActivity
import com.mivarex.pay.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PayFlowTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestSupport.reset()

    private fun openPanel(): MainActivity {
        val panel = Robolectric.buildActivity(MainActivity::class.java, TestSupport.panelIntent()).setup().get()
        // The coupon line reads 2张可用 only once the coupon request has returned, so clicks made
        // after openPanel act on a loaded panel.
        waitFor { panel.findViewById<TextView>(R.id.tv_coupon).text == "2张可用" }
        return panel
    }

    /**
     * Registering a com.tencent.mm package with a signature makes the panel treat WeChat as
     * installed.
     */
    private fun installWeChat() = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = "com.tencent.mm"; signatures = arrayOf(android.content.pm.Signature("0102"))
    })

    @Test
    fun alipayCreatesTheOrderAndEndsInABroadcast() {
        val panel = openPanel()
        // Alipay is chosen by default. The order request goes to /api/order/ plus the sign s1,
        // with channel_id 1 (PayWay.WayAli), out_trade_no from the order, and total_amount 600 in
        // fen. The failed payment then answers fail:5 and uploads type 9.
        panel.findViewById<View>(R.id.btn_confirm_pay).performClick()
        waitFor { panel.isFinishing }
        waitFor { received("/api/payfail/").isNotEmpty() && payEvents.isNotEmpty() }
        val order = received("/api/order/s1")[0]
        assertEquals(1L, order["channel_id"])
        assertEquals("o-1001", order["out_trade_no"])
        assertEquals(600L, order["total_amount"])
        // with no Alipay app PayTask answers unpaid (5000): a failed payment
        assertEquals(listOf("fail:5"), payEvents)
        assertEquals(9L, received("/api/payfail/")[0]["type"])
    }

    @Test
    fun weChatAbsentCreatesNoOrder() {
        val panel = openPanel()
        // Choosing WeChat while it is absent answers fail:5 and sends no order request at all.
        panel.findViewById<View>(R.id.ll_wechat).performClick()
        panel.findViewById<View>(R.id.btn_confirm_pay).performClick()
        waitFor { panel.isFinishing && payEvents.isNotEmpty() }
        assertEquals(listOf("fail:5"), payEvents) // ERR_GEN_ORDER, -1
        assertTrue(received("/api/order/").isEmpty())
    }

    @Test
    fun weChatPresentSendsThePayReq() {
        installWeChat()
        val panel = openPanel()
        // Once WeChat is installed, it is preselected.
        assertEquals(View.VISIBLE, panel.findViewById<View>(R.id.iv_selected_wxpay).visibility)
        panel.findViewById<View>(R.id.btn_confirm_pay).performClick()
        waitFor { panel.isFinishing && payEvents.isNotEmpty() }
        // channel_id 2 is PayWay.WayWx.typeValue.
        assertEquals(2L, received("/api/order/s1")[0]["channel_id"])
        // the real SDK refuses the PayReq with no genuine WeChat app: pay failed, -2
        assertEquals(listOf("fail:5"), payEvents)
    }

    @Test
    fun weChatAnswerReachesTheChargeRegisteredUnderItsKey() {
        installWeChat()
        val codes = mutableListOf<Pair<Int, OrderInfo>>()
        // The charge is registered under game.key. The onResp below carries that key in extData,
        // which routes the answer to this charge.
        val charge = WXCharge("game.key")
        val activity = Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
        charge.initSDK(activity, object : SDKCallbackListener<String> { override fun callback(code: Int, obj: String) {} })
        // price and realPrice are 600 fen, and defaultPayType 2 selects WeChat.
        charge.wxPay(PayParams(appid = "app1", orderID = "o-7", price = 600, realPrice = 600, sign = "s1", defaultPayType = 2),
            object : SDKCallbackListener<OrderInfo> { override fun callback(code: Int, obj: OrderInfo) { codes.add(code to obj) } })
        waitFor { codes.isNotEmpty() }
        activity.onResp(PayResp().apply { extData = "game.key"; errCode = 0 })
        shadowOf(Looper.getMainLooper()).idle()
        // The first callback, -1, arrives from wxPay before onResp. The errCode 0 answer then
        // arrives as code 0, carrying order o-7 and payWay 2, and the entry activity finishes.
        assertEquals(listOf(-1, 0), codes.map { it.first })
        assertEquals("o-7", codes[1].second.orderId)
        assertEquals(PayWay.WayWx.typeValue, codes[1].second.payWay)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cancelDialogContinuesOrCancels() {
        val panel = openPanel()
        // Back opens the cancel dialog showing the expiring coupon: 60 fen shown with two decimals
        // as 0.60, and a day count that the check accepts as 02 or 03. bs_btn_yes closes the
        // dialog and leaves the panel open.
        panel.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.ll_time_left).visibility)
        assertEquals("您有一张0.60元优惠券即将过期", dialog.findViewById<TextView>(R.id.tv_coupon_title).text)
        assertTrue(Regex("0[23]").matches(dialog.findViewById<TextView>(R.id.tv_coupon_time_day).text)) // 3 days ahead
        dialog.findViewById<View>(R.id.bs_btn_yes).performClick()
        assertFalse(dialog.isShowing || panel.isFinishing)

        // The close icon opens the same dialog. bs_btn_no cancels the payment: fail:6 and an
        // upload of type 4.
        panel.findViewById<View>(R.id.iv_close_one).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bs_btn_no).performClick()
        waitFor { panel.isFinishing && payEvents.isNotEmpty() && received("/api/payfail/").isNotEmpty() }
        assertEquals(listOf("fail:6"), payEvents)
        assertEquals(4L, received("/api/payfail/")[0]["type"])
    }

    @Test
    fun leavingWithoutPayingUploadsType7() {
        // Once coupons are loaded, destroying the panel without paying uploads type 7.
        val controller = Robolectric.buildActivity(MainActivity::class.java, TestSupport.panelIntent()).setup()
        waitFor { received("/api/coupons").isNotEmpty() }
        controller.pause().stop().destroy()
        waitFor { received("/api/payfail/").isNotEmpty() }
        assertEquals(7L, received("/api/payfail/")[0]["type"])
    }

    @Test
    fun selfUpgradeInstallsTheApkOrCloses() {
        val apk = Uri.parse("content://com.mivarex.pay.fileprovider/apk/bsp_service.apk")
        // With event_type 1 and a data URI, the activity starts ACTION_VIEW on that URI and stays
        // open until the looper has advanced three seconds. Without data, or with event_type 2, it
        // finishes at once.
        val upgrade = Robolectric.buildActivity(SelfUpgradeActivity::class.java,
            Intent().putExtra("event_type", 1).setData(apk)).setup().get()
        val install = shadowOf(upgrade).nextStartedActivity
        assertEquals(apk, install.data)
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertFalse(upgrade.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(upgrade.isFinishing)

        assertTrue(Robolectric.buildActivity(SelfUpgradeActivity::class.java, Intent().putExtra("event_type", 1)).setup().get().isFinishing)
        assertTrue(Robolectric.buildActivity(SelfUpgradeActivity::class.java, Intent().putExtra("event_type", 2).setData(apk)).setup().get().isFinishing)
    }

    @Test
    fun wakeServiceRunsInTheForegroundThenStops() {
        // startCommand puts the service in the foreground with a notification on CHANNEL_NORMAL,
        // and the service then stops itself.
        val service = Robolectric.buildService(WakeService::class.java).create().startCommand(0, 1).get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(BSPNotificationManager.CHANNEL_NORMAL, notification.channelId)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun rotationKeepsThePanelWidthAndPosition() {
        val controller = Robolectric.buildActivity(MainActivity::class.java, TestSupport.panelIntent()).setup()
        val panel = controller.get()
        // The panel width and the cancel dialog width are taken in portrait. After the switch to
        // landscape, the panel keeps that width, matches the dialog, stays anchored bottom-left
        // and is not finished.
        val width = panel.window.attributes.width
        panel.onBackPressed()
        val dialogWidth = ShadowDialog.getLatestDialog().window!!.attributes.width
        RuntimeEnvironment.setQualifiers("+land")
        controller.configurationChange(Configuration(app.resources.configuration))
        app.sendBroadcast(Intent(Intent.ACTION_CONFIGURATION_CHANGED)) // the system's part
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(width, panel.window.attributes.width)
        assertEquals(width, dialogWidth)
        assertEquals(android.view.Gravity.BOTTOM or android.view.Gravity.LEFT,
            (panel.window.decorView.layoutParams as android.view.WindowManager.LayoutParams).gravity)
        assertFalse(panel.isFinishing)
    }
}
