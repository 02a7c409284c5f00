/*
 * Sets up a WebView for chayns pages and connects it to the native call handling. init configures
 * settings and the user agent, then builds a ChaynsCallsImpl for this view, a ChaynsCalls over
 * every factory, and the GeneralCalls and payment interfaces. It also registers a connectivity
 * receiver on the application context and subscribes to the default EventBus. Every load passes
 * through checkForceReload, which turns a pending forced reload into a no-cache load, and
 * withURLParams, which appends the tapp's stored parameters and fills placeholders. Native results
 * arrive as bus events or direct calls and go through fire, which finds the page's callback and,
 * for one-shot results, removes it first; destroy undoes the receiver and bus registration once.
 */
package com.Renrivo.android.slitte.web;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.Renrivo.android.bluetooth.models.Device;
import com.Renrivo.android.chayns.calls.ChaynsCalls;
import com.Renrivo.android.chayns.calls.GeneralCallsInterface;
import com.Renrivo.android.chayns.calls.PaymentCallsInterface;
import com.Renrivo.android.chayns.calls.action.general.QRScanCall;
import com.Renrivo.android.chayns.calls.action.general.RequestGeoLocationCall;
import com.Renrivo.android.chayns.calls.action.general.SetActionCallbackCall;
import com.Renrivo.android.chayns.calls.action.general.TobitLoginCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.TobitLoginResponse;
import com.Renrivo.android.helpers.NetworkUtils;
import com.Renrivo.android.helpers.SlitteURLHelper;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.BuildConfig;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnChoosePictureEvent;
import com.Renrivo.android.slitte.events.OnFileUploadResultEvent;
import com.Renrivo.android.slitte.events.OnLoadFromCacheCompleteEvent;
import com.Renrivo.android.slitte.events.OnLoggedInEvent;
import com.Renrivo.android.slitte.events.OnLoggedOutEvent;
import com.Renrivo.android.slitte.events.OnNFCCardRecognitionEvent;
import com.Renrivo.android.slitte.events.OnProCardEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.call.ChaynsARFactory;
import com.Renrivo.android.slitte.web.call.ChaynsAudioFactory;
import com.Renrivo.android.slitte.web.call.ChaynsBarforceFactory;
import com.Renrivo.android.slitte.web.call.ChaynsBeaconFactory;
import com.Renrivo.android.slitte.web.call.ChaynsBleDevicesFactory;
import com.Renrivo.android.slitte.web.call.ChaynsBluetoothFactory;
import com.Renrivo.android.slitte.web.call.ChaynsCompassFactory;
import com.Renrivo.android.slitte.web.call.ChaynsDataFactory;
import com.Renrivo.android.slitte.web.call.ChaynsDeviceFactory;
import com.Renrivo.android.slitte.web.call.ChaynsDialogFactory;
import com.Renrivo.android.slitte.web.call.ChaynsFTLFactory;
import com.Renrivo.android.slitte.web.call.ChaynsGeoLocationFactory;
import com.Renrivo.android.slitte.web.call.ChaynsLoginFactory;
import com.Renrivo.android.slitte.web.call.ChaynsNFCFactory;
import com.Renrivo.android.slitte.web.call.ChaynsNetworkFactory;
import com.Renrivo.android.slitte.web.call.ChaynsOtaFactory;
import com.Renrivo.android.slitte.web.call.ChaynsPaymentFactory;
import com.Renrivo.android.slitte.web.call.ChaynsQRCodeFactory;
import com.Renrivo.android.slitte.web.call.ChaynsSpotifyFactory;
import com.Renrivo.android.slitte.web.call.ChaynsTappFactory;
import com.Renrivo.android.slitte.web.call.ChaynsUIActionFactory;
import com.Renrivo.android.slitte.web.call.ChaynsUIFactory;
import com.Renrivo.android.slitte.widgets.CounterFab;
import com.google.gson.JsonObject;
import com.renrivo.javaLogger.Log;
import com.renrivo.loggerInterface.LogData;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The web view of a tab, a web dialog or another chayns page: it loads the page with the app's user agent, answers the
 * page's calls through its factories ({@link GeneralCallsInterface} "GeneralCalls") and hands native results (QR codes,
 * speech, NFC, login, pictures, closed views) to the callbacks the page registered.
 */
