package com.Renrivo.android.slitte.web

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import com.Renrivo.android.chayns.calls.action.base.ChaynsAction
import com.Renrivo.android.sdk.login.LoginTypes
import com.Renrivo.android.slitte.AppStart
import com.Renrivo.android.slitte.AppTestRunner
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.manager.Beacon.BeaconLocationManager
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.service.DetectBeaconService
import com.Renrivo.android.slitte.service.DetectBeaconServiceHandler
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Base64

/** A tab page's device calls, through the bridge to the service and the device that serve them. */
@RunWith(AppTestRunner::class)
@Config(application = SlitteApp::class, qualifiers = "w411dp-h891dp")
class PageDeviceJoinsTest {
    @get:Rule
    val app = AppStart()

    /** The phone has Google Play services (Robolectric's has none). */
    @Implements(GoogleApiAvailability::class)
    class PlayServicesInstalled {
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
        login.openTobitSession(LoginTypes.Tobit, enc.encodeToString("{}".toByteArray()) + "." +
            enc.encodeToString("{\"PersonID\":\"ABC-12345\",\"iat\":$now,\"exp\":${now + 3600}}".toByteArray()) + ".c2ln")
        login.stopRenewLoop(true)
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        BeaconLocationManager.saveNearbyPermissionGrantedOnceSecure(true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        while (shadowOf(activity.application).nextStartedService != null) Unit // what the app's start started
        try {
            app.call(activity, ChaynsAction.DETECT_BEACONS, "{\"beaconIds\":[\"12:34\",\"56:78\"],\"timeout\":60}")

            val started = generateSequence { shadowOf(activity.application).nextStartedService }.map { it.component?.className }.toList()
            assertTrue(started.toString(), DetectBeaconService::class.java.name in started)
            // the search the service runs (it reads it when Android starts it)
            val search = DetectBeaconServiceHandler.getInstance()!!.loadSavedBeaconSearch()!!.detectBeaconCall!!
            assertArrayEquals(arrayOf("12:34", "56:78"), search.beaconIds)
        } finally {
            DetectBeaconServiceHandler.getInstance()!!.destroy()
            login.clearTobitSession()
        }
    }
}
