/*
 * Routes link clicks in a ChaynsWebView. http and https URLs go through an ACTION_VIEW intent
 * started from the owning activity. Other schemes, or a failed start, fall back to the default
 * WebViewClient handling.
 */
package com.Renrivo.android.slitte.web

import android.content.Intent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData

class UrlOpeningWebViewClient(private val chaynsWebView: ChaynsWebView) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // http(s) links are handed to an external app
        if (request != null && (request.url?.toString()?.startsWith("https://") == true || request.url?.toString()?.startsWith("http://") == true)) {
            try {
                val browserIntent = Intent(Intent.ACTION_VIEW, request.url)
                chaynsWebView.chaynsWebView.activity.startActivity(browserIntent)
                // Returning true stops the WebView from loading the URL itself.
                return true
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(ChaynsWebView.TAG, e, "shouldOverrideUrlLoading exception", LogData().add("url", request.url.toString()))
            }

        }

        return super.shouldOverrideUrlLoading(view, request)
    }
}
