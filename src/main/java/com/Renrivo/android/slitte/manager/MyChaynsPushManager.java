/*
 * Keeps the list of push sites in memory and mirrors every change into a preference as JSON,
 * restoring it when the singleton is first created. A null list means the server's list is not
 * known yet, while an empty one means it is known and empty. Adds made while it is null start one
 * fetch and park their work in a queue, which saveMyChaynsPushResponse or continueOnResponseError
 * drains. Adds send the list in the background after storing it, while removals, enable changes
 * and saveMyChaynsPush only store. The instance lock guards the list and the queue, and queued
 * callbacks run outside it.
 */
package com.Renrivo.android.slitte.manager;

import com.Renrivo.android.chayns.api.models.MyChaynsPushContents;
import com.Renrivo.android.chayns.api.models.response.MyChaynsPushResponse;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.MyChaynsPushData;
import com.Renrivo.android.slitte.data.model.MyChaynsPushDatas;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The sites whose pushes the user receives in the chayns app ("my chayns push"): kept in preferences
 * in the server's form ({@link MyChaynsPushContents}), changed by the settings screen and pages, sent to the server.
 */
public class MyChaynsPushManager {
    private static MyChaynsPushManager INSTANCE;

    private final Gson gson = new Gson();
    private ArrayList<MyChaynsPushContents> contents;
    /**
     * Callbacks of adds made before the list was known; each gets true when the server's list
     * arrived and false when the request failed.
     */
    private final ArrayList<IValueCallback<Boolean>> waiting = new ArrayList<>();

