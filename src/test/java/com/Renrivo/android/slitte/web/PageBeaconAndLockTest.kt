/*
 * Starts the whole app through the AppStart rule, sends page calls to its tab page with app.call
 * and follows them past the bridge. The beacon test signs in with a hand-built token and grants
 * location, Nearby and Bluetooth. It then checks that DETECT_BEACONS starts DetectBeaconService
 * and saves the page's beacon ids. It also checks that the service holds a scan client only while
 * it lives. The lock test sets up a fake lock that answers any write with a two-part notification,
 * then waits until the page's callback reports the unlock.
 */
package com.Renrivo.android.slitte.web

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.content.Context
import com.Renrivo.android.chayns.calls.action.base.ChaynsAction
import com.Renrivo.android.sdk.login.LoginTypes
import com.Renrivo.android.slitte.AppStart
import com.Renrivo.android.slitte.AppTestRunner
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.manager.Beacon.BeaconLocationManager
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.NearbyForegroundScanManager
import com.Renrivo.android.slitte.service.DetectBeaconService
import com.Renrivo.android.slitte.service.DetectBeaconServiceHandler
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.renrivo.labs.deviceControlLibrary.FakeBleDevice
import com.renrivo.labs.deviceControlLibrary.FakeBleDevice.Companion.characteristic
import com.renrivo.labs.deviceControlLibrary.FakeBleDevice.Companion.service
import com.renrivo.labs.vianslock.VendorProtocol.Cryptography.ViansLockEncryption
import com.renrivo.labs.vianslock.ViansLockUtil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Base64

/** A tab page's beacon search and lock action, through the bridge to the service and the device that serve them. */
@RunWith(AppTestRunner::class)
@Config(application = SlitteApp::class, qualifiers = "w411dp-h891dp")
class PageBeaconAndLockTest {
    @get:Rule
    val app = AppStart()

    /** The phone has Google Play services (Robolectric's has none). */
    @Implements(GoogleApiAvailability::class)
    class PlayServicesInstalled {
        // Only this method is replaced; every other GoogleApiAvailability method keeps its usual
        // Robolectric behaviour.
        @Implementation
        fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
    }

    @Test
    @Config(shadows = [PlayServicesInstalled::class])
    fun beaconSearchOfAPageStartsTheBeaconServiceWithThePagesBeacons() {
        val activity = app.startApp()
        // the user is signed in, allowed location and Nearby before, and has Bluetooth on
        val now = System.currentTimeMillis() / 1000
        val enc = Base64.getUrlEncoder().withoutPadding()
        val login = LoginManager.getInstance()
        // The token has three dot-joined parts: an encoded empty JSON object, the claims with the
        // PersonID, and a fixed last part. Both encoded parts use URL-safe Base64 without padding.
        login.openTobitSession(LoginTypes.Tobit, enc.encodeToString("{}".toByteArray()) + "." +
            enc.encodeToString("{\"PersonID\":\"ABC-12345\",\"iat\":$now,\"exp\":${now + 3600}}".toByteArray()) + ".c2ln")
        // Stops the renew loop so no renewal runs while the test goes on.
        login.stopRenewLoop(true)
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        BeaconLocationManager.saveNearbyPermissionGrantedOnceSecure(true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // Drains the services already started, so the list read after the call holds only what
        // that call started.
        while (shadowOf(activity.application).nextStartedService != null) Unit // what the app's start started
        try {
            app.call(activity, ChaynsAction.DETECT_BEACONS, "{\"beaconIds\":[\"12:34\",\"56:78\"],\"timeout\":60}")

            // generateSequence stops at the first null, so this collects every service started
            // since the drain above.
            val started = generateSequence { shadowOf(activity.application).nextStartedService }.map { it.component?.className }.toList()
            assertTrue(started.toString(), DetectBeaconService::class.java.name in started)
            // the search the service runs (it reads it when Android starts it)
            val search = DetectBeaconServiceHandler.getInstance()!!.loadSavedBeaconSearch()!!.detectBeaconCall!!
            assertArrayEquals(arrayOf("12:34", "56:78"), search.beaconIds)

            // Android starts the service: it subscribes to the scan, and its end ends the subscription
            val service = Robolectric.buildService(DetectBeaconService::class.java).create().startCommand(0, 1)
            // The scan manager and its client are private, so reflection reads them; renaming
            // either field breaks this test.
            val scan = DetectBeaconService::class.java.getDeclaredField("foregroundScanManager").apply { isAccessible = true }.get(service.get())
            val client = NearbyForegroundScanManager::class.java.getDeclaredField("client").apply { isAccessible = true }
            val deadline = System.currentTimeMillis() + 5000
            // The client may not be set yet when startCommand returns, so this polls in 20 ms
            // steps for up to 5 s before asserting.
            while (client.get(scan) == null && System.currentTimeMillis() < deadline) Thread.sleep(20)
            assertNotNull(client.get(scan))
            service.destroy()
            assertNull(client.get(scan))
        } finally {
            // Runs even when an assertion fails, so the handler's saved search and the signed-in
            // session do not outlast this test.
            DetectBeaconServiceHandler.getInstance()!!.destroy()
            login.clearTobitSession()
        }
    }

    @Test
    fun lockActionOfAPageOpensTheViansLock() {
        val activity = app.startApp()
        FakeBleDevice.newApp()
        // The admin key the page sends; the lock's reply below carries the same key.
        val key = "U".repeat(24)
        val answer = characteristic(ViansLockUtil.notifyCharacteristicDevice.toString(), PROPERTY_READ or PROPERTY_NOTIFY)
        val lock = FakeBleDevice("AA:BB:CC:00:00:04", "VIANS", null, service(ViansLockUtil.serviceUuidDevice.toString(), answer,
            characteristic(ViansLockUtil.writeCharacteristicDevice.toString(), PROPERTY_WRITE)))
        // the lock's open answer (see ViansLockModuleTest), in two notifications
        val reply = ("xx@@@" + "C".repeat(24) + "3" + ViansLockEncryption.toHexString(0x1F) + "12" + key + "000PSUCCop123").toByteArray()
        // Every write gets the reply in two notifications, the first with bytes 0 to 19 and the
        // second with the rest.
        lock.onWrite = { _, _ -> lock.notify(answer, reply.copyOfRange(0, 20)); lock.notify(answer, reply.copyOfRange(20, reply.size)) }

        // a v1 lock action: the page names the lock's device type (4: Vians) and gives its password and key
        app.call(activity, ChaynsAction.BLE_LOCK_ACTION, "{\"callback\":\"window.lock\",\"settings\":{}," +
            "\"booking\":{\"lockType\":4,\"lockId\":\"${lock.mac}\"},\"actions\":{\"bleAuthPassword\":\"654321\",\"bleAdminKey\":\"$key\",\"unlock\":true}}")
        lock.advertise(extra = byteArrayOf(11, -1, 0x58, 0, 1, 2, 3, 4, 5, 6, 7, 8, 3, 3, -16, 24))
        lock.runUntil { lock.gatt != null }
        lock.acceptConnection()
        // Reads the script of the page app.page returns. It is empty before any script has run, so
        // runUntil can check it from the start.
        fun js() = shadowOf(app.page(activity)).lastEvaluatedJavascript ?: ""
        // Either end value stops the wait, so a run that ends in 0 fails at the assertion instead
        // of looping.
        lock.runUntil { js().contains("\"progressType\":5") || js().contains("\"progressType\":0") }

        assertTrue(js(), js().startsWith("if (window.lock != undefined) { window.lock(") && js().contains("\"progressType\":5")
            && js().contains("\"unlocked\":true"))
    }
}
