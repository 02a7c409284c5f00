package com.Renrivo.android.sdk.login.tobit.models

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class SessionV2Test {
    private fun jwt(payload: String): String {
        val enc = Base64.getUrlEncoder().withoutPadding()
        return enc.encodeToString("""{"alg":"HS256"}""".toByteArray()) + "." +
            enc.encodeToString(payload.toByteArray()) + ".c2ln"
    }

    @Test
    fun shortTokenDataReadsPersonIdAndExpiryFromTheToken() {
        val session = SessionV2()
        session.shortToken = jwt("""{"PersonID":"ABC-12345","TobitUserID":42,"type":1,"exp":1700000000}""")

        val data = session.shortTokenData!!
        assertEquals("ABC-12345", data.personID)
        assertEquals(42, data.tobitUserID)
        assertEquals(1_700_000_000L, data.expires)
    }

    @Test
    fun shortTokenDataIsNullForATokenWithoutPayload() {
        val session = SessionV2()
        session.shortToken = "not-a-token"
        assertNull(session.shortTokenData)
    }
}
