/*
 * Starts the whole app and sets up the phone state each call reads: permissions, network, NFC,
 * battery or saved settings. It then sends one page call through app.call and checks either the
 * activity started or the script the page is answered with. The login test builds
 * TobitLoginActivity from the intent the call started and sends OPEN_TOBIT_SESSION through that
 * screen's own web view bridge. It checks that the session opens, the login screen finishes and
 * the asking page's callback gets the token. Its finally block closes the screen and the session
 * and resets the settings singleton again.
 */
package com.Renrivo.android.slitte.web

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.nfc.NfcAdapter
import android.os.BatteryManager
import android.provider.MediaStore
import android.telephony.TelephonyManager
import com.Renrivo.android.chayns.api.models.response.LocationSettingsResponse
import com.Renrivo.android.chayns.calls.action.base.ChaynsAction
import com.Renrivo.android.slitte.AppStart
import com.Renrivo.android.slitte.AppTestRunner
import com.Renrivo.android.slitte.PdfActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.TobitLoginActivity
import com.Renrivo.android.slitte.fragments.NewURLFragment
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.SettingsManager
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNfcAdapter
import org.robolectric.shadows.ShadowNetworkInfo
import java.util.Base64

/** A started app's tab page calls the data, login, network, NFC and Barforce functions of the app. */
@RunWith(AppTestRunner::class)
@Config(application = SlitteApp::class, qualifiers = "w411dp-h891dp")
class PageCallsDataLoginTest {

    @get:Rule
    val app = AppStart()

