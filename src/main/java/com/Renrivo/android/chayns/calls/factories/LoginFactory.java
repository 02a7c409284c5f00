package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.AuthProvidersLoginCall;
import com.Renrivo.android.chayns.calls.data.Callback;

import java.util.ArrayList;

public interface LoginFactory {

    boolean isFBLoggedIn();

    boolean isLoggedIn();

    void login(String type, Callback<Object> callback);

    void logout();

    void switchAccount(String tapID);

    void openTobitSession(String pageID);

    void openTobitSession(String pageID, String accessToken, String userID);

    void requestPermissions(String permissions, ArrayList<String> personIDs, Callback<Boolean> callback);

    void authProviderLogin(AuthProvidersLoginCall.AuthProvider provider, Callback<Object> callback, String[] email, boolean guard);

    void logoutUser();

    void renewTobitAccessToken();

    void registerAccessTokenChange(Callback<Object> callback);

    void unregisterAccessTokenChange();

    void registerDavidServerChange(Callback<Object> callback);

    void facebookLogin(String accessToken, ArrayList<String> permissions, Callback<Object> callback);

    void silentFacebookConnect();

    void getGuardedAccounts(Callback<Object> callback);

    void openOPMTapp(ArrayList<String> params);

    void notifyAutoLoginResult(boolean userLoggedIn);

    void chaynsLocationBrowserLogin();


}
