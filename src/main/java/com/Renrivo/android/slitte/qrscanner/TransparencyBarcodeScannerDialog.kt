/*
 * Runs a CameraX barcode scanner behind a see-through web view and reports each new code to a web
 * callback. startCameraPreview stores the request and finds the preview container inside the site
 * view. It then starts the camera once PermissionManager reports the camera permission as granted.
 * Decoded values pass through a duplicate filter before being sent with the optional last-known
 * location and a status ordinal. stopCameraPreview hides the views and unbinds the provider;
 * start, stop and the first-frame callback all hold syncStartStop, so they never interleave.
 */
package com.Renrivo.android.slitte.qrscanner

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Point
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout

import androidx.camera.core.Camera
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner

import com.Renrivo.android.chayns.calls.action.general.QRScanCall
import com.Renrivo.android.chayns.calls.action.general.QRScanCall.ResultStatus.PERMISSION_NOT_GRANTED
import com.Renrivo.android.chayns.calls.action.general.QRScanCall.ResultStatus.RESULT
import com.Renrivo.android.chayns.calls.action.general.RequestGeoLocationCall
import com.Renrivo.android.chayns.calls.action.general.TransparencyBarcodeScanCall.TransparencyBarcodeScanResponse
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.helpers.DisplayHelper
import com.Renrivo.android.helpers.GPSManager
import com.Renrivo.android.helpers.StaticMethods
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.manager.PermissionManager
import com.Renrivo.android.slitte.qrscanner.SlidePanel.SlidingUpPanelLayout
import com.Renrivo.android.slitte.utils.Preferences
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData

import java.util.concurrent.Executors

/**
 * Obtain the object through the companion's instance getter, which creates a single shared scanner
 * on first access.
 */
class TransparencyBarcodeScannerDialog {
    private var mMainView: View? = null
    private var flCameraPreview: FrameLayout? = null
    private var mActivity: SlitteActivity? = null
    private lateinit var displayHelper: DisplayHelper
    private var screenHeight = 0
    private var screenWidth = 0
    private var previewLayoutParams: FrameLayout.LayoutParams? = null
    /**
     * Set by stashCameraPreview. Cleared by stopCameraPreview and by restartStashedPreview after
     * it has restarted the preview.
     */
    private var stashed = false
    /**
     * Becomes true in initCamera before the camera provider is bound, so it means a start was
     * accepted, not that frames are arriving.
     */
    var isCameraStarted = false
        private set
    private var geoLocation: RequestGeoLocationCall.GeoLocation? = null
    private var codeType: QRScanCall.CodeType? = null
    private var barcodeScannerCallback: Callback<String>? = null
    private var webCallback: Callback<TransparencyBarcodeScanResponse>? = null
    private var firstFrameCallback: Callback<Boolean>? = null
    private var getGeoLocation = false
    private var usingFrontCamera = false
    /**
     * While this is false, every start asks PermissionManager before initializing the camera.
     */
    private var hasCameraPermission = false
    private lateinit var codeFormats: IntArray
    /**
     * Compared case-insensitively in handleDetections. initCamera resets it to an empty string,
     * and the clear runnable sets it to null.
     */
    private var mLastDetectedBarcodeValue: String? = ""
    private val clearLastDetectionRunnable = Runnable { mLastDetectedBarcodeValue = null }
    /**
     * Bound to the main looper, so the two-second clear always runs on the UI thread.
     */
    private val lastDetectedValueHandler: Handler = Handler(Looper.getMainLooper())
    private var cameraProvider: ProcessCameraProvider? = null
    private var previewView: PreviewView? = null
    private var cameraX: Camera? = null
    private var cameraControl: CameraControl? = null
    /**
     * When true, firstFrameCallback leaves the web view as it is, so a restart does not switch
     * transparency a second time.
     */
    private var ignoreFirstFrame = false
    private val syncStartStop = Any()
    /**
     * A single lazily created thread that is reused across restarts, so frames are analysed one at
     * a time and in order.
     */
    private val analysisExecutor by lazy { Executors.newSingleThreadExecutor() }
    /**
     * Stores the activity and callback, then finds the preview container through the navigation
     * manager, location fragment and site view. After that it schedules the style setup and builds
     * the detection and first-frame callbacks. It throws if the container cannot be found.
     */
    @Throws(Exception::class)
    private fun init(activity: SlitteActivity?, callback: Callback<TransparencyBarcodeScanResponse>?) {
        mActivity = activity
        webCallback = callback
        displayHelper = DisplayHelper(mActivity!!)
        // A missing navigation manager throws here with its own message. A missing fragment or
        // site view yields null instead, which is then rejected by the mainView check below.
        mMainView = if (activity!!.navigationManager != null) {
            if (activity.navigationManager!!.chaynsLocationFragment != null) {
                if (activity.navigationManager!!.chaynsLocationFragment!!.vChaynsSite != null) {
                    activity.navigationManager!!.chaynsLocationFragment!!.vChaynsSite!!.findViewById<View>(R.id.transparency_flCameraPreview)
                } else {
                    null
                }
            } else {
                null
            }
        } else {
            throw Exception("activity.getNavigationManager() is null")
        }
        if (mMainView == null) {
            throw Exception("mainView is null")
        }
        configureDialogStyle()
        // Every decoded value goes through handleDetections, so repeats are filtered before
        // reaching the web callback.
        barcodeScannerCallback = Callback { value: String -> handleDetections(value) }
        // Takes the start/stop lock, so a frame reported after stopCameraPreview or during a
        // restart cannot make the web view transparent.
        firstFrameCallback = Callback {
            synchronized(syncStartStop) {
                if (isCameraStarted && !ignoreFirstFrame) {
                    makeWebviewTransparent()
                }
            }
        }
    }

