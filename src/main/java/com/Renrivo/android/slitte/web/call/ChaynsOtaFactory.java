/*
 * Satisfies the OtaFactory contract without doing any OTA work. Each of the three operations
 * returns immediately and never invokes the callback it is given. A caller waiting on a permission
 * result or a command result therefore never hears back, and server time values are discarded.
 */
package com.Renrivo.android.slitte.web.call;

import com.Renrivo.android.chayns.calls.action.general.OtaRequestPermissionsCall;
import com.Renrivo.android.chayns.calls.action.general.OtaSendCommandCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.OtaFactory;
import com.Renrivo.android.slitte.web.IChaynsWebView;

public class ChaynsOtaFactory implements OtaFactory {

    private final String TAG = ChaynsOtaFactory.class.getName();

    private final IChaynsWebView webView;


    public ChaynsOtaFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onRequestOtaPermissions(Callback<OtaRequestPermissionsCall.RequestPermissionsResult> callback) {
        return;
    }

    @Override
    public void setOtaServerTime(Long time) {
        return;
    }

    /**
     * The pin code, booking and settings are accepted but not inspected, and no OtaCommandResult
     * is produced.
     */
    @Override
    public void executeOtaCommand(Integer pinCode, OtaSendCommandCall.OtaVehicleBooking otaVehicleBooking, OtaSendCommandCall.OtaSettings otaSettings, Callback<OtaSendCommandCall.OtaCommandResult> callback) {
        return;
    }
}
