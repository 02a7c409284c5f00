/*
 * Adapts device connectivity to the NetworkInfo shape that the chayns call layer expects, either
 * as a one-off reading or as a relay of later updates. getNetworkInfo reads Android's NetworkInfo
 * through NetworkUtils with the application context and maps its type and subtype to a
 * NETWORK_TYPE value. registerNetworkChange stores a callback on the web view under the
 * NETWORK_LISTENER key. Any RegisterNetworkListenerResponse delivered there is converted to
 * NetworkInfo and passed to the caller.
 */
package com.Renrivo.android.slitte.web.call;

import android.net.NetworkInfo;

import com.Renrivo.android.chayns.calls.action.general.RegisterNetworkListenerCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.NetworkFactory;
import com.Renrivo.android.helpers.NetworkUtils;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;

public class ChaynsNetworkFactory implements NetworkFactory {

    private IChaynsWebView webView;

    public ChaynsNetworkFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    @Override
    public RegisterNetworkListenerCall.NetworkInfo getNetworkInfo() {
        NetworkInfo info = NetworkUtils.getNetworkInfo(SlitteApp.Companion.getAppContext());
        // When no NetworkInfo is available, the method reports NO_NETWORK with connected false
        // instead of returning null, so callers always receive an object.
        if (info != null) {
            // The type and the subtype are combined because the same connection type can map to
            // different NETWORK_TYPE values depending on its subtype.
            return new RegisterNetworkListenerCall.NetworkInfo(NetworkUtils.getType(info.getType(), info.getSubtype()).getValue(), info.isConnected());
        } else {
            return new RegisterNetworkListenerCall.NetworkInfo(NetworkUtils.NETWORK_TYPE.NO_NETWORK.getValue(), false);
        }
    }

    @Override
    public void registerNetworkChange(Callback<RegisterNetworkListenerCall.NetworkInfo> callback) {
        webView.setCallback(ChaynsWebViewCallback.NETWORK_LISTENER, new IValueCallback<RegisterNetworkListenerResponse>() {
            @Override
            public void callback(RegisterNetworkListenerResponse value) {
                // A null response is forwarded as null rather than converted, so the registered
                // callback must accept a null NetworkInfo.
                if (value != null) {
                    callback.callback(new RegisterNetworkListenerCall.NetworkInfo(value.getType().getValue(), value.isConnected()));
                } else {
                    callback.callback(null);
                }
            }
        });
    }

    public static class RegisterNetworkListenerResponse {
        /**
         * This holds the numeric form of the network type for serialization. It stays 0 when the
         * constructor receives a null type.
         */
        private int type = 0;
        /**
         * It is transient, so serialization skips the enum and only the int type and isConnected
         * are written.
         */
        private transient NetworkUtils.NETWORK_TYPE mType;
        private boolean isConnected;

        public RegisterNetworkListenerResponse(NetworkUtils.NETWORK_TYPE type, boolean connected) {
            this.mType = type;
            if (type != null) {
                this.type = type.getValue();
            }
            this.isConnected = connected;
        }

        public boolean isConnected() {
            return isConnected;
        }

        public NetworkUtils.NETWORK_TYPE getType() {
            return mType;
        }
    }
}
