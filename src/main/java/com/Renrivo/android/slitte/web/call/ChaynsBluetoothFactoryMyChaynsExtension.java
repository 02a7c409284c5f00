/*
 * Runs the Airdentify person search and a one-shot device snapshot for a web view through the
 * BleManager SDK. startBlePersonSearch first checks coarse location permission, asking through a
 * native dialog when needed. It then calls doBlePersonSearch, which manages a single
 * AirdentifySubscription whose listener filters each list update by a type bit mask and maps
 * entries through parseDevice. The search callback, current filter and subscription are instance
 * state shared between those calls and the listener. A later call replaces the callback, and
 * replaces the subscription only when the filter differs. getBleDevices reads the SDK's current
 * devices once, without touching that state.
 */
package com.Renrivo.android.slitte.web.call;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.Renrivo.android.chayns.calls.action.general.FindBleAirdentifyCall;
import com.Renrivo.android.chayns.calls.action.general.GetBleDevicesCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.renrivo.android.utilities.ble.Airdentify;
import com.renrivo.android.utilities.ble.AirdentifySubscription;
import com.renrivo.android.utilities.ble.BleManager;
import com.renrivo.android.utilities.ble.models.AirdentifyBase;
import com.renrivo.javaLogger.Log;
import com.renrivo.loggerInterface.LogData;

import java.util.ArrayList;
import java.util.Objects;

/**
 * An instance holds at most one subscription in its field. The fields below carry state from one
 * startBlePersonSearch call to the next.
 */
public class ChaynsBluetoothFactoryMyChaynsExtension {

    private static final String OS_IOS = "ios";
    private static final String OS_ANDROID = "android";

    private String TAG = ChaynsBluetoothFactoryMyChaynsExtension.class.getName();

    /**
     * The subscription listener reads this field on every update, so replacing it redirects the
     * results of an existing subscription without resubscribing.
     */
    private Callback<FindBleAirdentifyCall.FindBleDevicesRetValue> mSearchCallback;
    /**
     * Bit mask of Airdentify types. A value of 0 or null means no filtering; the constructor
     * starts it at 0.
     */
    private Integer mCurrentFilter;
    private AirdentifySubscription subscription = null;

    public ChaynsBluetoothFactoryMyChaynsExtension() {
        mCurrentFilter = 0;
    }

    public void startBlePersonSearch(boolean startSearch, Callback<FindBleAirdentifyCall.FindBleDevicesRetValue> callback, Integer personFilter, IChaynsWebView chaynsWebView, String permissionRationale) {

        int locationPermission = ContextCompat.checkSelfPermission(chaynsWebView.getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);

        // With permission already granted, both starting and stopping go straight to
        // doBlePersonSearch.
        if (locationPermission == PackageManager.PERMISSION_GRANTED) {
            doBlePersonSearch(startSearch, callback, personFilter, chaynsWebView.getActivity());
        } else if (startSearch && SlitteApp.Companion.isChaynsApp()) {

            // Reached only when starting in the Chayns app without permission. A stop request
            // without permission, or any other app, makes the call do nothing. A null or empty
            // rationale falls back to a bundled string.
            if (permissionRationale == null || permissionRationale.length() == 0) {
                permissionRationale = SlitteApp.Companion.getAppContext().getString(R.string.STR_BLE_PERMISSION_DIALOG);

                if (SlitteApp.Companion.isChaynsApp()
                        && SlitteActivity.getInstance().isChaynsSiteView()
                        && SlitteActivity.getInstance().isChaynsSiteViewVisible()) {
                    // The second string replaces the default only when a Chayns site view exists
                    // and is visible.
                    permissionRationale = SlitteApp.Companion.getAppContext().getString(R.string.STR_BLE_PERMISSION_DIALOG2);
                }
            }

            // Show a native dialog first and request the location permission only when the user allows it.
            DialogManager.show(chaynsWebView.getActivity(),
                    "",
                    permissionRationale,
                    SlitteApp.Companion.getAppContext().getString(R.string.STR_ALLOW),
                    view -> PermissionManager.checkPermission(chaynsWebView.getActivity(), PermissionManager.PERMISSIONS.LOCATION, new IValueCallback<Boolean>() {
                        // Runs after the user taps Allow. The deny button is given no action, so
                        // denying in this dialog sends nothing to the callback.
                        @Override
                        public void callback(Boolean permissionGranted) {
                            if (!permissionGranted) {
                                if (callback != null) {
                                    // A refused system prompt reports failure with all four flags
                                    // false and a fixed message, and only when a callback was
                                    // supplied.
                                    callback.callback(new FindBleAirdentifyCall.FindBleDevicesRetValue(false, false, false, false, "Missing Location permissions"));
                                }
                            } else {
                                doBlePersonSearch(startSearch, callback, personFilter, chaynsWebView.getActivity());
                            }
                        }
                    }),

                    SlitteApp.Companion.getAppContext().getString(R.string.STR_DENY),
                    null,
                    true);
        }
    }

