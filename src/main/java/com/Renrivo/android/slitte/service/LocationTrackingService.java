package com.Renrivo.android.slitte.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import com.Renrivo.android.slitte.network.NetworkHelper;
import com.google.gson.JsonObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Location tracking started by a page: every location update (at most every EXTRA_INTERVAL ms and
 * EXTRA_DISTANCE metres, from the provider EXTRA_PROVIDER) is POSTed as JSON to EXTRA_POST_URL.
 * A positive EXTRA_TIMEOUT (ms) ends the tracking after that time.
 */
public class LocationTrackingService extends Service implements LocationListener {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    private static volatile boolean running = false;
    private static volatile long endTime = 0;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private final Runnable timeoutRunnable = this::stopSelf;
    private LocationManager locationManager;
    private String postUrl;

    public static boolean isRunning() {
        return running;
    }

    /** Milliseconds until a timed tracking ends; 0 when it runs without timeout. */
    public static int getTimeRemaining() {
        if (!running || endTime == 0) {
            return 0;
        }
        return (int) Math.max(0, endTime - SystemClock.elapsedRealtime());
    }

    @SuppressLint("MissingPermission")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        int interval = intent.getIntExtra("EXTRA_INTERVAL", 0);
        float distance = intent.getFloatExtra("EXTRA_DISTANCE", 0f);
        int timeout = intent.getIntExtra("EXTRA_TIMEOUT", 0);
        int provider = intent.getIntExtra("EXTRA_PROVIDER", 0);
        postUrl = intent.getStringExtra("EXTRA_POST_URL");

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeUpdates(this);
        try {
            locationManager.requestLocationUpdates(PROVIDERS[provider >= 0 && provider < PROVIDERS.length ? provider : 0],
                    Math.max(0, interval), Math.max(0f, distance), this, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
            stopSelf();
            return START_NOT_STICKY;
        }
        running = true;
        SingletonServiceManager.INSTANCE.setLocationTrackingService(true);

        handler.removeCallbacks(timeoutRunnable);
        if (timeout > 0) {
            endTime = SystemClock.elapsedRealtime() + timeout;
            handler.postDelayed(timeoutRunnable, timeout);
        } else {
            endTime = 0;
        }
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onLocationChanged(Location location) {
        final String url = postUrl;
        if (url == null || url.isEmpty()) {
            return;
        }
        JsonObject json = new JsonObject();
        json.addProperty("latitude", location.getLatitude());
        json.addProperty("longitude", location.getLongitude());
        json.addProperty("accuracy", location.getAccuracy());
        json.addProperty("speed", location.getSpeed());
        json.addProperty("altitude", location.getAltitude());
        json.addProperty("bearing", location.getBearing());
        json.addProperty("timestamp", location.getTime());
        final String body = json.toString();
        final Context context = getApplicationContext();
        sender.execute(() -> NetworkHelper.POST(url, body, context));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(timeoutRunnable);
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        sender.shutdown();
        running = false;
        endTime = 0;
        SingletonServiceManager.INSTANCE.setLocationTrackingService(false);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
