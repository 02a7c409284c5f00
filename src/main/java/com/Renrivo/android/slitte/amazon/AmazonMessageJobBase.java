/*
 * Handles Amazon Device Messaging callbacks for the app. A new registration id is saved in
 * preferences, and then a push-registration data request is started through SlitteDataService.
 * Incoming messages go to a ChaynsFirebaseMessagingService instance, so ADM payloads are handled
 * the same way as Firebase payloads. The static helpers detect a supported Amazon device and undo
 * the registration.
 */
package com.Renrivo.android.slitte.amazon;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.service.ChaynsFirebaseMessagingService;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.amazon.device.messaging.ADM;
import com.amazon.device.messaging.ADMMessageHandlerJobBase;
import com.renrivo.javaLogger.Log;

/**
 * Push over Amazon Device Messaging, used on Amazon devices (no Google Play services).
 */
public class AmazonMessageJobBase extends ADMMessageHandlerJobBase {
    private static final String TAG = "AmazonMessageJobBase";

    /**
     * This instance is never started as a service; it is only called directly to parse payloads.
     */
    private final ChaynsFirebaseMessagingService pushHandling = new ChaynsFirebaseMessagingService();

    /** True on an Amazon device that supports ADM. */
    public static boolean isAmazonDevice() {
        // Both checks must pass: the manufacturer must match case-insensitively, and ADM must
        // report support on this device.
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER) && new ADM(SlitteApp.Companion.getAppContext()).isSupported();
    }

    /** Unregisters the device from ADM and forgets the registration id. */
    public static void deleteAmazonRegistrationId() {
        Context context = SlitteApp.Companion.getAppContext();
        new ADM(context).startUnregister();
        // The id is removed right away, without waiting for onUnregistered, which removes it
        // again.
        Preferences.removePreference(context, Globals.PREFERENCES_AMAZON_REGISTRATION_ID);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.v(TAG, "ADM message received");
        // A message without a "payload" extra passes null to the handler.
        pushHandling.handlePayload(context, intent.getStringExtra("payload"));
    }

    @Override
    protected void onRegistrationError(Context context, String error) {
        Log.e(TAG, "ADM registration failed: " + error);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Preferences.setPreference(context, Globals.PREFERENCES_AMAZON_REGISTRATION_ID, registrationId);
        try {
            // The id is stored before this request starts. If the service cannot be started, the
            // error is only printed and the id stays stored.
            context.startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.PushRegistration));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Preferences.removePreference(context, Globals.PREFERENCES_AMAZON_REGISTRATION_ID);
    }
}