    public void getBleDevices(Callback<GetBleDevicesCall.GetBleDevicesRetValue> callback, Integer deviceFilter, IChaynsWebView chaynsWebView) {
        // Without a callback there is nowhere to report, so the SDK is not even queried.
        if (callback == null) {
            return;
        }

        // tryGet can return null. A null manager is reported as a failure with all four flags
        // false, then logged as an error.
        BleManager sdkMgr = BleManager.tryGet(chaynsWebView.getActivity(), null);
        if (sdkMgr == null) {
            // Licence problem, get more info in your log
            String msg = "It seems that you have some trouble with your licence. Check your log.";
            callback.callback(new GetBleDevicesCall.GetBleDevicesRetValue(false, false, false, false, msg));

            Log.e(TAG, "getBleDevices - " + msg);
            return;
        }

        if (!sdkMgr.isBluetoothEnabled()) {
            // Disabled Bluetooth is signalled by setting the third flag to true, with the first
            // two left null.
            callback.callback(new GetBleDevicesCall.GetBleDevicesRetValue(null, null, true, false, "Bluetooth is disabled"));
            Log.v(TAG, "Bluetooth is disabled");
            return;
        }

        // Null and 0 both mean every type. For example, deviceFilter 0 becomes the All flag, while
        // 4 is used as it is.
        int filter = AirdentifyBase.Type.All.getFlag();
        if (deviceFilter != null && deviceFilter != 0) {
            filter = deviceFilter;
        }

        Airdentify[] adevices = sdkMgr.getCurrentDevices(filter);
        ArrayList<GetBleDevicesCall.AirdentifyDevice> devices = new ArrayList<>();
        for (Airdentify a : adevices) {
            // Every snapshot entry is reported with state 1, like a Discovered entry in
            // parseDevice. Unlike the search results, it includes the distance, cast to float.
            devices.add(new GetBleDevicesCall.AirdentifyDevice(
                    a.getId(),
                    1,
                    a.getSignal(),
                    a.getAvgSignal(),
                    null,
                    a.getType().getFlag(),
                    null,
                    getAndroidOS(a),
                    (float) a.getDistance()));
        }

        String errorDetails = null;
        // A stopped scanner does not block the result. The current list is still returned, with
        // this text as the error detail.
        if (!sdkMgr.isScanning()) {
            errorDetails = "Currently not scanning for new BLE devices. You might want to start the scanner first.";
        }

        GetBleDevicesCall.GetBleDevicesRetValue ret = new GetBleDevicesCall.GetBleDevicesRetValue(false, false, false, false, errorDetails);
        // With no devices, ret.devices keeps whatever the constructor set, instead of receiving an
        // empty list.
        if (devices.size() > 0) {
            ret.devices = devices;
        }
        callback.callback(ret);
    }

