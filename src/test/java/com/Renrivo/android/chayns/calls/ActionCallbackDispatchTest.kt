/*
 * Tests that a page's SET_ACTION_CALLBACK call is routed through GeneralCallsInterface and
 * ChaynsCalls to a TappFactory, and from there to the web view. The test then fires the stored
 * callback and expects the page to receive a script that calls its named JavaScript function with
 * the value wrapped in retVal. A Robolectric web view records the script, so the page side is a
 * thin ICallsWebview adapter over that same view.
 */
package com.Renrivo.android.chayns.calls

import android.os.Looper
import android.webkit.ValueCallback
import org.robolectric.RuntimeEnvironment
import com.Renrivo.android.chayns.calls.action.base.ChaynsAction
import com.Renrivo.android.chayns.calls.action.general.SetActionCallbackCall
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.chayns.calls.data.ICallsWebview
import com.Renrivo.android.chayns.calls.factories.TappFactory
import com.Renrivo.android.slitte.web.BaseChaynsWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActionCallbackDispatchTest {

    /** A web view that keeps the page's mail action callback, as the site's web view does. */
    private class MailWebView : BaseChaynsWebView(RuntimeEnvironment.getApplication()) {
        /**
         * Null until a MAIL callback is registered; callbacks for any other action type are
         * ignored.
         */
        var mailCallback: Callback<Map<String, Any>>? = null
        override fun setActionCallback(callback: Callback<Map<String, Any>>, actionType: SetActionCallbackCall.ActionTypes) {
            if (actionType == SetActionCallbackCall.ActionTypes.MAIL) mailCallback = callback
        }
    }

    @Test
    fun pagesActionCallbackReachesTheWebViewAndAnswersWithThePagesScript() {
        val webView = MailWebView()
        // Forwards every ICallsWebview method to the real web view, so scripts the bridge
        // evaluates show up in its shadow's lastEvaluatedJavascript.
        val page = object : ICallsWebview {
            override fun loadUrl(url: String) = webView.loadUrl(url)
            override fun post(r: Runnable) = webView.post(r)
            override fun addJavascriptInterface(obj: Any, name: String) = webView.addJavascriptInterface(obj, name)
            override fun removeJavascriptInterface(interfaceName: String) = webView.removeJavascriptInterface(interfaceName)
            override fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>?) = webView.evaluateJavascript(script, resultCallback)
        }
        // The only factory given to ChaynsCalls; it hands registrations straight to the web view.
        val tapp = object : TappFactory {
            override fun setActionCallback(callback: Callback<Map<String, Any>>, actionType: SetActionCallbackCall.ActionTypes) =
                webView.setActionCallback(callback, actionType)
        }
        // The general bridge over the test page, with the tapp factory as its only factory.
        val calls = GeneralCallsInterface(ChaynsCalls(arrayListOf(tapp)), page)

        // The action number is the enum ordinal. The text "mail" must select ActionTypes.MAIL, or
        // mailCallback stays null.
        calls.call("""{"action":${ChaynsAction.SET_ACTION_CALLBACK.ordinal},"value":{"callback":"window.onMail","actionType":"mail"}}""")
        assertNotNull(webView.mailCallback)
        // Fires the callback as the site would when a mail action happens, with a one-entry map.
        webView.mailCallback!!.callback(mapOf("mailId" to "42"))
        // Runs work posted to the main looper, so the script has been evaluated before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()

        // The value is wrapped as retVal in a call to the page's function, guarded by an undefined
        // check that logs 'Missing _callback' instead.
        assertEquals("""if (window.onMail != undefined) { window.onMail({"retVal":{"mailId":"42"}}); } else { console.log('Missing _callback'); }""",
            shadowOf(webView).lastEvaluatedJavascript)
    }
}
