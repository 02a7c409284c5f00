package com.Renrivo.android.slitte

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.FileProvider
import com.Renrivo.android.chayns.calls.action.base.ChaynsAction
import com.Renrivo.android.slitte.fragments.NewURLFragment
import com.Renrivo.android.slitte.web.ChaynsWebView
import com.Renrivo.android.slitte.web.WebDialogWrapper
import org.junit.Assert.assertEquals
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * The app's own start for a test (run with [AppTestRunner] and `@Config(application = SlitteApp::class)`):
 * launcher → SlitteSplashScreenActivity → (data privacy on a first start) → SlitteActivity. The main screens it
 * opened are closed after the test, so that they leave the app's event bus (shared by the tests that follow).
 */
class AppStart : ExternalResource() {
    private val mainScreens = ArrayList<ActivityController<SlitteActivity>>()

    /**
     * Each test is a new start of the app's process: CameraX's provider keeps no camera start of an earlier test, the web
     * dialogs none of its web views, the file provider none of its folders.
     */
    override fun before() {
        ProcessCameraProvider.shutdown()
        WebDialogWrapper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    override fun after() = mainScreens.forEach { it.pause().stop().destroy() }

    /** Runs the main looper while the app's background work (tapp selection runs on Dispatchers.IO) finishes. */
    fun idle() = repeat(30) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }

    /** Starts the app from the launcher intent, as Android does, and returns its main screen. */
    fun startApp(): SlitteActivity {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val splash = Robolectric.buildActivity(SlitteSplashScreenActivity::class.java, launch).setup().get()
        idle()
        val next = shadowOf(splash).nextStartedActivity
        if (next.component?.className == DataPrivacyActivity::class.java.name) {
            // first start: the data privacy screen, its button grants and goes on to the login screen; the next start opens the app
            val privacy = Robolectric.buildActivity(DataPrivacyActivity::class.java, next).setup().get()
            privacy.findViewById<View>(R.id.btnNext).performClick()
            assertEquals(StartLoginActivity::class.java.name, shadowOf(privacy).nextStartedActivity.component?.className)
            return startApp()
        }
        assertEquals(SlitteActivity::class.java.name, next.component?.className)
        return open(next)
    }

    /** Opens the main screen with an intent the app sends it. */
    fun open(intent: Intent): SlitteActivity {
        val controller = Robolectric.buildActivity(SlitteActivity::class.java, intent).setup()
        mainScreens += controller
        idle()
        return controller.get()
    }

    /** The web view of the selected tab's page. */
    fun page(activity: SlitteActivity): ChaynsWebView =
        (activity.navigationManager.getFragmentById(activity.lastSelectedTappId) as NewURLFragment).webView!!

    /** A page's call, as the page hands its JSON to the bridge; returns the last script the app evaluated in the page. */
    fun call(activity: SlitteActivity, action: ChaynsAction, value: String): String? {
        val page = page(activity)
        page.generalCallsInterface.call("{\"action\":${action.ordinal},\"value\":$value}")
        idle()
        return shadowOf(page).lastEvaluatedJavascript
    }
}
