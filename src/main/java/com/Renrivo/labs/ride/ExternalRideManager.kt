/*
 * Keeps one ride-server manager per process, built in get from the application context. openServer
 * opens a GATT server, adds the ride service and stores it in gattServer; destroy stops
 * advertising for any stored callback, closes the server and clears the singleton so the next get
 * builds a new manager.
 */
package com.renrivo.labs.ride

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothManager
import android.content.Context

/**
 * The phone as ride server: a GATT server with the ride service (RideServerService) that ride devices connect to,
 * and the LE advertising that lets them find it. One per app (get); destroy closes both.
 */
class ExternalRideManager private constructor(private val context: Context) {
    private var gattServer: BluetoothGattServer? = null
    private var advertiseCallback: RideManagerAdvertiseCallback? = null

    @SuppressLint("MissingPermission")
    private fun openServer(): BluetoothGattServer? {
        val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager ?: return null
        return manager.openGattServer(context, object : BluetoothGattServerCallback() {})?.also {
            it.addService(RideServerService.createRideServerService())
            gattServer = it
        }
    }

    @SuppressLint("MissingPermission")
    fun destroy() {
        try {
            advertiseCallback?.let { BluetoothAdapter.getDefaultAdapter()?.bluetoothLeAdvertiser?.stopAdvertising(it) }
        } catch (e: Exception) {
            MelexUtilities.log?.w(RideManager.TAG, e, "stopAdvertising failed")
        }
        advertiseCallback = null
        gattServer?.close()
        gattServer = null
        // Clears the singleton only if it is still this object, so destroying an old manager can't
        // drop a newer one.
        synchronized(ExternalRideManager::class.java) { if (instance === this) instance = null }
    }

    companion object {
        private var instance: ExternalRideManager? = null

        @JvmStatic
        fun get(context: Context): ExternalRideManager = synchronized(ExternalRideManager::class.java) {
            // Holding the application context keeps the singleton from pinning an Activity; the
            // fallback covers a null applicationContext.
            instance ?: ExternalRideManager(context.applicationContext ?: context).also { instance = it }
        }
    }
}
