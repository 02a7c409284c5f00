/*
 * Builds and fills the home-screen widget views that show a stored green pass: the user's name,
 * birthday, profile photo, QR image and level flags. The pass is read as JSON from shared
 * preferences by getWalletGreenPassPref, and the images come from files located through
 * FileManager. Both feed updateRemoteViewLayout, which sets backgrounds, texts and visibility
 * according to the layout id. onUpdate only starts GreenPassService when a pass is stored.
 * onAppWidgetOptionsChanged picks a layout from the widget's cell count through getRemoteViews,
 * fills it and pushes it to the AppWidgetManager. Images are downsampled to dimension resources,
 * and the profile photo is clipped to a bordered circle.
 */
package com.Renrivo.android.slitte.widgets.appwidget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.os.Bundle
import android.view.View
import android.widget.RemoteViews

import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.SlitteSplashScreenActivity
import com.Renrivo.android.slitte.data.FileManager
import com.Renrivo.android.slitte.data.model.WalletGreenPass
import com.Renrivo.android.slitte.service.GreenPassService
import com.Renrivo.android.slitte.util.TimeUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogstashData

import java.io.File

@Suppress("DuplicatedCode")
open class GreenPassWidgetBaseProvider : AppWidgetProvider() {
    /**
     * Sends a PendingIntent for GreenPassService only when a pass is stored; no views are rebuilt
     * here. Any exception is caught and printed, so the widget host sees no failure. That includes
     * a null user or personId hitting the !! on the logging line.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        Log.i("GreenPass", "onUpdate ${appWidgetIds.size}")
        try {
            val walletGreenPass = getWalletGreenPassPref(context)
            if (walletGreenPass != null) {
                val pendingIntent = PendingIntent.getService(context, 0, Intent(context, GreenPassService::class.java), 0)
                pendingIntent.send()

                val data = LogstashData()
                data.setPersonId(walletGreenPass.user?.personId!!)
                Log.i("GreenPass", "GreenPassWidget onUpdate", data)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fills the given RemoteViews in place. The name, birthday and photo block runs only for the
     * 3x1 and 4x2 cert layouts, and the level flags only for 4x2. Tapping the root layout opens
     * SlitteSplashScreenActivity with GREENPASS_WIDGET_REQUEST_CODE set to 0. An exception is
     * caught and printed, and any setters that already ran stay recorded on the RemoteViews.
     */
    open fun updateRemoteViewLayout(context: Context, remoteView: RemoteViews) {
        val notificationIntent = Intent(context, SlitteSplashScreenActivity::class.java)
        notificationIntent.putExtra(GREENPASS_WIDGET_REQUEST_CODE, 0)
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            notificationIntent,
            0
        )

