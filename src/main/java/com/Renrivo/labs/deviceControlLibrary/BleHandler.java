/*
 * Drives BLE scanning, characteristic reads, writes, notification setup and disconnects through a
 * BleClient on behalf of a DeviceControlModule, and routes the client's events back to that
 * module. Starting a scan stores the filter list that isPossibleDevice later uses to accept found
 * devices and changed data. bleCallback turns client updates into progress updates and client
 * errors into DeviceExceptions. Each characteristic action arms a main-looper timeout before it is
 * issued; whichever of the GATT response and the timeout first sets actionResponseCanceled under
 * syncActionCallbackHandler is handled, and the later one is dropped. Notification entries are
 * enabled one at a time, and each step starts only once the previous step has finished or failed.
 */
package com.renrivo.labs.deviceControlLibrary;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.ScanRecord;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.BleClient;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.BleDevice;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.BleErrorCallback;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.BleScanFilter;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.BleScanSettings;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleActionResultType;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleErrorType;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleIntentType;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleMatchMode;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleScanMode;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.interfaces.BleCallback;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.interfaces.CharacteristicActionCallback;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.interfaces.SetNotificationsCallback;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.DisconnectCallback;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommandSettings;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.Exception.DeviceException;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressType;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.SetNotificationData;
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil;
import com.renrivo.labs.deviceControlLibrary.Util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleErrorType.BLE_ERROR;
import static com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleErrorType.BLE_READ_DATA_ERROR;
import static com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleErrorType.BLE_SCAN_TIMEOUT;
import static com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleErrorType.BLE_SEND_DATA_ERROR;
import static com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleErrorType.BLE_SET_NOTIFICATION_ERROR;
import static com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleErrorType.BLUETOOTH_OFF;
import static com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleErrorType.PERMISSION_NOT_GRANTED;

/**
 * Holds one action-timeout flag and one timeout handler, so only one characteristic action or
 * notification step can be tracked at a time.
 */
public class BleHandler {

    private static final String TAG = BaseUtil.createTag(BleHandler.class);

    /**
     * Replaced by disconnect() and reset to a no-op after it fires, so it is never null once the
     * constructor has run.
     */
    protected final DeviceControlModule deviceControlModule;
    protected DisconnectCallback disconnectCallback;

    /**
     * Stays null until a scan starts; while null, isPossibleDevice rejects every device, so found
     * devices and data changes are ignored.
     */
    private List<BleScanFilter> bleServerFilterList = null;
    private final BleClient bleClient;



    /**
     * Set to false before each action and to true by the first of the response callback or the
     * timeout runnable; a response that finds it already true is ignored.
     */
    private boolean actionResponseCanceled;
    private final Object syncActionCallbackHandler;
    /**
     * Bound to the main looper, so timeout runnables run on the main thread;
     * clearActionCallbackResponseTimeout removes everything posted here.
     */
    private final Handler actionCallbackHandler;
    /**
     * Guards only the assignment in disconnect(); onUpdate reads and replaces the callback without
     * taking this lock.
     */
    private final Object syncDisconnectCallback = new Object();

    /**
     * Field initializers such as bleCallback run before this body, so bleCallback is already set
     * when it is handed to the BleClient.
     */
    BleHandler(DeviceControlModule deviceControlModule) {
        this.deviceControlModule = deviceControlModule;
        resetDisconnectCallback();

        bleClient = new BleClient(deviceControlModule.getContext(), bleCallback);

        actionResponseCanceled = false;
        syncActionCallbackHandler = new Object();
        actionCallbackHandler = new Handler(Looper.getMainLooper());
    }


    /**
     * Builds a new no-op callback, used whenever no caller-supplied disconnect callback is
     * pending.
     */
    private DisconnectCallback defaultDisconnectCallback() {
        return new DisconnectCallback() {
            @Override
            public void onDisconnected() {
            }
        };
    }

    /**
     * Drops any pending caller callback without invoking it.
     */
    public void resetDisconnectCallback() {
        disconnectCallback = defaultDisconnectCallback();
    }