    public static synchronized MyChaynsPushManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new MyChaynsPushManager();
        }
        return INSTANCE;
    }

    private MyChaynsPushManager() {
        // Without a stored value the list stays null, so the first add fetches the server's list
        // before changing it.
        String json = Preferences.getPreference(SlitteApp.Companion.getAppContext(), Globals.PREF_SETTINGS_MYCHAYNS_PUSH, (String) null);
        if (json != null) {
            // A stored JSON null gives a null array, which also leaves the list unknown.
            MyChaynsPushContents[] stored = gson.fromJson(json, MyChaynsPushContents[].class);
            if (stored != null) {
                contents = new ArrayList<>();
                for (MyChaynsPushContents item : stored) {
                    contents.add(item);
                }
            }
        }
    }

    private void store() {
        // Stores null rather than an empty array while the list is unknown.
        Preferences.setPreference(SlitteApp.Companion.getAppContext(), Globals.PREF_SETTINGS_MYCHAYNS_PUSH,
                contents == null ? null : gson.toJson(contents));
    }

    /** The list as the server sent it; waiting callers go on. */
    public synchronized void saveMyChaynsPushResponse(MyChaynsPushResponse response) {
        // A null response or one without data still yields an empty, known list, so waiting adds
        // go ahead instead of fetching again; null entries are dropped.
        contents = new ArrayList<>();
        if (response != null && response.getData() != null) {
            for (MyChaynsPushContents item : response.getData()) {
                if (item != null) {
                    contents.add(item);
                }
            }
        }
        store();
        // Runs after store so that the queued adds see the new list and append to it.
        continueWaiting(true);
    }

    /** The server could not be asked: waiting callers go on with what is stored. */
    public void continueOnResponseError() {
        continueWaiting(false);
    }

    /**
     * Takes a snapshot and empties the queue under the lock, then runs the callbacks outside it;
     * each queued callback runs once, and one queued meanwhile waits for the next response.
     */
    private void continueWaiting(boolean loaded) {
        ArrayList<IValueCallback<Boolean>> callbacks;
        synchronized (this) {
            callbacks = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (IValueCallback<Boolean> callback : callbacks) {
            callback.callback(loaded);
        }
    }

    public synchronized MyChaynsPushContents[] getMyChaynsPushContents() {
        // Returns a fresh array, so callers cannot change the list's size, though the entries are
        // the same objects.
        return contents == null ? null : contents.toArray(new MyChaynsPushContents[0]);
    }

    public synchronized MyChaynsPushDatas getMyChaynsPushDatas() {
        if (contents == null) {
            return null;
        }
        ArrayList<MyChaynsPushData> datas = new ArrayList<>();
        for (MyChaynsPushContents item : contents) {
            datas.add(toData(item));
        }
        return new MyChaynsPushDatas(datas);
    }

    /** What the app shows of a site, taken from the server's entry. */
    private static MyChaynsPushData toData(MyChaynsPushContents item) {
        MyChaynsPushData data = new MyChaynsPushData(item);
        data.setName(item.getName());
        data.setIconUrl(item.getIconUrl());
        data.setColor(item.getColor());
        data.setColorMode(item.getColorMode());
        return data;
    }

    public synchronized MyChaynsPushData getMyChaynsPushData(String siteId) {
        // With a site id given, the location id argument is not compared.
        MyChaynsPushContents item = find(siteId, -1);
        return item == null ? null : toData(item);
    }

    public synchronized MyChaynsPushData getMyChaynsPushData(int locationId) {
        MyChaynsPushContents item = find(null, locationId);
        return item == null ? null : toData(item);
    }

    public synchronized boolean isMyChaynsPushExist(String siteId) {
        return find(siteId, -1) != null;
    }

    /**
     * A non-null siteId is compared ignoring case ("abc" finds "ABC"); only with a null siteId is
     * locationId compared; the first match wins.
     */
    private MyChaynsPushContents find(String siteId, int locationId) {
        if (contents == null) {
            return null;
        }
        for (MyChaynsPushContents item : contents) {
            if (siteId != null ? siteId.equalsIgnoreCase(item.getSiteId()) : item.getLocationId() == locationId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Adds a site (once) and sends the list; the callback learns whether it was added. Before the
     * server's list is known it is fetched first, so that the add does not replace it.
     */
    public void addMyChaynsPushContents(final MyChaynsPushData data, final IValueCallback<Boolean> callback) {
        synchronized (this) {
            if (contents == null) {
                // Only the first waiting add starts a fetch; later adds join the queue, so one
                // request serves them all.
                if (waiting.isEmpty()) {
                    TaskExecutor.executeAsynchronous(() -> new SlitteDataConnector().getMyChaynsPush());
                }
                // If the fetch fails, the data is not added and the caller gets false.
                waiting.add(loaded -> {
                    if (loaded) {
                        addNow(data, callback);
                    } else if (callback != null) {
                        callback.callback(false);
                    }
                });
                return;
            }
        }
        // Called outside the lock because addNow takes the lock itself and sends and calls back
        // after releasing it.
        addNow(data, callback);
    }

    private void addNow(MyChaynsPushData data, IValueCallback<Boolean> callback) {
        boolean added = false;
        synchronized (this) {
            // Sites are keyed by site id, so adding the same site a second time yields false and
            // sends nothing.
            if (data != null && find(data.getSiteId(), -1) == null) {
                // The list can be null again here when clearChaynsPushDatas ran between the fetch
                // and this call.
                if (contents == null) {
                    contents = new ArrayList<>();
                }
                contents.add(data.getContents());
                store();
                added = true;
            }
        }
        // Sending and the callback happen after the lock is released, so other threads are not
        // held up by them.
        if (added) {
            sendMyChaynsPush();
        }
        if (callback != null) {
            callback.callback(added);
        }
    }

    /**
     * Removal is only stored; the server gets it with the next sendMyChaynsPush.
     */
    public synchronized void removeMyChaynsPushData(int locationId) {
        MyChaynsPushContents item = find(null, locationId);
        if (item != null) {
            contents.remove(item);
            store();
        }
    }

    public synchronized void updateMyChaynsPushData(int locationId, boolean enabled) {
        MyChaynsPushContents item = find(null, locationId);
        if (item != null) {
            item.setEnabled(enabled);
            store();
        }
    }

    /** Takes the enabled states the settings screen shows. */
    public synchronized void saveMyChaynsPush(MyChaynsPushDatas datas) {
        if (datas == null || datas.getDatas() == null) {
            return;
        }
        for (MyChaynsPushData data : datas.getDatas()) {
            // Entries are matched by site id; sites not in the list are skipped, and the list is
            // stored even when nothing matched.
            MyChaynsPushContents item = find(data.getSiteId(), -1);
            if (item != null) {
                item.setEnabled(data.getEnabled());
            }
        }
        store();
    }

    public void sendMyChaynsPush() {
        // Nothing is sent while the list is unknown.
        if (getMyChaynsPushContents() == null) {
            return;
        }
        TaskExecutor.executeAsynchronous(() -> new SlitteDataConnector().saveMyChaynsPush());
    }

    /** Forgets all sites (on logout). */
    public synchronized void clearChaynsPushDatas() {
        // Null rather than empty makes the next add fetch the server's list again; the timestamp
        // preference is dropped along with it.
        contents = null;
        Preferences.removePreference(SlitteApp.Companion.getAppContext(), Globals.PREF_SETTINGS_MYCHAYNS_PUSH);
        Preferences.removePreference(SlitteApp.Companion.getAppContext(), Globals.PREF_MYCHAYNS_PUSH_TIMESTAMP);
    }
}
