/*
 * Provides the OTA command entry points without carrying out any command. executeOtaCommand
 * reports a null result at once and logs, permissions are reported as never granted, and
 * requesting them does nothing.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;

import com.Renrivo.android.chayns.calls.action.general.OtaSendCommandCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.renrivo.javaLogger.Log;

public class OtaKeyController {
    private static OtaKeyController INSTANCE;

    private static final String TAG = "OtaKeyController";

    /**
     * Being public, each new instance replaces the shared one.
     */
    public OtaKeyController() {
        INSTANCE = this;
    }

    public static OtaKeyController getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new OtaKeyController();
        }

        return INSTANCE;
    }

    public void executeOtaCommand(Integer commandType,
                                   OtaSendCommandCall.OtaVehicleBooking vehicleBooking,
                                   OtaSendCommandCall.OtaSettings settings,
                                   Callback<OtaSendCommandCall.OtaCommandResult> callback) {

        // The callback runs synchronously with null, so callers must handle a null result.
        if (callback != null) {
            callback.callback(null);
        }
        Log.v(TAG, "executeOtaCommand --> onSdkServiceInitialized, commandType = " + "SDK nicht inkludiert");
    }

    public boolean allPermissionGranted() {
        return false;
    }

    public void requestPermissions(Activity context) {

    }
}
