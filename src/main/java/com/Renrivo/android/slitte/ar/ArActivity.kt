package com.Renrivo.android.slitte.ar

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.google.ar.core.ArCoreApk
import com.google.ar.core.Config
import com.google.ar.core.Session
import com.google.ar.sceneform.ArSceneView
import com.renrivo.javaLogger.Log

/**
 * Base of the AR screens: runs an ARCore session in the subclass's [arSceneView] while the screen is shown.
 */
abstract class ArActivity : AppCompatActivity() {

    abstract val arSceneView: ArSceneView

    override fun onResume() {
        super.onResume()
        try {
            if (arSceneView.session == null) {
                if (!isARInstalled(this)) return
                val session = Session(this)
                session.configure(Config(session).apply { updateMode = Config.UpdateMode.LATEST_CAMERA_IMAGE })
                arSceneView.setupSession(session)
            }
            arSceneView.resume()
        } catch (e: Exception) {
            Log.e(TAG, e, "Could not start the AR session")
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        arSceneView.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        arSceneView.destroy()
    }

    companion object {
        private val TAG = ArActivity::class.java.name
        private val SUPPORTED_EXTENSIONS = listOf("glb", "gltf")
        private var installRequested = false

        /** Whether a model at [url] can be shown (glTF, binary or not). */
        fun isFileSupported(url: String): Boolean =
            url.substringBefore('?').substringBefore('#').substringAfterLast('.', "").lowercase() in SUPPORTED_EXTENSIONS

        /** Answers whether the device supports ARCore, once ARCore knows (its answer may come late). */
        fun isARSupported(context: Context, callback: (Boolean) -> Unit) {
            val availability = ArCoreApk.getInstance().checkAvailability(context)
            if (availability.isTransient) {
                Handler(Looper.getMainLooper()).postDelayed({ isARSupported(context, callback) }, 300L)
            } else {
                callback(availability.isSupported)
            }
        }

        /** Whether ARCore is installed; if not, asks the user (once) to install it. */
        fun isARInstalled(activity: Activity): Boolean {
            if (ArCoreApk.getInstance().requestInstall(activity, !installRequested) == ArCoreApk.InstallStatus.INSTALL_REQUESTED) {
                installRequested = true
                return false
            }
            installRequested = false
            return true
        }
    }
}
