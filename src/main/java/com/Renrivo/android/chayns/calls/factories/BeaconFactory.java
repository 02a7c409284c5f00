/*
 * Reports whether Bluetooth is available and whether beacons are known, and returns the beacons
 * directly. The history of a number of past days is delivered through a callback.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.data.Beacon;
import com.Renrivo.android.chayns.calls.data.Callback;

import java.util.ArrayList;

public interface BeaconFactory {
    boolean isBluetoothAvailable();

    boolean hasBeacons();

    void getBeaconHistory(int daysAgo, Callback<ArrayList<Beacon>> callback);

    ArrayList<Beacon> getBeacons();
}
