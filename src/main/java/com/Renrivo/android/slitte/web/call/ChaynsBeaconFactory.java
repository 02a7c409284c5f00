/*
 * Exposes stored beacons from the local database to web calls. Each BeaconModel is converted into
 * a Beacon through the inner BeaconCallModel. Both list methods use the same conversion: null
 * entries are skipped, and a null or empty source yields null rather than an empty list. Beacon
 * history is delivered through the callback on the calling thread, while current beacons are
 * returned directly.
 */
package com.Renrivo.android.slitte.web.call;

import com.Renrivo.android.chayns.calls.data.Beacon;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.BeaconFactory;
import com.Renrivo.android.database.manager.DBBeaconHistoryManager;
import com.Renrivo.android.database.manager.DBBeaconManager;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.BeaconModel;

import java.util.ArrayList;

public class ChaynsBeaconFactory implements BeaconFactory {

    public ChaynsBeaconFactory() {
        super();
    }

    @Override
    public boolean isBluetoothAvailable() {
        return SlitteApp.Companion.isBluetoothOn();
    }

    @Override
    public boolean hasBeacons() {
        DBBeaconManager manager = DBBeaconManager.getInstance();
        return manager.hasBeacons();
    }

    @Override
    public void getBeaconHistory(int daysAgo, Callback<ArrayList<Beacon>> callback) {
        DBBeaconHistoryManager manager = DBBeaconHistoryManager.getInstance();
        // daysAgo is passed to the history manager unchanged.
        ArrayList<BeaconModel> beacons = manager.getBeacons(daysAgo);
        // Stays null when the database returns nothing, so the callback receives null instead of
        // an empty list.
        ArrayList<Beacon> beaconList = null;

        if (beacons != null && beacons.size() > 0) {
            beaconList = new ArrayList<>();
            for (int i = 0; i < beacons.size(); i++) {
                if (beacons.get(i) != null) {
                    beaconList.add(new BeaconCallModel(beacons.get(i)));
                }
            }
        }
        // Invoked synchronously, once the conversion has finished.
        callback.callback(beaconList);
    }

    @Override
    public ArrayList<Beacon> getBeacons() {
        DBBeaconManager manager = DBBeaconManager.getInstance();
        // Same conversion as getBeaconHistory, but the result is returned to the caller instead of
        // being passed to a callback.
        ArrayList<BeaconModel> beacons = manager.getBeacons();
        ArrayList<Beacon> beaconList = null;

        if (beacons != null && beacons.size() > 0) {
            beaconList = new ArrayList<>();
            for (int i = 0; i < beacons.size(); i++) {
                if (beacons.get(i) != null) {
                    beaconList.add(new BeaconCallModel(beacons.get(i)));
                }
            }
        }
        return beaconList;
    }

    /**
     * Copies a database BeaconModel into the Beacon fields used by web calls. Tobit numbering wins
     * when it is present. If both Tobit major and minor are -1, the plain major and minor are
     * used. Otherwise, for example Tobit 5/7 with plain 100/200, major becomes 5, minor becomes 7,
     * majorV2 becomes 100 and minorV2 becomes 200. A beacon with only one of the two Tobit values
     * set to -1 takes the Tobit branch.
     */
    private class BeaconCallModel extends Beacon {

        public BeaconCallModel(BeaconModel beacon) {
            super();
            this.id = beacon.getID();
            this.uuid = beacon.getUUID();
            this.showName = beacon.getShowName();
            this.subNumber = beacon.getSubNumber();
            this.timestamp = beacon.getLastFound();

            // -1 means the beacon has no Tobit major/minor
            if (beacon.getTobitMajor() == -1 && beacon.getTobitMinor() == -1) {
                this.major = beacon.getMajor();
                this.minor = beacon.getMinor();
            } else {
                this.major = beacon.getTobitMajor();
                this.minor = beacon.getTobitMinor();
                this.majorV2 = beacon.getMajor();
                this.minorV2 = beacon.getMinor();
            }
        }
    }
}
