/*
 * Routes a beacon's JSON action to one of four handlers according to its type string, parsing it
 * into the matching action class first. Unknown types are only logged. Local pushes share a single
 * lock, so the lost-duration check, the duplicate lookup, the display and the registration with
 * LocalPushManager happen as one step for each push.
 */
package com.Renrivo.android.slitte.manager.Beacon

import com.Renrivo.android.slitte.data.model.BeaconAction.BeaconAction
import com.Renrivo.android.slitte.data.model.BeaconAction.CCAction
import com.Renrivo.android.slitte.data.model.BeaconAction.ChaynsLocation
import com.Renrivo.android.slitte.data.model.BeaconAction.LocalPush
import com.Renrivo.android.slitte.data.model.BeaconAction.RequestUrl
import com.google.gson.JsonElement
import com.renrivo.javaLogger.Log

object BeaconActionManager {
    private const val TAG = "BeaconActionManager"

    private val syncBeaconPush = Object()

    fun handleAction(beaconActionObject: JsonElement?, beaconUniqueId: String) {
        if (BeaconAction.getActionType(beaconActionObject) == BeaconAction.Type.OPEN_CHAYNS_LOCATION.value) {
            openChaynsLocation(BeaconAction.parseAction(beaconActionObject, ChaynsLocation::class.java))
        } else if (BeaconAction.getActionType(beaconActionObject) == BeaconAction.Type.REQUEST_URL.value) {
            requestUrl(BeaconAction.parseAction(beaconActionObject, RequestUrl::class.java), beaconUniqueId)
        } else if (BeaconAction.getActionType(beaconActionObject) == BeaconAction.Type.LOCAL_PUSH.value) {
            showLocalPush(BeaconAction.parseAction(beaconActionObject, LocalPush::class.java), beaconUniqueId)
        } else if (BeaconAction.getActionType(beaconActionObject) == BeaconAction.Type.CC_ACTION.value) {
            executeCCAction(BeaconAction.parseAction(beaconActionObject, CCAction::class.java))
        } else {
            // An unrecognised type performs no action and is only written to the debug log
            // together with the beacon id.
            Log.d(TAG, "Invalid BeaconAction(" + BeaconAction.getActionType(beaconActionObject) + ") returned for beacon: " + beaconUniqueId)
        }
    }

    /**
     * Each handler does nothing when handed a null action.
     */
    fun openChaynsLocation(chaynsLocation: ChaynsLocation?) {
        chaynsLocation?.openIfPossible()
    }

    fun requestUrl(requestUrl: RequestUrl?, beaconUniqueId: String) {
        requestUrl?.execute(beaconUniqueId)
    }

    fun showLocalPush(localPush: LocalPush?, beaconUniqueId: String) {
        if (localPush != null) {
            // The lock serialises concurrent beacon events, so two pushes cannot both pass the
            // duplicate check before either is added.
            synchronized(syncBeaconPush) {
                localPush.mapBeaconId(beaconUniqueId)
                // Nothing is shown or recorded unless LocalPushManager reports that the beacon was
                // lost for its minimum duration.
                if (LocalPushManager.getInstance().beaconWasLostForMinDuration(beaconUniqueId)) {
                    val alreadyDisplayedPush = LocalPushManager.getInstance().isAlreadyDisplayed(localPush)
                    if (alreadyDisplayedPush == null) {
                        localPush.show()
                    } else {
                        // The new push takes over the displayed push's id rather than appearing as
                        // a second notification.
                        localPush.overrideDisplayedPush(alreadyDisplayedPush.getPushId())
                    }

                    // The push is registered in both branches, so later isAlreadyDisplayed lookups
                    // can find it.
                    LocalPushManager.getInstance().addLocalPush(localPush)
                }
            }
        }
    }

    fun executeCCAction(ccAction: CCAction?) {
        ccAction?.executeCC()
    }
}
