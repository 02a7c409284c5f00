/*
 * Checks in Robolectric that a plain-text ACTION_SEND aimed at the share alias, made while a
 * session is open, is forwarded by ShareActivity to SlitteActivity with its text. It also checks
 * that the share screen finishes once the running main screen has received that intent. The
 * AppStart rule starts the app and lets the test idle the main looper. The @After hook clears the
 * session, so a later test starts signed out.
 */
package com.Renrivo.android.slitte

import android.content.ComponentName
import android.content.Intent
import androidx.test.platform.app.InstrumentationRegistry
import com.Renrivo.android.sdk.login.LoginTypes
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.service.SlitteDataService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Base64

/** Sharing into the app: the share screen hands the share to the main screen and closes once it was handed on. */
@RunWith(AppTestRunner::class)
@Config(application = SlitteApp::class, qualifiers = "w411dp-h891dp")
class ShareActivityTest {

    @get:Rule
    val app = AppStart()

    @After
    fun signOut() = LoginManager.getInstance().clearTobitSession()

    @Test
    fun aTextSharedWhileSignedInIsHandedToTheMainScreenAndTheShareScreenCloses() {
        val application = RuntimeEnvironment.getApplication()
        // The main screen is started first, so that a running SlitteActivity exists to take the
        // forwarded intent through onNewIntent at the end of the test.
        val main = app.startApp()
        SlitteDataService.initialize(application)
        val claims = "{\"PersonID\":\"ABC-12345\",\"exp\":${System.currentTimeMillis() / 1000 + 3600}}"
        // The token has three dot-separated parts. The middle part is the claims JSON in URL-safe
        // Base64 without padding, and its exp is the current time in seconds plus 3600, so it
        // expires one hour after the test starts.
        LoginManager.getInstance(application).openTobitSession(LoginTypes.Tobit, "e30." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.toByteArray()) + ".c2ln")
        LoginManager.getInstance().stopRenewLoop(true)

        val shared = Intent(Intent.ACTION_SEND).setComponent(ComponentName(application, "com.Renrivo.android.slitte.ShareIntercomActivityAlias"))
            .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look at this")
        // setup() takes the activity through create, start and resume, so its forwarding has
        // already happened when the shadow's nextStartedActivity is read.
        val share = Robolectric.buildActivity(ShareActivity::class.java, shared).setup().get()
        val handedOn = shadowOf(share).nextStartedActivity
        assertEquals(SlitteActivity::class.java.name, handedOn.component?.className)
        assertEquals("Look at this", handedOn.getStringExtra(Intent.EXTRA_TEXT))

        // The forwarded intent is handed to the already running main screen, and idling then lets
        // the pending work run before isFinishing is checked on the share screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, handedOn)
        app.idle()
        assertTrue(share.isFinishing)
    }
}
