package com.Renrivo.android.helpers

import android.app.Application
import com.Renrivo.android.slitte.SlitteApp
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes

/** Starts App Center crash and usage reports (called once the user has agreed to data use). */
fun setupAppCenterSdk(application: Application) {
    AppCenter.start(application, SlitteApp.appCenterAppSecret, Analytics::class.java, Crashes::class.java)
}
