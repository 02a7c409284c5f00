/*
 * Tests the logged-out paths against a MockWebServer that answers the app's API and page requests:
 * a site whose settings force login, tab page URLs with their placeholders filled, and provider
 * sign-in from the login page. openLoginPage points the API base URL at the server and runs a
 * first start through the privacy screen. It then runs the recorded settings request by hand in
 * SlitteDataService and starts again to reach the login screen and the login page's web view.
 * Every activity built through open is destroyed in reverse order after each test; then the server
 * shuts down and the SettingsManager singleton is reset.
 */
package com.Renrivo.android.slitte

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import com.Renrivo.android.chayns.calls.action.base.ChaynsAction
import com.Renrivo.android.helpers.SlitteURLHelper
import com.Renrivo.android.slitte.fragments.NewURLFragment
import com.Renrivo.android.slitte.manager.Apple.AppleActivity
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.network.NetworkConnectorInterface
import com.Renrivo.android.slitte.service.SlitteDataService
import com.Renrivo.android.slitte.utils.Preferences
import com.Renrivo.android.slitte.web.ChaynsWebView
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList

/** A logged-out user: the login page of a forced-login site, tab pages, provider sign-in from the login page. */
@RunWith(AppTestRunner::class)
@Config(application = SlitteApp::class, qualifiers = "w411dp-h891dp")
class LoginAndPageLoadingTest {

    @get:Rule
    val app = AppStart()

    /**
     * Answers each request through the dispatcher that openLoginPage sets, which records every
     * path in requests.
     */
    private val server = MockWebServer()
    /**
     * A copy-on-write list, because the dispatcher adds paths on the server's threads while the
     * test thread reads them.
     */
    private val requests = CopyOnWriteArrayList<String>()
    /**
     * Controllers of every screen built through open, in opening order, so tearDown can close
     * them.
     */
    private val screens = ArrayList<ActivityController<out Activity>>()

    @After
    fun tearDown() {
        // The newest screen is destroyed first, so each screen is gone before the one that started
        // it.
        screens.reversed().forEach { it.pause().stop().destroy() }
        server.shutdown()
        // the site's forced login lives on in the SettingsManager singleton: later tests start without it
        SettingsManager::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    private fun <T : Activity> open(type: Class<T>, intent: Intent): T {
        // Fails at once if the recorded intent targets another activity than the caller expects.
        assertEquals(type.name, intent.component?.className)
        // setup runs create, start and resume; the idle below lets posted work finish before the
        // activity is returned.
        val controller = Robolectric.buildActivity(type, intent).setup()
        screens += controller
        app.idle()
        return controller.get()
    }

    /**
     * Starts the splash screen as the launcher would and idles; its recorded next activity shows
     * where this start leads.
     */
    private fun launch() = Robolectric.buildActivity(SlitteSplashScreenActivity::class.java,
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get().also { app.idle() }

    /**
     * A site with forced login (its settings from the server): the first start grants data privacy, which loads the
     * settings; the next start opens the login screen, whose button opens the login page. Returns the page's web view.
     */
    private fun openLoginPage(): ChaynsWebView {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Records the full path with its query, e.g.
                // /login?siteId=60021-08989&initialHidden.
                requests += request.path!!
                // Only the location settings path gets JSON; any other path gets an empty HTML
                // page. The JSON turns on forceLogin and gives a login URL holding the ##siteId##
                // placeholder for the app to fill.
                return if (request.path != "/api/378/LocationSettings/") MockResponse().setBody("<html></html>")
                else MockResponse().setBody("{\"success\":true,\"data\":{\"forceLogin\":true," +
                    "\"loginDialogUrl\":\"${server.url("/login")}?siteId=##siteId##\"}}")
            }
        }
        val context = RuntimeEnvironment.getApplication()
        // With the API base URL at the server's /api/, the app's settings request arrives at
        // /api/378/LocationSettings/.
        Preferences.setPreference(context, NetworkConnectorInterface.PREF_API_SERVER_URL, server.url("/api/").toString())

        val privacy = open(DataPrivacyActivity::class.java, shadowOf(launch()).nextStartedActivity)
        // Accepting privacy records a start of StartLoginActivity, and the settings request is
        // sent to the data service.
        privacy.findViewById<View>(R.id.btnNext).performClick()
        assertEquals(StartLoginActivity::class.java.name, shadowOf(privacy).nextStartedActivity.component?.className)
        // the data service runs the settings request the app sent it (Robolectric only records started services)
        generateSequence { shadowOf(context).nextStartedService }
            .filter { it.getStringExtra("EXTRA_DATA_TYPE") == "Settings" }
            .forEach { Robolectric.buildService(SlitteDataService::class.java, it).create().startCommand(0, 1) }
        // Idles up to 50 times until SettingsManager holds the forced login.
        repeat(50) { if (!SettingsManager.getINSTANCE(context).isForceLogin) app.idle() }

        // The second start now leads to StartLoginActivity, because forced login is stored.
        val startLogin = open(StartLoginActivity::class.java, shadowOf(launch()).nextStartedActivity)
        startLogin.findViewById<View>(R.id.btnNext).performClick()
        app.idle()
        val login = open(TobitLoginActivity::class.java, shadowOf(startLogin).nextStartedActivity)
        // The login screen holds exactly one page fragment; single() fails otherwise.
        return login.supportFragmentManager.fragments.filterIsInstance<NewURLFragment>().single().webView!!
    }

