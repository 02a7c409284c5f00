/*
 * Shows page-load progress for a ChaynsWebView and hands file chooser requests to the running
 * SlitteActivity. Below 100 it updates the progress bar and may drop the tapp action callback. At
 * 100 it hides the bar, fires the pull-to-refresh callback and resets the cache mode.
 */
package com.Renrivo.android.slitte.web

import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar

import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp

class ProgressWebChromeClient(private val progressBar: ProgressBar?,
                              private val chaynsWebView: ChaynsWebView) : ChaynsWebView.ChaynsWebChromeClient()
{

    //region WebChromeClient methods
    override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
        val activity = SlitteActivity.instance
        activity?.handleWebViewOnShowFileChooser(filePathCallback, fileChooserParams)

        // Returning true tells the WebView the chooser is handled, leaving the callback to the
        // activity.
        return true
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        if (newProgress < 100) {
            if (progressBar != null && !SlitteApp.isChaynsApp) {
                progressBar.visibility = View.VISIBLE
                progressBar.progress = newProgress
            }
            // At 15 or below, as when a load starts, any tapp action callback is dropped; from 16
            // on it is kept.
            if (newProgress <= 15) {
                chaynsWebView.tappActionCallback = null
            }
        } else {
            progressBar?.visibility = View.GONE
            chaynsWebView.pullToRefreshCallback?.callback()

            // Once loading finishes, this restores the default cache mode, overriding any other
            // mode set before the load.
            chaynsWebView.settings.cacheMode = WebSettings.LOAD_DEFAULT
        }
    }
    //endregion
}
