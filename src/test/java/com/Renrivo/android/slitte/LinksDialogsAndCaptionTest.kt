/*
 * Checks how pages and screens hand work on: site links carrying their own parameters, the privacy
 * screen's clickable policy link, the build version's info dialog, the caption button across an
 * account switch, and the admin switch. Each test starts the app through the AppStart rule, sends
 * a bridge call or a click, then idles the main looper before asserting. The account and admin
 * switches are sent from a second thread that is joined before idling, as a web view's bridge
 * would send them. The link test closes the site overlay at its end because the overlay outlives
 * the activity.
 */
package com.Renrivo.android.slitte

import android.app.AlertDialog
import android.content.Intent
import android.preference.PreferenceFragment
import android.preference.PreferenceGroup
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.Renrivo.android.chayns.calls.action.base.ChaynsAction
import com.Renrivo.android.slitte.fragments.NewURLFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** A site link's own parameters, the privacy screen's link, the info dialog's lines, the caption button after a switch, the admin reload. */
@RunWith(AppTestRunner::class)
@Config(application = SlitteApp::class, qualifiers = "w411dp-h891dp")
class LinksDialogsAndCaptionTest {

    @get:Rule
    val app = AppStart()

    @Test
    fun aSiteLinksOwnParametersReachTheTappPageAndTheOverlay() {
        val activity = app.startApp()
        // what the site check makes of links to this app's site (the shown tapp's page loads again, another tapp's page
        // loads first) and of one to another site
        val shown = activity.lastSelectedTappId
        // This link names the tapp already shown, so that tapp's page loads again with article=78
        // in its URL rather than another tab being selected.
        app.call(activity, ChaynsAction.OPEN_EXTERNAL_URL,
            """{"url":"chayns-6002108989://selectTapp?siteId=60021-08989&tappId=$shown&article=78","checkForChaynsSite":true}""")
        app.idle()
        val shownPage = activity.navigationManager.getFragmentById(shown) as NewURLFragment
        assertTrue(shadowOf(shownPage.webView).lastLoadedUrl.contains("article=78"))
        app.call(activity, ChaynsAction.OPEN_EXTERNAL_URL,
            """{"url":"chayns-6002108989://selectTapp?siteId=60021-08989&tappId=250359&article=77","checkForChaynsSite":true}""")
        // Idles up to 50 times, but only while tapp 250359 is not yet selected; if it never is,
        // the fragment lookup below fails.
        repeat(50) { if (activity.lastSelectedTappId != 250359) app.idle() }
        val page = activity.navigationManager.getFragmentById(250359) as NewURLFragment
        assertTrue(shadowOf(page.webView).lastLoadedUrl, shadowOf(page.webView).lastLoadedUrl.contains("article=77"))

        // A siteId other than the app's own opens the site overlay instead of a tapp. The
        // overlay's URL is built from the site id, the tapp id and the remaining parameter, e.g.
        // 71234-56789/tapp/index/4711?day=fri.
        app.call(activity, ChaynsAction.OPEN_EXTERNAL_URL,
            """{"url":"chayns-6002108989://selectLocation?siteId=71234-56789&tappId=4711&day=fri","checkForChaynsSite":true}""")
        // Idles up to 50 times until the overlay is visible.
        repeat(50) { if (!activity.isChaynsSiteViewVisible) app.idle() }
        assertTrue(activity.navigationManager.chaynsLocationFragment!!.arguments!!
            .getString(BaseFragmentActivity.INTENT_EXTRA_URL_EXTERN)!!.endsWith("71234-56789/tapp/index/4711?day=fri"))
        activity.onBackPressed() // the overlay lives in the app-wide navigation manager: close it for the tests that follow
    }

