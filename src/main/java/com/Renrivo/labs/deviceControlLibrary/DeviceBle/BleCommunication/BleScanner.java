/*
 * Runs one Android BLE scan at a time for a BleClient and reports outcomes through the client's
 * callback as errors or updates. Before starting, it checks permission, the adapter, Bluetooth
 * state and any pending GATT connection. Each platform result passes through handleScanResultApi21
 * into handleOnScanResult, which asks the callback to verify the record. It then either adds the
 * device to lastFoundDevices and reports it as found, or, for an address already listed,
 * optionally refreshes the stored record. The isScanning flag and the timeout timer are guarded by
 * syncIsScanning, and the found list by syncScanResult.
 */
package com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleErrorType;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleIntentType;
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil;
import com.renrivo.labs.deviceControlLibrary.Util.LogUtil;
import com.renrivo.loggerInterface.LogData;

import java.util.ArrayList;
import java.util.List;

public class BleScanner {

    private String TAG = BaseUtil.createTag(BleScanner.class);

    /**
     * Fetched lazily from the adapter in startScanApi21 and set to null after every completed
     * stop, so each new scan asks the adapter for a fresh scanner.
     */
    private BluetoothLeScanner btScanner;
    private final BleClient bleClient;
    /**
     * Devices seen since the last scan start; cleared at each start and only read or changed under
     * syncScanResult.
     */
    private final List<BleDevice> lastFoundDevices;
    /**
     * Runs on the main looper and holds only the scan-timeout task, which is dropped with
     * removeCallbacksAndMessages(null) on every stop or restart.
     */
    private final Handler totalScanDurationHandler;
    private BleScanSettings mBleScanSettings;
    /**
     * True from a successful platform start until the next stopScan; SCAN_STARTED and SCAN_STOPPED
     * are sent only when this flag flips.
     */
    private boolean isScanning = false;

    private final Object syncScanResult = new Object();
    private final Object syncIsScanning = new Object();

    BleScanner(BleClient bleClient) {
        this.bleClient = bleClient;
        lastFoundDevices = new ArrayList<>();
        totalScanDurationHandler = new Handler(Looper.getMainLooper());
        mBleScanSettings = new BleScanSettings.Builder().build();
    }

    public BleScanSettings getSettings() {
        return mBleScanSettings;
    }

    /**
     * A null argument is ignored and the current settings stay in place.
     */
    public void setSettings(final BleScanSettings bleScanSettings) {
        if (bleScanSettings != null)
            mBleScanSettings = bleScanSettings;
    }

