/*
 * Gives the battery state at once through getBatteryInfo, or as updates to a callback registered
 * with registerBatteryStatus.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.BatteryStatusCall;
import com.Renrivo.android.chayns.calls.data.Callback;

public interface BatteryFactory {
    BatteryStatusCall.BatteryInfo getBatteryInfo();

    void registerBatteryStatus(Callback<BatteryStatusCall.BatteryInfo> callback);
}
