package com.Renrivo.android.slitte.data.model;

/** The user's current access token, handed to a page when it changed. */
public class AccessToken {
    private final String accessToken;

    public AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
