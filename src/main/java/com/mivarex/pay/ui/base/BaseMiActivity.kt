/*
 * Base activity that registers itself in ApplicationDelegate's activity list for as long as it
 * lives.
 */
package com.mivarex.pay.ui.base

import android.os.Bundle
import com.mivarex.pay.ApplicationDelegate
import miui.app.Activity

abstract class BaseMiActivity: Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Appending on each create keeps the newest activity last, where getTopActivity reads it.
        ApplicationDelegate.addActivity(this)
    }

    override fun onDestroy() {
        ApplicationDelegate.removeActivity(this)
        super.onDestroy()
    }
}
