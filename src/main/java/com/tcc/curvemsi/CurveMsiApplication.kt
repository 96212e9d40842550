/*
 * At process start, initializes Session with the application context, then forces light mode
 * app-wide regardless of the system setting.
 */
package com.tcc.curvemsi

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import com.tcc.curvemsi.data.Session

class CurveMsiApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Session.initialize(this)
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
    }
}
