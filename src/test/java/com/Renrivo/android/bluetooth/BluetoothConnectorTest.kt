/*
 * Tests BluetoothConnector's callback answers against Robolectric's shadow Bluetooth adapter.
 * Permissions are granted before each test, and each test builds a fresh connector through answer.
 * Shadow state such as the adapter being enabled or a bond being created decides the answer the
 * test expects.
 */
package com.Renrivo.android.bluetooth

import android.Manifest
import android.bluetooth.BluetoothAdapter
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BluetoothConnectorTest {
    /**
     * The Robolectric application; the connector is built on it, and it holds the granted
     * permissions.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A well-formed MAC address, so getRemoteDevice accepts it.
     */
    private val mac = "00:11:22:33:44:55"

    @Before
    fun grant() {
        // Runs before each test, so the connector's calls are not refused for missing runtime
        // permissions.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
    }

    /**
     * Runs one connector call with a fresh connector and returns what its callback got. It returns
     * null if the callback did not fire before the call returned, so each assertion also requires
     * a synchronous answer.
     */
    private fun answer(call: (BluetoothConnector, (Boolean) -> Unit) -> Unit): Boolean? {
        var result: Boolean? = null
        call(BluetoothConnector(app)) { result = it }
        return result
    }

    @Test
    fun pairingAnswersWhatTheBondRequestGave_andFalseWhileBluetoothIsOff() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        // Makes the shadow device's bond request report success.
        shadowOf(adapter.getRemoteDevice(mac)).setCreatedBond(true)
        assertEquals(true, answer { c, cb -> c.pairDevice(mac) { cb(it) } })
        // The same device and bond setup with the adapter off is expected to answer false.
        shadowOf(adapter).setEnabled(false)
        assertEquals(false, answer { c, cb -> c.pairDevice(mac) { cb(it) } })
    }

    @Test
    fun connectingToAnInvalidAddressAnswersFalse() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // The address is not a MAC, so the call is expected to answer false with no device lookup
        // succeeding.
        assertEquals(false, answer { c, cb -> c.connectToDevice("not-a-mac", "0000180f-0000-1000-8000-00805f9b34fb", "00002a19-0000-1000-8000-00805f9b34fb") { cb(it) } })
    }
}
