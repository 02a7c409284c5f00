// Stand-in for Google Play services Nearby Messages (not served by Maven Central).
package com.google.android.gms.nearby.messages;

public interface BleSignal {
}
