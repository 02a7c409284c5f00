/*
 * Starts the app and launches SceneActivity through its launch contract, with a model URI that
 * MockWebServer serves. It then builds SceneActivity from the intent the main screen produced. The
 * test checks the request path and the cached file named after the last path segment. It also
 * checks that the screen stays open and starts ARCore's InstallActivity.
 */
package com.Renrivo.android.slitte.ar

import android.net.Uri
import com.Renrivo.android.slitte.AppStart
import com.Renrivo.android.slitte.AppTestRunner
import com.Renrivo.android.slitte.SlitteApp
import com.google.ar.core.InstallActivity
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.net.InetAddress
import java.util.concurrent.TimeUnit

/** The AR model screen, opened from the main screen through its launch contract with a model the server serves. */
@RunWith(AppTestRunner::class)
@Config(application = SlitteApp::class, qualifiers = "w411dp-h891dp")
class SceneActivityTest {

    @get:Rule
    val app = AppStart()

    @Test
    fun theModelScreenDownloadsItsModelAndAsksForARCoresInstall() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("glb-model-bytes"))
            server.start(InetAddress.getLoopbackAddress(), 0)
            val main = app.startApp()
            // Registering directly with the activity result registry, with a result callback that
            // does nothing, allows the launch after the activity is running. The intent the launch
            // produces is read from the main screen's shadow.
            main.activityResultRegistry.register("showARModel", SceneActivity.createLaunchContract()) {}
                .launch(Uri.parse(server.url("/ar/chair.glb").toString()))
            val scene = Robolectric.buildActivity(SceneActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
            // Waits up to 5 seconds for the request to reach the server, and a null path means no
            // request came.
            assertEquals("/ar/chair.glb", server.takeRequest(5, TimeUnit.SECONDS)?.path)
            // Idling lets the posted work run, so the file is written before it is read.
            app.idle()
            assertEquals("glb-model-bytes", File(scene.cacheDir, "chair.glb").readText())
            assertFalse("the screen stays open past ARCore's manifest check", scene.isFinishing)
            assertEquals("ARCore's install screen", InstallActivity::class.java.name, shadowOf(scene).nextStartedActivity.component?.className)
        }
    }
}
