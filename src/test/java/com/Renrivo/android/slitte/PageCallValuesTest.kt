/*
 * Makes page calls through app.call on the main screen and checks what each one leads to: a dial
 * intent or a selected tab, a closed web screen, a beacon search with the page's notification and
 * answers, a URL with the signed-in user's person id filled in, and a heater run against a fake
 * BLE device. logIn opens a session from a token it builds. withBeaconSearch wraps the beacon
 * tests so the started service, the beacon handler and the session are torn down even when setup
 * or the test body throws. Nothing starts activities or services by itself here: they are read
 * back from the shadows and built with Robolectric.
 */
package com.Renrivo.android.slitte

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.content.Intent
import android.view.ViewGroup
import com.Renrivo.android.chayns.calls.ChaynsLocationCallsInterface
import com.Renrivo.android.chayns.calls.GeneralCallsInterface
import com.Renrivo.android.chayns.calls.action.base.ChaynsAction
import com.Renrivo.android.database.SQLDatabaseNew
import com.Renrivo.android.sdk.login.LoginTypes
import com.Renrivo.android.slitte.fragments.NewURLFragment
import com.Renrivo.android.slitte.manager.Beacon.BeaconLocationManager
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.service.DetectBeaconService
import com.Renrivo.android.slitte.service.DetectBeaconServiceHandler
import com.Renrivo.android.slitte.web.ChaynsLocationWebView
import com.Renrivo.android.slitte.web.PageBeaconAndLockTest
import com.Renrivo.android.slitte.web.SimpleWebActivity
import com.renrivo.android.utilities.ble.models.AirdentifyBase
import com.renrivo.labs.deviceControlLibrary.FakeBleDevice
import com.renrivo.labs.deviceControlLibrary.FakeBleDevice.Companion.characteristic
import com.renrivo.labs.deviceControlLibrary.FakeBleDevice.Companion.service
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Base64
import java.util.UUID

/** What a page's call hands the app, each acted on: links, closing a web screen, beacon searches, person id, heater. */
@RunWith(AppTestRunner::class)
@Config(application = SlitteApp::class, qualifiers = "w411dp-h891dp")
class PageCallValuesTest {

    @get:Rule
    val app = AppStart()

    /**
     * Drains every activity started so far, in order; the shadow's queue is then empty, so a later
     * call only sees newer starts.
     */
    private fun started(activity: Activity) = generateSequence { shadowOf(activity).nextStartedActivity }.toList()

    /** The user signs in (a session with person id ABC-12345). */
    private fun logIn(activity: Activity): LoginManager {
        LoginManager.context = activity.application // this start's context, not one an earlier test left in the singleton
        // Seconds since the epoch, the unit of iat and exp; exp is set 3600 seconds later, so the
        // session stays valid for the whole test.
        val now = System.currentTimeMillis() / 1000
        // URL-safe Base64 without padding; the token is three parts joined by dots, the second
        // carrying PersonID ABC-12345 with iat and exp.
        val enc = Base64.getUrlEncoder().withoutPadding()
        return LoginManager.getInstance().apply {
            openTobitSession(LoginTypes.Tobit, enc.encodeToString("{}".toByteArray()) + "." +
                enc.encodeToString("{\"PersonID\":\"ABC-12345\",\"iat\":$now,\"exp\":${now + 3600}}".toByteArray()) + ".c2ln")
            // The renew loop is stopped once the session is open, so it does not act on the
            // session while the test runs.
            stopRenewLoop(true)
        }
    }

