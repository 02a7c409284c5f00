package com.Renrivo.android.sdk.login.facebook;

/** Holds the user's Facebook connection (user id and access token) for the running app. */
public final class NewFacebookManager {
    private static NewFacebookManager INSTANCE;

    private String userId;
    private String accessToken;

    private NewFacebookManager() {
    }

    public static synchronized NewFacebookManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new NewFacebookManager();
        }
        return INSTANCE;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** Stores the Facebook user and token of a connection. */
    public void setConnection(String userId, String accessToken) {
        this.userId = userId;
        this.accessToken = accessToken;
    }

    /** Ends the Facebook connection. */
    public void logout() {
        userId = null;
        accessToken = null;
    }

    /** Drops the manager (full reset). */
    public void clearInstance() {
        synchronized (NewFacebookManager.class) {
            INSTANCE = null;
        }
    }
}
