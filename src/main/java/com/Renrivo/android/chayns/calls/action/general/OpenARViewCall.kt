/*
 * Checks an AR-view request and hands it to the native call interface. The fields have private
 * setters and are read by execute. execute checks the models, the positionType and the position
 * object that matches it, then passes them to the action lambda. GPSPosition and ImageTracking are
 * the two PositionValue kinds, chosen by positionType 1 or 2, and each checks its own ranges when
 * it is built.
 */
package com.Renrivo.android.chayns.calls.action.general

import android.text.TextUtils
import com.Renrivo.android.chayns.calls.BaseCallsInterface
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class OpenARViewCall : BaseChaynsCall() {
    class PositionType {
        companion object {
            const val STATIC_GPS = 1
            const val IMAGE_TRACKING = 2
        }
    }

    data class Model(val modelUrl: String)

    var models: List<Model>? = null
        private set

    var positionType: Int? = null
        private set

    var gpsPosition: GPSPosition? = null
        private set

    var imageTracking: ImageTracking? = null
        private set

    /**
     * Fixed to all gestures off with no swipe settings, so openARView always receives these
     * defaults.
     */
    val gestureSettings = GestureSettings(false, false, false, null)

    var useDebug = false
        private set

    fun execute(
        action: (
            models: List<Model>,
            positionType: Int,
            positionValue: PositionValue,
            useDebug: Boolean,
            gestureSettings: GestureSettings,
        ) -> Unit
    ) {
        // The checks run in order and the first failure throws. For example, positionType 1 with a
        // null gpsPosition fails at the fourth check, even though the models are valid.
        if (models == null || models!!.isEmpty()) {
            throw IllegalArgumentException("models may not be null or empty")
        } else if (models!!.any { TextUtils.isEmpty(it.modelUrl) }) {
            throw IllegalArgumentException("Every model has to contain a valid modelUrl")
        } else if (positionType == null) {
            throw IllegalArgumentException("PositionType may not be null")
        } else if (positionType == PositionType.STATIC_GPS && gpsPosition == null) {
            throw IllegalArgumentException("You need to pass a value for `gpsPosition`")
        } else if (positionType == PositionType.IMAGE_TRACKING && imageTracking == null) {
            throw IllegalArgumentException("You need to pass a value for `imageTracking`")
        }

        // The else branch is reached only for a non-null type other than 1 or 2, for example 3.
        // That type passed all earlier checks, because those only look at types 1 and 2.
        val value = when (positionType) {
            PositionType.STATIC_GPS -> gpsPosition!!
            PositionType.IMAGE_TRACKING -> imageTracking!!
            else -> throw IllegalArgumentException("PositionType does not exist.")
        }

        // The earlier checks guarantee that both values are non-null, so these assertions cannot
        // throw here.
        action(models!!, positionType!!, value, useDebug, gestureSettings)
    }

    override fun call(_requestHandler: BaseCallsInterface?) {
        // execute still validates and may throw when the handler is null. Only the openARView call
        // is skipped if the handler or its callInterface is null.
        execute { models, positionType, positionValue, useDebug, gestureSettings ->
            _requestHandler?.callInterface?.openARView(
                models,
                positionType,
                positionValue,
                useDebug,
                gestureSettings
            )
        }
    }

    open class PositionValue

    data class GPSPosition(
        val latitude: Double,
        val longitude: Double,
        val rotation: Int
    ) : PositionValue() {
        init {
            // Both bounds are inclusive, so 90.0 and -180.0 are accepted. Out-of-range values
            // throw when the object is built, before execute runs.
            if (!(latitude in -90.0..90.0)) {
                throw IllegalArgumentException("Latitude needs to be in -90..90")
            }

            if (!(longitude in -180.0..180.0)) {
                throw IllegalArgumentException("Longitude needs to be in -180..180")
            }
        }
    }

    data class ImageTracking(
        val rotation: Int,
        var scale: Int
    ) : PositionValue() {
        init {
            // Accepts 1 through 100 inclusive, so a scale of 0 throws.
            if (scale !in 1..100) {
                throw IllegalArgumentException("Scale needs to be in 0...100")
            }
        }
    }

    data class GestureSettings(
        val enableRotation: Boolean,
        val enableDrag: Boolean,
        val enableSwipe: Boolean,
        val swipeSettings: SwipeSettings?
    )

    data class SwipeSettings(
        val animationDuration: Float,
        val translateDistance: Float
    )
}
