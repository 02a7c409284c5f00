/*
 * Drives BleServerService in Robolectric. The service is bound directly through onBind and
 * initialized with a callback that records each answer as Gson JSON. Its GATT server is reached by
 * reflection, so the test can act as the remote device through the shadow's server callback. One
 * test follows a Wi-Fi command from the device's subscription to the answer the page gets. The
 * other shows that with Bluetooth off, initialize returns false and reports status 2.
 */
package com.Renrivo.android.slitte.ble

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import com.Renrivo.android.chayns.calls.data.Callback
import com.google.gson.Gson
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class BleServerServiceTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * JUnit builds a new test instance for each test, so this list starts empty every time.
     */
    private val answers = mutableListOf<String>()

    /**
     * Creates the service and takes the instance from its LocalBinder, without going through
     * bindService.
     */
    private fun boundService(): BleServerService {
        val controller = Robolectric.buildService(BleServerService::class.java).create()
        return (controller.get().onBind(Intent(activity, BleServerService::class.java)) as BleServerService.LocalBinder).getService()
    }

    @Test
    fun deviceWithSetupKeyReceivesWifiCommandAndPageGetsItsAnswer() {
        val adapter = (activity.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(true)
        val service = boundService()
        service.initialize(activity, Callback { answers.add(Gson().toJson(it)) })
        // With the adapter enabled, initialize answers exactly once, with status 1.
        assertEquals("{\"bleStatus\":1}", answers.single())

        val wifiAnswers = mutableListOf<String>()
        // Queues a Wi-Fi connect for the device with setup key ABC123. The command only appears in
        // the characteristic after that device subscribes.
        service.bleConnectWifi("ABC123", "home", 2, "secret", null, null, Callback { wifiAnswers.add(Gson().toJson(it)) })

        // the device of setup key ABC123 finds its service, subscribes to the command characteristic ...
        val server = BleServerService::class.java.getDeclaredField("gattServer").apply { isAccessible = true }.get(service) as BluetoothGattServer
        val gattService = server.getService(UUID.fromString("7a3e7a72-5bdb-405c-bc19-414243313233"))!!
        // single() requires the service to have exactly one characteristic, and that
        // characteristic to have exactly one descriptor.
        val characteristic = gattService.characteristics.single()
        val device = adapter.getRemoteDevice("00:11:22:33:44:55")
        val callback = shadowOf(server).gattServerCallback
        // Writing ENABLE_NOTIFICATION_VALUE to the descriptor is the subscription, after which the
        // queued command is found in the characteristic's value.
        callback.onDescriptorWriteRequest(device, 1, characteristic.descriptors.single(), false, true, 0, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
        @Suppress("DEPRECATION")
        assertArrayEquals(byteArrayOf(1, 2, 1, 2, 4) + "home".toByteArray() + 6 + "secret".toByteArray() + 0 + 0, characteristic.value)

        // ... and writes its result: command 2 (connect Wi-Fi), result 0, no data
        callback.onCharacteristicWriteRequest(device, 2, characteristic, false, true, 0, byteArrayOf(1, 2, 0, 0))
        // The device's single write turns into exactly one answer to the page, with success true
        // and status 0.
        assertEquals(listOf("{\"success\":true,\"status\":0}"), wifiAnswers)
    }

    @Test
    fun withoutBluetoothThePageIsToldTheServerFailed() {
        val adapter = (activity.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(false)
        val service = boundService()
        // With the adapter off, initialize returns false and the only answer recorded is status 2.
        assertEquals(false, service.initialize(activity, Callback { answers.add(Gson().toJson(it)) }))
        assertEquals(listOf("{\"bleStatus\":2}"), answers)
    }
}
