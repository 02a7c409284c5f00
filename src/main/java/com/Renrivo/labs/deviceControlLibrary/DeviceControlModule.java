/*
 * Drives one device family's commands from the request to the end. executeCommand checks and
 * queues each command on its own thread, checks the booking online, then either reuses the
 * still-connected device or disconnects and has the subclass scan. BLE events come back through
 * onBleConnectionUpdate, which connects to the found device and then marks the connection ready,
 * directly or after the subclass authenticates. Once ready, the command bundle runs the actions
 * and, when finished, calls onCommandEnded, which dequeues the next command. currentCmdBundle and
 * the connected device fields are shared across threads and kept between commands.
 */
package com.renrivo.labs.deviceControlLibrary;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.ScanRecord;
import android.content.Context;

import com.renrivo.labs.deviceControlLibrary.Authentication.BackendAuthentication;
import com.renrivo.labs.deviceControlLibrary.Authentication.CheckUserBookingCallback;
import com.renrivo.labs.deviceControlLibrary.Authentication.DeviceKey;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.BleDevice;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleMatchMode;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleScanMode;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.DeviceCommandCallback;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.DeviceConnectionState;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceAction;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceActionType;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceBooking;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommand;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommandBundle;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommandSettings;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceData;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.Exception.DeviceException;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressType;
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil;
import com.renrivo.labs.deviceControlLibrary.Util.LogUtil;

import java.util.List;

/**
 * A device family's driver. It takes commands one at a time (CommandQueue), checks the booking
 * (BackendAuthentication), finds and connects the device through its BleHandler and runs the command's actions;
 * the subclass supplies the device protocol through the hooks below.
 */
public abstract class DeviceControlModule {

    private static final String TAG = BaseUtil.createTag(DeviceControlModule.class);
    /** A command holding an action of this type authenticates over BLE; the subclass reports the ready connection. */
    private static final int BLE_AUTH_ACTION_TYPE = 300;

    private final ModuleType moduleType;
    private final DeviceControlApp deviceControlApp;
    private final DeviceAppSettings settings;
    /**
     * Used when the caller passes null settings.
     */
    private final DeviceCommandSettings defaultCommandSettings;
    private final CommandQueue commandQueue;
    private final BackendAuthentication backendAuthentication;
    protected final BleHandler bleHandler;

    /**
     * Written on the command thread and read from BLE callbacks and the main thread, hence
     * volatile.
     */
    private volatile DeviceCommandBundle currentCmdBundle;
    /**
     * These fields outlive a command, so the next command for the same device can reuse the link.
     * ON_CONNECTED sets them and a disconnect clears them.
     */
    private Device connectedDevice;
    private BleDevice connectedBleDevice;

    public DeviceControlModule(ModuleType moduleType, DeviceControlApp deviceControlApp, DeviceAppSettings appSettings,
                               DeviceCommandSettings defaultCommandSettings) {
        this.moduleType = moduleType;
        this.deviceControlApp = deviceControlApp;
        this.settings = appSettings != null ? appSettings : new DeviceAppSettings();
        this.defaultCommandSettings = defaultCommandSettings != null ? defaultCommandSettings
                : new DeviceCommandSettings(15000, 10000, 10000, 5000, 50, BleScanMode.LOW_LATENCY, BleMatchMode.AGGRESSIVE, 5, false);
        // The queue's fallback execution timeout comes from the app settings, which were defaulted
        // just above if null.
        this.commandQueue = new CommandQueue(settings.getFallbackCommandExecutionTimeout());
        this.backendAuthentication = new BackendAuthentication(this);
        this.bleHandler = new BleHandler(this);
    }

    public Context getContext() {
        return deviceControlApp.getContext();
    }

    public ModuleType getModuleType() {
        return moduleType;
    }

    public DeviceAppSettings getSettings() {
        return settings;
    }

    public DeviceCommandSettings getDefaultCommandSettings() {
        return defaultCommandSettings;
    }

