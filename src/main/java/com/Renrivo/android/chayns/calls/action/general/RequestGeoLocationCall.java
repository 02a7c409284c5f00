/*
 * Starts or stops location updates. Without a callback it unregisters and returns; otherwise it
 * registers with the permanent flag and sends each GeoLocation to the callback.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class RequestGeoLocationCall extends BaseChaynsCall {
    private String callback;
    private boolean permanent;

    @Override
    public void call(BaseCallsInterface bci) {
        // A missing callback is the stop signal. The return keeps the register call below from
        // running with a null callback.
        if (callback == null) {
            bci.getCallInterface().unregisterGeoLocationChange();
            return;
        }
        bci.getCallInterface().registerGeoLocationChange(permanent, location -> injectJavascript(bci, callback, location));
    }

    public static class GeoLocation {
        private double latitude;
        private double longitude;
        private float speed;
        private int code;

        /**
         * Leaves code at 0; for example, GeoLocation(51.0, 7.0, 1.5f) has code 0.
         */
        public GeoLocation(double latitude, double longitude, float speed) {
            this(latitude, longitude, speed, 0);
        }

        public GeoLocation(double latitude, double longitude, float speed, int code) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.speed = speed;
            this.code = code;
        }
    }
}
