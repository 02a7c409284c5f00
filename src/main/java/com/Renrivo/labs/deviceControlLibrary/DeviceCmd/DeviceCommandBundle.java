/*
 * Keeps the runtime state of a single running command and steps it through its actions.
 * DeviceControlModule creates the bundle, feeds it BLE events and calls executeCurrentAction. That
 * method either advances directly, for the library's own types, or passes the action to the
 * module. switchToNextAction then reports the action and schedules the next one on the main-looper
 * handler. finishProgress ends the command exactly once, stops the timers and the scan, and hands
 * control back to the module. The response timeout and the notification simulator are single
 * pending runnables that each new start replaces.
 */
package com.renrivo.labs.deviceControlLibrary.DeviceCmd;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;

import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.BleDevice;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.interfaces.CharacteristicActionCallback;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.DeviceCommandCallback;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.Exception.DeviceException;
import com.renrivo.labs.deviceControlLibrary.Device;
import com.renrivo.labs.deviceControlLibrary.DeviceControlModule;
import com.renrivo.labs.deviceControlLibrary.DeviceProgress;
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil;
import com.renrivo.labs.deviceControlLibrary.Util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A running command with everything that belongs to it: its callback, the device it works on, the BLE device,
 * the scan result of a search, the auth state and the timers of the action being run.
 */
public class DeviceCommandBundle {
    private static final String TAG = BaseUtil.createTag(DeviceCommandBundle.class);

    private final DeviceControlModule module;
    private final DeviceCommand command;
    private final DeviceCommandCallback callback;
    private Device device;
    private BleDevice bleDevice;
    private final DeviceAction defaultAuthAction;
    /**
     * Filled only while the command is a multiple device search, when the module adds every device
     * it sees.
     */
    private final List<Device> scanResult = new ArrayList<>();
    /**
     * Set by the module just before it starts scanning, so finishProgress stops a scan only if one
     * was started.
     */
    private boolean bleScanWasStarted;
    /**
     * Collected during the run and written to the log only when the command fails.
     */
    private final StringBuilder backStackLog = new StringBuilder();

    /**
     * Makes the finished check and setFinished atomic, so a timeout on the main thread and a BLE
     * callback cannot both deliver a final progress.
     */
    private final Object syncFinish = new Object();
    /**
     * Every delayed step runs on the main thread: the next action, the response timeout and each
     * simulator round.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each field holds the one pending runnable so it can be removed later; both are read and
     * written under the handler's monitor.
     */
    private Runnable responseTimeout;
    private Runnable notificationSimulator;

    public DeviceCommandBundle(DeviceControlModule module, DeviceCommand command, DeviceCommandCallback callback, DeviceData emptyData) {
        this.module = module;
        this.command = command;
        this.callback = callback;
        DeviceBooking booking = command.getBooking();
        // With a null booking, the device starts with a null name and a null mac.
        this.device = new Device(booking != null ? booking.getDeviceName() : null, booking != null ? booking.getDeviceId() : null, emptyData);
        DeviceAction authAction = null;
        // No break is used, so when several actions have type 300 the last one wins.
        for (DeviceAction action : command.getActions()) {
            if (action != null && action.getType() != null && action.getType() == 300) authAction = action;
        }
        // Without a 300 action, a new one with a null value stands in as the default.
        this.defaultAuthAction = authAction != null ? authAction : new DeviceAction(300, (Integer) null);
    }

    public DeviceCommand getCommand() {
        return command;
    }

    public Device getDevice() {
        return device;
    }

    public Device getCurrentDevice() {
        return device;
    }

    public BleDevice getBleDevice() {
        return bleDevice;
    }

    public void setBleDevice(BleDevice bleDevice) {
        this.bleDevice = bleDevice;
    }

    /** Continues on a device that a former command left connected. */
    public void useConnectedDevice(Device device, BleDevice bleDevice) {
        // From here on, progress reports use the previous command's Device, including the data it
        // already holds.
        this.device = device;
        this.bleDevice = bleDevice;
    }

    /** The BLE authentication of the command (its action 300, or a stand-alone one if it has none). */
    public DeviceAction getDefaultAuthAction() {
        return defaultAuthAction;
    }

    public List<Device> getCurrentScanResult() {
        return scanResult;
    }

    public Device addToScanResult(BleDevice bleDevice, DeviceData emptyData) {
        // Devices are matched by mac, so repeated advertisements from one device update a single
        // entry. For example, two reports from the same mac give one list element, not two.
        synchronized (scanResult) {
            for (Device d : scanResult) {
                if (bleDevice.hasMac(d.getMac())) {
                    d.updateByBleDevice(bleDevice);
                    return d;
                }
            }
            // A new entry starts with no name or id and gets its fields only from the BleDevice.
            Device d = new Device(null, null, emptyData);
            d.updateByBleDevice(bleDevice);
            scanResult.add(d);
            return d;
        }
    }

