package com.Renrivo.android.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.provider.CalendarContract;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Event;

import java.util.Timer;

/** Small helpers used all over the app. */
public final class StaticMethods {
    private StaticMethods() {
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The app's version code, 0 if the package cannot be read. */
    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : (int) info.getLongVersionCode();
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /** Whether more than {@code timeoutMs} milliseconds have passed since {@code timestamp}. */
    public static boolean isTimeout(long timestamp, long timeoutMs) {
        return System.currentTimeMillis() - timestamp > timeoutMs;
    }

    public static boolean isTimeout(long timestamp, int timeoutMs) {
        return isTimeout(timestamp, (long) timeoutMs);
    }

    private static Resources appResources() {
        return SlitteApp.Companion.getAppContext().getResources();
    }

    /**
     * A dimension resource (given in dp) in pixels: rounded to a whole size when {@code size} is set
     * (widths, heights), else truncated like an offset (margins from top and bottom).
     */
    public static int dpToPx(int dimenRes, boolean size) {
        Resources res = appResources();
        return size ? res.getDimensionPixelSize(dimenRes) : res.getDimensionPixelOffset(dimenRes);
    }

    /** A text size resource (given in sp) in pixels. */
    public static int spToPx(int dimenRes) {
        return appResources().getDimensionPixelSize(dimenRes);
    }

    public static int pxToDp(int px) {
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }

    /** The screen width in dp, as the web pages take it. */
    public static int getDisplaySize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(metrics.widthPixels / metrics.density);
    }

    public static boolean isBase64(String text) {
        if (isNullOrEmpty(text)) return false;
        try {
            Base64.decode(text, Base64.DEFAULT);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static boolean hasNetworkConnection(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isLocationEnabled();
    }

    public static boolean isNFCCompatible(Context context) {
        return NfcAdapter.getDefaultAdapter(context) != null;
    }

    public static void stopTimer(Timer timer) {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * Opens the calendar app with the event filled in, for the user to save it. The event's times are
     * seconds since 1970 when {@code timesInSeconds} is set, else milliseconds.
     */
    public static void addEventToCalendar(Event event, Activity activity, boolean timesInSeconds) {
        long factor = timesInSeconds ? 1000L : 1L;
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, event.getName())
                .putExtra(CalendarContract.Events.EVENT_LOCATION, event.getLocation())
                .putExtra(CalendarContract.Events.DESCRIPTION, event.getDescription())
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getStartTimeInt() * factor)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.getEndTimeInt() * factor);
        activity.startActivity(intent);
    }

    /** A JSON web token without its signature (header and payload), safe to log. */
    public static String CutTokenSignature(String token) {
        if (token == null) return null;
        int end = token.lastIndexOf('.');
        return end < 0 ? token : token.substring(0, end);
    }
}
