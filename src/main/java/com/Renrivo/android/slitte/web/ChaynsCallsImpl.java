/*
 * Serves one web view to both call interfaces. View operations such as loading, scripts,
 * JavaScript interfaces, background and keep-screen-on are forwarded to the wrapped
 * BaseChaynsWebView. The per-page state the calls set is kept here: page callbacks keyed by
 * ChaynsWebViewCallback, NFC settings, upload options, login data and the live-location flag. A
 * call registers a callback with setCallback, and native code later finds it with getCallback and
 * invokes it; removeCallbacks first stops live location if it runs, then drops them all. Script
 * evaluation moves to the main looper when needed, and the floating button is always changed
 * through runOnUiThread.
 */
package com.Renrivo.android.slitte.web;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import com.Renrivo.android.chayns.calls.action.general.FindBleAirdentifyCall;
import com.Renrivo.android.chayns.calls.action.general.GetBleDevicesCall;
import com.Renrivo.android.chayns.calls.action.general.UpdateFloatingActionButtonCall;
import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.ICallsWebview;
import com.Renrivo.android.helpers.GPSManager;
import com.Renrivo.android.icons.iconify.FAIcon;
import com.Renrivo.android.icons.iconify.FAIconManager;
import com.Renrivo.android.icons.iconify.IconDrawable;
import com.Renrivo.android.icons.iconify.Iconify;
import com.Renrivo.android.slitte.BaseFragmentActivity;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.manager.ActionBarWebButtonManager;
import com.Renrivo.android.slitte.manager.BluetoothManager;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.call.ChaynsBluetoothFactoryMyChaynsExtension;
import com.Renrivo.android.slitte.widgets.CounterFab;
import com.facebook.CallbackManager;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The page side of one web view: what the call factories ({@link IChaynsWebView}) and the call classes
 * ({@link ICallsWebview}) reach of it. It keeps the page's callbacks and the state its calls set.
 */
public class ChaynsCallsImpl implements IChaynsWebView, ICallsWebview {
    /**
     * ChaynsWebView passes itself here, so every forwarded operation reaches the same view that
     * owns this object.
     */
    private final BaseChaynsWebView webView;
    private final Activity activity;
    /**
     * May be null, as ChaynsWebView passes for dialogs and its plain constructors; getTab then
     * falls back to the view's tag.
     */
    private final Tab tab;
    /**
     * May be null; showFabButton and hideFabButton then do nothing.
     */
    private final CounterFab fab;
    /**
     * Optional; it is read only for the FAB's bottom margin.
     */
    private final CallBridge bridge;

    /**
     * Holds one callback per type: a later setCallback of the same type replaces the earlier one,
     * and a type mapped to null counts as having no callback.
     */
    private final Map<ChaynsWebViewCallback, IValueCallback> callbacks = new HashMap<>();
    /**
     * Carries out BLE person search and device listing, receiving this object as the web view it
     * reports to.
     */
    private final ChaynsBluetoothFactoryMyChaynsExtension bluetoothExtension = new ChaynsBluetoothFactoryMyChaynsExtension();

    /**
     * ChaynsWebView.reset sets this back to false whenever a new page starts.
     */
    private boolean chaynsWebsite;
    /**
     * ChaynsWebView clears this after it hands a chosen picture URL to the page.
     */
    private boolean choosePicture;
    private UploadImageCall.Options imageOptions;
    /**
     * ChaynsWebView clears this once a FILE_CHOOSER result has reached a waiting callback.
     */
    private String fileUploadServerUrl;
    private int nfcRecognitionInterval;
    private boolean nfcRecognitionVibrate;
    private String nfcSilentDisconnectCallback;
    /**
     * True between startLiveGeoLocation and stopLiveGeoLocation; removeCallbacks reads it to
     * decide whether the location feed must be stopped.
     */
    private boolean gpsScanning;
    /**
     * Created on first request and then reused, so all Facebook login results of this page pass
     * through one manager.
     */
    private CallbackManager facebookCallbackManager;
    /**
     * Never null: it starts empty, and setFBPermissions turns null into a new empty list.
     */
    private ArrayList<String> fbPermissions = new ArrayList<>();
    private String tobitLoginExtraParams;

