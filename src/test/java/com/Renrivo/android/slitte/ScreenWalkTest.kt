package com.Renrivo.android.slitte

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The screens a user reaches by touch from the app's start on a phone of 360 by 740 dp (native graphics): each control
 * that shows has a size, lies on the screen, has a word or a picture and takes the touch at its centre.
 */
@RunWith(AppTestRunner::class)
@Config(application = SlitteApp::class, qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScreenWalkTest {

    @get:Rule
    val app = AppStart()

    /** The view that takes a touch at (x, y) on the screen, as ViewGroups hand it on: the topmost clickable one. */
    private fun touched(view: View, x: Int, y: Int): View? {
        val rect = Rect()
        if (view.visibility != View.VISIBLE || !view.getGlobalVisibleRect(rect) || !rect.contains(x, y)) return null
        if (view is ViewGroup) for (i in view.childCount - 1 downTo 0) touched(view.getChildAt(i), x, y)?.let { return it }
        return if (view.isClickable) view else null
    }

    private fun checkControls(activity: Activity) {
        val root = activity.window.decorView
        fun check(view: View) {
            if (view.visibility != View.VISIBLE || view.alpha == 0f) return
            if (view.hasOnClickListeners()) {
                val name = "${activity.javaClass.simpleName}: ${view.resources.getResourceEntryName(view.id)}"
                val place = IntArray(2).also { view.getLocationOnScreen(it) }
                assertTrue("$name is 0 px", view.width > 0 && view.height > 0)
                assertTrue("$name is off the screen", place[0] >= 0 && place[1] >= 0 && place[0] + view.width <= root.width && place[1] + view.height <= root.height)
                assertTrue("$name has no word", view !is Button || view.text.isNotBlank())
                val hit = touched(root, place[0] + view.width / 2, place[1] + view.height / 2)
                assertTrue("$name is covered by $hit", generateSequence(hit) { it.parent as? View }.any { it === view })
            }
            if (view is ViewGroup) for (i in 0 until view.childCount) check(view.getChildAt(i))
        }
        check(root)
    }

    /** A tap at the centre of [view], as the user's finger gives it to the screen. */
    private fun tap(activity: Activity, view: View) {
        val place = IntArray(2).also { view.getLocationOnScreen(it) }
        val x = place[0] + view.width / 2f
        val y = place[1] + view.height / 2f
        val time = SystemClock.uptimeMillis()
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        app.idle()
    }

    private val opened = ArrayList<ActivityController<out Activity>>()

    /** Opens a screen with the intent the app sent and checks its controls; it is closed after the test. */
    private fun <T : Activity> open(type: Class<T>, intent: Intent): T {
        val controller = Robolectric.buildActivity(type, intent).setup()
        opened += controller
        app.idle()
        return controller.get().also { checkControls(it) }
    }

    @After
    fun closeScreens() = opened.forEach { it.pause().stop().destroy() }

    @Test
    fun eachScreenFromTheStartIsUsableByTouch() {
        val splash = Robolectric.buildActivity(SlitteSplashScreenActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()
        app.idle()
        val privacy = open(DataPrivacyActivity::class.java, shadowOf(splash).nextStartedActivity)
        tap(privacy, privacy.findViewById(R.id.btnNext))
        val login = open(StartLoginActivity::class.java, shadowOf(privacy).nextStartedActivity)
        tap(login, login.findViewById(R.id.btnNext))
        assertEquals(TobitLoginActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)

        val main = app.startApp()
        checkControls(main)
        for (tab in main.customBottomNavigationView!!.bottomTabs!!) {
            tap(main, main.customBottomNavigationView!!.getMenuItemByTabId(tab.tappID)!!.getChildAt(0))
            checkControls(main)
        }
        val settings = open(SlittePreferenceActivity::class.java, shadowOf(main).nextStartedActivity)
        val list = settings.findViewById<ListView>(android.R.id.list)
        tap(settings, list.getChildAt(1))
        open(NewPushPreferenceActivity::class.java, shadowOf(settings).nextStartedActivity)
    }
}
