/*
 * Keeps the 1x1 certificate widget instances drawn and keeps the shared SlitteApp.appWidgetArray
 * in step with them. Options-changed broadcasts go to the base provider. Any other broadcast
 * records an AppWidgetDetails for each placed id that findWidget does not return, then rebuilds
 * and pushes each instance's views. After that it prunes stale stored entries and saves the list.
 */
package com.Renrivo.android.slitte.widgets.appwidget

import android.annotation.SuppressLint
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.Renrivo.android.slitte.SlitteApp
import com.renrivo.javaLogger.Log

/**
 * Entry point for the 1x1 certificate app widget
 */

class Widget1x1CertificateSquare : GreenPassWidgetBaseProvider() {
    @SuppressLint("LogNotTimber")
    override fun onReceive(context: Context?, intent: Intent?) {
        Log.i("GreenPass", "onReceive ${intent?.action}")

        // Only this action reaches super.onReceive. Every other action, including ones the base
        // class might dispatch, runs the refresh below instead.
        if (intent?.action == AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED) {
            super.onReceive(context, intent)
        }
        else {
            context?.let { mContext ->
                val appWidgetManager = AppWidgetManager.getInstance(mContext)
                val thisAppWidgetComponentName = ComponentName(
                    mContext,
                    Widget1x1CertificateSquare::class.java
                )
                val appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidgetComponentName)
                // When no instance of this provider is placed, nothing is refreshed, pruned or
                // saved.
                if (appWidgetIds.isNotEmpty()) {
                    intent?.getBooleanExtra("GREENPASS_WIDGET_START_SYNC", false)
                    for (appWidgetId: Int in appWidgetIds) {
                        val options = appWidgetManager.getAppWidgetOptions(appWidgetId)
                        val minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
                        val minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)

                        // On a null result, a new entry is appended with this instance's current
                        // minimum size and saved at once. An entry that is found keeps its stored
                        // size.
                        val widget = findWidget(appWidgetId)
                        if (widget == null) {
                            val appWidgetDetails = AppWidgetDetails(appWidgetId, minWidth, minHeight)
                            // reload the stored list before adding to an empty one
                            if (SlitteApp.appWidgetArray?.isEmpty() == true) {
                                SlitteApp.appWidgetArray = SlitteApp.appWidgetListPref
                            }
                            SlitteApp.appWidgetArray?.add(appWidgetDetails)

                            Log.d("MA-TEST", "listString appWidgetId $appWidgetId added")
                            SlitteApp.saveAppWidgetListPref()
                        }

                        // The views are built, then amended by updateRemoteViewLayout, then
                        // pushed. Pushing first would send views without the amendment.
                        val remoteView = getRemoteViews(mContext, minWidth, minHeight, appWidgetId)
                        updateRemoteViewLayout(mContext, remoteView)
                        appWidgetManager.updateAppWidget(appWidgetId, remoteView)
                    }

                    // drop stored widgets that are no longer placed
                    var delete: Boolean
                    // Entries are removed through the iterator, so they can be dropped mid-walk
                    // without a ConcurrentModificationException.
                    val it: MutableIterator<AppWidgetDetails>? =
                        SlitteApp.appWidgetArray?.iterator()
                    while (it!!.hasNext()) {
                        val appWidgetDetails: AppWidgetDetails = it.next()
                        delete = true
                        for (id: Int in appWidgetIds) {
                            if (id == appWidgetDetails.id) {
                                delete = false
                                break
                            }
                        }
                        // An entry is kept if its id is placed under this provider or is still
                        // bound to some provider. For example, with stored ids 5 and 9 and placed
                        // ids [5], 9 is removed only when getAppWidgetInfo(9) returns null.
                        if (delete && appWidgetManager.getAppWidgetInfo(appWidgetDetails.id) == null) {
                            it.remove()
                        }
                    }
                    SlitteApp.saveAppWidgetListPref()
                }
            }
        }
    }
}
