package com.Renrivo.android.slitte.manager;

import android.content.Context;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;
import com.renrivo.javaLogger.Log;
import com.renrivo.utilities.logger.LogcatLog;

/**
 * Sets up the app's logger: once the user agreed to the data privacy terms (or the app asks for none),
 * log lines go to logcat.
 */
public class LoggingManager {
    private static LoggingManager INSTANCE;

    private final Context context;
    private LogcatLog logcatLog;

    public static synchronized LoggingManager getINSTANCE(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new LoggingManager(context.getApplicationContext());
        }
        return INSTANCE;
    }

    private LoggingManager(Context context) {
        this.context = context;
        if (Preferences.getPreference(context, "PREF_DATA_PRIVACY_GRANTED", !SlitteApp.Companion.isChaynsApp())) {
            initTobitLogger();
        }
    }

    /** Attaches the logcat log to the app's logger (once). */
    public synchronized void initTobitLogger() {
        if (logcatLog != null) {
            return;
        }
        logcatLog = new LogcatLog(true, context.getPackageName());
        Log.addLogInstance(logcatLog);
    }
}
