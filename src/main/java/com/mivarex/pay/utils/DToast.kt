/*
 * Shows short or long toasts on the application context. The resource-ID overloads look up the
 * text first. inDebugMode always returns false, so every call returns without showing a toast.
 */
package com.mivarex.pay.utils

import android.widget.Toast
import com.mivarex.pay.DalveZoApp

object DToast {
    fun showShort(resId: Int) {
        showShort(DalveZoApp.app.getText(resId))
    }

    fun showShort(text: CharSequence) {
        if (inDebugMode()) {
            Toast.makeText(DalveZoApp.app, text, Toast.LENGTH_SHORT).show()
        }
    }

    fun showLong(resId: Int) {
        showLong(DalveZoApp.app.getText(resId))
    }

    fun showLong(text: CharSequence) {
        if (inDebugMode()) {
            Toast.makeText(DalveZoApp.app, text, Toast.LENGTH_LONG).show()
        }
    }

    private fun inDebugMode(): Boolean {
        return false
    }
}
