/*
 * Robolectric tests of BSPSDK, the game-facing entry point. Before each test, TestSupport.reset()
 * runs, then onAppCreate, and then init with a fresh game activity. The tests cover meta-data
 * reading and the tracking of the resumed activity, init results, pay with a bad order or with a
 * present, missing or outdated pay service, the mapping of the pay-result broadcast, lifecycle
 * forwarding, and the logging of fail-event uploads. Outcomes are read from TestSupport.payEvents
 * as fail:code or success entries and from requests recorded by TestSupport.received; tests that
 * depend on an upload wait with waitFor rather than one idle().
 */
package com.dalvezo.sdk

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.dalvezo.sdk.data.PayFailReq
import com.dalvezo.sdk.statistics.EventManger
import com.mivarex.pay.TestSupport
import com.mivarex.pay.TestSupport.payEvents
import com.mivarex.pay.TestSupport.received
import com.mivarex.pay.TestSupport.waitFor
import com.mivarex.pay.ui.SelfUpgradeActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class BSPSDKTest {
    /**
     * getInstance returns one shared object, so setUp re-runs onAppCreate and init for each test
     * instead of relying on state left by an earlier one.
     */
    private val sdk = BSPSDK.getInstance()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var game: Activity

    @Before
    fun setUp() {
        TestSupport.reset()
        sdk.onAppCreate(app)
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        sdk.init(game)
    }

    /**
     * Runs everything posted to the main looper; results that pay or other threads post appear in
     * payEvents only after this.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Under Robolectric the game and the pay service are one package: it stands "missing" while pay() checks. */
    private fun payWithoutService(order: PayParams = TestSupport.order()) {
        // The package info is captured first so the same entry can be reinstalled as soon as pay
        // returns. Only pay's own check sees the package missing; later clicks on the prompt see
        // it present again.
        val pm = shadowOf(app.packageManager)
        val info = pm.getInternalMutablePackageInfo(app.packageName)
        pm.removePackage(app.packageName)
        sdk.pay(order)
        pm.installPackage(info)
    }

    /**
     * Takes the newest dialog as pay's prompt, so it must be read before any other dialog opens.
     */
    private fun prompt() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun setUpFollowsTheResumedActivityAndReadsMetaData() {
        // The meta-data is changed after setUp and onAppCreate is called again, which shows the
        // bundle is read at that call rather than kept from earlier.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            .applicationInfo!!.metaData = Bundle().apply { putString("channel", "c7") }
        sdk.onAppCreate(app)
        assertEquals("c7", sdk.metaData.getString("channel"))

        // Building and resuming another activity makes it sdk.context without another init call.
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val other = controller.get()
        assertSame(other, sdk.context)
        // an install prompt is cancelled with its activity, which reports the missing service
        payWithoutService()
        assertTrue(prompt().isShowing)
        // Destroying the activity that owns the prompt dismisses it, and the cancelled prompt
        // reports type 5, the same type a declined install sends in
        // payWithTheServiceMissingPromptsToInstall.
        controller.pause().stop().destroy()
        assertTrue(!prompt().isShowing)
        waitFor { received("/api/payfail/").isNotEmpty() }
        assertEquals(5L, received("/api/payfail/")[0]["type"])
    }

    @Test
    fun initResultsReachEveryListenerOnTheMainThread() {
        // Both results are fired from a background thread. got is still empty afterwards, which
        // proves delivery is posted rather than inline. After idle(), both listeners have both
        // results, so a second setSDKInitListener adds a listener instead of replacing the first.
        // ok true means the callback ran on the main looper; containsAll ignores the order.
        val got = mutableListOf<String>()
        val listener = { tag: String ->
            object : IBSPSDKInitListener {
                override fun onInitSuccess(result: InitResult) { got.add("$tag ok ${Looper.myLooper() == Looper.getMainLooper()}") }
                override fun onInitFail(errCode: Int, msg: String) { got.add("$tag fail $errCode $msg") }
            }
        }
        sdk.setSDKInitListener(listener("a"))
        sdk.setSDKInitListener(listener("b"))
        Thread { sdk.onInitSuccess(InitResult()); sdk.onInitFail(MZCode.CODE_INIT_FAIL, "x") }.apply { start(); join() }
        assertTrue(got.isEmpty())
        idle()
        assertTrue(got.containsAll(listOf("a ok true", "b ok true", "a fail 2 x", "b fail 2 x")))
    }

    @Test
    fun payWithoutAppIdOrOrderIdFailsWithoutUi() {
        // An empty appId and a null orderID both answer fail:8, which shows up only after idle().
        // Neither the panel activity nor a service is started.
        sdk.pay(TestSupport.order().apply { appId = "" })
        sdk.pay(TestSupport.order().apply { orderID = null })
        idle()
        assertEquals(listOf("fail:8", "fail:8"), payEvents)
        assertNull(shadowOf(game).nextStartedActivity)
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun payWithTheServiceCurrentStartsThePanel() {
        // With the service present, pay starts WakeService and then MainActivity, passing the
        // order as JSON in bsp_bridge_order. orderID travels as orderId and extension as
        // extradata, and price stays 600 in fen. Under Robolectric the service is this app, so
        // pkgName and appName are the test app's own.
        sdk.pay(TestSupport.order())
        assertEquals("com.mivarex.pay.service.WakeService", shadowOf(app).nextStartedService.component!!.className)
        val intent = shadowOf(game).nextStartedActivity
        assertEquals("com.mivarex.pay.ui.MainActivity", intent.component!!.className)
        val order = JSONObject(intent.getStringExtra("bsp_bridge_order")!!)
        assertEquals("app1", order.getString("appid"))
        assertEquals("o-1001", order.getString("orderId"))
        assertEquals(600, order.getInt("price"))
        assertEquals("ext-1", order.getString("extradata"))
        assertEquals("com.mivarex.pay", order.getString("pkgName"))
        assertEquals("支付服务", order.getString("appName"))
        assertEquals("2_1.0.1", order.getString("sdkver"))
        assertEquals("s1", order.getString("sign"))
    }

    @Test
    fun payWithTheServiceMissingPromptsToInstall() {
        payWithoutService()
        // Accepting the prompt copies the bundled APK into filesDir under DALVEZO_APK_NAME and
        // starts the system installer with ACTION_VIEW and the package-archive MIME type, as
        // SDKTools.NormalInstall does.
        prompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        val install = shadowOf(game).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertTrue(java.io.File(game.filesDir, BSPSDK.DALVEZO_APK_NAME).length() > 0)

        // The second prompt is declined. Both accepting and declining answer fail:9 and upload a
        // type 5 event. In that event out_trade_no comes from orderID, product_body from
        // productName, and a null productDesc becomes an empty product_detail.
        payWithoutService(TestSupport.order().apply { productDesc = null }) // a game may leave it unset
        prompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); idle()
        waitFor { received("/api/payfail/").size == 2 }
        assertEquals(listOf("fail:9", "fail:9"), payEvents)
        val event = received("/api/payfail/")[0]
        assertEquals(5L, event["type"])
        assertEquals("o-1001", event["out_trade_no"])
        assertEquals("60钻石", event["product_body"])
        assertEquals("", received("/api/payfail/")[1]["product_detail"])
    }

    @Test
    fun payWithTheServiceTooOldPromptsToUpgrade() {
        // versionCode 1 is below MIN_PAY_SERVICE_VERSION_CODE (2), so the service counts as
        // outdated.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = 1
        sdk.pay(TestSupport.order())
        // Accepting starts SelfUpgradeActivity with event_type 1 and the copied APK as data, the
        // path SDKTools.startSelfUpgrade takes. It answers fail:10 and uploads type 9.
        prompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        val upgrade = shadowOf(game).nextStartedActivity
        assertEquals(SelfUpgradeActivity::class.java.name, upgrade.component!!.className)
        assertEquals(1, upgrade.getIntExtra("event_type", -1))
        assertTrue(upgrade.data.toString().endsWith(BSPSDK.DALVEZO_APK_NAME))
        waitFor { received("/api/payfail/").isNotEmpty() }
        assertEquals(listOf("fail:10"), payEvents)
        assertEquals(9L, received("/api/payfail/")[0]["type"])

        // Declining the upgrade still opens the panel with the outdated service.
        sdk.pay(TestSupport.order())
        prompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); idle()
        assertEquals("com.mivarex.pay.ui.MainActivity", shadowOf(game).nextStartedActivity.component!!.className)
    }

    @Test
    fun payResultBroadcastReachesThePayListener() {
        // setPackage limits delivery to this app. A null result sends the intent with no data
        // bundle at all.
        fun broadcast(result: Int?) = app.sendBroadcast(Intent("com.mivarex.pay.action.PAY_RESULT").setPackage(app.packageName)
            .apply { if (result != null) putExtra("data", Bundle().apply {
                putInt("payResult", result); putString("productId", "gem60"); putString("productName", "60钻石"); putString("ext", "e")
            }) })
        // The mapping traced: 0 gives success with productId, productName and ext. -3 gives
        // fail:6. -2, -1, the unknown 7 and a missing bundle all give fail:5.
        listOf(0, -3, -2, -1, 7, null).forEach { broadcast(it) }
        idle()
        assertEquals(listOf("success:gem60:60钻石:e", "fail:6", "fail:5", "fail:5", "fail:5", "fail:5"), payEvents)
    }

    @Test
    fun activityCallbacksAreForwarded() {
        val calls = mutableListOf<String>()
        // Each lifecycle method is forwarded to the registered callback in call order.
        // takeLast(10) checks only the last ten entries, so any earlier calls do not fail the
        // test.
        sdk.setActivityCallback(object : IActivityCallback {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) { calls.add("result $requestCode $resultCode") }
            override fun onResume() { calls.add("resume") }
            override fun onPause() { calls.add("pause") }
            override fun onDestroy() { calls.add("destroy") }
            override fun onNewIntent(intent: Intent?) { calls.add("newIntent") }
            override fun onStop() { calls.add("stop") }
            override fun onStart() { calls.add("start") }
            override fun onRestart() { calls.add("restart") }
            override fun onBackPressed() { calls.add("back") }
            override fun onCreate() { calls.add("create") }
        })
        sdk.onCreate(); sdk.onStart(); sdk.onResume(); sdk.onActivityResult(3, 4, null); sdk.onNewIntent(Intent())
        sdk.onBackPressed(); sdk.onPause(); sdk.onStop(); sdk.onRestart(); sdk.onDestroy()
        assertEquals(listOf("create", "start", "resume", "result 3 4", "newIntent", "back", "pause", "stop", "restart", "destroy"),
            calls.takeLast(10))
    }

    @Test
    fun payFailUploadLogsServerErrorsAndNetworkFailures() {
        // The first argument is app_id. Left empty, the server answers Code 1, which is logged as
        // failed: 1; the copy with app1 is accepted.
        val req = PayFailReq("", "o-1", "", "", 600, "p", "b", "d", 1, "u", "n", "", 4, 600, null)
        EventManger().uploadPayFailEvent(req, "s")
        waitFor { ShadowLog.getLogsForTag("BSPSDK").any { it.msg == "upload fail-pay event failed: 1" } }

        EventManger().uploadPayFailEvent(req.copy(app_id = "app1"), "s")
        waitFor { ShadowLog.getLogsForTag("BSPSDK").any { it.msg == "upload fail-pay event success" } }

        val url = System.getProperty("pay.base.url")
        // Port 1 on the loopback address is not expected to accept connections, so httpPost
        // returns no body, the result is Failed(-999), and the upload is logged as bad network.
        System.setProperty("pay.base.url", "http://127.0.0.1:1")
        try {
            EventManger().uploadPayFailEvent(req, "s")
            waitFor { ShadowLog.getLogsForTag("BSPSDK").any { it.msg == "upload fail-pay event failed for bad network" } }
        } finally {
            System.setProperty("pay.base.url", url)
        }
    }
}
