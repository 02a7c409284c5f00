/*
 * Declares location services: position updates sent to a callback either once or constantly, and
 * tracking at an interval and distance with a post url. Each of these is stopped by its matching
 * unregister call, and the tracking state can be read directly.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.GetLocationTrackingStateCall;
import com.Renrivo.android.chayns.calls.action.general.LocationTrackingCall;
import com.Renrivo.android.chayns.calls.action.general.RequestGeoLocationCall;
import com.Renrivo.android.chayns.calls.data.Callback;

public interface GeoLocationFactory {
    void registerGeoLocationChange(boolean isConstant, Callback<RequestGeoLocationCall.GeoLocation> callback);

    void unregisterGeoLocationChange();

    void registerLocationTracking(int interval, float distance, String postUrl, LocationTrackingCall.TrackingType trackingType, int timeout);

    /**
     * Same as the form above, but also takes a callback for tracking results.
     */
    void registerLocationTracking(int interval, float distance, String postUrl, LocationTrackingCall.TrackingType trackingType, int timeout,
                                  Callback<LocationTrackingCall.LocationTrackingResult> callback);

    void unregisterLocationTracking();

    GetLocationTrackingStateCall.LocationTrackingState getLocationTrackingState();
}
