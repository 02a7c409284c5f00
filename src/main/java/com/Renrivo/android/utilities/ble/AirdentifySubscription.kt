package com.renrivo.android.utilities.ble

import com.renrivo.android.utilities.ble.models.AirdentifyBase

interface AirdentifySubscription {
    fun onAirdentifyListUpdated(list: Array<Airdentify>)
    fun onAirdentifyDiscovered(id: String, signal: Int, type: AirdentifyBase.Type)
    fun onAirdentifyUpdated(id: String, signal: Int, type: AirdentifyBase.Type, battery: Int?)
    fun onAirdentifyLost(id: String, type: AirdentifyBase.Type)
    fun onError(message: String, isBluetoothOff: Boolean, hasPermissions: Boolean)
}
