/*
 * Runs whole-app scenarios through AppStart on the real SlitteApp: a cancelled Google sign-in,
 * settings and push settings opened twice around a push web dialog, and the on-screen layout of
 * two screens. Each screen the test opens goes through open, which checks the intent's target,
 * builds the activity, idles the app and records the controller for teardown. State that outlives
 * a test in singletons is reset afterwards: SettingsManager in tearDown and the login session at
 * the end of the login test. Layout checks compare screen rectangles from bounds on the fixed
 * 411×891 dp configuration.
 */
package com.Renrivo.android.slitte

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.net.ConnectivityManager
import android.preference.PreferenceFragment
import android.preference.PreferenceGroup
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.Renrivo.android.chayns.api.models.PushSetting
import com.Renrivo.android.chayns.api.models.response.LocationSettingsResponse
import com.Renrivo.android.chayns.calls.action.base.ChaynsAction
import com.Renrivo.android.slitte.data.model.ThreeStateCheckBoxPreference
import com.Renrivo.android.slitte.fragments.NewURLFragment
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.web.WebDialog
import com.Renrivo.android.slitte.web.WebDialogWrapper
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import kotlin.math.abs

/** A new user's way through the app: a failed Google sign-in, settings reopened after a push dialog, two screens' layouts. */
@RunWith(AppTestRunner::class)
@Config(application = SlitteApp::class, qualifiers = "w411dp-h891dp")
class CrashAndLayoutTest {

    @get:Rule
    val app = AppStart()

    /**
     * Controllers of the screens opened through open, torn down after each test.
     */
    private val screens = ArrayList<ActivityController<out Activity>>()

    @After
    fun tearDown() {
        // Destroys in reverse opening order and skips screens a test already destroyed itself.
        screens.reversed().forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        // the site's settings set here live on in the SettingsManager singleton: later tests start without them
        SettingsManager::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Fails if the intent targets another class, so each step also checks where the app navigated.
     * It idles after setup so that background work finishes before the test continues.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent): ActivityController<T> {
        assertEquals(type.name, intent.component?.className)
        return Robolectric.buildActivity(type, intent).setup().also { screens += it; app.idle() }
    }

    /**
     * The view's on-screen rectangle: its location on screen plus its width and height.
     */
    private fun bounds(v: View) = IntArray(2).also(v::getLocationOnScreen).let { Rect(it[0], it[1], it[0] + v.width, it[1] + v.height) }

    /** Google's sign-in closes without an account: the login page hears of the failure and the login screen runs on. */
    @Test
    fun aFailedGoogleSignInAnswersTheLoginPage() {
        val activity = app.startApp()
        // Without a loginDialogUrl in the site's settings the login screen would have no page to
        // load.
        SettingsManager.getINSTANCE(activity).saveLocationSettingsResponse(Gson().fromJson(
            """{"data":{"loginDialogUrl":"https://login.example/?site=1"}}""", LocationSettingsResponse::class.java))
        app.call(activity, ChaynsAction.TOBIT_LOGIN, """{"callback":"window.login"}""")
        // The TOBIT_LOGIN call must have started TobitLoginActivity.
        val login = open(TobitLoginActivity::class.java, shadowOf(activity).nextStartedActivity).get()
        // The login screen is expected to hold exactly one page fragment.
        val page = login.supportFragmentManager.fragments.filterIsInstance<NewURLFragment>().single().webView!!
        // Provider 1 asks for Google sign-in with the email permission; "window.signedIn" receives
        // the outcome.
        page.generalCallsInterface.call("""{"action":${ChaynsAction.AUTH_PROVIDERS_LOGIN.ordinal},""" +
            """"value":{"callback":"window.signedIn","provider":1,"permissions":["email"]}}""")
        app.idle()
        val google = shadowOf(login).nextStartedActivityForResult
        // The sign-in is started for a result with GOOGLE_RESULTCODE, so the result below is
        // routed back by that code.
        assertEquals(TobitLoginActivity.GOOGLE_RESULTCODE, google.requestCode)

        // A cancelled result with an empty intent means no account was chosen.
        shadowOf(login).receiveResult(google.intent, Activity.RESULT_CANCELED, Intent())
        app.idle()
        val js = shadowOf(page).lastEvaluatedJavascript
        // The page is told the provider name "Google" and a loginState of 2, and the login screen
        // stays open.
        assertTrue(js, js.startsWith("if (window.signedIn != undefined)") && js.contains("\"provider\":\"Google\"") &&
            js.contains("\"loginState\":2"))
        assertFalse(login.isFinishing)
        // The login session is held through LoginManager's shared instance, so it is cleared here.
        LoginManager.getInstance().clearTobitSession()
    }

