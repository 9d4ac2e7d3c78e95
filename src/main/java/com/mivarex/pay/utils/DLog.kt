/*
 * Thin forwarders to android.util.Log at info and error level, with no filtering.
 */
package com.mivarex.pay.utils

import android.util.Log

object DLog {
    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
