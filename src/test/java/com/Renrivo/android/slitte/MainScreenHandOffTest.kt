/*
 * Checks that the main screen hands each page call or intent on to the part that serves it. The
 * handed-off work covers a snackbar, a file upload, the site overlay, tapp selection from a link
 * or push, the NFC recognition service, an account switch, the AR fragment, the photo album, push
 * settings, a mail-server listener and the kiosk screen. Tests drive SlitteActivity through the
 * AppStart rule and read results from views, fragments, intents or services Robolectric recorded,
 * or from the JavaScript a call returns. Tests that change shared state undo it: the overlay is
 * closed with back, the push data is cleared and mock servers are shut down.
 */
package com.Renrivo.android.slitte

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.Intent
import android.content.pm.ConfigurationInfo
import android.net.Uri
import android.nfc.NfcAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.Renrivo.android.chayns.calls.action.base.ChaynsAction
import com.Renrivo.android.slitte.ar.ImageTrackingFragment
import com.Renrivo.android.slitte.data.model.Album
import com.Renrivo.android.slitte.data.model.AppModeSettings
import com.Renrivo.android.slitte.data.model.Tab
import com.Renrivo.android.slitte.fragments.NewURLFragment
import com.Renrivo.android.slitte.manager.MyChaynsPushManager
import com.Renrivo.android.chayns.api.models.response.MyChaynsPushResponse
import com.Renrivo.android.slitte.service.NFCRecognitionCheckService
import com.Renrivo.android.slitte.utils.Preferences
import com.google.gson.Gson
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.util.concurrent.TimeUnit

/** The parts the main screen hands work to: a tab page's snackbar and uploads, the intents the app sends it, accounts, AR, events, kiosk. */
@RunWith(AppTestRunner::class)
@Config(application = SlitteApp::class, qualifiers = "w411dp-h891dp")
class MainScreenHandOffTest {

    @get:Rule
    val app = AppStart()

    /**
     * Collects the text of every TextView under a view, depth first; a group adds only its
     * children's texts.
     */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOfNotNull((v as? TextView)?.text?.toString())

    /** The intents an activity started, oldest first. */
    private fun started(activity: Activity) = generateSequence { shadowOf(activity).nextStartedActivity }.toList()

    private fun mainIntent(activity: Activity) = Intent(activity, SlitteActivity::class.java)

    @Test
    fun aTabsPageShowsASnackbar() {
        val activity = app.startApp()
        app.call(activity, ChaynsAction.SHOW_SNACKBAR, "{\"message\":\"Saved\",\"permanent\":true}")
        // The message is searched among all texts inside the snackbar container.
        assertTrue(texts(activity.findViewById(R.id.vSnackbarContainer)).contains("Saved"))
    }

