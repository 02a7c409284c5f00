/*
 * Robolectric test of a page's openARView call for image tracking, made through a ChaynsWebView
 * inside a BaseFragmentActivity. A MockWebServer serves any path, with a content type chosen by
 * extension. The test waits until an ImageTrackingFragment is added under its tag, then checks
 * that the model and its png were saved in cacheDir. The app context and TabManager are set in
 * init, before any test runs.
 */
package com.Renrivo.android.slitte.web

import android.app.ActivityManager
import android.content.pm.ConfigurationInfo
import android.os.Looper
import android.widget.RelativeLayout
import com.Renrivo.android.chayns.calls.action.base.ChaynsAction
import com.Renrivo.android.slitte.BaseFragmentActivity
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.ar.ImageTrackingFragment
import com.Renrivo.android.slitte.manager.TabManager
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** A page's openARView call (image tracking) in an app screen: the model is downloaded and the AR view opens over the screen. */
@RunWith(RobolectricTestRunner::class)
class ChaynsARCallTest {
    /**
     * The init block runs on each new test instance, before the test method.
     */
    init {
        SlitteApp.appContext = RuntimeEnvironment.getApplication()
        TabManager.initialize(RuntimeEnvironment.getApplication()) // as TabManagerInitializer at app start
    }

    @Test
    fun openARViewDownloadsTheModelAndOpensTheImageTrackingView() {
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            // HEAD requests get an empty body, and other requests get "data of " plus the path, so
            // a saved file shows which URL it came from; .glb paths are served as
            // model/gltf-binary and all others as image/png.
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(if (request.method == "HEAD") "" else "data of " + request.path)
                .setHeader("Content-Type", if (request.path!!.endsWith(".glb")) "model/gltf-binary" else "image/png")
        }
        server.start()
        val activity = Robolectric.buildActivity(BaseFragmentActivity::class.java).setup().get()
        // The content view is a RelativeLayout with the id rlPanelContainer.
        activity.setContentView(RelativeLayout(activity).apply { id = R.id.rlPanelContainer })
        // The shadow ActivityManager reports a reqGlEsVersion of 0x30000.
        shadowOf(activity.getSystemService(ActivityManager::class.java)).setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x30000 })
        val webView = ChaynsWebView(activity)
        // positionType 2 together with the imageTracking block (rotation 0, scale 10) selects the
        // image tracking view.
        webView.generalCallsInterface.call("{\"action\":${ChaynsAction.OPEN_AR_VIEW.ordinal},\"value\":{\"models\":[{\"modelUrl\":\"${server.url("/ar/chair.glb")}\"}]," +
            "\"positionType\":2,\"imageTracking\":{\"rotation\":0,\"scale\":10}}}")
        // Up to 50 rounds of a 100 ms real sleep plus 300 ms of looper time, about 5 s of real
        // time in all, leave room for the downloads to finish.
        for (i in 0 until 50) {
            if (activity.supportFragmentManager.findFragmentByTag(ImageTrackingFragment.FRAGMENT_TAG) != null) break
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        }
        assertTrue(activity.supportFragmentManager.findFragmentByTag(ImageTrackingFragment.FRAGMENT_TAG) is ImageTrackingFragment)
        // The model's body is "data of /ar/chair.glb", so it contains the requested path.
        assertTrue(File(activity.cacheDir, "chair.glb").readText().contains("/ar/chair.glb"))
        // The png has the model's name with a .png extension, fetched from /ar/chair.png.
        assertTrue(File(activity.cacheDir, "chair.png").readText().contains("/ar/chair.png"))
        server.shutdown()
    }
}
