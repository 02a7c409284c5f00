// Stand-in for the Spotify App Remote SDK (spotify-app-remote, served by no Maven registry): the Spotify app
// cannot run here, so connecting always fails as if the app were not installed.
package com.spotify.android.appremote.api;

public interface Connector {
    interface ConnectionListener {
        void onConnected(SpotifyAppRemote remote);

        void onFailure(Throwable error);
    }
}