    /**
     * Single listener registered with the BleClient; it is also the fallback error callback for
     * actions and the only error callback used for notification steps.
     */
    private final BleCallback bleCallback = new BleCallback() {
        @Override
        public boolean onVerifyScanRecord(BluetoothDevice device, ScanRecord scanRecord, byte[] manufacturerData) {
            return deviceControlModule.verifyScanRecord(device, scanRecord, manufacturerData);
        }

        @Override
        public void onUpdate(BleDevice bleDevice, BleIntentType type) {
            // Update types that ProgressType.parse maps to null are dropped before any device
            // checks.
            try {
                ProgressType progressType = ProgressType.parse(type);
                if(progressType == null) {
                    // not used
                    return;
                }

                // A found device must pass three gates: it matches the stored filters, the module
                // verifies it, and it is either the searched device (the scan is stopped) or part
                // of a multi-device search (the scan keeps running). Any other device is dropped
                // and never reaches the module.
                if(type == BleIntentType.ON_DEVICE_FOUND) {
                    if(!isPossibleDevice(bleDevice)) {
                        return;
                    }

                    if(!deviceControlModule.verifyDeviceFound(bleDevice)) {
                        return;
                    }

                    if(deviceControlModule.isSearchedDevice(bleDevice)) {
                        stopScan();
                        LogUtil.Companion.d(TAG, "device found -> scan stopped", bleDevice.toLogData());
                    } else if (deviceControlModule.getCurrentCmdBundle().getCommand().isMultipleDeviceSearch()){
                        LogUtil.Companion.v(TAG, "new device found -> add to scan result", bleDevice.toLogData());
                    } else {
                        return;
                    }
                }

                // Every update that passes the checks above reaches the module, including
                // non-discovery updates such as connection state changes.
                deviceControlModule.onBleConnectionUpdate(progressType, bleDevice);

                // Fires the pending disconnect callback once, then swaps in a no-op so a later
                // disconnect does not call it again.
                if(progressType == ProgressType.ON_DISCONNECTED) {
                    disconnectCallback.onDisconnected();
                    disconnectCallback = defaultDisconnectCallback();
                }
            } catch (Exception ex) {
                // Any exception is turned into an UNHANDLED_EXCEPTION that finishes the current
                // command, instead of being thrown back into the BLE client.
                deviceControlModule.getCurrentCmdBundle().finishProgress(new DeviceException(ProgressErrorType.UNHANDLED_EXCEPTION, "unhandled exception in bleCallback.onUpdate()", ex));
            }
        }

        @Override
        public void onDataChanged(BleDevice bleDevice, BluetoothGattCharacteristic gattCharacteristic, byte[] newValue) {
            // Only devices matching the current scan filters have their characteristic changes
            // forwarded.
            if(isPossibleDevice(bleDevice)) {
                deviceControlModule.onCharacteristicChanged(bleDevice, gattCharacteristic, newValue);
            }

        }
        @Override
        public void onBleError(BleErrorType bleErrorType, String message, Exception ex) {
            // A scan timeout in a multi-device search that already has results counts as normal
            // completion: for example, two devices in the scan result when the timer ends finishes
            // the command without an error.
            if(bleErrorType == BLE_SCAN_TIMEOUT
                    && deviceControlModule.getCurrentCmdBundle().getCommand().isMultipleDeviceSearch()
                    && deviceControlModule.getCurrentCmdBundle().getCurrentScanResult().size() > 0) {
                deviceControlModule.getCurrentCmdBundle().finishProgress();
                return;
            }

            try {
                // For other scan timeouts the message is replaced when the app reports repeated
                // not-found results; if that check throws, it is only logged, and the error below
                // is still reported.
                if(bleErrorType == BLE_SCAN_TIMEOUT) {
                    if(DeviceControlApp.getInstanceIfExists() != null && DeviceControlApp.getInstanceIfExists().wasBleDeviceNotFoundMultipleTimes()) {
                        message = "restart device recommended";
                    }
                }
            } catch (Exception exception) {
                LogUtil.Companion.w(TAG, exception, "onBleError, failed to check wasBleDeviceNotFoundMultipleTimes");
            }

            // Every other error, and any timeout not handled above, reaches the module as a
            // DeviceException with its type mapped from the BLE error type.
            deviceControlModule.onError(new DeviceException(ProgressErrorType.parse(bleErrorType), message, ex));
        }
    };

