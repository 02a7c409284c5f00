package com.Renrivo.android.slitte.manager.Google;

import android.net.Uri;

/** The app's Google OAuth2 client and the endpoint that trades an authorization code for tokens. */
public final class GoogleData {
    public static final String CLIENT_ID = "<GOOGLE_OAUTH_CLIENT_ID>";
    public static final String REDIRECT_URI = "https://login.example/redirect/google";
    private static final String TOKEN_URL = "https://oauth2.googleapis.com/token";

    private GoogleData() {
    }

    /** URL of the POST that exchanges the authorization code {@code code} for an id token. */
    public static String getTokenUrl(String code) {
        return Uri.parse(TOKEN_URL).buildUpon()
                .appendQueryParameter("code", code)
                .appendQueryParameter("client_id", CLIENT_ID)
                .appendQueryParameter("redirect_uri", REDIRECT_URI)
                .appendQueryParameter("grant_type", "authorization_code")
                .build().toString();
    }
}
