package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.data.DeviceBooking;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class StoreIWeechBookingCall extends BaseChaynsCall {
    private String callback;
    @JSONRequired
    private IWeechStoredBooking[] bookings;
    private Settings settings;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().storeIWeechBooking(bookings, settings, response -> injectJavascript(bci, callback, response));
    }

    public static class IWeechStoredBooking extends DeviceBooking {
    }

    public static class Settings {
        private String authUrl;
        private boolean qa;
    }

    public static class StoreIWeechBookingResponse {
        private boolean success;
        private int storedBookings;

        public StoreIWeechBookingResponse(boolean success, int storedBookings) {
            this.success = success;
            this.storedBookings = storedBookings;
        }
    }
}
