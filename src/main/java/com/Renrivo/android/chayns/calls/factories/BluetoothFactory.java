/*
 * Declares the Bluetooth services a caller uses: classic devices are connected, paired, unpaired,
 * scanned and written to. The BLE methods scan, search for persons, list devices, set up wifi or
 * LAN on a peripheral, and run a server or an advertised identifier. The no-argument
 * isBluetoothEnabled and bleIdentifierAdvertised answer directly, and the two stop methods take no
 * callback. Every other method returns void and takes a callback for its outcome.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.BleWifiConnectCall;
import com.Renrivo.android.chayns.calls.action.general.FindBleAirdentifyCall;
import com.Renrivo.android.chayns.calls.action.general.GetBleDevicesCall;
import com.Renrivo.android.chayns.calls.action.general.SetLanConfigOnBlePeripheralCall;
import com.Renrivo.android.chayns.calls.data.BluetoothEnabledCallResponse;
import com.Renrivo.android.chayns.calls.data.Callback;

public interface BluetoothFactory {
    boolean isBluetoothEnabled();

    void connectBluetoothDevice(String id, String name, String passkey, Callback<Boolean> callback);

    void disconnectBluetoothDevice(Callback<Boolean> callback);

    void scanForBluetoothDevices(Callback<Object> callback);

    void pairBluetoothDevice(String address, Callback<Boolean> callback);

    void unpairAllBluetoothDevices(Callback<Boolean> callback);

    void unpairBluetoothDevice(String address, Callback<Boolean> callback);

    void stopBluetoothScan();

    void writeToBluetoothDevice(String message, Callback<Object> callback);

    void getConnectedBluetoothDevice(Callback<Object> callback);

    void startBluetoothConnectionListener(boolean enable, Callback<Object> callback);

    void enabledBluetooth(Callback<Boolean> callback);

    void bleScanDevices(boolean enabled, String uuid, Callback<Object> callback);

    void bleWifiScan(String callbackScriptFunction, Callback<Object> callback);

    void stopBleWifiScan();

    void bleConnectWifi(String ssid, String password, int algo, String setupKey, String broadcastKey, String accessToken,
                        Callback<BleWifiConnectCall.BleConnectWifiCallResponse> callback);

    void bleServer(boolean enabled, Callback<Object> callback);

    /**
     * Takes a boxed Boolean, so null is a possible argument, and answers synchronously with a
     * boolean.
     */
    boolean bleIdentifierAdvertised(Boolean enabled);

    /**
     * The permission rationale comes after the callback here, and the person filter is a boxed
     * Integer that may be null.
     */
    void startBlePersonSearch(boolean startSearch, Integer personFilter,
                              Callback<FindBleAirdentifyCall.FindBleDevicesRetValue> callback, String permissionRationale);

    void getBleDevices(Integer deviceFilter, Callback<GetBleDevicesCall.GetBleDevicesRetValue> callback);

    /**
     * Overloads the no-argument check: this form returns nothing and reports to the callback. It
     * takes an interval and flags for notifying at launch and on changes.
     */
    void isBluetoothEnabled(int interval, boolean notifyOnLaunch, boolean notifyOnChanges, Callback<BluetoothEnabledCallResponse> callback);

    void setLanConfigOnBlePeripheral(String address, boolean dhcp, String ip, String netmask, String gateway, String dns,
                                     Callback<SetLanConfigOnBlePeripheralCall.SetLanConfigOnBlePeripheralResponse> callback);
}
