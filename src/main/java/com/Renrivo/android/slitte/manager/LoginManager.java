package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.Renrivo.android.chayns.calls.action.general.AuthProvidersLoginCall;
import com.Renrivo.android.chayns.calls.data.AuthLoginResponse;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.helpers.OkHttpClientHelper;
import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.sdk.login.tobit.models.GuardedAccount;
import com.Renrivo.android.sdk.login.tobit.models.SessionV2;
import com.Renrivo.android.sdk.login.tobit.models.json.WebTokenData;
import com.Renrivo.android.sdk.login.utils.JWTUtils;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.TobitLoginActivity;
import com.Renrivo.android.slitte.events.OnLoggedInEvent;
import com.Renrivo.android.slitte.events.OnLoggedOutEvent;
import com.Renrivo.android.slitte.manager.Apple.AppleActivity;
import com.Renrivo.android.slitte.manager.Google.GoogleData;
import com.Renrivo.android.slitte.manager.Instagram.InstaActivity;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.task.InvalidateChaynsTokenTask;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.chayns.calls.action.general.TobitLoginCall;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.gson.Gson;
import com.renrivo.javaLogger.Log;
import com.renrivo.loggerInterface.LogData;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;

/**
 * Keeps the user's login: the web token (a JWT) and the Tobit session, both saved across app starts,
 * renews the token before it runs out, holds the guarded accounts' tokens and opens the login screen.
 * Reached from Kotlin as {@code LoginManager.instance} / {@code getInstance()} and from Java through
 * {@code LoginManager.Companion}, like a Kotlin companion.
 */
public class LoginManager {
    public static final String TAG = "LoginManager";
    /** Set once the device clock was found to agree with the server's. */
    public static final String isSystemTimeValidatedPreference = "PREF_SYSTEM_TIME_VALIDATED";

    static final String PREF_FB_ID = "PREF_FB_ID";
    static final String PREF_FB_ACCESS_TOKEN = "PREF_FB_ACCESS_TOKEN";
    static final String PREF_SMART_CLIENT_STATUS = "PREF_SMART_CLIENT_STATUS";

    /** The login service TobitLoginNetV2 also calls: "token" checks, "token/renew" renews. */
    static final String TOKEN_URL = "https://auth.login-service.example/v2/token";
    static final String TOKEN_RENEW_URL = "https://auth.login-service.example/v2/token/renew";
    static final String GUARDED_TOKEN_URL = "https://webapi.example/accountservice/v1.0/chayns/guardian/token?personId=";
    /** The providers' sign-in pages (app ids are placeholders); they answer with ?code= at the address AppleActivity / InstaActivity watch. */
    static final String APPLE_SIGN_IN_URL = "https://appleid.apple.com/auth/authorize?response_type=code&response_mode=query"
            + "&client_id=<APPLE_SERVICE_ID>&redirect_uri=https%3A%2F%2Fauth.example%2Fv2%2Fredirect%2Fapple";
    static final String INSTAGRAM_SIGN_IN_URL = "https://api.instagram.com/oauth/authorize?response_type=code&scope=user_profile"
            + "&client_id=<INSTAGRAM_APP_ID>&redirect_uri=https%3A%2F%2Flogin.example%2Fredirect%2Fv3%2Findex.html";
    /** A token is renewed once less than this part of its lifetime is left. */
    static final double RENEW_REMAINING_PART = 0.5;
    static final long RENEW_LOOP_INTERVAL = 60_000L;
    /** A token counts as expired this long before its "exp" time. */
    static final long EXPIRY_MARGIN = 60_000L;

    public static Context context;
    public static final LoginManager instance = new LoginManager();

    public enum SmartClientStatus {ACTIVE, INACTIVE, UNKNOWN}

    /** The access path to the singleton a Kotlin companion would offer ({@code LoginManager.Companion.getInstance()}). */
    public static final class Companion {
        private Companion() {
        }

        public static LoginManager getInstance() {
            return LoginManager.getInstance();
        }

        public static LoginManager getInstance(Context ctx) {
            return LoginManager.getInstance(ctx);
        }
    }

    public static LoginManager getInstance() {
        if (context == null) {
            context = SlitteApp.Companion.getAppContext();
        }
        return instance;
    }

    public static LoginManager getInstance(Context ctx) {
        if (context == null && ctx != null) {
            context = ctx.getApplicationContext();
        }
        return getInstance();
    }

    private final Gson gson = new Gson();
    private SessionV2 tobitSession;
    private Timer renewTimer;
    private Timer serverTimeTimer;
    private Callback<Object> authProviderCallback;

