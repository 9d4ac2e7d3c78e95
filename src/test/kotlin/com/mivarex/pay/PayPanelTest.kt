package com.mivarex.pay

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivarex.pay.TestSupport.received
import com.mivarex.pay.TestSupport.waitFor
import com.mivarex.pay.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PayPanelTest {
    @Before
    fun setUp() = TestSupport.reset()

    @Test
    fun panelOpensFromTheOrder() {
        assertTrue(RuntimeEnvironment.getApplication() is DalveZoApp)
        val panel = Robolectric.buildActivity(MainActivity::class.java, TestSupport.panelIntent()).setup().get()
        // Both parts are needed: the request can be recorded before its answer has reached
        // tv_coupon.
        waitFor { received("/api/coupons").isNotEmpty() && panel.findViewById<TextView>(R.id.tv_coupon).text.isNotEmpty() }

        assertEquals("60钻石", panel.findViewById<TextView>(R.id.feename).text)
        // The order's price of 600 fen is shown as 6.00 yuan.
        assertEquals("立即支付 ¥6.00", panel.findViewById<Button>(R.id.btn_confirm_pay).text)
        assertEquals(View.VISIBLE, panel.findViewById<View>(R.id.ll_alipay).visibility)
        assertEquals(View.VISIBLE, panel.findViewById<View>(R.id.ll_wechat).visibility)
        // no WeChat app here: dimmed, marked, and Alipay chosen
        assertEquals(View.VISIBLE, panel.findViewById<View>(R.id.tv_wx_not_installed).visibility)
        assertEquals(View.VISIBLE, panel.findViewById<View>(R.id.iv_selected_alipay).visibility)
        assertEquals("2张可用", panel.findViewById<TextView>(R.id.tv_coupon).text)
        // This is 600L, not 600, because the server's Gson reads whole numbers as Long, and an
        // Integer would not equal it.
        assertEquals(600L, received("/api/coupons")[0]["total_amount"])
        assertEquals("u42", received("/api/channels")[0]["uid"])
    }

    @Test
    fun anIntentWithoutTheOrderFinishes() {
        // The intent has no order extras, so the panel finishes at once.
        val panel = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("x", 1)).setup().get()
        assertTrue(panel.isFinishing)
    }

    @Test
    fun aCouponChangesThePayPriceAndDroppingItResetsIt() {
        val panel = Robolectric.buildActivity(MainActivity::class.java, TestSupport.panelIntent()).setup().get()
        waitFor { panel.findViewById<TextView>(R.id.tv_coupon).text == "2张可用" }
        panel.findViewById<View>(R.id.tv_coupon).performClick()
        val list = panel.findViewById<RecyclerView>(R.id.rv_coupon_list)
        // Without measure and layout the list binds no holders, and
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        // Position 0 is the default tenth-off coupon, and position 1 is the 20 % one.
        val item = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("8折券", item.findViewById<TextView>(R.id.tv_coupon_title).text)
        assertEquals("适用范围：app1", item.findViewById<TextView>(R.id.tv_coupon_scope).text)
        item.findViewById<View>(R.id.btn_use).performClick()

        // 600 × 80 / 100 = 480 fen, so the button shows 4.80 and the reduction line shows 600 −
        // 480 = 120 fen as -1.20.
        assertEquals("立即支付 ¥4.80", panel.findViewById<Button>(R.id.btn_confirm_pay).text)
        assertEquals("-1.20", panel.findViewById<TextView>(R.id.tv_reduct_price).text)
        panel.findViewById<View>(R.id.tv_coupon_nonuse).performClick()
        assertEquals("立即支付 ¥6.00", panel.findViewById<Button>(R.id.btn_confirm_pay).text)
        assertEquals(View.GONE, panel.findViewById<View>(R.id.tv_reduct_price).visibility)
    }
}
