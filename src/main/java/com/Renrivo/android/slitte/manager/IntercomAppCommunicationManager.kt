/*
 * Launches a companion intercom app only when it is installed and signed in as the same person as
 * the current LoginManager user. The person id is read from the app's content provider and
 * compared with LoginManager.instance's currentPersonId. The launch intent comes from the package
 * manager and is switched to ACTION_VIEW, with the optional params as its data URI.
 */
package com.Renrivo.android.slitte.manager

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.renrivo.javaLogger.Log

fun startIntercomApp(activity: Activity, params: String? = null): Boolean =
    if (isIntercomAppInstalled(activity) && isSamePerson(activity)) {
        // startActivity returns Unit, so the let result is non-null exactly when a launch intent
        // exists, and the function returns true once startActivity has been called.
        getIntercomLaunchIntent(activity, params)?.let { activity.startActivity(it) } != null
    } else false

fun isIntercomAppInstalled(activity: Activity): Boolean {
    return try {
        activity.packageManager.getPackageInfo(INTERCOM_APP_PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

private fun getIntercomLaunchIntent(activity: Activity, params: String? = null): Intent? {
    return activity.packageManager.getLaunchIntentForPackage(INTERCOM_APP_PACKAGE)?.also { intent ->
        intent.action = Intent.ACTION_VIEW
        params?.let { intent.data = Uri.parse(it) }
    }
}

fun isSamePerson(activity: Activity): Boolean {
    if (!isIntercomAppInstalled(activity)) {
        return false
    }
    val personIdInIntercomApp = getIntercomPersonIdByProvider(activity)
    val personIdInChayns = LoginManager.instance?.currentPersonId

    // A null id on either side gives false, so a missing provider value never counts as a match.
    return if (personIdInChayns == null) false else if (personIdInIntercomApp == null) false else personIdInIntercomApp == personIdInChayns
}

// Reads the person id the intercom app exposes through its content provider
private fun getIntercomPersonIdByProvider(context: Activity): String? {
    val uri = Uri.parse("content://com.android.tobit.intercom.provider/personid")
    var personId: String? = null
    runCatching {
        val columns = arrayOf("personid")
        context.contentResolver.query(Uri.parse(uri.toString()), columns, null, null, null)
    }.onFailure { exception ->
        exception.printStackTrace()
        Log.e(TAG, exception, "Provider query exception")
    }.onSuccess { cursor ->
        if (cursor != null) {
            try {
                if (cursor.count > 0) {
                    cursor.moveToFirst()
                    val columns = arrayOf("personid")
                    val nameColumnIndex = cursor.getColumnIndex(columns[0])
                    // Every row overwrites personId, so the last row's value wins; a missing
                    // column yields index -1, and the resulting getString failure is caught and
                    // leaves the result null.
                    do {
                        personId = cursor.getString(nameColumnIndex)
                    } while (cursor.moveToNext())
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                Log.e(TAG, exception, "Handle provider cursor error")
            } finally {
                cursor.close()
            }
        }
    }
    return personId
}

private const val INTERCOM_APP_PACKAGE = "com.renrivo.android.intercom"
private const val TAG = "IntercomAppCommunicationManager"
