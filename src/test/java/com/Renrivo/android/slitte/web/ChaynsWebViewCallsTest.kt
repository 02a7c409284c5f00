/*
 * Robolectric tests that hand call JSON to ChaynsWebView's GeneralCalls interface and check what
 * each action does. Results are checked as the last JavaScript the web view evaluated, usually a
 * guarded call of the page's callback. Other results are checked as dialogs, toast views, started
 * activities or services. Some tests first set up the device side through shadows, such as
 * permissions, providers, sensors, network info or a login session. Each test gets a new activity
 * and web view from the property initializers.
 */
package com.Renrivo.android.slitte.web

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.widget.TextView
import com.Renrivo.android.chayns.calls.action.base.ChaynsAction
import com.Renrivo.android.sdk.login.LoginTypes
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.WebActivity
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.service.SlitteDataService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowSensor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.Renrivo.android.slitte.SlitteApp
import org.robolectric.Shadows.shadowOf

/** A page's call JSON handed to the web view's "GeneralCalls" interface, through the app's factories. */
@RunWith(RobolectricTestRunner::class)
class ChaynsWebViewCallsTest {
    /**
     * This init runs before the property initializers below, so SlitteApp.appContext is set before
     * the activity and web view are built.
     */
    init { SlitteApp.appContext = RuntimeEnvironment.getApplication() }
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val webView = ChaynsWebView(activity)

    /**
     * Wraps the value with the action's ordinal, runs the queued main looper work and returns the
     * last JavaScript evaluated, or null if there was none.
     */
    private fun call(action: ChaynsAction, value: String): String? {
        webView.generalCallsInterface.call("{\"action\":${action.ordinal},\"value\":$value}")
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(webView).lastEvaluatedJavascript
    }

    @Test
    fun permanentBatteryStatusAnswersThePageCallback() {
        // The answer is wrapped as "if (window.bat != undefined) { window.bat(" and carries a
        // "level" field.
        val js = call(ChaynsAction.BATTERY_STATUS, "{\"callback\":\"window.bat\",\"permanent\":true}")!!
        assertTrue(js, js.startsWith("if (window.bat != undefined) { window.bat(") && js.contains("\"level\""))
    }

    @Test
    fun showDialogShowsTheDialogAndHandsTheTappedButtonToThePage() {
        // The button of type 1 becomes the positive button, as the next asserts show.
        call(ChaynsAction.SHOW_DIALOG, "{\"callback\":\"window.dlg\",\"dialog\":{\"title\":\"Delete?\",\"message\":\"Really\"," +
            "\"buttons\":[{\"type\":1,\"text\":\"Yes\"},{\"type\":0,\"text\":\"No\"}]}}")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val js = shadowOf(webView).lastEvaluatedJavascript
        // The page gets the tapped button's type, 1, as retVal.
        assertTrue(js, js.startsWith("if (window.dlg != undefined) { window.dlg({\"retVal\":1})"))
    }

    @Test
    fun showToastShowsTheTextAndItsLinkCallsThePage() {
        call(ChaynsAction.SHOW_TOAST, "{\"description\":\"Saved\",\"linkText\":\"Undo\",\"callback\":\"window.undo\"}")
        // 300 ms of looper time lets the toast show before its views are read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300))
        assertTrue(activity.findViewById<TextView>(R.id.toast_text).text.contains("Saved"))
        activity.findViewById<TextView>(R.id.toast_link).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("window.undo()", shadowOf(webView).lastEvaluatedJavascript)
    }

