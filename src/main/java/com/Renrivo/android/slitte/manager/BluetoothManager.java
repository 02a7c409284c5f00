/*
 * Wraps a BluetoothConnector in a lazily created singleton and forwards scan, connect, pair,
 * unpair, disconnect and write requests to it, adapting each connector PairCallback to the
 * caller's Callback. Scanning is guarded by an active flag, so a stop issued during the 500 ms
 * start delay cancels the scan. Enabling Bluetooth stores a one-shot result callback and opens the
 * system enable request; executeNativeBluetoothEnableCallback later reports the adapter state to
 * it and clears it. checkBluetoothStatus answers once or polls the adapter at an interval, keeping
 * at most one polling subscription alive across calls.
 */
package com.Renrivo.android.slitte.manager;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.Renrivo.android.bluetooth.BluetoothConnector;
import com.Renrivo.android.bluetooth.events.OnBluetoothErrorEvent;
import com.Renrivo.android.bluetooth.events.PairCallback;
import com.Renrivo.android.chayns.calls.data.BluetoothEnabledCallResponse;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.squareup.otto.Subscribe;
import com.renrivo.javaLogger.Log;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;

public class BluetoothManager {

    private static BluetoothManager INSTANCE;
    private BluetoothConnector m_blConnector;
    private static final String TAG = BluetoothManager.class.getName();

    /**
     * Static, so each new status check cancels the previous one's polling.
     */
    private static Subscription checkBluetoothSubscription;

    //region fields

    private boolean m_isActive = false;

    /**
     * Lock guarding nativeBluetoothEnableCallback, which is set, fired and cleared by separate
     * methods.
     */
    private final Object syncNativeBluetoothEnableCallback = new Object();

    /**
     * Native callback, die den Status des Bluetooth mitteilen soll.
     */
    public IValueCallback<Boolean> nativeBluetoothEnableCallback = null;

    //endregion fields

    //region constructor

    private BluetoothManager() {
        // Uses the application context, so the connector holds no activity.
        m_blConnector = new BluetoothConnector(SlitteApp.Companion.getAppContext());
    }