    /**
     * Starts or stops the Airdentify scan and reports found devices to the callback.
     *
     * @param enabled enables the Bluetooth Low Energy scanner
     * @param ctx     context to pass to BleManager
     */
    private void doBlePersonSearch(boolean enabled, Callback<FindBleAirdentifyCall.FindBleDevicesRetValue> callback, Integer filter, Context ctx) {
        BleManager sdkMgr = BleManager.tryGet(ctx, null);

        // Stored before any check, so every call, including ones that fail or return early,
        // replaces the callback the existing listener reports to. Only the stop path clears it
        // afterwards.
        mSearchCallback = callback;

        if (sdkMgr == null) {
            // Licence problem, get more info in your log
            String msg = "It seems that you have some trouble with your licence. Check your log.";
            if (callback != null) {
                callback.callback(new FindBleAirdentifyCall.FindBleDevicesRetValue(false, false, false, false, msg));
            }

            Log.e(TAG, msg);
            return;
        }

        // Validate bluetooth preparation
        if (!sdkMgr.isBluetoothEnabled()) {
            // Tests the field that was just set from callback, so both refer to the same object
            // here.
            if (mSearchCallback != null) {
                callback.callback(new FindBleAirdentifyCall.FindBleDevicesRetValue(false, false, true, false, "Bluetooth is disabled"));
            }
            Log.v(TAG, "Bluetooth is disabled");
            return;
        }

        // Stopping removes the subscription with the second argument true and clears both
        // subscription and callback. mCurrentFilter keeps its last value.
        if (!enabled) {
            if (subscription != null) {
                sdkMgr.unsubscribeAirdentify(subscription, true);
            }
            subscription = null;
            mSearchCallback = null;
            return;
        }

        // Only update subscription when something changed
        if (subscription != null && Objects.equals(filter, mCurrentFilter)) {
            // Objects.equals also handles a null filter. For example, with a subscription running
            // on filter 4, a new start with 4 returns here and keeps that subscription, while 8
            // falls through and resubscribes.
            return;
        }

        if (subscription != null) {
            // The old subscription is removed with false, whereas the stop path passes true.
            sdkMgr.unsubscribeAirdentify(subscription, false);
        }

        // Subscription that forwards found devices to the callback
        subscription = new AirdentifySubscription() {

            @Override
            public void onAirdentifyListUpdated(Airdentify[] list) {
                Log.v(TAG, "onAirdentifyListUpdated", new LogData().add("len", list.length));

                ArrayList<FindBleAirdentifyCall.AirdentifyDevice> devices = new ArrayList<>();
                for (Airdentify a : list) {
                    // Filter list for the devices we are interested in.
                    Integer currentFilter = mCurrentFilter;
                    // The field is read on every pass, so a later filter change applies here
                    // without resubscribing. Flags are tested with bitwise AND: with filter 6, a
                    // type flag of 2 passes, while a flag of 1 is skipped because 1 & 6 is 0. A
                    // null or non-positive filter lets every device through.
                    if (currentFilter != null && currentFilter > 0 && (a.getType().getFlag() & currentFilter) == 0) {
                        continue;
                    }

                    // parseDevice returns null for change types it does not map, and those entries
                    // are dropped here.
                    FindBleAirdentifyCall.AirdentifyDevice dd = parseDevice(a);
                    if (dd != null) {
                        devices.add(dd);
                    }
                }

                // Only return the callback if at least one device was found.
                Callback<FindBleAirdentifyCall.FindBleDevicesRetValue> currentCallback = mSearchCallback;
                // The callback is copied to a local once, so the null check and the call use the
                // same reference. An update in which every device was filtered out sends nothing.
                if (devices.size() > 0 && currentCallback != null) {
                    currentCallback.callback(new FindBleAirdentifyCall.FindBleDevicesRetValue(devices));
                }
            }

            @Override
            public void onAirdentifyDiscovered(String id, int signal, AirdentifyBase.Type type) {
                Log.v(TAG, "onAirdentifyDiscovered", new LogData().add("id", id).add("typ", type).add("sig", signal));
            }

            @Override
            public void onAirdentifyUpdated(String id, int signal, AirdentifyBase.Type type, Integer battery) {
                Log.v(TAG, "onAirdentifyUpdated", new LogData().add("id", id).add("sig", signal).add("typ", type).add("bat", battery));
            }

            @Override
            public void onAirdentifyLost(String id, AirdentifyBase.Type type) {
                Log.v(TAG, "onAirdentifyLost", new LogData().add("id", id).add("typ", type));
            }

            @Override
            public void onError(String message, boolean isBluetoothOff, boolean hasPermissions) {
                Log.v(TAG, "onError", new LogData().add("msg", message).add("btc", isBluetoothOff).add("prs", hasPermissions));
                // Same local-copy pattern. Errors go to the current callback with the first two
                // fields null, and the SDK's Bluetooth-off and permission flags are passed
                // through.
                Callback<FindBleAirdentifyCall.FindBleDevicesRetValue> currentCallback = mSearchCallback;
                if (currentCallback == null) {
                    return;
                }
                currentCallback.callback(new FindBleAirdentifyCall.FindBleDevicesRetValue(null, null, isBluetoothOff, hasPermissions, message));
            }

        };

        // Stop a scan that may still be running
        try {
            // A failure here is only logged, so the new subscription is still set up.
            sdkMgr.stopAirdentifyScanning(false, false);
        } catch (Exception e) {
            Log.w(TAG, e, "stopAirdentifyScanning failed");
        }

        // Time until a device counts as lost
        sdkMgr.setDeviceLostTimeout(18 * 1000);

        // Start listening for Airdentify devices
        sdkMgr.subscribeAirdentify(subscription, true, filter == null || filter == 0 ? AirdentifyBase.Type.All.getFlag() : filter);

        // Recorded after subscribing, so the equality check above compares against the filter of
        // the live subscription. A null filter is stored as null, even though the subscription
        // itself used the All flag.
        mCurrentFilter = filter;
    }

    private FindBleAirdentifyCall.AirdentifyDevice parseDevice(final Airdentify a) {
        // Maps the change type to a state code. Discovered gives 1 and SignalChanged gives 2, both
        // carrying current and average signal. Lost gives 0 and carries no signal. Distance is
        // always null here, unlike in getBleDevices.
        switch (a.getDType()) {
            case Discovered:
                return new FindBleAirdentifyCall.AirdentifyDevice(
                        a.getId(),
                        1,
                        a.getSignal(),
                        a.getAvgSignal(),
                        null,
                        a.getType().getFlag(),
                        null,
                        getAndroidOS(a),
                        null);

            case Lost:
                return new FindBleAirdentifyCall.AirdentifyDevice(
                        a.getId(),
                        0,
                        null,
                        null,
                        null,
                        a.getType().getFlag(),
                        null,
                        getAndroidOS(a),
                        null);

            case SignalChanged:
                return new FindBleAirdentifyCall.AirdentifyDevice(
                        a.getId(),
                        2,
                        a.getSignal(),
                        a.getAvgSignal(),
                        null,
                        a.getType().getFlag(),
                        null,
                        getAndroidOS(a),
                        null);

            default:
                return null;
        }
    }

    private Integer getAndroidOS(Airdentify a) {
        // Encodes the reported OS: "ios" gives 2 and "android" gives 1. Any other value, or a null
        // device, gives null.
        if (a == null) {
            return null;
        }

        if (a.getOs().equals(OS_IOS)) {
            return 2;
        } else if (a.getOs().equals(OS_ANDROID)) {
            return 1;
        }
        return null;
    }
}
