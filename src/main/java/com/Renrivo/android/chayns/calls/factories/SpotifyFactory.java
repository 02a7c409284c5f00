/*
 * Declares Spotify playback, queue, library, offline-list and token operations. State and error
 * updates come through two callbacks registered separately. Several commands, such as play, pause
 * and getSpotifyStatus, return void and take no callback.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.SpotifyForceRenewToken;
import com.Renrivo.android.chayns.calls.action.general.SpotifySetCallbacksCall;
import com.Renrivo.android.chayns.calls.data.Callback;

import java.util.ArrayList;

public interface SpotifyFactory {


    void pauseSpotify();

    /**
     * Registers the callback for playback state info; errors use the separate
     * setSpotifyErrorCallback.
     */
    void setSpotifyStateCallback(final Callback<SpotifySetCallbacksCall.StateInfo> callback);

    void setSpotifyErrorCallback(final Callback<SpotifySetCallbacksCall.ErrorInfo> callback);

    void playSpotify(String uri);

    /**
     * Takes credentials directly along with login flags, and reports an Integer through the
     * callback.
     */
    void initSpotify(String clientId, String redirectURI, boolean showLoginDialog, boolean autoLogin, String username, String password, Callback<Integer> callback);

    /**
     * clearQueue is a boxed Boolean and can be null.
     */
    void modifySpotifyQueue(final String queue,final Boolean clearQueue);

    void setSpotifyFadeDuration(final long duration);

    void performLogout();

    void resumeSpotify();

    void getSpotifyPlaybackFocus();

    void getSpotifyStatus();

    void removeItemsFromLibrary(ArrayList<String> uris);

    void addItemsToLibrary(ArrayList<String> uris);

    void getLibrary(Callback<ArrayList<String>> callback);

    /**
     * replaceCurrentOfflineList is a String, not a boolean.
     */
    void configureOfflineLists(String playlist,String replaceCurrentOfflineList);

    void forceRenewSpotifyToken(final Callback<SpotifyForceRenewToken.TokenInfo> cb);
}
