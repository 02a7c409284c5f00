package com.Renrivo.android.slitte.data.model

import com.Renrivo.android.slitte.data.model.BeaconAction.BeaconAction
import com.Renrivo.android.slitte.data.model.BeaconAction.ChaynsLocation
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/** The backend's answer for one detected beacon: the action it triggers. */
class BeaconLocationResponse {
    val beaconId: String = ""
    /** [BeaconLocationRequest.Beacon.EventType.value] of the event the action is for. */
    val eventType: Int = 0
    val action: JsonElement? = null
    /** The action type of the old response format. */
    @SerializedName("actionType")
    val deprecatedActionType: Int = 0
    /** The location of the old response format. */
    val chaynsLocation: ChaynsLocation? = null
    /** What made the app send the beacon (set by the request handler). */
    var trigger: BeaconLocationRequest.Trigger? = null

    /** [BeaconAction.Type.value] of [action]. */
    val actionType: Int
        get() = BeaconAction.getActionType(action)

    fun <T : BeaconAction> parseAction(type: Class<T>): T? = BeaconAction.parseAction(action, type)
}
