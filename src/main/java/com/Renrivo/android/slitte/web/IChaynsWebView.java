package com.Renrivo.android.slitte.web;

import android.app.Activity;
import android.webkit.ValueCallback;

import com.Renrivo.android.chayns.calls.action.general.FindBleAirdentifyCall;
import com.Renrivo.android.chayns.calls.action.general.GetBleDevicesCall;
import com.Renrivo.android.chayns.calls.action.general.UpdateFloatingActionButtonCall;
import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.slitte.BaseFragmentActivity;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.facebook.CallbackManager;

import java.util.ArrayList;

/**
 * What the call factories see of a web view: its activity and tab, the callbacks the page registered
 * (answered later by native events), and the page state the calls set.
 */
public interface IChaynsWebView {
    Activity getActivity();

    Tab getTab();

    Object getTag();

    void evaluateJavascript(String script, ValueCallback<String> resultCallback);

    /** Keeps the callback for the type until it is removed or replaced. */
    void setCallback(ChaynsWebViewCallback type, IValueCallback callback);

    IValueCallback getCallback(ChaynsWebViewCallback type);

    boolean hasCallback(ChaynsWebViewCallback type);

    void removeCallback(ChaynsWebViewCallback type);

    void removeCallbacks();

    /** Tells the page that the tapp was shown ("onLoad", "onFocus") or left (no event or "onLeave"). */
    void tappVisibilityChanged(String... events);

    /** Hands a changed access token to the page's listener; true when the page had one (it needs no reload). */
    boolean checkAccessTokenChange();

    void setDOMReady();

    void setIsChaynsWebsite(boolean isChaynsWebsite);

    boolean isChaynsWeb();

    void setIsChoosePicture(boolean isChoosePicture);

    void setImageOptions(UploadImageCall.Options options);

    UploadImageCall.Options getImageOptions();

    void setFileUploadServerUrl(String url);

    String getFileUploadServerUrl();

    void setNFCRecognitionInterval(int interval);

    int getNFCRecognitionInterval();

    void setNFCRecognitionVibrate(boolean vibrate);

    boolean getNFCRecognitionVibrate();

    void setNFCSilentDisconnectCallback(String callback);

    String getNFCSilentDisconnectCallback();

    void startLiveGeoLocation();

    void stopLiveGeoLocation();

    boolean isGPSScanning();

    void enableBluetoothScan(boolean enable);

    void startBlePersonSearch(Boolean startSearch, Callback<FindBleAirdentifyCall.FindBleDevicesRetValue> callback, Integer personFilter, String permissionRationale);

    void getBleDevices(Callback<GetBleDevicesCall.GetBleDevicesRetValue> callback, Integer deviceFilter);

    void setWatchDog(IValueCallback watchDog);

    CallbackManager getFacebookCallbackManager();

    ArrayList<String> getFBPermissions();

    void setFBPermissions(ArrayList<String> permissions);

    void setTobitLoginExtraParams(String params);

    BaseFragmentActivity.IActivityResult getActivityResult();

    void initNewURLTabCaptionButton(String name, Callback<Void> callback);

    void showFabButton(String text, int textSize, String icon, String color, String colorText,
                       UpdateFloatingActionButtonCall.Progress progress, UpdateFloatingActionButtonCall.FAB_POSITION position,
                       int animationTimeout, ICallback callback, String badge);

    void hideFabButton();

    void setKeepScreenOn(boolean keepScreenOn);

    /** What the view hosting the web view tells it. */
    interface CallBridge {
        int getFABMargin();
    }
}
