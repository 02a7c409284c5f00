// Stand-in for the Spotify App Remote SDK (spotify-app-remote, served by no Maven registry): the Spotify app
// cannot run here, so connecting always fails as if the app were not installed.
package com.spotify.android.appremote.api;

import android.content.Context;

public class SpotifyAppRemote {
    public static void connect(Context context, ConnectionParams params, Connector.ConnectionListener listener) {
        listener.onFailure(new IllegalStateException("Spotify app is not installed"));
    }

    public static void disconnect(SpotifyAppRemote remote) {
    }

    private SpotifyAppRemote() {
    }

    public PlayerApi getPlayerApi() {
        return new PlayerApi();
    }

    public UserApi getUserApi() {
        return new UserApi();
    }
}