    @Test
    fun aTabsPageUploadsTheChosenFileToItsServer() {
        // The server has a single queued answer, an empty JSON object, for the upload.
        val server = MockWebServer().apply { enqueue(MockResponse().setBody("{}")); start() }
        val activity = app.startApp()
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_MEDIA_IMAGES)
        app.call(activity, ChaynsAction.FILE_UPLOAD, "{\"callback\":\"window.up\",\"url\":\"${server.url("/upload")}\",\"mimeType\":\"text/plain\"}")
        // The upload call starts a chooser for a result; that result is then fed back carrying a
        // file written to the cache directory.
        val chooser = shadowOf(activity).nextStartedActivityForResult
        val file = File(activity.cacheDir, "note.txt").apply { writeText("bytes of the note") }
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        app.idle()
        // Waits up to five seconds for the upload; !! fails the test if none arrived. The request
        // body must contain the file's content.
        val request = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertTrue(request.body.readUtf8().contains("bytes of the note"))
        server.shutdown()
    }

    @Test
    fun aSiteLinkOpensTheSiteOverlay() {
        // The chayns protocol action with another site's https address opens the site overlay on
        // that address.
        val activity = app.open(mainIntent(app.startApp()).setAction("INTENT_ACTION_CHAYNS_PROTOCOL").setData(Uri.parse("https://other-site.example/news")))
        assertTrue(activity.isChaynsSiteViewVisible)
        assertEquals("https://other-site.example/news",
            activity.navigationManager.chaynsLocationFragment!!.arguments!!.getString(BaseFragmentActivity.INTENT_EXTRA_URL_EXTERN))
        activity.onBackPressed() // the overlay lives in the app-wide navigation manager: close it for the tests that follow
    }

    /** A link of this site that a page opened, as ChaynsUIActionFactory hands it over (SlitteURLHelper's protocol form). */
    @Test
    fun aProtocolLinkSelectsItsTapp() {
        val activity = app.startApp()
        // handleOnResumeAction is called directly with the protocol action; the link's tappId
        // selects tapp 250359.
        activity.handleOnResumeAction(Intent(Intent.ACTION_VIEW, Uri.parse("chayns-6002108989://selectTapp?siteId=1-2&tappId=250359")),
            "INTENT_ACTION_CHAYNS_PROTOCOL")
        app.idle()
        assertEquals(250359, activity.lastSelectedTappId)
    }

    @Test
    fun anNfcTagReachesThePagesCardRecognition() {
        val activity = app.startApp()
        // The page asks for card recognition with an interval of 300; the tag intent is then
        // delivered through onNewIntent.
        app.call(activity, ChaynsAction.NFC_SCAN_CARD_RECOGNITION, "{\"callback\":\"window.nfc\",\"recognitionInterval\":300}")
        // the splash screen forwards a tag to the running main screen
        val tag = mainIntent(activity).setAction(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, byteArrayOf(1, 2, 3, 4))
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, tag)
        // Drains recorded service starts up to the recognition service; first() fails if none was
        // started.
        val service = generateSequence { shadowOf(activity.application).nextStartedService }
            .first { it.component?.className == NFCRecognitionCheckService::class.java.name }
        // The service gets the tag intent as a parcelable extra, with its id bytes unchanged, and
        // the page's interval.
        val data = service.getParcelableExtra<Intent>(NFCRecognitionCheckService.INTENT_EXTRA_NFC_DATA)!!
        assertTrue(data.getByteArrayExtra(NfcAdapter.EXTRA_ID)!!.contentEquals(byteArrayOf(1, 2, 3, 4)))
        assertEquals(300, service.getIntExtra(NFCRecognitionCheckService.INTENT_EXTRA_INTERVAL, 0))
    }

    @Test
    fun aShowTappPushSelectsItsTapp() {
        // A ShowTapp push naming the tapp account selects tapp 250359.
        val activity = app.open(mainIntent(app.startApp()).setAction(SlitteSplashScreenActivity.SPLASH_INTENT_NOTIFICATION)
            .putExtra("type", "ShowTapp").putExtra("tappname", "account"))
        assertEquals(250359, activity.lastSelectedTappId)
    }

    @Test
    fun aPageSwitchesTheAccount() {
        val activity = app.startApp()
        val before = activity.navigationManager.getFragmentById(activity.lastSelectedTappId)
        app.call(activity, ChaynsAction.SWITCH_ACCOUNT, "{\"personId\":\"ABC-12345\"}")
        assertEquals(0, activity.accountsMenu!!.currentAccount)
        // the tapps are loaded again for the account
        assertNotSame(before, activity.navigationManager.getFragmentById(activity.lastSelectedTappId))
    }

    @Test
    fun aTabsPageOpensTheArImageTrackingView() {
        val server = MockWebServer().apply { dispatcher = object : okhttp3.mockwebserver.Dispatcher() {
            override fun dispatch(request: okhttp3.mockwebserver.RecordedRequest) = MockResponse().setBody("data of " + request.path)
        } }
        server.start()
        val activity = app.startApp()
        // The device's reported GL ES version is set before the AR call reads it.
        shadowOf(activity.getSystemService(ActivityManager::class.java)).setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x30000 })
        // Every path, the model's included, is answered with "data of" and the path, so the model
        // download gets a body.
        app.call(activity, ChaynsAction.OPEN_AR_VIEW, "{\"models\":[{\"modelUrl\":\"${server.url("/ar/chair.glb")}\"}]," +
            "\"positionType\":2,\"imageTracking\":{\"rotation\":0,\"scale\":10}}")
        // Idles up to 10 times until the image tracking fragment is added; it must sit in the
        // panel container.
        repeat(10) { if (activity.supportFragmentManager.findFragmentByTag(ImageTrackingFragment.FRAGMENT_TAG) == null) app.idle() }
        assertEquals(R.id.rlPanelContainer, activity.supportFragmentManager.findFragmentByTag(ImageTrackingFragment.FRAGMENT_TAG)!!.id)
        server.shutdown()
    }

    @Test
    fun aPagesAlbumOpensThePhotoAlbum() {
        val activity = app.startApp()
        app.call(activity, ChaynsAction.SELECT_ALBUM, """{"id":42}""")
        val album = started(activity).first { it.component?.className == PhotoAlbumImagesActivity::class.java.name }
        assertEquals(42, album.getParcelableExtra<Album>(PhotoAlbumImagesActivity.INTENT_EXTRA_ALBUM_DATA)!!.id)
    }

    @Test
    fun aSiteWithPushesOffOpensThePushSettings() {
        val activity = app.startApp()
        // A site with pushes turned off is saved before the call; the push data is cleared at the
        // end so later tests start without it.
        MyChaynsPushManager.getINSTANCE().saveMyChaynsPushResponse(Gson().fromJson(
            """{"success":true,"data":[{"siteId":"71234-56789","locationId":1214,"name":"Site B","enabled":false}]}""", MyChaynsPushResponse::class.java))
        app.call(activity, ChaynsAction.SHOW_NOTIFICATIONS_DIALOG, """{"siteId":"71234-56789"}""")
        // Moves the main looper's clock three seconds on, running delayed work, before the started
        // activities are read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
        assertTrue(started(activity).any { it.component?.className == NewPushPreferenceActivity::class.java.name })
        MyChaynsPushManager.getINSTANCE().clearChaynsPushDatas()
    }

    @Test
    fun aPageHearsThatTheMailServerChanged() {
        val activity = app.startApp()
        app.call(activity, ChaynsAction.DAVID_SERVER_CHANGE_LISTENER, """{"callback":"window.server"}""")
        val js = app.call(activity, ChaynsAction.SET_LAST_USED_DAVID_SERVER, """{"davidServer":"david-2.example"}""")
        // the user is signed out: the page hears of the change without the server's name (ChaynsLoginFactory)
        assertTrue(js, js!!.startsWith("if (window.server != undefined) { window.server({});"))
    }

    @Test
    fun appModeOpensItsTappInTheKioskScreen() {
        // Stores app mode, turned on for tapp 250359, before startup; the main screen then records
        // a start of KioskTappActivity.
        Preferences.setPreference(RuntimeEnvironment.getApplication(), Globals.PREF_SETTINGS_APP_MODE,
            Gson().toJson(AppModeSettings().apply { isEnabled = true; tappId = 250359 }))
        val kiosk = started(app.startApp()).first { it.component?.className == KioskTappActivity::class.java.name }
        val screen = Robolectric.buildActivity(KioskTappActivity::class.java, kiosk).setup()
        val page = screen.get().supportFragmentManager.fragments.filterIsInstance<NewURLFragment>().first()
        // The kiosk page's Tab comes from its TAB_ARGS_PARCEL argument; the id is read before the
        // screen is destroyed and compared afterwards.
        val tappId = page.requireArguments().getParcelable<Tab>("TAB_ARGS_PARCEL")!!.tappID
        screen.pause().stop().destroy()
        assertEquals(250359, tappId)
    }
}
