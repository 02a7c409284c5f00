package com.Renrivo.android.slitte.widgets

import android.app.ActivityManager
import android.content.Context

/**
 * Finds out whether the app's process runs in the foreground, i.e. one of its activities is shown.
 */
class ForegroundCheckTask {

    /** Answers [callback] with true when the app is in the foreground. */
    fun executeTask(context: Context, callback: (Boolean) -> Unit) {
        callback(isAppOnForeground(context.applicationContext ?: context))
    }

    private fun isAppOnForeground(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
        val processes = activityManager.runningAppProcesses ?: return false
        return processes.any {
            it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && it.processName == context.packageName
        }
    }
}
