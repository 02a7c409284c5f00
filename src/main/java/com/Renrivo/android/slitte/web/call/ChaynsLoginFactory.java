/*
 * Maps login-related web view calls onto the LoginManager singleton, SettingsManager and the
 * hosting activity. Calls that answer later, such as login, permission requests, token change and
 * server change, store the caller's callback on the web view under a ChaynsWebViewCallback key;
 * the callback fires when something raises that key. Several actions only run when the web view's
 * activity is of a given type and otherwise do nothing silently. Both logout paths first log the
 * current navigation state and person id inside a try/catch, so a logging failure never stops the
 * logout that follows.
 */
package com.Renrivo.android.slitte.web.call;

import android.text.TextUtils;

import com.Renrivo.android.chayns.api.models.LocationSettings;
import com.Renrivo.android.chayns.api.models.MyChaynsPushContents;
import com.Renrivo.android.chayns.calls.action.general.AuthProvidersLoginCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.LoginFactory;
import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.TobitLoginActivity;
import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.data.model.AccessToken;
import com.Renrivo.android.slitte.data.model.CurrentAccounts;
import com.Renrivo.android.slitte.data.model.GlobalInformation;
import com.Renrivo.android.slitte.data.model.MyChaynsPushData;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.MyChaynsPushManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.renrivo.javaLogger.Log;
import com.renrivo.loggerInterface.LogstashData;

import java.util.ArrayList;
import java.util.Arrays;

public class ChaynsLoginFactory implements LoginFactory {

    /**
     * Tag for log entries written by the logout paths.
     */
    private static final String TAG = ChaynsLoginFactory.class.getName();
    private final IChaynsWebView webView;

    public ChaynsLoginFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    /**
     * implements {@link LoginFactory#renewTobitAccessToken()}
     */
    @Override
    public void renewTobitAccessToken() {
        LoginManager.Companion.getInstance().renewTobitAccessToken(true);
    }

    /**
     * implements {@link LoginFactory#silentFacebookConnect()}
     */
    @Override
    public void silentFacebookConnect() {
        // The Facebook connect only starts from a TobitLoginActivity. It passes a null callback,
        // so no result is reported back to the web view here.
        if (webView.getActivity() != null && webView.getActivity() instanceof TobitLoginActivity)
            LoginManager.Companion.getInstance().silentFacebookConnect(webView.getActivity(), webView.getFacebookCallbackManager(), webView.getFBPermissions(), null);
    }

    /**
     * implements {@link LoginFactory#isLoggedIn()}
     */
    @Override
    public boolean isLoggedIn() {
        return LoginManager.Companion.getInstance().isLoggedIn();
    }

    /**
     * implements {@link LoginFactory#isFBLoggedIn()}
     */
    @Override
    public boolean isFBLoggedIn() {
        return LoginManager.Companion.getInstance().isFBLoggedIn();
    }

    /**
     * implements {@link LoginFactory#requestPermissions(String, ArrayList, Callback)}
     */
    @Override
    public void requestPermissions(String personId, ArrayList<String> permissions, final Callback<Boolean> callback) {
        // The person id is set as extra login parameters before the callback is stored and the
        // request starts, so both are in place when the result comes back.
        webView.setTobitLoginExtraParams(personId);

        // The method reference adapts the library Callback to the web view's IValueCallback; the
        // Boolean result is passed through unchanged.
        webView.setCallback(ChaynsWebViewCallback.LOGIN, (IValueCallback<Boolean>) callback::callback);

        LoginManager.Companion.getInstance().requestPermissions(webView.getActivity(), webView.getFacebookCallbackManager(), permissions);
    }

    /**
     * implements {@link LoginFactory#facebookLogin(String, ArrayList, Callback)}
     */
    @Override
    public void facebookLogin(final String facebookId, final ArrayList<String> permissions, final Callback<Object> callback) {
        webView.setTobitLoginExtraParams(facebookId);
        webView.setCallback(ChaynsWebViewCallback.LOGIN, callback::callback);

        // Unlike login(), this always forces the Facebook login type with the given permissions.
        LoginManager.Companion.getInstance().login(webView.getActivity(), false, LoginTypes.Facebook, permissions);
    }

    /**
     * implements {@link LoginFactory#login(String, Callback)}
     */
    @Override
    public void login(String facebookId, Callback<Object> loggedInCallback) {
        // A null facebookId leaves any extra login parameters set earlier as they are.
        if (facebookId != null) {
            webView.setTobitLoginExtraParams(facebookId);
        }
        webView.setCallback(ChaynsWebViewCallback.LOGIN, loggedInCallback::callback);

        // With force login on, only the callback is stored and no login is started from here.
        if (!SettingsManager.getINSTANCE(webView.getActivity()).isForceLogin()) {
            LoginManager.Companion.getInstance().login(webView.getActivity(), false);
        }
    }

