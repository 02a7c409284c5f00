/*
 * Bridges Chayns web calls for Bluetooth to the app's native side. Each BluetoothFactory method
 * either delegates straight to the BluetoothManager singleton, or registers the caller's Callback
 * on the IChaynsWebView under a ChaynsWebViewCallback key and then starts the native operation.
 * Most entry points run their work inside a lambda handed to
 * ProminentDisclosureUtil.requestBluetoothPermission, and some also gate it on the location
 * permission through PermissionManager. WiFi, LAN and BLE server operations go to the hosting
 * activity, chosen by whether it is a WebActivity or a SlitteActivity.
 */
package com.Renrivo.android.slitte.web.call;

import com.Renrivo.android.bluetooth.models.Device;
import com.Renrivo.android.chayns.calls.action.general.BleServerCall;
import com.Renrivo.android.chayns.calls.action.general.BleWifiConnectCall;
import com.Renrivo.android.chayns.calls.action.general.FindBleAirdentifyCall;
import com.Renrivo.android.chayns.calls.action.general.GetBleDevicesCall;
import com.Renrivo.android.chayns.calls.action.general.SetLanConfigOnBlePeripheralCall;
import com.Renrivo.android.chayns.calls.data.Ble;
import com.Renrivo.android.chayns.calls.data.BleServerResponse;
import com.Renrivo.android.chayns.calls.data.BluetoothDevice;
import com.Renrivo.android.chayns.calls.data.BluetoothEnabledCallResponse;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.BluetoothFactory;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.manager.BluetoothManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.util.ProminentDisclosureUtil;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;

/**
 * Keeps the web view it was built with. Every activity lookup calls webView.getActivity() at the
 * moment of use instead of caching the activity.
 */
public class ChaynsBluetoothFactory implements BluetoothFactory {

    private String TAG = ChaynsBluetoothFactory.class.getSimpleName();
    /**
     * Shared by pairBluetoothDevice, unpairAllBluetoothDevices and unpairBluetoothDevice. Each of
     * them overwrites it with its own callback before handing it to BluetoothManager, so it holds
     * the callback of the pairing operation started most recently.
     */
    private Callback<Boolean> pairCallback;
    private IChaynsWebView webView;
    public static int BLE_QR_SCAN = 44817;

    public ChaynsBluetoothFactory(IChaynsWebView view) {
        webView = view;
    }

    @Override
    public boolean isBluetoothEnabled() {
        return BluetoothManager.getInstance().isBluetoothEnabled();
    }

    @Override
    public void connectBluetoothDevice(final String id, final String name, final String passkey, final Callback<Boolean> callback) {

        // The connect runs only when ProminentDisclosureUtil invokes this lambda, so nothing is
        // registered or started before that point.
        ProminentDisclosureUtil.INSTANCE.requestBluetoothPermission(webView.getActivity(), () -> {
            // Registered under BLUETOOTH_CONNECT, the same key that pair and both unpair methods
            // use. The same callback is also passed directly to BluetoothManager.connect below.
            webView.setCallback(ChaynsWebViewCallback.BLUETOOTH_CONNECT, new IValueCallback<Boolean>() {
                @Override
                public void callback(Boolean value) {
                    callback.callback(value);
                }
            });
            BluetoothManager.getInstance().connect(id, name, passkey, callback);
        });
    }

    @Override
    public void disconnectBluetoothDevice(Callback<Boolean> callback) {
        BluetoothManager.getInstance().disconnectFromDevice(callback);
    }

    @Override
    public void scanForBluetoothDevices(final Callback<Object> callback) {

        // Two gates apply in order: the Bluetooth disclosure lambda first, then the location
        // permission check inside it.
        ProminentDisclosureUtil.INSTANCE.requestBluetoothPermission(webView.getActivity(), () -> {
            PermissionManager.checkPermission(webView.getActivity(), PermissionManager.PERMISSIONS.LOCATION, new IValueCallback<Boolean>() {
                @Override
                public void callback(Boolean value) {
                    // When location is denied, the listener is not registered, scanning is not
                    // enabled, and the caller's callback is not invoked from here.
                    if (value) {
                        webView.setCallback(ChaynsWebViewCallback.BLUETOOTH, new IValueCallback<Object>() {
                            @Override
                            public void callback(Object obj) {
                                // Device objects from the Bluetooth module are converted to the
                                // Chayns BluetoothDevice type, carrying name, MAC address, UUIDs,
                                // type, paired and connected flags. Any other object is passed
                                // through unchanged.
                                if (obj instanceof Device) {
                                    com.Renrivo.android.bluetooth.models.Device d = (Device) obj;
                                    callback.callback(new BluetoothDevice(d.getName(), d.getMacAddress(), d.getUUIDS(), d.getType(), d.isPaired(), d.isConnected()));
                                } else {
                                    callback.callback(obj);
                                }
                            }
                        });

                        // Scanning is switched on only after the BLUETOOTH listener has been set.
                        // stopBluetoothScan turns it off again by passing false.
                        webView.enableBluetoothScan(true);
                    }
                }
            });
        });
    }