    /**
     * A null argument keeps the previous settings. The permission, adapter and Bluetooth checks
     * return before stopScan, so a running scan keeps running if they fail. The connecting check
     * comes after stopScan, so when it fails the old scan has already been stopped.
     */
    public void startScan(final BleScanSettings bleScanSettings) {
        if (bleScanSettings != null)
            mBleScanSettings = bleScanSettings;

        if (!bleClient.getBlePermission().allPermissionGranted()) {
            bleClient.getBleCallback().onBleError(BleErrorType.PERMISSION_NOT_GRANTED, "location permission not granted by user", null);
            return;
        }

        if (bleClient.getBleCore().getBtAdapter() == null) {
            bleClient.getBleCallback().onBleError(BleErrorType.BLE_SCAN_ERROR, "ble-scan cannot be started: no btAdapter", null);
            return;
        }

        if (!bleClient.getBleCore().btIsOn()) {
            bleClient.getBleCallback().onBleError(BleErrorType.BLUETOOTH_OFF, "", null);
            return;
        }

        // Stopping first cancels any old timer and clears the scanner reference, so the restart
        // fetches a new scanner and starts with an empty device list.
        stopScan();

        if (bleClient.getBleConnection().isConnectingToGattServer()) {
            bleClient.getBleCallback().onBleError(BleErrorType.BLE_SCAN_ERROR, "ble-scan cannot be started: already connecting to device", null);
            return;
        }


        // If startScanApi21 throws, the error is reported, isScanning keeps its value and no
        // timeout is posted.
        synchronized (syncIsScanning) {
            try {
                startScanApi21();
            } catch (Exception e) {
                bleClient.getBleCallback().onBleError(BleErrorType.BLE_SCAN_ERROR, e.getMessage(), e);
                return;
            }

            if (!isScanning) {
                isScanning = true;
                bleClient.getBleCallback().onUpdate(null, BleIntentType.SCAN_STARTED);
            }

        }

        //set timeout for BleScanner
        if (mBleScanSettings.getTotalScanDurationMs() > 0) {
            // Any earlier timeout is replaced. For example, totalScanDurationMs = 10000 means that
            // 10 s later, on the main thread, the scan stops, SCAN_STOPPED is sent and then
            // BLE_SCAN_TIMEOUT. A value of zero or less posts no timer.
            synchronized (syncIsScanning) {
                totalScanDurationHandler.removeCallbacksAndMessages(null);
                totalScanDurationHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.Companion.d(TAG, "stop scan, scan timeout reached", LogUtil.Companion.createLogData("timeout after " + mBleScanSettings.getTotalScanDurationMs() + " ms"));
                        stopScan();
                        bleClient.getBleCallback().onBleError(BleErrorType.BLE_SCAN_TIMEOUT, "stopped scan because scan duration reached after " + mBleScanSettings.getTotalScanDurationMs() + " ms", null);
                    }
                }, mBleScanSettings.getTotalScanDurationMs());
            }
        }
    }

    /**
     * Throws when the adapter yields no LE scanner. The found list is cleared so devices from an
     * earlier scan are reported as found again.
     */
    private void startScanApi21() throws Exception {
        if (btScanner == null) {
            btScanner = bleClient.getBleCore().getBtAdapter().getBluetoothLeScanner();
        }

        if (btScanner == null)
            throw new Exception("ble-scan cannot be started: no btScanner");

        synchronized (syncScanResult) {
            lastFoundDevices.clear();
        }

        // With the flag set, the platform applies the filters from the settings. Otherwise it
        // reports every advertisement and onVerifyScanRecord is the only filter.
        if (mBleScanSettings.isServiceUuidInAdvertisementIncluded()) {
            btScanner.startScan(mBleScanSettings.getScanFilterList(), mBleScanSettings.getScanSettings(), bleScanApi21Callback);
        } else {
            btScanner.startScan(null, mBleScanSettings.getScanSettings(), bleScanApi21Callback);
        }
    }


    /**
     * Removes a pending timeout even when idle, and returns without SCAN_STOPPED if no scan is
     * running. isScanning is cleared even when innerStopScan returns false. SCAN_STOPPED is sent
     * outside the lock.
     */
    public void stopScan() {
        synchronized (syncIsScanning) {
            totalScanDurationHandler.removeCallbacksAndMessages(null);

            if (!isScanning)
                return;

            innerStopScan();
            isScanning = false;
        }

        deleteBleScanInstance();
        bleClient.getBleCallback().onUpdate(null, BleIntentType.SCAN_STOPPED);
    }

    /**
     * Returns false if the scanner is null or the platform stop throws. When Bluetooth is off, the
     * platform stop is skipped and true is returned.
     */
    boolean innerStopScan() {
        try {
            if (bleClient.getBleCore().btIsOn()) {
                if (btScanner == null)
                    return false;

                btScanner.stopScan(bleScanApi21Callback);
            }
            return true;
        } catch (Exception ex) {
            LogUtil.Companion.e(TAG, ex, "stopScan failed");
            return false;
        }
    }

    void deleteBleScanInstance() {
        btScanner = null;
    }

    /**
     * The same instance is passed to startScan and stopScan, because the platform identifies the
     * scan to stop by its callback object.
     */
    private final ScanCallback bleScanApi21Callback = new ScanCallback() {
        // With this single callback method, we receive all callbacks for
        // LE scanner related tasks.
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            try {
                handleScanResultApi21(result);
            } catch (Exception e) {
                LogUtil.Companion.w(TAG, e, "onScanResult error, callbackType: " + callbackType);
            }
        }

        @Override
        public void onBatchScanResults(final List<ScanResult> results) {
            try {
                LogUtil.Companion.v(TAG, "onBatchScanResults: " + results.size())
                ;
                for (ScanResult r : results) {
                    handleScanResultApi21(r);
                }
            } catch (Exception e) {
                LogUtil.Companion.e(TAG, e, "onBatchScanResults error");
            }
        }

        // Waits 100 ms on the callback thread, then calls stopScan, then reports
        // BLE_START_SCAN_FAILED with the platform code. Each step has its own try block, so an
        // error in the stop still lets the error callback run.
        @Override
        public void onScanFailed(int errorCode) {
            LogData logData = new LogData();
            logData.add("errorCode", errorCode);

            try {
                final int sleepMillis = 100;
                Thread.sleep(sleepMillis);
                stopScan();
            } catch (Exception e) {
                LogUtil.Companion.w(TAG, e, "onScanFailed, stop scan failed.", logData);
            }

            try {
                LogUtil.Companion.w(TAG, "onScanFailed", logData)
                ;
                bleClient.getBleCallback().onBleError(BleErrorType.BLE_START_SCAN_FAILED, "ble-scan failed, errorCode: " + errorCode, null);
            } catch (Exception e) {
                LogUtil.Companion.w(TAG, e, "onScanFailed callback error", logData);
            }
        }
    };

    /**
     * A result without a scan record yields an empty UUID list and a zero-length byte array.
     */
    private void handleScanResultApi21(final ScanResult result) {
        final ScanRecord scanRecord = result.getScanRecord();
        List<ParcelUuid> serviceUuids = new ArrayList<>();
        if (scanRecord != null)
            serviceUuids = scanRecord.getServiceUuids();
        final byte[] scanRecordBytes = scanRecord != null ? scanRecord.getBytes() : new byte[]{};

        handleOnScanResult(result.getDevice(), result.getRssi(), serviceUuids, scanRecordBytes, scanRecord);
    }

    private void handleOnScanResult(final BluetoothDevice bluetoothDevice, final int rssi, final List<ParcelUuid> serviceUuids, final byte[] scanRecordBytes, final ScanRecord record) {
        final BleDevice newDevice;
        synchronized (syncScanResult) {
            // A rejected record is dropped before the list is touched or any update is sent.
            if (!bleClient.getBleCallback().onVerifyScanRecord(bluetoothDevice, record, scanRecordBytes))
                return;

            newDevice = new BleDevice(bluetoothDevice, rssi, serviceUuids, scanRecordBytes, record);

            BleDevice existingDevice = existsInFoundedDevices(newDevice);

            // For an address already listed, the stored entry is refreshed only when
            // refreshFoundDevices is set and the record differs. The ON_DEVICE_UPDATED event
            // carries the new object, not the stored one. Either way the method returns, so a
            // device is reported as found once per scan.
            if (existingDevice != null) {
                try {
                    if (bleClient.getBleScanner().getSettings().isRefreshFoundDevices())
                        if (existingDevice.scanRecordChanged(newDevice)) {
                            LogUtil.Companion.v(TAG, "found device '" + newDevice.getName() + "' UPDATED scanRecord");
                            existingDevice.updateScanRecord(newDevice);
                            bleClient.getBleCallback().onUpdate(newDevice, BleIntentType.ON_DEVICE_UPDATED);
                        }
                } catch (Exception e) {
                    LogUtil.Companion.w(TAG, e, "failed to get 'isRefreshFoundDevices'");
                }
                return;
            }
            // The device is added under the lock, but ON_DEVICE_FOUND is sent after the lock is
            // released.
            lastFoundDevices.add(newDevice);
        }

        LogUtil.Companion.v(TAG, "BLE-DeviceFound: name: " + newDevice.getName() + " rssi: " + rssi);
        bleClient.getBleCallback().onUpdate(newDevice, BleIntentType.ON_DEVICE_FOUND);

    }

    /**
     * Matches addresses without regard to case, so "aa:bb" equals "AA:BB". A candidate with a null
     * address gets null back and is always handled as a new device. Listed entries lacking a
     * device or address are skipped.
     */
    private BleDevice existsInFoundedDevices(BleDevice toFind) {
        if (toFind == null)
            return null;
        if (toFind.getAddress() == null)
            return null;

        synchronized (syncScanResult) {
            for (BleDevice d : lastFoundDevices) {
                if (d == null)
                    continue;
                if (d.getDevice() == null)
                    continue;
                if (d.getDevice().getAddress() == null)
                    continue;

                if (d.getDevice().getAddress().toLowerCase().equals(toFind.getAddress().toLowerCase()))
                    return d;
            }
            return null;
        }
    }
}
