package com.Renrivo.android.slitte.web.call;

import com.Renrivo.android.chayns.calls.action.general.SpotifyForceRenewToken;
import com.Renrivo.android.chayns.calls.action.general.SpotifyInitCall;
import com.Renrivo.android.chayns.calls.action.general.SpotifySetCallbacksCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.SpotifyFactory;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.spotify.android.appremote.api.ConnectionParams;
import com.spotify.android.appremote.api.Connector;
import com.spotify.android.appremote.api.SpotifyAppRemote;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Plays Spotify for a page through the Spotify app (App Remote): connects with the page's client id, plays,
 * pauses, queues and keeps library items, and tells the page's state and error callbacks what happened.
 */
public class ChaynsSpotifyFactory implements SpotifyFactory {
    public static final int ERROR_NOT_CONNECTED = 1;
    public static final int ERROR_CONNECTION_FAILED = 2;

    private final IChaynsWebView webView;
    private SpotifyAppRemote remote;
    private Callback<SpotifySetCallbacksCall.StateInfo> stateCallback;
    private Callback<SpotifySetCallbacksCall.ErrorInfo> errorCallback;
    private String track;
    private boolean playing;
    private long fadeDuration;
    private final ArrayList<String> library = new ArrayList<>();
    private String offlinePlaylist;

    public ChaynsSpotifyFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    /** Connects to the Spotify app with the page's client id and redirect URI (its client name); the page gets SUCCESS or ERROR_SPOTIFY_UNKNOWN. */
    @Override
    public void initSpotify(String clientId, String redirectUri, boolean showLoginDialog, boolean autoLogin, String username, String password, Callback<Integer> callback) {
        if (clientId == null) {
            callback.callback(SpotifyInitCall.ERROR_MISSING_CREDENTIALS);
            return;
        }
        ConnectionParams params = new ConnectionParams.Builder(clientId)
                .setRedirectUri(redirectUri)
                .showAuthView(showLoginDialog)
                .build();
        SpotifyAppRemote.connect(webView.getActivity(), params, new Connector.ConnectionListener() {
            @Override
            public void onConnected(SpotifyAppRemote spotifyAppRemote) {
                if (remote != null && remote != spotifyAppRemote) SpotifyAppRemote.disconnect(remote);
                remote = spotifyAppRemote;
                callback.callback(SpotifyInitCall.SUCCESS);
            }

            @Override
            public void onFailure(Throwable error) {
                if (remote != null) SpotifyAppRemote.disconnect(remote);
                remote = null;
                error(ERROR_CONNECTION_FAILED, error.getMessage());
                callback.callback(SpotifyInitCall.ERROR_SPOTIFY_UNKNOWN);
            }
        });
    }

    private boolean connected() {
        if (remote == null) {
            error(ERROR_NOT_CONNECTED, "Spotify is not connected");
            return false;
        }
        return true;
    }

    private void error(int code, String message) {
        if (errorCallback != null) errorCallback.callback(new SpotifySetCallbacksCall.ErrorInfo(code, message));
    }

    private void state(String track, boolean playing) {
        this.track = track;
        this.playing = playing;
        getSpotifyStatus();
    }

    @Override
    public void setSpotifyStateCallback(Callback<SpotifySetCallbacksCall.StateInfo> callback) {
        stateCallback = callback;
    }

    @Override
    public void setSpotifyErrorCallback(Callback<SpotifySetCallbacksCall.ErrorInfo> callback) {
        errorCallback = callback;
    }

    @Override
    public void playSpotify(String uri) {
        if (!connected()) return;
        remote.getPlayerApi().play(uri);
        state(uri, true);
    }

    @Override
    public void pauseSpotify() {
        if (!connected()) return;
        remote.getPlayerApi().pause();
        state(track, false);
    }

    @Override
    public void resumeSpotify() {
        if (!connected()) return;
        remote.getPlayerApi().resume();
        state(track, true);
    }

    /** Plays the page's playback again (the app takes the audio focus back). */
    @Override
    public void getSpotifyPlaybackFocus() {
        resumeSpotify();
    }

    @Override
    public void getSpotifyStatus() {
        if (stateCallback != null) stateCallback.callback(new SpotifySetCallbacksCall.StateInfo(track, playing, 0));
    }

    /** Queues the comma-separated URIs; with clearQueue the first one plays at once. */
    @Override
    public void modifySpotifyQueue(String queue, Boolean clearQueue) {
        if (queue == null || !connected()) return;
        ArrayList<String> uris = new ArrayList<>(Arrays.asList(queue.split(",")));
        if (Boolean.TRUE.equals(clearQueue) && !uris.isEmpty()) {
            playSpotify(uris.remove(0).trim());
        }
        for (String uri : uris) {
            remote.getPlayerApi().queue(uri.trim());
        }
    }

    @Override
    public void setSpotifyFadeDuration(long duration) {
        fadeDuration = duration;
    }

    @Override
    public void performLogout() {
        if (remote != null) SpotifyAppRemote.disconnect(remote);
        remote = null;
        state(null, false);
    }

    @Override
    public void removeItemsFromLibrary(ArrayList<String> uris) {
        if (uris == null || !connected()) return;
        for (String uri : uris) {
            remote.getUserApi().removeFromLibrary(uri);
            library.remove(uri);
        }
    }

    @Override
    public void addItemsToLibrary(ArrayList<String> uris) {
        if (uris == null || !connected()) return;
        for (String uri : uris) {
            remote.getUserApi().addToLibrary(uri);
            if (!library.contains(uri)) library.add(uri);
        }
    }

    /** The items the page added to the library. */
    @Override
    public void getLibrary(Callback<ArrayList<String>> callback) {
        callback.callback(new ArrayList<>(library));
    }

    @Override
    public void configureOfflineLists(String playlist, String replaceCurrentOfflineList) {
        offlinePlaylist = playlist;
    }

    /** App Remote hands out no web API token: the page gets none. */
    @Override
    public void forceRenewSpotifyToken(Callback<SpotifyForceRenewToken.TokenInfo> cb) {
        cb.callback(new SpotifyForceRenewToken.TokenInfo(null, 0));
    }
}