    public DeviceCommandBundle getCurrentCmdBundle() {
        return currentCmdBundle;
    }

    public BleHandler getBleHandler() {
        return bleHandler;
    }

    public String[] getRequiredPermissions() {
        return bleHandler.getBleClient().getBlePermission().getRequiredPermissions();
    }

    public boolean allPermissionGranted() {
        return bleHandler.getBleClient().getBlePermission().allPermissionGranted();
    }

    public void destroy() {
        // The connections are closed before the receiver is unregistered.
        closeConnections();
        bleHandler.getBleClient().getBleCore().unregisterReceiver();
    }

    public void closeConnections() {
        bleHandler.getBleClient().end();
    }

    /** Queues the command; it runs when the commands before it have finished. Progress goes to the callback. */
    public void executeCommand(final DeviceCommand command, final DeviceCommandCallback callback) {
        // The bundle is built before the thread starts, so a rejected command can still report
        // through it.
        final DeviceCommandBundle bundle = new DeviceCommandBundle(this, command, callback, getEmptyDeviceData());
        new Thread(() -> {
            try {
                // A rejected command never enters the queue. It gets ON_COMMAND_ERROR straight
                // through the callback rather than through finishProgress, so there is no dequeue
                // for it.
                checkCommand(command);
                commandQueue.enqueue(command, new CommandQueueCallback() {
                    @Override
                    public void onCommandEnqueued() {
                        onNewCommandEnqueued(bundle);
                    }

                    @Override
                    public void onExecutionTimeout() {
                        // The queue's own timer ends a command that takes too long.
                        bundle.finishProgress(new DeviceException(ProgressErrorType.COMMAND_EXECUTION_TIMEOUT, "command not finished in time"));
                    }
                });
            } catch (DeviceException e) {
                LogUtil.Companion.w(TAG, e, "command rejected");
                callback.onProgress(bundle.getCurrentProgress(ProgressType.ON_COMMAND_ERROR, e));
                return;
            }
            // This is decided before currentCmdBundle is replaced and is based on the link left by
            // earlier commands. For example, if the link is to mac AA and the new booking names
            // mac AA, deviceChanged is false.
            final boolean deviceChanged = connectedDevice == null || !isSameDevice(bundle);
            currentCmdBundle = bundle;
            // The subclass hook runs before the booking check.
            onExecuteNextCommand(bundle, deviceChanged);
            try {
                backendAuthentication.authenticateUser(command, new CheckUserBookingCallback() {
                    @Override
                    public void onAuthenticated(boolean fromCache, DeviceKey deviceKey, boolean bookingWasUpdated, boolean endTimestampUpdated) {
                        // The command starts only after a successful booking check; the flags
                        // passed back are ignored here.
                        startCommand(bundle, deviceChanged);
                    }

                    @Override
                    public void onError(DeviceException deviceException) {
                        bundle.finishProgress(deviceException);
                    }
                });
            } catch (DeviceException e) {
                bundle.finishProgress(e);
            } catch (Exception e) {
                bundle.finishProgress(new DeviceException(ProgressErrorType.UNHANDLED_EXCEPTION, e));
            }
        }, "DeviceCommand").start();
    }

    private void checkCommand(DeviceCommand command) throws DeviceException {
        // Missing or invalid settings, an empty action list, a null action, a null type or a type
        // the subclass does not support each reject the command.
        if (command.getSettings() == null || !command.getSettings().isValid()) {
            throw new DeviceException(ProgressErrorType.INVALID_PARAMETER, "invalid command settings");
        }
        if (command.getActions().length == 0) {
            throw new DeviceException(ProgressErrorType.INVALID_PARAMETER, "no actions");
        }
        for (DeviceAction action : command.getActions()) {
            if (action == null || action.getType() == null || !isSupportedActionType(action.getType())) {
                throw new DeviceException(ProgressErrorType.ACTION_NOT_SUPPORTED, "action not supported: " + action);
            }
        }
    }

