package com.Renrivo.android.slitte.web

import android.app.Activity
import android.os.Looper
import com.Renrivo.android.chayns.calls.action.base.ChaynsAction
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.Renrivo.android.slitte.SlitteApp
import org.robolectric.Shadows.shadowOf

/** A page's call JSON handed to the web view's "GeneralCalls" interface, through the app's factories. */
@RunWith(RobolectricTestRunner::class)
class ChaynsWebViewCallsTest {
    init { SlitteApp.appContext = RuntimeEnvironment.getApplication() }
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val webView = ChaynsWebView(activity)

    private fun call(action: ChaynsAction, value: String): String? {
        webView.generalCallsInterface.call("{\"action\":${action.ordinal},\"value\":$value}")
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(webView).lastEvaluatedJavascript
    }

    @Test
    fun batteryStatusReachesThePageCallback() {
        call(ChaynsAction.BATTERY_STATUS, "{\"callback\":\"window.bat\",\"permanent\":true}")
        val js = call(ChaynsAction.BATTERY_STATUS, "{\"callback\":\"window.bat\"}")!!
        assertTrue(js, js.startsWith("if (window.bat != undefined) { window.bat(") && js.contains("\"level\""))
    }

    @Test
    fun unknownActionGoesToTheRegisteredErrorListener() {
        call(ChaynsAction.REGISTER_ERROR_LISTENER, "{\"callback\":\"window.err\"}")
        webView.generalCallsInterface.call("{\"action\":99999,\"value\":{}}")
        shadowOf(Looper.getMainLooper()).idle()
        val js = shadowOf(webView).lastEvaluatedJavascript
        assertTrue(js, js.startsWith("if (window.err != undefined) { window.err(") && js.contains("99999"))
    }
}
