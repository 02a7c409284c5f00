/*
 * Bridges AR requests from the web view to native screens. showARModel checks the host activity,
 * the model file and device AR support, then launches SceneActivity through a one-shot result
 * launcher and sends the result to the error or success callback. openARView routes by
 * positionType to the Unity player or, after an OpenGL ES check, to image tracking.
 */
package com.Renrivo.android.slitte.web.call

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import com.Renrivo.android.chayns.calls.action.general.OpenARViewCall
import com.Renrivo.android.chayns.calls.action.general.ShowARModelCall
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.chayns.calls.factories.ARFactory
import com.Renrivo.android.helpers.NativeDialog
import com.Renrivo.android.slitte.BaseFragmentActivity
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.ar.ArActivity
import com.Renrivo.android.slitte.ar.ImageTrackingFragment
import com.Renrivo.android.slitte.ar.SceneActivity
import com.Renrivo.android.slitte.unity.ChaynsUnityPlayerActivity
import com.Renrivo.android.slitte.web.IChaynsWebView
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData

class ChaynsARFactory(val webView: IChaynsWebView) : ARFactory {

    override fun showARModel(
            modelUrl: Uri,
            onError: Callback<Int>?,
            onSuccess: Callback<ArrayList<ShowARModelCall.MediaResult>>?
    ) {
        // Each failed precondition reports its own negative code through onError and returns
        // without launching: -1 for no usable activity, -4 for an unsupported file, -3 for no AR
        // support and -5 for missing components.
        val activity = webView.activity
        if (activity == null) {
            Log.e(TAG, "Context null during call 272")
            onError?.callback(-1)
            return
        }

        // Registering for a result below needs an AppCompatActivity's activityResultRegistry, so
        // any other activity fails with -1, the same as a null one.
        if (webView.activity !is AppCompatActivity) {
            Log.e(TAG, "Call 272 can only get called from AppCompatActivity!")
            onError?.callback(-1)
            return
        }

        if (!ArActivity.isFileSupported(modelUrl!!.toString())) {
            Log.i(TAG, "Unable to show AR model", LogData().add("modelUrl", modelUrl))
            onError?.callback(-4)
            return
        }

        // The support check answers through a callback, so the rest of the flow runs inside it and
        // this method may return before anything launches.
        ArActivity.isARSupported(activity) { supported ->
            if (!supported) {
                Log.i(TAG, "Device does not support AR!")
                onError?.callback(-3)
                return@isARSupported
            }

            if (!ArActivity.isARInstalled(webView.activity)) {
                Log.i(TAG, "Device is missing components!")
                onError?.callback(-5)
                return@isARSupported
            }

            val activityResultRegistry = (webView.activity as AppCompatActivity).activityResultRegistry

            // The launcher unregisters itself as soon as a result arrives
            var launcher: ActivityResultLauncher<Uri>? = null
            // The launcher is held in a var so its own result lambda can unregister it. Otherwise
            // the registration under the fixed key would stay in the registry.
            launcher = activityResultRegistry.register("showARModel", SceneActivity.createLaunchContract()) { result ->

                launcher?.unregister()
                // A negative code takes priority over any urls. A null or non-negative code falls
                // through to the success path.
                if (result.code != null && result.code < 0) {
                    Log.i(TAG, "Call 272 finished with error", LogData().add("code", result.code))
                    onError?.callback(result.code)
                    return@register
                }

                // If urls is null or empty, neither callback fires. The flag on each MediaResult
                // is true only for paths ending in mp4.
                result.urls?.takeIf { it.isNotEmpty() }?.let { paths ->
                    onSuccess?.callback(ArrayList(paths.map { path -> ShowARModelCall.MediaResult(
                            path, path.endsWith("mp4"), 0f
                    ) }))
                }
            }

            launcher.launch(modelUrl)
        }
    }

    override fun openARView(
            models: List<OpenARViewCall.Model>,
            positionType: Int,
            positionValue: OpenARViewCall.PositionValue,
            useDebug: Boolean,
            gestureSettings: OpenARViewCall.GestureSettings
    ) {
        // 1: Unity player, 2: image tracking
        when (positionType) {
            // Only 1 and 2 do anything. Any other positionType, or an activity that is not a
            // BaseFragmentActivity, is silently ignored.
            1 -> {
                (webView.activity as? BaseFragmentActivity)?.let {
                    ChaynsUnityPlayerActivity.launch(it, models, positionType, positionValue, useDebug, gestureSettings)

                }
            }
            2 -> {
                (webView.activity as? BaseFragmentActivity)?.let {
                    // Because let is inline, this return leaves openARView itself, so image
                    // tracking is skipped when the check fails.
                    if (!checkIsSupportedDeviceOrFinish(it)) return

                    ImageTrackingFragment.launch(it, models, positionType, positionValue, useDebug, gestureSettings)
                }
            }
        }
    }

    /**
     * Parses the device's OpenGL ES version string as a number, so "3.2" passes and "2.0" fails.
     * On failure it shows a dialog whose OK button only dismisses it and returns false, and the
     * activity keeps running.
     */
    private fun checkIsSupportedDeviceOrFinish(activity: Activity): Boolean {
        val openGlVersionString = (activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                .deviceConfigurationInfo
                .glEsVersion

        if (openGlVersionString.toDouble() < 3.0) {
            Log.e(TAG, "Sceneform requires OpenGL ES 3.0 later")
            NativeDialog.Builder(activity)
                    .setMessage(activity.getString(R.string.unityPlayer_dialog_arNotSupported))
                    .addButton(activity.getString(R.string.ok)) { dialog -> dialog.dismiss() }
                    .build()
                    .show()
            return false
        }
        return true
    }

    companion object {
        val TAG = ChaynsARFactory::class.java.name
    }

}
