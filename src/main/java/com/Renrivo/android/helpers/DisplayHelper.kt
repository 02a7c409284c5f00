/*
 * Reports display rotation, size and density for a given context, choosing WindowMetrics and
 * configuration APIs on Android R and later, and Display metrics before that. Most properties go
 * through the display getter, which resolves a Display on every access. If the current context
 * cannot provide one, the getter swaps in the login activity or SlitteActivity and retries once.
 * windowManager is created lazily from whichever context is current at its first use.
 */
package com.Renrivo.android.helpers

import android.content.Context
import android.graphics.Point
import android.os.Build
import android.util.DisplayMetrics
import android.view.Display
import android.view.Surface
import android.view.WindowInsets
import android.view.WindowManager
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.StartLoginActivity
import com.Renrivo.android.slitte.manager.LoginManager
import com.renrivo.javaLogger.Log

class DisplayHelper(context: Context) {
    companion object {
        private val TAG = DisplayHelper::class.java.name
        private val PORTRAIT_VALUES = intArrayOf(Surface.ROTATION_0, Surface.ROTATION_180)
    }

    data class PixelDensity(val xdpi: Float, val ydpi: Float)
    data class Dimensions(val width: Int, val height: Int)

    /**
     * Bound once on first access. Reassigning context afterwards does not change which
     * WindowManager is used.
     */
    private val windowManager: WindowManager by lazy {
        this.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

    private var _context: Context? = context

    private var context: Context
        get() {
            return _context ?: getBackupContext()
        }
        set(value) { _context = value }

    /**
     * Recomputed on every read, so a context swap made here affects all later property reads on
     * this instance.
     */
    private val display: Display
        get() {
            return try {
                getDefaultDisplay()
            } catch (e: UnsupportedOperationException) {
                Log.e(TAG, e, "wrong context")
                // When the user is logged out and isChaynsApp is set, the login activity is
                // preferred. If that activity is null, the context is left unchanged before the
                // retry.
                if (!LoginManager.instance.isLoggedIn() && SlitteApp.isChaynsApp) {
                    val loginActivity = StartLoginActivity.instance
                    if (loginActivity != null) {
                        context = loginActivity
                    }
                } else {
                    // Throws if SlitteActivity.instance is null, and the retry below is not
                    // reached.
                    context = SlitteActivity.instance!!
                }
                return getDefaultDisplay()
            }
        }

    private fun getBackupContext(): Context {
        if (!LoginManager.instance.isLoggedIn() && SlitteApp.isChaynsApp) {
            val loginActivity = StartLoginActivity.instance
            if (loginActivity != null) return loginActivity
        }
        return SlitteActivity.instance!!
    }

    /**
     * ROTATION_90 and ROTATION_270 count as landscape. These rotations are measured from the
     * device's natural orientation.
     */
    val isLandScape: Boolean
        get() = display.rotation !in PORTRAIT_VALUES

    val rotation: Int
        get() = display.rotation

    /**
     * On R and later these are full window bounds, including system bar areas. Older versions use
     * Display metrics, so the two branches can report different heights on the same device.
     */
    val dimensions: Dimensions
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = windowManager.currentWindowMetrics
            val bounds = windowMetrics.bounds
            Dimensions(bounds.width(), bounds.height())
        } else {
            val metrics = getDefaultMetrics()
            Dimensions(metrics.widthPixels, metrics.heightPixels)
        }

    val dpi: PixelDensity
        get()= if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // densityDpi is a single density bucket, so both axes get the same value. Before R,
            // the physical per-axis xdpi and ydpi are reported instead.
            val density = context.resources.configuration.densityDpi.toFloat()
            PixelDensity(density, density)
        } else {
            val metrics = getDefaultMetrics()
            PixelDensity(xdpi = metrics.xdpi, ydpi = metrics.ydpi)
        }

    val size: Point
        get() {
            val size = Point()
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val metrics = windowManager.currentWindowMetrics
                // Gets the navigation bar insets
                val insets = metrics.windowInsets.getInsetsIgnoringVisibility(
                    // Also include cutout insets
                    WindowInsets.Type.navigationBars() or WindowInsets.Type.displayCutout()
                )
                // Example: bounds of 1080x2400 with a 126 px bottom navigation bar and an 80 px
                // top cutout give a size of 1080x2194.
                val insetsWidth = insets.right + insets.left
                val insetsHeight = insets.top + insets.bottom
                val bounds = metrics.bounds
                size.x = bounds.width()  - insetsWidth
                size.y = bounds.height() - insetsHeight
                size
            } else {
                display.getSize(size)
                size
            }
        }

    /**
     * Uses Display on every API level and includes areas taken by system decorations.
     */
    val realSize: Point
        get() {
            val size = Point()
            display.getRealSize(size)
            return size
        }

    private fun getDefaultDisplay(): Display =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Context.getDisplay throws UnsupportedOperationException for a context not tied to a
            // display. The display getter catches this to fall back to an activity.
            context.display!!
        } else {
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay
        }

    private fun getDefaultMetrics(): DisplayMetrics {
        val displayMetrics = DisplayMetrics()
        display.getMetrics(displayMetrics)
        return displayMetrics
    }
}
