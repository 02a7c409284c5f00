package com.Renrivo.android.slitte

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/** The app's own start: launcher → SlitteSplashScreenActivity (through SlitteApp and the manifest) → SlitteActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SlitteActivityTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

    private fun startApp(): SlitteActivity {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val splash = Robolectric.buildActivity(SlitteSplashScreenActivity::class.java, launch).setup().get()
        idle()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(SlitteActivity::class.java.name, next.component?.className)
        val activity = Robolectric.buildActivity(SlitteActivity::class.java, next).setup().get()
        idle()
        return activity
    }

    @Test
    fun appStartsToTheMainScreenWithTheTabsOfTheSite() {
        val activity = startApp()
        val tabs = activity.customBottomNavigationView!!.bottomTabs!!
        assertEquals("Home", tabs[0].name)
        assertEquals(tabs.size, activity.bottomNavigationView.menu.size())
        assertEquals(tabs[0].tappID, activity.lastSelectedTappId)
    }

    @Test
    fun selectingATabShowsItsPage() {
        val activity = startApp()
        val tab = activity.getBottomTabByPosition(1)!!
        activity.selectTapp(tab, null)
        idle()
        assertEquals(tab.tappID, activity.lastSelectedTappId)
        assertTrue(activity.navigationManager.getFragmentById(tab.tappID)!!.isVisible)
    }

    @Test
    fun siteOverlayOpensAndClosesWithBack() {
        val activity = startApp()
        activity.createChaynsSiteView(Bundle().apply {
            putString(BaseFragmentActivity.INTENT_EXTRA_URL_EXTERN, "https://other-site.example/")
            putString(BaseFragmentActivity.INTENT_SITEID, "12345-67890")
        })
        idle()
        assertTrue(activity.isChaynsSiteViewVisible)
        assertNotNull(activity.navigationManager.chaynsLocationFragment)
        activity.onBackPressed()
        idle()
        assertFalse(activity.isChaynsSiteViewVisible)
    }

    /** The README's start command: a screenshot of the main screen (native graphics) and the texts it shows. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun startScreenshot() {
        val root = startApp().window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/app-start.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val texts = ArrayList<String>()
        fun collect(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) texts.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(root)
        println("Screenshot: ${file.absolutePath} (${bitmap.width}x${bitmap.height}); the screen shows: ${texts.joinToString(" | ")}")
    }
}