    @Test
    fun aToastThePageHidesAtOnceStaysHidden() {
        call(ChaynsAction.SHOW_TOAST, "{\"description\":\"Saved\"}")
        // The hide call follows the show call at once, so the check below covers a toast hidden
        // before its 300 ms have passed.
        call(ChaynsAction.SHOW_TOAST, "{\"description\":\"Saved\",\"show\":false}")
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300))
        assertFalse(activity.findViewById<TextView>(R.id.toast_text).isShown)
    }

    @Test
    fun geoLocationRequestHandsTheDevicesLocationToThePage() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locationManager = activity.getSystemService(LocationManager::class.java)
        // Enabling the network provider makes a provider available for the request.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        call(ChaynsAction.REQUEST_GEO_LOCATION, "{\"callback\":\"window.geo\"}")
        // The location is simulated only after the request, so it reaches the listener the call
        // registered.
        shadowOf(locationManager).simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 51.9; longitude = 7.1 })
        shadowOf(Looper.getMainLooper()).idle()
        val js = shadowOf(webView).lastEvaluatedJavascript
        assertTrue(js, js.startsWith("if (window.geo != undefined) { window.geo(") && js.contains("\"latitude\":51.9"))
    }

    @Test
    fun compassDataComesFromTheSensors() {
        val sensorManager = activity.getSystemService(SensorManager::class.java)
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        val magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD)
        shadowOf(sensorManager).addSensor(accelerometer)
        shadowOf(sensorManager).addSensor(magnetometer)
        val view = ChaynsWebView(activity) // the compass factory takes the sensors the device has when the view is made
        view.generalCallsInterface.call("{\"action\":${ChaynsAction.GET_COMPASS_DATA.ordinal},\"value\":{\"callback\":\"window.dir\"}}")
        shadowOf(Looper.getMainLooper()).idle()
        // The accelerometer reports gravity along z (0, 0, 9.8) and the magnetometer reports (-30,
        // 0, -40); this pair is expected to give the direction "E".
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(floatArrayOf(0f, 0f, 9.8f)).build())
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer).setValues(floatArrayOf(-30f, 0f, -40f)).build())
        shadowOf(Looper.getMainLooper()).idle()
        val js = shadowOf(view).lastEvaluatedJavascript
        assertTrue(js, js.startsWith("if (window.dir != undefined) { window.dir(") && js.contains("\"directionDescription\":\"E\""))
    }

    @Test
    fun networkListenerTellsThePageWhenTheConnectionIsLost() {
        call(ChaynsAction.REGISTER_NETWORK_LISTENER, "{\"callback\":\"window.net\"}")
        // A disconnected wifi network; the page gets type 1, the value of
        // ConnectivityManager.TYPE_WIFI, and isConnected false.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        // The connectivity broadcast makes the registered listener read the new network info.
        activity.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
        val js = shadowOf(webView).lastEvaluatedJavascript
        assertTrue(js, js.startsWith("if (window.net != undefined) { window.net({\"retVal\":{\"type\":1,\"isConnected\":false}})"))
    }

    @Test
    fun guardedAccountsGiveThePageTheSignedInPerson() {
        // The login manager's context and the data service are set up before the session opens.
        LoginManager.context = activity.application
        SlitteDataService.initialize(activity.application)
        val claims = "{\"PersonID\":\"ABC-12345\",\"exp\":${System.currentTimeMillis() / 1000 + 3600}}"
        val enc = java.util.Base64.getUrlEncoder().withoutPadding()
        // The token's first part is fixed, and its claims carry PersonID "ABC-12345" with an
        // expiry one hour ahead.
        LoginManager.getInstance(activity.application).openTobitSession(LoginTypes.Tobit, "e30." + enc.encodeToString(claims.toByteArray()) + ".c2ln")
        LoginManager.getInstance().stopRenewLoop(true)
        // The session is cleared in finally, so later tests never see a signed-in person.
        val js = try { call(ChaynsAction.GET_GUARDED_ACCOUNTS, "{\"callback\":\"window.acc\"}")!! } finally { LoginManager.getInstance().clearTobitSession() }
        assertTrue(js, js.startsWith("if (window.acc != undefined) { window.acc(") && js.contains("\"currentPersonId\":\"ABC-12345\""))
    }

    @Test
    fun shareContentStartsTheSystemShare() {
        // The text is passed on as EXTRA_TEXT of an ACTION_SEND activity intent.
        call(ChaynsAction.SHARE_CONTENT, "{\"title\":\"Look\",\"text\":\"https://example.org/a\"}")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, intent.action)
        assertEquals("https://example.org/a", intent.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun refreshDataReloadsTheLocationSettingsAndTellsThePage() {
        SlitteDataService.initialize(activity.application)
        // dataType 1 starts SlitteDataService and answers the page with retVal 1.
        val js = call(ChaynsAction.REFRESH_DATA, "{\"callback\":\"window.ref\",\"dataType\":1}")
        assertEquals(SlitteDataService::class.java.name, shadowOf(activity.application).nextStartedService.component?.className)
        assertTrue(js, js!!.startsWith("if (window.ref != undefined) { window.ref({\"retVal\":1})"))
    }

    @Test
    fun showInternalUrlOpensTheUrlInAWebActivity() {
        // Type 0 opens WebActivity, with the URL in the INTENT_EXTRA_URL_EXTERN extra.
        call(ChaynsAction.SHOW_INTERNAL_URL, "{\"url\":\"https://example.org/page\",\"type\":0}")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, intent.component?.className)
        assertEquals("https://example.org/page", intent.getStringExtra("INTENT_EXTRA_URL_EXTERN"))
    }
}
