/*
 * Service that refreshes the green pass certificate home-screen widgets. On start it broadcasts a
 * start-sync update, asks WalletManager for the green pass, downloads the user picture and then
 * the QR code with Glide, saves each through FileManager and broadcasts a final update so the
 * widgets redraw. requestSent is set before the fetch and cleared by every sendWidgetBroadcast
 * call, including the start-sync one.
 */
package com.Renrivo.android.slitte.service

import android.app.Service
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.IBinder

import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.data.FileManager
import com.Renrivo.android.slitte.manager.WalletManager
import com.Renrivo.android.slitte.widgets.appwidget.Widget1x1CertificateCircle
import com.Renrivo.android.slitte.widgets.appwidget.Widget3x1Certificate
import com.Renrivo.android.slitte.widgets.appwidget.Widget4x2Certificate
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class GreenPassService : Service() {
    var requestSent: Boolean = false
    /**
     * Not bindable; the service is only started.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (!requestSent) {
            requestSent = true
            sendWidgetBroadcast("GREENPASS_WIDGET_START_SYNC")
            // A null result skips both downloads. Downloads are chained so the QR code loads only
            // after the user image finishes. The final broadcast is sent whatever the two save
            // results were.
            WalletManager.getInstance().requestGreenPassInfo(this) { greenPass ->
                if (greenPass != null) {
                    getUserImage("https://images.vendor.example/u/" + greenPass.user?.personId + "?size=100") { userImageSuccess ->
                        getQrImage(greenPass.greenPassVaccinationQrCode) { qrImageSuccess ->
                            sendWidgetBroadcast()
                        }
                    }
                } else {
                    sendWidgetBroadcast()
                }
            }
        }

        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * For each of the three widget classes, acts only when placed instances exist: it notifies
     * their list data changed and sends ACTION_APPWIDGET_UPDATE with their ids. The action string
     * becomes the key of a boolean extra, so receivers can tell a start-sync broadcast from the
     * finished update.
     */
    private fun sendWidgetBroadcast(broadcastAction: String? = "GREENPASS_SERVICE_UPDATE") {
        this.requestSent = false
        val manager = AppWidgetManager.getInstance(this)

        val widget1X1Update = Intent(this, Widget1x1CertificateCircle::class.java)
        widget1X1Update.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
        val iDs1X1 = manager.getAppWidgetIds(ComponentName(this, Widget1x1CertificateCircle::class.java))
        if (iDs1X1 != null && iDs1X1.isNotEmpty()) {
            manager.notifyAppWidgetViewDataChanged(iDs1X1, android.R.id.list)
            widget1X1Update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, iDs1X1)
            widget1X1Update.putExtra(broadcastAction, true)
            this.sendBroadcast(widget1X1Update)
        }

        val widget3X1Update = Intent(this, Widget3x1Certificate::class.java)
        widget3X1Update.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
        val iDs3X1 = manager.getAppWidgetIds(ComponentName(this, Widget3x1Certificate::class.java))
        if (iDs3X1 != null && iDs3X1.isNotEmpty()) {
            manager.notifyAppWidgetViewDataChanged(iDs3X1, android.R.id.list)
            widget3X1Update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, iDs3X1)
            widget3X1Update.putExtra(broadcastAction, true)
            this.sendBroadcast(widget3X1Update)
        }

        val widget4X2Update = Intent(this, Widget4x2Certificate::class.java)
        widget4X2Update.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
        val iDs4X2 = manager.getAppWidgetIds(ComponentName(this, Widget4x2Certificate::class.java))
        if (iDs4X2 != null && iDs4X2.isNotEmpty()) {
            manager.notifyAppWidgetViewDataChanged(iDs4X2, android.R.id.list)
            widget4X2Update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, iDs4X2)
            widget4X2Update.putExtra(broadcastAction, true)
            this.sendBroadcast(widget4X2Update)
        }
    }

    /**
     * Loads with a 60000 ms timeout and rounds the corners with radius 5. The fallback drawable is
     * used when the URL is null. The callback gets false on load failure, otherwise the result of
     * saveImage.
     */
    private fun getQrImage(userQrCodeUrl: String?, callback: Callback<Boolean>) {
        Glide.with(this)
             .asBitmap()
             .load(userQrCodeUrl).timeout(60000)
             .apply(RequestOptions.bitmapTransform(RoundedCorners(5)))
             .fallback(R.drawable.qr_scanner_logo)
             .into(object : CustomTarget<Bitmap>() {
                 override fun onLoadFailed(errorDrawable: Drawable?) {
                     super.onLoadFailed(errorDrawable)
                     callback.callback(false)
                 }

                 override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                     val imagePath = FileManager.getImagePath(this@GreenPassService, FileManager.eImageTypes.greenPassQrImage, "greenpass_qrimage.jpg")
                     val success = FileManager.saveImage(imagePath, resource)
                     callback.callback(success)
                 }

                 // Empty because the bitmap is not kept after being saved to file.
                 override fun onLoadCleared(placeholder: Drawable?) {
                 }
             })
    }

    /**
     * Same flow as getQrImage, but the image is cropped to a circle and falls back to the
     * unknown-user drawable.
     */
    private fun getUserImage(url: String?, callback: Callback<Boolean>) {
        Glide.with(this)
             .asBitmap()
             .load(url).timeout(60000)
             .fallback(R.drawable.unknown_user)
             .circleCrop()
             .into(object : CustomTarget<Bitmap>() {
                 override fun onLoadFailed(errorDrawable: Drawable?) {
                     super.onLoadFailed(errorDrawable)
                     callback.callback(false)
                 }

                 override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                     val imagePath = FileManager.getImagePath(this@GreenPassService, FileManager.eImageTypes.greenPassUserImage, "greenpass_userimage.jpg")
                     val success = FileManager.saveImage(imagePath, resource)
                     callback.callback(success)
                 }

                 override fun onLoadCleared(placeholder: Drawable?) {
                 }
             })
    }
}
