/*
 * Shows a single welcome notification built from the beacon message, action and parameter that the
 * setters stored beforehand. Tapping it sends a broadcast with the action and parameter to
 * BeaconNotiBroadcastReceiver. Wearables get a second page with a caller-supplied background. The
 * first show in a cycle also starts a repeating alarm that runs QRCodeUpdateService and registers
 * a receiver for the notification's delete broadcast. Dismissing the notification cancels the
 * alarm, clears the state and unregisters the receiver, so the next show starts a new cycle.
 */
package com.Renrivo.android.slitte.manager;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.broadcast.BeaconNotiBroadcastReceiver;
import com.Renrivo.android.slitte.service.QRCodeUpdateService;
import com.Renrivo.android.slitte.widget.WidgetProvider;
import com.renrivo.javaLogger.Log;

public class NotificationManager {

    public static final String TAG = NotificationManager.class.getName();

    /**
     * Computed once when the class loads, so the app context must already be available then. For
     * example, a locationid of 7 gives 5222 + 21 + 7 = 5250.
     */
    public static final int NOTI_WELCOME = 5222 + 21 + SlitteApp.Companion.getAppContext().getResources().getInteger(R.integer.locationid);

    /**
     * The same action string is used by the delete PendingIntent and by the filter of the runtime
     * receiver, which links the two.
     */
    private static final String NOTI_DELETED_ACTION = "WELCOME_DELETED_INTENT";

    /**
     * These are read only inside showWelcomeNoti, so the setters must run before it. They keep
     * their values between shows.
     */
    private String m_beaconNotiMessage;
    private int m_beaconNotiAction;
    private String m_beaconNotiParam;

    private AlarmManager alarmMgr;
    /**
     * Non-null while a refresh cycle is active, meaning the alarm is set and the receiver is
     * registered. It doubles as the flag for that state.
     */
    private PendingIntent alarmIntent;

    private PendingIntent notiDeleteIntent;

    private static NotificationManager INSTANCE = null;

    private NotificationManager() {
        Log.v(TAG, "NotificationManager");

        alarmMgr = (AlarmManager) SlitteApp.Companion.getAppContext().getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(NOTI_DELETED_ACTION);
        // The broadcast carries only the action, with request code 0 and no flags, and is caught
        // by the receiver registered at runtime.
        notiDeleteIntent = PendingIntent.getBroadcast(SlitteApp.Companion.getAppContext(), 0, intent, 0);
    }

    public static NotificationManager getInstace() {
        if (INSTANCE == null) {
            INSTANCE = new NotificationManager();
        }
        return INSTANCE;
    }

    public void setBeaconNotiMessage(String noti) {
        this.m_beaconNotiMessage = noti;
    }

    public void setBeaconNotiAction(int action) {
        this.m_beaconNotiAction = action;
    }

    public void setBeaconNotiParam(String param) {
        this.m_beaconNotiParam = param;
    }