    @Test
    fun thePrivacyScreensLinkOpensThePrivacyPage() {
        // Started as a launcher would start it; the splash screen's recorded next activity is the
        // privacy screen built below.
        val splash = Robolectric.buildActivity(SlitteSplashScreenActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()
        app.idle()
        val privacy = Robolectric.buildActivity(DataPrivacyActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        val text = privacy.findViewById<TextView>(R.id.tvMainText)
        val spanned = text.text as Spanned
        // single() requires exactly one clickable span in the text, and its covered text must read
        // privacy policy.
        val link = spanned.getSpans(0, spanned.length, ClickableSpan::class.java).single()
        assertEquals("privacy policy", spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)).toString())
        // Clicking the span records a start of WebActivity with the policy address in
        // INTENT_EXTRA_URL_EXTERN.
        link.onClick(text)
        val page = shadowOf(privacy).nextStartedActivity
        assertEquals(WebActivity::class.java.name, page.component?.className)
        assertTrue(page.getStringExtra("INTENT_EXTRA_URL_EXTERN")!!.startsWith("https://privacy.example/"))
    }

    @Test
    fun theInfoDialogShowsOneLinePerItem() {
        val activity = app.startApp()
        activity.customBottomNavigationView!!.getMenuItemByTabId(SlitteActivity.SETTINGS_TAPP_ID)!!.getChildAt(0).performClick()
        app.idle()
        val settings = Robolectric.buildActivity(SlittePreferenceActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        app.idle()
        val screen = (settings.fragmentManager.findFragmentByTag("PREF_FRAGMANET") as PreferenceFragment).preferenceScreen
        // Looks only one level deep, into the screen's groups; single() needs exactly one Build
        // version among their children.
        val version = (0 until screen.preferenceCount).map { screen.getPreference(it) }.filterIsInstance<PreferenceGroup>()
            .flatMap { g -> (0 until g.preferenceCount).map { g.getPreference(it) } }.single { it.title == "Build version" }
        // The preference is clicked three times before anything is read; the dialog checked is the
        // latest one shown after those clicks.
        repeat(3) { version.onPreferenceClickListener.onPreferenceClick(version) }
        app.idle()
        val message = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message).text.toString()
        // The message must use real line breaks rather than HTML break tags, e.g. a line reading
        // DB Version: 52 with a newline on each side.
        assertFalse(message, message.contains("<br>"))
        assertTrue(message, message.contains("\nDB Version: 52\n"))
    }

    @Test
    fun theCaptionButtonReadsOnTheHeaderAndGoesWithItsPage() {
        val activity = app.startApp()
        // Enabled with text and callback, the caption button appears in the header.
        app.call(activity, ChaynsAction.CAPTION_BUTTON, """{"enabled":true,"text":"Edit list","callback":"window.editList"}""")
        val button = activity.findViewById<TextView>(R.id.tvCaptionButton)
        assertTrue(button.isShown)
        // The button's text colour must equal the header card's background colour.
        assertEquals(activity.cvHeaderTextBackground!!.cardBackgroundColor.defaultColor, button.currentTextColor)

        val before = app.page(activity)
        // The switch comes from a new thread joined before idling, so the bridge sees a call off
        // the main thread; once it has run, the caption button is gone with the page it belonged
        // to.
        Thread { before.generalCallsInterface.call("""{"action":${ChaynsAction.SWITCH_ACCOUNT.ordinal},"value":{"personId":"ABC-12345"}}""") }
            .apply { start(); join() }
        app.idle()
        assertEquals(View.GONE, button.visibility)
    }

    @Test
    fun anAdminSwitchFromAPageLeavesOnePage() {
        val activity = app.startApp()
        val page = app.page(activity)
        // Android hands a page's call to the bridge on the web view's own thread
        Thread { page.generalCallsInterface.call("""{"action":${ChaynsAction.ENABLE_ADMIN_SWITCH.ordinal},"value":{"enable":true}}""") }
            .apply { start(); join() }
        // Idling runs the work the bridge posted to the main thread. Afterwards exactly one page
        // fragment may remain in the fragment manager, and it must be visible.
        app.idle()
        val pages = activity.supportFragmentManager.fragments.filterIsInstance<NewURLFragment>()
        assertEquals(1, pages.size)
        assertTrue(pages.single().isVisible)
    }
}
