/*
 * Declares the login, session and access-token operations for the calls layer. Two boolean queries
 * answer synchronously, while login flows report through Callback<Object> or return void.
 * Token-change notification works as a register/unregister pair.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.AuthProvidersLoginCall;
import com.Renrivo.android.chayns.calls.data.Callback;

import java.util.ArrayList;

public interface LoginFactory {

    boolean isFBLoggedIn();

    boolean isLoggedIn();

    void login(String facebookId, Callback<Object> callback);

    void logout();

    void switchAccount(String tapID);

    /**
     * Overloaded: this form takes only a page ID, while the next one takes an id, an access token
     * and a location ID.
     */
    void openTobitSession(String pageID);

    void openTobitSession(String id, String accessToken, String locationId);

    void requestPermissions(String personId, ArrayList<String> permissions, Callback<Boolean> callback);

    /**
     * The email parameter is a String array rather than a single string. mustLogin is passed
     * through to the provider login.
     */
    void authProviderLogin(AuthProvidersLoginCall.AuthProvider provider, Callback<Object> callback, String[] email, boolean mustLogin);

    void logoutUser();

    void renewTobitAccessToken();

    /**
     * Registers a callback for access token changes. unregisterAccessTokenChange takes no
     * argument, so at most one registration is cancelled, not one chosen by the caller.
     */
    void registerAccessTokenChange(Callback<Object> callback);

    void unregisterAccessTokenChange();

    void registerDavidServerChange(Callback<Object> callback);

    void facebookLogin(String facebookId, ArrayList<String> permissions, Callback<Object> callback);

    void silentFacebookConnect();

    void getGuardedAccounts(Callback<Object> callback);

    void openOPMTapp(ArrayList<String> params);

    void notifyAutoLoginResult(boolean pushEnabled);

    void chaynsLocationBrowserLogin();


}
