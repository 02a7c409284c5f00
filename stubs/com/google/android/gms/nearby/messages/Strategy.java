// Stand-in for Google Play services Nearby Messages (not served by Maven Central): how and how long to scan.
package com.google.android.gms.nearby.messages;

public final class Strategy {
    public static final int TTL_SECONDS_MAX = 86400;
    public static final Strategy BLE_ONLY = new Strategy();

    public static final class Builder {
        public Builder setTtlSeconds(int ttlSeconds) {
            return this;
        }

        public Strategy build() {
            return new Strategy();
        }
    }
}
