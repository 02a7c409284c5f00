/*
 * Declares the Ota calls: requesting permissions, setting the server time, and running a command
 * with a pin code, a booking and settings. Every call except the time setter reports its outcome
 * to a typed callback.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.OtaRequestPermissionsCall;
import com.Renrivo.android.chayns.calls.action.general.OtaSendCommandCall;
import com.Renrivo.android.chayns.calls.data.Callback;

public interface OtaFactory {
    void onRequestOtaPermissions(Callback<OtaRequestPermissionsCall.RequestPermissionsResult> callback);

    void setOtaServerTime(Long time);

    void executeOtaCommand(Integer pinCode, OtaSendCommandCall.OtaVehicleBooking otaVehicleBooking,
                           OtaSendCommandCall.OtaSettings otaSettings, Callback<OtaSendCommandCall.OtaCommandResult> callback);
}
