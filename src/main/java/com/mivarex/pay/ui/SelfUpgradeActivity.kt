/*
 * Handles a self-upgrade install event from the launching intent. For the install event with an
 * APK URI as its data, it opens that URI with the package-archive type. It then finishes itself
 * three seconds later. Any other event, or a missing URI, finishes the activity at once.
 */
package com.mivarex.pay.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import com.dalvezo.sdk.constant.Constants

class SelfUpgradeActivity : Activity() {
    private val mHandler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i(TAG, "onCreate")
        // Touching outside the window closes the activity before the delayed finish.
        setFinishOnTouchOutside(true)
        resolveIntent(intent)
    }

    private fun resolveIntent(intent: Intent?) {
        Log.i(TAG, "resolveIntent")
        // A null intent or a missing extra becomes -1, which falls to the unknown-event branch.
        val eventType = intent?.getIntExtra("event_type", -1) ?: -1
        if (eventType == Constants.SELF_UPGRADE_EVENT_INSTALL) {
            val apkUri: Uri? = intent?.data
            if (apkUri != null) {
                checkSelfUpdate(apkUri)
            } else {
                Log.i(TAG, "self upgrade failed, apk uri is empty")
                finish()
            }
        } else {
            Log.i(TAG, "unknown event: $eventType")
            finish()
        }
    }

    private fun checkSelfUpdate(apkUri: Uri) {
        Log.i(TAG, "checkSelfUpdate")
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
            // The read grant lets the receiving activity open the URI, and NEW_TASK starts it in
            // its own task.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        autoFinish()
    }

    private fun autoFinish() {
        Log.i(TAG, "autoFinish")
        // The 3000 ms delay keeps this activity alive briefly after the installer is launched.
        mHandler.postDelayed({
            Log.i(TAG, "autoFinish start")
            finish()
        }, 3000)
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.i(TAG, "onDestroy")
    }

    companion object {
        private const val TAG = "SelfUpgradeActivity"
    }
}