    @Test
    fun openPdfShowsTheDocumentInThePdfScreen() {
        val activity = app.startApp()
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The PDF comes inline as a data URL. Only the screen started and the file name handed to
        // it are checked.
        app.call(activity, ChaynsAction.OPEN_PDF, """{"url":"data:application/pdf;base64,JVBERi0xLjQK","fileName":"menu.pdf"}""")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PdfActivity::class.java.name, intent.component?.className)
        assertEquals("menu.pdf", intent.getStringExtra("INTENT_FILE_NAME"))
    }

    /** The picture a page asks for: the chooser offers the camera, which writes to a file the app shares by its provider. */
    @Test
    fun takePictureAndUploadOffersTheCameraAFileOfTheApp() {
        val activity = app.startApp()
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        app.call(activity, ChaynsAction.UPLOAD_IMAGE, """{"callback":"window.img"}""")
        // The first initial intent of the started chooser is taken as the camera intent. Its
        // output must be a content URI under the app's own provider authority, packageName +
        // ".provider".
        val camera = shadowOf(activity).nextStartedActivity.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!![0] as Intent
        val output = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("content", output.scheme)
        assertEquals(activity.packageName + ".provider", output.authority)
    }

    @Test
    fun aCallWithoutItsRequiredFieldGoesToThePagesErrorListener() {
        val activity = app.startApp()
        app.call(activity, ChaynsAction.REGISTER_ERROR_LISTENER, """{"callback":"window.err"}""")
        // OPEN_PDF without url. The expected action number 152 is written out here, while the
        // other error tests use the action's ordinal, so this check only matches while OPEN_PDF
        // keeps that ordinal.
        val js = app.call(activity, ChaynsAction.OPEN_PDF, """{"fileName":"menu.pdf"}""")!!
        assertTrue(js, js.startsWith("if (window.err != undefined) { window.err(") &&
            js.contains(""""action":152,"errorCode":3,"message":"Missing required field value.url""""))
        // Nothing is opened for the failed call.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    /** A tab's page asks for a login; the login screen's page hands the app its token and the session opens. */
    @Test
    fun theLoginPagesTokenOpensTheSession() {
        val activity = app.startApp()
        // Saved before the call so the login call has a login dialog URL to open.
        SettingsManager.getINSTANCE(activity).saveLocationSettingsResponse(Gson().fromJson(
            """{"data":{"loginDialogUrl":"https://login.example/?site=1"}}""", LocationSettingsResponse::class.java))
        val claims = """{"PersonID":"ABC-12345","exp":${System.currentTimeMillis() / 1000 + 3600}}"""
        // Three dot-joined parts: a fixed first part, the claims in URL-safe Base64 without
        // padding, and a fixed last part. exp is an hour ahead, in seconds.
        val token = "e30." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.toByteArray()) + ".c2ln"
        app.call(activity, ChaynsAction.TOBIT_LOGIN, """{"callback":"window.login"}""")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(TobitLoginActivity::class.java.name, intent.component?.className)
        // setup() takes the login screen through create, start and resume; its fragment holds the
        // login page's web view.
        val login = Robolectric.buildActivity(TobitLoginActivity::class.java, intent).setup()
        try {
            app.idle()
            val loginPage = login.get().supportFragmentManager.fragments.filterIsInstance<NewURLFragment>().single().webView!!
            // The login page hands over the token through its own bridge, not the tab page's.
            loginPage.generalCallsInterface.call("""{"action":${ChaynsAction.OPEN_TOBIT_SESSION.ordinal},"value":{"accessToken":"$token"}}""")
            app.idle()
            assertTrue(LoginManager.getInstance().isLoggedIn)
            assertEquals("ABC-12345", LoginManager.getInstance().personID)
            assertTrue(login.get().isFinishing)
            val js = shadowOf(app.page(activity)).lastEvaluatedJavascript
            // The page that asked gets loginState 0 and the same token back.
            assertTrue(js, js.startsWith("if (window.login != undefined) { window.login({\"retVal\":{\"loginState\":0,\"accessToken\":\"$token\"}})"))
        } finally {
            // Cleans up even on failure: the login screen, the renew loop and the session. The
            // settings singleton is reset by reflection, so the response saved above is not seen
            // through the same instance later.
            login.pause().stop().destroy()
            LoginManager.getInstance().stopRenewLoop(true)
            LoginManager.getInstance().clearTobitSession()
            SettingsManager::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        }
    }

    @Test
    fun networkInfoTellsThePageTheConnectionNow() {
        val activity = app.startApp()
        // An LTE mobile connection, which the page's answer encodes as type 4 with isConnected
        // true.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED))
        val js = app.call(activity, ChaynsAction.GET_NETWORK_INFO, """{"callback":"window.net"}""")!!
        assertTrue(js, js.startsWith("if (window.net != undefined) { window.net({\"retVal\":{\"type\":4,\"isConnected\":true}})"))
    }

    @Test
    fun nfcStateTellsThePageTheDevicesNfc() {
        // The hardware flag is set before the app starts; without NFC hardware, getDefaultAdapter
        // below would give no adapter to shadow.
        ShadowNfcAdapter.setNfcHardwareExists(true)
        val activity = app.startApp()
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(true)
        val js = app.call(activity, ChaynsAction.GET_NFC_STATE, """{"callback":"window.nfc"}""")!!
        assertTrue(js, js.startsWith("if (window.nfc != undefined) { window.nfc({\"retVal\":{\"available\":true,\"enabled\":true}})"))
    }

    @Test
    fun barforceDisplayStorageInfoTellsThePageThereIsNoTerminal() {
        // No terminal is set up, so the answer carries the error.
        val js = app.call(app.startApp(), ChaynsAction.BARFORCE_DISPLAY_STORAGE_INFO, """{"callback":"window.disp"}""")!!
        assertTrue(js, js.startsWith("if (window.disp != undefined) { window.disp({\"retVal\":{\"error\":\"no Barforce terminal\"}})"))
    }

    @Test
    fun batteryAnswerFollowsTheBatteryState() {
        val activity = app.startApp()
        // Sends a sticky ACTION_BATTERY_CHANGED at the given level out of a scale of 100, then
        // asks again. Going from 73 to 20 shows each answer reads the newest broadcast, not a
        // value kept from the first call.
        fun answerAtLevel(level: Int): String {
            activity.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100))
            return app.call(activity, ChaynsAction.BATTERY_STATUS, """{"callback":"window.bat"}""")!!
        }
        assertTrue(answerAtLevel(73).contains("\"level\":73"))
        val js = answerAtLevel(20)
        assertTrue(js, js.contains("\"level\":20"))
    }
}
