/*
 * Tests that TobitSdk, once given the app logger through setLogger, delivers LogUtil's calls to
 * every registered Log instance with the level, message and data intact. A collecting instance is
 * registered on the global Log for the test and removed in finally.
 */
package com.Renrivo.android.sdk

import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TobitSdkLoggingTest {
    // the SDK's own log calls (null message, data or throwable allowed) reach the app logger
    @Test
    fun sdkLogsReachTheAppLoggerWithTheirLevelAndData() {
        val got = mutableListOf<Log.LogInstance.LogBundle>()
        // Collects each bundle it receives; close and flush do nothing.
        val target = object : Log.LogInstance() {
            override fun log(bundle: LogBundle) { got += bundle }
            override fun close() {}
            override fun flush() {}
        }
        // Log's instances are registered globally, so the finally block below removes this one for
        // the tests that follow.
        Log.addLogInstance(target)
        try {
            // Routes the SDK's logging into the app's Log, so bundles reach target.
            TobitSdk.setLogger(Log.asLogInstance())
            // The null stands in an argument slot the SDK allows to be null; the error must still
            // arrive with its message and data.
            LogUtil.e("Login", null, "token renew failed", LogData().add("code", 401))
            LogUtil.d("Login", null)
            // Two calls give two bundles, in call order: ERROR and then DEBUG.
            assertEquals(listOf(Log.ERROR, Log.DEBUG), got.map { it.level })
            assertEquals("token renew failed", got[0].message)
            assertEquals(401, got[0].data!!["code"])
        } finally {
            Log.removeLogInstance(target)
        }
    }
}