    /**
     * Only stores its arguments. ChaynsWebView builds it in init before the factories, and each
     * factory receives this instance.
     */
    public ChaynsCallsImpl(BaseChaynsWebView webView, Activity activity, Tab tab, CounterFab fab, CallBridge bridge) {
        this.webView = webView;
        this.activity = activity;
        this.tab = tab;
        this.fab = fab;
        this.bridge = bridge;
    }

    public BaseChaynsWebView getChaynsWebView() {
        return webView;
    }

    public void setBackgroundColor(int color) {
        webView.setBackgroundColor(color);
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    /** The tab given at construction, else the one the web view carries as its tag. */
    @Override
    public Tab getTab() {
        // Example: a view built with a null tab but tagged with a Tab still yields that Tab; a tag
        // of any other type yields null.
        if (tab != null) return tab;
        return webView.getTag() instanceof Tab ? (Tab) webView.getTag() : null;
    }

    @Override
    public Object getTag() {
        return webView.getTag();
    }

    //region ICallsWebview
    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public boolean post(Runnable r) {
        // Returns View.post's result, which is false when the runnable could not be queued.
        return webView.post(r);
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    @Override
    public void removeJavascriptInterface(String interfaceName) {
        webView.removeJavascriptInterface(interfaceName);
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        // WebView methods belong on the main looper. From another thread the script is posted and
        // runs later, so this method returns before it starts.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.evaluateJavascript(script, resultCallback);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> webView.evaluateJavascript(script, resultCallback));
        }
    }
    //endregion

    //region callbacks
    @Override
    public void setCallback(ChaynsWebViewCallback type, IValueCallback callback) {
        // A null callback is stored as null, which getCallback and hasCallback treat as no
        // callback.
        callbacks.put(type, callback);
    }

    @Override
    public IValueCallback getCallback(ChaynsWebViewCallback type) {
        return callbacks.get(type);
    }

    @Override
    public boolean hasCallback(ChaynsWebViewCallback type) {
        return callbacks.get(type) != null;
    }

    @Override
    public void removeCallback(ChaynsWebViewCallback type) {
        callbacks.remove(type);
    }

    @Override
    public void removeCallbacks() {
        // Live location is stopped before the map is cleared; otherwise the GPS feed keeps running
        // with no GEO_LOCATION callback left to take its data.
        if (gpsScanning) stopLiveGeoLocation();
        callbacks.clear();
    }
    //endregion

    @Override
    public void tappVisibilityChanged(String... events) {
        // No events, meaning null or empty varargs, stand for one "onLeave". Example: no arguments
        // hand the callback the text ["onLeave"]; ("a","b") hands ["a","b"].
        if (events == null || events.length == 0) {
            events = new String[]{"onLeave"};
        }
        JsonArray names = new JsonArray();
        for (String event : events) {
            names.add(event);
        }
        // The page gets all names as one JSON array string; without a registered callback nothing
        // happens.
        IValueCallback callback = getCallback(ChaynsWebViewCallback.ON_TAPP_VISIBILITY_CHANGED);
        if (callback != null) {
            callback.callback(names.toString());
        }
    }

    @Override
    public boolean checkAccessTokenChange() {
        // Invokes the page's callback with null and keeps it registered; the return value only
        // tells whether a listener existed.
        IValueCallback callback = getCallback(ChaynsWebViewCallback.ACCESS_TOKEN_CHANGE);
        if (callback == null) return false;
        callback.callback(null);
        return true;
    }

    @Override
    public void setDOMReady() {
        // Only the two web view types with a DOM-ready state are told; any other view ignores the
        // call.
        if (webView instanceof ChaynsLocationWebView) {
            ((ChaynsLocationWebView) webView).setDOMReady();
        } else if (webView instanceof ChaynsWebView) {
            ((ChaynsWebView) webView).setDOMReady();
        }
    }

    @Override
    public void setIsChaynsWebsite(boolean isChaynsWebsite) {
        chaynsWebsite = isChaynsWebsite;
    }

    @Override
    public boolean isChaynsWeb() {
        return chaynsWebsite;
    }

    @Override
    public void setIsChoosePicture(boolean isChoosePicture) {
        choosePicture = isChoosePicture;
    }

    @Override
    public void setImageOptions(UploadImageCall.Options options) {
        imageOptions = options;
    }

    @Override
    public UploadImageCall.Options getImageOptions() {
        return imageOptions;
    }

    @Override
    public void setFileUploadServerUrl(String url) {
        fileUploadServerUrl = url;
    }

    @Override
    public String getFileUploadServerUrl() {
        return fileUploadServerUrl;
    }

    //region NFC
    @Override
    public void setNFCRecognitionInterval(int interval) {
        nfcRecognitionInterval = interval;
    }

    @Override
    public int getNFCRecognitionInterval() {
        return nfcRecognitionInterval;
    }

    @Override
    public void setNFCRecognitionVibrate(boolean vibrate) {
        nfcRecognitionVibrate = vibrate;
    }

    @Override
    public boolean getNFCRecognitionVibrate() {
        return nfcRecognitionVibrate;
    }

    @Override
    public void setNFCSilentDisconnectCallback(String callback) {
        nfcSilentDisconnectCallback = callback;
    }

    @Override
    public String getNFCSilentDisconnectCallback() {
        return nfcSilentDisconnectCallback;
    }
    //endregion

    //region location and bluetooth
    /** Hands each live location to the page's GEO_LOCATION callback. */
    @Override
    public void startLiveGeoLocation() {
        // The flag is set before the feed starts, so removeCallbacks stops it even if no location
        // has arrived yet.
        gpsScanning = true;
        // The callback is looked up for every location, so a GEO_LOCATION callback registered or
        // replaced later gets the next fix, and fixes arriving while none is registered are
        // dropped.
        GPSManager.INSTANCE.startLiveLocationData(location -> {
            IValueCallback callback = getCallback(ChaynsWebViewCallback.GEO_LOCATION);
            if (callback != null) callback.callback(location);
        });
    }

    @Override
    public void stopLiveGeoLocation() {
        gpsScanning = false;
        GPSManager.INSTANCE.stopLiveLocationData();
    }

    @Override
    public boolean isGPSScanning() {
        return gpsScanning;
    }

    @Override
    public void enableBluetoothScan(boolean enable) {
        if (enable) {
            // This starts or stops the shared BluetoothManager scan, not one owned by this page.
            BluetoothManager.getInstance().startScan();
        } else {
            BluetoothManager.getInstance().stopScan();
        }
    }

    @Override
    public void startBlePersonSearch(Boolean startSearch, Callback<FindBleAirdentifyCall.FindBleDevicesRetValue> callback, Integer personFilter, String permissionRationale) {
        // A null startSearch counts as false.
        bluetoothExtension.startBlePersonSearch(startSearch != null && startSearch, callback, personFilter, this, permissionRationale);
    }

    @Override
    public void getBleDevices(Callback<GetBleDevicesCall.GetBleDevicesRetValue> callback, Integer deviceFilter) {
        bluetoothExtension.getBleDevices(callback, deviceFilter, this);
    }

    @Override
    public void setWatchDog(IValueCallback watchDog) {
        // A null watchdog removes the WATCHDOG callback; any other replaces the current one.
        if (watchDog == null) {
            removeCallback(ChaynsWebViewCallback.WATCHDOG);
        } else {
            setCallback(ChaynsWebViewCallback.WATCHDOG, watchDog);
        }
    }
    //endregion

    //region login
    @Override
    public CallbackManager getFacebookCallbackManager() {
        // Created lazily on the first request.
        if (facebookCallbackManager == null) {
            facebookCallbackManager = CallbackManager.Factory.create();
        }
        return facebookCallbackManager;
    }

    @Override
    public ArrayList<String> getFBPermissions() {
        return fbPermissions;
    }

    @Override
    public void setFBPermissions(ArrayList<String> permissions) {
        fbPermissions = permissions != null ? permissions : new ArrayList<>();
    }

    @Override
    public void setTobitLoginExtraParams(String params) {
        tobitLoginExtraParams = params;
    }

    @Override
    public BaseFragmentActivity.IActivityResult getActivityResult() {
        // Null when the activity is not a BaseFragmentActivity.
        return activity instanceof BaseFragmentActivity ? ((BaseFragmentActivity) activity).getActivityResult() : null;
    }
    //endregion

    //region header button, FAB, screen
    /** Shows the tab's header button with the page's text (null removes it); a tap runs the callback. */
    @Override
    public void initNewURLTabCaptionButton(String name, Callback<Void> callback) {
        SlitteActivity slitteActivity = SlitteActivity.getInstance();
        // Without a current SlitteActivity the request is dropped and no button changes.
        if (slitteActivity == null) return;
        ActionBarWebButtonManager.WebButtonDataHolder holder = null;
        // With a null name the holder stays null, and that null is what onSaveWebButton receives
        // for the tab.
        if (name != null) {
            // WebButtonDataHolder is an inner class, so it is created through the manager's
            // instance.
            holder = ActionBarWebButtonManager.getInstance().new WebButtonDataHolder();
            holder.strButtonText = name;
            holder.webView = webView;
            holder.callback = callback;
        }
        slitteActivity.getNavigationManager().onSaveWebButton(getTab(), holder);
    }

    @Override
    public void showFabButton(String text, int textSize, String icon, String color, String colorText,
                              UpdateFloatingActionButtonCall.Progress progress, UpdateFloatingActionButtonCall.FAB_POSITION position,
                              int animationTimeout, ICallback callback, String badge) {
        // Without a FAB nothing happens, and the callback is never attached.
        if (fab == null) return;
        activity.runOnUiThread(() -> {
            // The text color defaults to white and tints the icon; unparsable text also gives
            // white.
            int textColor = parseColor(colorText, Color.WHITE);
            // A null color keeps the current tint; unparsable color text gives black.
            if (color != null) {
                fab.setBackgroundTintList(ColorStateList.valueOf(parseColor(color, Color.BLACK)));
            }
            if (icon != null) {
                FAIcon faIcon = FAIconManager.getInstance(activity).getFAIcon(icon);
                if (faIcon != null) {
                    fab.setImageDrawable(new IconDrawable(activity, faIcon, textColor, Iconify.FAIconStyle.SOLID));
                }
            }
            // The badge is the trimmed text as an int; null or non-numeric text gives 0. Example:
            // " 3 " gives 3, "3+" gives 0.
            int count = 0;
            try {
                if (badge != null) count = Integer.parseInt(badge.trim());
            } catch (NumberFormatException ignored) {
            }
            fab.setCount(count);
            // The bridge's margin is applied only when the layout params support margins.
            if (bridge != null && fab.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) fab.getLayoutParams()).bottomMargin = bridge.getFABMargin();
            }
            // The listener is replaced on each call, so a tap runs only the latest page callback.
            fab.setOnClickListener(v -> {
                if (callback != null) callback.callback();
            });
            fab.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Color.parseColor throws IllegalArgumentException for text it does not know. Example:
     * "#FF0000" parses, a named color such as "red" parses, and "xyz" returns the fallback.
     */
    private static int parseColor(String color, int fallback) {
        try {
            return color != null ? Color.parseColor(color) : fallback;
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    @Override
    public void hideFabButton() {
        if (fab == null) return;
        activity.runOnUiThread(() -> {
            // Dropping the listener means the hidden button no longer holds the page's callback.
            fab.setOnClickListener(null);
            fab.setVisibility(View.GONE);
        });
    }

    @Override
    public void setKeepScreenOn(boolean keepScreenOn) {
        webView.setKeepScreenOn(keepScreenOn);
    }
    //endregion
}
