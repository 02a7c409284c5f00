/*
 * Draws the 1x1 QR scanner widget on every broadcast. Each placed instance of this provider gets a
 * fresh widget_1x1_scanner layout whose root opens SlitteSplashScreenActivity when tapped, and
 * then the views are pushed. super.onReceive is never called.
 */
package com.Renrivo.android.slitte.widgets.appwidget

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteSplashScreenActivity
import com.renrivo.javaLogger.Log

/**
 * Entry point for the 1x1 QR scanner app widget
 */
class Widget1x1QRScanner : GreenPassWidgetBaseProvider() {
    @SuppressLint("LogNotTimber")
    override fun onReceive(context: Context?, intent: Intent?) {
        Log.i("GreenPass", "onReceive ${intent?.action}")

        context?.let { mContext ->
            val appWidgetManager = AppWidgetManager.getInstance(mContext)
            val thisAppWidgetComponentName = ComponentName(
                mContext,
                Widget1x1QRScanner::class.java
            )
            val appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidgetComponentName)
            if (appWidgetIds.isNotEmpty()) {
                appWidgetIds.forEach { appWidgetId ->
                    val remoteView = RemoteViews(mContext.packageName, R.layout.widget_1x1_scanner)
                    updateRemoteViewLayout(mContext, remoteView)
                    appWidgetManager.updateAppWidget(appWidgetId, remoteView)
                }
            }
        }
    }

    override fun updateRemoteViewLayout(context: Context, remoteView: RemoteViews) {
        val startappIntent = Intent(context, SlitteSplashScreenActivity::class.java)
        startappIntent.putExtra("SCANNER_WIDGET_REQUEST_CODE", 1)
        startappIntent.action = null
        // Request code 1 keeps this PendingIntent distinct from one made for the same activity
        // with request code 0, since extras alone do not distinguish PendingIntents. With flags 0,
        // an existing match is reused with its original extras.
        val pendingIntent = PendingIntent.getActivity(context, 1, startappIntent, 0)
        // A failure here is printed and swallowed, which leaves the widget without a tap action.
        try {
            remoteView.setOnClickPendingIntent(R.id.mainLayout, pendingIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
