/*
 * Bridges location requests from the web view to device location and a background tracking
 * service. A one-shot request answers once from the last fix GPSManager delivers. A constant
 * request stores a GEO_LOCATION callback on the web view and then starts live updates, which
 * unregisterGeoLocationChange stops and clears. Background tracking first checks location
 * permission. It then saves the settings as JSON in preferences when no timeout is given, and
 * starts LocationTrackingService with the same values as intent extras, recording the running flag
 * in SingletonServiceManager. Unregistering undoes these steps, and the state query reads the
 * service's static status.
 */
package com.Renrivo.android.slitte.web.call;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.Renrivo.android.chayns.calls.action.general.GetLocationTrackingStateCall;
import com.Renrivo.android.chayns.calls.action.general.LocationTrackingCall;
import com.Renrivo.android.chayns.calls.action.general.RequestGeoLocationCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.GeoLocationFactory;
import com.Renrivo.android.helpers.GPSManager;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.service.LocationTrackingService;
import com.Renrivo.android.slitte.service.SingletonServiceManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.google.gson.Gson;

public class ChaynsGeoLocationFactory implements GeoLocationFactory {

    /**
     * Supplies the activity for permission prompts and holds the result callbacks, keyed by
     * ChaynsWebViewCallback.
     */
    private IChaynsWebView webView;

    public ChaynsGeoLocationFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    /**
     * Implements {@link GeoLocationFactory#registerGeoLocationChange(boolean, Callback)}
     */
    @Override
    public void registerGeoLocationChange(boolean isConstant, final Callback<RequestGeoLocationCall.GeoLocation> callback) {
        // The permission check answers through a lambda, so every branch below runs only once the
        // result is known, not when this method returns.
        PermissionManager.checkPermission(webView.getActivity(), PermissionManager.PERMISSIONS.LOCATION, false, granted -> {
            if (granted) {
                // One-shot path: the callback fires at most once, and not at all if GPSManager
                // hands back a null location.
                if (!isConstant) {
                    GPSManager.INSTANCE.getLastLocation(location -> {
                        if (location != null) {
                            callback.callback(new RequestGeoLocationCall.GeoLocation(location.getLatitude(), location.getLongitude(), location.getSpeed(), location.getErrorCode()));
                        }
                    });
                } else {
                    // The callback is stored before live updates start, so a fix delivered as soon
                    // as updates begin already has a receiver; each fix is converted with its own
                    // error code.
                    webView.setCallback(ChaynsWebViewCallback.GEO_LOCATION, (IValueCallback<GPSManager.GPSLocation>) location -> {
                        callback.callback(new RequestGeoLocationCall.GeoLocation(location.getLatitude(), location.getLongitude(), location.getSpeed(), location.getErrorCode()));
                    });
                    webView.startLiveGeoLocation();
                }
            } else {
                // permission denied: report the last known location with error code 1
                Location location = GPSManager.INSTANCE.getLastKnownLocation();
                // The denied path still answers, using the last known position but forcing error
                // code 1 instead of the location's own code, so the web side can tell a permission
                // refusal apart.
                callback.callback(new RequestGeoLocationCall.GeoLocation(location.getLatitude(), location.getLongitude(), location.getSpeed(), 1));
            }
        });
    }

    /**
     * Implements {@link GeoLocationFactory#unregisterGeoLocationChange()}
     */
    @Override
    public void unregisterGeoLocationChange() {
        // Updates are stopped before the callback is removed, so no fix arrives while the receiver
        // is being cleared.
        webView.stopLiveGeoLocation();
        webView.removeCallback(ChaynsWebViewCallback.GEO_LOCATION);
    }

