/*
 * Older singleton wrapper around BluetoothConnectorOld that forwards scan, connect, write and
 * disconnect calls without result callbacks. Scanning uses an active flag and a 500 ms delayed
 * start, so a stop during the delay cancels the scan. It also checks whether the adapter is on and
 * opens the system request to turn it on.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.Renrivo.android.bluetooth.BluetoothConnectorOld;
import com.Renrivo.android.bluetooth.events.OnBluetoothErrorEvent;
import com.Renrivo.android.slitte.SlitteApp;
import com.squareup.otto.Subscribe;
import com.renrivo.javaLogger.Log;

/**
 * deprecated: Diese Klasse verwaltet die Bluetooth-Verbindung über den BluetoothConnectorOld.
 */
public class BluetoothManagerOld {

    private static BluetoothManagerOld INSTANCE;
    private BluetoothConnectorOld m_blConnector;
    private static final String TAG = BluetoothManagerOld.class.getName();

    //region fields

    private boolean m_isActive = false;

    //endregion fields

    //region constructor

    private BluetoothManagerOld() {
        m_blConnector = new BluetoothConnectorOld();
    }

    public static BluetoothManagerOld getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BluetoothManagerOld();
        }
        return INSTANCE;
    }

    //endregion constructor

    //region public methods

    public void startScan() {
        m_isActive = true;
        // The delayed start runs on the main thread and checks the flag again, since stopScan may
        // have run meanwhile.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                if (m_isActive) {
                    m_blConnector.startScan(SlitteApp.Companion.getAppContext());
                }
            }
        }, 500);

    }

    public void disconnectFromDevice() {
        m_blConnector.disconnectFromDevice();
    }

    public void stopScan() {
        Log.v(TAG, "stopScan");
        m_isActive = false;
        // Unlike the newer manager, stopping a scan also drops the current device connection,
        // before the scan itself is stopped.
        m_blConnector.disconnectFromDevice();
        m_blConnector.stopScan(SlitteApp.Companion.getAppContext());
    }

    public void connect(String strMac, String strUUIDService, String strUUIDChar) {
        m_blConnector.connectToDevice(strMac, strUUIDService, strUUIDChar);
    }

    public void write(String strChunk) {
        m_blConnector.writeToDevice(strChunk);
    }

    public boolean isActive() {
        return m_isActive;
    }

    //region bluetooth enable methods


    public boolean isBluetoothEnabled() {
        // Has no Android version check; reports false only when the device has no adapter.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null)
            return adapter.isEnabled();
        else
            return false;
    }

    /**
     * versucht Bluetooth anzuschalten.
     *
     * @param activity Activity, die das Ergebnis der Anfrage erhält
     */
    public void enableBluetooth(final Activity activity) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Uses the same request code 16 as BluetoothManager.enableBluetooth.
            activity.startActivityForResult(enableBtIntent, 16);
        }
    }


    //endregion bluetooth enable methods

    @Subscribe
    public void onBluetootErrorEvent(OnBluetoothErrorEvent event) {
        // When delivered through the Otto bus, an error stops scanning and, through stopScan,
        // disconnects the device.
        stopScan();
    }

    //endregion public methods

}