public class ChaynsWebView extends BaseChaynsWebView {
    public static final String TAG = ChaynsWebView.class.getName();

    /**
     * Static, so all instances share it, and it is never set back to false; setDOMReady and
     * checkChaynsLoaded set it for the info center tapp.
     */
    private static boolean infocenterDomWasOnceReady = false;

    /** Whether the info center's page was ready once since the app started. */
    public static boolean getInfocenterDomWasOnceReady() {
        return infocenterDomWasOnceReady;
    }

    /** The chrome client of the app's web views. */
    public static class ChaynsWebChromeClient extends WebChromeClient {
    }

    /** Told when the page scrolls. */
    public interface OnScrollWebViewCallback {
        void onScroll(int l, int t);
    }

    /**
     * Null when the view was built with a non-Activity context. No clients are installed then, and
     * the handlers that need the UI thread return without delivering.
     */
    private Activity activity;
    private boolean webDialog;
    /**
     * Created in init and handed to every factory; it holds the page's callbacks and the state its
     * calls set.
     */
    private ChaynsCallsImpl chaynsWebView;
    private ChaynsCalls chaynsCalls;
    private GeneralCallsInterface generalCallsInterface;
    private ChaynsWebViewClient webViewClient;
    private ICallback pullToRefreshCallback;
    private String tappActionCallback;
    private OnScrollWebViewCallback onScrollListener;
    private Callback<Boolean> webviewLoadedCallback;

