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

    /** Server time of the answer in milliseconds, or -1. */
    public long getServerDate() {
        return serverDate;
    }

    public void setServerDate(long serverDate) {
        this.serverDate = serverDate;
    }

    /** Time (milliseconds since the epoch) before which no new request should be sent, or -1. */
    public long getRetryAfter() {
        return retryAfter;
    }

    public void setRetryAfter(long retryAfter) {
        this.retryAfter = retryAfter;
    }

    /** max-age of the answer in seconds, or -1. */
    public int getCacheControl() {
        return cacheControl;
    }

    public void setCacheControl(int cacheControl) {
        this.cacheControl = cacheControl;
    }
}
