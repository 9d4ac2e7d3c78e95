/*
 * Adjusts activity and dialog windows. @JvmStatic lets Java call each helper as a static method.
 * The helpers choose the keyboard mode by orientation, size windows to the screen's shorter side,
 * shift a dialog by half the navigation bar's height according to rotation, and anchor an activity
 * window at the bottom. Each helper that takes a nullable window does nothing to it when that
 * window is null. The helpers share no state except the log tag, so they can be called in any
 * order.
 */
package com.mivarex.pay.utils

import android.app.Activity
import android.content.res.Configuration
import android.util.Log
import android.view.Gravity
import android.view.Surface
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils

object DisplayUtils {
    private const val TAG = "DisplayUtils"

    @JvmStatic
    fun adaptWindowSoftInputMode(window : Window?
                                 , configuration : Configuration?) {
        Log.i(TAG, "adaptWindowSoftInputMode")

        // A null configuration gives a null orientation. Orientations other than portrait and
        // landscape also fall through to the last branch, which logs "orientation is null".
        val orientation = configuration?.orientation

        if (window != null) {
            if (orientation != null && orientation == Configuration.ORIENTATION_PORTRAIT) {
                //portrait -> vertical
                //窗口始终调整大小
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            } else if (orientation != null && orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //landscape -> horizontal
                //窗口不会调整大小，但是内容通过滚动对焦点可见
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            } else {
                Log.i(TAG, "orientation is null")
            }
        }
    }

    @JvmStatic
    fun adaptWindowWidth(window : Window?
                         , widthOnly: Boolean = false) {
        Log.i(TAG, "adaptWindowWidth -> widthOnly: $widthOnly")
        if (window != null) {
            val params = window.attributes
            // The shorter screen side keeps the window at portrait width in either orientation. On
            // a 1080 by 2340 screen it is 1080 both ways.
            params.width = DisplayUtils.getRealScreenWidth()
            // With widthOnly the existing height is kept; otherwise the window fills the height.
            if (!widthOnly) params.height = ViewGroup.LayoutParams.MATCH_PARENT
            // Assigning the attributes back is what applies the changed width and height to the
            // window.
            window.attributes = params
        }
    }

    @JvmStatic
    fun getRealScreenWidth(): Int {
        val screenWidth = ScreenUtils.getScreenWidth()
        val screenHeight = ScreenUtils.getScreenHeight()
        // The shorter of the two screen dimensions is taken as the width whichever way the device
        // is turned.
        return Math.min(screenWidth, screenHeight)
    }

    @JvmStatic
    fun getRealScreenHeight(): Int {
        val screenWidth = ScreenUtils.getScreenWidth()
        val screenHeight = ScreenUtils.getScreenHeight()
        // The longer dimension is taken as the height, the counterpart of getRealScreenWidth.
        return Math.max(screenWidth, screenHeight)
    }

    @JvmStatic
    fun setDialogWindowMarginLeft(activity : Activity
                                  , dialogWindow : Window?) {
        Log.i(TAG, "setDialogWindowMarginLeft")

        // Without a visible navigation bar, the dialog's x offset is left as it was.
        if (!BarUtils.isNavBarVisible(activity)) {
            Log.i(TAG, "isNavBarVisible false")
            return
        }

        val navHeight = BarUtils.getNavBarHeight()

        if (dialogWindow != null) {
            val windowManager = dialogWindow.windowManager
            val defaultDisplay = windowManager.defaultDisplay

            val rotation = defaultDisplay.rotation
            val lp = dialogWindow.attributes

            Log.i(TAG, "rotation: $rotation")
            if (rotation == Surface.ROTATION_90) {
                // Integer division: a 126-pixel bar moves the dialog 63 pixels at 90 degrees and
                // -63 at 270 degrees.
                val offset = navHeight / 2
                lp.x = offset
                dialogWindow.attributes = lp
                Log.i(TAG, "offset: $offset")
            } else if (rotation == Surface.ROTATION_270) {
                val offset = -(navHeight / 2)
                lp.x = offset
                dialogWindow.attributes = lp
                Log.i(TAG, "offset: $offset")
            } else if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                // Resets x so that an offset from an earlier rotation does not carry over into
                // portrait.
                lp.x = 0
                dialogWindow.attributes = lp
            } else {
                Log.i(TAG, "rotation is implicit: $rotation")
            }
        }
    }

    @JvmStatic
    fun setActivityAsBottomDialog(activity : Activity) {
        val window = activity.window
        if (window != null) {
            // Clearing the decor view's padding lets the content reach the screen edges once the
            // window sits at the bottom.
            window.decorView.setPadding(0, 0, 0, 0)
            window.setGravity(Gravity.BOTTOM)
        }
    }
}