    /**
     * Returns true as soon as one filter accepts the device. A filter accepts when it has no
     * service UUID, when the device has that UUID, or when the UUID is not expected in the
     * advertisement. For example, a filter with UUID X and the flag set rejects a device lacking
     * X, while the same filter with the flag cleared accepts it. An empty list returns false.
     */
    private boolean isPossibleDevice(BleDevice bleDevice) {
        if(bleDevice == null || bleServerFilterList == null) {
            return false;
        }
        for (BleScanFilter serverFilter: bleServerFilterList) {
            ParcelUuid parcelUuidInServerFilter = serverFilter.getServiceUuid();

            if(parcelUuidInServerFilter == null
                || bleDevice.hasServiceUuid(parcelUuidInServerFilter) || !serverFilter.isServiceUuidInAdvertisementIncluded()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses an MTU request size of 0.
     */
    public void startScan(DeviceCommandSettings settings, ParcelUuid serviceUuid, boolean serviceUuidInAdvertisementIncluded, List<ParcelUuid> autoNotifyCharacteristicUuids) {
        startScan(settings, serviceUuid, serviceUuidInAdvertisementIncluded, autoNotifyCharacteristicUuids, 0);
    }

    /**
     * Builds one filter from the arguments; it is always stored for isPossibleDevice, even when
     * the scanner gets no filter.
     */
    public void startScan(DeviceCommandSettings settings, ParcelUuid serviceUuid, boolean serviceUuidInAdvertisementIncluded, List<ParcelUuid> autoNotifyCharacteristicUuids, int mtu) {
        boolean useFilter = false;
        BleScanFilter.Builder scanFilterBuilder = new BleScanFilter.Builder();
        if(serviceUuid != null) {
            scanFilterBuilder.setServiceUuid(serviceUuid);
            scanFilterBuilder.setServiceUuidInAdvertisementIncluded(serviceUuidInAdvertisementIncluded);
            useFilter = true;
        }

        // An empty list is treated like null and does not enable filtering.
        if(autoNotifyCharacteristicUuids != null && autoNotifyCharacteristicUuids.size() > 0) {
            scanFilterBuilder.setEnableNotifyCharacteristicUuidList(autoNotifyCharacteristicUuids);
            useFilter = true;
        }

        BleScanFilter scanFilter = scanFilterBuilder.build();
        // Stored as an immutable single-element list; the scanner gets its own mutable copy below.
        bleServerFilterList = Collections.singletonList(scanFilter);
        List<BleScanFilter> filterList = new ArrayList<>();
        filterList.add(scanFilter);
        BleScanSettings.Builder bleSettingsBuilder = new BleScanSettings.Builder();

        // With neither a service UUID nor notify UUIDs, the scanner gets no filter list. The
        // stored filter then has no service UUID, so isPossibleDevice accepts every found device.
        if(useFilter) {
            bleSettingsBuilder.setScanFilterList(filterList);
        }
        bleSettingsBuilder.setTotalScanDurationMs(settings.getScanTimeoutMs())
                .setConnectingTimeoutMs(settings.getConnectTimeoutMs())
                .setScanMode(BleScanMode.getAndroidScanMode(settings.getScanMode()))
                .setMatchMode(BleMatchMode.getAndroidMatchMode(settings.getMatchMode()))
                .setRequestMtuSize(mtu);

        // Negative settings leave the builder's defaults in place; for example, -1 is skipped
        // while 0 is applied.
        if(settings.getRecreateConnectionDelay() >= 0) {
            bleSettingsBuilder.setRecreateConnectionDelay(settings.getRecreateConnectionDelay());
        }
        if(settings.getRecreateConnectionCount() >= 0) {
            bleSettingsBuilder.setRecreateConnectionCount(settings.getRecreateConnectionCount());
        }
        bleSettingsBuilder.setForceRecreateConnection(settings.isForceRecreateConnection());
        bleSettingsBuilder.setRefreshFoundDevices(settings.isRefreshFoundDevices());

        BleScanSettings bleScanSettings = bleSettingsBuilder.build();
        bleClient.getBleScanner().startScan(bleScanSettings);
        LogUtil.Companion.d(TAG, "start BLE-scan...");
    }

    /**
     * Uses MTU 0 and does not reject notify characteristics after a device is found.
     */
    public void startScan(DeviceCommandSettings settings, List<BleScanFilter> bleServerFilterList) {
        startScan(settings, bleServerFilterList, 0, false);
    }
    /**
     * Stores the caller's list as given and passes the same list to the scanner. Unlike the
     * single-filter variant, this sets delayed notification and the reject flag, and leaves the
     * recreate-connection settings unset.
     */
    public void startScan(DeviceCommandSettings settings, List<BleScanFilter> bleServerFilterList, int mtu, boolean rejectNotifyCharacteristicsAfterDeviceFound) {
        this.bleServerFilterList = bleServerFilterList;

        BleScanSettings bleScanSettings = new BleScanSettings.Builder()
                .setScanFilterList(bleServerFilterList)
                .setTotalScanDurationMs(settings.getScanTimeoutMs())
                .setConnectingTimeoutMs(settings.getConnectTimeoutMs())
                .setScanMode(BleScanMode.getAndroidScanMode(settings.getScanMode()))
                .setMatchMode(BleMatchMode.getAndroidMatchMode(settings.getMatchMode()))
                .setDelayedEnableNotification(settings.getDelayedEnableNotification())
                .setRejectNotifyCharacteristicsAfterDeviceFound(rejectNotifyCharacteristicsAfterDeviceFound)
                .setRequestMtuSize(mtu)
                .build();

        bleClient.getBleScanner().startScan(bleScanSettings);
        LogUtil.Companion.d(TAG, "start BLE-scan...");
    }

    /**
     * Passes action type 0 and no data; any type other than 1 is logged and reported as a read.
     */
    public boolean readAction(BleDevice device, ParcelUuid serviceUuid, ParcelUuid characteristicUuid, int timeoutMs, CharacteristicActionCallback responseCallback) throws DeviceException {
        return executeAction(0, device, serviceUuid, characteristicUuid, null, timeoutMs, responseCallback);
    }

    /**
     * Passes no service UUID, leaving the lookup to the connection.
     */
    public boolean executeAction(int bleActionType, BleDevice device, ParcelUuid characteristicUuid, byte[] data, int timeoutMs, CharacteristicActionCallback responseCallback) throws DeviceException {
        return executeAction(bleActionType, device, null, characteristicUuid, data, timeoutMs, responseCallback);
    }

    /**
     * Passes no error callback, so errors go to bleCallback.
     */
    public boolean executeAction(int bleActionType, BleDevice device, ParcelUuid serviceUuid, ParcelUuid characteristicUuid, byte[] data, int timeoutMs, CharacteristicActionCallback responseCallback) throws DeviceException {
        return executeAction(bleActionType, device, serviceUuid, characteristicUuid, data, timeoutMs, responseCallback, null);
    }

    /**
     * Uses noResponse false and withResponse true.
     */
    public boolean executeAction(int bleActionType, BleDevice device, ParcelUuid serviceUuid, ParcelUuid characteristicUuid, byte[] data, int timeoutMs, CharacteristicActionCallback characteristicActionCallback, BleErrorCallback errorCallback) throws DeviceException {
        return executeAction(bleActionType, device, serviceUuid, characteristicUuid, data, timeoutMs, false, true, characteristicActionCallback, errorCallback);
    }

    /**
     * Returns true only when the action was issued; the outcome arrives later through the
     * callback, the error callback or the timeout.
     */
    public boolean executeAction(final int bleActionType, BleDevice device, ParcelUuid serviceUuid,
                                 final ParcelUuid characteristicUuid, final byte[] data,
                                 int timeoutMs, final boolean noResponse, boolean withResponse,
                                 final CharacteristicActionCallback characteristicActionCallback,
                                 BleErrorCallback errorCallback) throws DeviceException {
        // Without a caller error callback, failures reach the module through bleCallback.
        BleErrorCallback bleErrorCallback = errorCallback != null ? errorCallback : bleCallback;

        // A missing device is reported as an error and does not throw.
        if(device == null) {
            bleErrorCallback.onBleError(BLE_ERROR, "no bleDevice", null);
            return false;
        }

        // action type 1 = write, otherwise read
        String actionString = bleActionType == 1 ? "write" : "read";

        LogUtil.Companion.v(TAG,
                "\n------------------------" +
                        "\nserviceUuid: " + (serviceUuid != null ? serviceUuid.toString() : "") +
                        "\n" + actionString + " characteristic: " + characteristicUuid.toString() +
                        "\n(hex): " + BaseUtil.byteArrayToHex(data) +
                        "\n(String): " + (data != null ? new String(data) : "") +
                        "\n------------------------");

        // The timer is armed before the action is issued so it covers the whole wait; a
        // synchronous failure below must therefore clear it again.
        actionResponseCanceled = false;
        activateOnCharacteristicActionTimeout(timeoutMs, bleErrorCallback);
        final BleErrorCallback finalBleErrorCallback = bleErrorCallback;
        BleActionResultType actionResultType = bleClient.getBleConnection().executeAction(bleActionType, device, serviceUuid, characteristicUuid, data, noResponse, withResponse, new CharacteristicActionCallback() {
            @Override
            public void onCharacteristicAction(int actionType, BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic gattCharacteristic, int status) {
                try {
                    // Responses for a different action type are ignored and leave the timer
                    // running.
                    if (bleActionType != actionType) {
                        return;
                    }
                    // Checking and setting the flag under the lock lets only one of the response
                    // and the timeout be handled.
                    synchronized (syncActionCallbackHandler) {
                        if (actionResponseCanceled) {
                            LogUtil.Companion.w(TAG, "no onCharacteristicAction() callback received, but responseCallback was already canceled");
                            return;
                        }
                        actionResponseCanceled = true;
                    }

                    // Cancels the pending timeout, then unregisters the connection's action
                    // callback, before handing the result on.
                    clearActionCallbackResponseTimeout();

                    removeCharacteristicActionCallback();

                    // GATT_SUCCESS and status 133 both go to the caller's callback; any other
                    // status becomes an error, typed as a send error when the action type is 1 and
                    // as a read error otherwise.
                    if(status == BluetoothGatt.GATT_SUCCESS || status == 133) {
                        characteristicActionCallback.onCharacteristicAction(actionType, bluetoothGatt, gattCharacteristic, status);
                    } else {
                        if(actionType == 1) {
                            finalBleErrorCallback.onBleError(BLE_SEND_DATA_ERROR, "onWrite data failed, status: " + status, null);
                        } else {
                            finalBleErrorCallback.onBleError(BLE_READ_DATA_ERROR, "onCharacteristicRead failed, status: " + status, null);
                        }

                    }
                } catch (Exception ex) {
                    // Exceptions from the caller's callback are only logged, so they neither reach
                    // the error callback nor stop the connection.
                    LogUtil.Companion.w(TAG, ex, "error in onCharacteristicAction()");
                }

            }
        });

        // A synchronous rejection clears the armed timeout so it cannot report a second error,
        // then maps the result; results other than Bluetooth off and missing permission become a
        // send-data error.
        if(actionResultType != BleActionResultType.OK) {
            clearActionCallbackResponseTimeout();
            switch (actionResultType) {
                case BLUETOOTH_IS_OFF:
                    bleErrorCallback.onBleError(BLUETOOTH_OFF, actionString + " data failed, bt is off", null);
                    break;
                case PERMISSION_NOT_GRANTED:
                    bleErrorCallback.onBleError(PERMISSION_NOT_GRANTED, actionString + " data failed: " + actionResultType.toString(), null);
                    break;
                default:
                    bleErrorCallback.onBleError(BLE_SEND_DATA_ERROR, actionString + " data failed: " + actionResultType.toString(), null);
            }
            return false;
        }

        return true;
    }

    /**
     * A null or empty list completes at once with index 0, isLast true, null GATT objects and
     * GATT_SUCCESS. A null device is reported through bleCallback, and the caller's callback is
     * not called.
     */
    public void setNotifications(BleDevice device, List<SetNotificationData> setNotificationData,
                                 int timeoutMs, final boolean continueIfFailed,
                                 final SetNotificationsCallback setNotificationsCallback) throws DeviceException {
        if(setNotificationData == null || setNotificationData.size() <= 0) {
            setNotificationsCallback.onSetNotification(0, true, null, null, BluetoothGatt.GATT_SUCCESS);
            return;
        }
        if(device == null) {
            bleCallback.onBleError(BLE_ERROR, "no bleDevice", null);
            return;
        }
        setNotification(device, setNotificationData, timeoutMs, 0, setNotificationsCallback, continueIfFailed);
    }

    /**
     * Handles the entry at currentIndex, then starts the next index from the response or failure
     * path. Errors always go to bleCallback, never to a caller callback.
     */
    private void setNotification(BleDevice device, final List<SetNotificationData> setNotificationData,
                                 int timeoutMs, final int currentIndex, final SetNotificationsCallback setNotificationsCallback,
                                 final boolean continueIfFailed) throws DeviceException {

        if(device == null) {
            bleCallback.onBleError(BLE_ERROR, "no bleDevice", null);
            return;
        }

        // Resets the shared flag and arms a timeout for this step only; each later step arms its
        // own.
        actionResponseCanceled = false;
        activateOnCharacteristicActionTimeout(timeoutMs, bleCallback);
        SetNotificationData setNotificationDatum = setNotificationData.get(currentIndex);
        byte[] data = setNotificationDatum.getNotificationEnabledData();
        ParcelUuid characteristicUuid = setNotificationDatum.getCharacteristicUuid();
        ParcelUuid serviceUuid = setNotificationDatum.getServiceUuid();
        // action type 2 = set notification
        BleActionResultType actionResultType = bleClient.getBleConnection().executeAction(2, device, serviceUuid, characteristicUuid, data, false, true, new CharacteristicActionCallback() {
            @Override
            public void onCharacteristicAction(int actionType, BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic gattCharacteristic, int status) {
                if (2 != actionType) {
                    return;
                }

                try {
                    synchronized (syncActionCallbackHandler) {
                        if (actionResponseCanceled) {
                            LogUtil.Companion.w(TAG, "setNotification() callback received, but responseCallback was already canceled");
                            return;
                        }
                        actionResponseCanceled = true;
                    }

                    clearActionCallbackResponseTimeout();
                    removeCharacteristicActionCallback();

                    // With continueIfFailed, failed statuses are reported to the caller and the
                    // chain goes on. Without it, only GATT_SUCCESS or 133 continue, and any other
                    // status ends the chain with an error.
                    if (continueIfFailed || status == BluetoothGatt.GATT_SUCCESS || status == 133) {
                        // For example, with 3 entries, index 2 is the last one and index 1 is not.
                        boolean isLast = currentIndex >= (setNotificationData.size() - 1);
                        setNotificationsCallback.onSetNotification(currentIndex, isLast, bluetoothGatt, gattCharacteristic, status);
                        if (!isLast) {
                            setNotification(device, setNotificationData, timeoutMs, currentIndex + 1, setNotificationsCallback, continueIfFailed);
                        }
                    } else {
                        bleCallback.onBleError(BLE_SET_NOTIFICATION_ERROR, "onSetNotification failed, status: " + status, null);
                    }
                } catch (Exception ex) {
                    LogUtil.Companion.w(TAG, ex, "error in onCharacteristicAction()");
                    // An exception here, including one from the caller's callback or from starting
                    // the next step, ends the chain with a BLE_ERROR.
                    bleCallback.onBleError(BLE_ERROR, "set_notification, onCharacteristicAction error", ex);
                }
            }
        });

        // The step was rejected before any GATT response, so both the timeout and the registered
        // callback are removed here.
        if(actionResultType != BleActionResultType.OK) {

            clearActionCallbackResponseTimeout();
            removeCharacteristicActionCallback();

            switch (actionResultType) {
                case BLUETOOTH_IS_OFF:
                    bleCallback.onBleError(BLUETOOTH_OFF, "set_notification failed, bt is off", null);
                    break;
                case PERMISSION_NOT_GRANTED:
                    bleCallback.onBleError(PERMISSION_NOT_GRANTED, "set_notification data failed: " + actionResultType.toString(), null);
                    break;
                // These rejections can be skipped: with continueIfFailed the step is reported as
                // GATT_FAILURE with null GATT objects and the next index starts; otherwise the
                // chain ends with an error.
                case EXECUTE_ERROR:
                case GATT_SERVICE_NOT_FOUND:
                case CHARACTERISTIC_NOT_FOUND:
                case DESCRIPTOR_NOT_FOUND:
                case NO_DATA:

                    if(continueIfFailed) {
                        boolean isLast = currentIndex >= (setNotificationData.size() - 1);
                        setNotificationsCallback.onSetNotification(currentIndex, isLast, null, null, BluetoothGatt.GATT_FAILURE);
                        if(!isLast) {
                            setNotification(device, setNotificationData, timeoutMs, currentIndex + 1, setNotificationsCallback, continueIfFailed);
                        }
                    } else {
                        bleCallback.onBleError(BLE_SET_NOTIFICATION_ERROR, "set_notification data failed: " + actionResultType.toString(), null);
                    }
                    break;
                // Any other result ends the chain, even when continueIfFailed is set.
                default:
                    bleCallback.onBleError(BLE_SET_NOTIFICATION_ERROR, "set_notification data failed: " + actionResultType.toString(), null);
            }
        }
    }

    /**
     * After timeout ms, marks the current action as canceled so a late response is ignored, then
     * reports BLE_SEND_DATA_ERROR to the given callback; exceptions in that callback are only
     * logged.
     */
    public void activateOnCharacteristicActionTimeout(final int timeout, final BleErrorCallback errorCallback) {
        actionCallbackHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (syncActionCallbackHandler) {
                        actionResponseCanceled = true;
                    }
                    String message = "no onCharacteristicAction() received from after " + timeout + "ms";
                    LogUtil.Companion.w(TAG, message);

                    errorCallback.onBleError(BLE_SEND_DATA_ERROR, message, null);
                } catch (Exception ex) {
                    LogUtil.Companion.w(TAG, ex, "activateOnCharacteristicActionTimeout() timeout exception");
                }
            }
        }, timeout);
    }

    /**
     * The null token removes every runnable and message on this handler, which cancels any armed
     * action timeout.
     */
    public void clearActionCallbackResponseTimeout() {
        try {
            actionCallbackHandler.removeCallbacksAndMessages(null);
        } catch (Exception ex) {
            LogUtil.Companion.e(TAG, ex, "clearActionCallbackResponseTimeout() error");
        }
    }

    public void removeCharacteristicActionCallback() {
        bleClient.getBleConnection().removeCharacteristicActionCallback();
    }

    /**
     * Stops the scanner whether or not a device was found; onUpdate calls this when the searched
     * device appears.
     */
    public void stopScan() {
        bleClient.getBleScanner().stopScan();
    }

    /**
     * A null callback keeps the one already pending. The action callback is removed before
     * disconnecting so no action response is handled afterwards; the new callback fires from
     * onUpdate on the next disconnect update.
     */
    public void disconnect(DisconnectCallback disconnectCallback) {
        if(disconnectCallback != null) {
            synchronized (syncDisconnectCallback) {
                this.disconnectCallback = disconnectCallback;
            }
        }

        removeCharacteristicActionCallback();

        bleClient.disconnect(false);
    }

    public BleClient getBleClient() {
        return bleClient;
    }

    /**
     * Uses the same rule the action callbacks apply: GATT_SUCCESS or 133.
     */
    public static boolean isSuccessStatus(int status) {
        return (status == BluetoothGatt.GATT_SUCCESS
                || status == 133);
    }
}
