/*
 * Starts or stops location tracking on the host. With enabled false it unregisters and returns at
 * once. Otherwise it resolves the tracking type and registers with interval, distance, postUrl and
 * timeout. A result lambda is attached only when a callback name is given. LocationTrackingResult
 * holds one position with its timestamp.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class LocationTrackingCall extends BaseChaynsCall {
    private String callback;
    @JSONRequired
    private Boolean enabled;
    private int interval;
    private float distance;
    private String postUrl;
    private int trackingType;
    private int timeout;

    @Override
    public void call(BaseCallsInterface bci) {
        // Stopping ignores every other field, so a stop request needs only enabled.
        if (!enabled) {
            bci.getCallInterface().unregisterLocationTracking();
            return;
        }
        // trackingType indexes TrackingType by position: 0 gives GPS, 1 NETWORK and 2 PASSIVE.
        // Anything outside that range, such as 5 or -1, falls back to GPS, and so does an unset
        // field, since it defaults to 0.
        TrackingType type = trackingType >= 0 && trackingType < TrackingType.values().length ? TrackingType.values()[trackingType] : TrackingType.GPS;
        // callback is optional here; without it the host gets no listener, so positions are not
        // injected into the page.
        if (callback == null) {
            bci.getCallInterface().registerLocationTracking(interval, distance, postUrl, type, timeout);
        } else {
            bci.getCallInterface().registerLocationTracking(interval, distance, postUrl, type, timeout,
                    result -> injectJavascript(bci, callback, result));
        }
    }

    public enum TrackingType {
        GPS, NETWORK, PASSIVE
    }

    public static class LocationTrackingResult {
        private double latitude;
        private double longitude;
        private long timestamp;

        public LocationTrackingResult(double latitude, double longitude, long timestamp) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.timestamp = timestamp;
        }
    }
}
