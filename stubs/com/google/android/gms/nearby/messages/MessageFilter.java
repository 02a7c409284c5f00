// Stand-in for Google Play services Nearby Messages (not served by Maven Central).
package com.google.android.gms.nearby.messages;

import java.util.UUID;

public class MessageFilter {
    public static final MessageFilter INCLUDE_ALL_MY_TYPES = new MessageFilter();

    public static class Builder {
        public Builder includeIBeaconIds(UUID proximityUuid, Short major, Short minor) {
            return this;
        }

        public Builder includeAllMyTypes() {
            return this;
        }

        public MessageFilter build() {
            return new MessageFilter();
        }
    }
}
