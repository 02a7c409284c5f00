/*
 * Application class that sets up process-wide state when the app starts and exposes it through
 * static helpers in its companion object. On creation it stores the application context in
 * appContext, which nearly every companion getter reads, so those helpers are only usable after
 * onCreate has run. It also clears caches and timestamps when the app version or language has
 * changed, migrates UAC groups from an old settings object, builds the GoogleApiClient and sets
 * the WebView Safe Browsing allowlist. As process lifecycle observer it receives ON_START and
 * ON_STOP for the whole process, which drive the foreground flags, the token renew loop and the
 * push registration request. The companion keeps its shared state in static fields backed by
 * SharedPreferences, including per-tapp callback and URL parameter tables and the bottom
 * navigation tab lists with their computed widths.
 */
package com.Renrivo.android.slitte

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Insets
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.SparseArray
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.view.WindowMetrics
import android.view.accessibility.AccessibilityManager

import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsSession
import androidx.core.content.ContextCompat
import androidx.core.os.ConfigurationCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature

import com.Renrivo.android.DeviceIdentifierLibrary.DeviceIdentifier
import com.Renrivo.android.chayns.calls.action.general.SetBottomTappsCall
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.extensions.getInstallerPackageNameNew
import com.Renrivo.android.helpers.DisplayHelper
import com.Renrivo.android.helpers.NetworkUtils
import com.Renrivo.android.helpers.StaticMethods
import com.Renrivo.android.icons.iconify.FAIcon
import com.Renrivo.android.icons.iconify.FAIconManager
import com.Renrivo.android.icons.iconify.Iconify
import com.Renrivo.android.sdk.login.tobit.models.SessionV2
import com.Renrivo.android.sdk.login.tobit.models.UACGroup
import com.Renrivo.android.slitte.data.model.AppModeSettings
import com.Renrivo.android.slitte.data.model.Tab
import com.Renrivo.android.slitte.events.OnGoogleApiClientConnectionFailed
import com.Renrivo.android.slitte.manager.AppReviewManager
import com.Renrivo.android.slitte.manager.isSamePerson
import com.Renrivo.android.slitte.manager.LoggingManager
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.MyChaynsPushManager
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.service.HuaweiMessageService
import com.Renrivo.android.slitte.service.SlitteDataService
import com.Renrivo.android.slitte.utils.Preferences
import com.Renrivo.android.slitte.utils.events.EventBus
import com.Renrivo.android.slitte.widgets.appwidget.AppWidgetDetails
import com.Renrivo.android.utils.thread.TaskExecutor
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationServices
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import com.renrivo.loggerInterface.LogstashData

import java.io.File
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Type
import java.util.Locale
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONException
import org.json.JSONObject

/**
 * One instance serves as the target for GoogleApiClient connection callbacks and for process
 * lifecycle events. All state that other classes read is static in the companion.
 */
class SlitteApp : Application(), GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, LifecycleObserver {

    /**
     * The order of steps matters. appContext must be set before any companion getter runs, because
     * most of them dereference it. m_isAppStart is set to true so that the first ON_START takes
     * the startup branch in onAppForegrounded.
     */
    override fun onCreate() {
        Log.v(TAG, "onCreate")

        super.onCreate()

        appContext = applicationContext
        m_isAppStart = true

        // isUnityProcess looks up this process's name through appContext, so the check only works
        // after the assignment above. A Unity process only creates the logging manager and
        // returns, skipping the lifecycle observer and all other setup.
        if (isUnityProcess) {
            LoggingManager.getINSTANCE(applicationContext)
            return
        }

        // After this registration the methods annotated ON_START and ON_STOP are called whenever
        // the whole process moves to the foreground or background, not for each activity.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        checkGooglePlayAvailability()

        // The first call only checks, so the version and language are not stored yet. After the
        // push data, cache and timestamps are reset, the call with true stores the current values,
        // so the next start returns false. If the process dies between the two calls, the reset
        // runs again on the next start.
        if (hasEnvironmentChanged(false)) {
            MyChaynsPushManager.getINSTANCE().clearChaynsPushDatas()
            clearCache()
            resetTimeStamps()
            hasEnvironmentChanged(true)
        }

        // The random UUID is created once and kept across starts. The exists check stops a later
        // start from replacing an ID that was already stored.
        if (!Preferences.exists(applicationContext, PREF_BLE_SCAN_UNIQUE_DEVICE_ID)) {
            Preferences.setPreference(
                applicationContext, PREF_BLE_SCAN_UNIQUE_DEVICE_ID, UUID.randomUUID()
                    .toString()
            )
        }

        // The migration reads LoginManager's tobitSession, so the login session must be readable
        // at this point of startup.
        setUACGroupsFromOldSettings()

        // The client is only built here, with the location API and this object as listener.
        // isGoogleApiClientConnected reports false until a connection has been made, and
        // onConnectionFailed reports failures through the EventBus.
        googleApiClient = GoogleApiClient.Builder(this)
            .addApi(LocationServices.API)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .build()

        //setup safe browsing for Android Webview
        if (WebViewFeature.isFeatureSupported(WebViewFeature.SAFE_BROWSING_ALLOWLIST)) {
            // Any exception from setting the allowlist is logged and swallowed, so startup
            // continues even when the WebView provider rejects the call.
            try {
                val allowlist = mutableSetOf<String>()
                allowlist.add("static-cdn.example")
                allowlist.add("app-net.example")
                allowlist.add("vendor.example")
                allowlist.add("bootstrapcdn.com")
                allowlist.add("images.example")
                allowlist.add("images-cloud.example")
                allowlist.add("stripe.com")
                allowlist.add("stripe.network")
                allowlist.add("mail-client.example")

                // WebViews skip Safe Browsing checks for the hosts in this set. The null callback
                // means the result of the call is not observed.
                WebViewCompat.setSafeBrowsingAllowlist(allowlist, null)
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(TAG, e, "setSafeBrowsingAllowlist exception")
            }
        }

        isGooglePlayServicesAvailable

        // Increment app start count
        AppReviewManager.getInstance(this@SlitteApp).incrementAppStart(this@SlitteApp)

        // This try catches NoClassDefFoundError separately, because a missing Play Services class
        // at runtime throws an Error, which is not an Exception.
        try {
            isGooglePlayServicesAvailable
        } catch (exception: Exception) {
            Log.d(TAG, exception, "No ADM")
        } catch (e: NoClassDefFoundError) {
            Log.d(TAG, e, "No ADM")
        }

        // Logging
        Log.i(TAG, "Store Package Name", LogstashData().add("Source Name", storePackageName))
        // The widget list is loaded once from preferences into memory. saveAppWidgetListPref later
        // writes this in-memory list back.
        appWidgetArray = appWidgetListPref
    }

    /**
     * Returns true when the stored version code is lower than the current one or has never been
     * stored (-1), or when the stored language is missing or differs. Example: stored 41 and
     * current 42 gives true. Stored 42, current 42 and the same language gives false. The values
     * are written only when update is true and a change was found.
     */
    private fun hasEnvironmentChanged(update: Boolean): Boolean {
        val versionCode: Int = StaticMethods.getVersionCode(this)
        val oldVersionCode: Int =
            Preferences.getPreference(this, "PREF_OLD_APP_VERSION", -1)
        var isHigherVersionCode: Boolean =
            versionCode > oldVersionCode || oldVersionCode == -1
        // displayLanguage is the language name localized to the default locale, compared as a
        // plain string. A change in how that name is displayed therefore also counts as a changed
        // environment.
        val language: String = Locale.getDefault().displayLanguage
        val oldLanguage: String? =
            Preferences.getPreference(this, "PREF_OLD_APP_LANGUAGE", null as String?)
        val isSameLanguage: Boolean =
            oldLanguage != null && oldLanguage == language
        // A changed (or unknown) language counts as a changed environment as well
        isHigherVersionCode = isHigherVersionCode || !isSameLanguage
        // Nothing is written when there is no change, so calling with update true on an unchanged
        // environment leaves the preferences as they are.
        if (isHigherVersionCode) {
            // Write new values in preferences only when explicitly wanted
            if (update) {
                Preferences.setPreference(this, "PREF_OLD_APP_VERSION", versionCode)
                Preferences.setPreference(this, "PREF_OLD_APP_LANGUAGE", language)
            }
        }
        return isHigherVersionCode
    }