    public boolean isBleScanWasStarted() {
        return bleScanWasStarted;
    }

    public void setBleScanWasStarted() {
        this.bleScanWasStarted = true;
    }

    public void addToBackStackLog(String key, String value) {
        // Each entry becomes one line of the form "key: value".
        backStackLog.append(key).append(": ").append(value).append('\n');
    }

    public DeviceProgress getCurrentProgress(ProgressType progressType, DeviceException exception) {
        // The snapshot holds the current action at the time of the call and the live scan result
        // list itself.
        return new DeviceProgress(progressType, device, command.getCurrentAction(), module.getModuleType(), scanResult, exception);
    }

    /** Tells the module, then the caller, of a step of a running command. */
    public void progressCallback(ProgressType progressType, DeviceException exception) {
        // After the command ends, neither the module hook nor the caller hears any more steps.
        if (command.isFinished()) return;
        try {
            module.onProgressChanged(progressType, exception);
        } catch (Exception e) {
            // A failing module hook is only logged, and the caller is still told.
            LogUtil.Companion.w(TAG, e, "onProgressChanged failed");
        }
        deliverProgress(getCurrentProgress(progressType, exception));
    }

    public void deliverProgress(DeviceProgress progress) {
        // The module also uses this path to pass data changes, so they too stop once the command
        // has finished.
        if (command.isFinished()) return;
        try {
            callback.onProgress(progress);
        } catch (Exception e) {
            LogUtil.Companion.w(TAG, e, "progress callback failed");
        }
    }

    /** Runs the current action: the library's own types here, the others by the module. */
    public void executeCurrentAction() {
        if (command.isFinished()) return;
        DeviceAction action = command.getCurrentAction();
        // When the index has run past the last action, the command ends without an error.
        if (action == null) {
            finishProgress();
            return;
        }
        try {
            // The type is unboxed. A null type would throw here and end the command as
            // UNHANDLED_EXCEPTION through the generic catch below.
            int type = action.getType();
            if (type == DeviceActionType.DISCONNECT) {
                // The next action starts only from the disconnect callback.
                module.getBleHandler().disconnect(this::switchToNextAction);
            } else if (type == DeviceActionType.SEARCH || type == DeviceActionType.CONNECT) {
                // Search and connect are already done by the time the connection is ready, so they
                // advance at once. A multiple device search stays on its search action, and
                // nothing here moves it on.
                if (!command.isMultipleDeviceSearch()) switchToNextAction();
            } else {
                // A DeviceException thrown by the module's protocol code ends the command with
                // that error.
                module.executeCurrentAction(action);
            }
        } catch (DeviceException e) {
            finishProgress(e);
        } catch (Exception e) {
            finishProgress(new DeviceException(ProgressErrorType.UNHANDLED_EXCEPTION, e));
        }
    }

    /** The current action is done (or is to be tried again): reports it and runs the next one, or ends the command. */
    public void switchToNextAction() {
        if (command.isFinished()) return;
        // Pending timers are cleared first, so a leftover timeout or simulated read cannot act on
        // the next action.
        clearResponseTimeout();
        stopNotificationSimulator();
        DeviceAction action = command.getCurrentAction();
        // On a retry the index stays put and no ON_ACTION_FINISHED is sent; by default the
        // module's onRetryAction runs the same action again.
        if (action != null && action.getTryAgain() && action.isTryAgainPossible()) {
            action.retry();
            module.onRetryAction(action);
            return;
        }
        if (action != null) {
            action.setIsExecuted();
            // The progress is sent before the index moves, so it reports the action that just
            // finished.
            progressCallback(ProgressType.ON_ACTION_FINISHED, null);
        }
        if (!command.moveToNextAction()) {
            finishProgress();
            return;
        }
        // A negative pause is treated as 0. For example, a pause of 50 runs the next action 50 ms
        // later on the main thread.
        handler.postDelayed(this::executeCurrentAction, Math.max(0, command.getSettings().getActionPauseMs()));
    }

    public void finishProgress() {
        finishProgress(null);
    }

