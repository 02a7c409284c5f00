/*
 * Drives the app's main screen in Robolectric through the shared AppStart rule. Each test starts
 * the app, then acts as the user would or as a page's bridge call would, idles the main looper and
 * checks the bottom bar, the visible fragment or the started activity. Tabs are tapped through the
 * first child of their bar item, and bridge calls go through app.call with an action and a JSON
 * argument. One test renders the screen to target/app-start.png and prints the texts that are
 * visible.
 */
package com.Renrivo.android.slitte

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.Renrivo.android.chayns.calls.action.base.ChaynsAction
import com.Renrivo.android.chayns.api.models.Suffix
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.qrscanner.SlidePanel.SlidingUpPanelLayout
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The app's own start: launcher → SlitteSplashScreenActivity (through SlitteApp and the manifest) → SlitteActivity. */
@RunWith(AppTestRunner::class)
@Config(application = SlitteApp::class, qualifiers = "w411dp-h891dp")
class SlitteActivityTest {

    @get:Rule
    val app = AppStart()

    private fun idle() = app.idle()

    private fun startApp() = app.startApp()

    @Test
    fun appStartsToTheMainScreenWithTheTabsOfTheSite() {
        val activity = startApp()
        // bottomTabs is the custom bar's list of tabs, and its size must match the menu of the
        // underlying BottomNavigationView.
        val tabs = activity.customBottomNavigationView!!.bottomTabs!!
        assertEquals("Home", tabs[0].text)
        assertEquals(tabs.size, activity.bottomNavigationView.menu.size())
        // The selected tapp must be one of the bar's tabs, and the fragment for it must be the one
        // that is visible.
        assertTrue(tabs.any { it.tappID == activity.lastSelectedTappId })
        assertTrue(activity.navigationManager.getFragmentById(activity.lastSelectedTappId)!!.isVisible)
    }

    /** Taps the bottom bar's item of a tab, as the user does. */
    private fun tapTab(activity: SlitteActivity, tappId: Int) {
        val bar = activity.customBottomNavigationView!!
        (bar.getMenuItemByTabId(tappId)!!.getChildAt(0)).performClick()
        idle()
    }

    @Test
    fun selectingATabShowsItsPage() {
        val activity = startApp()
        // Picks a tab with a tappID above zero that is not the selected one, so that the tap has
        // to change the selection. first throws NoSuchElementException if the bar has no such tab.
        val tab = activity.customBottomNavigationView!!.bottomTabs!!.first { it.tappID > 0 && it.tappID != activity.lastSelectedTappId }
        tapTab(activity, tab.tappID)
        assertEquals(tab.tappID, activity.lastSelectedTappId)
        assertTrue(activity.navigationManager.getFragmentById(tab.tappID)!!.isVisible)
    }

    @Test
    fun settingsOpenFromTheTabs() {
        val activity = startApp()
        tapTab(activity, SlitteActivity.SETTINGS_TAPP_ID)
        // Settings does not show a fragment: tapping its item starts SlittePreferenceActivity,
        // which is read from the shadow's queue of started activities.
        assertEquals(SlittePreferenceActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun siteOverlayOpensAndClosesWithBack() {
        val activity = startApp()
        // The extras carry an external URL and a site id. After idling, the overlay is visible and
        // a location fragment exists for it.
        activity.createChaynsSiteView(Bundle().apply {
            putString(BaseFragmentActivity.INTENT_EXTRA_URL_EXTERN, "https://other-site.example/")
            putString(BaseFragmentActivity.INTENT_SITEID, "12345-67890")
        })
        idle()
        assertTrue(activity.isChaynsSiteViewVisible)
        assertNotNull(activity.navigationManager.chaynsLocationFragment)
        // Back closes the overlay, and isChaynsSiteViewVisible turns false after the next idle.
        activity.onBackPressed()
        idle()
        assertFalse(activity.isChaynsSiteViewVisible)
    }

    /** A tab's page calls the app through its web view's bridge: here it opens the main screen's sliding QR scanner. */
    @Test
    fun aTabsPageOpensTheSlidingQRScanner() {
        val activity = startApp()
        // The action and an empty JSON object go in as a page's bridge call would. The panel state
        // is checked directly, with no idle in between.
        app.call(activity, ChaynsAction.OPEN_SLIDING_QR_SCANNER, "{}")
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, activity.slidingQRScannerLayout!!.panelState)
    }

    /** A page gives the bottom bar two tapps: a new icon reaches the second, the last one shows its badge, no other name is found. */
    @Test
    fun aBarOfTwoTappsTakesTheirIconsAndBadges() {
        val activity = startApp()
        // A suffix for tapp 251441 with text value "3" is stored before that tapp is in the bar,
        // so the badge checked at the end comes from this stored suffix.
        TabManager.getINSTANCE().setSuffixes(arrayListOf(Gson().fromJson("""{"tappId":251441,"type":1,"text":{"value":"3"}}""", Suffix::class.java)))
        idle()
        // The bar is replaced with two tapps, 393112 named Home and 251441 named Calendar.
        app.call(activity, ChaynsAction.SET_BOTTOM_TAPPS, """{"tapps":[{"id":393112,"showName":"Home","icon":"fa-home"},{"id":251441,"showName":"Calendar","icon":"fa-star"}]}""")
        val bar = activity.customBottomNavigationView!!
        val calendar = bar.getMenuItemByTabId(251441)!!
        // The icon object is kept so the change can be checked by identity: assertNotSame passes
        // as soon as the item holds a different drawable object.
        val icon = calendar.icon
        app.call(activity, ChaynsAction.CHANGE_BOTTOM_MENU_ITEM_ICON, """{"tappId":251441,"icon":"fa-bell"}""")
        assertNotSame(icon, calendar.icon)
        // findTabIndexByName gives -1 for a name that no tab has. Here the tabs are named Home and
        // Calendar.
        assertEquals(-1, bar.findTabIndexByName("news"))
        LoginManager.getInstance().updateSmartClientBadges()
        // After updateSmartClientBadges, the badge view of tapp 251441 shows the "3" from the
        // stored suffix.
        assertEquals("3", calendar.findViewById<TextView>(R.id.bnvItemBadge)?.text?.toString())
    }

    /** The README's start command: a screenshot of the main screen (native graphics) and the texts it shows. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun startScreenshot() {
        // NATIVE graphics mode makes draw() produce real pixels in the bitmap, which the default
        // mode does not.
        val root = startApp().window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory of the test run.
        val file = File("target/app-start.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val texts = ArrayList<String>()
        // Walks the view tree depth first in child order. A view that is not VISIBLE is skipped
        // together with its whole subtree, and each non-blank text is collected.
        fun collect(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) texts.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(root)
        println("Screenshot: ${file.absolutePath} (${bitmap.width}x${bitmap.height}); the screen shows: ${texts.joinToString(" | ")}")
    }
}
