package com.callebex.sdk.core.tool;

import android.util.Log;

import timber.log.Timber;

public class OtaLogger {

    /**
     * This static property store whether the debug mode is enabled.
     */
    private static boolean DEBUG = false;


    private static Timber.Tree logcatTree = new Timber.Tree() {
        @Override
        protected final void log(int priority, String tag, String message, Throwable t) {
            switch (priority) {
                case Log.ERROR:
                    Log.e(tag, message);
                    break;
                case Log.WARN:
                    Log.w(tag, message);
                    break;
                case Log.ASSERT:
                    Log.wtf(tag, message);
                    break;
            }
        }
    };


    static {
        Timber.plant(logcatTree);
    }


    /**
     * Method in charge of get if the logger is in a debug mode or not
     *
     * @return return if the log is in debug mode
     */
    public static boolean isInDebugMode() {
        return DEBUG;
    }

    /**
     * This static method set the current logger mode.
     *
     * @param isDebug set if we activate the debug mode
     */
    public static void setDebugMode(boolean isDebug) {
        DEBUG = isDebug;
    }


    /**
     * This method send a log with the given level. The level is clamped between VERBOSE and
     * ASSERT, and the message is only sent when the logger is in debug mode.
     *
     * @param level      the current log level
     * @param subsection in which subsection the log append
     * @param msg        the message to print
     */
    public static void log(int level, String subsection, String msg) {

        /* clamp the level to the valid range */
        if (level < Log.VERBOSE) level = Log.VERBOSE;
        if (level > Log.ASSERT) level = Log.ASSERT;

        /* check if the logger in a debug mode */
        if (DEBUG) logClassic(level, subsection, msg);
    }

    public static void log(String subsection, String msg) {


        if (DEBUG) logClassic(Log.DEBUG, subsection, msg);
    }


    public static void addTree(Timber.Tree tree) {
        Timber.plant(tree);
    }


    private static void logClassic(int level, String tag, String msg) {

        switch (level) {
            case Log.VERBOSE:
                Timber.tag(tag).v(msg);
                break;
            case Log.DEBUG:
                Timber.tag(tag).d(msg);
                break;
            case Log.INFO:
                Timber.tag(tag).i(msg);
                break;
            case Log.WARN:
                Timber.tag(tag).w(msg);
                break;
            case Log.ERROR:
                Timber.tag(tag).e(msg);
                break;
            case Log.ASSERT:
                Timber.tag(tag).wtf(msg);
                break;
            default:
                break;
        }
    }
}