    private void startCommand(DeviceCommandBundle bundle, boolean deviceChanged) {
        Device device = connectedDevice;
        // The link is reused only when it is the same device, fully ready, and the command is not
        // a multiple device search.
        if (!deviceChanged && device != null && device.getConnectionState() == DeviceConnectionState.CONNECTION_READY
                && !bundle.getCommand().isMultipleDeviceSearch()) {
            LogUtil.Companion.d(TAG, "device still connected, execute command");
            bundle.useConnectedDevice(device, connectedBleDevice);
            bundle.executeCurrentAction();
            return;
        }
        if (connectedBleDevice != null) {
            // An existing link is closed first, and the scan starts from the disconnect callback.
            bleHandler.disconnect(() -> startScan(bundle));
        } else {
            startScan(bundle);
        }
    }

    private void startScan(DeviceCommandBundle bundle) {
        // The command may have ended, for example by timeout, while the disconnect was pending.
        if (bundle.getCommand().isFinished()) return;
        // Setting this flag makes finishProgress stop the scan.
        bundle.setBleScanWasStarted();
        startBleScan(bundle.getCommand());
    }

    private boolean isSameDevice(DeviceCommandBundle bundle) {
        DeviceBooking booking = bundle.getCommand().getBooking();
        if (booking == null || connectedBleDevice == null) return false;
        // A mac in the booking takes priority over its name.
        if (booking.hasDeviceId()) return connectedBleDevice.hasMac(booking.getDeviceId());
        return isSearchedName(connectedBleDevice, booking);
    }

    /** A booking that names no device takes the first one found. */
    private static boolean isSearchedName(BleDevice bleDevice, DeviceBooking booking) {
        String name = booking.getDeviceName();
        // A null or empty name accepts any device.
        if (name == null || name.isEmpty()) return true;
        if (booking.getUseDeviceNamePrefix()) {
            // In prefix mode the test is a case-insensitive substring match. For example, the name
            // "lock" matches a device called "MYLOCK-12".
            return bleDevice.getName() != null && bleDevice.getName().toUpperCase().contains(name.toUpperCase());
        }
        return bleDevice.hasName(name);
    }

    // ---------------------------------------------------------------- from the BLE stack

    public boolean verifyScanRecord(BluetoothDevice device, ScanRecord scanRecord, byte[] scanRecordBytes) {
        // Accepts every scan record unless a subclass overrides it.
        return true;
    }

    /** True if the device is the one the current command's booking names (by mac, else by name, else any). */
    public boolean isSearchedDevice(BleDevice bleDevice) {
        DeviceCommandBundle bundle = currentCmdBundle;
        // A multiple device search picks out no single device, so nothing is marked for
        // connecting.
        if (bundle == null || bleDevice == null || bundle.getCommand().isMultipleDeviceSearch()) return false;
        DeviceBooking booking = bundle.getCommand().getBooking();
        if (booking.hasDeviceId()) return bleDevice.hasMac(booking.getDeviceId());
        return isSearchedName(bleDevice, booking);
    }

