/*
 * Hosts one tab's web page in a swipe-to-refresh web view and keeps the host activity's header,
 * status bar and bottom menu in step with it. onCreate reads the tab and its option flags from the
 * arguments. onCreateView builds the layout and web view once, then hands the first load to
 * checkReloadOnRenewToken, which only lets initLoadUrl run while the login token is valid. Scroll
 * callbacks update lastScrollY, which setBackgroundColor and checkHeaderLogo read to pick header
 * colors and logo visibility. currentColorMode records the applied light or dark mode so
 * reloadColormode acts only when the mode changes.
 */
package com.Renrivo.android.slitte.fragments

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.Renrivo.android.c2dm.C2DMMessageManager
import com.Renrivo.android.chayns.calls.action.general.DesignSettingsChanged
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.helpers.NetworkUtils
import com.Renrivo.android.helpers.SlitteURLHelper
import com.Renrivo.android.helpers.StaticMethods
import com.Renrivo.android.slitte.IntercomThreadActivity
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.TobitLoginActivity
import com.Renrivo.android.slitte.WebActivity
import com.Renrivo.android.slitte.data.model.Tab
import com.Renrivo.android.slitte.fragments.base.BaseFragment
import com.Renrivo.android.slitte.manager.ActionBarManager
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.utils.events.EventBus
import com.Renrivo.android.slitte.web.ChaynsSwipeToRefreshWebView
import com.Renrivo.android.slitte.web.ChaynsWebView
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback
import com.Renrivo.android.slitte.web.IChaynsWebView
import com.Renrivo.android.slitte.widgets.CounterFab
import com.google.gson.Gson
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import com.renrivo.loggerInterface.LogstashData

import java.util.HashMap
import java.util.Locale

import kotlin.math.roundToInt

/**
 * Acts as the web view's scroll listener, the action bar's scroll target and the page call bridge,
 * so the page and header drive each other through this fragment.
 */
class NewURLFragment :  BaseFragment(), ChaynsWebView.OnScrollWebViewCallback, ActionBarManager.FreakyScrolling, IChaynsWebView.CallBridge {
	/**
	 * Null until onCreateView has built refreshableView.
	 */
	val webView: ChaynsWebView?
		get() = refreshableView?.refreshView
	/**
	 * Created once in onCreateView; it wraps the page, its placeholder, progress bar and floating
	 * button.
	 */
	var refreshableView: ChaynsSwipeToRefreshWebView? = null
		private set
	/**
	 * True between onResume and onPause; onScroll ignores events while it is false.
	 */
	private var tappVisible = false
	/**
	 * Vertical offset from the last scroll event; zero means the page is at its top, which selects
	 * the plain header colors.
	 */
	private var lastScrollY = 0
	/**
	 * Only read in onCreateView, so it must be set before the view is built.
	 */
	private var forceReload = false
	/**
	 * Set once initLoadUrl has finished; after that checkReloadOnRenewToken only checks the token
	 * and never loads again.
	 */
	var isLoadedFirst = false
		private set
	private var itvTappImage: ImageView? = null
	/**
	 * Remembers that a load was blocked by an expired token, so the warning is logged once per
	 * expiry and the later reload is logged.
	 */
	private var wasTokenExpired = false
	/**
	 * -1 until a mode is applied, so the first reloadColormode never matches it; 0 means light and
	 * 1 means dark.
	 */
	private var currentColorMode = -1
	/**
	 * True on small screens, where the fragment loses its header margin and the page sits below
	 * the status bar instead.
	 */
	private var hideHeader = false
	/**
	 * When set, onCreateView and initLoadUrl restore this saved state instead of loading the tab's
	 * URL.
	 */
	private var webViewBundle: Bundle? = null
	private var pbURLTabLoading: ProgressBar? = null
	var urlTappFragmentLayout: RelativeLayout? = null
		private set

	/**
	 * Read from the arguments in onCreate; when true, no progress bar is passed to the web view.
	 */
	private var withoutProgressBar = false
	private var withoutErrorPage = false
	private var withoutLongLoadTimeout = false

