package com.Renrivo.android.sdk.login.facebook;

/**
 * The app's Facebook connection. The app never initializes the Facebook SDK (see
 * FacebookSDKManager), so there is no SDK session to end; the user's Facebook
 * id and token are kept by the LoginManager.
 */
public final class NewFacebookManager {
    private static NewFacebookManager INSTANCE;

    private NewFacebookManager() {
    }

    public static synchronized NewFacebookManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new NewFacebookManager();
        }
        return INSTANCE;
    }

    /** Ends the Facebook SDK session (the app never opens one). */
    public void logout() {
    }

    /** Drops the manager (full reset). */
    public void clearInstance() {
        synchronized (NewFacebookManager.class) {
            INSTANCE = null;
        }
    }
}
