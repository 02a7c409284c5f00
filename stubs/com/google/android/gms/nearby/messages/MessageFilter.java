// Stand-in for Google Play services Nearby Messages (not served by Maven Central): which messages to receive.
package com.google.android.gms.nearby.messages;

import java.util.UUID;

public final class MessageFilter {
    public static final MessageFilter INCLUDE_ALL_MY_TYPES = new MessageFilter();

    public static final class Builder {
        public Builder includeIBeaconIds(UUID proximityUuid, Short major, Short minor) {
            return this;
        }

        public MessageFilter build() {
            return new MessageFilter();
        }
    }
}
