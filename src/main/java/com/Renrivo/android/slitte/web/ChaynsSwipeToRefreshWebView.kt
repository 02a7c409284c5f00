/*
 * Wraps a ChaynsWebView in a pull-to-refresh container that, on a pull, reloads the tab the web
 * view holds and shows a tab placeholder again. The createRefreshableView overloads build the web
 * view, most handing it this object as its ICallback, whose callback() clears the refresh
 * indicator that onRefresh turns on. restoreState rebuilds the web view from a Bundle, including
 * the Tab in its tag that onRefresh needs to reload.
 */
package com.Renrivo.android.slitte.web

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.webkit.WebSettings
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.core.widget.NestedScrollView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.model.Tab
import com.Renrivo.android.slitte.utils.callbacks.ICallback
import com.Renrivo.android.slitte.web.IChaynsWebView.CallBridge
import com.Renrivo.android.slitte.widgets.BaseSwipeToRefresh
import com.Renrivo.android.slitte.widgets.CounterFab

class ChaynsSwipeToRefreshWebView: BaseSwipeToRefresh<ChaynsWebView, RelativeLayout, ProgressBar, CounterFab, CallBridge>, SwipeRefreshLayout.OnRefreshListener, ICallback {

    /**
     * lazy caches its first result, null included, so if the container is still null when this is
     * first read, the image stays null for the life of the view.
     */
    private val itvTappImage: ImageView? by lazy { rlTappPlaceholderContainer?.findViewById(R.id.itvTappBackground) }
    var rlTappPlaceholderContainer: View? = null

    /**
     * Unlike the other constructor, this one neither sets the placeholder container nor registers
     * this object as refresh listener.
     */
    @JvmOverloads
    constructor(_context: Context, attrs: AttributeSet? = null) : super(_context, attrs)

    constructor(_context: Context, relativeLayout: RelativeLayout?, _progressbar: ProgressBar? = null, _fabButton: CounterFab? = null, _bridge: CallBridge? = null, tab: Tab? = null)
            : super(_context, relativeLayout, _progressbar, _fabButton, _bridge, tab) {
        rlTappPlaceholderContainer = relativeLayout

        setOnRefreshListener(this)
    }

    override fun createRefreshableView(_context: Context): ChaynsWebView {
        return ChaynsWebView(_context!!)
    }

    override fun createRefreshableView(_context: Context, relativeLayout: RelativeLayout?, tab: Tab?): ChaynsWebView {
        return ChaynsWebView(_context, relativeLayout, null, null, this, tab, null)
    }

    override fun createRefreshableView(_context: Context, relativeLayout: RelativeLayout?, progressbar: ProgressBar?, fabButton: CounterFab?, _bridge: CallBridge?, tab: Tab?): ChaynsWebView {
        return ChaynsWebView(_context, relativeLayout, progressbar, fabButton, this, tab, _bridge)
    }

    override fun createRefreshableView(_context: Context, attrs: AttributeSet?): ChaynsWebView {
        return ChaynsWebView(_context, attrs)
    }

    fun getRefreshableViewEnabled(): Boolean {
        return isEnabled()
    }

    override fun onRefresh() {
        // a page that registered for refresh requests hears of the user's pull
        refreshView.chaynsWebView.getCallback(ChaynsWebViewCallback.REFRESH_REQUESTED)?.callback(null)

        if(SlitteApp.isWebViewWithKnownCachingIssues) {
            SlitteApp.clearCache()
        }

        /* Show the placeholder image again */
        rlTappPlaceholderContainer?.visibility = View.VISIBLE

        if(SlitteApp.isChaynsApp && refreshView.tag is Tab && refreshView.tag != null) {
            itvTappImage?.visibility = View.VISIBLE
        }

        // Only a web view whose tag holds a Tab is reloaded; after restoreState finds no
        // TAB_ARGS_PARCEL entry, a pull skips the reload.
        if(refreshView.tag is Tab && refreshView.tag != null) {

            val _tab = refreshView.tag as Tab

            refreshView.reset()

            /* Re-attach the web view to its NestedScrollView parent */
            refreshView.parent?.let {
                if (it is NestedScrollView) {
                    it.removeAllViews()
                    it.addView(refreshView)
                }
            }

            // 0 is a fully transparent color, so views behind the web view show through.
            refreshView.setBackgroundColor(0)

            refreshView.chaynsWebView.setWatchDog(null)
            refreshView.chaynsWebView.startBlePersonSearch(false, null, 0, null)

            // Bypasses the cache so the reload fetches from the network.
            refreshView.settings.cacheMode = WebSettings.LOAD_NO_CACHE

            // Outside the chayns app the current URL is reloaded, in it the tab's own URL; the
            // block passed along removes the Tapp URL parameter for that tab's ID.
            refreshView.loadUrl(if (!SlitteApp.isChaynsApp) refreshView.url else  _tab!!.url) {
                SlitteApp.removeTappURLParam(_tab.getTappID())
            }
        }

        // The indicator stays on until callback() is invoked.
        setRefreshing(true)
    }

    override fun callback() {
        setRefreshing(false)
    }

    /**
     * Sets whether pull to refresh is enabled
     * @param _disablePullToRefresh Passed on to setEnabled: True enables pull to refresh
     */
    fun disablePullToRefresh(_disablePullToRefresh: Boolean) {
        setEnabled(_disablePullToRefresh)
    }

    /**
     * Restores the state of the WebView from the given Bundle
     * @param _bundle The Bundle holding the saved state
     */
    fun restoreState(_bundle: Bundle) {

        refreshView.restoreState(_bundle);
        refreshView.setVisibility(View.VISIBLE);
        refreshView.setRestoredState(true);
        refreshView.tag = _bundle.getParcelable<Tab>("TAB_ARGS_PARCEL");

        // The restored page is shown directly, so the placeholder is hidden.
        if(rlTappPlaceholderContainer != null) {
            rlTappPlaceholderContainer!!.visibility = View.GONE
        }

    }

}