    private boolean webViewLoading;
    private boolean restoredState;
    private boolean kioskMode;
    private boolean clearHistory;
    private boolean fullHeight;
    /**
     * Used by the next loadUrl, which switches the cache mode to no-cache; onLoadFromCacheComplete
     * later restores the default mode.
     */
    private boolean forceReloadOnNextLoad;
    /**
     * Set by callWebviewLoadedCallback(false); checkReload reloads while it is true.
     */
    private boolean loadError;
    /**
     * Starts true, so a view that was never paused counts as resumed.
     */
    private boolean resumed = true;
    /**
     * Keeps destroy from running twice.
     */
    private boolean destroyed;
    /**
     * Never null, because setAdditionalParams maps null to empty text; a non-empty value makes
     * reload load the tab's URL.
     */
    private String additionalParams = "";
    /** Hands each change of the device's network to the page's network listener (ChaynsNetworkFactory.registerNetworkChange). */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Example: with no active network the page gets NO_NETWORK and false; with a connected
            // network it gets the mapped type and true. The callback stays registered, so every
            // change is reported.
            NetworkInfo info = NetworkUtils.getNetworkInfo(context);
            fire(ChaynsWebViewCallback.NETWORK_LISTENER, new ChaynsNetworkFactory.RegisterNetworkListenerResponse(info == null
                    ? NetworkUtils.NETWORK_TYPE.NO_NETWORK : NetworkUtils.getType(info.getType(), info.getSubtype()), info != null && info.isConnected()), false);
        }
    };

    public ChaynsWebView(Context context) {
        super(context);
        // The plain constructors pass no tab, FAB or bridge, so getTab relies on the view's tag
        // alone.
        init(context, null, null, null, null, null, false);
    }

    public ChaynsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, null, null, null, null, null, false);
    }

    public ChaynsWebView(Context context, RelativeLayout rlTappPlaceholderContainer, ProgressBar progressBar, CounterFab fab,
                         ICallback pullToRefreshCallback, Tab tab, IChaynsWebView.CallBridge bridge) {
        super(context);
        // Stored before init runs; init itself does not read it.
        this.pullToRefreshCallback = pullToRefreshCallback;
        init(context, rlTappPlaceholderContainer, progressBar, fab, tab, bridge, false);
    }

    /** A web view for a web dialog: the dialog installs its own clients. */
    public ChaynsWebView(Activity activity, boolean isWebDialog) {
        super(activity);
        // With isWebDialog true, init installs none of this class's clients and no resizer
        // interface.
        init(activity, null, null, null, null, null, isWebDialog);
    }

    private void init(Context context, RelativeLayout rl, ProgressBar progressBar, CounterFab fab, Tab tab, IChaynsWebView.CallBridge bridge, boolean isWebDialog) {
        // Any non-Activity context leaves activity null.
        this.activity = context instanceof Activity ? (Activity) context : null;
        this.webDialog = isWebDialog;
        if (tab != null) {
            // The tab is kept as the view's tag, which loading, reload and the event handlers read
            // back.
            setTag(tab);
        }

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // HTTPS pages may also load HTTP resources.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // Text zoom is fixed at 100%, so the system font scale does not resize page text.
        settings.setTextZoom(100);
        // The app's parts are appended to the system's default agent string.
        settings.setUserAgentString(getUserAgent(context, settings.getUserAgentString()));
        // Third-party cookies are accepted for this view only.
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);

        // Order matters: the calls object must exist before initFactories, since each factory
        // receives it, and ChaynsCalls needs the factories before the interfaces wrap it.
        chaynsWebView = new ChaynsCallsImpl(this, activity, tab, fab, bridge);
        chaynsCalls = new ChaynsCalls(initFactories());
        generalCallsInterface = new GeneralCallsInterface(chaynsCalls, chaynsWebView);
        new PaymentCallsInterface(chaynsCalls, chaynsWebView);
        // Registered on the application context, matching the unregister in destroy.
        context.getApplicationContext().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Web dialogs and non-Activity views get no ChaynsWebViewClient, so webViewClient stays
        // null and the methods that use it do nothing.
        if (!isWebDialog && activity != null) {
            webViewClient = new ChaynsWebViewClient(activity, this, rl);
            setWebViewClient(webViewClient);
            setWebChromeClient(new ProgressWebChromeClient(progressBar, this));
            addJavascriptInterface(new ChaynsWebViewClient.WebViewResizer(activity, this), "WebViewResizer");
        }

        // A failed bus registration is only logged, so it never stops construction.
        try {
            EventBus.getInstance().register(this);
        } catch (Exception e) {
            Log.v(TAG, "EventBus registration", new LogData().add("ex_message", e.getMessage()));
        }
    }

    /** The app's user agent: the system's, the Huawei services version, "chayns/<version> (App; <location>; <site>)". */
    private static String getUserAgent(Context context, String userAgent) {
        int huaweiVersion = SlitteApp.Companion.getHuaweiServicesVersionCode();
        // -1 stands for no version, and then nothing is appended.
        if (huaweiVersion != -1) {
            userAgent += " hms/" + huaweiVersion;
        }
        String siteId = context.getString(R.string.site_id1) + "-" + context.getString(R.string.site_id2);
        // Example: a version code of 1234, location id 42 and site parts A and B give "
        // chayns/1234 (App; 42; A-B)".
        userAgent += " chayns/" + StaticMethods.getVersionCode(context) + " (App; " + context.getResources().getInteger(R.integer.locationid) + "; " + siteId + ")";
        // Build types whose name contains either marker in this check also get " internal".
        if (BuildConfig.BUILD_TYPE.contains("hockeyapp") || BuildConfig.BUILD_TYPE.contains("debug")) {
            userAgent += " internal";
        }
        return userAgent;
    }

    /** Every factory once: each All method goes to the one implementing its interface. */
    private ArrayList<Object> initFactories() {
        ArrayList<Object> list = new ArrayList<>();
        list.add(new ChaynsAudioFactory(chaynsWebView));
        // ChaynsBeaconFactory is the only factory built without the calls object.
        list.add(new ChaynsBeaconFactory());
        list.add(new ChaynsBluetoothFactory(chaynsWebView));
        list.add(new ChaynsDataFactory(chaynsWebView));
        list.add(new ChaynsDialogFactory(chaynsWebView));
        list.add(new ChaynsLoginFactory(chaynsWebView));
        list.add(new ChaynsNetworkFactory(chaynsWebView));
        list.add(new ChaynsNFCFactory(chaynsWebView));
        list.add(new ChaynsQRCodeFactory(chaynsWebView));
        list.add(new ChaynsTappFactory(chaynsWebView));
        list.add(new ChaynsUIActionFactory(chaynsWebView));
        // The UI factory is told MAIN_WEBVIEW even when this view serves a web dialog.
        list.add(new ChaynsUIFactory(chaynsWebView, ChaynsUIFactory.WebviewType.MAIN_WEBVIEW));
        list.add(new ChaynsGeoLocationFactory(chaynsWebView));
        list.add(new ChaynsFTLFactory(chaynsWebView));
        list.add(new ChaynsPaymentFactory(chaynsWebView));
        list.add(new ChaynsDeviceFactory(chaynsWebView));
        list.add(new ChaynsBleDevicesFactory(chaynsWebView));
        list.add(new ChaynsARFactory(chaynsWebView));
        list.add(new ChaynsOtaFactory(chaynsWebView));
        list.add(new ChaynsCompassFactory(chaynsWebView));
        list.add(new ChaynsBarforceFactory(chaynsWebView));
        list.add(new ChaynsSpotifyFactory(chaynsWebView));
        return list;
    }

    public IChaynsWebView getChaynsWebView() {
        return chaynsWebView;
    }

    /** The "GeneralCalls" interface: calls that come as slitte://chaynscall URLs go there too. */
    public GeneralCallsInterface getGeneralCallsInterface() {
        return generalCallsInterface;
    }

    public boolean isWebDialog() {
        return webDialog;
    }

    //region loading
    @Override
    public void loadUrl(String url) {
        // checkForceReload runs before the URL goes out, so the forced no-cache mode applies to
        // this very load.
        checkForceReload();
        super.loadUrl(withURLParams(url));
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        checkForceReload();
        super.loadUrl(withURLParams(url), additionalHttpHeaders);
    }

    /**
     * Pages load with the app's placeholders (##siteId##, ##os##, ...) filled in and the parameters their tapp was selected
     * with ({@link SlitteApp.Companion#addTappURLParam}); scripts stay as they are.
     */
    private String withURLParams(String url) {
        // Null and javascript: URLs pass through unchanged, so scripts never get query text
        // appended.
        if (url == null || url.startsWith("javascript:")) {
            return url;
        }
        // Example: stored params "b=2" turn "page?a=1" into "page?a=1&b=2" and "page" into
        // "page?b=2". Placeholders are replaced after the append, so they are filled inside the
        // params too.
        String params = getTag() instanceof Tab ? SlitteApp.Companion.getTappURLParam(((Tab) getTag()).getTappID()) : null;
        if (params != null && !params.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + params;
        }
        return SlitteURLHelper.Companion.replaceURLParams(url);
    }

    /** A tapp selected again with parameters ({@link #setAdditionalParams}) loads its URL with them; else the page reloads. */
    @Override
    public void reload() {
        if (!additionalParams.isEmpty() && getTag() instanceof Tab) {
            // The tab's URL goes through loadUrl, so the tapp's current stored parameters are
            // appended again.
            loadUrl(((Tab) getTag()).getUrl());
        } else {
            super.reload();
        }
    }

    /** Loads the URL, then runs the callback (e.g. to drop the tapp's one-time URL parameters). */
    public void loadUrl(String url, ICallback onLoadStarted) {
        // The callback runs as soon as loadUrl returns, when the load has only started;
        // withURLParams has already read the parameters by then.
        loadUrl(url);
        if (onLoadStarted != null) {
            onLoadStarted.callback();
        }
    }

    private void checkForceReload() {
        // One-shot: the flag is cleared as soon as it is used.
        if (forceReloadOnNextLoad) {
            forceReloadOnNextLoad = false;
            getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
    }

    public void setForceReloadOnNextLoad(boolean forceReload) {
        forceReloadOnNextLoad = forceReload;
    }

    public void setWebViewLoading(boolean loading) {
        webViewLoading = loading;
    }

    public boolean isWebViewLoading() {
        return webViewLoading;
    }

    public boolean isRestoredState() {
        return restoredState;
    }

    public void setRestoredState(boolean restored) {
        restoredState = restored;
    }

    public boolean isClearHistory() {
        return clearHistory;
    }

    public void setClearHistory(boolean clear) {
        clearHistory = clear;
    }

    public void setFullHeight(boolean fullHeight) {
        this.fullHeight = fullHeight;
    }

    /** A new page is loading: what the last page registered no longer applies. */
    public void reset() {
        // removeCallbacks also stops live location if it was running.
        chaynsWebView.removeCallbacks();
        chaynsWebView.setIsChaynsWebsite(false);
        tappActionCallback = null;
    }

    /** Tab pages get ChaynsDocumentReady(<global information>) when they finished loading. */
    public boolean isSendDocumentReady() {
        return !webDialog && getTag() instanceof Tab;
    }

    /** Marks the info center's page as ready once chayns runs in it. */
    public void checkChaynsLoaded(int tappId) {
        // The result is the JSON form of the expression's value, so a loaded chayns object gives
        // the text "true".
        evaluateJavascript("typeof chayns !== 'undefined'", result -> {
            if ("true".equals(result) && tappId == NewURLFragment.infoCenterTappId) {
                infocenterDomWasOnceReady = true;
            }
        });
    }

    public void setDOMReady() {
        // Views without a ChaynsWebViewClient only update the info center flag.
        if (webViewClient != null) {
            webViewClient.setDomReady();
        }
        if (getTag() instanceof Tab && ((Tab) getTag()).getTappID() == NewURLFragment.infoCenterTappId) {
            infocenterDomWasOnceReady = true;
        }
    }

    public void setWebviewLoadedCallback(Callback<Boolean> callback) {
        webviewLoadedCallback = callback;
    }

    public void callWebviewLoadedCallback(boolean loaded) {
        // false marks an error for checkReload and didWebViewLoadErrorOccur; true clears it.
        loadError = !loaded;
        if (webviewLoadedCallback != null) {
            webviewLoadedCallback.callback(loaded);
        }
    }

    public boolean didWebViewLoadErrorOccur() {
        return loadError;
    }

    /** Reloads a page that failed to load or was never loaded. */
    public void checkReload() {
        // Example: after a failed load the page reloads. A view with no URL but a tagged Tab loads
        // the tab's URL, since reload would have nothing to reload. "about:blank", or no URL
        // without a tab URL, falls back to reload.
        if (loadError || getUrl() == null || "about:blank".equals(getUrl())) {
            Object tag = getTag();
            if (getUrl() == null && tag instanceof Tab && ((Tab) tag).getUrl() != null) {
                loadUrl(((Tab) tag).getUrl());
            } else {
                reload();
            }
        }
    }

    /** The page was shown from the cache only: later loads go to the network again. */
    public void onLoadFromCacheComplete(OnLoadFromCacheCompleteEvent event) {
        // Switches back from the no-cache mode set by checkForceReload.
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    public void setAdditionalParams(String params) {
        additionalParams = params != null ? params : "";
    }

    public String getTappActionCallback() {
        return tappActionCallback;
    }

    public void setTappActionCallback(String callback) {
        tappActionCallback = callback;
    }

    /** Hands new URL parameters to the page's tapp action callback instead of reloading; false without one. */
    public boolean executeTappActionCallBack(Uri uri) {
        // Example: for "?id=5&x=a" and callback "onAction" the script is
        // onAction({"id":"5","x":"a"}). Every value is a string, and for a repeated name only its
        // first value is used.
        if (tappActionCallback == null || uri == null) {
            return false;
        }
        JsonObject params = new JsonObject();
        for (String name : uri.getQueryParameterNames()) {
            params.addProperty(name, uri.getQueryParameter(name));
        }
        // The callback name is placed into the script as is, so it has to be a callable
        // expression.
        evaluateJavascript(tappActionCallback + "(" + params + ")", null);
        return true;
    }

    public ICallback getPullToRefreshCallback() {
        return pullToRefreshCallback;
    }
    //endregion

    //region kiosk mode, header, scrolling
    public void setKioskMode(boolean kioskMode) {
        this.kioskMode = kioskMode;
    }

    public boolean isKioskMode() {
        return kioskMode;
    }

    public void disableChaynsWebViewClientErrorPage() {
        // No effect on views without the client, which are web dialogs and views built with a
        // non-Activity context.
        if (webViewClient != null) webViewClient.setDisableErrorPage(true);
    }

    public void disableChaynsWebViewClientLongLoadTimeout() {
        if (webViewClient != null) webViewClient.setDisableLongLoadTimeout(true);
    }

    /** Moves the page's content below the app's header (for tabs that inject it) and lets the page fit its height. */
    public void injectHeader() {
        // Only tabs flagged to inject the header get the padding.
        if (!(getTag() instanceof Tab) || !((Tab) getTag()).isInjectHeader()) {
            return;
        }
        // WebViewResizer is added only for views built with an Activity outside dialogs, so the
        // script checks that it exists before calling it.
        evaluateJavascript("(function(){document.body.style.cssText += 'padding-top:" + ActionBarManager.getActionBarHeightForWebView()
                + "px !important';if(window.WebViewResizer){WebViewResizer.processHeight(String(document.body.scrollHeight));}})()", null);
    }

    public void setOnScrollListener(OnScrollWebViewCallback listener) {
        onScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener gets only the new horizontal and vertical offsets.
        if (onScrollListener != null) {
            onScrollListener.onScroll(l, t);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    public boolean isResumed() {
        return resumed;
    }

    @Override
    public void destroy() {
        if (destroyed) {
            return; // a web dialog's web view is reset again after it was destroyed (WebDialog.resetWebDialogs)
        }
        destroyed = true;
        // Callbacks go first, so live location stops before the view is torn down.
        chaynsWebView.removeCallbacks();
        // unregisterReceiver throws for a receiver that is not registered; the destroyed flag
        // keeps a second destroy from reaching this.
        getContext().getApplicationContext().unregisterReceiver(networkReceiver);
        try {
            EventBus.getInstance().unregister(this);
        } catch (Exception e) {
            Log.v(TAG, "destroy", new LogData().add("ex_message", e.getMessage()));
        }
        super.destroy();
    }
    //endregion

    //region results for the page
    public boolean isNFCRecognitionOn() {
        // These three checks report whether the page has registered the matching NFC callback
        // type.
        return chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_RECOGNITION);
    }

    public boolean isNFCRfidCallbackOn() {
        return chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_RFID);
    }

    public boolean isNFCPersonIDCallbackOn() {
        return chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_PERSONID);
    }

    public void closeInternalFired(String result) {
        // Close results keep their callback, so it fires on every close.
        fire(ChaynsWebViewCallback.CLOSE_INTERNAL, result, false);
    }

    public void closeCommunicationViewFired(String result) {
        fire(ChaynsWebViewCallback.CLOSE_COMMUNICATION_VIEW, result, false);
    }

    public void fireSpeechToTextCallback(List<String> results) {
        // Speech results are one-shot: the callback is removed before it runs.
        fire(ChaynsWebViewCallback.SPEECH_TO_TEXT, results, true);
    }

    /** A scanned code goes to a web dialog's scan, else the page's advanced scan, else its QR_CODE callback. */
    public void fireQRCodeResult(String result, RequestGeoLocationCall.GeoLocation geoLocation) {
        // Status 1 marks a scan without a result (null), and 0 marks a result.
        QRScanCall.QRScanCallResponse response = new QRScanCall.QRScanCallResponse(result, geoLocation, result == null ? 1 : 0);
        WebDialogWrapper dialogs = WebDialogWrapper.Companion.getInstance();
        // A web dialog waiting for an advanced scan takes the result first and closes the scanner
        // itself, so nothing else runs.
        if (dialogs != null && dialogs.executeCallbackAndCloseScanner(ChaynsWebViewCallback.QR_CODE_ADVANCED, response)) {
            return;
        }
        // The advanced callback is one-shot. The plain QR_CODE callback is kept and gets the
        // result only when no advanced one was waiting.
        if (!fire(ChaynsWebViewCallback.QR_CODE_ADVANCED, response, true)) {
            fire(ChaynsWebViewCallback.QR_CODE, response, false);
        }
        if (SlitteActivity.getInstance() != null) {
            SlitteActivity.getInstance().closeSlidingQRScanner();
        }
    }

    public void clearQRScannerCallback() {
        chaynsWebView.removeCallback(ChaynsWebViewCallback.QR_CODE);
        chaynsWebView.removeCallback(ChaynsWebViewCallback.QR_CODE_ADVANCED);
    }

    /** Hands a Facebook sign-in that finished while the page waited to its login callback. */
    public void facebookReload() {
        LoginManager loginManager = LoginManager.Companion.getInstance();
        // Fires only while the page waits for a login and a user is logged in; the LOGIN callback
        // is removed as it fires.
        if (chaynsWebView.hasCallback(ChaynsWebViewCallback.LOGIN) && loginManager != null && loginManager.isLoggedIn()) {
            fire(ChaynsWebViewCallback.LOGIN, new TobitLoginResponse(TobitLoginCall.STATES.SUCCESS, loginManager.getCurrentToken()), true);
        }
    }

    @Override
    public void setActionCallback(Callback<Map<String, Object>> callback, SetActionCallbackCall.ActionTypes actionType) {
        if (actionType == SetActionCallbackCall.ActionTypes.MAIL) {
            // Other action types are ignored. The Callback is adapted to IValueCallback through
            // its callback method.
            chaynsWebView.setCallback(ChaynsWebViewCallback.DAVID_MAIL_ACTION, (IValueCallback<Map<String, Object>>) callback::callback);
        }
    }

    @SuppressWarnings("unchecked")
    private boolean fire(ChaynsWebViewCallback type, Object value, boolean remove) {
        IValueCallback callback = chaynsWebView.getCallback(type);
        if (callback == null) return false;
        if (remove) chaynsWebView.removeCallback(type);
        callback.callback(value);
        return true;
    }

    @Subscribe
    public void onNFCCardRecognitionEvent(OnNFCCardRecognitionEvent event) {
        // The recognition callback stays registered across events.
        fire(ChaynsWebViewCallback.NFC_RECOGNITION, event, false);
        if (!(getTag() instanceof Tab)) return;
        int tappId = ((Tab) getTag()).getTappID();
        String silentDisconnect = chaynsWebView.getNFCSilentDisconnectCallback();
        // Example: with a silent disconnect callback set, a disconnect stores it for the tapp and
        // clears it, so it is queued only once. Any connect, or a disconnect without one, drops
        // the tapp's stored callbacks.
        if (silentDisconnect != null && !event.isConnected()) {
            SlitteApp.Companion.addTappCallback(tappId, silentDisconnect);
            chaynsWebView.setNFCSilentDisconnectCallback(null);
        } else {
            SlitteApp.Companion.removeTappCallbacks(tappId);
        }
    }

    @Subscribe
    public void onProCard(OnProCardEvent event) {
        if (activity == null) return;
        activity.runOnUiThread(() -> {
            // A missing RFID becomes empty text; the person id callback gets the account's person
            // id, else that RFID.
            String rfid = event.getRfid() != null ? event.getRfid() : "";
            fire(ChaynsWebViewCallback.NFC_PERSONID, event.getAccount() != null ? event.getAccount().getPersonId() : rfid, false);
            fire(ChaynsWebViewCallback.NFC_RFID, rfid, false);
        });
    }

    /** A device found by the app's Bluetooth scan goes to the page that started the scan. */
    @Subscribe
    public void onBluetoothDeviceFound(Device device) {
        fire(ChaynsWebViewCallback.BLUETOOTH, device, false);
    }

    @Subscribe
    public void onLoggedInEvent(OnLoggedInEvent event) {
        // facebookReload runs on the main thread, where EventBus.post delivers; the token check is
        // then queued on the UI thread.
        facebookReload();
        // Only the success and already-logged-in states trigger the token check, while every
        // logout does.
        if (activity != null && (event.getLoginState() == TobitLoginCall.STATES.SUCCESS || event.getLoginState() == TobitLoginCall.STATES.ALREADY_LOGGED_IN)) {
            activity.runOnUiThread(chaynsWebView::checkAccessTokenChange);
        }
    }

    @Subscribe
    public void onLoggedOutEvent(OnLoggedOutEvent event) {
        if (activity != null) {
            activity.runOnUiThread(chaynsWebView::checkAccessTokenChange);
        }
    }

    @Subscribe
    public void onChoosePictureEvent(OnChoosePictureEvent event) {
        if (activity == null) return;
        activity.runOnUiThread(() -> {
            // One-shot: the UPLOAD_IMAGE callback is removed, and the choose-picture flag is
            // cleared even when no callback was waiting.
            fire(ChaynsWebViewCallback.UPLOAD_IMAGE, event.getUrl(), true);
            chaynsWebView.setIsChoosePicture(false);
        });
    }

    @Subscribe
    public void onFileUploadResultEvent(OnFileUploadResultEvent event) {
        if (activity == null) return;
        activity.runOnUiThread(() -> {
            // The upload server URL is cleared only when a FILE_CHOOSER callback took the result.
            if (fire(ChaynsWebViewCallback.FILE_CHOOSER, event.getResponse(), true)) {
                chaynsWebView.setFileUploadServerUrl(null);
            }
        });
    }
    //endregion
}