    /**
     * Reports a code only the first time it is seen. Later sightings of the same code, in any
     * letter case, are not reported; each one only reschedules a two-second timer that clears the
     * stored value. Example: "ABC" is reported; "abc" arriving 1 s later is dropped and pushes the
     * clear to 3 s; if "ABC" shows up again at 3.5 s, it is reported again.
     */
    private fun handleDetections(barcode: String) {
        try {
            // A pending clear is cancelled on every detection, so an older timer cannot wipe the
            // value stored for a different, newer code.
            if (lastDetectedValueHandler.hasCallbacks(clearLastDetectionRunnable)) {
                lastDetectedValueHandler.removeCallbacks(clearLastDetectionRunnable)
            }
            // a repeat of the last barcode is ignored until it has not been seen for 2 seconds
            if (barcode.equals(mLastDetectedBarcodeValue, ignoreCase = true)) {
                lastDetectedValueHandler.postDelayed(clearLastDetectionRunnable, 2000L)
                return
            } else {
                mLastDetectedBarcodeValue = barcode
            }
            Log.d(TAG, "Barcode detected", LogData().add("barcode", barcode).add("lastBarcode", mLastDetectedBarcodeValue))
            val rawResult = barcode
            Log.v(TAG, "SetScanResult", LogData().add("rawResult", rawResult))
            // geoLocation is null unless a location fix has arrived. The status is sent as the
            // ordinal of RESULT.
            webCallback!!.callback(TransparencyBarcodeScanResponse(barcode, geoLocation, RESULT.ordinal))
        } catch (e: Exception) {
            // Failures are logged and not rethrown, so the analyzer keeps delivering frames.
            Log.w(TAG, e, "Failed to handle result")
        }
    }

