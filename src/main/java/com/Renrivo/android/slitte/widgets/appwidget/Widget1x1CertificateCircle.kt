/*
 * Drives the 1x1 circular certificate widget, which shows only the stored QR image. Every
 * broadcast it receives rebuilds the widget_1x1_cert_circle layout for each placed instance of
 * this provider and pushes it to the AppWidgetManager. It uses its own updateRemoteViewLayout
 * together with the base class's preference and bitmap helpers.
 */
package com.Renrivo.android.slitte.widgets.appwidget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.widget.RemoteViews

import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteSplashScreenActivity
import com.Renrivo.android.slitte.data.FileManager
import com.renrivo.javaLogger.Log

import java.io.File

class Widget1x1CertificateCircle : GreenPassWidgetBaseProvider() {
    /**
     * Overrides onReceive without calling super, so AppWidgetProvider never dispatches to onUpdate
     * or onAppWidgetOptionsChanged for this provider. Every action triggers the same refresh.
     * Nothing happens when context is null or no instance is placed.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        Log.i("GreenPass", "onReceive ${intent?.action}")
        context?.let {
            val widgetManager = AppWidgetManager.getInstance(context)
            val appIDs = widgetManager.getAppWidgetIds(ComponentName(context, Widget1x1CertificateCircle::class.java))
            if (appIDs.isNotEmpty()) {
                intent?.getBooleanExtra(GreenPassWidgetBaseProvider.GREENPASS_WIDGET_START_SYNC, false)

                for (appID in appIDs) {
                    // Uses a fresh RemoteViews per id, so recorded actions do not pile up across
                    // instances.
                    val updateWidget1x1 = RemoteViews(context.packageName, R.layout.widget_1x1_cert_circle)
                    updateRemoteViewLayout(context, updateWidget1x1)
                    widgetManager.updateAppWidget(appID, updateWidget1x1)
                }
            }
        }
    }

    /**
     * Unlike the base version, the click target is mainLayout and only the QR bitmap is set. With
     * no stored pass, the views stay untouched. A missing QR file falls back to default_cert, and
     * any exception is caught and printed.
     */
    override fun updateRemoteViewLayout(context: Context, remoteView: RemoteViews) {
        val notificationIntent = Intent(context, SlitteSplashScreenActivity::class.java)
        notificationIntent.putExtra(GreenPassWidgetBaseProvider.GREENPASS_WIDGET_REQUEST_CODE, 0)
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            notificationIntent,
            0
        )

        try {
            remoteView.setOnClickPendingIntent(R.id.mainLayout, pendingIntent)

            val walletGreenPass = getWalletGreenPassPref(context)
            val certImagePath =
                FileManager.getImagePath(context, FileManager.eImageTypes.greenPassQrImage, "greenpass_qrimage.jpg")

            if (walletGreenPass != null) {
                val bitmap = if (FileManager.existsFile(certImagePath)) {
                    val file = File(certImagePath)
                    val absolutePath = file.absolutePath

                    decodeSampledBitmap(
                        absolutePath,
                        context.resources.getDimension(R.dimen.green_pass_qr_image_size).toInt(),
                        context.resources.getDimension(R.dimen.green_pass_qr_image_size).toInt()
                    )
                } else {
                    BitmapFactory.decodeResource(context.resources, R.drawable.default_cert)
                }

                remoteView.setImageViewBitmap(R.id.ivQrCode, bitmap)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
