/*
 * Reacts to a broadcast either by tidying up after one notification or by resetting all push
 * state. When the notification-id extra is present, it counts the active notifications other than
 * 6515. It then refreshes the summary through PushView if any remain, or removes 6515 if none do,
 * and lowers the stored counter by one. Without the extra it removes 6515, zeroes the counter and
 * deletes the stored message list.
 */
package com.Renrivo.android.c2dm;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import com.Renrivo.android.slitte.service.ChaynsFirebaseMessagingService;
import com.Renrivo.android.slitte.util.PushView;
import com.Renrivo.android.slitte.utils.Preferences;
import com.renrivo.javaLogger.Log;

public class ClearNotificationCounterBroadcastReceiver extends BroadcastReceiver {
	public static final String TAG = ClearNotificationCounterBroadcastReceiver.class.getName();
	public static final String INTENT_EXTRA_NOTIFICATION_ID = "INTENT_EXTRA_NOTIFICATION_ID";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v(TAG, "onReceive - Loesche Notification Counter");

		if (intent.hasExtra(INTENT_EXTRA_NOTIFICATION_ID)) {
			try {
				// Active notifications can only be queried from API 23 on, so older devices skip
				// straight to lowering the counter.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					NotificationManager statusBarNotificationService = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					if (statusBarNotificationService != null) {
						StatusBarNotification[] sn = statusBarNotificationService.getActiveNotifications();
						// Benachrichtigungen ausser der Sammel-Benachrichtigung (ID 6515) zaehlen
						int count = 0;
						for (StatusBarNotification pushNotification : sn) {
							if (pushNotification != null && 
									pushNotification.getId() != 6515) {
								count++;
							}
						}
						
						// For example, two other notifications still showing give a count of 2 and
						// a refreshed summary, while zero leaves the summary on its own, so it is
						// removed.
						if (count > 0) {
							PushView.updateSummary(context);
						} else {
							ChaynsFirebaseMessagingService.removePushById(context, 6515);
						}
					}
				} 
				C2DMMessageManager.getInstance().removeNotificationCounter();
			} catch (Exception exc) {
				Log.e(TAG, exc,  "Error in clearing Notifications...");
			}
		} else {
			ChaynsFirebaseMessagingService.removePushById(context, 6515);
			C2DMMessageManager.getInstance().clearNotificationCounter();
			Preferences.removePreference(context, "PREFERENCES_NOTIFICATION_MESSAGES");
		}
	}
}
