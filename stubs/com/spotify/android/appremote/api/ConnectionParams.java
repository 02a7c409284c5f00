// Stand-in for the Spotify App Remote SDK (spotify-app-remote, served by no Maven registry): the Spotify app
// cannot run here, so connecting always fails as if the app were not installed.
package com.spotify.android.appremote.api;

public class ConnectionParams {
    private ConnectionParams() {
    }

    public static class Builder {
        public Builder(String clientId) {
        }

        public Builder setRedirectUri(String redirectUri) {
            return this;
        }

        public Builder showAuthView(boolean show) {
            return this;
        }

        public ConnectionParams build() {
            return new ConnectionParams();
        }
    }
}
