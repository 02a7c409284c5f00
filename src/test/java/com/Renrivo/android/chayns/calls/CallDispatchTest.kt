/*
 * Tests how ChaynsCalls and its call interfaces (GeneralCalls, ChaynsLocationCalls, PaymentCalls)
 * dispatch a page's JSON call. Each interface registers itself on the page under its name.
 * pageCalls finds that object and passes it the JSON, and the call reaches a factory method. A
 * fake factory records the arguments and answers at once, and the page records each script the
 * bridge evaluates. The error tests show that malformed or unknown calls never reach a factory and
 * are instead reported as scripts with an errorCode and message.
 */
package com.Renrivo.android.chayns.calls

import android.net.Uri
import android.os.Looper
import android.webkit.ValueCallback
import com.Renrivo.android.chayns.calls.action.general.BatteryStatusCall
import com.Renrivo.android.chayns.calls.action.general.GetCompassDataCall
import com.Renrivo.android.chayns.calls.action.general.OpenARViewCall
import com.Renrivo.android.chayns.calls.action.general.ShowARModelCall
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.chayns.calls.data.ICallsWebview
import com.Renrivo.android.chayns.calls.factories.ARFactory
import com.Renrivo.android.chayns.calls.factories.BatteryFactory
import com.Renrivo.android.chayns.calls.factories.CompassFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CallDispatchTest {

    /** Observes what the bridge does to the page: registered interfaces and evaluated scripts. */
    private class PageWebView : ICallsWebview {
        /**
         * Filled by the interfaces' constructors, keyed by their JavaScript name.
         */
        val interfaces = HashMap<String, Any>()
        /**
         * Every evaluated script, in order; tests assert both on the count and on each entry.
         */
        val scripts = ArrayList<String>()
        override fun loadUrl(url: String) {}
        override fun post(r: Runnable): Boolean { r.run(); return true }
        override fun addJavascriptInterface(obj: Any, name: String) { interfaces[name] = obj }
        override fun removeJavascriptInterface(interfaceName: String) {}
        override fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>?) { scripts.add(script) }
    }

    /**
     * Records the onGoing flag and update interval it was called with, then answers synchronously.
     * A null args afterwards shows the call never reached the factory.
     */
    private class Compass : CompassFactory {
        var args: List<Any>? = null
        override fun getCompassData(onGoing: Boolean, updateInterval: Int, callback: Callback<GetCompassDataCall.CompassData>) {
            args = listOf(onGoing, updateInterval)
            // The fields 90.0, 2 and "E" come back as degrees, direction and directionDescription
            // in the compass test's expected JSON.
            callback.callback(GetCompassDataCall.CompassData(90.0, 2, "E"))
        }
    }

    /**
     * Has no battery data and ignores registrations; it is here only as one more factory in the
     * list.
     */
    private class Battery : BatteryFactory {
        override fun getBatteryInfo(): BatteryStatusCall.BatteryInfo? = null
        override fun registerBatteryStatus(callback: Callback<BatteryStatusCall.BatteryInfo>) {}
    }

    /**
     * showARModel records the URL and always answers on onError with -4, which the test expects to
     * see as retVal.code.
     */
    private class AR : ARFactory {
        var modelUrl: Uri? = null
        override fun openARView(models: List<OpenARViewCall.Model>, positionType: Int, positionValue: OpenARViewCall.PositionValue,
                                useDebug: Boolean, gestureSettings: OpenARViewCall.GestureSettings) {}
        override fun showARModel(modelUrl: Uri, onError: Callback<Int>?, onSuccess: Callback<ArrayList<ShowARModelCall.MediaResult>>?) {
            this.modelUrl = modelUrl
            onError?.callback(-4)
        }
    }

    private val page = PageWebView()
    private val compass = Compass()
    private val ar = AR()
    /**
     * One ChaynsCalls serves every interface; it gets the three fakes as its factory list.
     */
    private val calls = ChaynsCalls(arrayListOf(Battery(), compass, ar))

    /**
     * Throws if no interface was registered under the name, because the map lookup gives null and
     * the cast fails.
     */
    private fun pageCalls(name: String, json: String) {
        (page.interfaces[name] as BaseCallsInterface).call(json)
        // Runs anything still posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun callReachesItsFactoryMethodAndThePageCallbackGetsTheAnswer() {
        // Built only for its side effect: it registers itself as "ChaynsLocationCalls".
        ChaynsLocationCallsInterface(calls, page)
        val action = com.Renrivo.android.chayns.calls.action.base.ChaynsAction.GET_COMPASS_DATA.ordinal

        // addJSONParam is not passed to the factory; the expected script echoes it next to retVal.
        pageCalls("ChaynsLocationCalls", """{"action":$action,"value":{"callback":"window.onCompass","onGoing":true,"updateInterval":250,"addJSONParam":"tag"}}""")

        // onGoing true and updateInterval 250 reach the factory unchanged.
        assertEquals(listOf(true, 250), compass.args)
        // One call with one synchronous answer gives exactly one script.
        assertEquals(1, page.scripts.size)
        assertTrue(page.scripts[0], page.scripts[0].contains(
            """window.onCompass({"addJSONParam":"tag","retVal":{"degrees":90.0,"direction":2,"directionDescription":"E"}});"""))
    }

    @Test
    fun callNumber272ShowsTheARModel() {
        // Built only for its side effect: it registers itself as "GeneralCalls".
        GeneralCallsInterface(calls, page)

        // The action is given as the raw number 272, not through ChaynsAction, and GeneralCalls is
        // expected to route it to showARModel.
        pageCalls("GeneralCalls", """{"action":272,"value":{"callback":"cb","modelUrl":"https://example.org/m.glb"}}""")

        assertEquals("https://example.org/m.glb", ar.modelUrl.toString())
        // The factory's onError value -4 is expected in the callback's retVal as code.
        assertTrue(page.scripts[0], page.scripts[0].contains(""""retVal":{"code":-4}"""))
    }

    @Test
    fun unknownOrInvalidCallsReachTheRegisteredErrorListener() {
        val bci = GeneralCallsInterface(calls, page)
        // The constructor registers the interface object itself, not a wrapper.
        assertSame(bci, page.interfaces["GeneralCalls"])
        val compassCall = com.Renrivo.android.chayns.calls.action.base.ChaynsAction.GET_COMPASS_DATA.ordinal

        // Action 0 names "onError" as the page function for errors. It adds no script of its own:
        // five calls here give four scripts.
        pageCalls("GeneralCalls", """{"action":0,"value":{"callback":"onError"}}""")
        // An unknown action with an empty value is expected to give errorCode 2 and "Unknown call
        // 9999".
        pageCalls("GeneralCalls", """{"action":9999,"value":{}}""")
        // Leaving out value.callback gives errorCode 3, and the factory is not called, as the null
        // compass.args below shows.
        pageCalls("GeneralCalls", """{"action":$compassCall,"value":{"onGoing":true}}""")
        // A print job holding only cutPaperType is expected to give errorCode 4, delivered through
        // the onError function registered above.
        pageCalls("GeneralCalls", """{"action":${com.Renrivo.android.chayns.calls.action.base.ChaynsAction.BARFORCE_PRINT.ordinal},"value":{"callback":"cb","printJob":{"cutPaperType":1}}}""")
        // The second cache item lacks url, and the error message names its path including the
        // index: value.items[1].url.
        pageCalls("GeneralCalls", """{"action":${com.Renrivo.android.chayns.calls.action.base.ChaynsAction.ADD_TO_CACHE.ordinal},"value":{"items":[{"url":"a"},{"fileName":"b"}]}}""")

        assertNull(compass.args)
        assertEquals(4, page.scripts.size)
        assertTrue(page.scripts[0], page.scripts[0].contains(""""action":9999,"errorCode":2,"message":"Unknown call 9999""""))
        assertTrue(page.scripts[1], page.scripts[1].contains(""""action":$compassCall,"errorCode":3,"message":"Missing required field value.callback""""))
        // Delivery goes through the same undefined-guarded call form as normal answers, here to
        // onError.
        assertTrue(page.scripts[2], page.scripts[2].startsWith("if (onError != undefined) { onError(") && page.scripts[2].contains(""""errorCode":4"""))
        assertTrue(page.scripts[3], page.scripts[3].contains(""""errorCode":3,"message":"Missing required field value.items[1].url""""))
    }

    @Test
    fun paymentInterfaceReportsGeneralCallsAsUnknown() {
        // Built only for its side effect: it registers itself as "PaymentCalls".
        PaymentCallsInterface(calls, page)
        val compassCall = com.Renrivo.android.chayns.calls.action.base.ChaynsAction.GET_COMPASS_DATA.ordinal

        pageCalls("PaymentCalls", """{"action":0,"value":{"callback":"onError"}}""")
        // The compass action is a general call. Through PaymentCalls it must not reach the compass
        // factory.
        pageCalls("PaymentCalls", """{"action":$compassCall,"value":{"callback":"cb"}}""")

        assertNull(compass.args)
        // errorCode 2 is the code the previous test pairs with "Unknown call".
        assertTrue(page.scripts[0], page.scripts[0].contains(""""errorCode":2"""))
    }
}
