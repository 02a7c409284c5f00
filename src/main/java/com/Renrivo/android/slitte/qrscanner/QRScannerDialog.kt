/*
 * Shows a bottom sheet over the activity's window that previews a camera and reads barcodes,
 * passing the decoded value to finishCallback, or an empty string if the timeout runs out first.
 * The constructor does all setup in order: it arms the timeout, picks the camera, and attaches the
 * inflated layout to the root view. It then opens a Camera for the CameraPreview surface and
 * builds a BarcodeDetector and CameraSource that start once that surface exists. Buttons, fonts,
 * headers and animations are wired last, before show(). The timeout and handleResultPlay share
 * isFinished, so at most one of them calls finishCallback. hide() only starts the out-animations;
 * the camera is released and the layout detached when mainViewOutAnimation ends.
 */
package com.Renrivo.android.slitte.qrscanner

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.hardware.Camera
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.Renrivo.android.chayns.calls.action.general.QRScanCall
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.databinding.QrscannerActivityMainBinding
import com.Renrivo.android.slitte.manager.FontManager
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData

/**
 * timeout is in seconds, and buttonColor fills the close button's rounded background.
 */
class QRScannerDialog(
  val context: Activity,
  title: String?,
  subtitle: String?,
  buttonColor: Int,
  withBottomMargin: Boolean,
  cameraType: QRScanCall.CameraType,
  timeout: Int,
  private val finishCallback: Callback<String>?
) {
  private val TAG = QRScannerDialog::class.java.name
  private var isFrontCamera = false
  private var binding: QrscannerActivityMainBinding
  private val container: ViewGroup
  private val mPreview: CameraPreview

  private val barcodeDetector: BarcodeDetector
  private val builder: CameraSource.Builder
  private var cameraSource: CameraSource? = null
  private var mainViewInAnimation: Animation? = null
  private var mainViewOutAnimation: Animation? = null
  private var fillerLayoutInAnimation: Animation? = null
  private var fillerLayoutOutAnimation: Animation? = null
  private var mCamera: Camera? = null
  /**
   * Set by whichever comes first, the timeout or a scanned code, so the other one is then ignored.
   */
  private var isFinished = false

  private val mainView: LinearLayout
    get() = binding.mainLayoutQR

  private val llHeaders: LinearLayout
    get() = binding.llHeaders

  private val fillerLayout: View
    get() = binding.backgroundOverlay

  private val tvTitle: TextView
    get() = binding.tvTitle

  private val tvSubtitle: TextView
    get() = binding.tvSubtitle

  private val cameraPreview: LinearLayout
    get() = binding.cPreview

  private val btnClose: Button
    get() = binding.btnClose

  init {
    // Only values above 1 arm the timer. For example, timeout 5 posts the check after 5 * 1000 =
    // 5000 ms, while 0 or 1 never closes the sheet on its own.
    if (timeout > 1) {
      Handler(Looper.getMainLooper()).postDelayed({
        if (!isFinished) {
          isFinished = true
          finishCallback?.callback("")
          hide()
        }
      }, (timeout * 1000).toLong())
    }

    // Any camera type other than FRONT uses the back camera.
    when (cameraType) {
      QRScanCall.CameraType.BACK -> {
        isFrontCamera = false
      }

      QRScanCall.CameraType.FRONT -> {
        isFrontCamera = true
      }

      else -> { // Back camera default
        isFrontCamera = false
      }
    }

    binding = QrscannerActivityMainBinding.inflate(LayoutInflater.from(context))

    val lparam = RelativeLayout.LayoutParams(
      RelativeLayout.LayoutParams.MATCH_PARENT,
      RelativeLayout.LayoutParams.WRAP_CONTENT
    )
    lparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

    // Lifts the sheet by the bottom navigation's height so it sits above that bar.
    if (withBottomMargin) {
      lparam.bottomMargin =
        context.resources.getDimension(R.dimen.bottom_navigation_height).toInt()
    }

    lparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

    // Attaching to the decor view's root lets the sheet and its overlay cover the whole window.
    container = context.window.decorView.rootView as ViewGroup
    container.addView(binding.root, lparam)

    releaseCameraAndPreview()

    val cameraId: Int = if (isFrontCamera) {
      findFrontFacingCamera()
    } else {
      Camera.CameraInfo.CAMERA_FACING_BACK
    }
    mCamera = Camera.open(cameraId)
    // Rotates the preview by 90 degrees for a portrait display.
    mCamera!!.setDisplayOrientation(90)
    mPreview = CameraPreview(context, mCamera)
    cameraPreview.setVisibility(View.VISIBLE)
    cameraPreview.addView(mPreview)

    barcodeDetector = BarcodeDetector.Builder(context)
      .setBarcodeFormats(Barcode.ALL_FORMATS)
      .build()

    // The facing given here is replaced just below according to isFrontCamera.
    builder = CameraSource.Builder(context, barcodeDetector)
      .setRequestedPreviewSize(640, 480)
      .setFacing(CameraSource.CAMERA_FACING_FRONT)
      .setRequestedFps(30.0f)

    if (isFrontCamera) {
      builder.setFacing(CameraSource.CAMERA_FACING_FRONT)
    } else {
      builder.setFacing(CameraSource.CAMERA_FACING_BACK)
    }

    cameraSource = builder.build()
    // The CameraSource starts only once the preview surface exists. When the surface is destroyed
    // it is stopped, released and nulled, so the safe calls skip it afterwards.
    mPreview.holder.addCallback(object : SurfaceHolder.Callback {
      override fun surfaceCreated(holderQR: SurfaceHolder) {
        try {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without camera permission nothing is started, and the sheet stays open without
            // scanning until it times out or is closed.
            if (ActivityCompat.checkSelfPermission(
                this@QRScannerDialog.context,
                Manifest.permission.CAMERA
              ) !=
              PackageManager.PERMISSION_GRANTED
            ) {
              // no permission
              return
            }
          }

          cameraSource?.start(mPreview.holder)
        } catch (ex: Exception) {
          Log.e(
            TAG,
            "surfaceCreated",
            LogData()
              .add("ex_message", ex.message)
          )
        }
      }

      override fun surfaceDestroyed(holderQR: SurfaceHolder) {
        cameraSource?.stop()

        cameraSource?.release()
        cameraSource = null
      }

      override fun surfaceChanged(
        holderQR: SurfaceHolder,
        format: Int,
        width: Int,
        height: Int
      ) {
        // Part of SurfaceHolder.Callback, but not used
      }
    })

    barcodeDetector.setProcessor(object : Detector.Processor<Barcode> {
      override fun release() {
        // Part of Detector.Processor, but not used
      }

      // If several codes are in frame, only the first item is used. It is handed to the main
      // thread, where isFinished and the views are handled.
      override fun receiveDetections(detections: Detector.Detections<Barcode>) {
        val barcodes: SparseArray<Barcode> = detections.detectedItems
        if (barcodes.size() != 0) {
          Handler(Looper.getMainLooper()).post {
            val result = barcodes.valueAt(0).displayValue
            handleResultPlay(result)
          }
        }
      }
    })

    btnClose.setOnClickListener { hide() }

    btnClose.setBackgroundResource(R.drawable.rounded_corner)
    // This cast requires rounded_corner to inflate as a GradientDrawable.
    val bgShape: GradientDrawable = btnClose.background as GradientDrawable
    bgShape.setColor(buttonColor)

    val mFont =
      Typeface.createFromAsset(context.assets, FontManager.getFontName())
    tvTitle.setTypeface(mFont)
    tvSubtitle.setTypeface(mFont)

    // The title color comes from ColorManager only when the app is not the chayns app.
    if (!SlitteApp.isChaynsApp) {
      tvTitle.setTextColor(ColorManager.getINSTANCE().title)
    }

    fillerLayout.setOnClickListener { hide() }

    val parami = mainView.layoutParams as RelativeLayout.LayoutParams

    // With no title the whole header row is hidden and the content takes the fixed
    // bottom_dialog_content_height. The subtitle is considered only when a title is present.
    if (TextUtils.isEmpty(title)) {
      llHeaders.visibility = View.GONE
      parami.height =
        context.resources.getDimension(R.dimen.bottom_dialog_content_height).toInt()
    } else {
      tvTitle.text = title
      if (TextUtils.isEmpty(subtitle)) {
        tvSubtitle.visibility = View.GONE
      } else {
        tvSubtitle.text = subtitle
      }
    }

    setAnimations()
    show()
  }

  /**
   * Makes the sheet visible before sliding it in, while the overlay fades in alongside.
   */
  fun show() {
    mainView.visibility = View.VISIBLE
    mainView.startAnimation(mainViewInAnimation)
    fillerLayout.startAnimation(fillerLayoutInAnimation)
  }

  /**
   * Can be reached several times: from the close button, the overlay, the timeout or a scan.
   * Teardown happens only in the end listener of mainViewOutAnimation.
   */
  fun hide() {
    mainView.startAnimation(mainViewOutAnimation)
    fillerLayout.startAnimation(fillerLayoutOutAnimation)
  }

  /**
   * The isFinished guard drops repeated detections that arrive after the first code or after the
   * timeout. A code gets a 200 ms vibration, then the callback with the raw value, then the
   * closing animation.
   */
  fun handleResultPlay(rawResult: String) {
    if (isFinished) return
    isFinished = true
    // vibrate to acknowledge that the QR code has been scanned
    val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    vibrator.vibrate(200)
    finishCallback?.callback(rawResult)
    hide()
  }

  /**
   * Returns the index of the first front-facing camera, or -1 if the device has none.
   */
  private fun findFrontFacingCamera(): Int {
    var cameraId = -1
    // Search for the front facing camera
    val numberOfCameras = Camera.getNumberOfCameras()
    for (i in 0 until numberOfCameras) {
      val info = Camera.CameraInfo()
      Camera.getCameraInfo(i, info)
      if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
        cameraId = i
        break
      }
    }
    return cameraId
  }

  private fun releaseCameraAndPreview() {
    mCamera?.release()

    mCamera = null
  }

  /**
   * Stops the preview and clears its callback before releasing. Nulling the field makes a second
   * call do nothing.
   */
  private fun releaseCamera() {
    if (mCamera != null) {
      mCamera!!.stopPreview()
      mCamera!!.setPreviewCallback(null)

      mCamera!!.release()
    }

    mCamera = null
  }

  /**
   * Every animation runs 200 ms with no start offset. Only the sheet's fade-out carries a listener
   * with work in it, which tears the dialog down; the overlay's fade-out just plays.
   */
  private fun setAnimations() {
    var animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom)
    if (animation != null) {
      animation.startOffset = 0
      animation.duration = 200
      animation.interpolator = DecelerateInterpolator()
      animation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {}

        override fun onAnimationEnd(animation: Animation) {}

        override fun onAnimationRepeat(animation: Animation) {}
      })
    }
    mainViewInAnimation = animation

    animation = AnimationUtils.loadAnimation(context, R.anim.fade_in)
    if (animation != null) {
      animation.startOffset = 0
      animation.duration = 200
      animation.interpolator = AccelerateInterpolator()
    }
    fillerLayoutInAnimation = animation

    animation = AnimationUtils.loadAnimation(context, R.anim.fade_out)
    if (animation != null) {
      animation.startOffset = 0
      animation.duration = 200
      animation.interpolator = DecelerateInterpolator()
      animation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {}

        // The camera is freed first, then the sheet is hidden, and finally the inflated root is
        // removed from the window's root view.
        override fun onAnimationEnd(animation: Animation) {
          releaseCamera()
          mainView.visibility = View.GONE
          container.removeView(binding.root)
        }

        override fun onAnimationRepeat(animation: Animation) {}
      })
    }
    mainViewOutAnimation = animation

    animation = AnimationUtils.loadAnimation(context, R.anim.fade_out)
    if (animation != null) {
      animation.startOffset = 0
      animation.duration = 200
      animation.interpolator = AccelerateInterpolator()
    }
    fillerLayoutOutAnimation = animation
  }

  companion object {
    @JvmField
    var REQUEST_IMAGE_CAPTURE = 44812
    var bitmap: Bitmap? = null
  }
}
