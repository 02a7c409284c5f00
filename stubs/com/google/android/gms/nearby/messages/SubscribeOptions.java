// Stand-in for Google Play services Nearby Messages (not served by Maven Central).
package com.google.android.gms.nearby.messages;

public class SubscribeOptions {
    private SubscribeOptions() {
    }

    public static class Builder {
        public Builder setStrategy(Strategy strategy) {
            return this;
        }

        public Builder setFilter(MessageFilter filter) {
            return this;
        }

        public Builder setCallback(SubscribeCallback callback) {
            return this;
        }

        public SubscribeOptions build() {
            return new SubscribeOptions();
        }
    }
}
