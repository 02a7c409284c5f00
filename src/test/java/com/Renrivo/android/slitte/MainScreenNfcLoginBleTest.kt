/*
 * Checks three page calls made through app.call on the started main screen: an NFC scan answered
 * with a tag's id, a provider sign-in answered with the code from the sign-in screen's redirect,
 * and a BLE scan answered by a bound server service. Each test first sets the Robolectric shadows
 * (the NFC feature, started activities, Bluetooth, a bound service), then makes the call. It
 * checks either the JavaScript the page last evaluated or the string app.call returns. The NFC
 * scan relies on foreground dispatch being enabled first, and the BLE scan on the service's binder
 * being registered before the call.
 */
package com.Renrivo.android.slitte

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.webkit.WebView
import androidx.test.platform.app.InstrumentationRegistry
import com.Renrivo.android.chayns.calls.action.base.ChaynsAction
import com.Renrivo.android.slitte.ble.BleServerService
import com.Renrivo.android.slitte.manager.Apple.AppleActivity
import com.Renrivo.android.slitte.service.SingletonServiceManager
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A tab page's NFC reading, provider sign-in and BLE server scan, answered on the main screen. */
@RunWith(AppTestRunner::class)
@Config(application = SlitteApp::class, qualifiers = "w411dp-h891dp")
class MainScreenNfcLoginBleTest {

    @get:Rule
    val app = AppStart()

    @Test
    fun aTabPagesNfcScanGetsTheRfidOfATag() {
        // The feature is set before startApp, so it is already present when the screen starts and
        // handles the calls.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true) // a device with NFC
        val activity = app.startApp()
        app.call(activity, ChaynsAction.SET_NFC_ENABLED, """{"enabled":true}""")
        val nfc = shadowOf(NfcAdapter.getDefaultAdapter(activity))
        // Enabling NFC must register this exact activity for foreground dispatch; that dispatch's
        // pending intent is reused below to build the tag intent.
        assertSame(activity, nfc.enabledActivity)
        // rfid true asks for the tag's id, and window.card is the callback the answer must call.
        app.call(activity, ChaynsAction.SCAN_NFC, """{"callback":"window.card","rfid":true}""")
        // the tag, as the foreground dispatch hands it to the screen
        val tag = Intent(shadowOf(nfc.intent).savedIntent).setAction(NfcAdapter.ACTION_TAG_DISCOVERED)
            .putExtra(NfcAdapter.EXTRA_ID, byteArrayOf(0x04, 0x1A, 0x2B, 0x3C))
        // callActivityOnNewIntent runs the activity's onNewIntent as a real dispatch would;
        // app.idle then lets any queued work post the answer.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, tag)
        app.idle()
        val js = shadowOf(app.page(activity)).lastEvaluatedJavascript
        // The four id bytes 04, 1A, 2B and 3C must appear as uppercase hex without separators,
        // 041A2B3C, inside a check that window.card is defined.
        assertTrue(js, js.startsWith("if (window.card != undefined)") && js.contains("041A2B3C"))
    }

    @Test
    fun aTabPagesAppleSignInGetsTheCodeOfTheSignInScreen() {
        val activity = app.startApp()
        // With provider 4 the call starts AppleActivity; the email permission and the
        // window.signedIn callback are passed in the call's JSON.
        app.call(activity, ChaynsAction.AUTH_PROVIDERS_LOGIN, """{"callback":"window.signedIn","provider":4,"permissions":["email"]}""")
        // Started intents are drained in order until the one for AppleActivity; first throws and
        // fails the test if none was started.
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.first { it.component?.className == AppleActivity::class.java.name }
        val apple = Robolectric.buildActivity(AppleActivity::class.java, started).setup()
        val applePage = apple.get().findViewById<WebView>(R.id.ssoWebview)
        // Handing the redirect URL to the page's WebViewClient acts as the sign-in page navigating
        // there; its code parameter C0DE is what the main page must receive.
        shadowOf(applePage).webViewClient.shouldOverrideUrlLoading(applePage, "https://auth.example/v2/redirect/apple?code=C0DE")
        // The sign-in screen is closed before app.idle, so any work its closing posts has run
        // before the page is read.
        apple.pause().stop().destroy()
        app.idle()
        val js = shadowOf(app.page(activity)).lastEvaluatedJavascript
        // The answer must hold the code as authorizationCode, together with loginState 0.
        assertTrue(js, js.startsWith("if (window.signedIn != undefined)") && js.contains("\"authorizationCode\":\"C0DE\"") &&
            js.contains("\"loginState\":0"))
    }

    @Test
    fun aTabPagesBleScanGetsTheServersAnswer() {
        SingletonServiceManager.bleServerService = false // a new process: no server started by an earlier test
        val activity = app.startApp()
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // the user allowed Bluetooth in the app's disclosure dialog before
        activity.getSharedPreferences("PROMINENT_DISCLOSURE_PERMISSIONS", 0).edit().putBoolean("KEY_BLUETOOTH_PERMISSIONS", true).commit()
        // Robolectric creates the service, and its binder is registered for the component, so the
        // app's bindService for BleServerService gets this instance's binder.
        val service = Robolectric.buildService(BleServerService::class.java).create()
        shadowOf(activity.application).setComponentNameAndServiceForBindService(ComponentName(activity, BleServerService::class.java),
            service.get().onBind(Intent(activity, BleServerService::class.java)))
        // Here the answer is the string app.call returns, not the page's last JavaScript.
        val js = app.call(activity, ChaynsAction.BLE_SCAN_DEVICES, """{"enabled":true,"callback":"window.ble"}""")
        // The service is destroyed before the asserts, so it is taken down even when one of them
        // fails.
        service.destroy()
        // bleStatus 1 is the answer expected from the bound server.
        assertTrue(js, js!!.startsWith("if (window.ble != undefined)") && js.contains("{\"bleStatus\":1}"))
    }
}