    public static BluetoothManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BluetoothManager();
        }
        return INSTANCE;
    }

    //endregion constructor

    //region public methods

    public void startScan() {
        m_isActive = true;
        // The scan starts 500 ms later on the main thread, and only if stopScan has not cleared
        // the flag in between.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                if (m_isActive) {
                    m_blConnector.startScan(SlitteApp.Companion.getAppContext());
                }
            }
        }, 500);

    }

    public void disconnectFromDevice(final Callback<Boolean> callback) {
        m_blConnector.disconnectFromDevice(new PairCallback<Boolean>() {
            @Override
            public void callback(Boolean newValue) {
                // Results pass through unchanged; the caller's callback is invoked without a null
                // check, so it must not be null.
                callback.callback(newValue);
            }
        });
    }

    public void stopScan() {
        Log.v(TAG, "stopScan");
        m_isActive = false;
        // Clears the flag first so a pending delayed start does not run after this stop.
        m_blConnector.stopScan(SlitteApp.Companion.getAppContext());
    }

    public void connect(String strMac, String strUUIDService, String strUUIDChar, final Callback<Boolean> callback) {
        m_blConnector.connectToDevice(strMac, strUUIDService, strUUIDChar, new PairCallback<Boolean>() {
            @Override
            public void callback(Boolean newValue) {
                callback.callback(newValue);
            }
        });
    }

    public void pair(String strMac, final Callback<Boolean> callback) {
        m_blConnector.pairDevice(strMac, new PairCallback<Boolean>() {
            @Override
            public void callback(Boolean newValue) {
                callback.callback(newValue);
            }
        });
    }

    public void unpair(String strMac, final Callback<Boolean> callback) {
        m_blConnector.unpairDevice(strMac, new PairCallback<Boolean>() {
            @Override
            public void callback(Boolean newValue) {
                callback.callback(newValue);
            }
        });
    }

    public void unpairAll(final Callback<Boolean> callback) {
        m_blConnector.unpairAllDevices(new PairCallback<Boolean>() {
            @Override
            public void callback(Boolean newValue) {
                callback.callback(newValue);
            }
        });
    }

    public void write(String strChunk) {
        m_blConnector.writeToDevice(strChunk);
    }

    public boolean isActive() {
        return m_isActive;
    }

    //region bluetooth enable methods


    public boolean isBluetoothEnabled() {
        // Reports false below Android 4.3 and when the device has no adapter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) return false;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null)
            return adapter.isEnabled();
        else
            return false;
    }

    public void enableBluetooth(final Activity activity) {
        enableBluetooth(activity, null);
    }

    /**
     * versucht Bluetooth anzuschalten. Der hinterlegte Callback wird mit dem Ergebnis aufgerufen: true = aktiv, false = inaktiv.
     *
     * @param activity Activity, die das Ergebnis der Anfrage erhält
     */
    public void enableBluetooth(final Activity activity, IValueCallback<Boolean> callback) {

        synchronized (syncNativeBluetoothEnableCallback) {
            // The callback is stored before the version and adapter checks, so it stays registered
            // even when no request is launched.
            nativeBluetoothEnableCallback = callback;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) return;

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Request code 16 identifies this request in the activity's onActivityResult.
            activity.startActivityForResult(enableBtIntent, 16);
        }
    }

    public void resetBluetoothEnableCallback() {
        synchronized (syncNativeBluetoothEnableCallback) {
            nativeBluetoothEnableCallback = null;
        }
    }

    /**
     * Falls eine Callback für enableBluetooth() hinterlegt wurde, so wird diese aufgerufen
     */
    public void executeNativeBluetoothEnableCallback() {
        synchronized (syncNativeBluetoothEnableCallback) {
            if (nativeBluetoothEnableCallback != null) {
                try {
                    // The state is read through BluetoothManagerOld, whose check has no Android
                    // version guard.
                    boolean success = BluetoothManagerOld.getInstance().isBluetoothEnabled();
                    nativeBluetoothEnableCallback.callback(success);
                } catch (Exception e) {
                    Log.w(TAG, e, "executeNativeBluetoothEnableCallback exception");
                } finally {
                    // Clears the callback even when it throws, so each registered callback fires
                    // at most once.
                    resetBluetoothEnableCallback();
                }
            }
        }
    }

    //endregion bluetooth enable methods

    @Subscribe
    public void onBluetootErrorEvent(OnBluetoothErrorEvent event) {
        // When delivered through the Otto bus, a Bluetooth error ends any scan.
        stopScan();
    }

    public void checkBluetoothStatus(int interval, boolean notifyOnLaunch, boolean notifyOnChanges, final Callback<BluetoothEnabledCallResponse> callback) {
        // The permission is checked once here; every later poll reports this same value.
        final boolean permission = ContextCompat.checkSelfPermission(SlitteApp.Companion.getAppContext(),
                Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED;

        if (checkBluetoothSubscription != null) {
            checkBluetoothSubscription.unsubscribe();
            checkBluetoothSubscription = null;
        }

        // Without notifyOnLaunch the caller gets one immediate answer and no polling starts; with
        // notifyOnLaunch but an interval of zero or less, nothing is reported and only the old
        // subscription is cancelled.
        if (!notifyOnLaunch) {
            if (callback != null) {
                callback.callback(new BluetoothEnabledCallResponse(isBluetoothEnabled(), permission));
            }
        } else if (interval > 0) {
            // Seeds the last known state so the first change-mode tick has something to compare
            // against.
            isBluetoothActive = isBluetoothEnabled();
            // Example: interval 1000 with notifyOnChanges, Bluetooth off at the call and switched
            // on at 2.5 s; the ticks at 1 s and 2 s stay silent and the tick at 3 s reports
            // enabled. Without notifyOnChanges every tick reports. RxJava emits interval ticks on
            // its computation scheduler by default, so callbacks arrive off the main thread.
            checkBluetoothSubscription = Observable.interval(interval, TimeUnit.MILLISECONDS)
                    .doOnNext(aLong -> {
                        if (notifyOnChanges) {
                            if (isBluetoothEnabled() != isBluetoothActive) {
                                isBluetoothActive = isBluetoothEnabled();
                                if (callback != null) {
                                    callback.callback(new BluetoothEnabledCallResponse(isBluetoothEnabled(), permission));
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.callback(new BluetoothEnabledCallResponse(isBluetoothEnabled(), permission));
                            }
                        }
                    })
                    .subscribe();
        }
    }

    /**
     * Last adapter state seen by the polling, compared on each tick in change-only mode.
     */
    private boolean isBluetoothActive;

    //endregion public methods

}