	/**
	 * In kiosk mode onResume and onPause register and unregister the web view on the event bus
	 * instead of resuming and pausing it.
	 */
	private var iamKioskMode = false

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		EventBus.getInstance().register(this)
		// A retained instance keeps its layout across configuration changes, which lets
		// onCreateView return the view it already built.
		retainInstance = true
		// Arguments are only read when there is no saved web view state; a failed read leaves tab
		// and the flags as they were.
		if (arguments != null && webViewBundle == null) {
			try {
				tab = requireArguments().getParcelable("TAB_ARGS_PARCEL")
				withoutProgressBar = requireArguments().getBoolean("TAB_WITOUT_PROGRESS_BAR")
				withoutErrorPage = requireArguments().getBoolean("TAB_WITHOUT_ERROR_PAGE")
				withoutLongLoadTimeout = requireArguments().getBoolean("TAB_WITHOUT_LONG_LOAD_TIMEOUT")
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
		// Marks a tab held by an existing web view as not loaded, so the next view build loads it
		// again.
		webView?.let {
			if (it.tag is Tab) {
				(it.tag as Tab).isUrlLoaded = false
			}
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		// The layout is built only once; later calls return the same view with its web view and
		// loaded page.
		if (urlTappFragmentLayout == null) {
			urlTappFragmentLayout = inflater.inflate(R.layout.url_tapp_fragment, container, false) as RelativeLayout
			val pbTapp = urlTappFragmentLayout!!.findViewById<RelativeLayout>(R.id.rlTappPlaceholderContainer)
			val params = pbTapp.layoutParams as RelativeLayout.LayoutParams
			try {
				// The intercom screen has its own action bar, so the fragment gets no top margin
				// there; the main activity uses the header margin unless the screen is small.
				if (activity is IntercomThreadActivity && (activity as IntercomThreadActivity?)!!.supportActionBar != null) {
					(urlTappFragmentLayout!!.layoutParams as FrameLayout.LayoutParams).topMargin = 0
				} else if (activity is SlitteActivity) {
					var topMargin = resources.getDimension(R.dimen.newurlfragment_top_margin).toInt()
					hideHeader = if (SlitteActivity.instance != null) SlitteActivity.instance!!.isScreenSmall else false
					if (hideHeader) {
						topMargin = 0
					}
					(urlTappFragmentLayout!!.layoutParams as RelativeLayout.LayoutParams).topMargin = topMargin
				}
			} catch (e: Exception) {
				e.printStackTrace()
			}
			if (TabManager.getINSTANCE().isWithTitleImage) {
				params.topMargin = resources.getDimension(R.dimen.placeholder_top_margin).toInt()
			} else {
				params.topMargin = 0
			}
			pbURLTabLoading = urlTappFragmentLayout!!.findViewById(R.id.pbURLTabLoading)
			val fabWebView = urlTappFragmentLayout!!.findViewById<CounterFab>(R.id.fabWebView)
			val loadedTab: Tab?
			val webView = webView
			// A tab already attached to a web view wins over the argument tab.
			loadedTab = if (webView?.tag is Tab) {
				webView.tag as Tab
			} else {
				tab
			}
			// Halves the title color's alpha for the progress overlay, e.g. alpha 255 becomes 128
			// (127.5 rounded).
			val drawableOverLoadingColor = getColorWithAlpha(ColorManager.getINSTANCE().title, .5f)
			pbURLTabLoading?.setBackgroundColor(
				if (loadedTab != null && loadedTab.isChaynsIdTapp) {
					Color.WHITE
				}
				else {
					ColorManager.getINSTANCE().progressBarBackground
				}
			)
			pbURLTabLoading?.progressDrawable?.setColorFilter(drawableOverLoadingColor, PorterDuff.Mode.SRC_ATOP)
			pbTapp.tag = loadedTab
			// The old web view is destroyed before its replacement is created.
			webView?.destroy()
			// Dropping the reference before construction means the new web view gets no progress
			// bar, and recalculateView skips its margin changes.
			if (withoutProgressBar) {
				pbURLTabLoading = null
			}
			refreshableView = ChaynsSwipeToRefreshWebView(requireContext(),
				pbTapp,
				pbURLTabLoading,
				fabWebView,
				this,
				loadedTab)
			refreshableView?.let {
				it.overScrollMode = View.OVER_SCROLL_NEVER
				if (it.refreshView != null) {
					it.refreshView.overScrollMode = View.OVER_SCROLL_NEVER
					val view = it.refreshView
					if (withoutErrorPage) {
						view.disableChaynsWebViewClientErrorPage()
					}
					if (withoutLongLoadTimeout) {
						view.disableChaynsWebViewClientLongLoadTimeout()
					}
				}
			}
			pbTapp.visibility = View.VISIBLE
			itvTappImage = pbTapp.findViewById(R.id.itvTappBackground)
			// The placeholder image stays visible until checkReloadOnRenewToken hides it on a real
			// load.
			if (SlitteApp.isChaynsApp && loadedTab != null && loadedTab.isLoadOnFirstShow && itvTappImage != null) {
				itvTappImage!!.visibility = View.VISIBLE
			}
			val tmpParam = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
			// With the header hidden the page starts below the status bar, e.g. a 24 px status bar
			// gives a 24 px top margin.
			tmpParam.topMargin = if (hideHeader && activity is SlitteActivity) SlitteApp.statusBarHeight else 0
			refreshableView!!.layoutParams = tmpParam
			// The login screen keeps its own colors.
			if (activity !is TobitLoginActivity) {
				setBackgroundColor()
			}
			urlTappFragmentLayout!!.findViewById<RelativeLayout>(R.id.llUrlTappContainer).addView(refreshableView)
			// Applies a kiosk mode that was set before the web view existed.
			this.webView?.setKioskMode(iamKioskMode)
			if (loadedTab != null && loadedTab.isInjectHeader) {
				// Pushes the refresh spinner below the injected header, e.g. with a 56 px action
				// bar it travels from 56 to 106 px.
				refreshableView?.setProgressViewOffset(true, ActionBarManager.actionBarHeight, ActionBarManager.actionBarHeight + 50)
				refreshableView!!.refreshView.setOnScrollListener(this)
				pbURLTabLoading?.let { pb ->
					val progressParams = pb.layoutParams as RelativeLayout.LayoutParams
					pb.layoutParams = progressParams
				}
			}
			if (loadedTab?.url != null) {
				// The URL is lowercased first, so a marker like "##DisablePullToRefresh##" also
				// matches.
				val checkURL = loadedTab.url!!.lowercase(Locale.getDefault())
				if (checkURL.contains("##disablepulltorefresh##")) {
					refreshableView?.disablePullToRefresh(false)
				}
			}
			// Without saved state the page must load fresh, so the loaded flag is cleared on both
			// the tab and the web view's tag.
			if (webViewBundle == null && loadedTab != null && loadedTab.isUrlLoaded) {
				loadedTab.isUrlLoaded = false
				val it = this.webView!!.tag as Tab
				it.isUrlLoaded = false
			}
			// Loads when the tab is not yet loaded and either loads on first show or forceLoad was
			// called; otherwise any saved state is restored.
			if ((loadedTab == null || !loadedTab.isUrlLoaded)
				&& (loadedTab != null && loadedTab.isLoadOnFirstShow || forceReload)
			) {
				checkReloadOnRenewToken()
			} else if (webViewBundle != null) {
				refreshableView?.restoreState(webViewBundle!!)
			}
		}
		return urlTappFragmentLayout
	}

	/**
	 * Either restores saved state or loads the URL; the chayns app loads it plainly, and other
	 * builds add the bearer token and version code headers.
	 */
	private fun initLoadUrl(loadedTab: Tab) {
		try {
			if (webViewBundle != null) {
				if (refreshableView != null) {
					refreshableView!!.restoreState(webViewBundle!!)
				}
			} else if (SlitteApp.isChaynsApp) {
				if (webView != null) {
					webView!!.loadUrl(loadedTab.url!!)
				}
			} else {
				val headers: MutableMap<String, String> = HashMap()
				val token = LoginManager.getInstance().currentToken
				if (token != null) {
					headers["Authorization"] = "Bearer $token"
				}
				headers["X-mychanys"] = "" + StaticMethods.getVersionCode(SlitteApp.appContext!!)
				if (webView != null) {
					webView!!.loadUrl(loadedTab.url, headers)
				}
			}
			(webView!!.tag as Tab).isUrlLoaded = true
			isLoadedFirst = true
		} catch (ex: Exception) {
			ex.printStackTrace()
			Log.e(TAG, ex, "initLoadUrl exception")
		}
	}

	/**
	 * Only reloads in the chayns app, using the tab URL after replaceURLParams with the current
	 * token and version code as headers; any failure, such as a null tab, is only logged.
	 */
	fun reloadToken() {
		try {
			if (SlitteApp.isChaynsApp) {
				val headers: MutableMap<String, String> = HashMap()
				val token = LoginManager.getInstance().currentToken
				if (token != null) {
					headers["Authorization"] = "Bearer $token"
				}
				headers["X-mychanys"] = "" + StaticMethods.getVersionCode(SlitteApp.appContext!!)
				if (webView != null) {
					webView!!.loadUrl(SlitteURLHelper.replaceURLParams(
						tab!!.url)!!, headers)
				}
			}
		} catch (ex: Exception) {
			ex.printStackTrace()
			Log.e(TAG, "ReloadToken. Exception")
		}
	}

	fun reloadColormode() {
		// The dark test reads as (not the info center tapp and location dark) or system dark, e.g.
		// the info center tapp with a dark location on a light system stays light.
		val isDarkMode = if (SlitteApp.isChaynsApp
			&& SlitteActivity.instance != null
			&& activity is SlitteActivity
		) {
			if ((tab == null || tab!!.tappID != infoCenterTappId)
				&& SlitteActivity.instance != null && SlitteActivity.instance!!.locationColorMode == ColorManager.MODE.DARK
				|| SlitteApp.isDarkModeOn(SlitteActivity.instance)
			) 1 else 0
		} else 0
		// Nothing is sent while the mode is unchanged.
		if (isDarkMode == currentColorMode) {
			return
		}
		// A page that registered the design setting callback is told the new mode in place; any
		// other page is reloaded on the main thread so it picks up the mode from its URL
		// parameters.
		if (webView != null
			&& webView!!.chaynsWebView != null
			&& webView!!.chaynsWebView.hasCallback(ChaynsWebViewCallback.DESIGN_SETTING_CHANGE)
		) {
			try {
				val ds = DesignSettingsChanged.DesignSettingsResponse(isDarkMode)
				webView!!.chaynsWebView.getCallback(ChaynsWebViewCallback.DESIGN_SETTING_CHANGE).callback(ds)
			} catch (e: Exception) {
				e.printStackTrace()
				Log.e(TAG, e, "Update color exception")
			}
		} else {
			Handler(Looper.getMainLooper()).post {
				if (webView != null) {
					webView!!.loadUrl(SlitteURLHelper.replaceURLParams(tab!!.url)!!)
				}
			}
		}
		currentColorMode = isDarkMode
	}

	/**
	 * Applies light, dark or transparent colors to the page, the fragment and the main activity's
	 * header, and records the result in currentColorMode.
	 */
	fun setBackgroundColor() {
		if (activity == null) {
			return
		}
		var isDarkStatusBar = true
		if (SlitteApp.isChaynsApp
			&& SlitteActivity.instance != null
			&& (activity is SlitteActivity
					|| activity is IntercomThreadActivity
					|| activity is WebActivity)
		) {
			// Light colors are used only when neither the location nor the system is in dark mode.
			if (SlitteActivity.instance == null || SlitteActivity.instance!!.locationColorMode != ColorManager.MODE.DARK) {
				if (!SlitteApp.isDarkModeOn(SlitteActivity.instance)) {
					refreshableView?.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.fragment_background_light_mode))
					urlTappFragmentLayout!!.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.fragment_background_light_mode))
					if (SlitteActivity.instance != null) {
						val color: Int
						var borderColor = 0
						// At the top the header blends into the page; once scrolled it takes the
						// bottom bar colors with a border.
						if (lastScrollY == 0) {
							color = ContextCompat.getColor(requireContext(), R.color.fragment_background_light_mode)
						} else {
							color = ContextCompat.getColor(requireContext(), R.color.custom_bootom_nav_bar_background_light_mode)
							borderColor = ContextCompat.getColor(requireContext(), R.color.custom_bootom_nav_bar_border_light_mode)
						}
						SlitteActivity.instance!!.setHeaderBackground(color, borderColor)
						SlitteActivity.instance!!.setHeaderTextColor(Color.BLACK)
						SlitteActivity.instance!!.setChaynsIconColor(ContextCompat.getColor(requireContext(), R.color.chayns_app_main_color))
						// Offline, the header is switched to its offline state after the colors
						// are set.
						if (!NetworkUtils.isNetworkAvailable()) {
							SlitteActivity.instance!!.showHideOfflineHeader()
						}
					}
					isDarkStatusBar = false
					currentColorMode = 0
				}
			}
			// Also reached for any other activity or setup that passed the outer check, so dark is
			// the default.
			if (isDarkStatusBar) {
				refreshableView?.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.fragment_background_dark_mode))
				urlTappFragmentLayout!!.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.fragment_background_dark_mode))
				val color: Int
				var bottomColor = 0
				if (lastScrollY == 0) {
					color = ContextCompat.getColor(requireContext(), R.color.fragment_background_dark_mode)
				} else {
					color = ContextCompat.getColor(requireContext(), R.color.custom_bootom_nav_bar_background_dark_mode)
					bottomColor = ContextCompat.getColor(requireContext(), R.color.custom_bootom_nav_bar_border_dark_mode)
				}
				SlitteActivity.instance?.setHeaderBackground(color,
					bottomColor)
				SlitteActivity.instance?.setHeaderTextColor(Color.WHITE)
				SlitteActivity.instance?.setChaynsIconColor(Color.WHITE)
				if (!NetworkUtils.isNetworkAvailable()) {
					SlitteActivity.instance?.showHideOfflineHeader()
				}
				currentColorMode = 1
			}
			SlitteApp.setStatusBarTextColor(activity, isDarkStatusBar)
		} else {
			// Outside the supported activities, or outside the chayns app, the page and fragment
			// are transparent and the header is cleared only when online.
			refreshableView?.setBackgroundColor(0)
			urlTappFragmentLayout!!.setBackgroundColor(0)
			if (SlitteActivity.instance != null) {
				if (NetworkUtils.isNetworkAvailable()) {
					SlitteActivity.instance?.setHeaderBackground(0, 0)
					SlitteActivity.instance?.setHeaderTextColor(Color.WHITE)
					SlitteActivity.instance?.setChaynsIconColor(Color.WHITE)
				} else {
					SlitteActivity.instance?.showHideOfflineHeader()
				}
			}
			currentColorMode = 1
			SlitteApp.setStatusBarTextColor(activity, true)
		}
	}

	/**
	 * Reinjects the header and, when the tab injects one, moves the spinner and progress bar below
	 * the action bar height.
	 */
	fun recalculateView() {
		webView?.injectHeader()
		if (tab != null && tab!!.isInjectHeader && pbURLTabLoading != null) {
			refreshableView?.setProgressViewOffset(true,
				ActionBarManager.actionBarHeight,
				ActionBarManager.actionBarHeight + 50)
			val params = pbURLTabLoading!!.layoutParams as RelativeLayout.LayoutParams
			params.setMargins(0, ActionBarManager.actionBarHeight, 0, 0)
			pbURLTabLoading!!.layoutParams = params
		}
	}

	/**
	 * Sets the bottom margin to 10 px, then after 100 ms writes the old margin back so the view
	 * lays out again; a missing view makes the cast throw, and the catch ignores it.
	 */
	fun forceReRenderWebview() {
		try {
			val params = refreshableView?.layoutParams as RelativeLayout.LayoutParams
			val marginBottom = params.bottomMargin
			params.bottomMargin = 10
			refreshableView?.layoutParams = params
			Handler(Looper.getMainLooper()).postDelayed({ (refreshableView?.layoutParams as RelativeLayout.LayoutParams).bottomMargin = marginBottom }, 100)
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	override fun onDestroy() {
		super.onDestroy()
		// Remove the WebView from its parent and destroy it
		try {
			// The page is detached from its wrapper before being destroyed; failures, such as a
			// view that was never built, are ignored.
			val view = refreshableView!!.refreshView
			refreshableView!!.removeView(view)
			view.removeAllViews()
			view.destroy()
		} catch (e: Exception) {
			e.printStackTrace()
		}
		// Unregister from Otto
		try {
			EventBus.getInstance().unregister(this)
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		Log.v(TAG, "onActivityCreated")
		super.onActivityCreated(savedInstanceState)
		if (savedInstanceState != null) {
			Log.v(TAG, "savedInstanceState war nicht null")
		}
		when {
			tab == null -> {
				Log.w(TAG, "onActivityCreated - Args waren null!")
				return
			}
			TextUtils.isEmpty(tab!!.url) -> {
				Log.w(TAG,
					"onActivityCreated - Kein URLTab",
					LogData().add("tappID", tab!!.tappID))
				return
			}
			tab != null && tab!!.isChaynsIdTapp && view != null -> requireView().setBackgroundColor(Color.TRANSPARENT)
		}
	}

	/**
	 * Shown header: the fragment gets the header margin and the page none. Hidden header: the
	 * fragment gets none and the page the status bar height.
	 */
	fun resizeFragmentHeader(showHeader: Boolean) {
		if (urlTappFragmentLayout == null) {
			return
		}
		var topMarginFragment: Int
		var topMarginWebView = SlitteApp.statusBarHeight
		if (showHeader) {
			topMarginFragment = resources.getDimension(R.dimen.newurlfragment_top_margin).toInt()
			topMarginWebView = 0
		} else {
			topMarginFragment = 0
		}
		(urlTappFragmentLayout!!.layoutParams as RelativeLayout.LayoutParams).topMargin = topMarginFragment
		val webViewParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
		webViewParams.topMargin = topMarginWebView
		refreshableView?.layoutParams = webViewParams
	}

	fun resizeHeaderFragment(isScreenSmall: Boolean) {
		// Acts only in the main activity and only when the small-screen state changes, so repeated
		// calls with the same value do nothing.
		if (urlTappFragmentLayout != null
			&& activity is SlitteActivity
			&& hideHeader != isScreenSmall
		) {
			var topMarginFragment: Int
			var topMarginWebView = 0
			hideHeader = isScreenSmall
			topMarginFragment = resources.getDimension(R.dimen.newurlfragment_top_margin).toInt()
			if (hideHeader) {
				topMarginWebView = SlitteApp.statusBarHeight
				// The status bar is dark if the system or the location uses dark mode.
				val isDarkStatusBarColor = if (SlitteApp.isDarkModeOn(activity)) {
					true
				} else {
					SlitteActivity.instance != null && SlitteActivity.instance!!.locationColorMode == ColorManager.MODE.DARK
				}
				SlitteApp.setStatusBarColor(activity, isDarkStatusBarColor)
				SlitteApp.setStatusBarTextColor(activity, isDarkStatusBarColor)
				topMarginFragment = 0
			}
			(urlTappFragmentLayout!!.layoutParams as RelativeLayout.LayoutParams).topMargin = topMarginFragment
			val webViewParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
			webViewParams.topMargin = topMarginWebView
			refreshableView?.layoutParams = webViewParams
		}
	}

	override fun onResume() {
		super.onResume()
		tappVisible = true
		// A tapp opened by preloading is marked as current and selected in the bottom menu once it
		// is visible.
		if (tab != null && isVisible && activity is SlitteActivity) {
			//if tapp was part of the preload, select it in the menu
			if (SlitteActivity.instance != null
				&& !SlitteActivity.instance!!.isSmartClientVisible
				&& SlitteActivity.instance!!.preLoadPagesStatus.containsKey(tab!!.tappID)
				&& SlitteActivity.instance!!.preLoadPagesStatus[tab!!.tappID]!!
			) {
				SlitteApp.currentTappId = tab!!.tappID
				TabManager.getINSTANCE().currentTappId = tab!!.tappID
				SlitteActivity.instance!!.customBottomNavigationView?.selectTapp(tab!!.tappID)
			}
		}
		// Normally the page's timers and rendering resume when visible; a hidden or kiosk fragment
		// registers the web view on the event bus instead.
		try {
			if (!iamKioskMode) {
				if (isVisible) {
					webView?.resumeTimers()
					webView?.onResume()
				} else {
					try {
						EventBus.getInstance().register(webView)
					} catch (e: Exception) {
						e.printStackTrace()
					}
				}
			} else {
				try {
					EventBus.getInstance().register(webView)
				} catch (e: Exception) {
					e.printStackTrace()
				}
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	/**
	 * Returns the color with its alpha multiplied by ratio
	 */
	private fun getColorWithAlpha(color: Int, ratio: Float): Int {
		// Only the alpha channel is scaled, e.g. alpha 128 with ratio 0.5 gives 64 and red, green
		// and blue are unchanged.
		val alpha = (Color.alpha(color) * ratio).roundToInt()
		val r = Color.red(color)
		val g = Color.green(color)
		val b = Color.blue(color)
		return Color.argb(alpha, r, g, b)
	}

	override fun onPause() {
		super.onPause()
		tappVisible = false
		try {
			if (webView != null) {
				if (!iamKioskMode) {
					// The timer check runs one second after the pause and reads the foreground
					// flag at that moment.
					Handler(Looper.getMainLooper()).postDelayed({
						// Pause the timers only if the app is in the background
						if (!SlitteApp.isAppForeground) {
							webView!!.pauseTimers()
						}
					}, 1000)
					webView!!.onPause()
				} else {
					try {
						EventBus.getInstance().unregister(webView)
					} catch (e: Exception) {
						e.printStackTrace()
					}
				}
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
		// Saves the page state and its tab into a new bundle when the web view carries a tab.
		val tmpTab = if (webView?.tag is Tab) webView!!.tag as Tab else null
		if (tmpTab == null) {
			return
		}
		val bundle = Bundle()
		bundle.putParcelable("TAB_ARGS_PARCEL", tmpTab)
		webView?.saveState(bundle)
	}

	/**
	 * Has effect only when called before onCreateView.
	 */
	fun forceLoad() {
		forceReload = true
	}

	/**
	 * Called when the web page scrolls.
	 */
	override fun onScroll(l: Int, t: Int) {
		// Called with the new horizontal and vertical offsets; only the vertical one is used.
		if (tappVisible) {
			//change header color
			if (SlitteActivity.instance != null) {
				if (tab != null) {
					// Leaving the top switches the header to its scrolled colors, and reaching top
					// again switches it back.
					if (lastScrollY == 0) {
						SlitteActivity.instance!!.changeHeaderColor(true)
					} else if (t == 0) {
						SlitteActivity.instance!!.changeHeaderColor(false)
					}
				}
			}

			//propagate the scrolling event to the SlitteActivity
			val activity = activity as? SlitteActivity
			if (activity != null && !TabManager.getINSTANCE().menuOpened) {
				// Passes the negated delta, e.g. from 100 to 140 it sends -40, so scrolling down
				// gives negative values; skipped while the menu is open.
				activity.onTappScroll(-(t - lastScrollY), t)
			}
			// Stored before checkHeaderLogo, which reads it.
			lastScrollY = t
			checkHeaderLogo(true)
		}
	}

	fun checkHeaderLogo(withAnimation: Boolean) {
		// The threshold comes from the app context, else the fragment's context, else 0 when
		// neither exists.
		val dimension = if (SlitteApp.appContext == null) {
			if (activity == null) {
				0
			} else {
				requireContext().resources.getDimension(R.dimen.show_header_logo_threshold)
					.toInt()
			}
		} else {
			SlitteApp.appContext!!.resources.getDimension(R.dimen.show_header_logo_threshold).toInt()
		}
		// An offset exactly at the threshold leaves the header information as it is.
		if (lastScrollY > dimension && SlitteActivity.instance != null) {
			SlitteActivity.instance!!.showHeaderInformation(true, withAnimation)
		} else if (lastScrollY < dimension && SlitteActivity.instance != null) {
			SlitteActivity.instance!!.showHeaderInformation(false, withAnimation)
		}
	}

	/**
	 * Runs when the tab becomes visible: it rechecks the token, reapplies colors, restores the
	 * scroll position and delivers waiting push notifications.
	 */
	fun onVisible() {
		if (activity is IntercomThreadActivity) {
			checkReloadOnRenewToken()
		}
		if (activity is SlitteActivity) {
			checkHeaderLogo(false)
			webView?.let {
				checkReloadOnRenewToken()
				setBackgroundColor()
				val scrollY = it.scrollY
				// A scrolled page reports its offset and returns from the block, so waiting
				// notifications are delivered only to a page at the top.
				if (scrollY > 0) {
					it.scrollTo(0, scrollY)
					(activity as SlitteActivity?)!!.onTappScroll(-scrollY, scrollY)
					return@let
				} else {
					it.scrollTo(0, 0)
					(activity as SlitteActivity?)!!.onTappScroll(0, 0)
				}
				// Notifications are delivered only to a real tapp ID whose page has finished
				// loading.
				if (tab != null
					&& tab!!.tappID > 0
					&& refreshableView?.refreshView != null
					&& !refreshableView!!.refreshView.isWebViewLoading
				) {
					// Fetches and removes the grouped notifications for this tapp, then dispatches
					// each non-null one to the page as a chaynsPush event on window.
					val notifications = C2DMMessageManager.getInstance()
						.getAndRemoveGroupedNotifications(tab!!.tappID.toString())
					if (notifications != null && notifications.size > 0) {
						for (jsonPushEventModel in notifications) {
							if (jsonPushEventModel != null) {
								it.evaluateJavascript("var chaynsEventPush = new CustomEvent('chaynsPush',{bubbles: true});" +
										"if (typeof chaynsEventPush != 'undefined'){chaynsEventPush.chaynsData = " + Gson().toJson(
									jsonPushEventModel) +
										";window.dispatchEvent(chaynsEventPush);}",
									null)
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Gates every load on the login token: loaded pages only get a token check, unloaded ones load
	 * while the token is valid, and an expired token keeps the placeholder image shown.
	 */
	fun checkReloadOnRenewToken() {
		if (tab == null || webView == null) {
			return
		}
		if (tab!!.isUrlLoaded || isLoadedFirst) {
			webView!!.chaynsWebView.checkAccessTokenChange()
			wasTokenExpired = false
		} else if (!LoginManager.getInstance().isWebTokenExpired) {
			if (itvTappImage != null) {
				itvTappImage!!.visibility = View.GONE
			}
			// A true result means the page call handled the token change, so no initial load is
			// started.
			val manualCall = webView!!.chaynsWebView.checkAccessTokenChange()
			if (!manualCall) {
				initLoadUrl(tab!!)
			}
			if (wasTokenExpired) {
				Log.i(TAG,
					"Reload Tapp after token expired.",
					LogstashData().setPersonId(LoginManager.getInstance().currentPersonId ?: "null")
						.add("tappId", tab!!.tappID).add("call66Executed", manualCall))
				wasTokenExpired = false
			}
		} else {
			if (!wasTokenExpired) {
				Log.w(TAG,
					"Token expired. Prevent loading Tapp.",
					LogstashData().setPersonId(LoginManager.getInstance().currentPersonId ?: "null")
						.add("tappId", tab!!.tappID))
			}
			wasTokenExpired = true
			if (itvTappImage != null) {
				itvTappImage!!.visibility = View.VISIBLE
			}
		}
	}

	/**
	 * False when no view has been built yet.
	 */
	val refreshableViewEnabled: Boolean
		get() = refreshableView?.isEnabled ?: false

	/**
	 * Kept in a field so a web view built later gets it in onCreateView.
	 */
	fun setIamKioskMode(iamKioskMode: Boolean) {
		this.iamKioskMode = iamKioskMode
		webView?.setKioskMode(iamKioskMode)
	}

	/**
	 * Checks the logo without animation after a programmatic scroll.
	 */
	override fun scrollView(y: Int) {
		webView?.scrollTo(0, y)
		checkHeaderLogo(false)
	}

	override fun getFABMargin(): Int {
		return 0
	}

	companion object {
        private val TAG = NewURLFragment::class.java.name
		/**
		 * Excluded from the location dark mode check in reloadColormode.
		 */
		const val infoCenterTappId = 393112
	}
}
