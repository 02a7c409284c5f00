// Stand-in for Google Play services Nearby Messages (not served by Maven Central): options of the messages client.
package com.google.android.gms.nearby.messages;

public final class MessagesOptions {
    public static final class Builder {
        public Builder setPermissions(int permissions) {
            return this;
        }

        public MessagesOptions build() {
            return new MessagesOptions();
        }
    }
}
