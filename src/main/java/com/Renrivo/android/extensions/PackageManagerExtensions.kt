/*
 * Looks up which package installed a given app. It uses getInstallSourceInfo on Android R and
 * later, and getInstallerPackageName on earlier versions. Any exception is logged and results in
 * null.
 */
package com.Renrivo.android.extensions

import android.content.pm.PackageManager
import android.os.Build

import com.renrivo.javaLogger.Log

fun PackageManager.getInstallerPackageNameNew(appPackageName: String): String? {
    var installer: String?
    try {
        installer = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getInstallSourceInfo(appPackageName).installingPackageName
        } else {
            getInstallerPackageName(appPackageName)
        }
    } catch (e: Exception) {
        Log.e("PackageManagerExtensions", e, "Failed to get installer package name")
        installer = null
    }

    return installer
}