    public String oAuth2Code;
    public IMultipleAccountPublicClientApplication azureClientApp;
    public boolean checkedToken;
    public LogData logData;
    private boolean loginActivityStarted;
    private RequestContext amazonRequestContext;

    private LoginManager() {
    }

    /** The session kept in the preferences, loaded on first use. */
    private synchronized SessionV2 session() {
        if (tobitSession == null && context != null) {
            tobitSession = SessionV2.load(context);
        }
        return tobitSession;
    }

    //region token
    public boolean isLoggedIn() {
        return getWebToken() != null;
    }

    /** The user's own web token: the session's short token. */
    public String getWebToken() {
        SessionV2 session = session();
        return session == null ? null : session.getShortToken();
    }

    /** The token of the account in use: a guarded account's when one is chosen, else the own web token. */
    public String getCurrentToken() {
        GuardedAccount account = currentGuardedAccount();
        if (account != null && account.getGuardedAccountData() != null) {
            return account.getGuardedAccountData().getToken();
        }
        return getWebToken();
    }

    private GuardedAccount currentGuardedAccount() {
        SlitteActivity activity = SlitteActivity.getInstance();
        if (activity == null || activity.getAccountsMenu() == null || activity.getAccountsMenu().getCurrentAccount() == 0) {
            return null;
        }
        return activity.getAccountsMenu().currentGuardedAccount();
    }

    public WebTokenData deserializeToken(String token) {
        try {
            return token == null ? null : gson.fromJson(JWTUtils.decoded(token), WebTokenData.class);
        } catch (Exception e) {
            Log.w(TAG, e, "Token could not be decoded");
            return null;
        }
    }

    private WebTokenData tokenData() {
        SessionV2 session = session();
        return session == null ? null : session.getShortTokenData();
    }

    /** Device time corrected by the difference to the server's clock. */
    long serverNow() {
        String diff = context == null ? null : Preferences.getPreference(context, Globals.PREF_NTP_SERVERDIFF, (String) null);
        return System.currentTimeMillis() + (diff == null ? 0 : Long.parseLong(diff));
    }

    /** Without a token nothing has expired; a token that can't be read counts as expired. */
    public boolean isWebTokenExpired() {
        WebTokenData data = tokenData();
        return isLoggedIn() && (data == null || data.getExpires() * 1000L - EXPIRY_MARGIN <= serverNow());
    }

    /** Whether the token should be renewed now: when less than half of its lifetime is left. */
    boolean isRenewDue() {
        WebTokenData data = tokenData();
        if (data == null) {
            return false;
        }
        long exp = data.getExpires() * 1000L;
        long iat = data.getIssuedAt() * 1000L;
        long lifetime = iat > 0 && exp > iat ? exp - iat : 0;
        return exp - serverNow() < lifetime * RENEW_REMAINING_PART + EXPIRY_MARGIN;
    }

