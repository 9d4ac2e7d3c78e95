/*
 * Application subclass that, at process start, stores the application context in a static field
 * and creates notification channels. It also keeps a static activity list filled by addActivity
 * and emptied by removeActivity, where the last added entry counts as the top.
 */
package com.mivarex.pay

import android.app.Activity
import android.app.Application
import android.content.Context
import android.text.TextUtils
import com.mivarex.pay.service.BSPNotificationManager

/**
 * the global application class
 */
class DalveZoApp: Application() {

    override fun onCreate() {
        super.onCreate()
        // Reading app before this assignment throws UninitializedPropertyAccessException.
        app = applicationContext
        BSPNotificationManager.createChannels(applicationContext)
    }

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
            // Throws IndexOutOfBoundsException when the list is empty.
            return activityList[activityList.size - 1]
        }

        @JvmStatic
        fun isActivityRunning(clsName: String): Boolean {
            for (activity in activityList) {
                // Compares fully qualified class names, so clsName must include the package.
                if (TextUtils.equals(activity.javaClass.name, clsName)) {
                    return true
                }
            }
            return false
        }
    }
}
