/*
 * Hosts the main screen. It builds the bottom bar from TabManager's tabs and turns every tapp
 * selection (bar taps, pushes, links, back presses, page calls) into an OnSelectTapEvent for
 * onSelectTabEvent, while the shared BaseNavigationManager shows the page. The manager's
 * onPageChanged callback then updates lastSelectedTappId, the header and the bar. The companion
 * keeps the live instance so other code can reach the screen statically; onCreate takes that slot,
 * and onDestroy frees it only if it still holds this activity. Pages reach native features through
 * the public methods here (QR scanner panel, site overlay, BLE, orientation, file chooser), and
 * activity results go back to the page in front, which frontPage finds. EventBus events reach the
 * @Subscribe methods while the activity is registered, from onCreate to onDestroy.
 */
package com.Renrivo.android.slitte

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.nfc.NfcAdapter
import android.net.Uri
import android.os.Bundle
import android.speech.RecognizerIntent
import android.os.Handler
import android.os.Looper
import android.text.TextPaint
import android.view.Menu
import android.view.View
import androidx.appcompat.view.menu.MenuBuilder
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.Renrivo.android.barcode.activities.CameraActivity
import com.Renrivo.android.chayns.api.models.Tapp
import com.Renrivo.android.chayns.calls.action.general.BleWifiConnectCall
import com.Renrivo.android.chayns.calls.action.general.OrientationListenerCall
import com.Renrivo.android.chayns.calls.action.general.PageChangeListenerCall
import com.Renrivo.android.chayns.calls.action.general.QRScanCall
import com.Renrivo.android.chayns.calls.action.general.SetBottomTappsCall
import com.Renrivo.android.chayns.calls.action.general.SetLanConfigOnBlePeripheralCall
import com.Renrivo.android.chayns.calls.action.general.UploadImageCall
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.icons.iconify.FAIcon
import com.Renrivo.android.icons.iconify.Iconify
import com.Renrivo.android.slitte.components.AccountsMenu
import com.Renrivo.android.slitte.components.CustomBottomNavigationView
import com.Renrivo.android.slitte.data.model.Album
import com.Renrivo.android.slitte.data.model.Tab
import com.Renrivo.android.slitte.events.OnDavidServerChangedEvent
import com.Renrivo.android.slitte.events.OnGoogleApiClientConnectionFailed
import com.Renrivo.android.slitte.events.OnNFCEvent
import com.Renrivo.android.slitte.events.OnProCardEvent
import com.Renrivo.android.slitte.events.OnSelectAlbumEvent
import com.Renrivo.android.slitte.events.OnSelectTapEvent
import com.Renrivo.android.slitte.events.OnShowMyChaynsPushNotification
import com.Renrivo.android.slitte.events.OnSubTappChanged
import com.Renrivo.android.slitte.fragments.ChaynsLocationFragment
import com.Renrivo.android.slitte.fragments.NewURLFragment
import com.Renrivo.android.slitte.manager.ActionBarWebButtonManager
import com.Renrivo.android.slitte.manager.BleManager
import com.Renrivo.android.slitte.manager.BluetoothManager
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.NFCManager
import com.Renrivo.android.slitte.manager.ShareExtensionManager
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent
import com.Renrivo.android.slitte.network.events.OnUserImageChanged
import com.Renrivo.android.slitte.navigation.BaseNavigationManager
import com.Renrivo.android.slitte.navigation.NormalNavigationManager
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter
import com.Renrivo.android.slitte.qrscanner.QRScannerSlidingDialog
import com.Renrivo.android.slitte.qrscanner.SlidePanel.SlidingUpPanelLayout
import com.Renrivo.android.slitte.service.NFCRecognitionCheckService
import com.Renrivo.android.slitte.task.SelectTappTaskV2
import com.Renrivo.android.slitte.utils.events.EventBus
import com.Renrivo.android.slitte.web.ChaynsCodesWebView
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback
import com.Renrivo.android.slitte.web.IChaynsWebView
import com.Renrivo.android.slitte.web.call.ChaynsAudioFactory
import com.Renrivo.android.slitte.web.call.ChaynsUIActionFactory
import com.Renrivo.android.slitte.widgets.appwidget.GreenPassWidgetBaseProvider
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.GoogleApiAvailability
import com.renrivo.javaLogger.Log
import com.squareup.otto.Subscribe
import kotlin.jvm.internal.Ref

/**
 * The app's main screen: the tapps of the site in fragments shown by [NormalNavigationManager], the bottom bar,
 * the header, the site overlay ([ChaynsLocationFragment]) and the sliding QR scanner.
 */