    /**
     * Moves UAC groups from the JSON string in PREF_SETTINGS into the login session. Every path
     * that finds a stored string ends by clearing PREF_SETTINGS, so a given stored value is
     * processed at most once.
     */
    private fun setUACGroupsFromOldSettings() {
        // Check for UAC-Groups (saved in the old settings object)
        val json: String? =
            Preferences.getPreference(appContext, "PREF_SETTINGS", null as String?)
        // When no legacy JSON is stored there is nothing to migrate and nothing to clear.
        if (json == null) {
            return
        }

        // Check if UAC-Groups were saved yet (with the new seperate methods)
        val session: SessionV2? = LoginManager.getInstance().tobitSession
        // If the session already holds groups, the legacy string is dropped without being parsed,
        // so the groups already in the session are never overwritten.
        if (session!!.uACGroups != null) {
            // The uac-groups were already saved - the old settings object is not used ever since.
            Preferences.setPreference(appContext, "PREF_SETTINGS", null as String?)
            return
        }

        // There are no uacgroups saved yet - we have to parse them from the old object
        var settings: JSONObject? = null
        // Malformed JSON is only printed. settings stays null, and the following check clears the
        // stored string.
        try {
            settings = JSONObject(json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        if (settings == null) {
            Preferences.setPreference(appContext, "PREF_SETTINGS", null as String?)
            return
        }
        var item: JSONObject?
        val jsonUACGroups = settings.optJSONObject("UACGroups")
        if (jsonUACGroups == null) {
            Preferences.setPreference(appContext, "PREF_SETTINGS", null as String?)
            return
        }
        val items = jsonUACGroups.optJSONArray("Items")
        if (items == null) {
            Preferences.setPreference(appContext, "PREF_SETTINGS", null as String?)
            return
        }
        val uacGroups = ArrayList<UACGroup>()
        // Entries that are not JSON objects are skipped. A missing GroupID becomes 0, a missing
        // Name becomes an empty string, and a missing Active becomes true. Example: Items
        // [{"GroupID":5,"Name":"A"}] produces one UACGroup(5, "A", true).
        for (i in 0 until items.length()) {
            item = items.optJSONObject(i)
            if (item != null) {
                val groupID: Int = item.optInt("GroupID")
                val groupName: String = item.optString("Name")
                val active: Boolean = item.optBoolean("Active", true)
                val group = UACGroup(groupID, groupName, active)
                uacGroups.add(group)
            }
        }

        // Save them
        val tobitSession = LoginManager.getInstance().tobitSession
        // The parsed list replaces the session's groups even when it is empty, so an empty Items
        // array still counts as migrated.
        tobitSession!!.uACGroups = uacGroups

        // The uac-groups were now saved - the old settings object is not supposed to be used anymore.
        Preferences.setPreference(appContext, "PREF_SETTINGS", null as String?)
    }

    /**
     * Runs when the process as a whole goes to the background. It clears the foreground flag,
     * marks the return from background, flushes the log and stops the token renew loop, which
     * onAppForegrounded restarts. The extra steps below run only in the chayns app variant.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onAppBackgrounded() {
        Log.d(TAG, "SlitteApp in background")
        isAppForeground = false
        // This setter also writes the flag to preferences, so the value outlives the in-memory
        // field.
        isAppFromBackground = true

        Log.flush()

        //stop renew-loop
        LoginManager.getInstance().stopRenewLoop()

        if (isChaynsApp) {
            //close socket
            SlitteActivity.getInstance()?.closeBadgesSocket()

            //stop camera when QRScanner is open
            SlitteActivity.getInstance()?.slidingQRScannerLayout?.qrScannerDialog?.stopCamera()

            val slitteActivity: SlitteActivity? = SlitteActivity.getInstance()
            if (slitteActivity != null) {
                // The error header is shown when no network is available. The status bar is
                // updated only when the smart client is not visible.
                slitteActivity.showHideErrorHeader(
                    !NetworkUtils.isNetworkAvailable(),
                    updateStatusBar = !(SlitteActivity.getInstance() != null &&
                            SlitteActivity.getInstance()?.isSmartClientVisible == true)
                )

                // The current result of isSamePerson is compared with the stored flag. When they
                // differ, a PushRegistration request is started through SlitteDataService on a
                // background task.
                if (isSamePerson(slitteActivity)
                    != Preferences.getPreference(slitteActivity, "PREF_INTERSOM_IS_SAME_USER", false)
                ) {
                    TaskExecutor.executeAsynchronous {
                        startService(
                            SlitteDataService.DataIntentFactory
                                .createDataRequestIntent(Globals.eDataTypes.PushRegistration)
                        )
                    }
                }
            }
        }
    }

    /**
     * The first ON_START after onCreate takes the else branch. It clears m_isAppStart and only
     * checks whether the token needs renewing. Every later ON_START refreshes the error header,
     * repeats the same-person push check and, when the user is logged in, restarts the renew loop
     * stopped in onAppBackgrounded and checks the tokens.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onAppForegrounded() {
        lastTimeAppForegrounded = System.currentTimeMillis()

        if (!m_isAppStart) {
            SlitteActivity.getInstance()?.let {
                it.showHideErrorHeader(
                    !NetworkUtils.isNetworkAvailable(),
                    updateStatusBar = !(SlitteActivity.getInstance() != null &&
                            SlitteActivity.getInstance()?.isSmartClientVisible == true)
                )

                // if following identies are different, send device identity with old person id
                if (isSamePerson(it)
                    != Preferences.getPreference(it, "PREF_INTERSOM_IS_SAME_USER", false)
                ) {
                    TaskExecutor.executeAsynchronous {
                        startService(
                            SlitteDataService.DataIntentFactory
                                .createDataRequestIntent(Globals.eDataTypes.PushRegistration)
                        )
                    }
                }
            }

            // On return, check if the access token is still valid
            if (LoginManager.getInstance().isLoggedIn()) {
                // This restarts the loop that onAppBackgrounded stopped, then checks the access
                // token and the guarded token for renewal.
                LoginManager.getInstance().startRenewLoop(true)
                LoginManager.getInstance().checkTokenRenew(true)
                LoginManager.getInstance().checkCurrentGuardedToken()
            }
        } else {
            m_isAppStart = false

            // On app start check if the access token is expired
            LoginManager.getInstance().checkTokenRenew()
        }

        // The foreground flag is set after the branch, so code running inside the branch still
        // sees the app as not in the foreground.
        isAppForeground = true

        isAppFromBackground

        // Reset
        isAppFromBackground = false

        // chayns app only
        if (isChaynsApp) {
            // The smart client status is checked only for logged-in users. Badges are updated only
            // when the status is ACTIVE; for an enum, === has the same result as ==.
            if (LoginManager.getInstance().isLoggedIn()) LoginManager.getInstance()
                .checkSmartClientStatus(true)
            if (LoginManager.getInstance()
                    .isSmartClientActive() === LoginManager.SmartClientStatus.ACTIVE
            ) LoginManager.getInstance()
                .updateSmartClientBadges()
        }
    }

    /**
     * Only connection failures are acted on. Successful and suspended connections are ignored.
     */
    override fun onConnected(bundle: Bundle?) {}
    override fun onConnectionSuspended(i: Int) {}
    /**
     * The error code is posted on the EventBus, so subscribers can react to a failed Play Services
     * connection.
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        EventBus.getInstance()
            .post(OnGoogleApiClientConnectionFailed(connectionResult.errorCode))
    }

    /**
     * Static state and helpers for the whole process. Most members dereference appContext, which
     * stays null until onCreate sets it, and many persist their values through Preferences or
     * SharedPreferences.
     */
    companion object {
        const val PREF_BLE_SCAN_UNIQUE_DEVICE_ID: String = "PREF_BLE_SCAN_UNIQUE_DEVICE_ID"
        /**
         * This is the fixed prefix that bleServiceUuid completes with the hex digits of the setup
         * key.
         */
        private const val SERVICE_UUID: String = "7a3e7a72-5bdb-405c-bc19-"
        internal val TAG: String = SlitteApp::class.java.name

        /**
         * Backing field for isAppFromBackground. Its setter also mirrors the value into
         * preferences.
         */
        private var m_appFromBackground = false
        private var m_isAppStart = false
        /**
         * Holds the result of isChaynsApp after the first computation, so the resource is read
         * only once per process.
         */
        private var isChaynsAppCache: Boolean? = null
        /**
         * Overwritten by each read of webviewVersion. It is not read back anywhere in the
         * companion.
         */
        private var webviewVersionCode: Long = 0
        private var defaultServerSiteId: String? = null
        /**
         * In-memory server map. While it is empty, getDefaultDavidServerUrls falls back to the
         * copy stored in preferences.
         */
        var serversMap: Map<String, String> = HashMap()

        /**
         * Set in onCreate. Getters called before that return defaults or throw where they use !!.
         */
        var appContext: Context? = null

        // Width and item sizes of the bottom navigation
        private var navigationScreenWidth = 0
        /**
         * The minimum width of one item, 70dp converted to pixels with the system display density.
         */
        private var minItemWidth = 0
        /**
         * The width left after placing every built tab at the minimum width. It is negative when
         * the tabs do not fit.
         */
        private var restSpace = 0
        /**
         * How many items of minimum width fit in the navigation width. myChaynsMoreViewTapps uses
         * it to decide which tabs move to the more list.
         */
        var maxNumberOfItems = 0
            private set

        var isPlayStream = false

        var isDeleteBeaconNoti = false

        var isShownBeaconNoti = false
            private set

        /**
         * Wall-clock time in milliseconds of the last ON_START, set at the start of
         * onAppForegrounded.
         */
        var lastTimeAppForegrounded: Long = 0
            private set

        /**
         * Loaded lazily from preferences on first read, defaulting to isChaynsApp. The setter
         * updates memory and the preference together. The value passed to the setter must be
         * non-null.
         */
        var isEnableSlidingQrScanner: Boolean? = null
            get() {
                if (field == null) field =
                    Preferences.getPreference(appContext, "PREF_ENABLE_SLIDING_SCANNER", isChaynsApp)

                return field
            }
            set(isEnable) {
                field = isEnable
                Preferences.setPreference(
                    appContext, "PREF_ENABLE_SLIDING_SCANNER", isEnable!!
                )
            }

        /**
         * Checks the version of the installed Android webview engine.
         * Check for specific Android WebView versions, that are known for their caching issues.
         *
         * @return true if the webview version has a known caching issue. false otherwise
         */
        val isWebViewWithKnownCachingIssues: Boolean
            get() {
                // Each read queries the package manager again. A failed lookup yields 0, which
                // matches none of the listed values.
                val webviewVersion: Long = webviewVersion
                // The comparisons are exact matches on the number derived from the version name,
                // so any other version, including a failed lookup, returns false.
                if (webviewVersion == 750377067L) {
                    return true
                }
                if (webviewVersion == 750377089L) {
                    return true
                }
                if (webviewVersion == 7503770101L) {
                    return true
                }
                return false
            }

        /**
         * Only ConnectionResult.SUCCESS counts as available. Statuses such as an update being
         * required return false. The getter needs a non-null appContext.
         */
        val isGooglePlayServicesAvailable: Boolean
            /**
             * Returns the status of the Google Play Services.
             *
             * @return true if Google Play Services are available, otherwise false.
             */
            get() {
                    val googleApiAvailability: GoogleApiAvailability =
                        GoogleApiAvailability.getInstance()
                return googleApiAvailability.isGooglePlayServicesAvailable(appContext!!) == ConnectionResult.SUCCESS
            }

        val googlePlayServiceVersion: Int
            /**
             * Checks the version of the installed Google Play Services.
             *
             * @return The version of the installed Google Play services.
             */
            get() {
                    val googleApiAvailability: GoogleApiAvailability =
                        GoogleApiAvailability.getInstance()

                return googleApiAvailability.getApkVersion(appContext!!)
            }

        /**
         * Gets if the current app variant is a debug variant.
         *
         * @return True if the current app variant is debug. False if the current app variant is release.
         */
        val isDebug: Boolean
            get() {
                    // This is a substring match, so any build type containing "debug" or
                    // "hockeyapp" counts. isDevelopment accepts only "debug", which means a
                    // hockeyapp build is debug but not development.
                    val lowerCaseBuildType: String = BuildConfig.BUILD_TYPE.lowercase(Locale.ROOT)
                return lowerCaseBuildType.contains("hockeyapp") ||
                        lowerCaseBuildType.contains("debug")
            }

        /**
         * Gets if the current app variant is a development variant (Dev || Debug).
         *
         * @return True if the current app variant is dev or debug. False if the current app variant release
         */
        val isDevelopment: Boolean
            get() {
                    val lowerCaseBuildType: String = BuildConfig.BUILD_TYPE.lowercase(Locale.ROOT)
                return lowerCaseBuildType.contains("debug")
            }

        /**
         * Returns false when there is no default adapter, when the device lacks the Bluetooth LE
         * feature, or when appContext is null. Otherwise it returns whether the adapter is
         * enabled.
         */
        val isBluetoothOn: Boolean
            get() {
                    val mBluetoothAdapter: BluetoothAdapter =
                        BluetoothAdapter.getDefaultAdapter() ?: return false

                val hasBluetoothLe = appContext?.packageManager
                    ?.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) == true
                if (!hasBluetoothLe) return false

                return mBluetoothAdapter.isEnabled
            }

        val isChaynsApp: Boolean
            /**
             * Gets if the app is a chayns app or a mychayns app.
             *
             * @return True if the app is a chayns app.
             */
            get() {
                // After the first call the cached value is returned. If the first call happens
                // while appContext is null, the comparison with null gives false, and false stays
                // cached for the rest of the process.
                if (isChaynsAppCache != null) return true == isChaynsAppCache
                isChaynsAppCache = appContext?.resources?.getInteger(R.integer.locationid) == 378

                return true == isChaynsAppCache
            }

        val isProductDevice: Boolean
            /**
             * Gets if the given device is a product device. This is needed for test features.
             *
             * @return True if the given device is a product device. Otherwise false.
             */
            get() {
                    // isKnownDeviceId ignores empty entries such as the third one, so only the
                    // non-empty IDs can match, without regard to letter case.
                    return isKnownDeviceId(
                        "f1b125f1ff77ad0c",
                        "53386b9c435c8339",
                        "",
                        "fcd53a4eac697e16",
                        "3e60a972c6b1f52a",
                    )
            }

        val isInstalledFromStore: Boolean
            get() {
                // Returns true only when the installer package name contains one of the two listed
                // store package names. A null installer, such as for sideloaded installs, returns
                // false.
                return if (storePackageName != null && (storePackageName!!.contains("com.android.vending") ||
                            storePackageName!!.contains("com.amazon.venezia"))
                ) {
                    true
                } else {
                    false
                }
            }

        /**
         * Returns null when appContext or its package manager is missing. Otherwise it asks the
         * getInstallerPackageNameNew extension for this app's installer.
         */
        val storePackageName: String?
            get() {
                val applicationContext = appContext
                    ?: return null

                val pm: PackageManager = applicationContext
                    .packageManager ?: return null

                val packageName = applicationContext
                    .packageName
                return pm.getInstallerPackageNameNew(packageName)
            }

        var googleApiClient: GoogleApiClient? = null
            private set

        /**
         * Returns false while the client has not been built, so callers never need to check
         * googleApiClient for null.
         */
        val isGoogleApiClientConnected: Boolean
            get() = if (googleApiClient != null) googleApiClient!!.isConnected() else false

        /**
         * Reads are synchronized and the field is volatile. Writes come from the lifecycle
         * callbacks on the main thread.
         */
        @Volatile
        var isAppForeground: Boolean = false
            @Synchronized get

        /**
         * The getter reads only the in-memory field. The setter writes the field and the
         * preference, so the stored value follows every change.
         */
        var isAppFromBackground: Boolean
            /**
             * Getter for the state of the app.
             *
             * @return true if the app is returning from the backgroud. otherwise false
             */
            get() = m_appFromBackground
            /**
             * Setter for the state of the app.
             *
             * @param isFromBackground true if the app is returning from the backgroud. otherwise false
             */
            set(isFromBackground) {
                m_appFromBackground = isFromBackground

                Preferences.setPreference(
                    appContext, "PREF_APP_APP_FROM_BACKGROUND", isFromBackground
                )
            }

        var isCustomTabsOpened: Boolean = false

        /**
         * Finds a public method named isHighTextContrastEnabled on the AccessibilityManager by
         * reflection and calls it. A result that is not a Boolean, a missing method, or an access
         * or invocation failure all give false. Other exceptions are not caught.
         */
        val isHighTextContrastEnabled: Boolean
            get() {
                val context = appContext

                val accessibilityManager =
                    context!!.getSystemService("accessibility") as AccessibilityManager
                val methods = accessibilityManager.javaClass.methods
                try {
                    for (method in methods) {
                        if (method.name == "isHighTextContrastEnabled") {
                            return method.invoke(accessibilityManager) as? Boolean ?: false
                        }
                    }
                } catch (e: IllegalAccessException) {
                } catch (e: InvocationTargetException) {
                }
                return false
            }

        /**
         * The JSON is parsed on every read. A missing preference or a JSON null gives a default
         * AppModeSettings. Malformed JSON makes Gson throw, and that exception reaches the caller.
         */
        val appModeSettings: AppModeSettings
            get() {
                val appModeSettingsJSON: String? =
                    Preferences.getPreference(appContext, "PREF_SETTINGS_APP_MODE", null as String?)
                if (appModeSettingsJSON == null) return AppModeSettings()

                val gson = Gson()
                return gson.fromJson(appModeSettingsJSON, AppModeSettings::class.java)
                    ?: AppModeSettings()
            }

        /**
         * Created lazily by addTappCallback. Until then, reads return null and removals do
         * nothing.
         */
        private var m_urlTappsCallbacks: SparseArray<String?>? = null
        /**
         * Cached on first read, so a locale change later in the same process is not reflected.
         */
        private var m_sDeviceLanguage: String? = null
        val isTablet: Boolean get() = appContext?.resources?.getBoolean(R.bool.isTablet)?:false

        /**
         * Reads the login session with !!, so a null session throws. The list can still be null
         * when no groups are stored.
         */
        val uACGroups: ArrayList<UACGroup>? get() = LoginManager.getInstance().tobitSession!!.uACGroups

        var setupKey: String? = null

        /**
         * Debug builds read the secret from resources. All other builds return the literal string
         * written in the code.
         */
        val appCenterAppSecret: String
            get() = if (isDebug) appContext!!.getString(R.string.app_center_app_secret) else "<APP_CENTER_APP_SECRET>"

        /**
         * The raw build type is compared exactly, so "debug" and "hockeyapp" give "internal".
         * Otherwise no installer gives "cloud", the Play Store gives null, the other listed store
         * gives "amazon", and any other installer is returned unchanged. Example: release build
         * installed from a file manager, installer null, gives "cloud".
         */
        val installerSource: String? get() {
            val storeName = storePackageName
            val lowerCaseBuildType: String = BuildConfig.BUILD_TYPE
            if (lowerCaseBuildType == "debug" || lowerCaseBuildType == "hockeyapp") return "internal"
            return if (storeName == null) "cloud" else if (storeName.contains("com.android.vending")) null //playstore
            else if (storeName.contains("com.amazon.venezia")) "amazon" else storeName
        }

        val userAgent: String get() = getUserAgent(isChaynsApp)

        /**
         * Builds "<prefix>/<versionCode> (App; <locationid>; <siteID>)", with " internal" appended
         * for debug and hockeyapp builds. Example: isChaynsApp true, version 120 and location 5
         * give "mychayns/120 (App; 5; a-b)".
         */
        fun getUserAgent(isChaynsApp: Boolean): String {
            val lowerCaseBuildType: String = BuildConfig.BUILD_TYPE.lowercase()

            val sb = StringBuilder()
            sb.append(if (isChaynsApp) "mychayns/" else "chayns/")
            sb.append(StaticMethods.getVersionCode(appContext).toString())
            sb.append(" (App; ")
            sb.append(appContext!!.resources.getInteger(R.integer.locationid))
            sb.append("; ")
            sb.append(siteID)
            sb.append(")")
            if (lowerCaseBuildType.contains("hockeyapp") || lowerCaseBuildType.contains("debug")) sb.append(
                " internal"
            )

            return sb.toString()
        }

        /**
         * Joins the two site ID string resources with a dash. With a null appContext both parts
         * print as "null", giving "null-null".
         */
        val siteID: String get() = "${
            appContext?.getString(R.string.site_id1)
        }-${
            appContext?.getString(R.string.site_id2)
        }"

        /**
         * The stored preference wins over the in-memory value, and an empty string is returned
         * when neither is set. The setter writes both, so a null server clears the preference and
         * the getter falls through to "".
         */
        var defaultServer: String?
            get() {
                val lastServerSiteId: String? =
                    Preferences.getPreference(appContext, "PREF_LAST_DAVID3_SERVER", null as String?)

                return lastServerSiteId ?: Companion.defaultServerSiteId ?: ""
            }
            set(server) {
                Companion.defaultServerSiteId = server
                Preferences.setPreference(appContext, "PREF_LAST_DAVID3_SERVER", server)
            }

        /**
         * Format: "chayns/<versionName> (App; <model>; Android <release>; Build: <versionCode>;
         * <siteID>)", plus " internal" for debug and hockeyapp builds. Unlike getUserAgent, it
         * includes the device model and OS release.
         */
        val authUserAgent: String get() {
            val lowerCaseBuildType: String = BuildConfig.BUILD_TYPE.lowercase()

            val sb: StringBuilder = StringBuilder()
            sb.append("chayns/")
            sb.append(StaticMethods.getVersionName(appContext))
            sb.append(" (App; ")
            sb.append(Build.MODEL)
            sb.append("; ")
            sb.append("Android ")
            sb.append(Build.VERSION.RELEASE)
            sb.append("; ")
            sb.append("Build: ")
            sb.append(StaticMethods.getVersionCode(appContext))
            sb.append("; ")
            sb.append(siteID)
            sb.append(")")
            if (lowerCaseBuildType.contains("hockeyapp") || lowerCaseBuildType.contains("debug")) sb.append(
                " internal"
            )

            return sb.toString()
        }

        /**
         * Returns a fixed client name and build number together with deviceName and the OS
         * release. " internal" is appended only when withInternal is true and the build is debug
         * or hockeyapp.
         */
        fun getDavid3UserAgent(withInternal: Boolean): String {
            val lowerCaseBuildType: String = BuildConfig.BUILD_TYPE.lowercase()
            val userAgent = "david3smartclient/1073 (App; " + deviceName + "; Android " +
                    Build.VERSION.RELEASE + "; Build 1073)"
            return if (withInternal && (lowerCaseBuildType.contains("hockeyapp") || lowerCaseBuildType.contains("debug")))
                "$userAgent internal" else userAgent
        }

        val deviceLanguage: String?
            /**
             * Gets the device language.
             *
             * @return Device language
             */
            get() {
                Log.v(TAG, "getDeviceLanguage")

                if (m_sDeviceLanguage == null) m_sDeviceLanguage = Locale.getDefault().displayLanguage

                return m_sDeviceLanguage
            }

        /**
         * The startsWith check is case-sensitive. Example: manufacturer "acme" with model "acme
         * X1" gives "Acme X1", and with model "X1" gives "Acme X1" too.
         */
        val deviceName: String get() {
            val manufacturer: String = Build.MANUFACTURER
            val model: String = Build.MODEL
            return if (model.startsWith(manufacturer)) capitalize(model) else capitalize(manufacturer) + " " + model
        }

        /**
         * Returns -1 when the services are not available or when reading the version throws.
         * Exceptions are logged and not rethrown.
         */
        val huaweiServicesVersionCode: Int
            get() {
                try {
                    return if (HuaweiMessageService.isHuaweiServicesAvailable()) {
                        HuaweiMessageService.getHuaweiServicesVersionCode()

                    } else -1
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e(TAG, e, "Failed getting HMS versioncode")
                    return -1
                }
            }

        /**
         * Gson returns null for a null input string, so this returns null when appContext is null
         * or nothing has been saved yet.
         */
        val davidServersPref: Map<String, String>?
            get() {
                val gson = Gson()
                val type: Type = object : TypeToken<Map<String, String>>() {}.type
                val preferences = appContext?.getSharedPreferences(DAVID_SERVERS, Context.MODE_PRIVATE)
                val data = preferences?.getString(DAVID_SERVERS_LIST, null)
                return gson.fromJson(data, type)
            }

        /**
         * Uses the system display metrics, which describe the whole display and are independent of
         * any activity window.
         */
        val screenHeight: Int
            get() {
                val metrics = Resources.getSystem().displayMetrics
                return metrics.heightPixels
            }

        /**
         * Uses the theme colour from the settings when it is set. Otherwise the colorsheme integer
         * resource selects a colour from the table, for example 5 gives "#37913C", and unknown
         * values give grey. A stored PREF_COLOR_TEST value overrides the result; without it the
         * parsed colour is returned.
         */
        val defaultColorSchemeColor: Int
            get() {
                var colorString: String? =
                    SettingsManager.getINSTANCE(appContext).getThemeColor()
                if (colorString == null) {
                    when (appContext!!.resources.getInteger(R.integer.colorsheme)) {
                        4 -> colorString = "#0055A4"
                        5 -> colorString = "#37913C"
                        6 -> colorString = "#AC0000"
                        7 -> colorString = "#836849"
                        8 -> colorString = "#ff811a"
                        9 -> colorString = "#5E4883"
                        10 -> colorString = "#707FAF"
                        11 -> colorString = "#009EE0"
                        else -> colorString = "#6E6E6E"
                    }
                }
                //check if testmode is enabled
                return Preferences.getPreference(appContext, "PREF_COLOR_TEST", Color.parseColor(colorString))
            }

        /**
         * Color.argb with float arguments exists from API 26, which is why it sits behind the
         * version check. It yields white with alpha 0, that is, a fully transparent colour. Older
         * versions and failures use the colour resource, or 0 when appContext is null.
         */
        val chaynsAppStatusbarColor: Int
            get() {
                    return try {
                    if (Build.VERSION.SDK_INT >= 26) {
                        Color.argb(0f, 1f, 1f, 1f)
                    } else {
                        ContextCompat.getColor(
                            appContext!!, R.color.chayn_app_statusbar_color
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    return if (appContext != null) ContextCompat.getColor(
                        appContext!!, R.color.chayn_app_statusbar_color
                    ) else 0
                }
            }

        /**
         * Looks up the platform's status_bar_height dimension by name. Returns 0 when the
         * identifier is not found or appContext is null.
         */
        val statusBarHeight: Int
            get() {
                var result = 0
                val resources = appContext?.resources
                if (resources != null) {
                    val resourceId =
                        resources.getIdentifier("status_bar_height", "dimen", "android")
                    if (resourceId > 0) result = resources.getDimensionPixelSize(resourceId)
                }
                return result
            }

        /**
         * Returns 0 unless the platform dimension exists and hasNavigationBar detects a bar.
         * Otherwise it returns the dimension in pixels.
         */
        fun getNavigationBarHeight(context: Activity): Int {
            var result = 0
            val resources: Resources = context.resources ?: return 0
            val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            if (resourceId > 0 && hasNavigationBar(context)) {
                result = context.resources?.getDimensionPixelSize(resourceId) ?: resourceId
            }
            return result
        }

        /**
         * Takes the version name of the listed browser package, removes the dots and parses the
         * digits as a Long. Example: "1.2.3" becomes 123. A missing package or a name with
         * non-digit characters throws, the exception is swallowed, and the result is 0.
         */
        val webviewVersion: Long
            get() {
                var webviewVersionCode: Long = 0
                try {
                    val packageManager = appContext!!.packageManager

                    val packageInfo: PackageInfo = packageManager.getPackageInfo("com.android.chrome", 0)

                    // Get the version string
                    val webviewVersionString: String = packageInfo.versionName!!

                    // Get version code
                    webviewVersionCode = webviewVersionString.replace(".", "").trim { it <= ' ' }.toLong()
                } catch (e: Exception) {
                    //empty
                }

                Companion.webviewVersionCode = webviewVersionCode
                return Companion.webviewVersionCode
            }

        val screenWidth: Int
            get() {
                val metrics = Resources.getSystem().displayMetrics
                return metrics.widthPixels
            }

        /**
         * Returns the listed browser package when it is installed and enabled. Otherwise it
         * returns the package of the first default handler for an https VIEW intent that is not
         * this app, or null when no other handler exists.
         */
        val defaultBrowser: String?
            get() {
                var defaultBrowser: String? = "com.android.chrome"

                val data = LogData()

                val pm: PackageManager = appContext!!.packageManager

                var defaultChrome: PackageInfo? = null
                try {
                    defaultChrome = pm.getPackageInfo(defaultBrowser, 0)
                } catch (e: Exception) {
                    Log.w(TAG, "Could not get chrome as default browser")
                }

                if (defaultChrome != null && defaultChrome.applicationInfo!!.enabled) {
                    data.add("defaultChrome", true)
                } else {
                    data.add("defaultChrome", false)

                    //get all possible default browser
                    val activities: List<ResolveInfo> = pm.queryIntentActivities(
                        Intent(Intent.ACTION_VIEW, Uri.parse("https://google.de")), PackageManager.MATCH_DEFAULT_ONLY
                    )

                    val packageName = appContext?.packageName

                    if (activities.isNotEmpty()) {
                        // If the first resolved handler is this app, the list is scanned for the
                        // first entry from another package.
                        if (activities[0].activityInfo.packageName != packageName) {
                            return activities[0].activityInfo.packageName
                        }
                        for (resolveInfo in pm.queryIntentActivities(
                            Intent(Intent.ACTION_VIEW, Uri.parse("https://google.de")), PackageManager.MATCH_DEFAULT_ONLY
                        )) {
                            if (resolveInfo.activityInfo.packageName != packageName) {
                                return resolveInfo.activityInfo.packageName
                            }
                        }
                    }
                    defaultBrowser = null
                }

                return defaultBrowser
            }

        /**
         * Gets the name of the app.
         *
         * @return Gets the app name
         */
        val appName: String get() = appContext?.getString(R.string.app_name)?:""

        /**
         * Dark mode applies only in the chayns app variant, when PREF_ENABLE_SYSTEMCOLORMODE is
         * true (the default), and when the chosen context's configuration has night mode on. A
         * null context falls back to appContext, and if both are null the result is false.
         */
        fun isDarkModeOn(context: Context?): Boolean {
            var ctx = context ?: appContext ?: return false
            if (ctx is SlitteActivity) {
                // For the SlitteActivity, the configuration of the IntercomThreadActivity is used
                // instead while that activity is shown.
                ctx = IntercomThreadActivity.instance?.takeIf { it.isShown } ?: ctx
            }
            return (isChaynsApp && Preferences.getPreference(
                appContext, "PREF_ENABLE_SYSTEMCOLORMODE", true
            ) &&
                    (ctx.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)
        }

        /**
         * Reads the system auto-rotate setting, where 1 means enabled. A missing setting or a null
         * activity gives false.
         */
        fun isDeviceRotationEnabled(activity: Activity?): Boolean {
            if (activity != null) {
                try {
                    val systemAccelerometerRotationEnabled = Settings.System.getInt(
                        activity.contentResolver, Settings.System.ACCELEROMETER_ROTATION
                    )

                    return systemAccelerometerRotationEnabled == 1
                } catch (e: Settings.SettingNotFoundException) {
                    return false
                }
            }
            return false
        }

        /**
         * Returns the navdiation bar offset. This is only needed for the pixel phones to get the same navigation bar height.
         *
         * @return navigation bar offset to get the same height. if the return value is 0, an offset is not necessary.
         */
        fun getNavigationBarOffset(activity: Activity): Int {
            // Example: a navigation bar of 66px at density 2.75 is 24dp, below 40, so on a
            // matching device the offset is 18dp, which is 49px after truncation. Bars of 40dp or
            // more, and all other devices, give 0.
            val navigationHeightDp = (getNavigationBarHeight(activity) / activity.resources.displayMetrics.density).toInt()
            val isGesturNav = navigationHeightDp >= 40
            if (Build.MANUFACTURER == "Google" && Build.MODEL.contains("Pixel", true) && !isGesturNav) {
                return (18 * activity.resources.displayMetrics.density).toInt()
            }
            return 0
        }

        /**
         * Sets the orientation to follow the sensor when system auto-rotate is on, and locks it
         * otherwise.
         */
        fun setActivityRotation(activity: Activity?) {
            if (activity == null) return

            val orientation = if (isDeviceRotationEnabled(activity))
                ActivityInfo.SCREEN_ORIENTATION_SENSOR
            else
                ActivityInfo.SCREEN_ORIENTATION_LOCKED

            activity.requestedOrientation = orientation
        }

        /**
         * The flags are set on the content view, not the decor view. With isDark, the decor's
         * current flags are copied without the light-status-bar flag. Otherwise the content view's
         * flags are replaced by the light-status-bar flag alone. The change runs on the UI thread,
         * and the method does nothing below API 23.
         */
        fun setStatusBarTextColor(activity: Activity?, isDark: Boolean) {
            if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val decor: View = activity.window.decorView

                activity.runOnUiThread {
                    if (isDark) {
                        activity.findViewById<View>(android.R.id.content).systemUiVisibility =
                            decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                    } else {
                        activity.findViewById<View>(android.R.id.content).systemUiVisibility =
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    }
                }
            }
        }

        /**
         * The chayns app variant uses the dark or light fragment background colour. Other variants
         * use the toolbar colour from ColorManager.
         */
        fun setStatusBarColor(activity: Activity?, isDarkMode: Boolean) {
            if (activity == null) return
            val toolbar = ColorManager.getINSTANCE().toolbar
            val color = when {
                isChaynsApp && isDarkMode ->
                    ContextCompat.getColor(activity, R.color.fragment_background_dark_mode)
                isChaynsApp && !isDarkMode ->
                    ContextCompat.getColor(activity, R.color.fragment_background_light_mode)
                else -> toolbar
            }
            setStatusBarColor(activity, color)
        }

        /**
         * The change is posted to the main looper, so this can be called from any thread. Below
         * API 23 only the translucent status flag is cleared and the colour i is not used.
         */
        fun setStatusBarColor(activity: Activity?, i: Int) {
            if (activity == null) {
                return
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Handler(Looper.getMainLooper()).post { activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) }
            } else {
                Handler(Looper.getMainLooper()).post { activity.window.statusBarColor = i }
            }
        }


        /**
         * Does nothing below API 26. The light navigation bar flag replaces all other system UI
         * visibility flags, and in the chayns app variant's dark mode the flags are reset to
         * visible with the dark background colour.
         */
        fun setNavigationBarColor(activity: Activity, isDark: Boolean) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
            var uiVisibilityFlag = View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            var navBarColor = ContextCompat.getColor(
                activity,
                R.color.custom_bootom_nav_bar_background_light_mode
            )
            if (isChaynsApp && isDark) {
                navBarColor = ContextCompat.getColor(
                    activity,
                    R.color.custom_bootom_nav_bar_background_dark_mode
                )
                uiVisibilityFlag = View.SYSTEM_UI_FLAG_VISIBLE
            }
            activity.window.decorView.systemUiVisibility = uiVisibilityFlag
            activity.window.navigationBarColor = navBarColor
        }

        /**
         * The warning is logged only while m_isAppStart is true, which is from onCreate until the
         * first ON_START. Later calls only return the result.
         */
        fun checkGooglePlayAvailability(): Boolean {
            val gApi = GoogleApiAvailability.getInstance()
            val playServicesStatus = gApi.isGooglePlayServicesAvailable(appContext!!)
            val playServicesAvailable: Boolean = playServicesStatus == ConnectionResult.SUCCESS
            if (!playServicesAvailable) {
                if (m_isAppStart) {
                    Log.w(TAG, "Missing Google Play Services")
                }
            }
            return playServicesAvailable
        }

        /**
         * Does nothing except log when the context, url or appContext is missing. Any failure
         * while building or launching is logged together with the url and addBundle.
         */
        fun openCustomTabIntent(context: Context?, addBundle: Boolean, url: String?) {
            if (context == null || url.isNullOrEmpty() || appContext == null) {
                Log.e(TAG, "openCustomTabIntent - missing params")
                return
            }

            val data = LogData().add("url", url)
                .add("addBundle", addBundle)

            try {
                // Set custom color for action bar in custom tabs
                val intentBuilder = CustomTabsIntent.Builder(null as CustomTabsSession?)
                intentBuilder.setToolbarColor(ColorManager.getINSTANCE().toolbar)

                // Set custom BACK button icon
                intentBuilder.setCloseButtonIcon(
                    BitmapFactory.decodeResource(context.resources, R.drawable.ic_arrow_back)
                )

                // Add title to custom tab (url)
                intentBuilder.setShowTitle(true)

                // Add default share action in custom tab
                intentBuilder.setShareState(CustomTabsIntent.SHARE_STATE_ON)

                // Add auto hide of UrlEntryBar in custom tab (on scroll)
                intentBuilder.setUrlBarHidingEnabled(true)

                val intent: CustomTabsIntent = intentBuilder.build()

                //add authorization header
                if (addBundle) {
                    val bundle = Bundle()
                    if (LoginManager.getInstance()
                            .getCurrentToken() != null
                    ) {
                        bundle.putString(
                            "Authorization", "Bearer " + LoginManager.getInstance()
                                .getCurrentToken()
                        )
                        // The headers bundle is attached only when a current token exists, so with
                        // addBundle true and no token the tab opens without an Authorization
                        // header.
                        intent.intent.putExtra("com.android.browser.headers", bundle)
                    }
                }

                // Set right running browser for intent
                val browserPackage: String? = defaultBrowser

                // When defaultBrowser finds a package, the intent is bound to it. When it returns
                // null, the system chooses the handler.
                if (browserPackage != null) {
                    intent.intent.setPackage(browserPackage)
                    intent.launchUrl(context, Uri.parse(url))
                } else {
                    intent.launchUrl(context, Uri.parse(url))
                }

                // Set only after a launch that did not throw. Nothing in the companion resets it
                // to false.
                isCustomTabsOpened = true
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(TAG, e, "Failed openCustomTabIntent", data)
            }
        }

        /**
         * Sets TabManager's timestamp and each listed timestamp preference to 0. onCreate calls
         * this together with clearing the cache when the version or language has changed.
         */
        fun resetTimeStamps() {
            val context = appContext

            TabManager.getINSTANCE().setTimestamp(0)
            Preferences.setPreference(context, "background_picture_timestamp", 0)
            Preferences.setPreference(context, "PREF_ALBUMS_TIMESTAMP", 0)
            Preferences.setPreference(context, "PREF_MYCHAYNS_PUSH_TIMESTAMP", 0)
            Preferences.setPreference(context, "app_background_timestamp", 0)
            Preferences.setPreference(context, "PREFERENCES_LAST_CHECKIN_TIMESTAMP", 0)
            Preferences.setPreference(context, "PREFERENCES_SECOND_LAYER_PICTURE_TIMESTAMP", 0)
            Preferences.setPreference(
                context, "PREFERENCES_SPLASHSCREEN_PICTURE_BRANDING_TIMESTAMP", 0
            )
            Preferences.setPreference(context, "splashscreen_picture_timestamp", 0)
            Preferences.setPreference(context, "PREFERENCES_TAPP_TITLE_VIDEO_TIMESTAMPS", 0)
            Preferences.setPreference(
                context, "PREFERENCES_TAPP_SECOND_LAYER_IMAGE_TIMESTAMPS", 0
            )
        }

        /**
         * Deletes the content of the given folder recursively.
         *
         * @return number of deleted files and folders
         */
        private suspend fun clearCacheFolder(dir: File): Int {
            // Deletes children depth first and counts every deleted file and folder; dir itself is
            // kept. Example: a cache holding a.txt and sub/b.txt gives 1 for b.txt, 1 for sub and
            // 1 for a.txt, so 3. listFiles returning null counts as empty.
            return withContext(Dispatchers.IO) {
                var deletedFiles = 0
                if (dir.isDirectory) {
                    dir.listFiles()?.forEach { child ->
                        if (child.isDirectory) {
                            deletedFiles += clearCacheFolder(child)
                        }
                        if (child.delete()) {
                            deletedFiles++
                        }
                    }
                }
                deletedFiles
            }
        }

        fun clearCache() {
            // Does nothing below API 24. Otherwise the deletion runs in a new IO scope and this
            // call returns before the deletion finishes.
            if (Build.VERSION.SDK_INT < 24) return  // Api 24+
            val scope = CoroutineScope(Dispatchers.IO)
            scope.launch {
                appContext?.cacheDir?.let { clearCacheFolder(it) }
            }
        }

        /**
         * Debug and hockeyapp builds always allow debugging. Otherwise the user needs a UAC group
         * with the listed ID or named "Developers", with letter case ignored.
         */
        fun canWebViewDebugging(): Boolean {
            // Only internal builds can be debugged
            // Only with groupID 22847 can be debugged

            //check for development version
            if (isDebug) {
                return true
            }

            //get uacgroups
            val uacGroups = uACGroups
            if (uacGroups == null) {
                return false
            }

            for (uacGroup in uacGroups) {
                if (uacGroup.groupID == 22847 || "Developers".equals(
                        uacGroup.groupName, true
                    )
                ) {
                    return true
                }
            }

            return false
        }

        /**
         * Checks if the user is in a specific UACGroup.
         *
         * @param _uacGroupID UACGroupID you are searching for
         * @param _checkActive False: UACGroup can be active or not active
         * True : UACGroup needs to be active
         * @return true if he is, otherwise false.
         */
        fun isInUACGroup(_uacGroupID: Int, _checkActive: Boolean): Boolean {
            val uacGroups = uACGroups
            if (uacGroups == null) return false
            if (uacGroups.size > 0) {
                for (uacGroup in uacGroups) {
                    if (uacGroup.groupID == _uacGroupID) {
                        return if (_checkActive) uacGroup.isActive else true
                    }
                }
            }

            return false
        }

        fun isInUACGroup(_uacGroupID: Int): Boolean {
            return isInUACGroup(_uacGroupID, false)
        }

        /**
         * Matches the group name with letter case ignored, and does not look at whether the group
         * is active.
         */
        fun isInUACGroup(_uacGroup: String): Boolean {
            val uacGroups = uACGroups
            if (uacGroups == null) return false
            if (uacGroups.size > 0) {
                for (uacGroup in uacGroups) {
                    if (_uacGroup.equals(uacGroup.groupName, true)) return true
                }
            }
            return false
        }

        /**
         * Returns null when no callback has been stored or the table has not been created.
         */
        fun getTappCallbacks(tappID: Int): String? {
            return if (m_urlTappsCallbacks != null) m_urlTappsCallbacks!!.get(tappID) else null
        }

        fun removeTappCallbacks(tappID: Int) {
            if (m_urlTappsCallbacks != null) m_urlTappsCallbacks!!.delete(tappID)
        }

        /**
         * A second callback for the same tapp is joined with ";". Example: adding "a" and then "b"
         * for tapp 7 stores "a;b". Duplicates are not filtered.
         */
        fun addTappCallback(tappID: Int, callback: String) {
            if (m_urlTappsCallbacks == null) m_urlTappsCallbacks =
                SparseArray()
            val existingCallback: String? = m_urlTappsCallbacks!!.get(tappID)
            if (existingCallback == null) m_urlTappsCallbacks!!.put(tappID, callback)
            else m_urlTappsCallbacks!!.put(
                tappID, "$existingCallback;$callback"
            )
        }

        /**
         * Created lazily by addTappURLParam and keyed by tapp ID.
         */
        private var m_urlTappsParams: SparseArray<String?>? = null

        /**
         * The tapp that is currently open. -1 if no new tapp is open.
         */
        @Volatile
        var currentTappId: Int = -1
            /**
             * Access is synchronized in both directions, so threads see a consistent value.
             */
            @Synchronized get
            @Synchronized set

        fun getTappURLParam(_tappID: Int): String? {
            return if (m_urlTappsParams != null) m_urlTappsParams!!.get(_tappID) else null
        }

        fun removeTappURLParam(_tappID: Int) {
            if (m_urlTappsParams != null) m_urlTappsParams!!.delete(_tappID)
        }

        /**
         * Skips the add when every non-empty piece of the new param is already stored. Otherwise
         * it removes a leading "?" and then a leading "&" and joins with "&". Example: stored
         * "a=1&b=2" with "?b=2" adds nothing. "&c=3" gives "a=1&b=2&c=3". "&?x" is stored as "?x".
         */
        fun addTappURLParam(_tappID: Int, _param: String?) {
            var _param = _param
            val param: String? = getTappURLParam(_tappID)
            if (param != null) {
                val currentParams: List<String> = param.split("?", "&")
                val newParams: List<String>? = _param?.split("?", "&")?.filter { it.isNotEmpty() }
                // A new param of only separators, such as "?", splits into an empty list after
                // filtering. containsAll of an empty list is true, so nothing is added.
                if (newParams != null && currentParams.containsAll(newParams)) {
                    return
                }
            }

            if (m_urlTappsParams == null) m_urlTappsParams =
                SparseArray()
            if (_param?.isNotEmpty() == true) {
                if (_param?.startsWith("?") == true) _param = _param.substring(1)
                if (_param?.startsWith("&") == true) _param = _param.substring(1)
            }
            val existingParam: String? = m_urlTappsParams!!.get(_tappID)
            if (existingParam == null) m_urlTappsParams!!.put(_tappID, _param)
            else m_urlTappsParams!!.put(
                _tappID, "$existingParam&$_param"
            )
        }

        // -2: orientation not set yet
        var currentScreenOrientation = -2

        /**
         * Passing -2 with an activity applies the system auto-rotate setting to that activity
         * before the value is stored.
         */
        fun setCurrentScreenOrientation(activity: Activity?, orientation: Int) {
            if (activity != null && orientation == -2) {
                setActivityRotation(activity)
            }

            currentScreenOrientation = orientation
        }

        /**
         * An empty list, or a null or empty device identifier, gives false. Empty entries never
         * match, and IDs are compared with letter case ignored.
         */
        private fun isKnownDeviceId(vararg knownIds: String): Boolean {
            if (knownIds.isEmpty()) {
                return false
            }

            val deviceIdentifier: String? = DeviceIdentifier.getDeviceIdentifier(appContext)
            if (deviceIdentifier == null || deviceIdentifier.isEmpty()) {
                return false
            }

            for (knownId in knownIds) {
                if (knownId.isNotEmpty() && deviceIdentifier.equals(knownId, ignoreCase = true)) {
                    return true
                }
            }

            return false
        }

        fun getColorSchemeID(color: Int): Int {
            // The alpha byte is masked off and the colour is formatted as six uppercase hex
            // digits. Example: 0xFF0055A4 gives "#0055A4" and so 4. The comparison ignores case
            // because the table contains lowercase entries like "#ff811a".
            val colorHex = String.format("#%06X", 0xFFFFFF and color)

            if (colorHex.equals("#0055A4", ignoreCase = true)) {
                return 4
            } else if (colorHex.equals("#37913C", ignoreCase = true)) {
                return 5
            } else if (colorHex.equals("#AC0000", ignoreCase = true)) {
                return 6
            } else if (colorHex.equals("#836849", ignoreCase = true)) {
                return 7
            } else if (colorHex.equals("#ff811a", ignoreCase = true)) {
                return 8
            } else if (colorHex.equals("#5E4883", ignoreCase = true)) {
                return 9
            } else if (colorHex.equals("#707FAF", ignoreCase = true)) {
                return 10
            } else if (colorHex.equals("#009EE0", ignoreCase = true)) {
                return 11
            } else {
                // Any colour that is not in the table gives 1.
                return 1
            }
        }

        /**
         * An interruption is only printed. Thread.sleep clears the thread's interrupt status when
         * it throws, so callers do not see the interrupt.
         */
        fun sleep(millis: Int) {
            try {
                Thread.sleep(millis.toLong())
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }

        /**
         * Returns a value only for a setup key of exactly six characters. Each character with a
         * code from 0x10 to 0xFF adds two hex digits, so six such characters add twelve after the
         * prefix.
         */
        fun bleServiceUuid(): String? {
            if (setupKey != null) if (setupKey!!.length == 6) return "$SERVICE_UUID${asAscii(
                setupKey!!
            )}"
            return null
        }

