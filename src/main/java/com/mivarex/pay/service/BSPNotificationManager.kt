/*
 * Registers the app's default-importance notification channel, whose id is passed to
 * Notification.Builder elsewhere, so createChannels has to run before anything is posted on that
 * channel.
 */
package com.mivarex.pay.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

class BSPNotificationManager {
    companion object {
        const val CHANNEL_NORMAL = "bsp_channel_normal"

        @JvmStatic
        fun createChannels(context: Context) {
            // If the notification service cannot be obtained, the method returns without creating
            // any channel.
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager? ?: return
            val normalChannel =
                NotificationChannel(
                    CHANNEL_NORMAL,
                    "普通通知", NotificationManager.IMPORTANCE_DEFAULT
                )
            normalChannel.description = "黑鲨支付普通通知"
            notificationManager.createNotificationChannel(normalChannel)
        }
    }
}
