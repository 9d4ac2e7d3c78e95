package com.mivarex.pay.ui.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.mivarex.pay.DalveZoApp

/**
 * Registers every activity with DalveZoApp for its whole life: added on create, removed on destroy.
 */
abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DalveZoApp.addActivity(this@BaseActivity)
    }

    override fun onDestroy() {
        // Removed before super.onDestroy so DalveZoApp no longer holds it while the activity tears
        // down.
        DalveZoApp.removeActivity(this@BaseActivity)
        super.onDestroy()
    }
}
