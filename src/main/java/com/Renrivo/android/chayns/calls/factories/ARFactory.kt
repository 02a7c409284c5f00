package com.Renrivo.android.chayns.calls.factories

import android.net.Uri

import com.Renrivo.android.chayns.calls.action.general.OpenARViewCall
import com.Renrivo.android.chayns.calls.action.general.ShowARModelCall
import com.Renrivo.android.chayns.calls.data.Callback

/**
 * A factory that handles the AR-specific calls between
 * the chayns browser and a WebView.
 *
 *
 * [OpenARViewCall] and [ShowARModelCall] are
 * both supported.
 *
 * @see OpenARViewCall
 * @see ShowARModelCall
 */
interface ARFactory {
    /**
     * This method opens a new scene with the given AR-Models.
     *
     * @param models          A list of models which should be loaded into the scene
     * @param positionType    The type of positioning used for the scene
     * @param positionValue   The position value for the scene
     * @param useDebug        Whether debug mode is enabled
     * @param gestureSettings The gesture settings for the scene
     */
    fun openARView(
        models: List<OpenARViewCall.Model>,
        positionType: Int,
        positionValue: OpenARViewCall.PositionValue,
        useDebug: Boolean = false,
        gestureSettings: OpenARViewCall.GestureSettings
    )

    /**
     * This method shows the provided AR-Model.
     * The captured media is supplied to the provided [onSuccess]-callback.
     *
     * If an error occurred the [onError]-callback is called.
     *
     * @param modelUrl  An Uri with the absolute path OR an URL to the .glb-file
     * @param onError   A callback that gets fired when an error occurred
     * @param onSuccess A callback that receives the captured media
     */
    fun showARModel(
        modelUrl: Uri,
        onError: Callback<Int>?,
        onSuccess: Callback<ArrayList<ShowARModelCall.MediaResult>>?
    )
}
