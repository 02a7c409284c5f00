/*
 * Gives the network state at once through getNetworkInfo, or as changes to a callback registered
 * with registerNetworkChange.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.RegisterNetworkListenerCall;
import com.Renrivo.android.chayns.calls.data.Callback;

public interface NetworkFactory {
    RegisterNetworkListenerCall.NetworkInfo getNetworkInfo();

    void registerNetworkChange(Callback<RegisterNetworkListenerCall.NetworkInfo> callback);
}