    /**
     * implements {@link LoginFactory#logout()}
     */
    @Override
    public void logout() {
        // All logging sits in this try block, so an exception while collecting state is printed
        // and logged, and the logout below still runs.
        try {
            LogstashData data = new LogstashData();
            if (SlitteApp.Companion.isChaynsApp() && SlitteActivity.getInstance() != null) {
                if (SlitteActivity.getInstance().getCustomBottomNavigationView() != null) {
                    data.add("currentTabIndex", SlitteActivity.getInstance().getCustomBottomNavigationView().getCurrentTabIndex());
                }
                data.add("lastSavedSiteId", SlitteActivity.getInstance().getCurrentSiteId());
                data.add("isChaynsSiteViewCreated", SlitteActivity.getInstance().isChaynsSiteViewCreated());
            }

            // When no person id is known, an explicit PersonId entry with null is logged, so the
            // entry shows the id was missing.
            if(LoginManager.Companion.getInstance() != null && LoginManager.Companion.getInstance().getPersonID() != null) {
                data.setPersonId(LoginManager.Companion.getInstance().getPersonID());
            } else {
                data.add("PersonId", null);
            }
            Log.i(TAG, "logout", data);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "logout Log exception");
        }

        // This path passes true to logout, while logoutUser passes false; the second string labels
        // which call started it.
        LoginManager.Companion.getInstance().logout(true, "Call 52");
    }

    /**
     * implements {@link LoginFactory#openTobitSession(String, String, String)}
     */
    @Override
    public void openTobitSession(String id, String key, String desLocationId) {
        if (webView.getActivity() instanceof TobitLoginActivity) {
            LoginManager.Companion.getInstance().openTobitSession(webView.getActivity(), id, key, desLocationId);
        }
    }

    /**
     * implements {@link LoginFactory#registerAccessTokenChange(Callback)}
     */
    @Override
    public void registerAccessTokenChange(Callback<Object> callback) {
        // The incoming value is ignored. In the chayns app with a chayns web view the answer is a
        // GlobalInformation built from the tab. Otherwise the answer is the current token wrapped
        // in AccessToken, or null when there is no manager or token.
        webView.setCallback(ChaynsWebViewCallback.ACCESS_TOKEN_CHANGE, o -> {
            if (SlitteApp.Companion.isChaynsApp() && webView.isChaynsWeb()) {
                callback.callback(new GlobalInformation(webView.getTab()));
            } else {
                if (LoginManager.Companion.getInstance() != null && LoginManager.Companion.getInstance().getCurrentToken() != null) {
                    callback.callback(new AccessToken(LoginManager.Companion.getInstance().getCurrentToken()));
                } else {
                    callback.callback(null);
                }
            }
        });
    }

    /**
     * implements {@link LoginFactory#unregisterAccessTokenChange()}
     */
    @Override
    public void unregisterAccessTokenChange() {
        webView.removeCallback(ChaynsWebViewCallback.ACCESS_TOKEN_CHANGE);
    }

    /**
     * implements {@link LoginFactory#logoutUser()}
     */
    @Override
    public void logoutUser() {
        // The same logging as logout(), with the selected tapp id and this web view's tapp id
        // added when present.
        try {
            final LogstashData data = new LogstashData();
            if (SlitteApp.Companion.isChaynsApp() && SlitteActivity.getInstance() != null) {
                if (SlitteActivity.getInstance().getCustomBottomNavigationView() != null) {
                    data.add("currentTabIndex", SlitteActivity.getInstance().getCustomBottomNavigationView().getCurrentTabIndex());
                }
                if (SlitteActivity.getInstance().getNavigationManager() != null) {
                    data.add("lastSelectedTappId", SlitteActivity.getInstance().getNavigationManager().getCurrentTappId());
                }
                if (webView.getTab() != null) {
                    data.add("tappId", webView.getTab().getTappID());
                }
                data.add("lastSavedSiteId", SlitteActivity.getInstance().getCurrentSiteId());
                data.add("isChaynsSiteViewCreated", SlitteActivity.getInstance().isChaynsSiteViewCreated());
            }

            if(LoginManager.Companion.getInstance().getPersonID() != null) {
                data.setPersonId(LoginManager.Companion.getInstance().getPersonID());
            } else {
                data.add("PersonId", null);
            }
            Log.i(TAG, "logoutUser", data);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, ex, "logoutUser Log exception");
        }

        // Passes false, where logout() passes true.
        LoginManager.Companion.getInstance().logout(false, "Call 56");
    }

    /**
     * implements {@link LoginFactory#openOPMTapp(ArrayList)}
     */
    @Override
    public void openOPMTapp(ArrayList<String> tapIds) {
        // The tapIds argument is not used; the same fixed tab-selection event is posted on every
        // call.
        EventBus.getInstance().post(new OnSelectTapEvent(-2, null, OnSelectTapEvent.TapEventType.TAPPID, false));
    }

    /**
     * implements {@link LoginFactory#authProviderLogin(AuthProvidersLoginCall.AuthProvider, Callback, String[], boolean)}
     */
    @Override
    public void authProviderLogin(AuthProvidersLoginCall.AuthProvider provider, Callback<Object> callback, String[] ignoreSet, boolean mustLogin) {
        // Other activity types, and a null activity, get no login and no callback at all.
        if (webView.getActivity() != null && (webView.getActivity() instanceof TobitLoginActivity || webView.getActivity() instanceof SlitteActivity || webView.getActivity() instanceof WebActivity)) {
            ArrayList<String> permissions = webView.getFBPermissions();
            if (permissions == null) {
                permissions = new ArrayList<>();
            }

            // A non-empty ignoreSet is appended to the permissions. Only when it is null or empty
            // are the location's configured Facebook permissions appended instead.
            if (ignoreSet != null && ignoreSet.length > 0) {
                permissions.addAll(Arrays.asList(ignoreSet));
            } else {
                LocationSettings locationSettings = SettingsManager.getINSTANCE(webView.getActivity()).getLocationSettings();
                if (locationSettings != null && locationSettings.getFbPermissions().size() > 0) {
                    permissions.addAll(locationSettings.getFbPermissions());
                }
            }

            // A silent Facebook connect with the gathered permissions is used only when login is
            // optional, in the chayns app, and the provider is Facebook. Every other case goes to
            // authProviderLogin, which does not receive the permission list.
            if (!mustLogin && SlitteApp.Companion.isChaynsApp() && provider == AuthProvidersLoginCall.AuthProvider.Facebook) {
                LoginManager.Companion.getInstance().silentFacebookConnect(webView.getActivity(), webView.getFacebookCallbackManager(), permissions, callback);
            } else {
                LoginManager.Companion.getInstance().authProviderLogin(webView.getActivity(), mustLogin, provider, callback);
            }
        }
    }

    /**
     * implements {@link LoginFactory#chaynsLocationBrowserLogin()}
     */
    @Override
    public void chaynsLocationBrowserLogin() {
        if (webView.getActivity() instanceof SlitteActivity) {
            ((SlitteActivity) webView.getActivity()).reLoginOnChaynsLocation();
        }
    }

    /**
     * implements {@link LoginFactory#notifyAutoLoginResult(boolean)}
     */
    @Override
    public void notifyAutoLoginResult(boolean pushEnabled) {
        SlitteActivity activity = SlitteActivity.getInstance();
        String currentSiteId = activity.getCurrentSiteId();

        // Without a current site id there is nothing to attach a push entry to, so nothing
        // happens.
        if (TextUtils.isEmpty(currentSiteId)) {
            return;
        }

        // Only pushEnabled true acts, and an entry is only added if none exists yet for the site,
        // so repeated calls do not create duplicates.
        if (pushEnabled) {
            if (!MyChaynsPushManager.getINSTANCE().isMyChaynsPushExist(currentSiteId)) {
                MyChaynsPushContents contents = new MyChaynsPushContents();
                contents.setEnabled(true);
                contents.setSiteId(currentSiteId);

                MyChaynsPushManager.getINSTANCE().addMyChaynsPushContents(new MyChaynsPushData(contents), null);
            }
        }
    }

    /**
     * implements {@link LoginFactory#openTobitSession(String)}
     */
    @Override
    public void openTobitSession(String siteId) {
        if (webView.getActivity() instanceof TobitLoginActivity) {
            LoginManager.Companion.getInstance().openTobitSession(siteId);
        }
    }

    /**
     * implements {@link LoginFactory#registerDavidServerChange(Callback)}
     */
    @Override
    public void registerDavidServerChange(final Callback<Object> callback) {
        // Outside the chayns app the callback is never called. Inside it, the server-change value
        // is forwarded when a user is logged in, and null is sent otherwise.
        webView.setCallback(ChaynsWebViewCallback.DAVID_SERVER_CHANGE, o -> {
            if (SlitteApp.Companion.isChaynsApp()) {
                if (LoginManager.Companion.getInstance() != null && LoginManager.Companion.getInstance().isLoggedIn()) {
                    callback.callback(o);
                } else {
                    callback.callback(null);
                }
            }
        });
    }

    @Override
    public void getGuardedAccounts(Callback<Object> callback) {
        // Answers at once with a new, empty CurrentAccounts; no account lookup is made.
        CurrentAccounts result = new CurrentAccounts();
        callback.callback(result);
    }

    @Override
    public void switchAccount(String accountId) {
        if (webView.getActivity() instanceof SlitteActivity) {
            ((SlitteActivity) webView.getActivity()).switchAccount(accountId);
        }
    }
}