    /** A push type's web dialog, then the settings and the push settings open a second time. */
    @Test
    fun settingsOpenAgainAfterAPushTypesDialog() {
        val activity = app.startApp()
        val settingsManager = SettingsManager.getINSTANCE(activity)
        // Push type 5, "News", comes from the site's settings; the user's setting below shows it.
        settingsManager.saveLocationSettingsResponse(Gson().fromJson(
            """{"data":{"pushTypes":[{"id":5,"name":"News","summary":"News of the site"}]}}""", LocationSettingsResponse::class.java))
        settingsManager.saveUserPushSettings(listOf(PushSetting().apply { id = 5; isDisplay = true }))

        fun openSettings(): ActivityController<SlittePreferenceActivity> {
            // Opens the settings through its tab in the bottom navigation, by clicking the menu
            // item's first child.
            activity.customBottomNavigationView!!.getMenuItemByTabId(SlitteActivity.SETTINGS_TAPP_ID)!!.getChildAt(0).performClick()
            app.idle()
            return open(SlittePreferenceActivity::class.java, shadowOf(activity).nextStartedActivity)
        }
        fun openPushSettings(settings: SlittePreferenceActivity): ActivityController<NewPushPreferenceActivity> {
            // The tag is spelled "PREF_FRAGMANET", and the lookup must use it exactly.
            val screen = (settings.fragmentManager.findFragmentByTag("PREF_FRAGMANET") as PreferenceFragment).preferenceScreen
            // Searches one level of preference groups for the entry titled "Notifications".
            val notifications = (0 until screen.preferenceCount).map { screen.getPreference(it) }.filterIsInstance<PreferenceGroup>()
                .flatMap { group -> (0 until group.preferenceCount).map { group.getPreference(it) } }.first { it.title == "Notifications" }
            // The preference's click listener is called directly, as a tap would do.
            notifications.onPreferenceClickListener.onPreferenceClick(notifications)
            return open(NewPushPreferenceActivity::class.java, shadowOf(settings).nextStartedActivity)
        }

        val settings = openSettings()
        val push = openPushSettings(settings.get())
        val list = push.get().findViewById<ListView>(R.id.lvPushPreferences)
        // Position 1 is "News"; the list holds two entries, as the final check shows.
        assertEquals("News", (list.adapter.getItem(1) as ThreeStateCheckBoxPreference).title)
        // Tapping the push type opens its web dialog.
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1L)
        app.idle()
        // the dialog's resources cannot be reached here: the dialog sets up its web view all the same
        val dialog = WebDialogWrapper::class.java.getDeclaredField("webDialogInstance").apply { isAccessible = true }
            .get(WebDialogWrapper.instance) as WebDialog
        // Idles up to 20 more times until the dialog has built its web view.
        repeat(20) { if (dialog.webViewDialog == null) app.idle() }
        assertNotNull(dialog.webViewDialog)

        push.pause().stop().destroy() // back: the dialog's web view is destroyed
        settings.pause().stop().destroy() // leaving the settings resets the dialog again
        val again = openSettings()
        val pushAgain = openPushSettings(again.get())
        // Neither reopened screen closes itself on the second opening.
        assertFalse(again.get().isFinishing || pushAgain.get().isFinishing)
        assertEquals(2, pushAgain.get().findViewById<ListView>(R.id.lvPushPreferences).adapter.count)
    }

    /** The data privacy screen of a first start shows its title, its text and its button one under the other. */
    @Test
    fun theDataPrivacyScreenShowsTitleTextAndButtonOneUnderTheOther() {
        // Without startApp, the launch is a first start, so the splash screen goes to the data
        // privacy screen, and open asserts that.
        val splash = Robolectric.buildActivity(SlitteSplashScreenActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()
        app.idle()
        val privacy = open(DataPrivacyActivity::class.java, shadowOf(splash).nextStartedActivity).get()
        val title = bounds(privacy.findViewById(R.id.tvTitle))
        val text = bounds(privacy.findViewById(R.id.tvMainText))
        val button = bounds(privacy.findViewById(R.id.btnNext))
        // Requires title, text and button to follow each other from top to bottom without overlap,
        // and the text to take up space.
        assertTrue("$title $text $button", title.bottom <= text.top && text.bottom <= button.top && !text.isEmpty)
    }

    /** An offline tab page shows its error view: the message above the retry button, centred. */
    @Test
    fun anOfflineTabPageShowsItsMessageAboveTheRetryButton() {
        // With no active network the app starts offline.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val activity = app.startApp()
        // The page fragment of the selected tab.
        val fragment = activity.navigationManager.getFragmentById(activity.lastSelectedTappId) as NewURLFragment
        val error = fragment.requireView().findViewById<View>(R.id.errorContent)
        assertEquals(View.VISIBLE, error.visibility)
        val message = error.findViewById<TextView>(R.id.errorText)
        assertEquals("No internet connection", message.text.toString())
        val text = bounds(message)
        val button = bounds(error.findViewById(R.id.errorButton))
        val container = bounds(error.parent as View)
        // Message and button are centred in their container within 1 px, and the button does not
        // reach the container's left edge.
        assertTrue("$text $button $container", text.bottom <= button.top && abs(text.centerX() - container.centerX()) <= 1 &&
            abs(button.centerX() - container.centerX()) <= 1 && button.left > container.left)
    }
}
