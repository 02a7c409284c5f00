/*
 * Turns a beacon-action intent into calls on BeaconActionManager. onReceive reads a JSON array of
 * actions and a beacon id from the intent extras. It passes each action to
 * BeaconActionManager.INSTANCE.handleAction together with that id, skipping the local-push and
 * open-location types. getInstance creates one shared instance lazily under a lock.
 */
package com.Renrivo.android.slitte.manager.Beacon;

import android.content.Intent;
import android.os.Bundle;

import com.Renrivo.android.slitte.data.model.BeaconAction.BeaconAction;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.renrivo.javaLogger.Log;

public class BeaconPushActionReceiver {
    private static final String TAG = BeaconPushActionReceiver.class.getSimpleName();
    private static final Gson gson = new Gson();
    public static final String actionContentName = "beacon_actionContent";
    public static final String actionBeaconId = "beacon_actionBeaconId";
    private static final Object syncInstance = new Object();
    private static BeaconPushActionReceiver instance = null;

    public static BeaconPushActionReceiver getInstance() {
        synchronized (syncInstance) {
            if (BeaconPushActionReceiver.instance == null)
                BeaconPushActionReceiver.instance = new BeaconPushActionReceiver();

            return BeaconPushActionReceiver.instance;
        }
    }

    private BeaconPushActionReceiver() {

    }

    public void onReceive(Intent intent) {

        try {
            Bundle extra = intent.getExtras();

            if (extra == null)
                return;

            // Both extras are cast to String. A missing content extra, a non-string value or
            // malformed JSON throws, and the catch logs the error and drops the whole intent.
            String beaconActionsResponse = (String) extra.get(actionContentName);
            String beaconId = (String) extra.get(actionBeaconId);

            JsonElement[] actions = gson.fromJson(beaconActionsResponse, JsonElement[].class);
            for (JsonElement action : actions) {
                int actionType = BeaconAction.getActionType(action);
                if (actionType != BeaconAction.Type.LOCAL_PUSH.getValue() && actionType != BeaconAction.Type.OPEN_CHAYNS_LOCATION.getValue()) {
                    BeaconActionManager.INSTANCE.handleAction(action, beaconId);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, e, "onReceive() error");
        }
    }
}