    @Override
    public void pairBluetoothDevice(String mAddress, final Callback<Boolean> callback) {
        ProminentDisclosureUtil.INSTANCE.requestBluetoothPermission(webView.getActivity(), () -> {
            // Stored in the shared field inside the lambda, so the field is replaced only once the
            // disclosure step lets the pairing proceed.
            pairCallback = callback;
            webView.setCallback(ChaynsWebViewCallback.BLUETOOTH_CONNECT, new IValueCallback<Boolean>() {
                @Override
                public void callback(Boolean value) {
                    callback.callback(value);
                }
            });
            BluetoothManager.getInstance().pair(mAddress, pairCallback);
        });
    }

    @Override
    public void unpairAllBluetoothDevices(final Callback<Boolean> callback) {
        // Unlike pair, both unpair methods skip the Bluetooth disclosure step and run immediately.
        pairCallback = callback;
        webView.setCallback(ChaynsWebViewCallback.BLUETOOTH_CONNECT, new IValueCallback<Boolean>() {
            @Override
            public void callback(Boolean value) {
                callback.callback(value);
            }
        });
        BluetoothManager.getInstance().unpairAll(pairCallback);
    }

    @Override
    public void unpairBluetoothDevice(String mAddress, final Callback<Boolean> callback) {
        pairCallback = callback;
        webView.setCallback(ChaynsWebViewCallback.BLUETOOTH_CONNECT, new IValueCallback<Boolean>() {
            @Override
            public void callback(Boolean value) {
                callback.callback(value);
            }
        });
        BluetoothManager.getInstance().unpair(mAddress, pairCallback);
    }

    @Override
    public void stopBluetoothScan() {
        webView.enableBluetoothScan(false);
    }

    @Override
    public void writeToBluetoothDevice(String message, final Callback<Object> callback) {

        // Registers under BLUETOOTH_WRITE before writing. write itself receives no callback, so
        // the caller's response arrives only through this web view registration.
        ProminentDisclosureUtil.INSTANCE.requestBluetoothPermission(webView.getActivity(), () -> {
            webView.setCallback(ChaynsWebViewCallback.BLUETOOTH_WRITE, new IValueCallback<Object>() {
                @Override
                public void callback(Object response) {
                    callback.callback(response);
                }
            });
            BluetoothManager.getInstance().write(message);
        });
    }

    @Override
    public void getConnectedBluetoothDevice(Callback<Object> callback) {
    }

    @Override
    public void startBluetoothConnectionListener(boolean enable, final Callback<Object> callback) {
    }

    @Override
    public void enabledBluetooth(Callback<Boolean> callback) {

        ProminentDisclosureUtil.INSTANCE.requestBluetoothPermission(webView.getActivity(), () -> {
            // Registered under BLUETOOTH_ENABLED. enableBluetooth is given the activity, not the
            // callback, so the result reaches the caller only through the web view.
            webView.setCallback(ChaynsWebViewCallback.BLUETOOTH_ENABLED, new IValueCallback<Boolean>() {
                @Override
                public void callback(Boolean value) {
                    callback.callback(value);
                }
            });
            BluetoothManager.getInstance().enableBluetooth(webView.getActivity());
        });
    }

    @Override
    public void bleScanDevices(final boolean enabled, final String uuid, final Callback<Object> callback) {

        ProminentDisclosureUtil.INSTANCE.requestBluetoothPermission(webView.getActivity(), () -> {
            // Enabling is requested but not awaited. The location check below starts right away,
            // whatever the Bluetooth state ends up being.
            if (!BluetoothManager.getInstance().isBluetoothEnabled()) {
                BluetoothManager.getInstance().enableBluetooth(webView.getActivity());
            }

            PermissionManager.checkPermission(webView.getActivity(), PermissionManager.PERMISSIONS.LOCATION, new IValueCallback<Boolean>() {
                @Override
                public void callback(Boolean value) {
                    if (value) {
                        // Uses the SlitteActivity singleton rather than webView.getActivity(), so
                        // the scan goes to that instance even when the web view lives in a
                        // WebActivity.
                        SlitteActivity.getInstance().startBleServer(enabled, uuid, callback);
                    } else {
                        // On location denial the caller gets the numeric NO_LOCATION_PERMISSION
                        // status value instead of a scan result.
                        callback.callback(Ble.BleStatus.NO_LOCATION_PERMISSION.getValue());
                    }
                }
            });
        });
    }