    public void showWelcomeNoti(Bitmap bitmap) {
        Log.v(TAG, "showWelcomeNoti");

        Intent beaconNoti = new Intent(SlitteApp.Companion.getAppContext(), BeaconNotiBroadcastReceiver.class);
        beaconNoti.setAction("com.Renrivo.android.slitte.broadcast.BeaconNotiBroadcastReceiver.INTENT_ACTION_BEACON_NOTI");
        beaconNoti.putExtra("INTENT_EXTRA_BEACON_NOTI_ACTION", m_beaconNotiAction);
        beaconNoti.putExtra("INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM", m_beaconNotiParam);
        // FLAG_UPDATE_CURRENT replaces the extras of any existing matching PendingIntent, so a tap
        // always delivers the latest action and parameter.
        PendingIntent pendingIntentAction = PendingIntent.getBroadcast(SlitteApp.Companion.getAppContext(), 0, beaconNoti, PendingIntent.FLAG_UPDATE_CURRENT);

        // Create a WearableExtender to add functionality for wearables
        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender()
                .setHintHideIcon(true)
                .setHintShowBackgroundOnly(true)
                .setHintAvoidBackgroundClipping(true)
                .setBackground(bitmap);
        // This extra page shows only the bitmap background, with the icon hidden and no clipping.
        Notification wearableWelcomeNoti = new NotificationCompat.Builder(SlitteApp.Companion.getAppContext())
                .extend(wearableExtender)
                .build();

        NotificationCompat.WearableExtender firstPageExtender =
                new NotificationCompat.WearableExtender()
                        .setHintHideIcon(true)
                        .setBackground(BitmapFactory.decodeResource(SlitteApp.Companion.getAppContext().getResources(), R.drawable.icon_286x286))
                        .addPage(wearableWelcomeNoti);


        NotificationCompat.Builder welcomeNotiBuilder = new NotificationCompat.Builder(SlitteApp.Companion.getAppContext());
        welcomeNotiBuilder.setContentTitle(SlitteApp.Companion.getAppContext().getResources().getString(R.string.location_name));

        welcomeNotiBuilder.setTicker(m_beaconNotiMessage);
        welcomeNotiBuilder.setContentText(m_beaconNotiMessage);
        welcomeNotiBuilder.setWhen(System.currentTimeMillis());

        // Default sound, vibration and lights are applied only when no cycle is active, so
        // re-posts made during a cycle don't repeat them.
        if (alarmIntent == null) {
            welcomeNotiBuilder.setDefaults(Notification.DEFAULT_ALL);
        }

        if (SlitteApp.Companion.getAppContext().getResources().getInteger(R.integer.icontransparence) == 1) {
            welcomeNotiBuilder.setSmallIcon(R.drawable.push);
        } else {
            welcomeNotiBuilder.setSmallIcon(R.drawable.push_chayns);
        }

        welcomeNotiBuilder.setLargeIcon(BitmapFactory.decodeResource(SlitteApp.Companion.getAppContext().getResources(), R.drawable.icon_286x286));
        welcomeNotiBuilder.setColor(ColorManager.getINSTANCE().getColor(1.f));
        welcomeNotiBuilder.setAutoCancel(false);
        welcomeNotiBuilder.setContentIntent(pendingIntentAction);
        welcomeNotiBuilder.extend(firstPageExtender);
        welcomeNotiBuilder.setDeleteIntent(notiDeleteIntent);

        android.app.NotificationManager notificationManager = (android.app.NotificationManager) SlitteApp.Companion.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with the same id replaces any welcome notification already shown.
        notificationManager.notify(NOTI_WELCOME, welcomeNotiBuilder.build());

        // Timer For refresh QR-Code
        if (alarmIntent == null) {
            // Only the first show of a cycle creates the alarm and registers the receiver. This
            // keeps each registration matched by the single unregister in onReceive.
            Intent i = new Intent(SlitteApp.Companion.getAppContext(), QRCodeUpdateService.class);
            alarmIntent = PendingIntent.getService(SlitteApp.Companion.getAppContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            SlitteApp.Companion.getAppContext().registerReceiver(receiver, new IntentFilter(NOTI_DELETED_ACTION));
            try {
                // The alarm fires immediately and then every QR_CODE_UPDATE_INTERVAL, waking the
                // device, and each firing starts QRCodeUpdateService. A SecurityException is only
                // printed; the receiver stays registered and alarmIntent stays set.
                alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), WidgetProvider.QR_CODE_UPDATE_INTERVAL, alarmIntent);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs when the welcome notification is dismissed. Clearing alarmIntent lets the next
     * showWelcomeNoti schedule a fresh alarm and play the default alerts again.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            alarmMgr.cancel(alarmIntent);
            alarmIntent = null;
            SlitteApp.Companion.setDeleteBeaconNoti(true);

            SlitteApp.Companion.getAppContext().unregisterReceiver(this);
        }
    };
}