    @Test
    fun aForcedLoginSiteStartsAtItsLoginPage() {
        val url = shadowOf(openLoginPage()).lastLoadedUrl
        // The ##siteId## placeholder is replaced by the site id 60021-08989, and initialHidden is
        // appended.
        assertEquals("${server.url("/login")}?siteId=60021-08989&initialHidden", url)
        // Robolectric's web view requests nothing, so the URL is fetched here, as the page would
        // fetch it, and the dispatcher records its path.
        URL(url).readText() // what the web view requests
        assertTrue(requests.toString(), "/login?siteId=60021-08989&initialHidden" in requests)
    }

    @Test
    fun aLoggedOutTabPageLoadsItsUrlWithThePlaceholdersFilled() {
        val url = shadowOf(app.page(app.startApp())).lastLoadedUrl
        // The loaded URL has every placeholder filled: siteId and OS in the middle, lang and
        // AppVersion at the end, and no ## left.
        assertTrue(url, url.startsWith("https://app-portal.example/") && url.contains("siteId=60021-08989&OS=Android&"))
        assertTrue(url, !url.contains("##") && url.endsWith("&lang=en&AppVersion=1"))
        // A placeholder carrying a value and one without are both replaced: ##captionbutton=Go##
        // becomes empty and ##pro## becomes 0.
        assertEquals("https://site.example/p?cb=&pro=0", SlitteURLHelper.replaceURLParams("https://site.example/p?cb=##captionbutton=Go##&pro=##pro##"))
    }

    /** Apple sign-in from the login page: AppleActivity opens Apple's page; the code it is sent back reaches the page. */
    @Test
    fun appleSignInOpensAppleActivityAndHandsItsCodeToThePage() {
        val page = openLoginPage()
        // With provider 4 the login activity starts AppleActivity, which the next lines check.
        page.generalCallsInterface.call("{\"action\":${ChaynsAction.AUTH_PROVIDERS_LOGIN.ordinal}," +
            "\"value\":{\"callback\":\"window.signedIn\",\"provider\":4,\"permissions\":[\"email\"]}}")
        app.idle()
        // TobitLoginActivity.instance is the login screen that recorded the start; that intent
        // builds AppleActivity.
        val apple = open(AppleActivity::class.java, shadowOf(TobitLoginActivity.instance).nextStartedActivity)
        val applePage = apple.findViewById<WebView>(R.id.ssoWebview)
        assertTrue(shadowOf(applePage).lastLoadedUrl.startsWith("https://appleid.apple.com/auth/authorize?"))

        // A redirect carrying code=C0DE is fed to Apple's web view client as if Apple's page had
        // navigated there. The code then reaches the login page's callback with loginState 0.
        shadowOf(applePage).webViewClient.shouldOverrideUrlLoading(applePage, "https://auth.example/v2/redirect/apple?code=C0DE")
        app.idle()
        val js = shadowOf(page).lastEvaluatedJavascript
        assertTrue(js, js.startsWith("if (window.signedIn != undefined)") && js.contains("\"authorizationCode\":\"C0DE\"") &&
            js.contains("\"loginState\":0"))
    }

    /** Google's sign-in starts for the result the login screen reads (GOOGLE_RESULTCODE); a Facebook sign-in answers a failure. */
    @Test
    fun googleSignInStartsForTheLoginScreensResultAndFacebookFails() {
        val page = openLoginPage()
        // Sends one provider's sign-in with mustLogin and idles, so each call's work is done
        // before the next assertion.
        fun signIn(provider: Int) = page.generalCallsInterface.call("{\"action\":${ChaynsAction.AUTH_PROVIDERS_LOGIN.ordinal}," +
            "\"value\":{\"callback\":\"window.signedIn\",\"provider\":$provider,\"mustLogin\":true,\"permissions\":[\"email\"]}}")
            .also { app.idle() }

        signIn(1)
        // Provider 1 starts an activity for a result, with GOOGLE_RESULTCODE as its request code.
        assertEquals(TobitLoginActivity.GOOGLE_RESULTCODE, shadowOf(TobitLoginActivity.instance).nextStartedActivityForResult.requestCode)
        signIn(0)
        val js = shadowOf(page).lastEvaluatedJavascript
        // Provider 0 answers the page at once through the callback, naming Facebook with
        // loginState 2.
        assertTrue(js, js.contains("\"provider\":\"Facebook\"") && js.contains("\"loginState\":2"))
    }
}
