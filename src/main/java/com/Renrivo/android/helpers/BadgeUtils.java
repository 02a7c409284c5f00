/*
 * Sets the launcher icon's unread counter by broadcasting a badge-count intent that names the
 * app's own launch activity. Clearing is the same broadcast with a count of zero.
 */
package com.Renrivo.android.helpers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/** The unread counter on the app's launcher icon, set through the launchers' badge broadcast. */
public final class BadgeUtils {
    static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    private BadgeUtils() {
    }

    public static void setBadge(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName launcher = launch == null ? null : launch.getComponent();
        // Without a launch activity there is no component to name, so no broadcast is sent.
        if (launcher == null) return;
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        // Negative counts are sent as 0, so -3 becomes 0.
        intent.putExtra("badge_count", Math.max(count, 0));
        intent.putExtra("badge_count_package_name", launcher.getPackageName());
        intent.putExtra("badge_count_class_name", launcher.getClassName());
        context.sendBroadcast(intent);
    }

    public static void clearBadge(Context context) {
        setBadge(context, 0);
    }
}