    public void onBleConnectionUpdate(ProgressType progressType, BleDevice bleDevice) {
        DeviceCommandBundle bundle = currentCmdBundle;
        if (bundle == null) return;
        // A disconnect is handled even after the command has finished, so the connected fields are
        // always cleared.
        if (progressType == ProgressType.ON_DISCONNECTED) {
            onDeviceDisconnected(bundle);
            return;
        }
        if (bundle.getCommand().isFinished()) return;
        Device device = bundle.getDevice();
        switch (progressType) {
            case ON_DEVICE_FOUND:
            case ON_DEVICE_UPDATED:
                if (bleDevice == null) return;
                // In a multiple device search every device is collected and its advertising data
                // parsed into its DeviceData, but none is connected.
                if (bundle.getCommand().isMultipleDeviceSearch()) {
                    Device found = bundle.addToScanResult(bleDevice, getEmptyDeviceData());
                    found.getData().updateByScanRecord(found.getScanRecord(), found.getScanRecordObj(), found.getMac());
                    onAddedScanResult(found);
                    bundle.progressCallback(progressType, null);
                    return;
                }
                // Updates from other macs are ignored; a found event is used as it arrives.
                if (progressType == ProgressType.ON_DEVICE_UPDATED && !bleDevice.hasMac(device.getMac())) return;
                bundle.setBleDevice(bleDevice);
                device.updateByBleDevice(bleDevice);
                bundle.progressCallback(progressType, null);
                // Only a found event starts the connect; later updates only refresh the device.
                if (progressType == ProgressType.ON_DEVICE_FOUND) {
                    deviceControlApp.resetBleDevicesNotFound();
                    bleHandler.getBleClient().connect(bleDevice);
                }
                break;
            case ON_CONNECTED:
                // The link is stored here so a later command can reuse it.
                if (bleDevice != null) bundle.setBleDevice(bleDevice);
                device.setConnectionState(DeviceConnectionState.CONNECTED);
                connectedDevice = device;
                connectedBleDevice = bundle.getBleDevice();
                bundle.progressCallback(ProgressType.ON_CONNECTED, null);
                onConnectionStateChanged(bundle.getCurrentProgress(ProgressType.ON_CONNECTED, null));
                // Without an action of type 300 the connection counts as ready at once, through
                // this recursive call.
                if (!hasBleAuthAction(bundle.getCommand())) {
                    onBleConnectionUpdate(ProgressType.ON_CONNECTION_READY, bundle.getBleDevice());
                }
                break;
            case ON_CONNECTION_READY:
                device.setConnectionState(DeviceConnectionState.CONNECTION_READY);
                bundle.progressCallback(ProgressType.ON_CONNECTION_READY, null);
                deviceControlApp.onConnectionStateChanged(bundle.getCurrentProgress(ProgressType.ON_CONNECTION_READY, null));
                // The first action, usually search or connect, then moves straight on to the next
                // one.
                bundle.executeCurrentAction();
                break;
            default:
                bundle.progressCallback(progressType, null);
        }
    }

    private void onDeviceDisconnected(DeviceCommandBundle bundle) {
        Device device = bundle.getDevice();
        connectedDevice = null;
        connectedBleDevice = null;
        // A repeated disconnect event is reported only once.
        if (device.getConnectionState() == DeviceConnectionState.DISCONNECTED) return;
        device.setConnectionState(DeviceConnectionState.DISCONNECTED);
        // The subclass decides whether the known data is dropped when the link goes down.
        if (resetDataAfterDeviceDisconnected()) device.setData(getEmptyDeviceData());
        onConnectionStateChanged(bundle.getCurrentProgress(ProgressType.ON_DISCONNECTED, null));
        bundle.progressCallback(ProgressType.ON_DISCONNECTED, null);
        DeviceAction action = bundle.getCommand().getCurrentAction();
        // A disconnect during a DISCONNECT action is expected. Any other disconnect fails the
        // command, unless it has already finished.
        if (action == null || action.getType() == null || action.getType() != DeviceActionType.DISCONNECT) {
            bundle.finishProgress(new DeviceException(ProgressErrorType.BLE_CONNECT_ERROR, "device disconnected"));
        }
    }

    private static boolean hasBleAuthAction(DeviceCommand command) {
        for (DeviceAction action : command.getActions()) {
            if (action != null && action.getType() != null && action.getType() == BLE_AUTH_ACTION_TYPE) return true;
        }
        return false;
    }

    public void onError(DeviceException deviceException) {
        DeviceCommandBundle bundle = currentCmdBundle;
        if (bundle != null) bundle.finishProgress(deviceException);
    }

    /** Passes new device data to the app's receiver and to the command's callback. */
    public void onDataChanged(DeviceProgress deviceProgress) {
        // The app's receiver always gets the data; the command's callback gets it only while the
        // command is running.
        deviceControlApp.onDataChanged(deviceProgress);
        DeviceCommandBundle bundle = currentCmdBundle;
        if (bundle != null) bundle.deliverProgress(deviceProgress);
    }