class SlitteActivity : BaseFragmentActivity(), NLevelAdapter.IActivityInfo, BaseNavigationManager.OnPageChanged,
    BaseFragmentActivity.IActivityResult {

    /** Screens a page may open through startInternalActivity; the ordinal is the page's number. */
    enum class ACTIVITIES { SETTINGS, PUSH_SETTINGS, APP_MODE_SETTINGS, OPEN_SOURCE_INFO }

    /** Web view client of the site overlay that reports each new page to the overlay's history. */
    open class MyWebViewClient : WebViewClient() {
        /**
         * Set by the overlay's owner; until then visited pages are not reported.
         */
        private var updateHistoryCallback: ((String) -> Unit)? = null
        fun setUpdateHistoryCallback(callback: (String) -> Unit) {
            updateHistoryCallback = callback
        }

        /**
         * Called for each navigation the web view records; reloads arrive too, with isReload true,
         * and are reported like new URLs.
         */
        override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
            super.doUpdateVisitedHistory(view, url, isReload)
            if (url != null) updateHistoryCallback?.invoke(url)
        }
    }

    /** Chrome client of the site overlay; knows whether a page shows a view in full screen. */
    open class ChaynsLocationWebChromeClient : WebChromeClient() {
        /**
         * Only this client writes it: true from onShowCustomView until onHideCustomView.
         */
        var isFullscreen = false
            private set

        override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
            isFullscreen = true
            super.onShowCustomView(view, callback)
        }

        override fun onHideCustomView() {
            isFullscreen = false
            super.onHideCustomView()
        }
    }

    /** The sliding panel that holds the QR scanner. */
    class SlidingQRScannerLayout(val panel: SlidingUpPanelLayout) {
        /**
         * Looked up once when the holder is built; if the panel has no such child it stays null,
         * and every use below goes through ?. so only the camera calls are skipped.
         */
        var qrScannerDialog: QRScannerSlidingDialog? = panel.findViewById(R.id.qrScannerSlidingDialog)
        /**
         * Reads and writes go straight to the panel, so the holder keeps no state of its own.
         */
        var panelState: SlidingUpPanelLayout.PanelState
            get() = panel.panelState
            set(value) {
                panel.panelState = value
            }

        fun setTouchEnabled(enabled: Boolean) = panel.setTouchEnabled(enabled)
    }

    /** Holds the bottom bar's menu. */
    inner class BottomNavigationMenu {
        /**
         * Lazy, so the MenuBuilder is made on first use, after the activity exists; it is attached
         * to no view and only mirrors the bar's tabs.
         */
        val menu: Menu by lazy { MenuBuilder(this@SlitteActivity) }

        /**
         * Clearing first keeps the menu equal to the last list. The order is the list index: tabs
         * with ids 7 and 9 give item 7 at order 0 and item 9 at order 1.
         */
        fun setTabs(tabs: List<Tab>) {
            menu.clear()
            tabs.forEachIndexed { i, tab -> menu.add(Menu.NONE, tab.tappID, i, tab.name) }
        }
    }

    /** Lets the screen blink in a colour after a pattern of on/off durations. */
    inner class ScreenBlinkManager(private val overlay: View) {
        /**
         * A main-looper handler, so the posted visibility changes run on the UI thread whatever
         * thread calls startScreenBlinker.
         */
        private val handler = Handler(Looper.getMainLooper())

        fun startScreenBlinker(enabled: Boolean, pattern: ArrayList<Int>, count: Int, color: String, callback: Callback<Any>?) {
            // Removes every runnable an earlier blink posted on this handler, so a new call
            // replaces a running blink instead of mixing with it.
            handler.removeCallbacksAndMessages(null)
            overlay.visibility = View.GONE
            // A disabled blink or an empty pattern stops here, after the old blink was cleared,
            // and the callback hears false.
            if (!enabled || pattern.isEmpty()) {
                callback?.callback(false)
                return
            }
            // Color.parseColor throws IllegalArgumentException for colour text it cannot read; by
            // then the old blink is already cancelled.
            overlay.setBackgroundColor(Color.parseColor(color))
            var delay = 0L
            // Each round replays the pattern, and a count below 1 still gives one round. Even
            // indices show the overlay and odd ones hide it, each lasting its duration in ms.
            // Example: pattern [100, 200] with count 2 posts show at 0, hide at 100, show at 300
            // and hide at 400, and the end runnable runs at 600.
            for (round in 0 until count.coerceAtLeast(1)) {
                pattern.forEachIndexed { i, duration ->
                    val visible = i % 2 == 0
                    handler.postDelayed({ overlay.visibility = if (visible) View.VISIBLE else View.GONE }, delay)
                    delay += duration
                }
            }
            // Runs after the last entry's duration, so the overlay ends hidden even when an
            // odd-length pattern last showed it; only then does the callback hear true.
            handler.postDelayed({
                overlay.visibility = View.GONE
                callback?.callback(true)
            }, delay)
        }
    }

    companion object {
        private val TAG = SlitteActivity::class.java.name
        /**
         * Reserved ids that onSelectTabEvent turns into the settings screen and the QR scanner
         * instead of a page.
         */
        const val SETTINGS_TAPP_ID = -600
        const val QR_SCANNER_TAPP_ID = -601

        /**
         * Set in onCreate and cleared in onDestroy only by the activity that holds it, so it is
         * the latest live screen or null; static callers must handle null.
         */
        @JvmField
        var instance: SlitteActivity? = null

        @JvmStatic
        fun getInstance(): SlitteActivity? = instance

        /**
         * The first bottom tab's tapp id, set by loadTabs; an empty tab list leaves the former
         * value.
         */
        @JvmField
        var firstTappId = 0

        @JvmStatic
        fun getFirstTappId(): Int = firstTappId

        /**
         * Created in onCreate; before that, runOnUI posts through a fresh main-looper handler.
         */
        @JvmField
        var UIHandler: Handler? = null

        /**
         * Static, so it lives on into the next instance's onCreate.
         */
        private var finishOnNextDuplicateCreate = false

        /**
         * False while no instance exists, since null never equals an Int.
         */
        @JvmStatic
        fun isFirstTabSelected(): Boolean = instance?.lastSelectedTappId == firstTappId

        @JvmStatic
        fun runOnUI(runnable: Runnable) {
            (UIHandler ?: Handler(Looper.getMainLooper())).post(runnable)
        }

        /** The next start of this activity replaces the running one (after a reset of the app). */
        @JvmStatic
        fun finishOnNextDuplicateCreate() {
            // Read in onCreate, and reset there only when a different running instance is
            // finished.
            finishOnNextDuplicateCreate = true
        }

        /** Lays the header out for the screen size measured in [SlitteActivityLambda107]. */
        @JvmStatic
        fun runLambda107(view: View, activity: SlitteActivity, flag: Ref.BooleanRef, intRef1: Ref.IntRef, intRef2: Ref.IntRef,
                         intRef3: Ref.IntRef, intRef4: Ref.IntRef, intRef5: Ref.IntRef, intRef6: Ref.IntRef,
                         intRef7: Ref.IntRef, intRef8: Ref.IntRef, intRef9: Ref.IntRef) {
            // The measurement may arrive after the screen was destroyed; then nothing is written.
            if (activity.isDestroyed) return
            intRef1.element = view.width
            intRef2.element = view.height
            // Small means shorter than 560 dp. At density 3.0 the limit is 1680 px, so a 1600 px
            // tall view counts as small.
            flag.element = view.height < view.resources.displayMetrics.density * 560
            activity.isScreenSmall = flag.element
            // handleScreenSizeChanged stores the flag again and hides the header information card
            // on small screens.
            activity.handleScreenSizeChanged(flag.element, view.height)
        }
    }

    // navigation and tapps
    val navigationManager: BaseNavigationManager get() = BaseNavigationManager.INSTANCE
    /**
     * The tapp id from the last onPageChanged. 0 means no selection yet, and loadTabs and
     * checkReloadAdminModeTapp treat it that way.
     */
    var lastSelectedTappId = 0
    /**
     * True from onPause until the next onResume.
     */
    var activityPaused = false
    /**
     * A selection held through setOutStandingTappSelectEvent and replayed once in the next
     * onResume.
     */
    private var outStandingTappSelectEvent: OnSelectTapEvent? = null
    /**
     * The push action of the last intent that carried one; intents without it keep the former
     * value.
     */
    var pushUrl: String? = null
    var openScannerWithShortcut = false
    var currentTabName: String? = null
    private var userMode = Globals.eUserModes.User
    val preLoadPagesStatus: MutableMap<Int, Boolean> = HashMap()
    /**
     * Back stack of selected tapps: addToHistory skips history replays and repeats of the last
     * tapp, and onBackPressed pops it.
     */
    private val tappHistory = ArrayList<OnSelectTapEvent>()
    /**
     * Null unless a page enabled the page-change listener; onPageChanged reports each change to
     * it.
     */
    private var pageChangeCallback: Callback<PageChangeListenerCall.PageChangeListenerResponse>? = null

    // bottom bar
    var customBottomNavigationView: CustomBottomNavigationView? = null
    /** The menu of the bottom bar: one item per bottom tab (item id = tapp id). */
    val bottomNavigationView = BottomNavigationMenu()
    /**
     * The container that receives a new bar view each time the tabs are rebuilt.
     */
    private lateinit var flBottomNavigation: FrameLayout

    // site overlay
    @JvmField
    var isChaynsSiteViewCreated = false
    /**
     * True while the overlay is shown; back presses and tapp selections close it before anything
     * else.
     */
    @JvmField
    var isChaynsSiteViewVisible = false
    /**
     * Set from the overlay bundle's colour mode; DARK makes the header black in
     * setToolbarBackgroundColor.
     */
    @JvmField
    var locationColorMode: ColorManager.MODE = ColorManager.MODE.LIGHT
    /**
     * Colour text of the overlay's site; it reaches the header only if Color.parseColor accepts
     * it.
     */
    var chaynsSiteViewColor: String? = null
    var showLocationOutAnimation = false
    var chaynsCodesWebView: ChaynsCodesWebView? = null

    // header
    var rlHeaderContainerBorder: View? = null
    /**
     * Kept so that changeHeaderColor can cancel a running fade before it starts the next.
     */
    var headerBorderAnimation: ValueAnimator? = null
    var cvHeaderTextBackground: CardView? = null
    private lateinit var rlHeaderContainer: RelativeLayout
    private lateinit var tvHeaderTitle: TextView
    /**
     * While true, the error header stays hidden whatever the two-argument showHideErrorHeader is
     * asked.
     */
    var preventShowError = false
    var isScreenSmall = false
    var mainLayoutAnimationDone = false
    /**
     * The last vertical scroll offset reported by onTappScroll.
     */
    private var scrollY = 0
    /**
     * True between the start and end callbacks of the overlay's in and out animations.
     */
    private var animating = false
    private lateinit var tvErrorHeader: TextView

    // smart client
    var isSmartClientVisible = false
    /**
     * 0 until selectSmartClient shows a tab; openEmail then uses the tapp id from the resources.
     */
    var smartClientTappId = 0
    var isSmartClientInBottomTab = false
    var wasSmartClientTokenExpired = false
    var davidMenuCustomView: CustomBottomNavigationView? = null

    // QR scanner
    var slidingQRScannerLayout: SlidingQRScannerLayout? = null
    /**
     * The code last passed to setCurrentQrCode.
     */
    private var currentQrCode: String? = null
    /**
     * Kept across scanner openings: a call to openSlidingQRScanner without options leaves the last
     * ones in place.
     */
    private var qrScannerOptions: Any? = null
    private var qrScannerCodeType: QRScanCall.CodeType? = null
    private var qrScannerTypes: IntArray? = null

    var accountsMenu: AccountsMenu? = null
    var screenBlinkManager: ScreenBlinkManager? = null
    private var shareExtensionManager: ShareExtensionManager? = null
    private var bleManager: BleManager? = null
    /**
     * The last non-null callback given to bleServer; later calls without one reuse it.
     */
    private var bleServerCallback: Callback<Any>? = null
    private var lastIntercomBundle: Bundle? = null
    /**
     * The pending file chooser callback of a page; a new chooser answers the old one with null
     * before replacing it.
     */
    private var fileChooserCallback: ValueCallback<Array<Uri>>? = null
    /**
     * The sensor listener registered by orientationListener, kept so that the next call can
     * unregister it.
     */
    private var orientationListener: SensorEventListener? = null
    /**
     * The last value set by pullToRefresh, returned by isPTREnabled.
     */
    private var ptrEnabled = true
    /**
     * Registered on EventBus next to this activity; onActivityResult hands it Google sign-in
     * results.
     */
    private val authProviderResults = TobitLoginActivity.AuthProviderResults()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After an app reset, a second instance may start while the old one still runs; with the
        // flag set, the new one finishes the old one. Without the flag, the old instance keeps
        // running but loses the static slot.
        if (finishOnNextDuplicateCreate && instance != null && instance != this) {
            finishOnNextDuplicateCreate = false
            instance?.finish()
        }
        // Set before any view work, so static callers already find this screen.
        instance = this
        UIHandler = Handler(Looper.getMainLooper())
        setContentView(R.layout.activity_slitte)
        rlWaitCursor = findViewById(R.id.rlWaitCursor)
        pbSlitteActivity = findViewById(R.id.pbSlitteActivity)
        rlHeaderContainer = findViewById(R.id.rlHeaderContainer)
        rlHeaderContainerBorder = findViewById(R.id.rlHeaderContainerBorder)
        cvHeaderTextBackground = findViewById(R.id.cvHeaderTextBackground)
        tvHeaderTitle = findViewById(R.id.tvHeaderTitle)
        tvErrorHeader = findViewById(R.id.tvErrorHeader)
        flBottomNavigation = findViewById(R.id.flBottomNavigation)
        screenBlinkManager = ScreenBlinkManager(findViewById(R.id.vScreenBlink))
        slidingQRScannerLayout = SlidingQRScannerLayout(findViewById(R.id.slidingQRScannerLayout))
        tvHeaderTitle.text = getString(R.string.location_name)
        // The header takes the toolbar colour (black in DARK mode) before any tapp is shown.
        setToolbarBackgroundColor(false)
        // Hands this screen over as the IActivityResult whose properties, near the end of the
        // class, answer for uploads and snackbars.
        setActivityResultInterface(this)
        // the accounts menu opens over the screen; until then its backdrop lets touches through
        accountsMenu = AccountsMenu(this, findViewById<ViewGroup>(R.id.rlRoot)).apply { fillerLayout.visibility = View.GONE }
        if (LoginManager.getInstance().isLoggedIn) accountsMenu?.fetchGuardedAccounts(null)

        // The manager needs its container and page listener before loadTabs selects the first
        // tapp.
        navigationManager.init(this, R.id.flFragmentContainer, this)
        shareExtensionManager = ShareExtensionManager(this)
        // Registered before loadTabs and the intent handling, so events posted from here on reach
        // the @Subscribe methods.
        EventBus.getInstance().register(this)
        EventBus.getInstance().register(authProviderResults)
        loadTabs(false)
        chaynsCodesWebView = ChaynsCodesWebView(this)
        // The start intent is handled last, after the first tapp's selection, so the tapp or link
        // it names follows that selection.
        handleOnResumeAction(intent, intent?.action ?: "")
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return the new intent; the same handling as at start follows.
        setIntent(intent)
        handleOnResumeAction(intent, intent.action ?: "")
    }

    override fun onResume() {
        super.onResume()
        activityPaused = false
        navigationManager.onResume()
        // The held event is cleared before it runs, so if the selection holds a new event, that
        // one is kept for the next resume.
        outStandingTappSelectEvent?.let {
            outStandingTappSelectEvent = null
            onSelectTabEvent(it)
        }
        // app mode (AppModePreferenceActivity): the kiosk screen shows its tapp
        SlitteApp.appModeSettings.takeIf { it.isEnabled }?.let { TabManager.getINSTANCE().getTapp(it.tappId) }?.let {
            startActivity(Intent(this, KioskTappActivity::class.java).putExtra(WebActivity.INTENT_EXTRA_TAPP, it))
        }
    }

    override fun onPause() {
        // Set before super, so code running during the pause already sees it.
        activityPaused = true
        super.onPause()
    }

    override fun onStop() {
        navigationManager.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        // Otto's unregister throws IllegalArgumentException for an object that is not registered;
        // the catch lets destroy go on.
        try {
            EventBus.getInstance().unregister(this)
            EventBus.getInstance().unregister(authProviderResults)
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, e, "onDestroy. EventBus not registered")
        }
        // A null callback only unregisters the orientation sensor listener.
        orientationListener(0, false, null)
        // An older instance destroyed after a newer one took the slot leaves the slot and the
        // navigation manager to the newer one.
        if (instance == this) {
            navigationManager.onDestroy()
            instance = null
        }
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back closes layers from the top. The order is the expanded scanner, the overlay, a
        // page's own back handler, the navigation manager and then the tapp history; only when
        // none of them takes the press does the activity handle it.
        if (slidingQRScannerLayout?.panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            closeSlidingQRScanner()
            return
        }
        if (isChaynsSiteViewVisible) {
            closeChaynsSiteView()
            return
        }
        // A page that registered BACK_BUTTON gets the press with a null argument instead of the
        // app.
        frontPage()?.takeIf { it.hasCallback(ChaynsWebViewCallback.BACK_BUTTON) }?.let {
            it.getCallback(ChaynsWebViewCallback.BACK_BUTTON).callback(null) // the page handles back itself
            return
        }
        if (navigationManager.onBackPressed()) return
        // Pops the current tapp and selects the one before it. Example: with history [A, B, C],
        // back removes C and selects B.
        if (tappHistory.size > 1) {
            tappHistory.removeAt(tappHistory.size - 1)
            val last = tappHistory.last()
            onSelectTabEvent(OnSelectTapEvent(last.tappID, last.params, OnSelectTapEvent.TapEventType.TAPPID, false, false, true))
            return
        }
        // Reached only with one or no history entry left.
        super.onBackPressed()
    }

    // ---- tapps ----

    /** Builds the bottom bar from the tabs [TabManager] holds and selects the first one (or keeps the selection). */
    fun loadTabs(keepSelection: Boolean) {
        TabManager.getINSTANCE().setTabItems(TabManager.getINSTANCE().tabGroups)
        val tabs = TabManager.getINSTANCE().bottomNavigationTabs
        // An empty tab list leaves firstTappId as it was, so selectFirstTapp may then pick a tapp
        // from the former list, or 0.
        if (tabs.isNotEmpty()) firstTappId = tabs[0].tappID
        setBottomNavigationItemsV2()
        // keepSelection holds only while a tapp is selected; with lastSelectedTappId 0 the first
        // tapp is selected anyway.
        if (!keepSelection || lastSelectedTappId == 0) selectFirstTapp()
    }

    /** New tabs were loaded (SlitteDataConnector): rebuild the bar and keep or select the tab. */
    @Subscribe
    fun onTabsChanged(event: OnTabsChangedEvent) = postTabsChangedTask(TabManager.getINSTANCE().tabGroups, event)

    fun setBottomNavigationItemsV2() {
        // When SlitteApp.isChaynsApp is set, the bar and its more entry come from SlitteApp's
        // lists. Otherwise the more entry shows only beyond 5 tabs: 6 tabs give showMore true, 5
        // give false.
        val tabs = if (SlitteApp.isChaynsApp) SlitteApp.getMyChaynsBottomNavigationTapps() else TabManager.getINSTANCE().bottomNavigationTabs
        val showMore = if (SlitteApp.isChaynsApp) SlitteApp.myChaynsMoreViewTapps().isNotEmpty() else tabs.size > 5
        val view = CustomBottomNavigationView(this, tabs, showMore, true)
        // The old bar view is removed and a new one built, so the selection is restored from
        // lastSelectedTappId rather than kept.
        flBottomNavigation.removeAllViews()
        flBottomNavigation.addView(view)
        customBottomNavigationView = view
        bottomNavigationView.setTabs(tabs)
        if (lastSelectedTappId != 0) view.selectTapp(lastSelectedTappId)
    }

    /** A page sets the tapps of the bottom bar itself. */
    fun setBottomNavigationItems(tapps: ArrayList<Tapp>, selectedTappId: Int, iconStyle: SetBottomTappsCall.IconStyle) {
        // Each page tapp becomes a Tab and the same 5-tab rule decides the more entry; a
        // selectedTappId of 0 selects nothing.
        val tabs = ArrayList(tapps.map { Tab(it) })
        val view = CustomBottomNavigationView(this, tabs, tabs.size > 5, true)
        flBottomNavigation.removeAllViews()
        flBottomNavigation.addView(view)
        customBottomNavigationView = view
        bottomNavigationView.setTabs(tabs)
        if (selectedTappId != 0) view.selectTapp(selectedTappId)
    }

    /**
     * Null when no bar exists or no tab has that id.
     */
    fun getBottomTabById(tappId: Int): Tab? = customBottomNavigationView?.bottomTabs?.firstOrNull { it.tappID == tappId }

    /**
     * getOrNull turns a position out of range into null instead of an exception.
     */
    fun getBottomTabByPosition(position: Int): Tab? = customBottomNavigationView?.bottomTabs?.getOrNull(position)

    fun setSelectedTabPosition(position: Int) {
        customBottomNavigationView?.setSelectionIndex(position)
    }

    fun setBottomTabBadges() {
        customBottomNavigationView?.updateTabs()
    }

    fun checkBottomNavTab(tab: Tab) {
        // The bar is refreshed only for tabs it shows.
        if (getBottomTabById(tab.tappID) != null) customBottomNavigationView?.updateTabs()
    }

    fun hideMoreTabsView() {
        customBottomNavigationView?.refreshSelection()
    }

    fun hideShowMoreTabsView() = hideMoreTabsView()

    fun changeBottomMenuItemIcon(tappId: Int, icon: String?) {
        customBottomNavigationView?.setTabIcon(tappId, icon)
    }

    fun selectFirstTapp() {
        // Selects firstTappId, which is 0 if loadTabs never found a tab.
        onSelectTabEvent(OnSelectTapEvent(firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false))
    }

    /** Selects a tapp: settings and the QR scanner open their own views, every other tapp shows its page. */
    @Subscribe
    fun onSelectTabEvent(event: OnSelectTapEvent) {
        // The two reserved ids never reach the overlay check, the history or the page selection.
        when (event.tappID) {
            SETTINGS_TAPP_ID -> {
                startInternalActivity(ACTIVITIES.SETTINGS)
                return
            }
            QR_SCANNER_TAPP_ID -> {
                openSlidingQRScanner()
                return
            }
        }
        // A real tapp selection closes the overlay first, so the tapp is not hidden behind it.
        if (isChaynsSiteViewVisible) closeChaynsSiteView()
        addToHistory(event)
        SelectTappTaskV2(this, event)
    }

    fun addToHistory(event: OnSelectTapEvent) {
        // Replays and repeats are not stored: selecting A, A, B stores [A, B], while selecting A,
        // B, A stores [A, B, A].
        if (event.isSelectFromHistory) return
        if (tappHistory.lastOrNull()?.tappID == event.tappID) return
        tappHistory.add(event)
    }

    fun setOutStandingTappSelectEvent(event: OnSelectTapEvent?) {
        outStandingTappSelectEvent = event
    }

    fun selectTapp(tab: Tab, params: String?) {
        onSelectTabEvent(OnSelectTapEvent(tab.tappID, params, OnSelectTapEvent.TapEventType.TAPPID, false))
    }

    fun selectTappJavascript(tappId: Int, params: String?) {
        onSelectTabEvent(OnSelectTapEvent(tappId, params, OnSelectTapEvent.TapEventType.TAPPID, false))
    }

    fun forceReloadTapp(tappId: Int) {
        // Dropping the fragment makes the next selection build the page anew; a tapp that is not
        // shown is only dropped and is rebuilt when next selected.
        navigationManager.removeFragment(tappId)
        if (lastSelectedTappId == tappId) selectTappJavascript(tappId, null)
    }

    override fun onPageChanged(_current: Fragment, _last: Fragment?, _lastPosition: Int, _currentPosition: Int) {
        // The old id is read before the overwrite, so the listener gets both the new id and the
        // former one.
        val previousTappId = lastSelectedTappId
        lastSelectedTappId = _lastPosition
        val tab = TabManager.getINSTANCE().getTapp(_lastPosition)
        currentTabName = tab?.name
        if (tab != null) tvHeaderTitle.text = tab.text
        showCaptionButton()
        customBottomNavigationView?.selectTapp(_lastPosition)
        pageChangeCallback?.callback(PageChangeListenerCall.PageChangeListenerResponse(_lastPosition, previousTappId))
    }

    /** The header shows the selected tapp's caption button (a page's CAPTION_BUTTON in [ActionBarWebButtonManager]); a tap runs the page's function. */
    fun showCaptionButton() = runOnUiThread {
        // With no registered item for the selected tapp, the button hides, and a click does
        // nothing because item is null.
        val item = ActionBarWebButtonManager.getInstance().getItem(lastSelectedTappId)
        val button = findViewById<TextView>(R.id.tvCaptionButton)
        button.text = item?.strButtonText
        button.visibility = if (item != null) View.VISIBLE else View.GONE
        // The listener captures this item; the next showCaptionButton call replaces it.
        button.setOnClickListener { item?.loadJSMethod() }
    }

    fun setPageChangeListener(enabled: Boolean, mapMarkers: ArrayList<Int>?, calendarBadges: ArrayList<Int>?,
                              tabBarBadges: ArrayList<Int>?, callback: Callback<PageChangeListenerCall.PageChangeListenerResponse>?) {
        // Disabling drops the callback, and enabling with a null callback leaves none.
        pageChangeCallback = if (enabled) callback else null
    }

    override fun getUserMode(): Globals.eUserModes = userMode

    /**
     * Admin counts only while logged in: a stored Admin mode answers false after logout.
     */
    override fun isAdmin(): Boolean = LoginManager.getInstance().isLoggedIn && userMode == Globals.eUserModes.Admin

    override fun toggleMode(mode: Globals.eUserModes) {
        userMode = mode
        // the pages that registered for the admin switch hear of the new mode (0 user, 1 admin)
        navigationManager.getAllFragments().forEach {
            (it as? NewURLFragment)?.webView?.chaynsWebView?.getCallback(ChaynsWebViewCallback.ADMIN_SWITCH)?.callback(mode.ordinal)
        }
    }

    /**
     * Admin flips to User, and any other mode becomes Admin.
     */
    fun toggleUserMode() = toggleMode(if (userMode == Globals.eUserModes.Admin) Globals.eUserModes.User else Globals.eUserModes.Admin)

    /** The current tapp is loaded again so that it shows the new user mode, on the main thread (a page's call arrives on the web view's). */
    fun checkReloadAdminModeTapp() = runOnUiThread {
        // Only runs while a tapp is selected.
        if (lastSelectedTappId != 0) forceReloadTapp(lastSelectedTappId)
    }

    fun startInternalActivity(activity: ACTIVITIES) {
        // The when covers every enum entry, so a new entry must get a target here before it
        // compiles.
        val target = when (activity) {
            ACTIVITIES.SETTINGS -> SlittePreferenceActivity::class.java
            ACTIVITIES.PUSH_SETTINGS -> NewPushPreferenceActivity::class.java
            ACTIVITIES.APP_MODE_SETTINGS -> AppModePreferenceActivity::class.java
            ACTIVITIES.OPEN_SOURCE_INFO -> OpenSourceInfoActivity::class.java
        }
        startActivity(Intent(this, target))
    }

    // ---- site overlay ----

    /** Opens another site over the tapps ([ChaynsLocationFragment]); the bundle holds its URL, site id and colours. */
    fun createChaynsSiteView(bundle: Bundle) {
        chaynsSiteViewColor = bundle.getString(INTENT_MAIN_COLOR)
        // The colour mode arrives as text holding the enum's ordinal: "1" picks MODE.values()[1],
        // and text that is not a number keeps the former mode.
        bundle.getString(INTENT_COLOR_MODE)?.toIntOrNull()?.let { locationColorMode = ColorManager.MODE.values()[it] }
        navigationManager.openChaynsLocation(bundle, true)
        // Both flags and the manager's isShowLocation are set together; closeChaynsSiteView clears
        // the visible ones but keeps isChaynsSiteViewCreated.
        isChaynsSiteViewCreated = true
        isChaynsSiteViewVisible = true
        navigationManager.isShowLocation = true
        setChaynsLocationColors(true)
    }

    fun closeChaynsSiteView() {
        isChaynsSiteViewVisible = false
        navigationManager.isShowLocation = false
        // The manager returns to the selected tapp, or to the first one if none was selected yet.
        navigationManager.closeChaynsLocation(if (lastSelectedTappId != 0) lastSelectedTappId else firstTappId)
        setChaynsLocationColors(false)
    }

    fun isChaynsSiteViewVisible(): Boolean = isChaynsSiteViewVisible

    fun isChaynsSiteViewCreated(): Boolean = isChaynsSiteViewCreated

    fun setChaynsSiteViewCreated(created: Boolean) {
        isChaynsSiteViewCreated = created
    }

    fun isChaynsSiteView(): Boolean = navigationManager.openChaynsLocationFragment != null

    fun getLocationColorMode(): ColorManager.MODE = locationColorMode

    fun setLocationColorMode(mode: ColorManager.MODE) {
        locationColorMode = mode
    }

    fun setChaynsLocationColors(siteShown: Boolean) {
        // Colour text that cannot be parsed counts as none, so the header falls back to the
        // toolbar colour.
        val color = chaynsSiteViewColor?.let { runCatching { Color.parseColor(it) }.getOrNull() }
        if (siteShown && color != null) setHeaderBackground(color, color) else setToolbarBackgroundColor(false)
    }

    fun setChaynsWebviewSettings() {
        navigationManager.chaynsLocationFragment?.webView?.settings?.javaScriptEnabled = true
    }

    fun checkChaynsSiteView(tappId: Int, lastTappId: Int) {
        // Selecting the tapp that is already selected closes an open overlay.
        if (isChaynsSiteViewVisible && tappId == lastTappId) closeChaynsSiteView()
    }

    fun onLocationAnimationInStart() {
        animating = true
    }

    fun onLocationAnimationInEnd() {
        animating = false
        // Visibility follows the animations: it is true at the end of the in animation and false
        // at the end of the out animation.
        isChaynsSiteViewVisible = true
    }

    fun onLocationAnimationOutStart() {
        animating = true
    }

    fun onLocationAnimationOutEnd() {
        animating = false
        showLocationOutAnimation = false
        isChaynsSiteViewVisible = false
    }

    fun reLoginOnChaynsLocation() {
        navigationManager.chaynsLocationFragment?.webView?.reload()
    }

    fun getCurrentSiteId(): String? = navigationManager.openChaynsLocationFragment?.siteId

    /** A page switches to an account (its person id) of the accounts menu. */
    fun switchAccount(accountId: String) {
        accountsMenu?.switchAccount(accountId)
    }

    /** The tapps are loaded again for the switched account, on the main thread (a page's call and the token request end on others). */
    fun reloadOnSwitchedAccount() = runOnUiThread {
        navigationManager.clearAllFragments()
        loadTabs(false)
    }

    // ---- header ----

    fun setToolbarBackgroundColor(withAnimation: Boolean) = setToolbarBackgroundColor(withAnimation, false, this)

    fun setToolbarBackgroundColor(withAnimation: Boolean, updateStatusBar: Boolean, activity: android.app.Activity?) {
        // DARK overlay mode turns the header black; the status bar follows only when asked and an
        // activity is given.
        val color = if (locationColorMode == ColorManager.MODE.DARK) Color.BLACK else ColorManager.getINSTANCE().toolbar
        setHeaderBackground(color, color)
        if (updateStatusBar) activity?.window?.statusBarColor = color
    }

    fun setHeaderBackground(color: Int, borderColor: Int) {
        rlHeaderContainer.setBackgroundColor(color)
        rlHeaderContainerBorder?.setBackgroundColor(borderColor)
    }

    fun setHeaderTextColor(color: Int) {
        tvHeaderTitle.setTextColor(color)
    }

    fun setChaynsIconColor(color: Int) {
        cvHeaderTextBackground?.setCardBackgroundColor(color)
        findViewById<TextView>(R.id.tvCaptionButton)?.setTextColor(color)
    }

    /** Fades the header's border in (the page scrolled) or out. */
    fun changeHeaderColor(fadeIn: Boolean) {
        // Without a border view there is nothing to fade.
        val border = rlHeaderContainerBorder ?: return
        // Cancelling first keeps two fades from writing the border at the same time.
        headerBorderAnimation?.cancel()
        // Starts from the border's current colour, so a fade cut short goes on from where it
        // stopped. A border without a plain colour starts from the far end, transparent for a fade
        // in.
        val from = (border.background as? ColorDrawable)?.color ?: if (fadeIn) Color.TRANSPARENT else Color.LTGRAY
        val to = if (fadeIn) Color.LTGRAY else Color.TRANSPARENT
        headerBorderAnimation = ValueAnimator.ofObject(ArgbEvaluator(), from, to).apply {
            // A 200 ms ARGB fade; the listener gets the fade direction and the target colour.
            duration = 200
            addUpdateListener { border.setBackgroundColor(it.animatedValue as Int) }
            addListener(ChangeHeaderColorListener(fadeIn, this@SlitteActivity, to))
            start()
        }
    }

    fun showHeaderInformation(show: Boolean, withAnimation: Boolean) {
        cvHeaderTextBackground?.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun showHideErrorHeader(show: Boolean, preventShow: Boolean, updateStatusBar: Boolean) {
        // preventShow wins over show: the header appears only for show true with preventShow
        // false.
        tvErrorHeader.visibility = if (show && !preventShow) View.VISIBLE else View.GONE
    }

    fun showHideErrorHeader(show: Boolean, updateStatusBar: Boolean = true) = showHideErrorHeader(show, preventShowError, updateStatusBar)

    fun showHideOfflineHeader() {
        // The offline header shows while no network is available, unless preventShowError is set.
        showHideErrorHeader(!com.Renrivo.android.helpers.NetworkUtils.isNetworkAvailable(), preventShowError, true)
    }

    fun showActionBar() {
        rlHeaderContainer.visibility = View.VISIBLE
    }

    fun isAnimating(): Boolean = animating

    fun hideWebviewScreenshot() {}

    fun onTappScroll(dy: Int, scrollY: Int) {
        this.scrollY = scrollY
        // Any offset above 0 fades the border in and 0 fades it out: scrollY 1 starts a fade in, 0
        // a fade out. Each call restarts from the current colour, so a run of scroll events does
        // not stack animations.
        changeHeaderColor(scrollY > 0)
    }

    fun getScrollY(): Int = scrollY

    fun forceReRenderWebview() {
        (navigationManager.getFragmentById(lastSelectedTappId))?.view?.invalidate()
    }

    fun pullToRefresh(enabled: Boolean, webviewType: com.Renrivo.android.slitte.web.call.ChaynsUIFactory.WebviewType?, tappId: Int) {
        ptrEnabled = enabled
        navigationManager.pullToRefresh(enabled, webviewType, tappId)
    }

    fun isPTREnabled(webviewType: com.Renrivo.android.slitte.web.call.ChaynsUIFactory.WebviewType?): Boolean = ptrEnabled

    fun handleScreenSizeChanged(small: Boolean, height: Int) {
        isScreenSmall = small
        // Small screens hide the header information card.
        showHeaderInformation(!small, false)
    }

    fun animateChaynsAPNG() {}

    fun animateDavidMenu(show: Boolean) {
        davidMenuCustomView?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /** Whether the QR scanner shows the "no sites" view; kept for the next start if [save]. */
    fun setShowNoSitesView(show: Boolean, save: Boolean) {
        // Only the preference is written, and with save false nothing happens.
        if (save) com.Renrivo.android.slitte.utils.Preferences.setPreference(this, "PREF_SHOW_NO_SITES_VIEW", show)
    }

    /** How often (ms) the sliding QR scanner bounces to show itself; kept for the next start if [save]. */
    fun setQrScannerBounceInterval(interval: Long, save: Boolean) {
        if (save) com.Renrivo.android.slitte.utils.Preferences.setPreference(this, "PREF_QR_SCANNER_BOUNCE_INTERVAL", interval)
    }

    /** Reports the device's orientation to the page every [interval] ms (once unless [ongoing]). */
    fun orientationListener(interval: Int, ongoing: Boolean, callback: Callback<OrientationListenerCall.OrientationInfo>?) {
        // Each call first removes the former listener, so at most one is registered, and a null
        // callback just stops listening.
        val sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        orientationListener?.let { sensorManager.unregisterListener(it) }
        orientationListener = null
        if (callback == null) return
        val listener = object : SensorEventListener {
            override fun onSensorChanged(event: SensorEvent) {
                callback.callback(OrientationListenerCall.OrientationInfo(event.values[0], event.values[1], event.values[2]))
                // A one-shot request unregisters after its first event.
                if (!ongoing) sensorManager.unregisterListener(this)
            }

            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
        }
        orientationListener = listener
        // registerListener takes its sampling period in microseconds, so the interval in ms is
        // multiplied by 1000: 500 ms gives 500000 µs. A device without this sensor registers
        // nothing, and the callback never runs.
        sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION)?.let { sensorManager.registerListener(listener, it, interval * 1000) }
    }

    /** A Font Awesome icon (or the first letter of a text) as a bitmap for the bottom bar. */
    fun iconAsBitmap(iconText: String?, large: Boolean, withBackground: Boolean, iconStyle: Iconify.FAIconStyle?): Bitmap? {
        if (iconText.isNullOrEmpty()) return null
        // The side is 24 dp, or 32 dp when large; at density 2.0 that is 48 or 64 px. Icon text
        // the manager does not know gives null.
        val size = (resources.displayMetrics.density * if (large) 32 else 24).toInt()
        val icon = com.Renrivo.android.icons.iconify.FAIconManager.getInstance(this).getFAIcon(iconText) ?: return null
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER; color = Color.WHITE }
        val drawable = prepareIconBitmapDrawable(paint, icon.character.toString(), Rect(), Ref.IntRef(), Ref.IntRef(), this, icon,
                iconStyle ?: Iconify.FAIconStyle.REGULAR)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The background fills the whole square with the toolbar colour before the icon is drawn
        // over it.
        if (withBackground) canvas.drawColor(ColorManager.getINSTANCE().toolbar)
        drawable.setBounds(0, 0, size, size)
        drawable.draw(canvas)
        return bitmap
    }

    // ---- smart client and intercom ----

    fun selectSmartClient(show: Boolean, tab: Tab?) {
        isSmartClientVisible = show
        // Hiding only clears the flag. Showing with a tab remembers its tapp for openEmail and
        // selects it.
        if (show && tab != null) {
            smartClientTappId = tab.tappID
            selectTapp(tab, null)
        }
    }

    /** Selects an entry (its index) of the smart client's menu; no index clears the selection. */
    fun selectSmartClientEntry(entry: String?) = selectSmartClientEntry(entry?.toIntOrNull() ?: -1, this)

    /** Opens a mail of the smart client tapp. */
    fun openEmail(siteId: String?, folder: String?, mailId: String?, type: String?) {
        // Uses the tapp id from the resources while no smart client tab was shown.
        val tappId = if (smartClientTappId != 0) smartClientTappId else resources.getInteger(R.integer.david3_tappid)
        selectTappJavascript(tappId, "siteId=$siteId&folder=$folder&mailId=$mailId&type=$type")
    }

    fun startIntercomActivity(bundle: Bundle) {
        lastIntercomBundle = bundle
        startActivity(Intent(this, IntercomThreadActivity::class.java).putExtra(IntercomThreadActivity.INTERCOM_BUNDLE, bundle))
    }

    fun setLastIntercomBundle(bundle: Bundle) {
        lastIntercomBundle = bundle
    }

    /**
     * Only the selected tapp's page gets the call, and only if it defines
     * window.communicationCallback. The json is inserted as a JavaScript expression, so it must be
     * valid there.
     */
    fun sendCommunicationCallback(json: String) {
        (navigationManager.getFragmentById(lastSelectedTappId) as? com.Renrivo.android.slitte.fragments.NewURLFragment)
            ?.webView?.evaluateJavascript("window.communicationCallback && window.communicationCallback($json)", null)
    }

    fun renewTokenActions() {
        // Every open page checks its access token, not just the selected one.
        navigationManager.getAllFragments().forEach {
            (it as? com.Renrivo.android.slitte.fragments.NewURLFragment)?.webView?.chaynsWebView?.checkAccessTokenChange()
        }
    }

    fun closeBadgesSocket() {}

    fun restartBadgesSocket() {
        setBottomTabBadges()
    }

    /**
     * Created here on first use if onCreate has not made it yet.
     */
    fun getShareExtensionManager(): ShareExtensionManager = shareExtensionManager ?: ShareExtensionManager(this).also { shareExtensionManager = it }

    /** Handles what the app was (re)started for: a shared file, a tapp from a notification, a site link, an NFC tag. */
    fun handleOnResumeAction(intent: Intent, action: String) {
        // The action decides only this first step; the extras below are read for every intent,
        // whatever its action.
        when (action) {
            Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE -> getShareExtensionManager().handleShareIntent(intent)
            "INTENT_ACTION_CHAYNS_PROTOCOL" -> intent.data?.let { openChaynsLink(it) }
            NfcAdapter.ACTION_TECH_DISCOVERED, NfcAdapter.ACTION_TAG_DISCOVERED, NfcAdapter.ACTION_NDEF_DISCOVERED -> startNfcRecognition(intent)
        }
        // a push's tapp (tappId from PushView, tappname from the push's "ShowTapp;…"), after the start's own selection;
        // a push with a URL keeps the URL open (the selection closes the site overlay)
        (intent.getStringExtra("tappId") ?: intent.getStringExtra("tappname"))?.takeIf { intent.getStringExtra(INTENT_EXTRA_URL_EXTERN) == null }?.let { tapp ->
            val event = tapp.toIntOrNull()?.let { OnSelectTapEvent(it, null, OnSelectTapEvent.TapEventType.TAPPID, false) } ?: OnSelectTapEvent(tapp, null)
            // Digits select by id ("12" gives tapp 12), and other text goes to the constructor
            // that takes a name. UIHandler is set in onCreate, so the selection runs on the main
            // looper.
            UIHandler?.postDelayed({ onSelectTabEvent(event) }, 200L)
        }
        intent.getStringExtra(INTENT_EXTRA_URL_EXTERN)?.let { url ->
            createChaynsSiteView(Bundle().apply { putString(INTENT_EXTRA_URL_EXTERN, url) })
        }
        pushUrl = intent.getStringExtra(INTENT_EXTRA_PUSH_ACTION) ?: pushUrl
        // The scanner widget marks its intent with the value 1 under this key; any other value, or
        // none, leaves the scanner closed.
        if (intent.getIntExtra(GreenPassWidgetBaseProvider.SCANNER_WIDGET_REQUEST_CODE, 0) == 1) openSlidingQRScanner()
    }

    /** A site link (forwarded by the splash screen) opens in the site overlay; protocol links (SlitteURLHelper) select a tapp or a site. */
    private fun openChaynsLink(uri: Uri) {
        // A tappId that is not a number is treated as absent.
        val tappId = uri.getQueryParameter("tappId")?.toIntOrNull()
        val siteId = uri.getQueryParameter("siteId")
        // the link's own parameters, which SlitteURLHelper.isChaynsSite appends after siteId and tappId
        val params = uri.encodedQuery?.split("&")?.filterNot { it.startsWith("siteId=") || it.startsWith("tappId=") }?.joinToString("&")?.ifEmpty { null }
        when {
            // Example: host selectTapp with query siteId=1&tappId=5&a=b selects tapp 5 with params
            // "a=b"; without a numeric tappId nothing happens.
            uri.host.equals("selectTapp", true) -> tappId?.let { selectTappJavascript(it, params) }
            // The overlay URL is the site prefix, the site id, the tapp path when a tapp is given,
            // and the remaining params. selectLocation without a siteId falls through to the http
            // check.
            uri.host.equals("selectLocation", true) && siteId != null -> createChaynsSiteView(Bundle().apply {
                putString(INTENT_EXTRA_URL_EXTERN, ChaynsUIActionFactory.chaynsSiteUrlPrefix + siteId + (tappId?.let { ChaynsUIActionFactory.chaynsTappIdUrlPath + it } ?: "") + (params?.let { "?$it" } ?: ""))
                putString(INTENT_SITEID, siteId)
            })
            // Any other http or https link opens unchanged in the overlay; other schemes and hosts
            // are ignored.
            uri.scheme.equals("https", true) || uri.scheme.equals("http", true) ->
                createChaynsSiteView(Bundle().apply { putString(INTENT_EXTRA_URL_EXTERN, uri.toString()) })
        }
    }

    /**
     * An NFC tag: a page that follows card recognition gets it through [NFCRecognitionCheckService], a page that scans for an
     * RFID or person id gets the tag's RFID ([OnProCardEvent]), as in BaseFragmentWebActivity.
     */
    private fun startNfcRecognition(intent: Intent) {
        // With no page in front, the tag is dropped.
        val page = frontPage() ?: return
        // Card recognition comes first: a page with both kinds of callback only starts the
        // service.
        if (page.hasCallback(ChaynsWebViewCallback.NFC_RECOGNITION)) startService(Intent(this, NFCRecognitionCheckService::class.java)
            .putExtra(NFCRecognitionCheckService.INTENT_EXTRA_NFC_DATA, intent)
            .putExtra(NFCRecognitionCheckService.INTENT_EXTRA_INTERVAL, page.getNFCRecognitionInterval())
            .putExtra(NFCRecognitionCheckService.INTENT_EXTRA_VIBRATE, page.getNFCRecognitionVibrate()))
        else if (page.hasCallback(ChaynsWebViewCallback.NFC_RFID) || page.hasCallback(ChaynsWebViewCallback.NFC_PERSONID))
            EventBus.getInstance().post(OnProCardEvent(NFCManager.getInstance().getRFID(intent, true)))
    }

    /** The page in front: the site overlay's when it is shown, else the selected tapp's. */
    private fun frontPage(): IChaynsWebView? =
        if (isChaynsSiteViewVisible) navigationManager.chaynsLocationFragment?.webView?.chaynsWebView
        else (navigationManager.getFragmentById(lastSelectedTappId) as? NewURLFragment)?.webView?.chaynsWebView

    // IActivityResult: a page's uploads and snackbars
    override val fileUploadServer: String? get() = frontPage()?.fileUploadServerUrl
    /**
     * These are getters, so each read asks the page in front at that moment; while the overlay is
     * shown, its settings apply.
     */
    override val imageOptions: UploadImageCall.Options? get() = frontPage()?.imageOptions
    override val snackbarContainer: View? get() = findViewById(R.id.vSnackbarContainer)

    // ---- events the app posts ----

    /** A page selects a photo album (by id or name): its images open in [PhotoAlbumImagesActivity]. */
    @Subscribe
    fun onSelectAlbum(event: OnSelectAlbumEvent) {
        // Numeric text is the album id, and other text is the name with id 0: "42" gives Album(42,
        // null, null), "Summer" gives Album(0, "Summer", null).
        val id = event.album.toIntOrNull()
        startActivity(Intent(this, PhotoAlbumImagesActivity::class.java)
            .putExtra(PhotoAlbumImagesActivity.INTENT_EXTRA_ALBUM_DATA, Album(id ?: 0, if (id == null) event.album else null, null)))
    }

    /** Sub-tapps changed (SubTappManager): those shown in the main view join the bar. */
    @Subscribe
    fun onSubTappChanged(event: OnSubTappChanged) = loadTabs(true)

    /** The user's image changed: the accounts menu shows the new one. */
    @Subscribe
    fun onUserImageChanged(event: OnUserImageChanged) {
        if (event.isUserImageChanged) accountsMenu?.updateUserImage()
    }

    /** A site whose pushes are off asks for its push settings. */
    @Subscribe
    fun onShowMyChaynsPushNotification(event: OnShowMyChaynsPushNotification) = startInternalActivity(ACTIVITIES.PUSH_SETTINGS)

    /** The mail server changed: the pages that registered for it hear of the new one. */
    @Subscribe
    fun onDavidServerChanged(event: OnDavidServerChangedEvent) = navigationManager.getAllFragments().forEach {
        (it as? NewURLFragment)?.webView?.chaynsWebView?.getCallback(ChaynsWebViewCallback.DAVID_SERVER_CHANGE)?.callback(SlitteApp.defaultServer)
    }

    /** A page turns NFC on or off (ChaynsNFCFactory): the foreground dispatch brings the tags to this screen, as to BaseFragmentWebActivity. */
    @Subscribe
    fun onNFCEvent(event: OnNFCEvent) = if (event.isActivate) BaseFragmentWebActivity.enableNFC(this) else BaseFragmentWebActivity.disableNFC(this)

    /** Play services could not connect: their own dialog offers the remedy. */
    @Subscribe
    fun onGoogleApiClientConnectionFailed(event: OnGoogleApiClientConnectionFailed) {
        // getErrorDialog gives null for codes it cannot resolve, and then nothing shows.
        GoogleApiAvailability.getInstance().getErrorDialog(this, event.errorCode, REQUEST_CODE_RECOVER_PLAY_SERVICES)?.show()
    }

    // ---- files ----

    fun handleWebViewOnShowFileChooser(callback: ValueCallback<Array<Uri>>?, params: WebChromeClient.FileChooserParams?): Boolean {
        // A chooser still waiting is answered with null first, so its page is not left waiting.
        fileChooserCallback?.onReceiveValue(null)
        fileChooserCallback = callback
        // The page's own params build the intent; without them, any file type is offered.
        val intent = params?.createIntent() ?: Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
        return try {
            startActivityForResult(intent, FILE_CHOOSER_REQUEST)
            true
        } catch (e: Exception) {
            Log.e(TAG, e, "handleWebViewOnShowFileChooser. No file chooser")
            fileChooserCallback = null
            false
        }
    }

    fun handleSelectFileActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != FILE_CHOOSER_REQUEST) return
        // parseResult turns a cancel into null. The callback is cleared afterwards, so it is
        // answered only once.
        fileChooserCallback?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data))
        fileChooserCallback = null
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result passes each handler below, and each acts only on its own request code.
        handleSelectFileActivityResult(requestCode, resultCode, data)
        // Camera QR results go to the page of the current fragment, not to the overlay.
        if (requestCode == CameraActivity.REQUEST_IMAGE_CAPTURE) (navigationManager.currentFragment as? com.Renrivo.android.slitte.fragments.NewURLFragment)?.webView
            ?.fireQRCodeResult(data?.getStringExtra(CameraActivity.INTENT_QR_CODE_RESULT), null)
        // A cancelled recognition hands null to the page.
        if (requestCode == ChaynsAudioFactory.INTENT_ACTIVITY_RESULT_SPEECH2TEXT) (navigationManager.currentFragment as? NewURLFragment)?.webView
            ?.fireSpeechToTextCallback(if (resultCode == RESULT_OK) data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS) else null)
        // a tab page's Google sign-in (LoginManager.authProviderLogin)
        if (requestCode == TobitLoginActivity.GOOGLE_RESULTCODE) authProviderResults.handleGoogleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data))
        // BluetoothManager.enableBluetooth asks the user with request code 16
        if (requestCode == 16) BluetoothManager.getInstance().executeNativeBluetoothEnableCallback()
        // The page's BLUETOOTH_ENABLED callback fires once with the current state and is then
        // removed.
        if (requestCode == 16) frontPage()?.let { page ->
            page.getCallback(ChaynsWebViewCallback.BLUETOOTH_ENABLED)?.callback(BluetoothManager.getInstance().isBluetoothEnabled)
            page.removeCallback(ChaynsWebViewCallback.BLUETOOTH_ENABLED)
        }
    }

    /**
     * The market: link fails without an app that handles it, and the exception becomes false.
     */
    fun openAppRating(): Boolean = try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        true
    } catch (e: Exception) {
        false
    }

    // ---- QR scanner ----

    fun openSlidingQRScanner() = openSlidingQRScanner(null, null, null)

    fun openSlidingQRScanner(codeType: QRScanCall.CodeType?, types: IntArray?) = openSlidingQRScanner(codeType, types, null)

    /** Opens the sliding QR scanner for codes of [codeType] (and the barcode [types]) with the page's options. */
    fun openSlidingQRScanner(codeType: QRScanCall.CodeType?, types: IntArray?, options: Any?) {
        // Options persist across calls: a call without options reuses the last ones, while
        // codeType and types are replaced each time, null included.
        if (options != null) qrScannerOptions = options
        qrScannerCodeType = codeType
        qrScannerTypes = types
        // The panel is made visible before it expands, since hideSlidingQRScanner may have hidden
        // it.
        showSlidingQRScanner()
        slidingQRScannerLayout?.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
        slidingQRScannerLayout?.qrScannerDialog?.startCamera(codeType, types)
    }

    fun registerSlidingQRScanner(options: Any?) {
        qrScannerOptions = options
    }

    fun closeSlidingQRScanner() = closeSlidingQRScanner(false)

    /**
     * The default close keeps the camera running.
     */
    fun closeSlidingQRScanner(stopCamera: Boolean) {
        if (stopCamera) slidingQRScannerLayout?.qrScannerDialog?.stopCamera()
        slidingQRScannerLayout?.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
    }

    fun showSlidingQRScanner() {
        slidingQRScannerLayout?.panel?.visibility = View.VISIBLE
    }

    fun hideSlidingQRScanner() {
        // The camera stops before the panel hides.
        closeSlidingQRScanner(true)
        slidingQRScannerLayout?.panel?.visibility = View.GONE
    }

    /** Hands a scanned code to the tab page that asked for a scan (QR_SCAN), else to the codes view. */
    fun sendQRScannerResult(data: Intent, addJSONParam: Any?) {
        val page = (navigationManager.currentFragment as? NewURLFragment)?.webView
        // A tab page that registered QR_CODE_ADVANCED gets the code directly; otherwise the
        // navigation manager passes on the intent and the extra param. In both cases the camera
        // stops and the panel collapses.
        if (page?.chaynsWebView?.hasCallback(ChaynsWebViewCallback.QR_CODE_ADVANCED) == true) {
            page.fireQRCodeResult(data.getStringExtra(CameraActivity.INTENT_QR_CODE_RESULT), null)
        } else {
            navigationManager.onActivityResult(data, addJSONParam)
        }
        closeSlidingQRScanner(true)
    }

    fun setCurrentQrCode(code: String?) {
        currentQrCode = code
    }

    // ---- BLE server ----

    /** Starts (or stops) the app's BLE server for a page; the page gets what the server answers. */
    fun startBleServer(enabled: Boolean, uuid: String?, callback: Callback<Any>?) = bleServer(enabled, callback)

    fun bleServer(enabled: Boolean, callback: Callback<Any>?) {
        // A null callback reuses the stored one; if none was ever stored, the call does nothing.
        if (callback != null) bleServerCallback = callback
        if (bleServerCallback != null) getBleManager().bleServer(enabled, bleServerCallback)
    }

    fun bleWifiScan(setupKey: String?, callback: Callback<Any>?) = getBleManager().bleWifiScan(setupKey, callback)

    fun bleConnectWifi(setupKey: String?, ssid: String?, security: Int, key: String?, username: String?, password: String?,
                       callback: Callback<BleWifiConnectCall.BleConnectWifiCallResponse>?) =
        getBleManager().bleConnectWifi(setupKey, ssid, security, key, username, password, callback)

    fun bleSetLanConfig(setupKey: String?, activeDhcp: Boolean, ipAddress: String?, defaultGateway: String?, dnsServer: String?,
                        subnetMask: String?, callback: Callback<SetLanConfigOnBlePeripheralCall.SetLanConfigOnBlePeripheralResponse>?) =
        getBleManager().bleSetLanConfig(setupKey, activeDhcp, ipAddress, defaultGateway, dnsServer, subnetMask, callback)

    /**
     * One manager per activity, made on the first BLE call.
     */
    private fun getBleManager(): BleManager = bleManager ?: BleManager(this).also { bleManager = it }

    /**
     * The request code that ties a chooser's result to handleSelectFileActivityResult.
     */
    private val FILE_CHOOSER_REQUEST = 8250
}
