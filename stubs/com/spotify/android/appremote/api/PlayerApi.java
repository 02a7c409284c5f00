// Stand-in for the Spotify App Remote SDK (spotify-app-remote, served by no Maven registry): the Spotify app
// cannot run here, so connecting always fails as if the app were not installed.
package com.spotify.android.appremote.api;

public class PlayerApi {
    public void play(String uri) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void queue(String uri) {
    }
}