    /**
     * Implements {@link GeoLocationFactory#registerLocationTracking(int, float, String, LocationTrackingCall.TrackingType, int)}
     */
    @Override
    public void registerLocationTracking(final int interval, final float distance, final String postUrl, final LocationTrackingCall.TrackingType trackingType, final int timeout) {
        PermissionManager.checkPermission(webView.getActivity(), PermissionManager.PERMISSIONS.LOCATION, true, granted -> {
            if (granted) {

                // A positive timeout means a time-limited run, so any saved settings are dropped;
                // with a timeout of 0 or less the settings are kept as JSON under
                // PREF_LOCATION_TRACKING_SETTINGS. For example, interval 60, distance 10 and the
                // second tracking type save interval 60, distance 10.0, trackingType 1.
                if (timeout > 0) {
                    Preferences.removePreference(SlitteApp.Companion.getAppContext(), "PREF_LOCATION_TRACKING_SETTINGS");
                } else {
                    Gson gson = new Gson();
                    // The tracking type is stored by ordinal, so reordering the enum's constants
                    // would change what saved settings mean.
                    LocationTrackingSettings settings = new LocationTrackingSettings(interval, distance, trackingType.ordinal(), postUrl);
                    Preferences.setPreference(SlitteApp.Companion.getAppContext(), "PREF_LOCATION_TRACKING_SETTINGS", gson.toJson(settings));
                }

                // The extras repeat the settings plus the timeout; the service reads them under
                // these exact keys, so a key changed here must change there too.
                Bundle bundle = new Bundle();
                bundle.putInt("EXTRA_INTERVAL", interval);
                bundle.putFloat("EXTRA_DISTANCE", distance);
                bundle.putInt("EXTRA_TIMEOUT", timeout);
                bundle.putInt("EXTRA_PROVIDER", trackingType.ordinal());
                bundle.putString("EXTRA_POST_URL", postUrl);

                Intent intent = new Intent(SlitteApp.Companion.getAppContext(), LocationTrackingService.class);
                intent.putExtras(bundle);

                // If startService throws, the exception is only printed and the running flag is
                // left unchanged, so the flag is only set after a successful start.
                try {
                    SlitteApp.Companion.getAppContext().startService(intent);
                    SingletonServiceManager.INSTANCE.setLocationTrackingService(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * implements {@link GeoLocationFactory#registerLocationTracking(int, float, String, LocationTrackingCall.TrackingType, int, Callback)}
     */
    @Override
    public void registerLocationTracking(final int interval, final float distance, final String postUrl, final LocationTrackingCall.TrackingType trackingType, final int timeout, Callback<LocationTrackingCall.LocationTrackingResult> callback) {
        // ToDo: new path with locationdata is not implemented
        registerLocationTracking(interval, distance, postUrl, trackingType, timeout);
    }

    /**
     * implement {@link GeoLocationFactory#unregisterLocationTracking()}
     */
    @Override
    public void unregisterLocationTracking() {
        // Unregistering needs no permission. It removes the saved settings, stops the service and
        // clears the running flag in that order.
        Preferences.removePreference(SlitteApp.Companion.getAppContext(), "PREF_LOCATION_TRACKING_SETTINGS");
        Intent intent = new Intent(SlitteApp.Companion.getAppContext(), LocationTrackingService.class);

        SlitteApp.Companion.getAppContext().stopService(intent);

        SingletonServiceManager.INSTANCE.setLocationTrackingService(false);
    }

    /**
     * implements {@link GeoLocationFactory#getLocationTrackingState()}
     */
    @Override
    public GetLocationTrackingStateCall.LocationTrackingState getLocationTrackingState() {
        // When the service is not running, timeRemaining stays 0 and the service is not asked.
        boolean isRunning = LocationTrackingService.isRunning();
        int timeRemaining = 0;

        if (isRunning) {
            timeRemaining = LocationTrackingService.getTimeRemaining();
        }

        return new GetLocationTrackingStateCall.LocationTrackingState(isRunning, timeRemaining);
    }

    /**
     * Holds the values that Gson turns into the saved JSON. Gson uses the field names as JSON
     * keys, so renaming a field breaks reading settings saved earlier.
     */
    public static class LocationTrackingSettings {
        private int interval;
        private float distance;
        private int trackingType;
        private String postUrl;

        public LocationTrackingSettings(int interval, float distance, int trackingType, String postUrl) {
            this.interval = interval;
            this.distance = distance;
            this.trackingType = trackingType;
            this.postUrl = postUrl;
        }

        public int getInterval() {
            return this.interval;
        }

        public float getDistance() {
            return this.distance;
        }

        public int getTrackingType() {
            return this.trackingType;
        }

        public String getPostUrl() {
            return this.postUrl;
        }
    }
}
