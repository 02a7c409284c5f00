// Stand-in for Google Play services Nearby Messages (not served by Maven Central).
package com.google.android.gms.nearby.messages;

public class Strategy {
    public static final int TTL_SECONDS_MAX = 86400;
    public static final Strategy BLE_ONLY = new Strategy();

    public static class Builder {
        public Builder setTtlSeconds(int ttlSeconds) {
            return this;
        }

        public Strategy build() {
            return new Strategy();
        }
    }
}
