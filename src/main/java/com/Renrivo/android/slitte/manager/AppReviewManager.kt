/*
 * Decides whether to show the Google Play in-app review flow from counters kept in the private
 * "app_review" shared-preferences file. incrementAppStart bumps the start count and stamps the
 * first start day once. requestReviewDialog reads those values and, unless told to ignore
 * restrictions, requires at least 10 starts, 5 whole days since the first day and a last-reviewed
 * value below 6790 before it requests and launches the flow. Every outcome is reported through the
 * Boolean callback, and getInstance lazily builds one shared instance around a ReviewManager.
 */
package com.Renrivo.android.slitte.manager

import android.app.Activity
import android.content.Context
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.tasks.RuntimeExecutionException
import com.google.android.play.core.tasks.Task
import com.renrivo.javaLogger.Log
import java.util.Objects
import org.joda.time.DateTime
import org.joda.time.Days

class AppReviewManager private constructor(private val reviewManager: ReviewManager) {

    fun incrementAppStart(context: Context) {
        val sharedPreferences = context.getSharedPreferences(PREF_IDENTIFIER, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()

        // Count up app starts
        editor.putInt(PREF_APP_STARTS, sharedPreferences.getInt(PREF_APP_STARTS, 0) + 1)

        // Save the first day of app start. Used to determine the number of days since the first launch
        if (sharedPreferences.getLong(PREF_APP_FIRST_STARTED, 0) == 0L) {
            editor.putLong(PREF_APP_FIRST_STARTED, DateTime.now().withTimeAtStartOfDay().millis)
        }

        editor.apply()
        Log.v(TAG, "increment App start. " + sharedPreferences.getInt(PREF_APP_STARTS, 0) + " app starts.")
    }

    fun requestReviewDialog(activity: Activity, ignoreRestrictions: Boolean, callback: IValueCallback<Boolean?>) {
        if (!SlitteApp.isGooglePlayServicesAvailable) {
            callback.callback(false)
            return
        }

        val sharedPreferences = activity.getSharedPreferences(PREF_IDENTIFIER, Context.MODE_PRIVATE)

        // Check if user has completed minimum app starts and days since first launch and the last reviewed version is older than this version
        if (!ignoreRestrictions && (
                        sharedPreferences.getInt(PREF_APP_STARTS, 0) < MIN_LAUNCHES ||
                                Days.daysBetween(
                                        DateTime(sharedPreferences.getLong(PREF_APP_FIRST_STARTED, DateTime.now().millis)),
                                        DateTime.now().withTimeAtStartOfDay()).getDays() < MIN_DAYS_SINCE_FIRST_LAUNCH ||
                                sharedPreferences.getInt(PREF_LAST_REVIEWED_VERSION, 0) >= 6790)) {
            callback.callback(false)
            return
        }

        if (SlitteApp.isGooglePlayServicesAvailable) {
            val requestInfoFlow = reviewManager.requestReviewFlow()
            // Both listeners run asynchronously, so the callback fires after requestReviewDialog
            // has returned.
            requestInfoFlow.addOnCompleteListener { task: Task<ReviewInfo?> ->
                if (task.isSuccessful) {
                    val infoFlow = reviewManager.launchReviewFlow(activity, task.result)
                    // Fires on any completion of the launch task, success or failure, and the task
                    // does not say whether the user actually reviewed, so the stored marker and
                    // the true result only mean the flow ended.
                    infoFlow.addOnCompleteListener { callback2: Task<Void?>? ->
                        sharedPreferences.edit()
                                .putInt(PREF_LAST_REVIEWED_VERSION, 6790)
                                .apply()
                        callback.callback(true)
                    }
                } else {
                    // Pulls the Play error code out of the failed request's exception for the log.
                    val error = (Objects.requireNonNull(task.exception) as RuntimeExecutionException).errorCode
                    Log.w(TAG, "Failed to request review flow with code: $error")
                    callback.callback(false)
                }
            }
        } else {
            callback.callback(false)
        }
    }

    companion object {
        private const val PREF_IDENTIFIER = "app_review"
        private const val PREF_APP_STARTS = "app_starts"
        private const val PREF_APP_FIRST_STARTED = "app_first_started"
        private const val PREF_LAST_REVIEWED_VERSION = "last_reviewed_version"

        private const val MIN_LAUNCHES = 10
        private const val MIN_DAYS_SINCE_FIRST_LAUNCH = 5

        private val TAG = AppReviewManager::class.java.simpleName

        // Cached singleton instance
        @Volatile
        private var cachedInstance: AppReviewManager? = null

        @JvmStatic
        fun getInstance(context: Context): AppReviewManager {
            // Double-checked locking: the volatile field lets the fast path skip the lock, and the
            // second check inside synchronized stops two threads from building separate instances.
            // Only the first caller's context creates the ReviewManager.
            return cachedInstance ?: synchronized(this) {
                cachedInstance ?: run {
                    val reviewManager = ReviewManagerFactory.create(context)
                    AppReviewManager(reviewManager)
                            .also { cachedInstance = it }
                }
            }
        }
    }
}