    /** A guarded account's token counts as expired when its ISO-8601 end lies in the past. */
    public boolean isGuardedTokenExpired(String expires) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date end = format.parse(expires);
            return end == null || end.getTime() <= serverNow();
        } catch (Exception e) {
            return true;
        }
    }

    /** Stores the server's clock offset from a response's date header. */
    public void onServerDate(long serverDate) {
        long diff = serverDate - System.currentTimeMillis();
        Preferences.setPreference(context, Globals.PREF_NTP_SERVERDIFF, String.valueOf(diff));
        Preferences.setPreference(context, isSystemTimeValidatedPreference, Math.abs(diff) < 5 * 60_000L);
    }

    /** Keeps counting the server time on from one known value while the device clock is wrong. */
    public synchronized void startServerTimeLoop(final long serverDate) {
        if (serverTimeTimer != null) {
            serverTimeTimer.cancel();
        }
        final long start = System.currentTimeMillis();
        serverTimeTimer = new Timer("serverTime", true);
        serverTimeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Preferences.setPreference(context, Globals.PREF_NTP_SERVERDIFF, String.valueOf(serverDate - start));
                if (isRenewDue()) {
                    renewWebToken(false);
                }
            }
        }, 0, RENEW_LOOP_INTERVAL);
    }

    public void startRenewLoop() {
        startRenewLoop(false);
    }

    /** Checks the token every minute and renews it when due. */
    public synchronized void startRenewLoop(boolean immediately) {
        if (!isLoggedIn()) {
            return;
        }
        if (renewTimer != null) {
            renewTimer.cancel();
        }
        renewTimer = new Timer("tokenRenew", true);
        renewTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isRenewDue()) {
                    renewWebToken(false);
                }
            }
        }, immediately ? 0 : RENEW_LOOP_INTERVAL, RENEW_LOOP_INTERVAL);
    }

    public void stopRenewLoop() {
        stopRenewLoop(false);
    }

    public synchronized void stopRenewLoop(boolean stopServerTime) {
        if (renewTimer != null) {
            renewTimer.cancel();
            renewTimer = null;
        }
        if (stopServerTime && serverTimeTimer != null) {
            serverTimeTimer.cancel();
            serverTimeTimer = null;
        }
    }

    public void checkTokenRenew() {
        checkTokenRenew(false);
    }

    /** Asks the login server whether the token is still valid; the answer drives the renew loop. */
    public void checkTokenRenew(boolean checkAgain) {
        if (!isLoggedIn()) {
            return;
        }
        checkedToken = false;
        logData = new LogData();
        OkHttpClientHelper.INSTANCE.getCertificateClient().newCall(new Request.Builder()
                .url(TOKEN_URL)
                .header("Authorization", "Bearer " + getWebToken())
                .get().build()).enqueue(new CheckTokenRenewCallback(checkAgain, this));
    }

    /** Renews the web token; when it can no longer be renewed, the user is logged out. */
    public void renewWebToken(boolean force) {
        if (!isLoggedIn()) {
            return;
        }
        if (!force && !isRenewDue()) {
            return;
        }
        if (isWebTokenExpired()) {
            Log.w(TAG, "renewWebToken: token expired", new LogData().add("force", force));
            logout(false, "Token expired");
            return;
        }
        OkHttpClientHelper.INSTANCE.getCertificateClient().newCall(new Request.Builder()
                .url(TOKEN_RENEW_URL)
                .header("Authorization", "Bearer " + getWebToken())
                .get().build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, java.io.IOException e) {
                Log.w(TAG, e, "renewWebToken failed");
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws java.io.IOException {
                String body = response.body() == null ? null : response.body().string();
                if (response.code() == 401) {
                    logout(false, "Token renew unauthorized");
                    return;
                }
                try {
                    onRenewedToken(response.isSuccessful() && body != null ? new JSONObject(body).optString("token", null) : null);
                } catch (org.json.JSONException e) {
                    Log.w(TAG, e, "renewWebToken: unreadable answer");
                }
            }
        });
    }

    /** Takes a renewed token; the pages learn of the change through the logged-in event. */
    void onRenewedToken(String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        SessionV2 session = session();
        session.setShortToken(token);
        session.save();
        EventBus.getInstance().post(new OnLoggedInEvent(TobitLoginCall.STATES.ALREADY_LOGGED_IN));
    }

    public void renewTobitAccessToken(boolean force) {
        renewWebToken(force);
    }

    public void checkCurrentGuardedToken() {
        GuardedAccount account = currentGuardedAccount();
        if (account != null && account.getGuardedAccountData() != null
                && isGuardedTokenExpired(account.getGuardedAccountData().getExpires())) {
            requestGuardedPersonToken(account.getPersonId(), null);
        }
    }

    /** Fetches a token for a guarded (child) account and keeps it with that account. */
    public void requestGuardedPersonToken(String personId, ValueCallback<Boolean> callback) {
        if (!isLoggedIn()) {
            if (callback != null) {
                callback.onReceiveValue(false);
            }
            return;
        }
        logData = new LogData().add("personId", personId);
        OkHttpClientHelper.INSTANCE.getCertificateClient().newCall(new Request.Builder()
                .url(GUARDED_TOKEN_URL + personId)
                .header("Authorization", "Bearer " + getWebToken())
                .get().build()).enqueue(new RequestGuardedPersonTokenCallback(callback, this, personId));
    }
    //endregion

    //region session
    public SessionV2 getTobitSession() {
        return session();
    }

    /** Forgets the session completely (app data reset). */
    public synchronized void clearTobitSession() {
        if (context != null) {
            context.getSharedPreferences(SessionV2.PREFERENCES, Context.MODE_PRIVATE).edit().clear().apply();
        }
        tobitSession = null;
    }

    /** A login finished with the given token: keep it, tell the app and the pages. */
    public void openTobitSession(LoginTypes loginType, String accessToken) {
        if (TextUtils.isEmpty(accessToken)) {
            return;
        }
        SessionV2 session = session();
        session.setLoginType(loginType);
        session.setShortToken(accessToken);
        session.save();
        Preferences.setPreference(context, Globals.PREF_ACCOUNT_PRIVATE_PERSONID, getPersonID());
        Log.i(TAG, "openTobitSession", new LogData().add("loginType", loginType).add("personId", getPersonID()));

        loginActivityStarted = false;
        TobitLoginActivity loginActivity = TobitLoginActivity.Companion.getInstance();
        if (loginActivity != null) {
            loginActivity.finish();
        }
        registerDevicePushToken(true, getPersonID());
        startRenewLoop();
        if (context != null) {
            context.startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.User));
        }
        EventBus.getInstance().post(new OnLoggedInEvent(TobitLoginCall.STATES.SUCCESS));
    }

    /** Called by the login page with the token it received. */
    public void openTobitSession(Activity activity, String id, String accessToken, String desLocationId) {
        Log.v(TAG, "openTobitSession from page", new LogData().add("id", id).add("locationId", desLocationId));
        openTobitSession(LoginTypes.Tobit, accessToken);
        if (activity instanceof TobitLoginActivity) {
            activity.finish();
        }
    }

    /** Called by the login page when the login finished for a site: the token in use stays. */
    public void openTobitSession(String siteId) {
        Log.v(TAG, "openTobitSession for site", new LogData().add("siteId", siteId));
        if (isLoggedIn()) {
            openTobitSession(LoginTypes.Tobit, getWebToken());
        }
    }
    //endregion

    //region login / logout
    public boolean getLoginActivityStarted() {
        return loginActivityStarted;
    }

    public void setLoginActivityStarted(boolean started) {
        loginActivityStarted = started;
    }

    public RequestContext getAmazonRequestContext() {
        return amazonRequestContext;
    }

    public void setAmazonRequestContext(RequestContext requestContext) {
        amazonRequestContext = requestContext;
    }

    /** Opens the login screen (unless it is open already). */
    public void login(Activity activity, boolean showDialog) {
        login(activity, showDialog, LoginTypes.Tobit, null);
    }

    public void login(Activity activity, boolean showDialog, LoginTypes loginType, ArrayList<String> permissions) {
        if (activity == null || loginActivityStarted) {
            return;
        }
        Intent intent = new Intent(activity, TobitLoginActivity.class);
        intent.putExtra(TobitLoginActivity.INTENT_EXTRA_SHOW_DIALOG, showDialog);
        intent.putExtra(loginType == LoginTypes.Facebook ? TobitLoginActivity.INTENT_EXTRA_LOGIN_TYPE_FACEBOOK
                : TobitLoginActivity.INTENT_EXTRA_LOGIN_TYPE_TOBIT, true);
        if (permissions != null) {
            intent.putStringArrayListExtra(TobitLoginActivity.INTENT_EXTRA_PERMISSIONS, permissions);
        }
        activity.startActivity(intent);
    }

    /** A Google id token from the OAuth2 flow: handed on like any provider's answer. */
    public void login(String idToken) {
        AuthLoginResponse data = new AuthLoginResponse(AuthProvidersLoginCall.AuthProvider.Google, idToken);
        data.setLoginState(AuthProvidersLoginCall.LoginStates.Successful.getValue());
        login(data);
    }

    /** The answer of an auth provider goes to the page that asked for it (authProviderLogin). */
    public void login(AuthLoginResponse response) {
        Callback<Object> callback = authProviderCallback;
        authProviderCallback = null;
        if (callback != null) {
            callback.callback(response);
        }
    }

    /**
     * A page asks to sign in with a provider; the answer comes back through {@link #login(AuthLoginResponse)}:
     * AppleActivity and InstaActivity post the code they receive, Google's result (9002) is read by the screen that
     * started it (the login page or the main screen); TobitLoginActivity.AuthProviderResults hands each to the page.
     */
    public void authProviderLogin(Activity activity, boolean mustLogin, AuthProvidersLoginCall.AuthProvider provider,
                                  Callback<Object> callback) {
        authProviderCallback = callback;
        switch (provider) {
            case Apple:
                activity.startActivity(new Intent(activity, AppleActivity.class).putExtra(AppleActivity.APPLE_URL_EXTERN, APPLE_SIGN_IN_URL));
                return;
            case Instagram:
                activity.startActivity(new Intent(activity, InstaActivity.class).putExtra(InstaActivity.INSTA_URL_EXTERN, INSTAGRAM_SIGN_IN_URL));
                return;
            case Google:
                GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(GoogleData.CLIENT_ID).build();
                activity.startActivityForResult(GoogleSignIn.getClient(activity, options).getSignInIntent(), TobitLoginActivity.GOOGLE_RESULTCODE);
                return;
            default:
                // Facebook's SDK is never initialized, PayPal and Twitter have no sign-in screen: it failed
                Log.w(TAG, "authProviderLogin: provider sign-in is not available", new LogData().add("provider", provider));
                AuthLoginResponse response = new AuthLoginResponse(provider, null);
                response.setLoginState(AuthProvidersLoginCall.LoginStates.Error.getValue());
                login(response);
        }
    }

    public void logout(boolean onlyFB, String reason) {
        Log.i(TAG, "logout", new LogData().add("onlyFB", onlyFB).add("reason", reason));
        ArrayList<String> tokens = new ArrayList<>();
        if (!onlyFB) {
            tokens.add(getWebToken());
        }
        new InvalidateChaynsTokenTask(context, onlyFB).execute(tokens.toArray(new String[0]));
    }

    /** What logging out clears: the session's tokens and groups, facebook data, smart-client state, the renew loop. */
    public void postLogout() {
        stopRenewLoop(true);
        SessionV2 session = session();
        if (session != null) {
            session.logout();
            session.save();
        }
        Preferences.removePreference(context, PREF_FB_ID);
        Preferences.removePreference(context, PREF_FB_ACCESS_TOKEN);
        Preferences.removePreference(context, PREF_SMART_CLIENT_STATUS);
        Preferences.removePreference(context, Globals.PREF_ACCOUNT_PRIVATE_PERSONID);
        EventBus.getInstance().post(new OnLoggedOutEvent());
    }
    //endregion

    //region person
    public String getPersonID() {
        WebTokenData data = tokenData();
        return data == null ? null : data.getPersonID();
    }

    public String getCurrentPersonId() {
        GuardedAccount account = currentGuardedAccount();
        return account != null ? account.getPersonId() : getPersonID();
    }

    public String getFirstName() {
        WebTokenData data = tokenData();
        return data == null ? null : data.getFirstName();
    }

    public String getLastName() {
        WebTokenData data = tokenData();
        return data == null ? null : data.getLastName();
    }

    public String getCurrentFirstName() {
        GuardedAccount account = currentGuardedAccount();
        return account != null ? account.getFirstname() : getFirstName();
    }

    public String getCurrentLastName() {
        GuardedAccount account = currentGuardedAccount();
        return account != null ? account.getLastname() : getLastName();
    }

    public String getCurrentName() {
        String first = getCurrentFirstName();
        String last = getCurrentLastName();
        if (first == null && last == null) {
            return null;
        }
        return ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim();
    }

    public int getCurrentTobitUserId() {
        WebTokenData data = tokenData();
        return data == null ? 0 : data.getTobitUserID();
    }

    public int getTobitUserID() {
        return getCurrentTobitUserId();
    }
    //endregion

    //region facebook
    public String getFBID() {
        return Preferences.getPreference(context, PREF_FB_ID, (String) null);
    }

    public String getFBAccessToken() {
        return Preferences.getPreference(context, PREF_FB_ACCESS_TOKEN, (String) null);
    }

    public boolean isFBLoggedIn() {
        return getFBAccessToken() != null;
    }

    public void silentFacebookConnect(Activity activity, Object callbackManager, ArrayList<String> permissions,
                                      Callback<Object> callback) {
        Log.w(TAG, "silentFacebookConnect: Facebook login is not available");
        if (callback != null) {
            callback.callback(null);
        }
    }

    public void requestPermissions(Activity activity, Object callbackManager, ArrayList<String> permissions) {
        Log.w(TAG, "requestPermissions: Facebook login is not available");
    }
    //endregion

    //region push / smart client
    public void registerDevicePushToken(boolean isSamePerson, String personId) {
        Preferences.setPreference(context, "PREF_INTERSOM_IS_SAME_USER", isSamePerson);
        if (context != null) {
            context.startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.PushRegistration));
        }
    }

    public SmartClientStatus isSmartClientActive() {
        String status = Preferences.getPreference(context, PREF_SMART_CLIENT_STATUS, (String) null);
        return status == null ? SmartClientStatus.UNKNOWN : SmartClientStatus.valueOf(status);
    }

    /** The smart client (mail) counts as active when a mail server is known for the logged-in user. */
    public void checkSmartClientStatus(boolean updateBadges) {
        boolean active = isLoggedIn() && Preferences.getPreference(context, "PREF_DAVID3_AVAILABLE", false);
        Preferences.setPreference(context, PREF_SMART_CLIENT_STATUS,
                (active ? SmartClientStatus.ACTIVE : SmartClientStatus.INACTIVE).name());
        if (active && updateBadges) {
            updateSmartClientBadges();
        }
    }

    public void updateSmartClientBadges() {
        SlitteActivity activity = SlitteActivity.getInstance();
        if (activity != null) {
            activity.setBottomTabBadges();
        }
    }
    //endregion
}