        try {
            remoteView.setOnClickPendingIntent(R.id.rlRootLayout, pendingIntent)

            val walletGreenPass = getWalletGreenPassPref(context)
            val certImagePath =
                FileManager.getImagePath(context, FileManager.eImageTypes.greenPassQrImage, "greenpass_qrimage.jpg")

            if (walletGreenPass != null) {
                // The background colour signals whether a QR image has been saved: the green
                // drawable when the file exists, the grau drawable when not. Any layout other than
                // 4x2 gets the 3x1 drawable.
                if (FileManager.existsFile(certImagePath)) {
                    if (remoteView.layoutId == R.layout.widget_4x2_cert) {
                        remoteView.setInt(
                            R.id.mainLayout,
                            "setBackgroundResource",
                            R.drawable.widget_4x2_green
                        )
                    } else {
                        remoteView.setInt(
                            R.id.mainLayout,
                            "setBackgroundResource",
                            R.drawable.widget_3x1_green
                        )
                    }
                } else {
                    if (remoteView.layoutId == R.layout.widget_4x2_cert) {
                        remoteView.setInt(
                            R.id.mainLayout,
                            "setBackgroundResource",
                            R.drawable.widget_4x2_grau
                        )
                    } else {
                        remoteView.setInt(
                            R.id.mainLayout,
                            "setBackgroundResource",
                            R.drawable.widget_3x1_grau
                        )
                    }
                }

                if (remoteView.layoutId == R.layout.widget_3x1_cert || remoteView.layoutId == R.layout.widget_4x2_cert) {
                    remoteView.setViewVisibility(R.id.mainLayout, View.VISIBLE)
                    remoteView.setViewVisibility(R.id.defaultLayout, View.GONE)
                    val user = walletGreenPass.user
                    // A missing first or last name becomes an empty string, so a user with neither
                    // shows a single space.
                    val name = (user?.firstName ?: "") + " " + (user?.lastName ?: "")

                    remoteView.setTextViewText(R.id.tvName, name)
                    // orEmpty leaves the field blank when parseBirthday returns null.
                    val birthday = TimeUtil.parseBirthday(user?.birthday).orEmpty()
                    remoteView.setTextViewText(R.id.tvBirthday, birthday)

                    val userImagePath =
                        FileManager.getImagePath(context, FileManager.eImageTypes.greenPassUserImage, "greenpass_userimage.jpg")

                    val userImageBitmap = if (FileManager.existsFile(userImagePath)) {
                        val userFile = File(userImagePath)
                        val userImageAbsolutePath = userFile.absolutePath

                        // Both targets use the same dimension, so the photo is sampled toward a
                        // square. The decoded bitmap can still be larger than the target, because
                        // sampling only divides by powers of two.
                        decodeSampledBitmap(
                            userImageAbsolutePath,
                            context.resources.getDimension(R.dimen.green_pass_user_image_size).toInt(),
                            context.resources.getDimension(R.dimen.green_pass_user_image_size).toInt(),
                        )
                    } else {
                        BitmapFactory.decodeResource(context.resources, R.drawable.unknown_user)
                    }

                    // The border is 1.5 dp converted with the system density; for example, density
                    // 2.0 gives a 3 px border. If decoding returned null, the ImageView receives a
                    // null bitmap.
                    val bitmapWithBorder = userImageBitmap
                        ?.createBitmapWithBorder(Resources.getSystem().displayMetrics.density * 1.5f, Color.WHITE)

                    remoteView.setImageViewBitmap(R.id.ivUserProfile, bitmapWithBorder)
                }

                if (remoteView.layoutId == R.layout.widget_4x2_cert) {
                    updateLevelLarge(context, remoteView)
                }

                // With no QR file, the default certificate drawable is shown and the tvAddCert
                // hint is made visible; otherwise the hint is hidden.
                val bitmap = if (FileManager.existsFile(certImagePath)) {
                    val file = File(certImagePath)
                    val absolutePath = file.absolutePath

                    val newBitmap = decodeSampledBitmap(
                        absolutePath,
                        context.resources.getDimension(R.dimen.green_pass_qr_image_size).toInt(),
                        context.resources.getDimension(R.dimen.green_pass_qr_image_size).toInt()
                    )

                    remoteView.setViewVisibility(R.id.tvAddCert, View.GONE)

                    newBitmap
                } else {
                    val defaultBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.default_cert)
                    remoteView.setViewVisibility(R.id.tvAddCert, View.VISIBLE)
                    defaultBitmap
                }

                remoteView.setImageViewBitmap(R.id.ivQrCode, bitmap)
            } else {
                // With no stored pass, only defaultLayout is visible.
                remoteView.setViewVisibility(R.id.mainLayout, View.GONE)
                remoteView.setViewVisibility(R.id.defaultLayout, View.VISIBLE)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Rebuilds the widget when the host resizes it. The layout is chosen from the min width and
     * height in the manager's current options for this id. From newOptions, only the min width and
     * height reach the log line. Both context and appWidgetManager are forced non-null with !!, so
     * a null argument throws.
     */
    override fun onAppWidgetOptionsChanged(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetId: Int,
        newOptions: Bundle?
    ) {
        val currentOptions = appWidgetManager!!.getAppWidgetOptions(appWidgetId)

        val minWidth = currentOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
        val minHeight = currentOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)

        val newMinWidth = newOptions?.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
        val newMaxWidth = newOptions?.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH)
        val newMinHeight = newOptions?.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)
        val newMaxHeight = newOptions?.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)

        Log.d("MA-TEST", "old width: $minWidth, new width: $newMinWidth, old height: $minHeight, new height: $newMinHeight")

        val registeredWidget = context?.let {
            getRemoteViews(
                it,
                minWidth,
                minHeight,
                appWidgetId
            )
        }

        // updateRemoteViewLayout must run before updateAppWidget, because the RemoteViews carries
        // only the actions recorded by the time it is sent.
        updateRemoteViewLayout(context!!, registeredWidget!!)

        appWidgetManager.updateAppWidget(appWidgetId, registeredWidget)

        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
    }

    /**
     * Converts the dp sizes to cell counts with getCellsForSize. It returns the 4x2 cert layout
     * only for more than 4 columns and more than 2 rows; every other size gets 3x1. Example:
     * 330x200 dp gives 5 columns and 3 rows, so 4x2, while 320x200 gives 4 columns, so 3x1.
     */
    fun getRemoteViews(
        context: Context,
        minWidth: Int,
        minHeight: Int,
        appWidgetId: Int,
    ): RemoteViews {
        val rows = getCellsForSize(minHeight)
        val columns = getCellsForSize(minWidth)

        Log.d("MA-TEST", "listString appWidgetId: $appWidgetId, rows: $rows, columns: $columns")

        // widthPixels is read only for logging.
        val widthPixels = context.resources.displayMetrics.widthPixels

        Log.d("MA-TEST", "minHeight: $minHeight, minWidth: $minWidth, heightPixels: ${context.resources.displayMetrics.heightPixels},"
                + " widthPixels: $widthPixels, dpi: ${context.resources.displayMetrics.density}"
        )

        return if (columns > 4 && rows > 2) {
            RemoteViews(context.packageName, R.layout.widget_4x2_cert)
        } else {
            RemoteViews(context.packageName, R.layout.widget_3x1_cert)
        }
    }

    /**
     * Reads the pass again from preferences. For each of the four levels it shows either the On or
     * the Off view and makes the other INVISIBLE, so both keep their space in the layout. A null
     * currentLevel or a null flag counts as off. With no stored pass, nothing changes.
     */
    fun updateLevelLarge(context: Context, remoteView: RemoteViews) {
        val walletGreenPass = getWalletGreenPassPref(context)

        if (walletGreenPass != null) {
            if (walletGreenPass.currentLevel?.isTwoGPlus == true) {
                remoteView.setViewVisibility(R.id.tv2GPlusOff, View.INVISIBLE)
                remoteView.setViewVisibility(R.id.tv2GPlusOn, View.VISIBLE)
            } else {
                remoteView.setViewVisibility(R.id.tv2GPlusOff, View.VISIBLE)
                remoteView.setViewVisibility(R.id.tv2GPlusOn, View.INVISIBLE)
            }

            if (walletGreenPass.currentLevel?.isTwoG == true) {
                remoteView.setViewVisibility(R.id.tv2GOff, View.INVISIBLE)
                remoteView.setViewVisibility(R.id.tv2GOn, View.VISIBLE)
            } else {
                remoteView.setViewVisibility(R.id.tv2GOff, View.VISIBLE)
                remoteView.setViewVisibility(R.id.tv2GOn, View.INVISIBLE)
            }

            if (walletGreenPass.currentLevel?.isThreeGPlus == true) {
                remoteView.setViewVisibility(R.id.tv3GPlusOff, View.INVISIBLE)
                remoteView.setViewVisibility(R.id.tv3GPlusOn, View.VISIBLE)
            } else {
                remoteView.setViewVisibility(R.id.tv3GPlusOff, View.VISIBLE)
                remoteView.setViewVisibility(R.id.tv3GPlusOn, View.INVISIBLE)
            }

            if (walletGreenPass.currentLevel?.isThreeG == true) {
                remoteView.setViewVisibility(R.id.tv3GOff, View.INVISIBLE)
                remoteView.setViewVisibility(R.id.tv3GOn, View.VISIBLE)
            } else {
                remoteView.setViewVisibility(R.id.tv3GOff, View.VISIBLE)
                remoteView.setViewVisibility(R.id.tv3GOn, View.INVISIBLE)
            }
        }
    }

    /**
     * Scans SlitteApp.appWidgetArray linearly and keeps assigning, so the last entry with a
     * matching id wins. Returns null when the array is null or empty, or when no entry matches.
     */
    fun findWidget(id: Int): AppWidgetDetails? {
        var widget: AppWidgetDetails? = null

        if (SlitteApp.appWidgetArray != null && SlitteApp.appWidgetArray?.isNotEmpty() == true) {
            SlitteApp.appWidgetArray!!.forEach { widgetDetails ->
                if (widgetDetails.id == id) {
                    widget = widgetDetails
                }
            }
        }

        return widget
    }

    /**
     * Divides size by the stored widget width and rounds with rint, where halves go to even; for
     * example, 250 / 100 = 2.5 gives 2. Falls back to 1 when no width is stored.
     */
    private fun getColumns(size: Float, widgetId: Int): Int {
        val columns: Int

        if (findWidget(widgetId)?.width != null) {
            val width: Int? = findWidget(widgetId)?.width

            columns = Math.rint((size / width!!).toDouble()).toFloat().toInt()
        } else {
            columns = 1
        }

        return columns
    }

    /**
     * Same as getColumns but on height; for example, 350 / 100 = 3.5 rounds to 4.
     */
    private fun getRows(size: Float, widgetId: Int): Int {
        val rows: Int

        if (findWidget(widgetId)?.height != null) {
            val height: Int? = findWidget(widgetId)?.height

            rows = Math.rint((size / height!!).toDouble()).toFloat().toInt()
        } else {
            rows = 1
        }

        return rows
    }

    /**
     * Deserializes the JSON stored under WALLET_GREENPASS_ITEM in the private WALLET_GREENPASS
     * preferences. A null context or a missing key gives null json, for which Gson returns null.
     * Malformed JSON makes Gson throw.
     */
    fun getWalletGreenPassPref(context: Context?): WalletGreenPass? {
        val gson = Gson()
        val userPreferences = context?.getSharedPreferences("WALLET_GREENPASS", Context.MODE_PRIVATE)
        val json = userPreferences?.getString("WALLET_GREENPASS_ITEM", null)
        val type = object : TypeToken<WalletGreenPass>() {}.type
        return gson.fromJson(json, type)
    }

    /**
     * Returns a new bitmap that is larger by twice the border on each axis. The source is clipped
     * to a circle, and a stroked circle in borderColor is drawn over its edge. The radius is half
     * the smaller side, so a non-square image is cropped to a centred circle. Example: 100x80 with
     * border 3 gives a 106x86 canvas, radius 40, centre (53, 43).
     */
    fun Bitmap.createBitmapWithBorder(borderSize: Float, borderColor: Int): Bitmap {
        val doubledBorderSize = (2 * borderSize).toInt()
        val halfWidth = width / 2
        val halfHeight = height / 2
        val radius = halfWidth.coerceAtMost(halfHeight).toFloat()
        // ARGB_8888 keeps an alpha channel, so the area outside the circle stays transparent.
        val newBitmap = Bitmap.createBitmap(width + doubledBorderSize, height + doubledBorderSize, Bitmap.Config.ARGB_8888)
        val centerX = halfWidth + borderSize
        val centerY = halfHeight + borderSize
        val paint = Paint()
        val canvas = Canvas(newBitmap).apply {
            drawARGB(0, 0, 0, 0)
        }

        // Actual bitmap:
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        // The filled circle acts as a mask: under SRC_IN, the bitmap drawn next keeps only the
        // pixels where the circle has alpha.
        canvas.drawCircle(centerX, centerY, radius, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        // Offset by borderSize so the image sits centred in the enlarged canvas.
        canvas.drawBitmap(this, borderSize, borderSize, paint)

        // Border
        paint.xfermode = null
        // Clearing the xfermode first makes the stroke draw normally over the image. The stroke is
        // centred on the radius, so half of it overlaps the photo's edge.
        paint.style = Paint.Style.STROKE
        paint.color = borderColor
        paint.strokeWidth = borderSize
        canvas.drawCircle(centerX, centerY, radius, paint)

        return newBitmap
    }

    /**
     * Decodes in two passes. The first call, with inJustDecodeBounds, only fills outWidth and
     * outHeight. The second does the real decode with the power-of-two sample size. Returns null
     * on any exception, and decodeFile itself returns null for an undecodable file.
     */
    fun decodeSampledBitmap(_fileName: String, reqWidth: Int, reqHeight: Int): Bitmap? {
        return try {
            // First decode with inJustDecodeBounds=true to check dimensions
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(_fileName, options)

            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)

            options.inJustDecodeBounds = false
            BitmapFactory.decodeFile(_fileName, options)
        } catch (e: Exception) {
            Log.e("GreenPassWidget", e, "decodeSampledBitmap")
            null
        }
    }

    // Calculate inSampleSize

    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1
        // inSampleSize stays 1 when the image already fits within both targets. Example: 1000x800
        // against 200x200 has halves 500 and 400. At 1, both exceed 200, so it doubles to 2. Then
        // 400/2 = 200 is not above 200, so it stops at 2 and decodes 500x400.
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    /**
     * Finds the smallest n of at least 2 with 70n − 30 ≥ size, then returns n − 1. Example: 110 dp
     * returns 1, and 111 dp returns 2. Any size up to 110, including zero or negative, gives 1.
     */
    private fun getCellsForSize(size: Int): Int {
        var n = 2
        while (70 * n - 30 < size) {
            ++n
        }
        return n - 1
    }

    /**
     * In this code, GREENPASS_WIDGET_REQUEST_CODE names the click intent's extra, and
     * GREENPASS_WIDGET_START_SYNC is read as a boolean extra by the 1x1 widget.
     */
    companion object {
        const val SCANNER_WIDGET_REQUEST_CODE = "SCANNER_WIDGET_REQUEST_CODE"
        const val GREENPASS_WIDGET_REQUEST_CODE = "GREENPASS_WIDGET_REQUEST_CODE"
        const val GREENPASS_SERVICE_UPDATE = "GREENPASS_SERVICE_UPDATE"
        const val GREENPASS_WIDGET_UPDATE = "GREENPASS_WIDGET_UPDATE"
        const val GREENPASS_WIDGET_START_SYNC = "GREENPASS_WIDGET_START_SYNC"
    }
}