    /** A signed-in user's page starts a beacon search (Bluetooth on, location and Nearby allowed); Android creates the service it started. */
    private fun withBeaconSearch(activity: SlitteActivity, search: String, test: (DetectBeaconService) -> Unit) {
        val login = logIn(activity)
        // All preconditions of DETECT_BEACONS are set before the call: signed in, location
        // granted, Nearby permission saved and Bluetooth on.
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        BeaconLocationManager.saveNearbyPermissionGrantedOnceSecure(true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val service = try {
            app.call(activity, ChaynsAction.DETECT_BEACONS, search)
            // The service's start intent is taken from the shadow by class name and the service is
            // built from it, since Robolectric does not create started services by itself.
            val start = generateSequence { shadowOf(activity.application).nextStartedService }
                .first { it.component?.className == DetectBeaconService::class.java.name }
            Robolectric.buildService(DetectBeaconService::class.java, start).create()
        } catch (e: Throwable) {
            // If the call or the service creation throws, the handler and the session are cleaned
            // up here before rethrowing, because the finally below is not reached yet.
            DetectBeaconServiceHandler.getInstance()!!.destroy(); login.clearTobitSession(); throw e
        }
        try {
            test(service.get())
        } finally {
            // Teardown runs in finally: the service is destroyed first, then the handler, then the
            // session is cleared, so a failing assertion still leaves nothing behind for the next
            // test.
            service.destroy()
            DetectBeaconServiceHandler.getInstance()!!.destroy()
            login.clearTobitSession()
        }
    }

    @Test
    fun aPagesTelLinkOpensTheDialerAndItsProtocolLinkTheTapp() {
        val activity = app.startApp()
        app.call(activity, ChaynsAction.OPEN_EXTERNAL_URL, """{"url":"tel:+49123456789"}""")
        // single fails if the call started no dial intent, or more than one.
        assertEquals("tel:+49123456789", started(activity).single { it.action == Intent.ACTION_DIAL }.dataString)

        // a link of the app's protocol (what the site check makes of a site link) is opened in the app
        app.call(activity, ChaynsAction.OPEN_EXTERNAL_URL,
            """{"url":"chayns-6002108989://selectTapp?siteId=60021-08989&tappId=250359","checkForChaynsSite":true}""")
        // The tab is selected only after queued work has run, so the loop idles up to 50 times and
        // stops idling once tab 250359 is selected.
        repeat(50) { if (activity.lastSelectedTappId != 250359) app.idle() }
        assertEquals(250359, activity.lastSelectedTappId)
    }

    @Test
    fun aWebScreenIsClosedByItsPage() {
        val activity = app.startApp()
        app.call(activity, ChaynsAction.SHOW_INTERNAL_URL, """{"url":"https://app-portal.example/news","chayns":true}""")
        // The call starts SimpleWebActivity, which is built here from the intent the main screen
        // sent.
        val screen = Robolectric.buildActivity(SimpleWebActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        val swipe = screen.get().findViewById<ViewGroup>(R.id.swipeContainer)
        // The page must be the only ChaynsLocationWebView among the swipe container's direct
        // children; single fails otherwise.
        val page = (0 until swipe.childCount).map(swipe::getChildAt).filterIsInstance<ChaynsLocationWebView>().single()
        (shadowOf(page).getJavascriptInterface(ChaynsLocationCallsInterface.JS_INTERFACE_NAME) as GeneralCallsInterface)
            .call("{\"action\":${ChaynsAction.CLOSE_CURRENT_VIEW.ordinal},\"value\":{}}")
        // The page's own bridge has just received CLOSE_CURRENT_VIEW by its ordinal with an empty
        // value; after idling, the screen must be finishing.
        app.idle()
        assertTrue(screen.get().isFinishing)
        screen.pause().stop().destroy()
    }

    @Test
    @Config(shadows = [PageBeaconAndLockTest.PlayServicesInstalled::class])
    fun theBeaconServiceShowsThePagesNotification() {
        val activity = app.startApp()
        // The notificationTitle and notificationText of the call must show as title and text on
        // the service's foreground notification.
        withBeaconSearch(activity, """{"beaconIds":["12:34"],"timeout":60,"notificationTitle":"Door search","notificationText":"Looking for the door"}""") {
            val notification = shadowOf(it).lastForegroundNotification
            assertEquals("Door search", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
            assertEquals("Looking for the door", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        }
    }

    @Test
    @Config(shadows = [PageBeaconAndLockTest.PlayServicesInstalled::class])
    fun aBeaconTheSearchFindsIsAnsweredToThePage() {
        // The database singleton is cleared before and after, so this test neither reads beacons
        // another test stored nor leaves its own behind.
        SQLDatabaseNew.getInstance().clearInstance() // a database another test opened
        val activity = app.startApp()
        withBeaconSearch(activity, """{"beaconIds":["12:34"],"timeout":60}""") {
            // Id 12:34 is reported as found; both answers must give it as major 12 and minor 34.
            it.onAirdentifyDiscovered("12:34", "n/a", AirdentifyBase.Type.Beacon) // as the Nearby scan reports it
            val beacons = app.call(activity, ChaynsAction.GET_BEACONS, """{"callback":"window.beacons"}""")!!
            // daysAgo 1 asks for the history, which must already hold the beacon found a moment
            // ago.
            val history = app.call(activity, ChaynsAction.GET_BEACONS, """{"callback":"window.history","daysAgo":1}""")!!
            assertTrue(beacons, beacons.startsWith("if (window.beacons != undefined)") && beacons.contains("\"major\":12,\"minor\":34"))
            assertTrue(history, history.startsWith("if (window.history != undefined)") && history.contains("\"major\":12,\"minor\":34"))
        }
        SQLDatabaseNew.getInstance().clearInstance()
    }

    @Test
    fun aSignedInUsersPageUrlGetsThePersonId() {
        val activity = app.startApp()
        val login = logIn(activity)
        // The session is cleared in finally, whether or not the assertions pass.
        try {
            // The ##personid## placeholder in the URL must be replaced by the session's person id,
            // ABC-12345, before the page loads.
            app.call(activity, ChaynsAction.SHOW_INTERNAL_URL, """{"url":"https://app-portal.example/profile?personId=##personid##"}""")
            // WebActivity is picked out of all started intents by class name and built from its
            // intent.
            val screen = Robolectric.buildActivity(WebActivity::class.java,
                started(activity).first { it.component?.className == WebActivity::class.java.name }).setup()
            app.idle()
            // The page is the web view of the first NewURLFragment; its last loaded URL is read
            // before the screen is destroyed.
            val page = screen.get().supportFragmentManager.fragments.filterIsInstance<NewURLFragment>().first().webView!!
            val url = shadowOf(page).lastLoadedUrl
            screen.pause().stop().destroy()
            // startsWith lets further query parameters follow the id.
            assertTrue(url, url.startsWith("https://app-portal.example/profile?personId=ABC-12345"))
        } finally {
            login.clearTobitSession()
        }
    }

    @Test
    fun aHeaterCallWithoutDeviceRunsOnTheHeaterFound() {
        val activity = app.startApp()
        FakeBleDevice.newApp()
        // This UUID is both the heater's advertised UUID and the UUID of its service, which holds
        // one write characteristic and the notify one.
        val uart = "6e400001-b5a3-f393-e0a9-e50e24dcca9e"
        val notify = characteristic("6e400003-b5a3-f393-e0a9-e50e24dcca9e", PROPERTY_NOTIFY)
        val heater = FakeBleDevice("AA:BB:CC:00:00:07", "EL-Heater", UUID.fromString(uart),
            service(uart, characteristic("6e400002-b5a3-f393-e0a9-e50e24dcca9e", PROPERTY_WRITE), notify))
        // the heater confirms the heat level it was given and answers the serial number
        heater.onWrite = { _, bytes ->
            when (String(bytes, 0, 3)) {
                "SHL" -> heater.notify(notify, "SHL".toByteArray() + byteArrayOf(bytes[3], 0))
                "CFG" -> heater.notify(notify, "CFGEL-1234".toByteArray())
            }
        }
        // The call names no device; the heater that advertises afterwards must be the one used.
        app.call(activity, ChaynsAction.HEATER_CONTROL, """{"callback":"window.heater","setHeatLevel":2,"getSerialNumber":true}""")
        heater.advertise()
        // runUntil drives the fake until the app opens a GATT connection, which is then accepted.
        heater.runUntil { heater.gatt != null }
        heater.acceptConnection()
        // Reads the page's last JavaScript fresh on each call, giving an empty string until any
        // has been evaluated.
        fun js() = shadowOf(app.page(activity)).lastEvaluatedJavascript ?: ""
        // The wait also ends on progressType 0, so such a run stops waiting and fails on the
        // assert below.
        heater.runUntil { js().contains("\"progressType\":5") || js().contains("\"progressType\":0") }
        // From the onWrite answers, the heat level echoed back in byte 3 gives heatLevel 2, and
        // the CFG reply CFGEL-1234 loses its CFG prefix to give serialNumber EL-1234, next to the
        // heater's address.
        assertTrue(js(), js().startsWith("if (window.heater != undefined) { window.heater(") && js().contains("\"progressType\":5")
            && js().contains("\"deviceId\":\"AA:BB:CC:00:00:07\"") && js().contains("\"heatLevel\":2") && js().contains("\"serialNumber\":\"EL-1234\""))
    }
}
