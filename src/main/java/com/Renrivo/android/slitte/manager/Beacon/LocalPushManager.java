/*
 * Keeps an in-memory list of LocalPush entries, matched by beacon id, to decide whether a beacon
 * push should be shown. addLocalPush replaces earlier entries from the same beacon, and
 * updateBeaconFound records when a beacon is seen or lost. isAlreadyDisplayed and
 * beaconWasLostForMinDuration answer queries against the list, and removeOldEntries prunes entries
 * that are not displayed and whose beacon has been lost for the minimum duration. Each list access
 * holds syncLocalPushList.
 */
package com.Renrivo.android.slitte.manager.Beacon;

import android.app.NotificationManager;
import android.content.Context;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.BeaconAction.LocalPush;
import com.renrivo.javaLogger.Log;

import java.util.ArrayList;

public class LocalPushManager {
    private static final String TAG = LocalPushManager.class.getSimpleName();

    private static LocalPushManager instance;
    private static final Object syncInstance = new Object();

    private final NotificationManager notificationManager = (NotificationManager) SlitteApp.Companion.getAppContext()
            .getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * 15 * 60 = 900 seconds. Passed to LocalPush.beaconWasLostForMinDuration by removeOldEntries
     * and by the id-based check.
     */
    private static final int minBeaconLostDurationS = 15 * 60; // 15 min
    private final ArrayList<LocalPush> cachedLocalPushs = new ArrayList<>();
    private final Object syncLocalPushList = new Object();

    public static LocalPushManager getInstance() {

        synchronized (syncInstance) {
            if (instance == null)
                instance = new LocalPushManager();

            return instance;
        }
    }

    public void addLocalPush(LocalPush localPush) {
        try {
            // Pushes without a beacon id are never cached. Cached entries that isFromSameBeacon
            // matches are removed before the new push is appended. The i-- re-reads the same index
            // after remove shifts the later elements left.
            if(localPush.getBeaconId() == null) return;
            synchronized(syncLocalPushList) {
                for (int i = 0; i < cachedLocalPushs.size(); i++) {
                    if(cachedLocalPushs.get(i).getBeaconId() == null) continue;
                    if (cachedLocalPushs.get(i).isFromSameBeacon(localPush)) {
                        cachedLocalPushs.remove(i);
                        i--;
                    }
                }
                cachedLocalPushs.add(localPush);
                Log.d(TAG, "added cached push");
            }
        } catch (Exception e) {
            Log.w(TAG, e, "failed to cache push");
        }
    }



    @SuppressWarnings("ForLoopReplaceableByForEach")
    public LocalPush isAlreadyDisplayed(LocalPush localPush) {
        synchronized (syncLocalPushList) {
            for (int i = 0; i < cachedLocalPushs.size(); i++) {
                if(!cachedLocalPushs.get(i).isDisplayed()) continue; // only if push was displayed yet
                if(cachedLocalPushs.get(i).getBeaconId() == null) continue;

                if(cachedLocalPushs.get(i).isFromSameBeacon(localPush)) {
                    return cachedLocalPushs.get(i).deepCopy();
                }
            }

            for (int i = 0; i < cachedLocalPushs.size(); i++) {
                if(!cachedLocalPushs.get(i).isDisplayed()) continue; // only if push was displayed yet
                if(cachedLocalPushs.get(i).getBeaconId() == null) continue;

                if(cachedLocalPushs.get(i).hasSameAppearance(localPush)) {
                    return cachedLocalPushs.get(i).deepCopy();
                }
            }
            return null;
        }
    }

    public void updateBeaconFound(String xId, boolean found) {
        if(xId == null) return;
        try {
            synchronized(syncLocalPushList) {
                for (int i = 0; i < cachedLocalPushs.size(); i++) {
                    if (cachedLocalPushs.get(i).getBeaconId() != null &&
                            cachedLocalPushs.get(i).getBeaconId().equals(xId)) {
                        cachedLocalPushs.get(i).setBeaconFound(found);
                        Log.d(TAG, "update beaconFound, " + xId + ", found: " + found);
                        // Every entry with this id is updated. Found resets the lost timestamp to
                        // -1. Not found stamps the current time in milliseconds, so repeated
                        // not-found calls move the start of the lost period to the latest call.
                        if(found == true)
                            cachedLocalPushs.get(i).setLostBeaconTs(-1);
                        else
                            cachedLocalPushs.get(i).setLostBeaconTs(System.currentTimeMillis());
                    }
                }

            }
        } catch (Exception e) {
            Log.w(TAG, e, "failed to cache push");
        }
    }

    public void removeOldEntries() {
        synchronized (syncLocalPushList) {
            for (int i = 0; i < cachedLocalPushs.size(); i++) {
                if(cachedLocalPushs.get(i).beaconWasLostForMinDuration(minBeaconLostDurationS)) {
                    // remove
                    if(!cachedLocalPushs.get(i).isDisplayed()) {
                        Log.d(TAG, "remove old cached local push: " + cachedLocalPushs.get(i).getBeaconId());
                        cachedLocalPushs.remove(i);
                        i--;
                    } else {
                        Log.d(TAG, "don't old cached local push, cause its displayed yet");
                    }
                }
            }
        }
    }

    public boolean beaconWasLostForMinDuration(String xId) {
        // A null id, or an id with no cached entry, returns true, which means the push may be
        // shown. Only the first entry with the id is checked. An exception returns false.
        if(xId == null) return true;
        try {
            synchronized(syncLocalPushList) {
                for (int i = 0; i < cachedLocalPushs.size(); i++) {
                    if (cachedLocalPushs.get(i).getBeaconId() != null &&
                            cachedLocalPushs.get(i).getBeaconId().equals(xId)) {
                        boolean lostBeaconForMinDuration = cachedLocalPushs.get(i).beaconWasLostForMinDuration(minBeaconLostDurationS);
                        Log.d(TAG, "beaconWasLostForMinDuration: " + lostBeaconForMinDuration + ", beaconId: " + xId);
                        return lostBeaconForMinDuration;
                    }
                }
            }
            Log.d(TAG, "beacon push was not cached yet, --> show push");
            return true;
        } catch (Exception e) {
            Log.w(TAG, e, "failed to check beaconWasLostForMinDuration");
        }
        return false;
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }
}
