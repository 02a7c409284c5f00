/*
 * Keeps at most one GATT connection. gatt, characteristic and the pending connectCallback are
 * shared state guarded by this object's monitor, because GATT callbacks arrive on other threads
 * than the caller's. connectToDevice starts a connection, the GATT callback discovers services and
 * looks up the characteristic, and answerConnect reports the outcome once. writeToDevice needs
 * both gatt and characteristic to be set. Scan results and scan errors go out as EventBus events,
 * while the pairing calls answer their callback at once.
 */
package com.Renrivo.android.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.Renrivo.android.bluetooth.events.OnBluetoothErrorEvent;
import com.Renrivo.android.bluetooth.events.PairCallback;
import com.Renrivo.android.bluetooth.models.Device;
import com.Renrivo.android.slitte.utils.events.EventBus;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Scans for Bluetooth LE devices (each found device is posted on the EventBus as a {@link Device}),
 * connects to one device's GATT characteristic, writes text to it, and pairs/unpairs devices.
 */
@SuppressLint("MissingPermission")
public class BluetoothConnector {
    /**
     * The application context when there is one, so a long-lived connector does not keep an
     * activity alive.
     */
    private final Context context;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;
    /**
     * The pending answer of the last connect; answerConnect clears it, so each connect is answered
     * at most once.
     */
    private PairCallback<Boolean> connectCallback;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // A result without a scan record gives a Device with an empty UUID list; connected is
            // always false here.
            EventBus.getInstance().post(new Device(result.getDevice(),
                    result.getScanRecord() != null ? result.getScanRecord().getServiceUuids() : null, false));
        }

        @Override
        public void onScanFailed(int errorCode) {
            EventBus.getInstance().post(new OnBluetoothErrorEvent("scan failed: " + errorCode));
        }
    };

    public BluetoothConnector(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static BluetoothAdapter adapter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Null both when the device has no adapter and when Bluetooth is off; every caller treats
        // null as unavailable.
        return adapter != null && adapter.isEnabled() ? adapter : null;
    }

    public void startScan(Context context) {
        BluetoothAdapter adapter = adapter();
        BluetoothLeScanner scanner = adapter != null ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            EventBus.getInstance().post(new OnBluetoothErrorEvent("bluetooth is off"));
            return;
        }
        // The same scanCallback field has to be passed to stopScan to stop this scan.
        scanner.startScan(scanCallback);
    }

    public void stopScan(Context context) {
        BluetoothAdapter adapter = adapter();
        BluetoothLeScanner scanner = adapter != null ? adapter.getBluetoothLeScanner() : null;
        if (scanner != null) scanner.stopScan(scanCallback);
    }

    public synchronized void connectToDevice(String mac, String uuidService, String uuidChar, PairCallback<Boolean> callback) {
        BluetoothAdapter adapter = adapter();
        // checkBluetoothAddress accepts only the upper-case form, such as 00:11:22:AA:BB:CC, so a
        // lower-case address is answered false here.
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            callback.callback(false);
            return;
        }
        // Runs before the new callback is stored, so the false answer goes to the previous connect
        // and not to this one.
        closeGatt();
        connectCallback = callback;
        gatt = adapter.getRemoteDevice(mac).connectGatt(context, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    // The answer waits for onServicesDiscovered; a connected state reported with a
                    // failed status is ignored.
                    g.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    synchronized (BluetoothConnector.this) {
                        // Ignores events from a GATT that closeGatt has closed or that a newer
                        // connect has replaced.
                        if (g != gatt) return;
                        characteristic = null;
                        answerConnect(false);
                    }
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                // The service lookup runs outside the lock; only the shared fields are touched
                // inside it.
                BluetoothGattService service = status == BluetoothGatt.GATT_SUCCESS ? g.getService(UUID.fromString(uuidService)) : null;
                synchronized (BluetoothConnector.this) {
                    if (g != gatt) return;
                    characteristic = service != null ? service.getCharacteristic(UUID.fromString(uuidChar)) : null;
                    // true only when both the service and its characteristic exist.
                    answerConnect(characteristic != null);
                }
            }
        });
        // connectGatt can return null, and the caller then gets false at once.
        if (gatt == null) answerConnect(false);
    }

    private synchronized void answerConnect(boolean connected) {
        PairCallback<Boolean> callback = connectCallback;
        connectCallback = null;
        // Runs while the monitor is held, so the callback's code also runs under this object's
        // lock.
        if (callback != null) callback.callback(connected);
    }

    private synchronized boolean closeGatt() {
        if (gatt == null) return false;
        gatt.disconnect();
        gatt.close();
        gatt = null;
        characteristic = null;
        // Answers a connect that is still waiting with false; the return value tells whether a
        // connection was closed.
        answerConnect(false);
        return true;
    }

    public void disconnectFromDevice(PairCallback<Boolean> callback) {
        boolean wasConnected = closeGatt();
        // callback may be null; the answer is true only when a connection existed.
        if (callback != null) callback.callback(wasConnected);
    }

    public synchronized void writeToDevice(String chunk) {
        if (gatt == null || characteristic == null || chunk == null) {
            EventBus.getInstance().post(new OnBluetoothErrorEvent("not connected"));
            return;
        }
        // The text is sent as UTF-8 bytes, e.g. "OK" as two bytes; the result of the write is not
        // reported back.
        characteristic.setValue(chunk.getBytes(StandardCharsets.UTF_8));
        gatt.writeCharacteristic(characteristic);
    }

    public void pairDevice(String mac, PairCallback<Boolean> callback) {
        BluetoothAdapter adapter = adapter();
        callback.callback(adapter != null && BluetoothAdapter.checkBluetoothAddress(mac)
                && adapter.getRemoteDevice(mac).createBond());
    }

    public void unpairDevice(String mac, PairCallback<Boolean> callback) {
        BluetoothAdapter adapter = adapter();
        callback.callback(adapter != null && BluetoothAdapter.checkBluetoothAddress(mac)
                && removeBond(adapter.getRemoteDevice(mac)));
    }

    public void unpairAllDevices(PairCallback<Boolean> callback) {
        BluetoothAdapter adapter = adapter();
        boolean ok = adapter != null;
        // &= keeps going through all bonded devices after a failure, and with no bonded devices
        // the answer is true.
        if (ok) for (BluetoothDevice device : adapter.getBondedDevices()) ok &= removeBond(device);
        callback.callback(ok);
    }

    /** BluetoothDevice.removeBond() is hidden from apps; it is reached by reflection. */
    private static boolean removeBond(BluetoothDevice device) {
        try {
            // Any failure of the reflective call, including a missing method, answers false.
            return (Boolean) device.getClass().getMethod("removeBond").invoke(device);
        } catch (Exception e) {
            return false;
        }
    }
}
