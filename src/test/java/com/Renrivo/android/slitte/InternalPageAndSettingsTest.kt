/*
 * Drives the started main screen through two hand-offs and checks the screens they lead to. Each
 * test starts the app through the AppStart rule and sends a page call or a click. Robolectric only
 * records an activity start, so each test takes the recorded intent and builds the target activity
 * from it by hand. The settings test walks in order from the main screen to the preference screen
 * to the licence screen, building each from the intent its predecessor recorded.
 */
package com.Renrivo.android.slitte

import android.preference.Preference
import android.preference.PreferenceFragment
import android.preference.PreferenceGroup
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import com.Renrivo.android.chayns.calls.action.base.ChaynsAction
import com.Renrivo.android.slitte.web.SimpleWebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Screens reached from the main screen: a page's internal URL, the tab page's error view, the settings' about entries. */
@RunWith(AppTestRunner::class)
@Config(application = SlitteApp::class, qualifiers = "w411dp-h891dp")
class InternalPageAndSettingsTest {

    @get:Rule
    val app = AppStart()

    @Test
    fun aPagesInternalUrlOpensInSimpleWebActivity() {
        val activity = app.startApp()
        app.call(activity, ChaynsAction.SHOW_INTERNAL_URL, "{\"url\":\"https://app-portal.example/news\",\"chayns\":true}")
        // The call only records the start of SimpleWebActivity; the intent is then replayed below
        // to build it.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(SimpleWebActivity::class.java.name, intent.component?.className)
        val controller = Robolectric.buildActivity(SimpleWebActivity::class.java, intent).setup() // registers on create and resume
        val web = controller.get()
        val swipe = web.findViewById<ViewGroup>(R.id.swipeContainer)
        // The page is the swipe container's only WebView child; single() fails if there are none
        // or several.
        val page = (0 until swipe.childCount).map(swipe::getChildAt).filterIsInstance<WebView>().single()
        assertFalse(web.isFinishing)
        assertTrue(shadowOf(page).lastLoadedUrl.startsWith("https://app-portal.example/news"))
        // Runs the rest of the lifecycle, so what the activity registered on create and resume is
        // undone before the next test.
        controller.pause().stop().destroy()
    }

    /**
     * Depth-first search by exact title. Each preference is checked before its own children, and
     * the first match in order wins; returns null when nothing matches.
     */
    private fun find(group: PreferenceGroup, title: String): Preference? = (0 until group.preferenceCount).map { group.getPreference(it) }
        .firstNotNullOfOrNull { if (it.title == title) it else (it as? PreferenceGroup)?.let { g -> find(g, title) } }

    @Test
    fun theTabPageOffersToTryAgainAndTheSettingsShowTheVersionAndTheLicences() {
        val activity = app.startApp()
        assertEquals("Try again", activity.findViewById<Button>(R.id.errorButton).text)

        // Clicks the first child of the settings tab's menu item, which starts the preference
        // activity; the !! fail the test at once if the navigation view or the tab is absent.
        activity.customBottomNavigationView!!.getMenuItemByTabId(SlitteActivity.SETTINGS_TAPP_ID)!!.getChildAt(0).performClick()
        app.idle()
        val settings = Robolectric.buildActivity(SlittePreferenceActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // Idling after setup lets posted work add the preference fragment before it is looked up
        // by tag.
        app.idle()
        val screen = (settings.fragmentManager.findFragmentByTag("PREF_FRAGMANET") as PreferenceFragment).preferenceScreen
        assertEquals("Version 1.0", find(screen, "Build version")!!.summary)

        val licences = find(screen, "Open source licences")!!
        // The click listener is called directly, as a tap would; the intent it records then builds
        // the licence screen.
        licences.onPreferenceClickListener.onPreferenceClick(licences)
        val info = Robolectric.buildActivity(OpenSourceInfoActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        // The licence text is the first child of the content view's first child layout; the casts
        // fail if that layout changes.
        val text = (info.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0) as TextView
        // The whole text is the failure message, so a miss shows what the screen listed.
        assertTrue(text.text.toString(), text.text.contains("Apache License 2.0: AndroidX") && text.text.contains("MIT License: App Center"))
    }
}
