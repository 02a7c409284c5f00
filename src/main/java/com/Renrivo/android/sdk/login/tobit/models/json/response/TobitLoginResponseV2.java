/*
 * Holds the login service's answer. The JSON constructor reads only the token and expiry; the
 * caller sets status, server date, retry delay and cache control separately. The three numeric
 * fields stay -1 when never set.
 */
package com.Renrivo.android.sdk.login.tobit.models.json.response;

import org.json.JSONObject;

/** Answer of the login service: the token it issued and the state of the request. */
public class TobitLoginResponseV2 {
    private String token;
    private String expires;
    private ResponseStatusCode status;
    private long serverDate = -1;
    private long retryAfter = -1;
    private int cacheControl = -1;

    public TobitLoginResponseV2() {
    }

    public TobitLoginResponseV2(JSONObject json) {
        // A missing key leaves the field null rather than empty, because null is the fallback
        // passed.
        token = json.optString("token", null);
        expires = json.optString("expires", null);
    }

    public String getToken() {
        return token;
    }

    public String getExpires() {
        return expires;
    }

    public ResponseStatusCode getStatus() {
        return status;
    }

    public void setStatus(ResponseStatusCode status) {
        this.status = status;
    }

    public void setServerDate(long serverDate) {
        this.serverDate = serverDate;
    }

    public void setRetryAfter(long retryAfter) {
        this.retryAfter = retryAfter;
    }

    public void setCacheControl(int cacheControl) {
        this.cacheControl = cacheControl;
    }
}