    /**
     * Without fine-location permission it returns quietly and geoLocation keeps its previous
     * value. The fix arrives asynchronously, so the first scans may carry an older location or
     * none.
     */
    private fun updateCurrentLocation() {
        //check permission
        if (ContextCompat.checkSelfPermission(SlitteActivity.instance!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        GPSManager.getLastLocation { location: GPSManager.GPSLocation ->
            geoLocation = RequestGeoLocationCall.GeoLocation(
                    location.latitude,
                    location.longitude,
                    location.speed
            )
            // The coordinates are also stored as strings in preferences under separate longitude
            // and latitude keys.
            Preferences.setPreference(SlitteApp.appContext, "PREF_LOCATION_LONG", location.longitude.toString())
            Preferences.setPreference(SlitteApp.appContext, "PREF_LOCATION_LAT", location.latitude.toString())
        }
    }

    /**
     * Front and back both start the same pipeline. The actual lens is chosen in startCameraSource
     * from the usingFrontCamera field.
     */
    private fun createCameraSourceFront(codeType: QRScanCall.CodeType, codeFormats: IntArray) {
        startCameraSource(codeType, codeFormats)
    }

    private fun createCameraSourceBack(codeType: QRScanCall.CodeType, codeFormats: IntArray) {
        startCameraSource(codeType, codeFormats)
    }

    /**
     * Performs a forced restart only while the stash flag is set, then clears the flag so the next
     * call does nothing.
     */
    fun restartStashedPreview() {
        if (stashed) {
            restartCameraPreviewIfNecessary(true)
            stashed = false
        }
    }

    /**
     * Replays the last stored request with forceIgnoreFirstFrame true. It does nothing before the
     * first start, because mActivity is still null then, and it does nothing while the camera is
     * stopped unless forced is true.
     */
    fun restartCameraPreviewIfNecessary(forced: Boolean) {
        try {
            if (mActivity != null) {
                if (isCameraStarted || forced) {
                    stopCameraPreview()
                    startCameraPreview(
                            mActivity!!,
                            webCallback,
                            codeType,
                            codeFormats,
                            getGeoLocation,
                            usingFrontCamera,
                            true
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w(TAG,e,"restartCameraPreviewIfNecessary failed")
        }
    }

    /**
     * Throws whatever init throws, for example when the preview container is missing. The caller's
     * parameters are stored so later restarts can reuse them.
     */
    @Throws(Exception::class)
    fun startCameraPreview(
            activity: SlitteActivity,
            callback: Callback<TransparencyBarcodeScanResponse>?,
            codeType: QRScanCall.CodeType?,
            codeFormats: IntArray,
            getGeoLocation: Boolean,
            usingFrontCamera: Boolean,
            forceIgnoreFirstFrame: Boolean
    ) {
        synchronized(syncStartStop) {
            Log.v(TAG, "test: $forceIgnoreFirstFrame")
            // Computed before init and startCamera change anything. A call made while the camera
            // is already running therefore also skips the first-frame transparency switch.
            ignoreFirstFrame = forceIgnoreFirstFrame || isCameraStarted
            init(activity, callback)
            this.codeType = codeType
            this.codeFormats = codeFormats
            this.getGeoLocation = getGeoLocation
            this.usingFrontCamera = usingFrontCamera
            activity.runOnUiThread { mMainView!!.visibility = View.VISIBLE }
            // Returns early if the camera is already started, so a second call without a stop only
            // refreshes the views, callbacks and stored parameters.
            startCamera(codeType, codeFormats, getGeoLocation, usingFrontCamera)
            // Marks a preview that has already started as stashed, so restartStashedPreview can
            // rebind it later.
            if (isCameraStarted) {
                stashCameraPreview(true)
            }
        }
    }

    /**
     * Fills the preview container with the site's tinted background and clears the web view's own
     * background, so the camera image shows through the page.
     */
    private fun makeWebviewTransparent() {
        Log.v(TAG, "makeWebviewTransparent")
        mActivity!!.runOnUiThread {
            if (mActivity!!.navigationManager != null) {
                mMainView!!.setBackgroundColor(
                        getTappBackground(
                                mActivity!!.navigationManager!!.chaynsLocationFragment!!.getColorMode(),
                                mActivity!!.navigationManager!!.chaynsLocationFragment!!.chaynsSiteMainColor
                        ))
                mActivity!!.navigationManager!!.chaynsLocationFragment!!.webView!!.setBackgroundColor(Color.TRANSPARENT)
            }
        }
    }

    fun stashCameraPreview(stash: Boolean) {
        this.stashed = stash
    }

    /**
     * Holds the same lock as start. mMainView is cleared, so the next start has to look the
     * container up again. The flags are reset even if one of the steps throws.
     */
    fun stopCameraPreview() {
        synchronized(syncStartStop) {
            try {
                if (mMainView != null) {
                    try {
                        mActivity!!.setChaynsLocationColors(false)
                        mMainView!!.visibility = View.GONE
                        mMainView = null
                    } catch (e: Exception) {
                        Log.w(TAG, e, "stopCameraPreview failed")
                    }
                }
                previewView?.visibility = View.GONE

                // Unbinding releases the camera. The provider is dropped and fetched again on the
                // next start.
                cameraProvider?.unbindAll()
                cameraProvider = null
            } catch (e: Exception) {
                Log.w(TAG, e, "stopCameraPreview failed (1)")
            }
            isCameraStarted = false
            stashed = false
        }
    }

    /**
     * Returns early if the camera is already started. Location is requested first so it can arrive
     * before the first scan.
     */
    private fun startCamera(
            codeType: QRScanCall.CodeType?,
            codeFormats: IntArray,
            getGeoLocation: Boolean,
            usingFrontCamera: Boolean
    ) {
        if (isCameraStarted) {
            return
        }
        if (getGeoLocation) {
            updateCurrentLocation()
        }
        if (!hasCameraPermission) {
            PermissionManager.checkCustomPermission(mActivity, PermissionManager.PERMISSIONS.CAMERA_SCANNER) { permissionStatus: PermissionManager.PermissionStatus ->
                try {
                    // An ASKED status does nothing here; only a granted or refused result acts.
                    if (permissionStatus == PermissionManager.PermissionStatus.ASKED) {
                        return@checkCustomPermission
                    }
                    if (permissionStatus != PermissionManager.PermissionStatus.GRANTED) {
                        hasCameraPermission = false
                        stopCameraPreview()
                        // A refusal stops the preview and reports PERMISSION_NOT_GRANTED with no
                        // value and no location.
                        webCallback!!.callback(TransparencyBarcodeScanResponse(null, null, PERMISSION_NOT_GRANTED.ordinal))
                    } else {
                        initCamera(codeType, codeFormats, usingFrontCamera)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            initCamera(codeType, codeFormats, usingFrontCamera)
        }
    }

    /**
     * Sets the started flag at once, before the asynchronous camera binding finishes. If the
     * sliding scanner is in permanent mode, it is stopped first so two scanners do not compete for
     * the camera.
     */
    private fun initCamera(codeType: QRScanCall.CodeType?, codeFormats: IntArray, usingFrontCamera: Boolean) {
        isCameraStarted = true
        if (mActivity!!.slidingQRScannerLayout != null) {
            if (mActivity!!.slidingQRScannerLayout!!.qrScannerDialog != null) {
                if (mActivity!!.slidingQRScannerLayout!!.qrScannerDialog!!.scannerMode == QRScannerSlidingDialog.ScannerMode.PERMANENT) {
                    mActivity!!.slidingQRScannerLayout!!.qrScannerDialog!!.stopCamera()
                }
            }
        }
        makeWebviewTransparent()
        // A null code type falls back to QR, and the chosen type is kept for later restarts.
        if (codeType == null) {
            this.codeType = QRScanCall.CodeType.QR
        } else {
            this.codeType = codeType
        }
        if (usingFrontCamera) {
            createCameraSourceFront(this.codeType!!, codeFormats)
        } else {
            createCameraSourceBack(this.codeType!!, codeFormats)
        }
        // Resets the duplicate filter, so the first code seen in this session is reported.
        mLastDetectedBarcodeValue = ""
    }



    /**
     * Binding happens in a listener on the main executor once the provider future completes. No
     * listener is added if the activity is null.
     */
    @SuppressLint("RestrictedApi")
    private fun startCameraSource(codeType : QRScanCall.CodeType, codeFormats : IntArray){
        val cameraProviderFuture = if (mActivity != null) ProcessCameraProvider.getInstance(mActivity!!) else null
        cameraProviderFuture?.addListener({
            cameraProvider = cameraProviderFuture.get()
            previewView = mActivity?.navigationManager?.chaynsLocationFragment?.vChaynsSite?.findViewById(R.id.trans_preview_view)
            previewView?.visibility = View.VISIBLE
                    // Preview and analysis are bound together, so the analyzer only receives
                    // frames while the preview is bound.
                    val preview = Preview.Builder().build()
                    preview.setSurfaceProvider(previewView?.surfaceProvider)

                    val cameraExecutor = analysisExecutor
                    val imageAnalysis = ImageAnalysis.Builder().build()
                imageAnalysis.setAnalyzer(cameraExecutor,QrCodeAnalyzer({qrcode ->
                    Log.d(TAG, "qrcode: $qrcode")
                    barcodeScannerCallback?.callback(qrcode)
                },codeType,codeFormats))

                // Reads the stored field, not a parameter, which is why both createCameraSource
                // variants end up here.
                val cameraSelector = if (usingFrontCamera) CameraSelector.DEFAULT_FRONT_CAMERA else CameraSelector.DEFAULT_BACK_CAMERA
                    try {
                        // Any earlier binding is cleared first, so a restart does not bind the
                        // same use cases twice.
                        cameraProvider?.unbindAll()
                        cameraX = cameraProvider?.bindToLifecycle(mActivity as LifecycleOwner,cameraSelector,preview,imageAnalysis)
                        cameraControl =  cameraX?.cameraControl
                        // The sliding scanner panel is collapsed, so it does not cover the
                        // preview.
                        if (SlitteActivity.instance?.slidingQRScannerLayout?.panelState != SlidingUpPanelLayout.PanelState.COLLAPSED) {
                            SlitteActivity.instance?.slidingQRScannerLayout?.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
                        }
                    } catch(exc: Exception) {
                        // A binding failure is only logged, and isCameraStarted stays true.
                        Log.e(TAG, exc, "Binding failed! :(")
                    }

            }, ContextCompat.getMainExecutor(mActivity!!))

    }

    /**
     * Runs on the UI thread. Because mMainView itself has this id, findViewById returns mMainView.
     * For a portrait size of 1080x2340 it gives height 2340 and width 1080; in landscape, or when
     * width exceeds height, the smaller side becomes the height.
     */
    private fun configureDialogStyle() {
        mActivity!!.runOnUiThread {
            flCameraPreview = mMainView!!.findViewById(R.id.transparency_flCameraPreview)
            val p: Point = displayHelper.size
            if (!displayHelper.isLandScape && p.x <= p.y) {
                screenHeight = Math.max(p.y, p.x)
                screenWidth = Math.min(p.x, p.y)
            } else {
                screenHeight = Math.min(p.y, p.x)
                screenWidth = Math.max(p.x, p.y)
            }
            previewLayoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            )
            // statusBarHeight is -1 outside the chayns app, so the margin is then one less than
            // the converted 46.
            previewLayoutParams!!.topMargin = statusBarHeight + StaticMethods.pxToDp(46)
        }
    }

    /**
     * Tints the background with the site color. Light mode blends 7% over white, dark mode 10%
     * over BACKGROUND10, and pure mode 0% over white. Any other mode passes 0% and a background of
     * 0. A null main color returns -1, which as an ARGB int is opaque white.
     */
    private fun getTappBackground(colorMode: ColorManager.MODE?, mainColor: String?): Int {
        var bgColorPercent = 0f
        var background = 0
        if (mainColor == null) {
            return -1
        }
        when (colorMode) {
            ColorManager.MODE.LIGHT -> {
                bgColorPercent = 0.07f
                background = ColorManager.COLORS.WHITE.color
            }
            ColorManager.MODE.DARK -> {
                bgColorPercent = 0.1f
                background = ColorManager.COLORS.BACKGROUND10.color
            }
            ColorManager.MODE.PURE -> {
                background = ColorManager.COLORS.WHITE.color
            }
            else -> {}
        }
        // If the color string cannot be parsed, the calculation is repeated with white as the main
        // color.
        return try {
            Log.v("TAG", "mainColor: $mainColor")
            ColorManager.getINSTANCE().calculateColor(bgColorPercent, Color.parseColor(mainColor), background)
        } catch (e: Exception) {
            Log.w(TAG, e)
            ColorManager.getINSTANCE().calculateColor(bgColorPercent, Color.WHITE, background)
        }
    }

    /**
     * Reads the system status_bar_height dimension by name. It returns 0 when that resource is
     * missing and -1 outside the chayns app.
     */
    private val statusBarHeight: Int
        get() {
            if (!SlitteApp.isChaynsApp) {
                return -1
            }
            var result = 0
            val resourceId = SlitteActivity.instance!!.resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                result = SlitteActivity.instance!!.resources.getDimensionPixelSize(resourceId)
            }
            return result
        }

    /**
     * The instance getter creates the scanner under syncInstance on first access, then returns the
     * same object every time. The private setter keeps other code from replacing it.
     */
    companion object {
        private val TAG = TransparencyBarcodeScannerDialog::class.java.simpleName
        @JvmStatic
        var instance: TransparencyBarcodeScannerDialog? = null
            get() {
                synchronized(syncInstance) {
                    if (field == null) {
                        field = TransparencyBarcodeScannerDialog()
                    }
                    return field
                }
            }
            private set
        private val syncInstance = Any()
    }
}
