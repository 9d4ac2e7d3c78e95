/*
 * Checks the small helpers against fixed answers: the lowercase-hex MD5 and SHA digests of "abc",
 * null for a blank string, and the 14-digit year-to-second date format. It also checks form
 * encoding of an ordered map, where a space becomes + and linkedMapOf keeps a before b, an empty
 * query for an empty map, and httpPost and httpGet against the test server, where an unknown path
 * gives null.
 */
package com.dalvezo.sdk.utils

import com.mivarex.pay.TestSupport
import com.mivarex.pay.utils.RequestUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    @Test
    fun digestsDatesAndHttpHelpers() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptUtils.md5("abc"))
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", EncryptUtils.sha("abc"))
        assertNull(EncryptUtils.md5(" "))

        // ymdhms is a shared formatter. Setting it to UTC makes the expected string independent of
        // the machine's zone, and the change stays in place for later users.
        DateUtils.ymdhms.timeZone = TimeZone.getTimeZone("UTC")
        assertEquals("20261217093000", DateUtils.formatYMDHMS(1797499800000L))

        assertEquals("a=1&b=x+y", MZHttpUtils.buildOrderParam(linkedMapOf("a" to "1", "b" to "x y")))
        assertEquals("", RequestUtils.buildUrlParam(emptyMap()))
        val base = TestSupport.server.baseUrl()
        val answer = JSONObject(MZHttpUtils.httpPost("$base/api/channels", "{\"app_id\":\"app1\",\"uid\":\"u\"}"))
        assertEquals(0, answer.getInt("Code"))
        assertNull(MZHttpUtils.httpGet("$base/nothing", mapOf("a" to "1")))
    }
}