    public void onConnectionStateChanged(DeviceProgress deviceProgress) {
        deviceControlApp.onConnectionStateChanged(deviceProgress);
    }

    /** Called by the bundle when a command ends: hooks, the app's callback, a broken link closed, the queue moved on. */
    public void onCommandEnded(DeviceCommandBundle bundle, DeviceProgress progress, DeviceException exception) {
        // Errors in the hooks are only logged, so the steps after them still run.
        try {
            onCommandFinished(bundle.getCommand(), progress, exception);
            if (deviceControlApp.getGlobalCommandFinishedCallback() != null) {
                deviceControlApp.getGlobalCommandFinishedCallback().onCommandFinished(bundle.getCommand(), progress, bundle.getDevice().getData(), exception);
            }
        } catch (Exception e) {
            LogUtil.Companion.w(TAG, e, "onCommandFinished failed");
        }
        // A failed command closes the link, so the next command does not reuse it.
        if (exception != null && connectedBleDevice != null) {
            bleHandler.disconnect(null);
        }
        // Dequeuing lets the next queued command run.
        commandQueue.dequeue();
    }

    public boolean allActionsAreAllowedWithoutAuth(DeviceCommand command) {
        return !onlineAuthorizationRequired(command);
    }

    /** True if an action of the command is of a type the module only runs after the booking was checked online. */
    public boolean onlineAuthorizationRequired(DeviceCommand command) {
        List<Integer> authActions = getDefaultOnlineAuthorizationActions();
        // A null list means no action needs an online check. For example, with [5] a command
        // holding an action of type 5 needs one.
        if (authActions == null) return false;
        for (DeviceAction action : command.getActions()) {
            if (action != null && authActions.contains(action.getType())) return true;
        }
        return false;
    }

    public void onRetryAction(DeviceAction currentAction) {
        // The current action runs again on the bundle that is running now.
        currentCmdBundle.executeCurrentAction();
    }

    public void onNewCommandEnqueued(DeviceCommandBundle cmdBundle) {
    }

    // ---------------------------------------------------------------- the device protocol

    public abstract boolean isSupportedActionType(int actionType);

    /**
     * Called for every found or updated device in a multiple device search, after its advertising
     * data has been parsed.
     */
    public abstract void onAddedScanResult(Device device);

    /**
     * Called on the command thread after queuing and before the booking check, with whether the
     * device differs from the linked one.
     */
    public abstract void onExecuteNextCommand(DeviceCommandBundle nextCmdBundle, boolean deviceChanged);

    public abstract List<Integer> getDefaultOnlineAuthorizationActions();

    /**
     * Each call must return new data: it seeds bundles and scan entries, and replaces the data
     * after a disconnect.
     */
    public abstract DeviceData getEmptyDeviceData();

    /**
     * Called before the caller gets each progress; anything it throws is logged.
     */
    public abstract void onProgressChanged(ProgressType progressType, DeviceException deviceException);

    public abstract List<Integer> getNecessaryBleCommandIds(DeviceAction deviceAction);

    /**
     * The notification simulator also calls this with the values it reads.
     */
    public abstract void onCharacteristicChanged(BleDevice bleDevice, BluetoothGattCharacteristic characteristic, byte[] rawData);

    public abstract boolean verifyDeviceFound(BleDevice bleDevice);

    /**
     * Called once per started scan, after any old link has been closed.
     */
    public abstract void startBleScan(DeviceCommand command);

    /**
     * Receives every action type except 0, 1 and 2; throwing a DeviceException ends the command
     * with it.
     */
    public abstract void executeCurrentAction(DeviceAction currentAction) throws DeviceException;

    /**
     * Called when a command ends, before the app's global callback; the exception is null on
     * success.
     */
    public abstract void onCommandFinished(DeviceCommand command, DeviceProgress progress, DeviceException e);

    /**
     * Returning true makes a disconnect replace the device's data with new empty data.
     */
    public abstract boolean resetDataAfterDeviceDisconnected();
}
