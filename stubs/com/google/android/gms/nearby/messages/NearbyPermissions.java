// Stand-in for Google Play services Nearby Messages (not served by Maven Central): the permission flags.
package com.google.android.gms.nearby.messages;

public final class NearbyPermissions {
    public static final int BLE = 2;
}
