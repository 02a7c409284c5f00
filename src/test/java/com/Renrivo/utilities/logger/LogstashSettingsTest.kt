package com.renrivo.utilities.logger

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class LogstashSettingsTest {
    @Test
    fun builtSettingsCarryDeviceIdentifierSystemAndAuthorisation() {
        val ctx = RuntimeEnvironment.getApplication()
        val settings = LogstashSettings.Builder(ctx).setIdentifier("dev-1").build()
        assertTrue(settings.userAgent!!.startsWith("AndroidLogger/2.5.3 ("))
        assertTrue(settings.userAgent!!.endsWith("|dev-1"))
        assertTrue(settings.sysVersion!!.contains("(VanillaIceCream) | sdk: 35"))
        assertEquals("log_cache", settings.fileBufferLocation!!.name)
        val uid = "00000000-0000-0000-0000-000000000000"
        assertEquals("Basic " + Base64.getEncoder().encodeToString("$uid:".toByteArray()), settings.authorization)
    }
}
