/*
 * Tests the LoginManager singleton against hand-built web tokens. A session must survive the
 * in-memory session being dropped, and expiry and renewal must follow the token's iat and exp
 * claims and the server clock. Logout must clear stored data and post OnLoggedOutEvent. setUp
 * clears any session and the stored server clock difference first, so the tests don't depend on
 * each other's order.
 */
package com.Renrivo.android.slitte.manager

import android.os.Looper
import com.Renrivo.android.sdk.login.LoginTypes
import com.Renrivo.android.sdk.login.tobit.models.UACGroup
import com.Renrivo.android.slitte.events.OnLoggedOutEvent
import com.Renrivo.android.slitte.utils.Preferences
import com.Renrivo.android.slitte.utils.events.EventBus
import com.squareup.otto.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class LoginManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use asks getInstance again rather than holding one instance.
     */
    private val manager: LoginManager get() = LoginManager.getInstance(context)

    /** A web token issued [issuedMinutesAgo] and running out in [expiresInMinutes]. */
    private fun token(issuedMinutesAgo: Long, expiresInMinutes: Long): String {
        val now = System.currentTimeMillis() / 1000
        // iat and exp are Unix seconds relative to the device clock, so token(10, 50) covers sixty
        // minutes of which ten are gone.
        val claims = """{"PersonID":"ABC-12345","FirstName":"Ada","LastName":"Lovelace","TobitUserID":42,""" +
            """"iat":${now - issuedMinutesAgo * 60},"exp":${now + expiresInMinutes * 60}}"""
        val enc = Base64.getUrlEncoder().withoutPadding()
        return enc.encodeToString("{}".toByteArray()) + "." + enc.encodeToString(claims.toByteArray()) + ".c2ln"
    }

    /** What a new app start sees: nothing of the session held in memory. */
    private fun restart() {
        // Nulls the private field through reflection, so later reads must rebuild the session from
        // what was stored.
        LoginManager::class.java.getDeclaredField("tobitSession").apply { isAccessible = true }.set(manager, null)
    }

    @Before
    fun setUp() {
        LoginManager.context = context
        // what SettingsManagerInitializer does at app start
        com.Renrivo.android.slitte.service.SlitteDataService.initialize(context)
        manager.clearTobitSession()
        // Drops any stored server clock difference so device time counts in every test.
        Preferences.removePreference(context, "PREF_NTP_SERVERDIFF")
    }

    @Test
    fun sessionOpenedByALoginIsRestoredAfterARestart() {
        val token = token(0, 60)
        manager.openTobitSession(LoginTypes.Tobit, token)
        // Stops the renew loop so nothing renews the token while the restart is simulated.
        manager.stopRenewLoop(true)
        restart()

        assertTrue(manager.isLoggedIn)
        assertEquals(token, manager.webToken)
        assertEquals(token, manager.currentToken)
        assertEquals("ABC-12345", manager.personID)
        assertEquals("Ada Lovelace", manager.currentName)
        assertEquals(42, manager.currentTobitUserId)
    }

    @Test
    fun tokenExpiresAtItsEndAndIsRenewedOnceHalfItsLifetimeIsGone() {
        manager.openTobitSession(LoginTypes.Tobit, token(10, 50))
        assertFalse(manager.isWebTokenExpired)
        // Ten of sixty minutes gone is under half, so no renewal is due; the next token, with
        // forty of sixty gone, is past half and due.
        assertFalse(manager.isRenewDue())

        manager.openTobitSession(LoginTypes.Tobit, token(40, 20))
        assertFalse(manager.isWebTokenExpired)
        assertTrue(manager.isRenewDue())

        // An exp equal to now already counts as expired.
        manager.openTobitSession(LoginTypes.Tobit, token(60, 0))
        assertTrue(manager.isWebTokenExpired)

        // the server's clock decides: two hours ahead of the device, a token with 50 minutes left is over
        manager.openTobitSession(LoginTypes.Tobit, token(10, 50))
        // Two hours ahead puts the server past exp, which lies only fifty minutes after device
        // time.
        manager.onServerDate(System.currentTimeMillis() + 2 * 3_600_000L)
        assertTrue(manager.isWebTokenExpired)
        manager.stopRenewLoop(true)
    }

    @Test
    fun logoutForgetsTokenGroupsAndFacebookDataAndTellsTheApp() {
        manager.openTobitSession(LoginTypes.Tobit, token(0, 60))
        manager.tobitSession.uACGroups = arrayListOf(UACGroup(1, "Admins", true))
        Preferences.setPreference(context, "PREF_FB_ID", "fb-1")
        var loggedOut = false
        val listener = object {
            @Subscribe
            fun onLoggedOut(event: OnLoggedOutEvent) {
                loggedOut = true
            }
        }
        EventBus.getInstance().register(listener)

        manager.postLogout()
        // Idling the main looper lets the logout event reach the subscriber.
        shadowOf(Looper.getMainLooper()).idle()
        EventBus.getInstance().unregister(listener)
        // Dropping the in-memory session checks that the stored groups, Facebook id and login are
        // gone too.
        restart()

        assertFalse(manager.isLoggedIn)
        assertNull(manager.tobitSession.uACGroups)
        assertNull(manager.fbid)
        assertTrue(loggedOut)
    }
}
