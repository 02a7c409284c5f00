package com.Renrivo.android.slitte.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.renrivo.javaLogger.Log;

/**
 * Loads the app's server data in the background: one request (of SlitteDataConnector) per intent,
 * the kind named by the intent's data type; extra GET_MYCHAYNS_PUSH loads the my-push settings.
 */
public class SlitteDataService extends IntentService {
    private static final String TAG = "SlitteDataService";
    private static final String EXTRA_DATA_TYPE = "EXTRA_DATA_TYPE";
    private static final String EXTRA_DATA_ID = "EXTRA_DATA_ID";
    private static final String EXTRA_TAPP_ID = "EXTRA_TAPP_ID";
    private static final String EXTRA_GET_MYCHAYNS_PUSH = "GET_MYCHAYNS_PUSH";

    private static Context appContext;

    public SlitteDataService() {
        super(TAG);
    }

    /** Keeps the application context the intents of DataIntentFactory are made with. */
    public static void initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static class DataIntentFactory {
        public static Intent createDataRequestIntent(Globals.eDataTypes dataType) {
            return createDataRequestIntent(dataType, 0);
        }

        public static Intent createDataRequestIntent(Globals.eDataTypes dataType, int id) {
            Intent intent = new Intent(appContext, SlitteDataService.class);
            intent.putExtra(EXTRA_DATA_TYPE, dataType.name());
            intent.putExtra(EXTRA_DATA_ID, id);
            return intent;
        }

        public static Intent createTappRequest(int tappId) {
            Intent intent = new Intent(appContext, SlitteDataService.class);
            intent.putExtra(EXTRA_TAPP_ID, tappId);
            return intent;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SingletonServiceManager.INSTANCE.setSlitteDataService(true);
    }

    @Override
    public void onDestroy() {
        SingletonServiceManager.INSTANCE.setSlitteDataService(false);
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        SlitteDataConnector connector = new SlitteDataConnector();

        if (intent.getIntExtra(EXTRA_GET_MYCHAYNS_PUSH, 0) == 1) {
            connector.getMyChaynsPush();
        }
        if (intent.hasExtra(EXTRA_TAPP_ID)) {
            connector.getTapp(intent.getIntExtra(EXTRA_TAPP_ID, 0));
        }

        String type = intent.getStringExtra(EXTRA_DATA_TYPE);
        if (type == null) {
            return;
        }
        Globals.eDataTypes dataType = Globals.eDataTypes.valueOf(type);
        Log.v(TAG, "load " + dataType);
        switch (dataType) {
            case All:
                connector.getLocationSettings();
                connector.getDeviceSettings();
                connector.getUser();
                connector.getTapps();
                connector.getTappSuffixes();
                connector.saveDeviceToken();
                break;
            case Settings:
                connector.getLocationSettings();
                connector.getDeviceSettings();
                connector.getUser();
                break;
            case LocationSettings:
                connector.getLocationSettings();
                break;
            case DeviceSettings:
                connector.getDeviceSettings();
                break;
            case User:
            case UserSettings:
                connector.getUser();
                break;
            case Tabs:
                connector.getTapps();
                break;
            case Suffixes:
                connector.getTappSuffixes();
                break;
            case PushRegistration:
                connector.saveDeviceToken();
                break;
            default:
                // Ticker, Album, ADS: no server request in this app
                break;
        }
    }
}
