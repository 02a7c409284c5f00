/*
 * Implements UnityMessaging and offers two launch entry points, one taking typed AR view settings
 * and one taking a raw JSON string; every member body here is empty, so calls have no effect.
 */
package com.Renrivo.android.slitte.unity

import com.Renrivo.android.chayns.calls.action.general.OpenARViewCall
import com.Renrivo.android.slitte.BaseFragmentActivity

class ChaynsUnityPlayerActivity : UnityMessaging {
    override fun onUnityLog(message: String) {
    }

    override fun onUnityMessage(message: String) {
    }

    companion object {
        fun launch(
            activity: BaseFragmentActivity,
            models: List<OpenARViewCall.Model>,
            positionType: Int,
            positionValue: OpenARViewCall.PositionValue,
            useDebug: Boolean,
            gestureSettings: OpenARViewCall.GestureSettings
        ) {
        }

        fun launch(activity: BaseFragmentActivity, jsonData: String) {
        }
    }
}
