/*
 * Delivers compass data to a callback; onGoing and updateInterval control whether updates continue
 * and how often they come.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.GetCompassDataCall;
import com.Renrivo.android.chayns.calls.data.Callback;

public interface CompassFactory {
    void getCompassData(boolean onGoing, int updateInterval, Callback<GetCompassDataCall.CompassData> callback);
}
