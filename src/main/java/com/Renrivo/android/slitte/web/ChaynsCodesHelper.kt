/*
 * Builds JavaScript that loads the chayns API and a codes API into a web page and hands a scanned
 * code to that page. The URL getters read string resources, the codes one choosing live or debug
 * by a stored preference. Two JS helper functions are spliced into two scripts: one only prepares
 * the page, the other also calls qrCodeScannerChaynsCallback with a code. Each public entry fills
 * the scripts' %s slots with String.format and posts evaluateJavascript to the main thread,
 * ignoring the script's result.
 */
package com.Renrivo.android.slitte.web

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.utils.Preferences
import com.google.gson.Gson

class ChaynsCodesHelper {
    companion object {

        const val CHAYNS_CODES_RESOLVE_URL =
            "https://webapi.example/ChaynsCodeAdministration/v1.0/Chaynscode/"

        private val TAG = ChaynsCodesHelper::class.java.name
        /**
         * Handler on the main looper, so evaluateJavascript is always run on the UI thread
         * whichever thread calls prepareCodesAPI or forwardChaynsCode.
         */
        private val mainLooper = Handler(Looper.getMainLooper())

        @JvmStatic
        fun getChaynsAPIURL(context: Context) : String {
            return context!!.getResources()
                .getString(R.string.chaynsapi_url_live)
        }

        fun getChaynsLangResUrl(context: Context) : String {
            return context.resources.getString(R.string.chaynslangres_url)
        }

        fun getChaynsCodesAPIUrl(context: Context) : String {
            // The preference defaults to true, so the live URL is used until CHAYNS_CODE_LIVE_URL
            // is stored as false.
            return if (Preferences.getPreference(SlitteApp.appContext, "CHAYNS_CODE_LIVE_URL", true))
                context!!.getResources().getString(R.string.qrscanner_callback_url_live)
            else
                context!!.getResources().getString(R.string.qrscanner_callback_url_debug)
        }

        // JavaScript that loads the chayns API script on demand; %s is the script URL.
        private val CHAYNS_API_INJECTION_FUNCTION = """async function prepareChaynsAPI() {
    if (!window.chaynsAPIReady) {
        window.chaynsAPIReady = new Promise(((resolve, reject) => {       
            var script = document.createElement('script');
            script.setAttribute('type', 'text/javascript');
            document.body.appendChild(script);
            script.onload = async () => {
                resolve(!!(window.chayns && await window.chayns.ready))
                window.chaynsAPIReady = null
            }
            script.onerror = () => {
                resolve(false)
                window.chaynsAPIReady = null
            }
            script.src = '%s'
        }))
    }
    return window.chaynsAPIReady
};""".trimIndent()

        // JavaScript that loads the language resources and the codes API script; %s are their URLs.
        private val CHAYNS_CODES_INJECTION_FUNCTION = """async function prepareCodesAPI() {
    if (!window.codesAPIReady) {
        window.codesAPIReady = new Promise(((resolve, reject) => {
            if (!window.chayns.utils.lang) {
                var langResScript = document.createElement('script');
                langResScript.setAttribute('type', 'text/javascript');
                document.body.appendChild(langResScript);
                langResScript.src = '%s'
            }

            var script = document.createElement('script');
            script.setAttribute('type', 'text/javascript');
            document.body.appendChild(script);
            script.onload = () => {
                resolve(!!window.qrCodeScannerChaynsCallback)
                window.codesAPIReady = null
            }
            script.onerror = () => {
                resolve(false)
                window.codesAPIReady = null
            }
            script.src = '%s'
        }))
    }
    return window.codesAPIReady
};""".trimIndent()

        /**
         * Holds three %s slots, filled in order with the chayns API, language resource and codes
         * API URLs: one in prepareChaynsAPI, two in prepareCodesAPI. Each helper keeps its pending
         * Promise on window, so a call during a running load awaits that Promise instead of
         * appending a second script, and resets it to null once the script loads or fails so a
         * later call can retry.
         */
        private val CHAYNS_CODES_PREPARE_SCRIPT =
            """
            const injectCodesAPI = (async () => {
                $CHAYNS_API_INJECTION_FUNCTION
            
                $CHAYNS_CODES_INJECTION_FUNCTION
            
                if ((window.chayns && await window.chayns.ready) || await prepareChaynsAPI())
                    prepareCodesAPI();
            });
            
            if (document.readyState === "complete") {
                injectCodesAPI();
            } else {
                window.addEventListener("DOMContentLoaded", injectCodesAPI);
                document.onreadystatechange = function () {
                   if (document.readyState == "complete") {
                       injectCodesAPI();
                   }
               }
            }
        """.trimIndent()

        /**
         * Same three URL slots plus a fourth, the argument to qrCodeScannerChaynsCallback,
         * inserted as raw JavaScript. If chayns has to be loaded first, the callback is cleared so
         * the codes API script is appended again; a failed load ends the script with an error
         * string, which the Kotlin side discards.
         */
        private val CHAYNS_CODES_SCRIPT =
            """
            (async () => {
                $CHAYNS_API_INJECTION_FUNCTION
            
                $CHAYNS_CODES_INJECTION_FUNCTION
    
                if (!window.chayns || !(await window.chayns.ready)) {
                    if (!(await prepareChaynsAPI()))
                        return 'No chayns environment found. Offline?'
                        
                    window.qrCodeScannerChaynsCallback = null
                }
    
                if (!window.qrCodeScannerChaynsCallback && !(await prepareCodesAPI()))
                    return 'Unable to append codes api. Offline?'
    
                qrCodeScannerChaynsCallback(%s)
            })();
        """.trimIndent()

        /**
         * Only preloads the APIs; the injected code runs at once if the page is complete,
         * otherwise on DOMContentLoaded and again when readyState turns complete, so
         * injectCodesAPI can run more than once.
         */
        @JvmStatic
        fun prepareCodesAPI(context: Context, webview: IChaynsWebView) {
            mainLooper.post {
                webview.evaluateJavascript(
                    String.format(
                            CHAYNS_CODES_PREPARE_SCRIPT,
                            getChaynsAPIURL(context),
                            getChaynsLangResUrl(context),
                            getChaynsCodesAPIUrl(context)
                    )
                ) { }
            }
        }

        @JvmStatic
        fun forwardChaynsCode(context: Context, webview: IChaynsWebView, value: Any) {
            // Wraps the value as a ChaynsCallReturn with null as first argument and serializes it
            // with Gson, so the page receives a JSON object literal.
            forwardChaynsCode(context, webview, Gson().toJson(BaseChaynsCall.ChaynsCallReturn(null, value)))
        }

        /**
         * The code string goes unescaped into qrCodeScannerChaynsCallback(%s), so it must already
         * be a valid JavaScript expression, such as the JSON built by the other overload.
         */
        @JvmStatic
        fun forwardChaynsCode(context: Context, webview: IChaynsWebView, code: String) {
            mainLooper.post {
                webview.evaluateJavascript(
                    String.format(
                        CHAYNS_CODES_SCRIPT,
                        getChaynsAPIURL(context),
                        getChaynsLangResUrl(context),
                        getChaynsCodesAPIUrl(context),
                        code
                    )
                ) { }
            }
        }
    }
}
