/*
 * Tests the QR scan a page asks for with the sliding scanner off. The call opens CameraActivity
 * for a result, and the code that screen reads is passed back to the page; a second call with
 * cancel closes it. It also tests a site overlay's page starting the transparency scan and its
 * preview. camera() grants the permission and registers one back camera on the CameraManager
 * shadow before the app starts. cleanUp turns the sliding scanner back on, stops the transparency
 * preview and closes any site overlay, because these are kept in static state the next test would
 * see.
 */
package com.Renrivo.android.slitte

import android.Manifest
import android.hardware.camera2.CameraCharacteristics
import android.graphics.ImageFormat
import android.hardware.camera2.CameraManager
import android.util.Size
import android.os.Bundle
import android.view.View
import androidx.camera.lifecycle.ProcessCameraProvider
import com.Renrivo.android.barcode.activities.CameraActivity
import com.Renrivo.android.chayns.calls.GeneralCallsInterface
import com.Renrivo.android.chayns.calls.action.base.ChaynsAction
import com.Renrivo.android.chayns.calls.ChaynsLocationCallsInterface
import com.Renrivo.android.slitte.qrscanner.TransparencyBarcodeScannerDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder

/** A page's QR camera (the sliding scanner off) and the transparency scan of a site overlay's page. */
@RunWith(AppTestRunner::class)
@Config(application = SlitteApp::class, qualifiers = "w411dp-h891dp")
class QrCameraTest {

    @get:Rule
    val app = AppStart()

    @After
    fun cleanUp() {
        SlitteApp.isEnableSlidingQrScanner = true
        TransparencyBarcodeScannerDialog.instance!!.stopCameraPreview()
        SlitteActivity.instance?.closeChaynsSiteView()
    }

    /** The user lets the app use the camera; the device has a back camera. */
    private fun camera() {
        val application = RuntimeEnvironment.getApplication()
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA)
        // The characteristics describe a back camera at the limited hardware level, with sensor
        // orientation 90 and 640 by 480 outputs in the private, YUV and JPEG formats.
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).apply {
            set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
            set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
            set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
            set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, intArrayOf(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE))
            set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.PRIVATE, Size(640, 480)).addOutputSize(ImageFormat.YUV_420_888, Size(640, 480))
                .addOutputSize(0x21 /* HAL_PIXEL_FORMAT_BLOB: JPEG */, Size(640, 480)).build())
        }
        // The camera is added as id 0 on the shadow CameraManager, so camera lookups find it.
        shadowOf(application.getSystemService(CameraManager::class.java)).addCamera("0", characteristics)
    }

    /** The page scans; the camera screen opens for the result and the page gets the code it read. */
    @Test
    fun aPagesQrScanOpensTheCameraAndGetsTheCodeItReads() {
        // With the sliding scanner off, QR_SCAN opens CameraActivity for a result.
        SlitteApp.isEnableSlidingQrScanner = false
        camera()
        val main = app.startApp()
        app.call(main, ChaynsAction.QR_SCAN, "{\"callback\":\"window.qr\"}")
        val started = shadowOf(main).nextStartedActivityForResult
        // The request code REQUEST_IMAGE_CAPTURE is the one the result is routed back by.
        assertEquals(CameraActivity.REQUEST_IMAGE_CAPTURE, started.requestCode)
        val camera = Robolectric.buildActivity(CameraActivity::class.java, started.intent).setup().get()
        app.idle()
        assertFalse("the camera screen stays open with its camera", camera.isFinishing)

        // deliver hands the camera screen a read code; its result code and intent are then passed
        // to the main screen by hand, since Robolectric does not return activity results between
        // screens itself.
        camera.deliver("https://example.org/code/7")
        shadowOf(main).receiveResult(started.intent, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        app.idle()
        val js = shadowOf(app.page(main)).lastEvaluatedJavascript
        // The page's window.qr must be called with the code that was read.
        assertTrue(js, js.contains("window.qr(") && js.contains("https://example.org/code/7"))
    }

    @Test
    fun thePageCancelsItsScanAndTheCameraCloses() {
        SlitteApp.isEnableSlidingQrScanner = false
        camera()
        val main = app.startApp()
        app.call(main, ChaynsAction.QR_SCAN, "{\"callback\":\"window.qr\"}")
        // The same intent QR_SCAN started is taken here with nextStartedActivity.
        val camera = Robolectric.buildActivity(CameraActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // A second QR_SCAN with cancel true must finish the camera screen that is open.
        app.call(main, ChaynsAction.QR_SCAN, "{\"callback\":\"window.qr\",\"cancel\":true}")
        assertTrue(camera.isFinishing)
    }

    /** A site overlay's page starts the transparency scan without naming code formats: its camera preview shows. */
    @Test
    fun aTransparencyScanWithoutCodeFormatsStartsItsPreview() {
        camera()
        val main = app.startApp()
        // The site overlay opens another site's URL under site id 12345-67890.
        main.createChaynsSiteView(Bundle().apply {
            putString(BaseFragmentActivity.INTENT_EXTRA_URL_EXTERN, "https://other-site.example/")
            putString(BaseFragmentActivity.INTENT_SITEID, "12345-67890")
        })
        app.idle()
        val overlay = main.navigationManager.chaynsLocationFragment!!
        // The bridge is taken from the overlay fragment's web view, so the call comes from the
        // overlay's page and not from the main page.
        val bridge = shadowOf(overlay.webView).getJavascriptInterface(ChaynsLocationCallsInterface.JS_INTERFACE_NAME) as GeneralCallsInterface
        // The action is sent by its ordinal with only a callback, naming no code formats.
        bridge.call("{\"action\":${ChaynsAction.TRANSPARENCY_BARCODE_SCAN.ordinal},\"value\":{\"callback\":\"window.scan\"}}")
        val cameraProvider = ProcessCameraProvider.getInstance(main)
        // The provider future is polled for up to 50 idles, then idled once more so work posted
        // after it completes has run.
        repeat(50) { if (!cameraProvider.isDone) app.idle() } // CameraX starts on its own threads
        app.idle()
        assertTrue(TransparencyBarcodeScannerDialog.instance!!.isCameraStarted)
        // Both the dialog's started flag and the visible preview view inside the overlay are
        // checked.
        assertEquals(View.VISIBLE, overlay.vChaynsSite!!.findViewById<View>(R.id.trans_preview_view).visibility)
    }
}