        /**
         * Appends each character's code in lowercase hex without padding. Example: "AB" gives
         * "4142", and a character with code below 16 adds only one digit.
         */
        private fun asAscii(str: String): String {
            val sb: StringBuilder = StringBuilder()
            for (c in str.toCharArray()) {
                sb.append(Integer.toHexString(c.code))
            }
            return sb.toString()
        }

        /**
         * Treats the gap between the real display height and the usable height as a navigation bar
         * when it is taller than the status bar. Example: real 2400, usable 2274 and status bar 63
         * give a gap of 126, so true. Only the vertical difference is measured.
         */
        fun hasNavigationBar(context: Context): Boolean {
            val statusBarHeight = this.statusBarHeight

            val displayHelper = DisplayHelper(context)
            val size: Point = displayHelper.size
            val realSize: Point = displayHelper.realSize
            val screenHeight: Int = size.y
            val realScreenHeight: Int = realSize.y
            val navigationBarHeight: Int = realScreenHeight - screenHeight

            return navigationBarHeight > statusBarHeight
        }

        var extraTabsList: ArrayList<Tab>? = null

        /**
         * Calls getMyChaynsBottomNavigationTapps first, which also updates maxNumberOfItems.
         * Example: 7 visible tabs with room for 5 move the tabs at positions 4 to 6 into the more
         * list. Fewer than 5 tabs, or no more tabs than fit, give an empty list.
         */
        fun myChaynsMoreViewTapps(): ArrayList<Tab> {
            val tappList = ArrayList<Tab>()

            try {
                val listOfVisibleTapps: ArrayList<Tab> = getMyChaynsBottomNavigationTapps()
                val listOfVisibleTappsSize: Int = listOfVisibleTapps.size
                //if count is less the 5 no tapp will be add in more array
                if (listOfVisibleTappsSize < 5) {
                    return tappList
                }


                //Add last visible tapp and all the next after that into more array
                val filterValue = maxNumberOfItems - 1
                if (listOfVisibleTappsSize > maxNumberOfItems) {
                    // The account tab is looked up in TabManager under the first ID, then under
                    // the second, and added at the front of the more list when found.
                    val accountTapp: Tab? =
                        if (TabManager.getINSTANCE() != null) TabManager.getINSTANCE()
                            .getTapp(-2) else null
                    val tempAccountTapp: Tab? =
                        if (accountTapp == null && TabManager.getINSTANCE() != null) TabManager.getINSTANCE()
                            .getTapp(552789) else accountTapp
                    if (tempAccountTapp != null) {
                        tappList.add(tempAccountTapp)
                    }
                    // Tabs with either account ID are inserted at the front, and all other tabs
                    // keep their order.
                    for (i in filterValue.coerceAtLeast(0) until listOfVisibleTappsSize) {
                        if (listOfVisibleTapps.get(i).getTappID() == -2 || listOfVisibleTapps.get(
                                i
                            ).getTappID()==552789
                        ) {
                            tappList.add(0, listOfVisibleTapps.get(i))
                        } else {
                            tappList.add(listOfVisibleTapps.get(i))
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(TAG, e, "Error while creating extraTabsList")
            } finally {
                //fill up extraTabsList
                extraTabsList = tappList
            }

            return tappList
        }

        var chaynsBottomTabs: ArrayList<Tab>? = null

        /**
         * Builds the bottom tabs in this order: the home tab with its text hidden, the optional
         * david3 tab, the calendar tab, the bedarfsmesse tab, the chayns.ID and account tabs, the
         * webshop tab and finally the settings tab. It then recomputes the navigation widths and
         * stores the list in chaynsBottomTabs. The width step needs a live SlitteActivity
         * instance.
         */
        fun getMyChaynsBottomNavigationTapps(): ArrayList<Tab> {
            val tappList = ArrayList<Tab>()

            val context: Context? = appContext

            //Create home tapp
            val homeTapp: Tab? = TabManager.getINSTANCE().getTapp(393112)

            if (homeTapp != null) {
                homeTapp.setShowText(false)
                tappList.add(0, homeTapp)
            }

            //Create david3 tapp
            if (Preferences.getPreference(appContext, "PREF_DAVID3_AVAILABLE", false)) {
                val david3Tapp = Tab()
                david3Tapp.setTappID(appContext!!.resources.getInteger(R.integer.david3_tappid))
                david3Tapp.setText(context!!.getString(R.string.smartclient_inbox))
                david3Tapp.setIcon("far fa-envelope")
                david3Tapp.setIconStyle(1)
                tappList.add(david3Tapp)
                // The new tab is registered with TabManager, so later getTapp lookups by its ID
                // find it.
                TabManager.getINSTANCE().addTab(david3Tapp)
            }

            val calendarTapp: Tab? = TabManager.getINSTANCE().getTapp(251441)
            if (calendarTapp != null) tappList.add(calendarTapp)

            val bedarfsmesseTapp: Tab? = TabManager.getINSTANCE().getTapp(250357)
            if (bedarfsmesseTapp != null) tappList.add(bedarfsmesseTapp)

            val accountTapp: Tab? = TabManager.getINSTANCE().getTapp(250359)

            val chaynsTapp = Tab()
            chaynsTapp.setTappID(-600)
            chaynsTapp.setIcon("ts-chayns")

            // ############ chaynsId ############
            var chaynsIDTapp: Tab? = TabManager.getINSTANCE().getTapp(-2)
            if (chaynsIDTapp == null) {
                chaynsIDTapp = TabManager.getINSTANCE()?.getTapp(552789)
            }
            if (chaynsIDTapp != null) {
                // A chayns.ID tab whose text contains no "." is renamed to "chayns.ID". Texts that
                // already contain a dot are kept.
                if (chaynsIDTapp.text.indexOf(".") == -1) {
                    chaynsIDTapp.setText("chayns.ID")
                }
                chaynsTapp.setTappID(chaynsIDTapp.getTappID())
            }

            // Order of chaynsId and account tapp depends on the david3 availability
            if (Preferences.getPreference(appContext, "PREF_DAVID3_AVAILABLE", false)) {
                if (chaynsIDTapp != null) tappList.add(chaynsIDTapp)
                if (accountTapp != null) tappList.add(accountTapp)
            } else {
                if (accountTapp != null) tappList.add(accountTapp)
                if (chaynsIDTapp != null) tappList.add(chaynsIDTapp)
            }

            // ############ assistant-block ############
            if (Preferences.getPreference(appContext, "PREF_DAVID3_AVAILABLE", false)) {
                val assistantTabModelTemp = Tab()

                if ("release".contains("hockeyapp") || "release".contains("debug")) {
                    val assistantText: String? = context?.resources?.getString(R.string.STR_DAVID_MENU_CALENDAR)
                    assistantTabModelTemp.setText(assistantText)
                    assistantTabModelTemp.setIconStyle(SetBottomTappsCall.IconStyle.REGULAR.value)
                    assistantTabModelTemp.setIcon("far fa-calendar-alt")
                    assistantTabModelTemp.setTappID(
                        context?.resources?.getInteger(R.integer.calendar_tappid)!!
                    )
                    assistantTabModelTemp.setUrl("https://app-portal.example/calendar?isMyChaynsApp=true&TappID=9999999&OS=##os##&color=##color##&font=##fontid##&deviceColorMode=##colormode##&lang=##lang##&siteId=##siteId##&AppVersion=##version##&davidSiteId=##davidSiteId##")
                    assistantTabModelTemp.setName("calendar")
                    tappList.add(assistantTabModelTemp)
                    TabManager.getINSTANCE().addTab(assistantTabModelTemp)
                }
            }

            val webshopAppTapp = TabManager.getINSTANCE().getTapp(599952)
            if (webshopAppTapp != null) tappList.add(webshopAppTapp)

            //add settings tapp manually
            val settingsTappNW = Tab()
            // ID -600 is how the click handling tells the settings tab apart from other tabs.
            settingsTappNW.setTappID(-600) // for handling this case in  setOnClickListener
            settingsTappNW.setText(if (context != null) context.getString(R.string.settings) else null)
            settingsTappNW.setIconStyle(0)
            settingsTappNW.setIcon("fa-cog")
            tappList.add(settingsTappNW)

            navigationScreenWidth = getScreenWidth(SlitteActivity.getInstance()!!)
            minItemWidth = (70 * Resources.getSystem().displayMetrics.density).toInt()
            restSpace = navigationScreenWidth - (minItemWidth * tappList.size)
            // Example: width 1080px at density 2.625 gives a minimum item width of 183px and room
            // for 1080 / 183, that is 5 items after truncation.
            maxNumberOfItems = (navigationScreenWidth / minItemWidth.toFloat()).toInt()

            chaynsBottomTabs = tappList
            return tappList
        }

        /**
         * Draws a Font Awesome icon into a square bitmap whose side is the bottom navigation icon
         * width. Any exception is only printed, so the result can be an empty bitmap, or null when
         * the failure happens before the bitmap is created.
         */
        fun faIconAsBitmap(_iconName: String, withShadow: Boolean, iconStyle: Iconify.FAIconStyle): Bitmap? {
            var bmpIcon: Bitmap? = null

            try {
                val context = appContext!!

                val iconSize = context.resources.getDimensionPixelSize(R.dimen.bottom_navigation_icon_width)

                bmpIcon = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888)

                // Create icon drawable
                val faIcon: FAIcon =
                    FAIconManager.getInstance(context).getFAIcon(_iconName)

                var color: Int

                // The chayns app variant always uses white. Other variants use the theme mode from
                // the settings, which a stored PREF_DARK_MODE_TEST value overrides.
                if (isChaynsApp) color = Color.WHITE
                else {
                    val themeMode: ColorManager.MODE =
                        SettingsManager.getINSTANCE(context).getThemeMode()

                    var mode = themeMode

                    if (Preferences.exists(context, "PREF_DARK_MODE_TEST")) {
                        mode = if (Preferences.getPreference(
                                context, "PREF_DARK_MODE_TEST", false
                            )
                        ) ColorManager.MODE.DARK else ColorManager.MODE.LIGHT
                    }

                    // With high text contrast on, dark mode uses black and light mode uses white.
                    // Otherwise both use ColorManager's body text colour.
                    if (mode === ColorManager.MODE.DARK) {
                        color = if (isHighTextContrastEnabled) Color.BLACK
                        else ColorManager.getINSTANCE().bodyText
                    } else {
                        color =
                            if (isHighTextContrastEnabled) Color.WHITE else ColorManager.getINSTANCE()
                                .bodyText
                    }
                }

                val typefaceIcon: Drawable? =
                    FAIconManager.getInstance(context).getIconDrawable(
                        context, faIcon, iconStyle, context.resources.getDimension(
                            R.dimen.bottom_navigation_icon_width
                        ).toInt(), context.resources.getDimension(R.dimen.bottom_navigation_icon_height).toInt(),
                        color, withShadow, 0
                    )

                if (typefaceIcon != null) {
                    val canvas = Canvas(bmpIcon)
                    typefaceIcon.draw(canvas)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return bmpIcon
        }

        /**
         * Uppercases the first letter of the text and the first letter after each whitespace,
         * leaving every other character unchanged. Example: "acme corp" gives "Acme Corp", and
         * "1abc" gives "1Abc". Empty text is returned as it is.
         */
        private fun capitalize(str: String): String {
            if (TextUtils.isEmpty(str)) {
                return str
            }
            val phrase = StringBuilder()
            var capitalizeNext = true
            for (c in str.toCharArray()) {
                if (capitalizeNext && Character.isLetter(c)) {
                    phrase.append(Character.toUpperCase(c))
                    capitalizeNext = false
                    continue
                }
                if (Character.isWhitespace(c)) {
                    capitalizeNext = true
                }
                phrase.append(c)
            }
            return phrase.toString()
        }

        private fun getScreenWidth(activity: Activity): Int {
            var width: Int

            // From API 30 on, the width is the window bounds minus the left and right system bar
            // insets. Older versions use the default display's width in pixels.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val windowMetrics: WindowMetrics = activity.getWindowManager()
                    .getCurrentWindowMetrics()
                val insets: Insets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(
                    WindowInsets.Type.systemBars()
                )
                width =
                    windowMetrics.getBounds().width() - insets.left - insets.right
            } else {
                val displayMetrics = DisplayMetrics()

                activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics)
                width = displayMetrics.widthPixels
            }
            return width
        }

        /**
         * Looks the site ID up in the in-memory map, or in the stored map while the in-memory one
         * is empty. A null result is logged with the site ID, the list size and whether the key
         * was present.
         */
        fun getDefaultDavidServerUrls(_defaultServerSiteId: String?): String? {
            var result: String? = null

            // try to get server list
            var serverList: Map<String, String>? = serversMap
            if (serversMap.isEmpty()) serverList = davidServersPref

            // find correct default url
            if (_defaultServerSiteId != null && serverList != null && !serverList.isEmpty()
                && serverList.containsKey(_defaultServerSiteId)
            ) result = serverList.get(_defaultServerSiteId)

            // Log
            if (result == null) {
                val data = LogData().add("siteId", _defaultServerSiteId)

                if (serverList == null) data.add("serverList", "null")
                else data.add("serverListSize", serverList.size)
                    .add(
                        "containsSiteId", (_defaultServerSiteId != null)
                                && serverList.containsKey(_defaultServerSiteId)
                    )

                Log.w(TAG, "getDefaultDavidServerUrls is null", data)
            }
            return result
        }

        /**
         * The map is kept in memory and also saved to preferences, so getDefaultDavidServerUrls
         * can still find it after a process restart, while serversMap is empty.
         */
        fun setDavidServers(_serversMap: Map<String, String>) {
            serversMap = _serversMap
            saveDavidServersPref()
        }

        /**
         * Applies only the language of the first system locale, without country, to the app
         * resources. With a null appContext it does nothing.
         */
        fun updateAppLanguage() {
            val resources: Resources = appContext?.resources ?: return
            val locales = ConfigurationCompat.getLocales(Resources.getSystem().configuration)
            val displayMetrics: DisplayMetrics = resources.displayMetrics
            val config: Configuration = resources.configuration
            config.setLocale(Locale(locales.get(0)!!.language))

            resources.updateConfiguration(config, displayMetrics)
        }

        /**
         * Preference key names used by saveDavidServersPref and davidServersPref. They are
         * mutable, so changing them redirects both methods.
         */
        var DAVID_SERVERS_LIST: String = "DAVID_SERVERS_LIST"
        var DAVID_SERVERS: String = "DAVID_SERVERS"
        /**
         * Replaces the whole stored map with the current serversMap serialized to JSON.
         */
        private fun saveDavidServersPref() {
            val gson = Gson()
            val listString = gson.toJson(serversMap)

            val mPrefs: SharedPreferences =
                appContext!!.getSharedPreferences(DAVID_SERVERS, Context.MODE_PRIVATE)
            val prefsEditor: SharedPreferences.Editor = mPrefs.edit()
            prefsEditor.putString(DAVID_SERVERS_LIST, listString).apply()
        }

        /**
         * Finds the running process whose pid equals this process's pid and returns its name. It
         * returns null when there is no ActivityManager or no match.
         */
        private fun getProcessName(context: Context?): String? {
            val activityManager: ActivityManager? =
                context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            if (activityManager != null) {
                val runningServiceInfoList: List<ActivityManager.RunningAppProcessInfo>? =
                    activityManager.getRunningAppProcesses()
                if (runningServiceInfoList != null) {
                    for (service in runningServiceInfoList) {
                        if (service.pid == android.os.Process.myPid()) {
                            return service.processName
                        }
                    }
                }
            }
            return null
        }

        /**
         * Returns true when the process name contains the listed marker, which onCreate uses to
         * skip most of its setup.
         */
        val isUnityProcess: Boolean
            get() {
                val processName: String? = getProcessName(appContext)
                return processName != null && processName.contains("ChaynsUnityPlayer")
            }

        /**
         * Serializes the in-memory appWidgetArray. A null list is stored as the JSON text "null",
         * which appWidgetListPref reads back as an empty list.
         */
        fun saveAppWidgetListPref() {
            val gson = Gson()
            val listString = gson.toJson(appWidgetArray)

            Log.d("MA-TEST", "listString: $listString")

            val mPrefs: SharedPreferences =
                appContext!!.getSharedPreferences(APP_WIDGETS, Context.MODE_PRIVATE)
            val prefsEditor: SharedPreferences.Editor = mPrefs.edit()
            prefsEditor.putString(APP_WIDGET_LIST, listString).apply()
        }

        /**
         * The stored JSON is parsed twice: once to test for null and once to return it. Missing
         * data, a null appContext or a JSON null all give an empty list.
         */
        val appWidgetListPref: ArrayList<AppWidgetDetails>
            get() {
                val gson = Gson()
                val mPrefs: SharedPreferences? =
                    if (appContext==null) null else appContext!!.getSharedPreferences(APP_WIDGETS, Context.MODE_PRIVATE)
                val listString = mPrefs?.getString(APP_WIDGET_LIST, null)
                val type: Type = object : TypeToken<ArrayList<AppWidgetDetails>>() {}.type
                return if (gson.fromJson<ArrayList<AppWidgetDetails>?>(
                        listString, type
                    ) == null
                ) ArrayList<AppWidgetDetails>() else gson.fromJson<ArrayList<AppWidgetDetails>>(
                    listString, type
                )
            }

        /**
         * Loaded from appWidgetListPref in onCreate. saveAppWidgetListPref persists its current
         * contents.
         */
        var appWidgetArray: ArrayList<AppWidgetDetails>? = ArrayList<AppWidgetDetails>()

        /**
         * Preference file name and key shared by saveAppWidgetListPref and appWidgetListPref.
         */
        var APP_WIDGET_LIST = "APP_WIDGET_LIST"

        var APP_WIDGETS = "APP_WIDGETS"
    }
}
