/*
 * Checks how the main screen reacts to bridge calls and to a push intent. An account switch
 * rebuilds the selected tapp's page, a push's URL opens the site overlay, and the caption button,
 * refresh and admin-switch listeners run the page's callbacks. Each test starts the app through
 * the AppStart rule and idles the main looper before reading results. Calls go through app.call,
 * except the account switch, which comes from a second thread as a web view's bridge would send
 * it.
 */
package com.Renrivo.android.slitte

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.Renrivo.android.chayns.calls.action.base.ChaynsAction
import com.Renrivo.android.slitte.fragments.NewURLFragment
import com.Renrivo.android.slitte.manager.TabManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The main screen's account switch, a push's URL with its tapp, a page's caption button, its refresh and admin-switch listeners. */
@RunWith(AppTestRunner::class)
@Config(application = SlitteApp::class, qualifiers = "w411dp-h891dp")
class MainScreenAccountPushAndListenersTest {

    @get:Rule
    val app = AppStart()

    @Test
    fun aSwitchedAccountShowsTheSelectedTappsPageAgain() {
        val activity = app.startApp()
        // The web view from before the switch, kept to show afterwards that the page was rebuilt.
        val before = app.page(activity)
        // Android hands a page's call to the bridge on the web view's own thread, not on the main thread
        Thread { before.generalCallsInterface.call("""{"action":${ChaynsAction.SWITCH_ACCOUNT.ordinal},"value":{"personId":"ABC-12345"}}""") }
            .apply { start(); join() }
        app.idle()
        // The page is looked up again by the selected tapp id, so it is the fragment that exists
        // after the switch.
        val page = activity.navigationManager.getFragmentById(activity.lastSelectedTappId) as NewURLFragment
        assertTrue(page.isVisible)
        // A different web view means the tapp's page was created again for the new account.
        assertNotSame(before, page.webView)
        // The header title must be the selected tapp's text from TabManager.
        assertEquals(TabManager.getINSTANCE().getTapp(activity.lastSelectedTappId).text,
            activity.findViewById<TextView>(R.id.tvHeaderTitle).text.toString())
    }

    @Test
    fun aPushsUrlStaysOpenAfterItsTappWasSelected() {
        // Builds SlitteActivity from an intent with the splash screen's notification action, a
        // tappId and an external URL.
        val activity = app.open(Intent(app.startApp(), SlitteActivity::class.java).setAction(SlitteSplashScreenActivity.SPLASH_INTENT_NOTIFICATION)
            .putExtra("tappId", "250359").putExtra(BaseFragmentActivity.INTENT_EXTRA_URL_EXTERN, "https://other-site.example/news"))
        // The external URL opens in the site overlay, with exactly that address in its arguments.
        assertTrue(activity.isChaynsSiteViewVisible)
        assertEquals("https://other-site.example/news",
            activity.navigationManager.chaynsLocationFragment!!.arguments!!.getString(BaseFragmentActivity.INTENT_EXTRA_URL_EXTERN))
        activity.onBackPressed() // the overlay lives in the app-wide navigation manager: close it for the tests that follow
    }

    @Test
    fun aPagesCaptionButtonShowsInTheHeaderAndRunsItsFunction() {
        val activity = app.startApp()
        app.call(activity, ChaynsAction.CAPTION_BUTTON, """{"enabled":true,"text":"Edit","callback":"window.edit"}""")
        val button = activity.findViewById<TextView>(R.id.tvCaptionButton)
        assertTrue(button.isShown)
        assertEquals("Edit", button.text.toString())
        // The click runs the registered callback in the page, guarded by a check that it is
        // defined.
        button.performClick()
        app.idle()
        assertTrue(shadowOf(app.page(activity)).lastEvaluatedJavascript.startsWith("if (window.edit != undefined) { window.edit("))
        // Sending enabled false hides the button again.
        app.call(activity, ChaynsAction.CAPTION_BUTTON, """{"enabled":false}""")
        assertEquals(View.GONE, button.visibility)
    }

    @Test
    fun aPageHearsOfThePullAndOfTheNewUserMode() {
        val activity = app.startApp()
        val page = activity.navigationManager.getFragmentById(activity.lastSelectedTappId) as NewURLFragment
        app.call(activity, ChaynsAction.REFRESH_REQUEST_LISTENER, """{"enabled":true,"callback":"window.refresh"}""")
        // onRefresh is called directly in place of the user's pull; the page then gets the
        // registered refresh callback.
        page.refreshableView!!.onRefresh() // the user's pull
        app.idle()
        assertTrue(shadowOf(page.webView).lastEvaluatedJavascript.startsWith("if (window.refresh != undefined) { window.refresh("))
        app.call(activity, ChaynsAction.ADMIN_SWITCH_LISTENER, """{"enabled":true,"callback":"window.mode"}""")
        // app.call returns the JavaScript the call produced; after enabling, the admin listener's
        // callback receives retVal 1.
        val js = app.call(activity, ChaynsAction.ENABLE_ADMIN_SWITCH, """{"enable":true}""")
        assertTrue(js, js!!.startsWith("if (window.mode != undefined) { window.mode({\"retVal\":1"))
    }
}
