/*
 * Lists the package names of apps that can handle a share intent, in the package manager's order,
 * with each package listed once even when several of its activities match.
 */
package com.Renrivo.android.helpers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;

public final class PackageUtils {
    private PackageUtils() {
    }

    /** The packages of the installed apps that can take the given share intent. */
    public static ArrayList<String> getShareAppsPackageName(Activity activity, Intent share) {
        ArrayList<String> packages = new ArrayList<>();
        for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(share, 0)) {
            // A package with several matching activities stays at the position of its first match.
            if (!packages.contains(info.activityInfo.packageName)) packages.add(info.activityInfo.packageName);
        }
        return packages;
    }
}
