/*
 * Manages one GATT client connection for a BleClient. It connects with retries and a timeout,
 * discovers the configured services, can raise the MTU and enables notifications through a chain
 * of descriptor writes. After that it runs read, write and notification actions on request. Each
 * gatt event goes to whichever one-shot callback (MTU, descriptor or characteristic action) is
 * installed, so one operation of each kind can be pending at a time. connectingTryCount above zero
 * marks the connecting phase. Progress and failures go out through bleClient's callback as update
 * intents and errors.
 */
package com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleActionResultType;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleErrorType;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleIntentType;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.interfaces.CharacteristicActionCallback;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.interfaces.DescriptorWriteCallback;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.interfaces.RequestMtuCallback;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.Exception.DeviceException;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType;
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil;
import com.renrivo.labs.deviceControlLibrary.Util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BleConnection {

    private String TAG = BaseUtil.createTag(BleConnection.class);
    /**
     * Guards swapping, closing and tearing down btServerGatt. closeGatt,
     * destroyCurrentGattConnection, connectToGattServer and setBtServerGatt all take it. Java
     * monitors are reentrant, so closeGatt can run from destroyCurrentGattConnection while that
     * method already holds the lock.
     */
    private final Object syncGattObject;

    /**
     * Single slot for the callback of the action in flight. executeAction replaces it on every
     * call, and sendDataInChunks swaps in its own chunk handler for a while. A second action
     * started before the first completes therefore takes over the first one's read, write and
     * descriptor results.
     */
    private CharacteristicActionCallback characteristicActionCallback;
    private final Object syncCharacteristicActionCallback;
    /**
     * Held by the gatt callback around every delivery of read, write, reliable-write, descriptor
     * and notification data, always before syncCharacteristicActionCallback, so these deliveries
     * never run at the same time as each other.
     */
    private final Object syncCharacteristicResponseCallback;

    /**
     * Set by the BleDevice overload of connectToGattServer to refuse a second connect while one is
     * pending. endConnectingProcess, closeGatt and destroyCurrentGattConnection clear it.
     */
    private boolean connectingToGattServer;

    /**
     * Installed only by writeDescriptor during the connecting phase. While it is set,
     * onDescriptorWrite sends results here instead of to the characteristic action callback.
     * endConnectingProcess clears it.
     */
    private DescriptorWriteCallback descriptorWriteCallback;
    private final Object syncWriteDescriptorCallbackHandler;

    /**
     * One-shot handler for the next onMtuChanged. The gatt callback clears it after one call, so
     * each MTU request must install a fresh handler before requestMtu is called.
     */
    private RequestMtuCallback requestMtuCallback;
    private final Object syncRequestMtuCallback;

    private final Object syncIsDisconnecting;
    /**
     * True from the start of a non-immediate disconnect in destroyCurrentGattConnection until
     * closeGatt finishes. While true, repeated destroy calls do not post more timeouts or call
     * disconnect again.
     */
    private boolean isDisconnecting;

    private BluetoothGatt btServerGatt;
    /**
     * Both handlers are bound to the main looper, so the connect timeout and the forced-close
     * timeout run on the main thread, not on the Bluetooth callback thread.
     */
    private final Handler gattConnectingHandler;
    private final Handler gattDisconnectingHandler;
    /**
     * Number of service discoveries started since the last closeGatt. discoverServices stops at
     * its maxRetries, and only closeGatt sets this back to zero.
     */
    private int discoveringCount = 0;
    /**
     * Counts connect attempts and is above zero while connecting. It is 0 after
     * endConnectingProcess and -1 after destroyCurrentGattConnection. isInConnectingProcess tests
     * only for a positive value, so at both 0 and -1 late gatt callbacks are ignored.
     */
    private int connectingTryCount = 0;

    /**
     * MTU currently agreed with the peer. The usable payload per write is this value minus
     * MTU_OVERHEAD_SIZE, so the default 23 allows 20 bytes. It is reset to the default on every
     * connect attempt and in closeGatt.
     */
    private int currentMtuSize = DEFAULT_MAX_MTU_SIZE;
    private static final int DEFAULT_MAX_MTU_SIZE = 23;
    /**
     * Largest MTU ever requested. With the 3-byte overhead, executeAction rejects data longer than
     * 509 bytes.
     */
    private static final int MAX_MTU_SIZE = 512;
    private static final int MTU_OVERHEAD_SIZE = 3;

    private final Object syncReliableWrite;
    /**
     * Whether beginReliableWrite ran without a matching execute or abort. It stops
     * beginReliableWrite from opening a second transaction and lets abortReliableWrite skip when
     * none is open.
     */
    private boolean isPendingReliableWrite;
    /**
     * Characteristic of the last chunked write. It is kept because onReliableWriteCompleted
     * receives no characteristic but must pass one to the action callback.
     */
    private BluetoothGattCharacteristic reliableWriteCharacteristic;

    /**
     * Chunk size for sendDataInChunks and the size above which executeAction considers chunking or
     * an MTU request. It equals the default MTU of 23 minus the 3-byte overhead.
     */
    private static final int MAX_WRITE_CHUNK_SIZE = 20;
    /**
     * Queue of notification descriptors built by setGattReadCharacteristics and written one at a
     * time by writeDescriptor, addressed by position.
     */
    private final List<BluetoothGattDescriptor> descriptorsToWrite;

    BluetoothGatt getCurrentGatt() {
        return btServerGatt;
    }

    /**
     * Defaults used by the short executeAction overload: no forced chunking, and reliable write
     * whenever chunking does happen.
     */
    public static final boolean defaultForceSendDataInChunks = false;
    public static final boolean defaultUseReliableWrite = true;

    private final BleClient bleClient;

    /**
     * Only prepares locks, handlers and flags. No gatt exists until connectToGattServer creates
     * one.
     */
    BleConnection(BleClient bleClient) {
        descriptorsToWrite = new ArrayList<>();
        syncReliableWrite = new Object();
        isPendingReliableWrite = false;
        syncGattObject = new Object();
        syncCharacteristicActionCallback = new Object();
        syncCharacteristicResponseCallback = new Object();
        connectingToGattServer = false;
        syncWriteDescriptorCallbackHandler = new Object();
        syncRequestMtuCallback = new Object();
        syncIsDisconnecting = new Object();
        gattConnectingHandler = new Handler(Looper.getMainLooper());
        gattDisconnectingHandler = new Handler(Looper.getMainLooper());
        this.bleClient = bleClient;
        setBtServerGatt(null);
    }

    /**
     * The single callback passed to every connectGatt call, so the events of every gatt this
     * object opens arrive here. Each handler catches its own exceptions and reports or logs them,
     * so they do not escape into the Bluetooth stack's callback thread.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            try {
                LogUtil.Companion.v(TAG, "onConnectionStateChanged to status: " + newState, LogUtil.Companion.createLogData("lastStatus: " + status + ", connectingTryCount = " + connectingTryCount));

                BleDevice hwBleDevice = new BleDevice(gatt);

                // The disconnecting state is only reported; nothing else reacts to it here.
                if (newState == BluetoothGatt.STATE_DISCONNECTING) {
                    bleClient.getBleCallback().onUpdate(hwBleDevice, BleIntentType.ON_DISCONNECTING);
                }

                // During the connecting phase, a drop or any failed status counts as a failed
                // attempt and goes to the retry logic below. Outside that phase, a disconnect
                // falls through to closeGatt.
                if (isInConnectingProcess() && (newState == BluetoothGatt.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS)) {
                    LogUtil.Companion.w(TAG, "status != BluetoothGatt.GATT_SUCCESS", LogUtil.Companion.createLogData(status + ", " + "newState: " + newState + ", connectingTryCount = " + connectingTryCount));

                    // connectingTryCount includes the attempt that just failed. With a recreate
                    // count of 2, the first failure (count 1) retries and the second (count 2)
                    // reports BLE_CONNECT_ERROR. A count of 0 or 1 gives no retry.
                    int recreateConnTryCount = bleClient.getBleScanner().getSettings().getRecreateConnectionCount();
                    if (connectingTryCount < recreateConnTryCount) {

                        int recreateConnectionDelay = bleClient.getBleScanner().getSettings().getRecreateConnectionDelay();
                        if (recreateConnectionDelay > 0) {
                            // Blocks the gatt callback thread for the configured delay before
                            // reconnecting.
                            Thread.sleep(recreateConnectionDelay);
                        }

                        // try again, optionally with a newly created connection
                        connectToGattServer(gatt.getDevice(), bleClient.getBleScanner().getSettings().isForceRecreateConnection());
                    } else {
                        // The connecting phase is not ended here. connectingTryCount stays
                        // positive, and the connect timeout, if one was posted, still runs its own
                        // close and error.
                        bleClient.getBleCallback().onBleError(BleErrorType.BLE_CONNECT_ERROR, "error while connecting", null);
                    }
                    // Returning here keeps a failed attempt from also reaching closeGatt below.
                    // closeGatt would end the connecting phase and release the gatt object that a
                    // retry may reuse.
                    return;
                }

                if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    // Reached for a disconnect outside the connecting phase, for example after
                    // destroyCurrentGattConnection or disconnectFromGattServer. closeGatt releases
                    // the gatt and reports ON_DISCONNECTED.
                    closeGatt();
                } else if (newState == BluetoothGatt.STATE_CONNECTED) {

                    // A connected event that arrives after the connecting phase has ended, for
                    // example after a timeout, is only logged. Discovery starts only for an
                    // attempt still in progress.
                    if (gatt != null && isInConnectingProcess()) {
                        bleClient.getBleCallback().onUpdate(hwBleDevice, BleIntentType.ON_CONNECTED);
                        // The first discovery waits 50 ms, and rediscoveries from
                        // onServicesDiscovered wait 500 ms. All of them share the limit of 3
                        // tracked by discoveringCount.
                        discoverServices(gatt, 3, 50);
                    } else {
                        LogUtil.Companion.v(TAG, "onConnectionStateChange()", LogUtil.Companion.createLogData("status: " + status + ", newState: " + newState + ", but gatt is null"));
                    }
                }
            } catch (Exception e) {
                bleClient.getBleCallback().onBleError(BleErrorType.BLE_CONNECT_ERROR, "unknown error while connecting", e);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            try {
                // Results arriving after a timeout or teardown are dropped, so they cannot restart
                // setup.
                if (!isInConnectingProcess()) {
                    LogUtil.Companion.w(TAG, "BluetoothGattCallback - onServicesDiscovered, but not in connecting process");
                    return;
                }

                // A failed status is only logged; the service checks below decide whether to
                // discover again.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    LogUtil.Companion.w(TAG, "BluetoothGattCallback - onServicesDiscovered, status not ok: " + status);
                }

                final List<BluetoothGattCharacteristic> allCharacteristics = new ArrayList<>();
                boolean foundService = false;

                if (gatt == null) {
                    LogUtil.Companion.w(TAG, "sendOpenDoorCharacteristic failed!", LogUtil.Companion.createLogData("discoveringCount = " + discoveringCount));
                    bleClient.getBleCallback().onBleError(BleErrorType.BLE_CONNECT_ERROR, "onServicesDiscovered(), but gatt is null", null);
                    return;
                }

                // Each scan filter's service is looked up by UUID. A missing required service
                // restarts discovery at once and a missing optional one is skipped. The
                // characteristics of all found services are gathered into one list.
                for (BleScanFilter bleScanFilter : bleClient.getBleScanner().getSettings().getBleScanFilterList()) {
                    BluetoothGattService service = findService(gatt, bleScanFilter.getServiceUuid());
                    if (service == null) {
                        if (bleScanFilter.isRequired()) {
                            LogUtil.Companion.w(TAG, "onServicesDiscovered --> service not found, but should have been listed. discoveringCount: " + discoveringCount);
                            // Once discoveringCount reaches 3, discoverServices returns without
                            // starting anything, so no further result arrives here. Only the
                            // pending connect timeout, if posted, then ends the attempt.
                            discoverServices(gatt, 3, 500);
                            return;
                        }
                    } else {
                        foundService = true;
                        allCharacteristics.addAll(service.getCharacteristics());
                    }
                }

                // Not one filter's service was present, even if none is marked required, so
                // discovery is retried under the same limit.
                if (!foundService) {
                    LogUtil.Companion.w(TAG, "onServicesDiscovered --> NO service found. discoveringCount: " + discoveringCount);
                    discoverServices(gatt, 3, 500);
                    return;
                }

                final int requestMtuSize = bleClient.getBleScanner().getSettings().getRequestMtuSize();
                // currentMtuSize is 23 right after connecting, so any configured request size
                // above 23 starts an MTU exchange first. Setup then continues from onMtuChanged
                // instead of here.
                boolean requestMTU = requestMtuSize > currentMtuSize;

                if (!requestMTU) {
                    LogUtil.Companion.v(TAG, "onServicesDiscovered --> request MTU not required");
                    handleOnServiceDiscoveredFinished(gatt, allCharacteristics);
                } else {

                    LogUtil.Companion.v(TAG, "onServicesDiscovered --> request MTU first...");

                    // The handler is installed before requestMtu is called, so the result cannot
                    // arrive while the slot is still empty.
                    synchronized (syncRequestMtuCallback) {
                        requestMtuCallback = new RequestMtuCallback() {
                            @Override
                            public void onMtuChanged(BluetoothGatt gatt, final int mtu, int status) {
                                try {
                                    // The reported MTU is stored and setup continues whatever the
                                    // status, so a failed exchange still finishes setup with
                                    // whatever MTU the stack reports.
                                    currentMtuSize = mtu;
                                    LogUtil.Companion.v(TAG, "onServicesDiscovered --> MTU requested!, mtu: " + mtu + ", status: " + status);
                                    handleOnServiceDiscoveredFinished(gatt, allCharacteristics);
                                } catch (Exception e) {
                                    bleClient.getBleCallback().onBleError(BleErrorType.BLE_CONNECT_ERROR, "onMtuChanged(), error, mtu " + mtu + ", status: " + status, e);
                                }
                            }
                        };

                        // If the request is refused, setup stops with an error. The installed
                        // handler stays in its slot, since no onMtuChanged arrives to clear it.
                        if (!gatt.requestMtu(requestMtuSize)) {
                            LogUtil.Companion.w(TAG, "requestMtu FAILED! after discovering services");
                            bleClient.getBleCallback().onBleError(BleErrorType.BLE_CONNECT_ERROR, "requestMtu failed", new Exception("requestMtuOk failed"));
                        }
                    }
                }
            } catch (Exception e) {
                bleClient.getBleCallback().onBleError(BleErrorType.BLE_CONNECT_ERROR, "unknown error in onServicesDiscovered()", e);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            try {
                // Without a gatt no BleDevice can be built, so the notification is reported as a
                // read error and dropped.
                if (gatt == null) {
                    LogUtil.Companion.w(TAG, "onCharacteristicChanged, no gatt");
                    bleClient.getBleCallback().onBleError(BleErrorType.BLE_READ_DATA_ERROR, "onCharacteristicChanged, no gatt", null);
                    return;
                }

                final BleDevice hwBleDevice = new BleDevice(gatt);

                if (characteristic == null) {
                    LogUtil.Companion.w(TAG, "onCharacteristicChanged, no characteristic", LogUtil.Companion.createLogData("hwBleDevice = " + hwBleDevice.toString()));
                    bleClient.getBleCallback().onBleError(BleErrorType.BLE_READ_DATA_ERROR, "onCharacteristicChanged, no characteristic, hwBleDevice = " + hwBleDevice.toString(), null);
                    return;
                }

                LogUtil.Companion.v(TAG, "onCharacteristicChanged, characteristic", LogUtil.Companion.createLogData(characteristic.getUuid().toString()
                        + ", value (hex): " + BaseUtil.byteArrayToHex(characteristic.getValue())
                        + ", value (String): " + new String(characteristic.getValue())));

                // Empty notifications are dropped silently; only payloads of at least one byte
                // reach onDataChanged.
                final byte[] lastCharacteristicResponseData = characteristic.getValue();

                if (lastCharacteristicResponseData.length <= 0) {
                    return;
                }

                // Taken so notification data is never delivered while a read, write or descriptor
                // result is being dispatched.
                synchronized (syncCharacteristicResponseCallback) {
                    onDataChanged(hwBleDevice, characteristic, lastCharacteristicResponseData);
                }
            } catch (Exception e) {
                bleClient.getBleCallback().onBleError(BleErrorType.BLE_READ_DATA_ERROR, "unknown error in onCharacteristicChanged", e);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            try {
                super.onCharacteristicRead(gatt, characteristic, status);

                LogUtil.Companion.v(TAG, "onCharacteristicRead, status: " + status, LogUtil.Companion.createLogData(", characteristic:" + characteristic.getUuid().toString() + ", value: " + BaseUtil.getPrettyString(characteristic.getValue())));
                // The lock order matches the other dispatchers: response lock first, then the
                // action-callback lock.
                synchronized (syncCharacteristicResponseCallback) {
                    synchronized (syncCharacteristicActionCallback) {
                        // A read result is passed to the action callback as action type 0. The
                        // callback itself decides whether the result belongs to its action.
                        if (characteristicActionCallback != null) {
                            // action type 0: read data
                            characteristicActionCallback.onCharacteristicAction(0, gatt, characteristic, status);
                        } else {
                            LogUtil.Companion.d(TAG, "no onCharacteristicAction callback set!");
                        }
                    }
                }
            } catch (Exception e) {
                bleClient.getBleCallback().onBleError(BleErrorType.BLE_READ_DATA_ERROR, "error in onCharacteristicRead", e);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            try {
                super.onCharacteristicWrite(gatt, characteristic, status);

                LogUtil.Companion.d(TAG, "onCharacteristicWrite, status: " + status, LogUtil.Companion.createLogData(", characteristic:" + characteristic.getUuid().toString() + ", value: " + BaseUtil.getPrettyString(characteristic.getValue())));
                synchronized (syncCharacteristicResponseCallback) {
                    synchronized (syncCharacteristicActionCallback) {
                        // A write acknowledgement is passed as action type 1. During a chunked
                        // send the installed callback is the chunk handler from sendDataInChunks,
                        // which uses it to send the next chunk.
                        if (characteristicActionCallback != null) {
                            // action type 1: send data
                            characteristicActionCallback.onCharacteristicAction(1, gatt, characteristic, status);
                        } else {
                            LogUtil.Companion.d(TAG, "no onCharacteristicAction callback set!");
                        }
                    }
                }
            } catch (Exception e) {
                bleClient.getBleCallback().onBleError(BleErrorType.BLE_SEND_DATA_ERROR, "error in onCharacteristicWrite", e);
            }
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            try {
                super.onReliableWriteCompleted(gatt, status);

                LogUtil.Companion.d(TAG, "onReliableWriteCompleted, status: " + status);
                synchronized (syncCharacteristicResponseCallback) {
                    synchronized (syncCharacteristicActionCallback) {
                        // The completion of a reliable write carries no characteristic, so the one
                        // saved by the last chunk is passed with action type 1. If none was saved,
                        // nothing is delivered.
                        if (characteristicActionCallback != null && reliableWriteCharacteristic != null) {
                            // action type 1: send data
                            characteristicActionCallback.onCharacteristicAction(1, gatt, reliableWriteCharacteristic, status);
                        } else {
                            LogUtil.Companion.d(TAG, "no onCharacteristicAction callback set!");
                        }
                    }
                }
            } catch (Exception e) {
                bleClient.getBleCallback().onBleError(BleErrorType.BLE_SEND_DATA_ERROR, "error in onReliableWriteCompleted", e);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            try {
                super.onMtuChanged(gatt, mtu, status);

                // A failed MTU exchange is logged but still handed to the pending handler, which
                // decides what to do with the returned value.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    LogUtil.Companion.w(TAG, "onMtuChanged failed", LogUtil.Companion.createLogData("mtu = " + mtu + ", status = " + status + "requestMtuCallback set: " + (requestMtuCallback != null)));
                }

                synchronized (syncRequestMtuCallback) {
                    // The handler is cleared after it runs, so an MTU change with nothing pending,
                    // or a second report, is ignored.
                    if (requestMtuCallback != null) {
                        requestMtuCallback.onMtuChanged(gatt, mtu, status);
                        requestMtuCallback = null;
                    }
                }
            } catch (Exception e) {
                LogUtil.Companion.w(TAG, e, "unknown error in onMtuChanged, status: " + status + ", mtu: " + mtu);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);

            try {
                LogUtil.Companion.d(TAG, "onDescriptorWrite, status: " + status, LogUtil.Companion.createLogData("characteristic: " + descriptor.getCharacteristic().getUuid().toString()));

                // During connection setup, the descriptor chain from writeDescriptor takes the
                // result and the action callback is not called. Only after endConnectingProcess
                // clears the chain's callback do results go out as action type 2.
                synchronized (syncWriteDescriptorCallbackHandler) {
                    if (descriptorWriteCallback != null) {
                        descriptorWriteCallback.onDescriptorWrite(gatt, descriptor, status);
                        return;
                    }
                }

                synchronized (syncCharacteristicResponseCallback) {
                    synchronized (syncCharacteristicActionCallback) {
                        if (characteristicActionCallback != null) {
                            // action type 2: set notification
                            characteristicActionCallback.onCharacteristicAction(2, gatt, descriptor.getCharacteristic(), status);
                        } else {
                            LogUtil.Companion.d(TAG, "no onCharacteristicAction callback set!");
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.Companion.e(TAG, e, "error in onDescriptorWrite, status: " + status);
            }

        }

    };

    /**
     * Reports that discovery is done and moves on to marking writable characteristics and enabling
     * notifications. It is called either from onServicesDiscovered or after the MTU exchange.
     */
    private void handleOnServiceDiscoveredFinished(BluetoothGatt gatt, List<BluetoothGattCharacteristic> characteristicList) throws Exception {
        BleDevice hwBleDevice = new BleDevice(gatt);
        bleClient.getBleCallback().onUpdate(hwBleDevice, BleIntentType.ON_SERVICES_DISCOVERED);
        setGattReadCharacteristics(characteristicList, gatt, hwBleDevice);
    }

    /**
     * Forwards notification data to the client callback. Its caller holds
     * syncCharacteristicResponseCallback.
     */
    private void onDataChanged(BleDevice hwBleDevice, BluetoothGattCharacteristic characteristic, byte[] lastCharacteristicResponse) {
        bleClient.getBleCallback().onDataChanged(hwBleDevice, characteristic, lastCharacteristicResponse);
    }

    /**
     * Finishes the connecting phase. Writable characteristics are handed to hwBleDevice. Then a
     * descriptor-write chain starts for the configured notify characteristics, or the phase ends
     * at once when settings reject notifications or configure none. Both routes report
     * ON_ENABLE_NOTIFICATIONS and, later, ON_DESCRIPTOR_WRITE.
     */
    private void setGattReadCharacteristics(List<BluetoothGattCharacteristic> allCharacteristics, BluetoothGatt gatt, BleDevice hwBleDevice) throws Exception {

        for (BluetoothGattCharacteristic gattCharacteristic : allCharacteristics) {

            //mark all writable characteristics
            if (gattCharacteristic != null && BleUtil.isCharacteristicWritable(gattCharacteristic)) {
                // Called once for each writable characteristic, in list order, so with several,
                // hwBleDevice receives them one after another.
                LogUtil.Companion.v(TAG, "setDefaultCharacteristicToWrite: " + gattCharacteristic.getUuid().toString());
                hwBleDevice.setDefaultCharacteristicToWrite(gattCharacteristic);
            }
        }

        // Counts the notify UUIDs configured in settings, not the ones present on the device.
        final int enableNotifyCharactCount = this.getAllInterestedEnableNotifyCharacteristics().size();

        if (!bleClient.getBleScanner().getSettings().isRejectNotifyCharacteristicsAfterDeviceFound()
                && enableNotifyCharactCount > 0) {

            // The queue is cleared so descriptors from an earlier connection are not written
            // again.
            descriptorsToWrite.clear();

            try {
                // The optional delay blocks the calling thread. A failure to wait is only logged,
                // and setup continues.
                if (bleClient.getBleScanner().getSettings() != null && bleClient.getBleScanner().getSettings().getDelayedEnableNotification() > 0) {
                    LogUtil.Companion.v(TAG, "wait " + bleClient.getBleScanner().getSettings().getDelayedEnableNotification() + " ms");
                    Thread.sleep(bleClient.getBleScanner().getSettings().getDelayedEnableNotification());
                }
            } catch (Exception exception) {
                LogUtil.Companion.w(TAG, exception, "set delayedEnableValue failed");
            }

            for (BluetoothGattCharacteristic characteristic : allCharacteristics) {

                if (characteristic == null) {
                    LogUtil.Companion.w(TAG, "onServicesDiscovered, gatt characteristic could not be found");
                } else {

                    // A characteristic is enabled only if it supports notification and its UUID,
                    // compared case-insensitively, is in the configured notify list of any
                    // service.
                    if (!BleUtil.isCharacteristicNotifiable(characteristic) || !isInterestedNotifyCharacteristic(characteristic)) {
                        continue;
                    }

                    LogUtil.Companion.d(TAG, "gatt.setCharacteristicNotification: " + characteristic.getUuid().toString());
                    // Turns on local delivery of notifications. The peer starts sending only after
                    // the descriptor write queued below.
                    gatt.setCharacteristicNotification(characteristic, true);

                    List<BluetoothGattDescriptor> lstGattDescriptors = characteristic.getDescriptors();

                    if (lstGattDescriptors == null || lstGattDescriptors.size() < 1) {
                        continue;
                    }

                    // Only the first descriptor of the characteristic is written, whatever its
                    // UUID. Characteristics without descriptors get local notification only.
                    BluetoothGattDescriptor descriptor = lstGattDescriptors.get(0);
                    if (descriptor == null) {
                        continue;
                    }

                    LogUtil.Companion.v(TAG, "set ENABLE_NOTIFICATION_VALUE on descriptor: " + descriptor.getUuid().toString());
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    descriptorsToWrite.add(descriptor);
                }
            }

            // If the configured UUIDs matched nothing that has a descriptor, an error is reported.
            // The connecting phase stays open until the connect timeout, if one was posted.
            if (descriptorsToWrite.size() <= 0) {
                bleClient.getBleCallback().onBleError(BleErrorType.BLE_CONNECT_ERROR, "setGattReadCharacteristics() --> no descriptor to write", null);
                return;
            }

            bleClient.getBleCallback().onUpdate(hwBleDevice, BleIntentType.ON_ENABLE_NOTIFICATIONS);
            // Writing starts at index 0, and each completion in writeDescriptor advances to the
            // next index.
            writeDescriptor(gatt, hwBleDevice, 0);

        } else {
            // Notifications are not set up on this route, so ON_ENABLE_NOTIFICATIONS and
            // ON_DESCRIPTOR_WRITE are reported back to back, with the connecting phase ending
            // between them.
            bleClient.getBleCallback().onUpdate(hwBleDevice, BleIntentType.ON_ENABLE_NOTIFICATIONS);

            // all characteristics written, ready to use now!
            endConnectingProcess();
            bleClient.getBleCallback().onUpdate(hwBleDevice, BleIntentType.ON_DESCRIPTOR_WRITE);
        }
    }

    /**
     * Per-service form of the check below. It matches only against the notify UUIDs configured for
     * gattService's UUID.
     */
    private boolean isInterestedNotifyCharacteristic(BluetoothGattService gattService, BluetoothGattCharacteristic characteristic) {
        for (ParcelUuid interestedNotifyCharacteristic : this.getInterestedEnableNotifyCharacteristics(gattService)) {
            if (interestedNotifyCharacteristic.getUuid().toString().toLowerCase().equals(characteristic.getUuid().toString().toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches the characteristic's UUID, ignoring case, against the notify UUIDs configured for
     * all services together.
     */
    private boolean isInterestedNotifyCharacteristic(BluetoothGattCharacteristic characteristic) {
        for (ParcelUuid interestedNotifyCharacteristic : this.getAllInterestedEnableNotifyCharacteristics()) {
            if (interestedNotifyCharacteristic.getUuid().toString().toLowerCase().equals(characteristic.getUuid().toString().toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    private List<ParcelUuid> getInterestedEnableNotifyCharacteristics(BluetoothGattService gattService) {
        return this.bleClient.getBleScanner().getSettings().getEnableNotifyCharacteristics(gattService.getUuid());
    }

    private List<ParcelUuid> getAllInterestedEnableNotifyCharacteristics() {
        return this.bleClient.getBleScanner().getSettings().getAllEnableNotifyCharacteristics();
    }

    /**
     * Writes descriptorsToWrite one at a time, because a gatt handles one outstanding operation.
     * Each write installs a callback that starts the next index when it completes. Example with
     * three queued: index 0 completes and 0 < 2, so index 1 is written; 1 < 2, so index 2; 2 is
     * not < 2, so the phase ends and ON_DESCRIPTOR_WRITE is reported. Only the last write's status
     * is checked, and only logged.
     */
    private boolean writeDescriptor(final BluetoothGatt gatt, final BleDevice hwBleDevice, final int currentDescriptorPos) {
        // Stops the chain once a timeout or teardown has ended the connecting phase.
        if (!isInConnectingProcess()) {
            LogUtil.Companion.w(TAG, "writeDescriptor(), but is not in connectingProcess");
            return false;
        }

        // currentDescriptorPos must lie within descriptorsToWrite. setGattReadCharacteristics
        // starts the chain only when the list is not empty.
        final BluetoothGattDescriptor gattDescriptor = descriptorsToWrite.get(currentDescriptorPos);

        // Installed before the write, so the completion always finds it.
        descriptorWriteCallback = new DescriptorWriteCallback() {
            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

                if (!isInConnectingProcess()) {
                    LogUtil.Companion.w(TAG, "onSetNotification() but is not in connectingProcess");
                    return;
                }

                if (currentDescriptorPos < descriptorsToWrite.size() - 1) {
                    writeDescriptor(gatt, hwBleDevice, currentDescriptorPos + 1);
                } else {
                    try {
                        if (status != BluetoothGatt.GATT_SUCCESS) {
                            LogUtil.Companion.w(TAG, "onSetNotification status not ok, status = " + status);
                        }

                        // all characteristics written, ready to use now!
                        endConnectingProcess();
                        bleClient.getBleCallback().onUpdate(hwBleDevice, BleIntentType.ON_DESCRIPTOR_WRITE);
                    } catch (Exception e) {
                        LogUtil.Companion.w(TAG, e, "unknown error in onSetNotification, status: " + status);
                    }
                }
            }
        };

        LogUtil.Companion.d(TAG, "gatt.writeDescriptor, " + gattDescriptor.getUuid().toString());

        // If the stack refuses the write, an error is reported and the chain stops at this index.
        if (!gatt.writeDescriptor(gattDescriptor)) {
            LogUtil.Companion.w(TAG, "write descriptor FAILED");
            bleClient.getBleCallback().onBleError(BleErrorType.BLE_CONNECT_ERROR, "setGattReadCharacteristics() --> write descriptor failed", null);
            return false;
        } else {
            LogUtil.Companion.d(TAG, "write descriptor OK");
        }

        return true;
    }

    /**
     * Starts at most maxRetries discoveries in total since the last closeGatt, not per call. Each
     * call first sleeps for sleep ms on the calling thread, then skips the discovery if the
     * connecting phase ended meanwhile. Example: with maxRetries 3, the call after connecting and
     * two rediscoveries use the whole budget, and a fourth call returns at once.
     */
    private void discoverServices(BluetoothGatt gatt, int maxRetries, int sleep) {
        if (discoveringCount >= maxRetries) {
            return;
        }
        discoveringCount++;
        try {
            Thread.sleep(sleep);
        } catch (Exception ignored) {
        }

        if (!isInConnectingProcess()) {
            LogUtil.Companion.w(TAG, "discoverServices() not executed, because not in connecting process");
            return;
        }

        gatt.discoverServices();
    }

    /**
     * Short form with no service UUID, so findService searches the services of all scan filters.
     * It uses the default chunking and reliable-write flags.
     */
    public BleActionResultType executeAction(final int bleActionType, final BleDevice hwBleDevice, final ParcelUuid characteristicUUID, final byte[] data, final CharacteristicActionCallback characteristicActionCallback) throws DeviceException {
        return this.executeAction(bleActionType, hwBleDevice, null, characteristicUUID, data, defaultForceSendDataInChunks, defaultUseReliableWrite, characteristicActionCallback);
    }

    // bleActionType: 0 = read data, 1 = send data, 2 = set notification
    public BleActionResultType executeAction(final int bleActionType, final BleDevice hwBleDevice, final ParcelUuid serviceUUID, final ParcelUuid characteristicUUID, final byte[] data, final boolean forceSendDataInChunks, final boolean useReliableWrite, final CharacteristicActionCallback characteristicActionCallback) throws DeviceException {
        // Starts one GATT operation and returns once the request is accepted or refused. OK only
        // means the request was queued; the real result arrives later through
        // characteristicActionCallback as action type 0, 1 or 2. Every exception, including a
        // DeviceException thrown inside, becomes EXCEPTION instead of being thrown to the caller.
        boolean bleActionResult;
        String bleActionTypeName = BleUtil.getBleActionTypeName(bleActionType);

        try {
            if (!BleUtil.isValidBleActionType(bleActionType)) {
                throw new DeviceException(ProgressErrorType.BLE_ERROR, "invalid bleActionType: " + bleActionType);
            }

            // A send needs data, while a read ignores it. A set-notification request with null
            // data passes this check and is rejected further down.
            if (data == null && bleActionType == 1) {
                return BleActionResultType.NO_DATA;
            }

            // The limit is 512 minus 3, so 509 bytes is the largest payload accepted for any
            // action type.
            if (data != null && data.length > MAX_MTU_SIZE - MTU_OVERHEAD_SIZE) {
                return BleActionResultType.DATA_TOO_BIG;
            }

            if (!bleClient.getBleCore().btIsOn()) {
                return BleActionResultType.BLUETOOTH_IS_OFF;
            }

            // With serviceUUID null, findService returns the first device service whose UUID
            // matches any scan filter. characteristicUUID must not be null, or the resulting
            // exception is returned as EXCEPTION.
            final BluetoothGattService gattService = findService(hwBleDevice.getBtGatt(), serviceUUID);
            if (gattService == null) {
                return BleActionResultType.GATT_SERVICE_NOT_FOUND;
            }

            BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(characteristicUUID.getUuid());
            if (characteristic == null) {
                LogUtil.Companion.w(TAG, "write characteristic error: characteristic not found");
                return BleActionResultType.CHARACTERISTIC_NOT_FOUND;
            } else {

                // Installed before the operation starts, so its completion cannot arrive first.
                synchronized (syncCharacteristicActionCallback) {
                    this.characteristicActionCallback = characteristicActionCallback;
                }

                if (bleActionType == 1) {
                    // data is not null here, because a null send already returned NO_DATA.
                    if (data.length > 0) {
                        characteristic.setValue(data);
                    } else {
                        characteristic.setValue(new byte[0]);
                    }

                    // Any reliable write left open by an earlier chunked send is aborted before a
                    // new write starts.
                    this.abortReliableWrite(hwBleDevice.getBtGatt());

                    // Payloads over 20 bytes need chunks or a larger MTU. On API 23 and below, or
                    // when forced, they are split. Otherwise an MTU request is made only when the
                    // payload exceeds the current MTU minus 3, and a payload that already fits is
                    // written whole below.
                    if (data.length > MAX_WRITE_CHUNK_SIZE) {
                        if (Build.VERSION.SDK_INT <= 23 || forceSendDataInChunks) {
                            LogUtil.Companion.i(TAG, "sendDataInChunks..., useReliableWrite: " + useReliableWrite, LogUtil.Companion.createLogData("data.length: " + data.length));
                            return sendDataInChunks(bleActionType, hwBleDevice, characteristic, data, 0, useReliableWrite, characteristicActionCallback);
                        } else {
                            // Example: 100 bytes with the MTU at 23 exceeds 20, so MTU 512 is
                            // requested. If the peer settles on 185, the 100 bytes (limit 182) are
                            // written in the handler. If it stays at 23, an error is reported and
                            // nothing is written.
                            if (data.length > currentMtuSize - MTU_OVERHEAD_SIZE) {
                                synchronized (syncRequestMtuCallback) {
                                    requestMtuCallback = new RequestMtuCallback() {
                                        @Override
                                        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                                            try {
                                                currentMtuSize = mtu;

                                                if (data.length > mtu - MTU_OVERHEAD_SIZE) {
                                                    bleClient.getBleCallback().onBleError(BleErrorType.BLE_SEND_DATA_ERROR, "onMtuChanged(), but new mtu-size (" + mtu + ") is lower than data.length " + data.length, null);
                                                } else {
                                                    // This write runs from the gatt callback thread, and
                                                    // its acknowledgement reaches the action callback as
                                                    // type 1 like any other write.
                                                    boolean result = hwBleDevice.getBtGatt().writeCharacteristic(characteristic);

                                                    if (!result) {
                                                        LogUtil.Companion.w(TAG, "write characteristic after mtuChanged failed", LogUtil.Companion.createLogData("write characteristic: " + characteristicUUID.toString() + "), value: " + BaseUtil.getPrettyString(characteristic.getValue())));
                                                        bleClient.getBleCallback().onBleError(BleErrorType.BLE_SEND_DATA_ERROR, "onMtuChanged(), writeCharacteristic failed()", null);
                                                    } else {
                                                        LogUtil.Companion.d(TAG, "mtuChanged to " + mtu + " (status: " + status + ")", LogUtil.Companion.createLogData("write characteristic: " + characteristicUUID.toString() + " OK, value: " + BaseUtil.getPrettyString(characteristic.getValue())));
                                                    }
                                                }
                                            } catch (Exception e) {
                                                bleClient.getBleCallback().onBleError(BleErrorType.BLE_SEND_DATA_ERROR, "onMtuChanged(), writeCharacteristic failed error", e);
                                            }
                                        }
                                    };
                                }

                                // OK here only means the MTU request was accepted. The write and
                                // its result follow in the handler, so the return value does not
                                // show whether data was sent.
                                boolean mtuRequestOk = hwBleDevice.getBtGatt().requestMtu(MAX_MTU_SIZE);
                                if (!mtuRequestOk) {
                                    LogUtil.Companion.w(TAG, "BLE " + bleActionTypeName + " requestMtu FAILED!");
                                    return BleActionResultType.EXECUTE_ERROR;
                                } else {
                                    LogUtil.Companion.d(TAG, "BLE ACTION " + bleActionTypeName + ", requestMtu ( " + MAX_MTU_SIZE + " ) ok!");
                                    return BleActionResultType.OK;
                                }
                            }
                        }
                    }

                    // Writes the whole value in one request; its acknowledgement arrives as action
                    // type 1.
                    bleActionResult = hwBleDevice.getBtGatt().writeCharacteristic(characteristic);
                    if (bleActionResult) {
                        LogUtil.Companion.d(TAG, "write characteristic: " + characteristicUUID.toString() + " OK", LogUtil.Companion.createLogData("value: " + BaseUtil.getPrettyString(characteristic.getValue())));
                    } else {
                        LogUtil.Companion.w(TAG, "write characteristic: " + characteristicUUID.toString() + " failed, value: " + BaseUtil.getPrettyString(characteristic.getValue()));
                    }
                } else if (bleActionType == 0) {
                    bleActionResult = hwBleDevice.getBtGatt().readCharacteristic(characteristic);
                } else if (bleActionType == 2) {

                    if (data == null || data.length < 1) {
                        throw new DeviceException(ProgressErrorType.BLE_ERROR, "no value for SET_NOTIFICATION provided");
                    }

                    boolean formalResult;
                    // Any first byte other than 1 disables notifications.
                    formalResult = data[0] == 1;

                    // The local setting comes first. If it fails, EXECUTE_ERROR is returned before
                    // any descriptor is touched.
                    bleActionResult = hwBleDevice.getBtGatt().setCharacteristicNotification(characteristic, formalResult);
                    if (!bleActionResult) {
                        LogUtil.Companion.w(TAG, "BLE " + bleActionTypeName + " ACTION FAILED, failed to enable notifications");
                        return BleActionResultType.EXECUTE_ERROR;
                    }

                    List<BluetoothGattDescriptor> lstGattDescriptors = characteristic.getDescriptors();

                    if (lstGattDescriptors == null || lstGattDescriptors.size() < 1) {
                        LogUtil.Companion.w(TAG, "BLE " + bleActionTypeName + " SET_NOTIFICATION FAILED!, no descriptors", LogUtil.Companion.createLogData("char.: " + characteristicUUID.toString() + ", data: " + BaseUtil.getPrettyString(data)));
                        return BleActionResultType.DESCRIPTOR_NOT_FOUND;
                    }

                    // As in connection setup, only the first descriptor is written.
                    BluetoothGattDescriptor descriptor = lstGattDescriptors.get(0);
                    if (descriptor == null) {
                        LogUtil.Companion.w(TAG, "BLE " + bleActionTypeName + " SET_NOTIFICATION FAILED!, no descriptor", LogUtil.Companion.createLogData("char.: " + characteristicUUID.toString() + ", data: " + BaseUtil.getPrettyString(data)));
                        return BleActionResultType.DESCRIPTOR_NOT_FOUND;
                    }

                    descriptor.setValue(formalResult ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                    // The descriptor result reaches the action callback as type 2 only while no
                    // setup descriptor callback is installed.
                    bleActionResult = hwBleDevice.getBtGatt().writeDescriptor(descriptor);
                } else {
                    throw new DeviceException(ProgressErrorType.BLE_ERROR, "invalid ble-action type: " + bleActionType);
                }

                if (bleActionResult) {
                    LogUtil.Companion.d(TAG, "BLE ACTION " + bleActionTypeName + " OK", LogUtil.Companion.createLogData("char.: " + characteristicUUID.toString() + ", data: " + BaseUtil.getPrettyString(data)));
                } else {
                    LogUtil.Companion.w(TAG, "BLE " + bleActionTypeName + " ACTION FAILED!", LogUtil.Companion.createLogData("char.: " + characteristicUUID.toString() + ", data: " + BaseUtil.getPrettyString(data)));
                    return BleActionResultType.EXECUTE_ERROR;
                }

                return BleActionResultType.OK;
            }
        } catch (Exception e) {
            LogUtil.Companion.e(TAG, e, "BLE " + bleActionTypeName + " ACTION error");
            return BleActionResultType.EXCEPTION;
        }
    }

    /**
     * Sends data in 20-byte chunks, one write at a time. Each chunk installs a handler that sends
     * the next chunk when this one's write is acknowledged. Example: 45 bytes go out as 0–20,
     * 20–40 and 40–45. The return value covers only the chunk started by this call; failures of
     * later chunks are reported through onBleError.
     */
    private BleActionResultType sendDataInChunks(final int originBleActionType, final BleDevice hwBleDevice, final BluetoothGattCharacteristic characteristic, final byte[] data, final int startPos, final boolean useReliableWrite, final CharacteristicActionCallback allChunksWriteOkCb) {

        // The reliable-write transaction is opened only with the first chunk, so every later chunk
        // joins it.
        if (startPos == 0 && useReliableWrite) {
            beginReliableWrite(hwBleDevice.getBtGatt());
        }

        int runningPos = startPos + MAX_WRITE_CHUNK_SIZE;
        // endPos is clamped to data.length, so the last chunk may be shorter than 20 bytes.
        final int endPos = runningPos > data.length ? data.length : runningPos;
        final byte[] newChunk = Arrays.copyOfRange(data, startPos, endPos);
        characteristic.setValue(newChunk);

        synchronized (syncCharacteristicActionCallback) {
            characteristicActionCallback = new CharacteristicActionCallback() {
                @Override
                public void onCharacteristicAction(int callbackActionType, BluetoothGatt gatt, BluetoothGattCharacteristic callbackCharacteristic, int status) {
                    // Results of other action types or other characteristics are ignored, and this
                    // handler stays in place for the right acknowledgement.
                    if (originBleActionType != callbackActionType){
                        return;
                    }

                    if (!callbackCharacteristic.getUuid().toString().toLowerCase().equals(characteristic.getUuid().toString().toLowerCase())){
                        return;
                    }

                    // More data remains, so the next chunk starts where this one ended. The
                    // recursive call installs a new handler that replaces this one.
                    if (endPos < data.length) {
                        BleActionResultType bleActionResult = sendDataInChunks(originBleActionType, hwBleDevice, callbackCharacteristic, data, endPos, useReliableWrite, allChunksWriteOkCb);
                        if (bleActionResult != BleActionResultType.OK) {
                            bleClient.getBleCallback().onBleError(BleErrorType.BLE_SEND_DATA_ERROR, "sendDataInChunks() failed", null);
                        }
                        return;
                    }

                    LogUtil.Companion.d(TAG, "onWrite chunk callback FINISHED", LogUtil.Companion.createLogData("status: " + status + ", (startPos: " + startPos + ", endPos: " + endPos + ", data: " + new String(newChunk) + ")"));

                    // The caller's callback is restored before the final step, so the
                    // reliable-write completion or the direct call below reaches it. The
                    // characteristic is saved for onReliableWriteCompleted.
                    synchronized (syncCharacteristicActionCallback) {
                        characteristicActionCallback = allChunksWriteOkCb;
                        reliableWriteCharacteristic = callbackCharacteristic;
                    }

                    if (useReliableWrite) {
                        // Commits the queued chunks. The peer's answer arrives through
                        // onReliableWriteCompleted as action type 1 to the caller's callback. The
                        // pending flag is cleared whether or not the execute was accepted.
                        boolean reliableWriteResult = hwBleDevice.getBtGatt().executeReliableWrite();
                        resetPendingsReliableWrite();

                        if (!reliableWriteResult) {
                            bleClient.getBleCallback().onBleError(BleErrorType.BLE_SEND_DATA_ERROR, "executeReliableWrite() failed", null);
                        } else {
                            LogUtil.Companion.v(TAG, "executeReliableWrite OK");
                        }
                    } else {
                        // Without reliable write, the last chunk's acknowledgement is passed
                        // straight on as the result of the whole send.
                        allChunksWriteOkCb.onCharacteristicAction(callbackActionType, gatt, callbackCharacteristic, status);
                    }
                }
            };
        }

        boolean bleActionResult = hwBleDevice.getBtGatt().writeCharacteristic(characteristic);

        // A refused chunk write aborts the open reliable write, so the chunks already queued are
        // not committed.
        if (!bleActionResult) {
            LogUtil.Companion.w(TAG, "write characteristic chunk failed, abort reliable write (startPos: " + startPos + ") OK", LogUtil.Companion.createLogData("(data: " + new String(newChunk)));
            if (useReliableWrite) {
                abortReliableWrite(hwBleDevice.getBtGatt());
            }

            return BleActionResultType.EXECUTE_ERROR;
        } else {
            LogUtil.Companion.d(TAG, "write characteristic chunk (startPos: " + startPos + ") OK", LogUtil.Companion.createLogData("data: " + new String(newChunk)));
        }

        return BleActionResultType.OK;
    }

    /**
     * Opens a reliable-write transaction unless one is already marked pending, so repeated calls
     * open at most one.
     */
    private void beginReliableWrite(BluetoothGatt gatt) {
        synchronized (syncReliableWrite) {
            if (!isPendingReliableWrite) {
                gatt.beginReliableWrite();
                isPendingReliableWrite = true;
            }
        }
    }

    /**
     * Closes an open reliable-write transaction. On KitKat and later it aborts it; on older
     * versions it executes it instead. The pending flag is cleared even when gatt is null, and
     * exceptions are only logged.
     */
    private void abortReliableWrite(BluetoothGatt gatt) {
        synchronized (syncReliableWrite) {
            try {
                if (isPendingReliableWrite) {
                    if (gatt != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            gatt.abortReliableWrite();
                        } else {
                            gatt.executeReliableWrite();
                        }
                        LogUtil.Companion.d(TAG, "aborted reliable write");
                    }
                    resetPendingsReliableWrite();
                }
            } catch (Exception e) {
                LogUtil.Companion.w(TAG, e, "failed to abort reliable write");
            }
        }
    }

    private void resetPendingsReliableWrite() {
        synchronized (syncReliableWrite) {
            LogUtil.Companion.v(TAG, "resetPendingsReliableWrite");
            isPendingReliableWrite = false;
        }
    }

    /**
     * Drops any pending MTU handler, so a later onMtuChanged is ignored; closeGatt calls this.
     */
    public void removeOnMtuChangedCallback() {
        synchronized (syncRequestMtuCallback) {
            requestMtuCallback = null;
        }
    }

    /**
     * Drops the action callback, so later read, write and descriptor results are only logged;
     * closeGatt calls this.
     */
    public void removeCharacteristicActionCallback() {
        synchronized (syncCharacteristicActionCallback) {
            characteristicActionCallback = null;
        }
    }

    private BluetoothGattService findService(BluetoothGatt gatt) {
        return findService(gatt, null);
    }

    /**
     * Returns the first service of gatt that matches, comparing UUIDs case-insensitively. It
     * returns null when gatt, its service list or a match is missing. With serviceAxenUuid null, a
     * service matches if its UUID equals any scan filter's service UUID. The UUIDs seen are
     * collected only for the log.
     */
    private BluetoothGattService findService(BluetoothGatt gatt, final ParcelUuid serviceAxenUuid) {
        if (gatt == null) {
            return null;
        }

        final List<BluetoothGattService> services = gatt.getServices();
        StringBuilder resultStr = new StringBuilder("list: ");

        if (services == null) {
            return null;
        }

        for (BluetoothGattService gattService : services) {
            if (gattService == null) {
                continue;
            }

            resultStr.append(gattService.getUuid().toString()).append(", ");

            if (serviceAxenUuid == null) {
                for (BleScanFilter bleScanFilter : bleClient.getBleScanner().getSettings().getBleScanFilterList()) {
                    final ParcelUuid parcelUuid = bleScanFilter.getServiceUuid();
                    if (parcelUuid != null && gattService.getUuid().toString().toLowerCase().equals(parcelUuid.toString().toLowerCase())) {
                        return gattService;
                    }
                }
            } else {
                if (BaseUtil.equalsIgnoreCase(serviceAxenUuid.toString(), gattService.getUuid().toString())) {
                    return gattService;
                }
            }
        }

        LogUtil.Companion.v(TAG, "findService(): service not found!", LogUtil.Companion.createLogData(resultStr.toString()));

        return null;
    }

    /**
     * Tears down the current connection. Setting connectingTryCount to -1 ends the connecting
     * phase, so the coming disconnect goes to closeGatt instead of the retry path. With
     * closeImmediately false, a connected gatt is asked to disconnect and force-closed after 3 s
     * if no disconnect arrives. With true, it is closed right after the disconnect request.
     */
    void destroyCurrentGattConnection(final boolean closeImmediately) {
        synchronized (syncGattObject) {
            connectingTryCount = -1;
            // Pending connect timeouts and forced closes are cancelled, so they cannot fire
            // against a later connection.
            gattConnectingHandler.removeCallbacksAndMessages(null);
            gattDisconnectingHandler.removeCallbacksAndMessages(null);
            connectingToGattServer = false;

            // With no gatt, ON_DISCONNECTED is still reported, so the caller gets a disconnect
            // update.
            if (btServerGatt == null) {
                LogUtil.Companion.v(TAG, "destroyCurrentGattConnection not executed because no gatt");
                bleClient.getBleCallback().onUpdate(null, BleIntentType.ON_DISCONNECTED);
                return;
            }

            synchronized (syncIsDisconnecting) {
                // A second non-immediate call while a disconnect is in progress returns at once.
                // An immediate call goes on and closes the gatt.
                if (isDisconnecting && !closeImmediately) {
                    LogUtil.Companion.d(TAG, "destroyCurrentGattConnection already disconnecting");
                    return;
                }
                isDisconnecting = true;
            }

            BluetoothDevice device = btServerGatt.getDevice();
            boolean connected = false;
            // The connected state comes from BluetoothManager's list of GATT-connected devices,
            // not from this object's own flags.
            if (device != null && isConnected(device.getAddress())) {
                connected = true;
            }

            if (connected) {
                LogUtil.Companion.d(TAG, "btServerGatt.disconnect()..., connected device = " + device.getAddress());
                //disconnect-callback BluetoothGatt.STATE_DISCONNECTED
                if (!closeImmediately) {

                    // Forces closeGatt after 3 s. A closeGatt from the disconnect callback cancels
                    // this runnable before it fires.
                    gattDisconnectingHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.Companion.w(TAG, "disconnectingTimeout --> force closing gatt");
                            // if 'STATE_DISCONNECTED' is called, gatt is closed
                            // else force closing
                            closeGatt();
                        }
                    }, 3 * 1000);
                }

                // trigger disconnect --> BluetoothGatt.STATE_DISCONNECTED
                try {
                    if (btServerGatt != null) {
                        btServerGatt.disconnect();
                    }
                } catch (Exception e) {
                    LogUtil.Companion.w(TAG, e, "gatt.disconnect() error");
                }

                if (closeImmediately) {
                    closeGatt();
                }
            } else {
                LogUtil.Companion.v(TAG, "closeGatt directly..., no connected devices");
                // Without a connection there is nothing to disconnect, so the gatt is closed
                // directly.
                closeGatt();
            }
        }
    }

    /**
     * Returns true only when BluetoothManager lists a GATT-connected device with exactly this
     * address. A null address, a missing manager or any exception gives false.
     */
    private boolean isConnected(String address) {
        try {
            if (address == null) {
                LogUtil.Companion.w(TAG, "check isConnected --> no address");
                return false;
            }

            final BluetoothManager manager = bleClient.getBleCore().getBtManager();
            if (manager == null) {
                LogUtil.Companion.w(TAG, "check isConnected --> no ble manager");
                return false;
            }

            LogUtil.Companion.d(TAG, "check isConnected --> address: " + address);

            for (BluetoothDevice device : manager.getConnectedDevices(BluetoothProfile.GATT)) {
                if (device.getAddress().equals(address)) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtil.Companion.e(TAG, e, "check isConnected error --> address: " + address);
        }
        return false;
    }

    // called on disconnect, on timeouts and from onConnectionStateChange
    private void closeGatt() {
        // Resets per-connection state first: callbacks, MTU back to 23, the reliable-write flag
        // and the discovery count. If there is no gatt, the return inside try skips everything
        // after the finally block, so ON_DISCONNECTED is not reported.
        synchronized (syncGattObject) {
            BleDevice bleDevice = null;
            try {
                this.removeCharacteristicActionCallback();
                this.removeOnMtuChangedCallback();
                currentMtuSize = DEFAULT_MAX_MTU_SIZE;
                resetPendingsReliableWrite();
                discoveringCount = 0;

                if (btServerGatt == null) {
                    LogUtil.Companion.v(TAG, "closeGatt() --> no gatt");
                    return;
                }

                LogUtil.Companion.v(TAG, "closeGatt()");
                // Cancels the forced-close timeout, since this close makes it unnecessary.
                gattDisconnectingHandler.removeCallbacksAndMessages(null);
                // Ends the connecting phase, which also cancels the connect timeout and the
                // descriptor chain callback.
                endConnectingProcess();
                // The device snapshot is taken before closeGattInner clears btServerGatt. If an
                // exception comes first, ON_DISCONNECTED is reported with null.
                bleDevice = new BleDevice(btServerGatt);
            } catch (Exception e) {
                LogUtil.Companion.w(TAG, e, "fail in closeGatt()");
            } finally {
                // Runs in finally, so the gatt is closed and released even if the reset above
                // throws.
                closeGattInner();
            }

            try {
                synchronized (syncIsDisconnecting) {
                    isDisconnecting = false;
                }
                connectingToGattServer = false;

                bleClient.getBleCallback().onUpdate(bleDevice, BleIntentType.ON_DISCONNECTED);
            } catch (Exception e) {
                LogUtil.Companion.w(TAG, e, "fail in closeGatt(), ON_DISCONNECTED callback");
            }
        }
    }

    /**
     * Closes and drops the gatt without any reset or update. If close throws, the error is logged
     * and btServerGatt stays set.
     */
    private void closeGattInner() {
        try {
            if (btServerGatt != null) {
                LogUtil.Companion.v(TAG, "closeGattInner()");
                btServerGatt.close();
                btServerGatt = null;
            }
        } catch (Exception e) {
            LogUtil.Companion.w(TAG, e, "gatt.close() error");
        }
    }

    /**
     * Entry point for a new connection. It checks the device, any connect already pending and the
     * Bluetooth state, then posts one timeout for the whole attempt. The retry path in
     * onConnectionStateChange calls the other overload directly and posts no new timeout, so this
     * one timeout covers every retry.
     */
    boolean connectToGattServer(BleDevice hwBleDevice) {
        if (hwBleDevice == null || hwBleDevice.getDevice() == null) {
            bleClient.getBleCallback().onBleError(BleErrorType.BLE_ERROR, "no ble device", null);
            return false;
        }

        // Refuses a second connect while one is pending. The flag is cleared by
        // endConnectingProcess, closeGatt or destroyCurrentGattConnection.
        if (connectingToGattServer) {
            LogUtil.Companion.w(TAG, "connectToGattServer() already connecting...");
            return false;
        }

        if (!bleClient.getBleCore().btIsOn()) {
            bleClient.getBleCallback().onBleError(BleErrorType.BLUETOOTH_OFF, "cannot connect to device, bt is off", null);
            return false;
        }

        connectingToGattServer = true;
        final int connectingTimeout = bleClient.getBleScanner().getSettings().getConnectingTimeoutMs();

        gattConnectingHandler.removeCallbacksAndMessages(null);

        // When the timeout fires, it ends the connecting phase, closes the gatt (reporting
        // ON_DISCONNECTED if one exists) and then reports BLE_CONNECT_TIMEOUT.
        // endConnectingProcess removes this runnable once setup completes.
        gattConnectingHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.Companion.w(TAG, "connecting timeout after " + connectingTimeout + " ms");
                endConnectingProcess();

                try {
                    closeGatt();
                } catch (Exception e) {
                    LogUtil.Companion.w(TAG, e, "failed to closeGatt");
                }

                bleClient.getBleCallback().onBleError(BleErrorType.BLE_CONNECT_TIMEOUT, "connect timeout after " + connectingTimeout + " ms", null);
            }
        }, connectingTimeout);

        return this.connectToGattServer(hwBleDevice.getDevice(), false);
    }

    /**
     * Starts one connect attempt and is also used for retries. Scanning is stopped and adapter
     * discovery cancelled before connecting.
     */
    boolean connectToGattServer(BluetoothDevice device, boolean forceRecreateGatt) {
        bleClient.getBleScanner().innerStopScan();

        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        bleClient.getBleCore().getBtAdapter().cancelDiscovery();

        // Both -1 (after teardown) and 0 (idle) become 1. Each retry adds one, 1 to 2 and so on,
        // which is the value the retry limit in onConnectionStateChange compares against.
        connectingTryCount = connectingTryCount < 0 ? 1 : connectingTryCount + 1;
        currentMtuSize = DEFAULT_MAX_MTU_SIZE;

        boolean createNewGatt = false;

        synchronized (syncGattObject) {

            // An existing gatt is reused with connect() only for the same device address and no
            // forced recreate. Otherwise it is closed without any update and a new one is created.
            if (btServerGatt != null) {
                if (forceRecreateGatt
                        || device.getAddress() == null || btServerGatt.getDevice() == null || !BaseUtil.equalsIgnoreCase(device.getAddress(), btServerGatt.getDevice().getAddress())) {
                    LogUtil.Companion.d(TAG, "connectGatt..., close old gatt first");
                    try {
                        gattDisconnectingHandler.removeCallbacksAndMessages(null);
                        closeGattInner();
                    } catch (Exception e) {
                        LogUtil.Companion.w(TAG, e, "gatt.close() error");
                    }
                    createNewGatt = true;
                } else {
                    LogUtil.Companion.d(TAG, "connectGatt..., try reconnect using existing gatt");
                    // The reused gatt keeps mGattCallback, so its events still arrive in the same
                    // handlers.
                    btServerGatt.connect();
                }
            } else {
                createNewGatt = true;
            }
        }

        if (createNewGatt) {
            final BluetoothGatt gatt;
            // From API 23 the LE transport is requested explicitly. autoConnect is false in both
            // cases, so the stack makes a direct connection attempt.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                LogUtil.Companion.d(TAG, "connectGatt..., transport-mode: TRANSPORT_LE");
                gatt = device.connectGatt(bleClient.getContext(), false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
            } else {
                LogUtil.Companion.d(TAG, "connectGatt..., transport-mode: TRANSPORT_AUTO");
                gatt = device.connectGatt(bleClient.getContext(), false, mGattCallback);
            }

            setBtServerGatt(gatt);
        }

        // ON_CONNECTING is reported for every attempt, retries included. A true return only means
        // an attempt was started.
        bleClient.getBleCallback().onUpdate(new BleDevice(btServerGatt), BleIntentType.ON_CONNECTING);

        return true;
    }

    boolean isConnectingToGattServer() {
        return connectingToGattServer;
    }

    /**
     * Only requests the disconnect. The gatt is closed later by closeGatt, when
     * onConnectionStateChange reports the disconnect outside the connecting phase.
     */
    void disconnectFromGattServer(final BluetoothGatt gatt) {
        if (gatt == null) {
            bleClient.getBleCallback().onBleError(BleErrorType.BLE_ERROR, "disconnectFromGattServer(), no gatt", null);
            return;
        }

        try {
            gatt.disconnect();
        } catch (Exception e) {
            LogUtil.Companion.w(TAG, e, "gatt.disconnect() error");
            bleClient.getBleCallback().onBleError(BleErrorType.BLE_ERROR, "disconnectFromGattServer(), gatt.disconnect() error", e);
        }
    }

    /**
     * Swapped under syncGattObject, so it never changes while closeGatt or a connect holds that
     * lock.
     */
    private void setBtServerGatt(BluetoothGatt btServerGatt) {
        synchronized (syncGattObject) {
            this.btServerGatt = btServerGatt;
        }
    }

    /**
     * Positive means connecting; connectingTryCount describes what 0 and -1 mean.
     */
    private boolean isInConnectingProcess() {
        return connectingTryCount > 0;
    }

    /**
     * Leaves the connecting phase. The counter goes to 0, another connect is allowed, the
     * descriptor chain callback is dropped and the pending connect timeout is cancelled.
     */
    private void endConnectingProcess() {
        connectingTryCount = 0;
        connectingToGattServer = false;

        synchronized (syncWriteDescriptorCallbackHandler) {
            descriptorWriteCallback = null;
        }
        gattConnectingHandler.removeCallbacksAndMessages(null);
    }
}