    /** Ends the command once: ON_COMMAND_FINISHED, or ON_COMMAND_ERROR with the exception. */
    public void finishProgress(DeviceException exception) {
        synchronized (syncFinish) {
            if (command.isFinished()) return;
            // The progress is built before the finished flag is set. The callback is then called
            // directly, because deliverProgress would drop it once the flag is set.
            DeviceProgress progress = getCurrentProgress(exception == null ? ProgressType.ON_COMMAND_FINISHED : ProgressType.ON_COMMAND_ERROR, exception);
            // Setting the flag before the callbacks makes any re-entrant progress or finish call
            // return early.
            command.setFinished();
            if (exception != null) LogUtil.Companion.w(TAG, exception, "command failed\n" + backStackLog);
            clearResponseTimeout();
            stopNotificationSimulator();
            if (bleScanWasStarted) module.getBleHandler().stopScan();
            try {
                callback.onProgress(progress);
            } catch (Exception e) {
                LogUtil.Companion.w(TAG, e, "progress callback failed");
            }
            // The module runs its hooks, may close the link and moves the queue on.
            module.onCommandEnded(this, progress, exception);
        }
    }

    /** Fails the command with BLE_RESPONSE_NOT_RECEIVED unless cleared within the time. */
    public void activateResponseHandler(int timeoutMs) {
        // Only one timeout can be pending; starting a new one cancels the old one.
        clearResponseTimeout();
        // For example, a timeoutMs of 5000 fails the command with the message "no response after
        // 5000 ms".
        Runnable r = () -> finishProgress(new DeviceException(ProgressErrorType.BLE_RESPONSE_NOT_RECEIVED, "no response after " + timeoutMs + " ms"));
        synchronized (handler) {
            responseTimeout = r;
        }
        handler.postDelayed(r, timeoutMs);
    }

    public void clearResponseTimeout() {
        synchronized (handler) {
            if (responseTimeout != null) handler.removeCallbacks(responseTimeout);
            responseTimeout = null;
        }
    }

    /**
     * Polling fallback for notifications that do not come: after delayMs, and then every intervalMs up to count
     * times, reads the commands' characteristics one after another and hands the values to the module as if notified.
     */
    public void startNotificationSimulator(final List<? extends BleReadCommand> readCommands, int delayMs, final int intervalMs, final int count) {
        // Replacing the simulator changes the owner runnable, so read chains still in flight from
        // the old one stop at their next step.
        stopNotificationSimulator();
        // The counter sits in a one-element array so the anonymous runnable can change it.
        final int[] runs = {0};
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // With count 3, delayMs 1000 and intervalMs 500, rounds start at 1000, 1500 and
                // 2000 ms. The call at 2500 ms returns without posting again. A round can start
                // before the reads of the previous round have finished.
                if (command.isFinished() || runs[0]++ >= count) return;
                readNext(readCommands, 0, this);
                handler.postDelayed(this, intervalMs);
            }
        };
        synchronized (handler) {
            notificationSimulator = r;
        }
        handler.postDelayed(r, delayMs);
    }

    /**
     * The reads form a chain: each read's callback starts the next index. The chain ends at the
     * end of the list, when this simulator has been replaced or stopped, or when there is no
     * BleDevice.
     */
    private void readNext(final List<? extends BleReadCommand> readCommands, final int index, final Runnable owner) {
        if (index >= readCommands.size() || notificationSimulator != owner || bleDevice == null) return;
        BleReadCommand cmd = readCommands.get(index);
        try {
            // Each read is a type 0 action with no value and uses the command's action timeout.
            module.getBleHandler().executeAction(0, bleDevice, cmd.getServiceUuid(), cmd.getCharacteristicUuid(), null,
                    command.getSettings().getActionTimeoutMs(), new CharacteristicActionCallback() {
                        @Override
                        public void onCharacteristicAction(int type, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                            // If the simulator was stopped or replaced while the read was running,
                            // the value is dropped and the chain stops.
                            if (notificationSimulator != owner) return;
                            // Null or empty values are not passed on as notifications.
                            if (characteristic != null && characteristic.getValue() != null && characteristic.getValue().length > 0) {
                                module.onCharacteristicChanged(bleDevice, characteristic, characteristic.getValue());
                            }
                            readNext(readCommands, index + 1, owner);
                        }
                    }, (type, message, ex) -> {
                        LogUtil.Companion.v(TAG, "simulated notification read failed: " + message);
                        // A failed read is skipped, so one bad characteristic does not end the
                        // round.
                        readNext(readCommands, index + 1, owner);
                    });
        } catch (DeviceException e) {
            // A synchronous failure ends only this round's chain; later rounds still run.
            LogUtil.Companion.w(TAG, e, "simulated notification read failed");
        }
    }

    public void stopNotificationSimulator() {
        synchronized (handler) {
            if (notificationSimulator != null) handler.removeCallbacks(notificationSimulator);
            notificationSimulator = null;
        }
    }
}