    @Override
    public void bleWifiScan(String callbackScriptFuntion, Callback<Object> callback) {

        ProminentDisclosureUtil.INSTANCE.requestBluetoothPermission(webView.getActivity(), () -> {
            // If the activity is neither a WebActivity nor a SlitteActivity, the call is dropped
            // and the callback is never invoked.
            if (webView.getActivity() instanceof WebActivity) {
                ((WebActivity) webView.getActivity()).bleWifiScan(callbackScriptFuntion, callback);
            } else if (webView.getActivity() instanceof SlitteActivity) {
                ((SlitteActivity) webView.getActivity()).bleWifiScan(callbackScriptFuntion, callback);
            }
        });
    }

    @Override
    public void stopBleWifiScan() {

    }

    @Override
    public void bleConnectWifi(String ssid, String password, int algo, String setupKey, String broadcastKey, String accessToken, Callback<BleWifiConnectCall.BleConnectWifiCallResponse> callback) {

        ProminentDisclosureUtil.INSTANCE.requestBluetoothPermission(webView.getActivity(), () -> {
            // The activity methods take setupKey first, then ssid, algo and password, so the
            // arguments are reordered here from this method's parameter order.
            if (webView.getActivity() instanceof WebActivity) {
                ((WebActivity) webView.getActivity()).bleConnectWifi(setupKey, ssid, algo, password, broadcastKey, accessToken, callback);
            } else if (webView.getActivity() instanceof SlitteActivity) {
                ((SlitteActivity) webView.getActivity()).bleConnectWifi(setupKey, ssid, algo, password, broadcastKey, accessToken, callback);
            }
        });
    }

    @Override
    public void bleServer(final boolean enabled, final Callback<Object> callback) {

        ProminentDisclosureUtil.INSTANCE.requestBluetoothPermission(webView.getActivity(), () -> {
            // Same non-blocking enable as in bleScanDevices. The permission check below does not
            // wait for it.
            if (!BluetoothManager.getInstance().isBluetoothEnabled()) {
                BluetoothManager.getInstance().enableBluetooth(webView.getActivity());
            }

            PermissionManager.checkPermission(webView.getActivity(), PermissionManager.PERMISSIONS.LOCATION, new IValueCallback<Boolean>() {
                @Override
                public void callback(Boolean value) {
                    if (value) {
                        if (webView.getActivity() instanceof WebActivity) {
                            ((WebActivity) webView.getActivity()).bleServer(enabled, callback);
                        } else if (webView.getActivity() instanceof SlitteActivity) {
                            ((SlitteActivity) webView.getActivity()).bleServer(enabled, callback);
                        }
                    } else {
                        // A denied location permission is reported as a BleServerResponse whose
                        // status is STOPPED.
                        BleServerResponse res = new BleServerResponse();
                        res.setBleStatus(BleServerCall.BleServerStatus.STOPPED.getValue());
                        callback.callback(res);
                    }
                }
            });
        });
    }

    @Override
    public boolean bleIdentifierAdvertised(Boolean enabled) {

        return false;
    }

    @Override
    public void startBlePersonSearch(boolean startSearch, Integer personFilter, Callback<FindBleAirdentifyCall.FindBleDevicesRetValue> callback, String permissionRationale) {

        // Moves to the UI thread with runOnUiThread before calling into the web view, whatever
        // thread the disclosure lambda runs on.
        ProminentDisclosureUtil.INSTANCE.requestBluetoothPermission(webView.getActivity(), () -> webView.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.startBlePersonSearch(startSearch, callback, personFilter, permissionRationale);
            }
        }));
    }

    @Override
    public void getBleDevices(Integer deviceFilter, Callback<GetBleDevicesCall.GetBleDevicesRetValue> callback) {

        ProminentDisclosureUtil.INSTANCE.requestBluetoothPermission(webView.getActivity(), () -> webView.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The web view takes the callback first and the filter second, the reverse of this
                // method's parameter order.
                webView.getBleDevices(callback, deviceFilter);
            }
        }));
    }

    @Override
    public void isBluetoothEnabled(int interval, boolean notifyOnLaunch, boolean notifyOnChanges, Callback<BluetoothEnabledCallResponse> callback) {
        // This overload passes interval and both notify flags unchanged to
        // BluetoothManager.checkBluetoothStatus, together with the callback.
        BluetoothManager.getInstance().checkBluetoothStatus(interval, notifyOnLaunch, notifyOnChanges, callback);
    }

    @Override
    public void setLanConfigOnBlePeripheral(String address, boolean dhcp, String ip, String netmask, String gateway, String dns, Callback<SetLanConfigOnBlePeripheralCall.SetLanConfigOnBlePeripheralResponse> callback) {
        // No disclosure step comes before this call. The activity method takes gateway and dns
        // before netmask, so the arguments are reordered.
        if (webView.getActivity() instanceof WebActivity) {
            ((WebActivity) webView.getActivity()).bleSetLanConfig(address, dhcp, ip, gateway, dns, netmask, callback);
        } else if (webView.getActivity() instanceof SlitteActivity) {
            ((SlitteActivity) webView.getActivity()).bleSetLanConfig(address, dhcp, ip, gateway, dns, netmask, callback);
        }
    }
}
