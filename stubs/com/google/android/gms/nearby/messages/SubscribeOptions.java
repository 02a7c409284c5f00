// Stand-in for Google Play services Nearby Messages (not served by Maven Central): options of a subscription.
package com.google.android.gms.nearby.messages;

public final class SubscribeOptions {
    public static final class Builder {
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
