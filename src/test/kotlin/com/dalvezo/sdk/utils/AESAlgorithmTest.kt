/*
 * Round-trips a UTF-8 message through the native AESAlgorithm. Encrypt fills a buffer with 16
 * spare bytes for padding and returns a length that is a multiple of 16. Decrypt with the
 * library's key returns the original bytes, and Decrypt with a different key must not.
 */
package com.dalvezo.sdk.utils

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** Plain JUnit: the native library is loaded once, from java.library.path. */
class AESAlgorithmTest {
    @Test
    fun encryptedMessageDecryptsWithTheLibraryKeyOnly() {
        val plain = "订单 o-1001 paid 6.00".toByteArray()
        val cipher = ByteArray(plain.size + 16)
        val n = AESAlgorithm.Encrypt(plain, cipher, plain.size)
        assertEquals(0, n % 16)

        val out = ByteArray(n)
        val m = AESAlgorithm.Decrypt(cipher, out, "OpFcB+JIth1wzySOU6oZaw==".toByteArray(), n)
        assertArrayEquals(plain, out.copyOf(m))

        val wrong = ByteArray(n)
        val w = AESAlgorithm.Decrypt(cipher, wrong, "AAAAAAAAAAAAAAAAAAAAAA==".toByteArray(), n)
        // Passes whether a wrong key makes Decrypt report an error, with a negative length, or
        // produce different bytes.
        assertFalse(w >= 0 && wrong.copyOf(w).contentEquals(plain))
    }
}
