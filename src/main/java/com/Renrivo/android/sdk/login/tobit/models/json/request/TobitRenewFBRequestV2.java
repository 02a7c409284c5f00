package com.Renrivo.android.sdk.login.tobit.models.json.request;

/** Body of a token request to the login service (written by Jackson from its fields). */
public class TobitRenewFBRequestV2 {
    private int locationId;
    private int tokenType;
    private int expires;
    private boolean isHash;

    public TobitRenewFBRequestV2(int locationId, int tokenType, int expires) {
        this.locationId = locationId;
        this.tokenType = tokenType;
        this.expires = expires;
    }

    /** Tells the service that the password sent with the request is hashed. */
    public void setHash(boolean hash) {
        isHash = hash;
    }
}
