// Stand-in for Google Play services Nearby Messages (not served by Maven Central).
package com.google.android.gms.nearby.messages;

public class MessagesOptions {
    private MessagesOptions() {
    }

    public static class Builder {
        public Builder setPermissions(int permissions) {
            return this;
        }

        public MessagesOptions build() {
            return new MessagesOptions();
        }
    }
}
