/*
 * Turns a tap on the beacon notification into a start of the splash screen. It passes the
 * notification's action code and parameter along under the same extra keys and uses the same
 * action string.
 */
package com.Renrivo.android.slitte.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.Renrivo.android.slitte.SlitteSplashScreenActivity;

/**
 * Tap on the beacon welcome notification: opens the app with the notification's action and parameter.
 */
public class BeaconNotiBroadcastReceiver extends BroadcastReceiver {
    public static final String INTENT_ACTION_BEACON_NOTI = "com.Renrivo.android.slitte.broadcast.BeaconNotiBroadcastReceiver.INTENT_ACTION_BEACON_NOTI";
    public static final String INTENT_EXTRA_BEACON_NOTI_ACTION = "INTENT_EXTRA_BEACON_NOTI_ACTION";
    public static final String INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM = "INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action, or with none, are ignored.
        if (!INTENT_ACTION_BEACON_NOTI.equals(intent.getAction())) {
            return;
        }
        Intent open = new Intent(context, SlitteSplashScreenActivity.class);
        open.setAction(INTENT_ACTION_BEACON_NOTI);
        // The activity is started from a receiver context, outside any activity task, so it needs
        // a new task.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A missing action code is forwarded as 0.
        open.putExtra(INTENT_EXTRA_BEACON_NOTI_ACTION, intent.getIntExtra(INTENT_EXTRA_BEACON_NOTI_ACTION, 0));
        open.putExtra(INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM, intent.getStringExtra(INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM));
        context.startActivity(open);
    }
}
