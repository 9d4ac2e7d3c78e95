/*
 * Runs a short-lived foreground service. onCreate posts a notification on BSPNotificationManager's
 * normal channel and puts the service in the foreground, and onStartCommand then asks the service
 * to stop at once. onDestroy removes the notification, so every start ends with the service gone.
 * The channel must already exist when onCreate builds the notification.
 */
package com.mivarex.pay.service

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import com.mivarex.pay.R

class WakeService : Service() {
    override fun onCreate() {
        super.onCreate()
        Log.i(TAG, "onCreate")
        val notification = buildNotification()
        // Entering the foreground in onCreate happens before onStartCommand runs, so the service
        // is already in the foreground when stopSelf is called.
        startForeground(1, notification)
    }

    private fun buildNotification(): Notification {
        return Notification.Builder(this, BSPNotificationManager.CHANNEL_NORMAL)
            .setContentTitle(getString(R.string.app_name))
            .setAutoCancel(true)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setTicker("Pay").build()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.i(TAG, "onStartCommand")
        stopSelf()
        // START_NOT_STICKY means the system does not recreate the service if it is killed.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        Log.i(TAG, "onBind")
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        stopForeground(true)
        Log.i(TAG, "onDestroy")
    }

    companion object {
        private const val TAG = "WakeService"
    }
}
