/*
 * Tracks the app's application Context and a list of live activities in creation order, shared
 * through static members. Activities add themselves on create and remove themselves on destroy, so
 * the last entry is the newest live one.
 */
package com.mivarex.pay

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.mivarex.pay.service.BSPNotificationManager
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

class ApplicationDelegate : miui.external.ApplicationDelegate() {

    companion object {
        val TAG = "BSP"
        @JvmStatic
        lateinit var app: Context
        @JvmField
        val activityList: MutableList<Activity> = mutableListOf()
        @JvmStatic
        fun addActivity(activity: Activity) {
            activityList.add(activity)
        }
        @JvmStatic
        fun removeActivity(activity: Activity) {
            activityList.remove(activity)
        }
        @JvmStatic
        fun getTopActivity(): Activity {
            // Caller must ensure at least one activity is registered: on an empty list lastIndex
            // is -1 and the lookup throws.
            return activityList[activityList.lastIndex]
        }
        @JvmStatic
        fun isActivityRunning(clsName: String): Boolean {
            for (activity in activityList) {
                // Matches the exact runtime class name, so a subclass instance does not count as
                // its superclass.
                if(TextUtils.equals(activity::class.java.name, clsName)) {
                    return true
                }
            }
            return false
        }
    }

    override fun onCreate() {
        super.onCreate()
        // app is lateinit, so reading it before this line runs throws.
        app = this.applicationContext
        BSPNotificationManager.createChannels(this.applicationContext)
    } // onCreate
} // ApplicationDelegate
